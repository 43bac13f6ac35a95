/*
 * Reads the phone number from TelephonyManager through an application context kept in a static
 * field. Every instance reads that shared field, including one made with the constructor that
 * takes no Context.
 */
package com.garvilix.santamaria.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device's line number. The constructor without a Context uses the one given last.
 */
public class DeviceCheckUtil {
    private static Context context;

    public DeviceCheckUtil(Context ct) {
        context = ct.getApplicationContext();
    }

    public DeviceCheckUtil() {
    }

    /**
     * The line number in domestic form ("010..."), null without a number or permission.
     */
    public String getPhoneNumber() {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephony.getLine1Number();
            if (number == null) {
                return null;
            }
            number = number.replace("-", "");
            // Dashes are removed first, then a "+82" prefix becomes "0", so "+82-10-1234-5678"
            // turns into "01012345678".
            return number.startsWith("+82") ? "0" + number.substring(3) : number;
        } catch (Exception e) {
            CustomLog.e("getPhoneNumber " + e.getMessage());
            return null;
        }
    }
}
