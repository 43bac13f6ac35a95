/*
 * Builds one license entry row with an index, a license number field, year, month and day
 * spinners, a license type spinner, and upload and delete buttons. initHolder inflates the row,
 * caches the views and applies regular and bold fonts loaded from the app assets.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.util.ViewUtility;

public class LicenseHolder {

    public Context mContext;

    public TextView tvIndex;
    public TextView tvLicenseImg;
    public EditText editLicenseNum;

    public Spinner spinnerYear;
    public Spinner spinnerMonth;
    public Spinner spinnerDay;
    public Spinner spinnerSelectLicense;
    public ImageView ivImage;
    public Button btnUpload;
    public Button btnLicenseDelete;

    public LicenseHolder(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * ivImage is never looked up here, so only the other view fields are filled after this call.
     */
    public View initHolder(){

        View view = ViewUtility.inflateView(R.layout.holder_license_view, mContext);

        tvIndex = (TextView) view.findViewById(R.id.tv_index);
        tvLicenseImg = (TextView) view.findViewById(R.id.tv_license_img);
        editLicenseNum = (EditText) view.findViewById(R.id.edit_license_num);
        spinnerYear = (Spinner) view.findViewById(R.id.spinner_year);
        spinnerMonth = (Spinner) view.findViewById(R.id.spinner_month);
        spinnerDay = (Spinner) view.findViewById(R.id.spinner_day);
        spinnerSelectLicense = (Spinner) view.findViewById(R.id.spinner_select_license);
        btnUpload = (Button) view.findViewById(R.id.btn_license_img);
        btnLicenseDelete = (Button) view.findViewById(R.id.btn_license_delete);

        // Both typefaces are created from the asset files on each call; createFromAsset throws if
        // either file is missing from assets/fonts.
        Typeface regular = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSans-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSans-Bold.ttf");

        // These three labels only get the bold font and are not kept as fields, so later code
        // cannot reach them through the holder.
        TextView tv_1 = (TextView) view.findViewById(R.id.tv_01);
        TextView tv_2 = (TextView) view.findViewById(R.id.tv_02);
        TextView tv_3 = (TextView) view.findViewById(R.id.tv_03);

        // The editable number field and the image label get the regular font; the labels and
        // upload button get the bold one.
        tvLicenseImg.setTypeface(regular);
        editLicenseNum.setTypeface(regular);

        tv_1.setTypeface(bold);
        tv_2.setTypeface(bold);
        tv_3.setTypeface(bold);

        btnUpload.setTypeface(bold);

        return view;
    }

}
