/*
 * Runs the app from its splash screen under Robolectric and follows the splash's handover to the
 * next screen. The backend is pointed at first, so the splash's requests reach it. The phone-state
 * permissions are granted and the line number is set before any screen starts, so the splash can
 * read them during setup. Each loop pass sets up the current screen fully and then waits on the
 * harness for the intent that screen started.
 */
package com.garvilix.santamaria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.garvilix.santamaria.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the backend replacement, and SplashActivity under Robolectric (the app's host here)
 * pointed at it, run until the splash hands over. The device's line number is the system property
 * "phone" (none when unset). Each screen that opens is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ScreenHarness.pointAtBackend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        // When the "phone" property is unset, System.getProperty returns null and the shadow
        // reports no line number.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(System.getProperty("phone"));

        Class<? extends Activity> screen = SplashActivity.class;
        Intent intent = new Intent(app, screen);
        while (screen != null) {
            Robolectric.buildActivity(screen, intent).setup();
            System.out.println("screen: " + screen.getSimpleName());
            // Only the splash is followed. The first other screen is set up and printed, and then
            // the loop ends, so nothing that screen starts is opened.
            if (screen != SplashActivity.class) {
                break;
            }
            // Waits, up to the harness's 30 s limit, for the splash to start a screen. It consumes
            // that intent and throws AssertionError if none comes.
            intent = ScreenHarness.nextStartedActivity();
            // The next screen's class comes from the intent's component name. asSubclass throws
            // ClassCastException if that class is not an Activity.
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }
}
