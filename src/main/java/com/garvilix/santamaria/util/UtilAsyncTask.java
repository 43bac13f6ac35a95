package com.garvilix.santamaria.util;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Counts once a second from startValue to endValue, showing each number in the progress bar and
 * text view when it was given them, then resets both to 0.
 */
public class UtilAsyncTask extends AsyncTask<Void, Integer, Boolean> {


    int setValue;
    ProgressBar progressBar = null;
    int maxValue;
    int startValue;
    int endValue;
    TextView tv;

    /**
     * @param Parms [setValue, maxValue, startValue, endValue]
     */
    public UtilAsyncTask(int[] Parms, TextView text, ProgressBar bar) {
        this.tv = text;
        this.progressBar = bar;

        // Parms needs at least four entries.
        setValue = Parms[0];
        maxValue = Parms[1];
        startValue = Parms[2];
        endValue = Parms[3];

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A task made with the no-argument constructor has no views to show the count in.
        if (progressBar != null) {
            progressBar.setMax(maxValue);
            progressBar.setProgress(setValue);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // count from startValue to endValue, one step per second
        try {
            // Inclusive: start 1 and end 5 give five ticks over about five seconds. If start is
            // greater than end, only the reset to 0 is published.
            for (int i = startValue; i <= endValue; i++) {
                CustomLog.d("===>  " + i);
                Thread.sleep(1000);
                publishProgress(i);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        publishProgress(0);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressBar != null) {
            progressBar.setProgress(values[0]);
        }
        if (tv != null) {
            tv.setText(values[0].toString());
        }
        super.onProgressUpdate(values);

    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
    }

    /**
     * Leaves progressBar and tv null, and replace() sets only the numbers.
     */
    public UtilAsyncTask() {
        super();
    }

    /**
     * Same order as the constructor; these are read in onPreExecute and doInBackground, so call it
     * before execute().
     */
    public void replace(int[] parms){
        setValue = parms[0];
        maxValue = parms[1];
        startValue = parms[2];
        endValue = parms[3];
    }
}
