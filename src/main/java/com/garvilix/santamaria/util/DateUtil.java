/*
 * Date helpers built on SimpleDateFormat with the default locale and time zone; a new formatter is
 * made on each call.
 */
package com.garvilix.santamaria.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String timeToString(long time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Whole days and remaining hours from b to a, both "yyyy-MM-dd HH:mm:ss", as "day/hour".
     * A date that can't be read gives "0/0".
     */
    public static String calDateBetweenAandB(String a, String b) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME);
            // Integer division truncates toward zero: 50 hours apart gives 50 / 24 = 2 and 50 % 24
            // = 2, "2/2", while b being 50 hours later gives "-2/-2".
            long hours = (format.parse(a).getTime() - format.parse(b).getTime()) / (60 * 60 * 1000);
            return hours / 24 + "/" + hours % 24;
        } catch (Exception e) {
            CustomLog.e("calDateBetweenAandB " + e.getMessage());
            return "0/0";
        }
    }
}
