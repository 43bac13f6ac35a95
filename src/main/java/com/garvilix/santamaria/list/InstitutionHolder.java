/*
 * Holds one institution selection row: a name text and the layout used as its tap area.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.util.ViewUtility;

public class InstitutionHolder {

    private int type = 0;
    public Context mContext;

    public RelativeLayout layoutEnter;
    public TextView tvName;

    public InstitutionHolder(Context mContext) {
        this.mContext = mContext;
    }

    public void setType(int type){
        this.type = type;
    }

    /**
     * Inflates the row and caches tvName and layoutEnter; both are null before this runs.
     */
    public View initHolder(){
        View view = ViewUtility.inflateView(R.layout.holder_select_institution, mContext);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        layoutEnter = (RelativeLayout) view.findViewById(R.id.layout_enter);
        return view;
    }
}
