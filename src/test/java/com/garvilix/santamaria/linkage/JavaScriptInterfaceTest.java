/*
 * Opens the web screen against the test backend, takes the bridge object registered on its WebView
 * under the name "Android", and calls it the way page script would. The alert and progress calls
 * run on a separate thread, and then the main looper is drained, because the bridge posts its UI
 * work to the main thread. The final result call must finish the screen with RESULT_OK.
 */
package com.garvilix.santamaria.linkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.activity.new_activity.WebviewActivity;
import com.garvilix.santamaria.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {

    /** Calls the bridge as a page does, from a thread of its own, then runs what it posted. */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        // The thread is joined before idling, so everything the call posted is already queued when
        // the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAuthPageIsLoadedAndItsBridgeAlertsWaitsAndReturnsTheResult() throws Exception {
        ScreenHarness.pointAtBackend();
        String authUrl = AppData.AUTH_URL;
        // AUTH_URL is a shared static. It is pointed at the test backend here and restored in the
        // finally block, so later tests see the old value.
        AppData.AUTH_URL = AppData.HOST.replace("SantamariaWcfService/", "Certification/Security");
        try {
            WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class).setup().get();
            WebView web = screen.findViewById(R.id.webview);
            assertEquals(AppData.AUTH_URL, shadowOf(web).getLastLoadedUrl());
            // The bridge is fetched by the name it was registered under, and the screen must have
            // loaded the auth URL before this point.
            JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");

            onBridgeThread(() -> bridge.showAlertDialog("본인인증", "인증을 진행합니다."));
            ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("본인인증", alert.getTitle().toString());
            assertEquals("인증을 진행합니다.", alert.getMessage().toString());

            onBridgeThread(bridge::showProgressDialog);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Moving the fake clock forward three seconds must dismiss the progress dialog, so it
            // closes on a timer no longer than that.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(progress.isShowing());

            // The result call is made on the test thread, unlike the dialog calls. It must finish
            // the screen and set RESULT_OK.
            bridge.result("true", "01012345678");
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        } finally {
            AppData.AUTH_URL = authUrl;
        }
    }
}
