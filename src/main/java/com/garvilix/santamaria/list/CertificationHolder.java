/*
 * Holds the views of one certification row: a license spinner, delete, image, add and check icons,
 * and two layouts. backgroundVisible toggles the outer layout and only works after initHolder has
 * cached it.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.util.ViewUtility;

public class CertificationHolder {

    public Context mContext;

    public Spinner spinnerSelectLicense;
    public ImageView ivDelete;
    public ImageView ivImage;
    public ImageView ivAdd;
    public ImageView ivCheck;

    public RelativeLayout layoutAll;
    public RelativeLayout layoutImag;

    public CertificationHolder(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Shows layoutAll only when state equals "1" ignoring case; any other value hides it with GONE
     * so it takes no space. A null state throws, and layoutAll is null until initHolder runs.
     */
    public void backgroundVisible(String state) {
        if (state.equalsIgnoreCase("1")) {
            layoutAll.setVisibility(View.VISIBLE);
        } else {
            layoutAll.setVisibility(View.GONE);
        }
    }

    /**
     * layoutImag is looked up from the layout_img id, and ivImage from iv_license.
     */
    public View initHolder(){
        View view = ViewUtility.inflateView(R.layout.holder_cetification, mContext);
        spinnerSelectLicense = (Spinner) view.findViewById(R.id.spinner_select_license);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        ivImage = (ImageView) view.findViewById(R.id.iv_license);
        ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        ivCheck = (ImageView) view.findViewById(R.id.iv_check);

        layoutAll = (RelativeLayout) view.findViewById(R.id.layout_all);
        layoutImag = (RelativeLayout) view.findViewById(R.id.layout_img);
        return view;
    }
}
