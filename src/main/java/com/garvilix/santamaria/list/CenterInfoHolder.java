/*
 * Builds one center list row and keeps direct references to its name, address and distance texts,
 * its images, its detail button and two container layouts. The caller creates the holder with a
 * context, calls initHolder once to get the row view, then fills or hides the cached views.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.util.ViewUtility;

public class CenterInfoHolder {

    public Context mContext;

    public TextView tvCenterName;
    public TextView tvCenterAddress;
    public TextView tvCenterDistance;
    public ImageView ivCenterPremium;
    public ImageView ivCenterImg;
    public ImageView ivDistanceIcon;
    public Button btnDetailInfo;

    public RelativeLayout layoutDistance;
    public LinearLayout layoutInfo;

    /**
     * The context is only stored here; initHolder uses it to inflate the layout.
     */
    public CenterInfoHolder(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Each call inflates a separate view and overwrites every cached field, so one holder should
     * back exactly one row view; the casts fail if the layout's widget types change.
     */
    public View initHolder(){

        View view = ViewUtility.inflateView(R.layout.holder_center_info, mContext);
        tvCenterName = (TextView) view.findViewById(R.id.tv_center_name);
        tvCenterAddress = (TextView) view.findViewById(R.id.tv_center_address);
        tvCenterDistance = (TextView) view.findViewById(R.id.tv_center_distance);
        ivCenterPremium = (ImageView) view.findViewById(R.id.iv_center_premium);
        ivCenterImg = (ImageView) view.findViewById(R.id.iv_center_img);
        ivDistanceIcon = (ImageView) view.findViewById(R.id.iv_distance_icon);
        btnDetailInfo = (Button) view.findViewById(R.id.btn_detail_info);

        layoutDistance = (RelativeLayout) view.findViewById(R.id.layout_distance);
        layoutInfo = (LinearLayout) view.findViewById(R.id.layout_info);

        return view;
    }

}
