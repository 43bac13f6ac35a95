/*
 * Receives FCM messages and, for each data payload or notification payload present, calls
 * sendNotification. sendNotification first checks through ActivityManager whether a foreground
 * process carries this package, and only when none does posts a high-importance notification with
 * a fixed title that opens SplashActivity. The payload's title and body are logged but never
 * passed to the notification. The three helper methods at the end run their own forms of the
 * foreground or running check and return or log the result.
 */
package com.garvilix.santamaria.linkage.FCM;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.activity.SplashActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.PrefUtil;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Created on the first received message and kept for the rest of the service's life.
     */
    private PrefUtil pref;

    /**
     * fcm 메세지 수신
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CustomLog.d("From: " + remoteMessage.getFrom());
        if(pref == null){
            pref = new PrefUtil(MyFirebaseMessagingService.this);
        }

        // 메시지 데이터 확인
        if (remoteMessage.getData().size() > 0) {
            // Data messages reach this method whether the app is in the foreground or not; their
            // title and body only go to the log.
            CustomLog.d(TAG, "Message data payload: " + remoteMessage.getData());

            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");

            CustomLog.d("title => " + title);
            CustomLog.d("body => " + body);

            // A message with both payloads calls sendNotification twice; both posts use id 0, so
            // the second replaces the first.
            sendNotification();
        }

        // 알림 데이터 확인
        if (remoteMessage.getNotification() != null) {
            // Notification payloads arrive here only while the app is in the foreground; in the
            // background the system tray shows them itself. The title falls back to an empty
            // string so concat is never given null.
            CustomLog.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
            String title = remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle() : "";
            CustomLog.d("title : ".concat(title));

            sendNotification();
        }
    }

    /**
     * 헤드업 Notification 전송
     */
    private void sendNotification() {
        // Application running check
        ActivityManager mActivityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        // From API 21, every process marked foreground is checked for this package name; break
        // leaves only the inner package loop, while the outer process scan continues.
        if (Build.VERSION.SDK_INT > 20) {
            for (final ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String process : appProcess.pkgList) {
                        if (process.equals(this.getPackageName())) {
                            isRunning = true;
                            break;
                        }
                    }
                }
            }
        } else {
            // Below API 21, only the top activity of the front task decides; getRunningTasks(1)
            // asks for at most one task.
            List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
            String packagename = list.get(0).topActivity.getPackageName();
            if (packagename.equals(this.getPackageName())) {
                isRunning = true;
            }
        }

        // A user already inside the app therefore gets no notification.
        if (!isRunning) {
            // 애플리케이션이 포그라운드가 아닐 경우에만 알림 표시
            Intent intent = new Intent(this, SplashActivity.class);
            // Tapping the notification opens SplashActivity, and these flags clear existing
            // activities instead of stacking another copy on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // FLAG_ONE_SHOT lets this pending intent fire only once; the request code is the same
            // for every notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 8825 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a notification needs a channel; this runs on every post, and
                // re-creating a channel with an existing id does not make a second one.
                NotificationChannel channel = new NotificationChannel(AppData.ChannelId, AppData.ChannelName , NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, AppData.ChannelId)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle("[케어프렌즈] 전문가 추천이 완료되었습니다.")
                    .setAutoCancel(true) //dismisses the notification on click
                    .setSound(sound)
                    .setContentIntent(pendingIntent);

            // The fixed id means each new notification replaces the previous one instead of adding
            // another.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }


    }

    /**
     * Logs the package and class of the top activity of each returned task, asking for up to 9999
     * tasks.
     */
    protected void getRunActivity() {
        ActivityManager m = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = m.getRunningTasks(9999);
        for (int i = 0; i < runningTaskInfoList.size(); i++) {
            CustomLog.d("[" + i + "] activity:" + runningTaskInfoList.get(i).topActivity.getPackageName() + " >> " + runningTaskInfoList.get(i).topActivity.getClassName());
        }
    }

    /**
     * True when any running process has exactly the package name, whatever its importance, so a
     * process in the background also counts.
     */
    private boolean isAppRunning() {
        ActivityManager m = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = m.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(this.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same foreground test as in sendNotification, inverted: starts true and becomes false on a
     * match; with no break it scans every package of every process.
     */
    private boolean isAppIsInBackground() {
        boolean isInBackground = true;
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > 20) {
            for (final ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String process : appProcess.pkgList) {
                        if (process.equals(getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
            String packageName = list.get(0).topActivity.getPackageName();
            if (packageName.equals(getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }
}
