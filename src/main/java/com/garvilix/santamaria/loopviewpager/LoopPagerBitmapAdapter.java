/*
 * Supplies bitmap pages to a ViewPager. Each position gets a new ImageView, which is added to the
 * container and returned as the page's key. destroyItem removes that same view, and
 * isViewFromObject matches a view to its key by identity. A null entry in the list is a valid
 * page.
 */
package com.garvilix.santamaria.loopviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.garvilix.santamaria.R;

import java.util.ArrayList;

/**
 * One image page per bitmap, for LoopViewPager. A null bitmap shows the no_data image.
 * It keeps its own copy of the list, so that its pages stay those it was made with.
 */
public class LoopPagerBitmapAdapter extends PagerAdapter {

    protected Context context;
    private ArrayList<Bitmap> images;

    public LoopPagerBitmapAdapter(Context context, ArrayList<Bitmap> images) {
        this.context = context;
        this.images = new ArrayList<Bitmap>(images);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        Bitmap bitmap = images.get(position);
        // A real bitmap is stretched to the whole page, while the fallback image is scaled to fit
        // inside the page with its proportions kept, so it is not distorted.
        if (bitmap != null) {
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageBitmap(bitmap);
        } else {
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageResource(R.drawable.no_data);
        }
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
