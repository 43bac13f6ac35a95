/*
 * Minimal JobService: onStartJob only logs and returns false, telling the scheduler the work is
 * already done, and onStopJob returns false so a stopped job is not rescheduled.
 */
package com.garvilix.santamaria.linkage.FCM;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");

        return false; // 진행 중인 작업이 남아 있지 않음
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false; // 작업을 다시 예약하지 않음
    }
}
