/*
 * Holds the title, date and divider views of one board list row, found once in the inflated layout
 * so an adapter can fill them without searching the view tree again.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.util.ViewUtility;

public class BoardHolder {

    private int type = 0;
    public Context mContext;

    public TextView tvTitle;
    public TextView tvDate;
    public ImageView ivEnter;
    public View des;

    public BoardHolder(Context mContext) {
        this.mContext = mContext;
    }

    public void setType(int type){
        this.type = type;
    }

    /**
     * Inflates a new row with the stored context and caches three of its children; tvTitle, tvDate
     * and des stay null until this has run, so call it before touching them.
     */
    public View initHolder(){
        View view = ViewUtility.inflateView(R.layout.holder_board_view, mContext);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        des = view.findViewById(R.id.view_des);
        return view;
    }
}
