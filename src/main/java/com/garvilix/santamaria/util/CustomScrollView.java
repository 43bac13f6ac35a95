/*
 * Forwards every scroll position change to a single listener, after the base class has handled it;
 * changes are ignored while no listener is set.
 */
package com.garvilix.santamaria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to its listener.
 */
public class CustomScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            // Passes itself as the first argument, so one listener can serve several views.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
