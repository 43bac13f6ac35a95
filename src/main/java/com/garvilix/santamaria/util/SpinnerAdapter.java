/*
 * Adapts a String array for a Spinner, drawing both the closed selection and each dropdown row in
 * the framework's text1 TextView with a NotoSans font from assets and centered text. Dropdown rows
 * get 15sp text on an orange background drawable, while the closed view uses 10sp.
 */
package com.garvilix.santamaria.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvilix.santamaria.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Both views index this array directly by position, so position must stay within its bounds.
     */
    String[] items = new String[] {};
    Context context;

    public SpinnerAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled view is reused as is, and only its text and styling are set again below.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        TextView tv = (TextView)v.findViewById(android.R.id.text1);
        // The font is loaded from assets on every call, including when a recycled row is reused.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");
        tv.setTypeface(tf);
        tv.setText(items[position]);
        // setTextSize(float) is in sp, so dropdown rows are larger than the 10sp closed view.
        tv.setTextSize(15);
        // setWidth takes pixels, not dp, so the row's physical width changes with screen density.
        tv.setWidth(500);
        tv.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        v.setBackgroundResource(R.drawable.rect_select_orange);

        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");
        tv.setWidth(500);
        tv.setTypeface(tf);
        tv.setText(items[position]);
        tv.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        tv.setTextSize(10);

        return v;
    }
}
