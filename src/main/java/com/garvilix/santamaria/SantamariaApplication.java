/*
 * Runs once when the process starts, before any screen, so the regular and bold fonts in the
 * assets are registered with Typekit before a wrapped screen needs them.
 */
package com.garvilix.santamaria;

import android.app.Application;

import com.tsengvn.typekit.Typekit;

/**
 * Registers the fonts that TypekitContextWrapper sets on the views of the screens it wraps.
 */
public class SantamariaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Typekit.getInstance()
                .addNormal(Typekit.createFromAsset(this, "fonts/NotoSans-Regular.ttf"))
                .addBold(Typekit.createFromAsset(this, "fonts/NotoSans-Bold.ttf"));
    }
}
