/*
 * Checks that SubwayNameHolder puts the part before the slash of a "line/..." string on the
 * matching badge, keeps unset badges hidden, and that its reset shows only the first badge.
 */
package com.garvilix.santamaria.list;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.garvilix.santamaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubwayNameHolderTest {

    @Test
    public void showsTheLineOfEachBadgeSetAndHidesTheRest() {
        SubwayNameHolder holder = new SubwayNameHolder(RuntimeEnvironment.getApplication());
        View view = holder.initHolder();
        TextView line1 = view.findViewById(R.id.tv_line1);
        TextView line2 = view.findViewById(R.id.tv_line2);

        // The setters are called in reverse order to show each one writes its own badge:
        // setLine2Img fills tv_line2 and setLineImg fills tv_line1. "2/1" shows as 2.
        holder.setLine2Img("7/1");
        holder.setLineImg("2/1");

        assertEquals("2", line1.getText().toString());
        assertEquals("7", line2.getText().toString());
        assertEquals(View.VISIBLE, line2.getVisibility());
        // The third badge was never set, so it stays gone.
        assertEquals(View.GONE, view.findViewById(R.id.tv_line3).getVisibility());

        // After the reset the first badge stays visible and the second is hidden.
        holder.setVisibleGoneView();
        assertEquals(View.VISIBLE, line1.getVisibility());
        assertEquals(View.GONE, line2.getVisibility());
    }
}
