/*
 * Helpers that inflate layouts, convert dp to pixels with the context's display metrics, and build
 * RelativeLayout params sized as a dp unit times a count plus dp spacing.
 */
package com.garvilix.santamaria.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ViewUtility {
	public static View inflateView(int resource, Context context) {
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a root is given, the layout is attached to a new LinearLayout, and that wrapper
		// is what gets returned.
		return vi.inflate(resource, new LinearLayout(context));

	}

	// Converts a dp value to pixels.
	public static int convertDpToPixels(float dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static RelativeLayout.LayoutParams setLayoutParms(Context mContext,int px ,int a,int b) {
		int w=a;
		int space=b;
		// Example at density 2: px=40, a=3 and b=10 give a height of 80*3+20 = 260 pixels.
		int h = convertDpToPixels(px,mContext);
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,h * w + convertDpToPixels(space,mContext));
	}

	public static RelativeLayout.LayoutParams setLayoutParms(Context mContext, int px1 ,int px2 ,int a,int b) {
		int w=a;
		int space=b;
		int h1 = convertDpToPixels(px1,mContext);
		int h2 = convertDpToPixels(px2,mContext);
		return new RelativeLayout.LayoutParams(h1 * w + convertDpToPixels(space,mContext),h2 * w + convertDpToPixels(space,mContext));
	}



}
