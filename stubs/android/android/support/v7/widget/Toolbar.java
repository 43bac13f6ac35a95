/*
 * onLayout is empty, so child views are never placed. The support library's Toolbar lays out its
 * navigation, title and menu views.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Toolbar (not served), only so that typekit's view factory,
 * which tests every view against this type, can load.
 */
public class Toolbar extends ViewGroup {
    public Toolbar(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
