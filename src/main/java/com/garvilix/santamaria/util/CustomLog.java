/*
 * Static wrappers over android.util.Log at debug and error level. The forms with one string use
 * the shared tag, and the forms with two strings take their own tag.
 */
package com.garvilix.santamaria.util;

import android.util.Log;

/**
 * 로그 출력. A null message is logged as "null".
 */
public class CustomLog {
    private static final String TAG = "santamaria";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * The throwable's stack trace is logged along with the message.
     */
    public static void d(String msg, Throwable tr) {
        Log.d(TAG, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
