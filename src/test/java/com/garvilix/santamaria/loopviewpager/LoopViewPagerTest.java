/*
 * Checks that LoopViewPager hides its looping from callers. The adapter count is the real number
 * of pages, and current-item values and listener positions stay within 0 to n-1. Moving past the
 * last page, either by index or by arrow paging, wraps to the first.
 */
package com.garvilix.santamaria.loopviewpager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.garvilix.santamaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    @Test
    public void speaksRealIndicesAndWrapsAtTheCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The pager is built directly with a null attribute set; the activity only supplies a
        // context and resources.
        LoopViewPager pager = new LoopViewPager(activity, null);
        pager.setAdapter(new LoopPagerAdapter(activity, new ArrayList<>(Arrays.asList(
                R.drawable.intro_new_img01, R.drawable.intro_new_img02, R.drawable.intro_new_img03))));
        final List<Integer> selected = new ArrayList<>();
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        // With three drawables the adapter reports 3, not a larger count padded for looping.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        // the auto-slide passes n after the last page
        pager.setCurrentItem(3);
        // Index 3 with three pages lands on 0, and the listener hears 0, not 3.
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // paging right from the last page goes on to the first
        pager.arrowScroll(View.FOCUS_RIGHT);
        assertEquals(0, pager.getCurrentItem());
        // Each move reports exactly one real position: 2, then the wrap to 0, then 2 again, then
        // the arrow wrap to 0.
        assertEquals(Arrays.asList(2, 0, 2, 0), selected);
    }
}
