/*
 * Checks that BasicFragmentActivity's progress dialog can be shown and dismissed from a background
 * thread. runOnWorker runs the action on a new thread and joins it, then idles the main looper so
 * that anything posted to the main thread has run before the assertions.
 */
package com.garvilix.santamaria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BasicFragmentActivityTest {

    @Test
    public void progressShowsOnceAndHidesFromAWorkerThread() throws InterruptedException {
        final BasicFragmentActivity activity = Robolectric.buildActivity(BasicFragmentActivity.class).setup().get();
        // Dismissing before anything is shown must not throw.
        activity.dismissProgress();

        runOnWorker(() -> {
            activity.showProgress(activity);
            // Showing twice must still leave exactly one shown dialog.
            activity.showProgress(activity);
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        runOnWorker(activity::dismissProgress);
        assertFalse(dialog.isShowing());
    }

    private static void runOnWorker(Runnable r) throws InterruptedException {
        Thread worker = new Thread(r);
        worker.start();
        worker.join();
        // Without idling, work posted from the worker to the main looper would not have run yet
        // under Robolectric.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
