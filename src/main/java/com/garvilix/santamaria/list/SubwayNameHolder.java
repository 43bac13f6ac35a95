/*
 * Inflates one row layout and keeps its name view and four badge views; callers set the name
 * through the public tvName field and fill badges by slot. initHolder must run before any setter,
 * since it creates the badge array.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.util.ViewUtility;

/**
 * Holds the views of one station or name row: the name and up to four line badges. Each badge
 * shows the line part of "line/type" and stays gone until it is set.
 */
public class SubwayNameHolder {

    public Context mContext;

    public TextView tvName;
    private TextView[] tvLines;

    public SubwayNameHolder(Context mContext) {
        this.mContext = mContext;
    }

    public View initHolder() {
        View view = ViewUtility.inflateView(R.layout.holder_subway_name, mContext);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvLines = new TextView[]{
                (TextView) view.findViewById(R.id.tv_line1),
                (TextView) view.findViewById(R.id.tv_line2),
                (TextView) view.findViewById(R.id.tv_line3),
                (TextView) view.findViewById(R.id.tv_line4)};
        return view;
    }

    public void setLineImg(String line) {
        setLine(0, line);
    }

    public void setLine2Img(String line) {
        setLine(1, line);
    }

    public void setLine3Img(String line) {
        setLine(2, line);
    }

    public void setLine4Img(String line) {
        setLine(3, line);
    }

    // Hides badges 2 to 4; setLineImg always sets the first one.
    public void setVisibleGoneView() {
        // Starts at 1, so the first badge is left as it is; calling this and then only the needed
        // setters leaves exactly those badges shown.
        for (int i = 1; i < tvLines.length; i++) {
            tvLines[i].setVisibility(View.GONE);
        }
    }

    private void setLine(int index, String line) {
        // Keeps the text before the first "/", so "2/express" shows "2" and a value with no "/"
        // shows whole; a null line throws.
        tvLines[index].setText(line.split("/")[0]);
        tvLines[index].setVisibility(View.VISIBLE);
    }
}
