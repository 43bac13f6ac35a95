/*
 * Drives the messaging service with one data message under two process importances, then counts
 * what the shadow notification manager holds to see whether a notification was posted. Each test
 * first plants a single running-process entry for the app's package through the shadow activity
 * manager, because the service decides by that importance. The message is the same in both tests,
 * so the importance is the only thing that differs.
 */
package com.garvilix.santamaria.linkage.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garvilix.santamaria.activity.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fields come from the same Robolectric application, so the count read here reflects
     * whatever was posted during this test.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The app's process with this importance, as the messaging service finds it. */
    private void appProcess(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.pkgList = new String[]{app.getPackageName()};
        process.importance = importance;
        // Replaces the whole process list with this one entry, so any lookup of the app's package
        // finds exactly the given importance and nothing else.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static RemoteMessage push() {
        // The data map holds only a title key, and the title asserted later differs from its
        // value, so the service supplies the notification text itself.
        return new RemoteMessage("sender", Collections.singletonMap("title", "추천"), null);
    }

    @Test
    public void aPushInTheBackgroundPostsANotificationThatOpensTheSplash() {
        // A cached importance means nothing of the app is showing, which is the background case.
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push());

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("[케어프렌즈] 전문가 추천이 완료되었습니다.", shadowOf(notification).getContentTitle().toString());
        // The saved intent is read back from the notification's pending intent, so this checks
        // what a tap would open rather than the notification's text.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        // The clear-task flag is tested through a mask, so other flags on the intent may be set as
        // well.
        assertTrue((opens.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aPushWhileTheAppShowsPostsNothing() {
        // With the app in the foreground, the same message must leave the notification count at
        // zero.
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push());

        assertEquals(0, notifications.size());
    }
}
