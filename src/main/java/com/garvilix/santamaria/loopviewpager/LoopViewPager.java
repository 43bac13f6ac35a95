/*
 * Hands the base class a wrapping LoopAdapter and keeps the caller's adapter in realAdapter. Every
 * index the base class sees is a virtual position, and toReal maps it back for adapter calls,
 * getCurrentItem and listener callbacks. Moves in the other direction go through setCurrentItem,
 * which works from the current virtual position so that the pager never jumps across the virtual
 * range.
 */
package com.garvilix.santamaria.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Endless ViewPager. The adapter is wrapped in one that repeats its n pages almost without end,
 * and the pager starts in the middle. Outside, everything speaks real indices 0..n-1: getAdapter
 * returns the adapter that was set, getCurrentItem and the page listener give position % n, and
 * setCurrentItem moves to the nearest page showing item % n, so setCurrentItem(n) on the last page
 * goes forward to page 0.
 */
public class LoopViewPager extends ViewPager {
    /**
     * Rounds of the real pages on each side of the start: without end in use, and few enough that
     * ViewPager's walks over the positions between a page and the start stay short.
     */
    private static final int ROUNDS = 1000;

    private PagerAdapter realAdapter;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int realCount() {
        // Zero without an adapter, which makes every mapping below a pass-through.
        return realAdapter == null ? 0 : realAdapter.getCount();
    }

    private int toReal(int position) {
        int n = realCount();
        // With n = 3, virtual position 3001 maps to real page 1; n = 0 returns the position
        // unchanged to avoid dividing by zero.
        return n == 0 ? position : position % n;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        // realAdapter is set first because the wrapper's count and pages read it.
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        int n = realCount();
        if (n > 0) {
            // Starts at ROUNDS * n, for example 3000 when n = 3, which maps to real page 0 and
            // leaves ROUNDS rounds on each side; false skips the scroll animation.
            super.setCurrentItem(ROUNDS * n, false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return realAdapter;
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    // ViewPager itself calls this with its own position +-1, which the nearest-page rule also
    // turns into one step.
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int n = realCount();
        if (n == 0) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int current = super.getCurrentItem();
        // Shortest signed step to the target's residue. With n = 5, current 5002 (real 2) and item
        // 0, (0 - 2 + 5) % 5 = 3, which is over 5 / 2 = 2, so the step becomes -2 and the pager
        // goes back to 5000. Item 4 gives 2, which is kept, so the pager goes forward to 5004.
        int step = ((item % n) - (current % n) + n) % n;
        // When n is even, a step of exactly n / 2 stays forward: with n = 4, a step of 2 moves
        // ahead two pages.
        if (step > n / 2) {
            step -= n;
        }
        super.setCurrentItem(current + step, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toReal(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Repeats the real adapter's pages. The real adapter must make a new view on each
     * instantiateItem, since one real page may show at two positions at once.
     */
    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // For n = 3 that is 6000 pages, and 0 when no real adapter is set.
            return 2 * ROUNDS * realCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return realAdapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            realAdapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return realAdapter.isViewFromObject(view, object);
        }
    }
}
