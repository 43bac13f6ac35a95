/*
 * Supplies pages to a ViewPager. Each position gets a new ImageView, stretched to fill the page
 * with that position's drawable, which is added to the container and returned as the page's key.
 * destroyItem removes that same view, and isViewFromObject matches a view to its key by identity.
 */
package com.garvilix.santamaria.loopviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * One image page per drawable id, for LoopViewPager.
 * It keeps its own copy of the list, so that its pages stay those it was made with.
 */
public class LoopPagerAdapter extends PagerAdapter {

    protected Context context;
    private ArrayList<Integer> images;

    public LoopPagerAdapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = new ArrayList<Integer>(images);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // position must be below getCount; a fresh view is built on every call.
        iv.setImageResource(images.get(position));
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
