/*
 * Holds one institution detail row: name, address, distance, rating point and count, a star and
 * center image, and three service type labels each in its own layout. initHolder must run before a
 * caller reads any view field.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.util.ViewUtility;

public class InstitutionInfoHolder {

    public Context mContext;

    public TextView tvName;
    public TextView tvAddress;
    public TextView tvDistance;
    public TextView tvPoint;
    public TextView tvCount;
    public TextView tvType1;
    public TextView tvType2;
    public TextView tvType3;

    /**
     * Each service type label sits inside the matching layout, so hiding a layout hides its label
     * too.
     */
    public RelativeLayout layoutServiceType1;
    public RelativeLayout layoutServiceType2;
    public RelativeLayout layoutServiceType3;

    public ImageView ivStar;
    public ImageView ivCenterImg;

    public InstitutionInfoHolder(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Name, address and distance come from the tv_center_name, tv_center_address and
     * tv_center_distance ids; each call inflates a new view and replaces every cached reference.
     */
    public View initHolder(){

        View view = ViewUtility.inflateView(R.layout.holder_institution_info, mContext);
        tvType1 = (TextView) view.findViewById(R.id.tv_type1);
        tvType2 = (TextView) view.findViewById(R.id.tv_type2);
        tvType3 = (TextView) view.findViewById(R.id.tv_type3);

        layoutServiceType1 = (RelativeLayout) view.findViewById(R.id.layout_type1);
        layoutServiceType2 = (RelativeLayout) view.findViewById(R.id.layout_type2);
        layoutServiceType3 = (RelativeLayout) view.findViewById(R.id.layout_type3);

        tvName = (TextView) view.findViewById(R.id.tv_center_name);
        tvAddress = (TextView) view.findViewById(R.id.tv_center_address);
        tvDistance = (TextView) view.findViewById(R.id.tv_center_distance);

        tvPoint = (TextView) view.findViewById(R.id.tv_point);
        tvCount = (TextView) view.findViewById(R.id.tv_count);

        ivStar = (ImageView) view.findViewById(R.id.iv_star);
        ivCenterImg = (ImageView) view.findViewById(R.id.iv_center_img);

        return view;
    }

}
