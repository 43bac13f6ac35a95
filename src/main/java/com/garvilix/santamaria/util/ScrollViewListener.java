/*
 * Callback that receives a CustomScrollView's new and previous scroll offsets.
 */
package com.garvilix.santamaria.util;

public interface ScrollViewListener {
    void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
}
