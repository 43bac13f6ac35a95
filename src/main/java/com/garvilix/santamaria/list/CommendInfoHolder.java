/*
 * Holds one recommendation row: an icon, a title, a duration text, an enter arrow and up to three
 * type labels, each inside its own layout so a caller can hide unused slots.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.util.ViewUtility;

public class CommendInfoHolder {

    public Context mContext;
    public ImageView ivIcon;

    public TextView tvTitle01;
    public TextView tvDuration;
    public TextView tvType1;
    public TextView tvType2;
    public TextView tvType3;
    public ImageView ivEnter;

    public RelativeLayout layoutType1;
    public RelativeLayout layoutType2;
    public RelativeLayout layoutType3;

    public CommendInfoHolder(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Field names differ from some ids: ivIcon comes from iv_alarm_img and tvDuration from
     * tv_title03. Each call inflates a fresh view and replaces all cached references.
     */
    public View initHolder(){
        View view = ViewUtility.inflateView(R.layout.holder_commend_info, mContext);
        ivIcon = (ImageView) view.findViewById(R.id.iv_alarm_img);
        ivEnter = (ImageView) view.findViewById(R.id.iv_enter);

        tvTitle01 = (TextView) view.findViewById(R.id.tv_title01);
        tvDuration = (TextView)view.findViewById(R.id.tv_title03);
        tvType1 = (TextView)view.findViewById(R.id.tv_type1);
        tvType2 = (TextView) view.findViewById(R.id.tv_type2);
        tvType3 = (TextView)view.findViewById(R.id.tv_type3);

        layoutType1 = (RelativeLayout) view.findViewById(R.id.layout_type1);
        layoutType2 = (RelativeLayout) view.findViewById(R.id.layout_type2);
        layoutType3 = (RelativeLayout) view.findViewById(R.id.layout_type3);
        return view;
    }
}
