/*
 * Starts call-state monitoring lazily: registerReceiver installs one shared broadcast receiver,
 * and the first phone-state broadcast it hears creates a PhoneStateRead and attaches it to the
 * TelephonyManager. All state is static, so there is at most one receiver and one listener per
 * process. unregisterReceiver must run to detach both before monitoring can start fresh.
 */
package com.garvilix.santamaria.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garvilix.santamaria.data.AppData;

public class CallStateReceiver {
    protected static BroadcastReceiver mReceiver = null;
    protected static PhoneStateRead phoneListener = null;
    /**
     * Set once the listener is attached, so later phone-state broadcasts do not create and attach
     * further listeners.
     */
    protected static boolean isRegist = false;
    protected static TelephonyManager telephony;
    protected static Context ct;

    public static void registerReceiver(Context context,
                                        final String userSeq,
                                        final String institutionSeq){
        ct = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppData.PHONE_STATE_RECEIVER);
        // A second call while already registered changes nothing, including the userSeq and
        // institutionSeq the listener will use; those values come from the first call.
        if(mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals(AppData.PHONE_STATE_RECEIVER) && isRegist == false) {
                        phoneListener = new PhoneStateRead(context,userSeq,institutionSeq);
                        telephony = (TelephonyManager)context.
                                getSystemService(Context.TELEPHONY_SERVICE);
                        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                        isRegist = true;
                    }
                }
            };
            ct.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Unregisters through the stored ct rather than the context argument and stops call-state
     * callbacks with LISTEN_NONE. It then clears every static so the next registerReceiver starts
     * over.
     */
    public static void unregisterReceiver(Context context){
        if(mReceiver != null) {
            if(mReceiver != null) {
                ct.unregisterReceiver(mReceiver);
            }
            if(telephony != null) {
                telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
            mReceiver = null;
            phoneListener = null;
            telephony = null;
            isRegist = false;
        }
    }
}
