/*
 * Stores and reads string values in the app's private preferences file, which is named after the
 * package.
 */
package com.garvilix.santamaria.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 저장, 조회
 */
public class PrefUtil {
    private SharedPreferences pref;

    public PrefUtil(Context context) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getPrefData(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public void setPrefData(String key, String value) {
        // apply writes to disk in the background, but reads through this preferences object see
        // the new value at once.
        pref.edit().putString(key, value).apply();
    }
}
