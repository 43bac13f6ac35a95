/*
 * Checks that CallStateReceiver sends no call record for a missed call, nor for any call after it
 * is unregistered. It counts sends through the "sendMsg" entries logged under the santamaria tag.
 */
package com.garvilix.santamaria.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallStateReceiverTest {

    /** The call records sent so far. */
    private static long sent() {
        // Counts only messages exactly equal to "sendMsg", so other log lines under the tag do not
        // affect the result.
        return ShadowLog.getLogsForTag("santamaria").stream().filter(l -> l.msg.equals("sendMsg")).count();
    }

    @Test
    public void noCallIsLoggedWithoutAnAnsweredCallOrAfterUnregistering() throws Exception {
        ScreenHarness.pointAtBackend();
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        CallStateReceiver.registerReceiver(app, "1", "1");
        // The broadcast and the idle that follows must both happen before any call state changes;
        // otherwise the listener would not yet be hearing them.
        app.sendBroadcast(new Intent(AppData.PHONE_STATE_RECEIVER));
        shadowOf(Looper.getMainLooper()).idle();

        // The listener hears the idle state at once; then a call rings and is missed.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Idling two seconds of looper time lets any delayed send run before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, sent());

        // After unregistering, even an answered call that then ends must log no send.
        CallStateReceiver.unregisterReceiver(app);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, sent());
    }
}
