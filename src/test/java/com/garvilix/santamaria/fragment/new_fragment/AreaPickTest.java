/*
 * Tests SearchTypeActivity with SEARCH_TYPE 6, which the customer-info screen opens as its area
 * picker. ScreenSteps.tap walks the address cells, and fragment views are read through the first
 * child of layout_content, because their ids repeat the host's. The picker reports its choice
 * through its result intent, which the last test feeds back into SelectCustomerInfo.
 */
package com.garvilix.santamaria.fragment.new_fragment;

import static com.garvilix.santamaria.ScreenHarness.nextStartedActivity;
import static com.garvilix.santamaria.ScreenHarness.waitFor;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.open;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.activity.new_activity.SelectCustomerInfo;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The area picker as the wizard's customer info opens it (SEARCH_TYPE 6): the whole district,
 * select without a pick, back one level, and closing it.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaPickTest {
    private Activity area;

    @Before
    public void setUp() throws Exception {
        ScreenHarness.pointAtBackend();
        area = open(new Intent(RuntimeEnvironment.getApplication(), SearchTypeActivity.class).putExtra(XmlMessage.UserSeq, "2").putExtra(AppData.SEARCH_TYPE, 6));
    }

    /** A view of the fragment (its ids repeat the host's). */
    private View fragmentView(int id) {
        // Searching from the fragment's root avoids views in the host that share the same id.
        return ((ViewGroup) area.findViewById(R.id.layout_content)).getChildAt(0).findViewById(id);
    }

    private String firstCell() {
        // The first cell of the first row tells which level is currently shown.
        return ((TextView) ((TableRow) ((TableLayout) fragmentView(R.id.table)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void wholeDistrictIsPickedAfterAPick() {
        tap(area, "경기도");
        tap(area, "하남시");
        // The select button becomes visible once the sigungu's dong list has loaded.
        waitFor(() -> fragmentView(R.id.layout_btn).getVisibility() == View.VISIBLE);
        fragmentView(R.id.layout_btn).performClick();
        // Select without a pick shows a toast and keeps the picker open.
        assertEquals("지역을 선택해주세요.", ShadowToast.getTextOfLatestToast());
        tap(area, "전체");
        fragmentView(R.id.layout_btn).performClick();
        waitFor(area::isFinishing);
        Intent result = shadowOf(area).getResultIntent();
        // A whole district returns the parts joined by spaces, together with the sigungu code
        // 31180.
        assertEquals("경기도 하남시 전체/31180", result.getStringExtra(XmlMessage.Address) + "/" + result.getStringExtra(XmlMessage.ADongCode));
    }

    @Test
    public void backGoesUpOneLevel() {
        tap(area, "서울특별시");
        tap(area, "종로구");
        tap(area, "삼청동");
        fragmentView(R.id.layout_back).performClick();
        // Back from a dong list shows the Seoul sigungu list, which starts with 강남구; a second back
        // shows the sidos.
        waitFor(() -> firstCell().equals("강남구"));
        fragmentView(R.id.layout_back).performClick();
        waitFor(() -> firstCell().equals("서울특별시"));
    }

    @Test
    public void closingKeepsTheCustomerInfoSlot() throws Exception {
        // The customer-info screen is preloaded with one area in its first slot.
        Activity info = open(new Intent(RuntimeEnvironment.getApplication(), SelectCustomerInfo.class).putExtra(XmlMessage.UserSeq, "2")
                .putExtra(XmlMessage.Birthday, "1950-7-20").putExtra(XmlMessage.PreferenceArea, "서울특별시 송파구 잠실본동").putExtra(XmlMessage.ADongCode, "1124051"));
        info.findViewById(R.id.tv_first).performClick();
        Intent pick = nextStartedActivity();
        area = open(pick);
        // Waits for the first level to load before closing.
        waitFor(() -> ((TableLayout) fragmentView(R.id.table)).getChildCount() > 0);
        fragmentView(R.id.layout_close).performClick();
        // Closing still reports RESULT_OK. Passing its result back leaves the preloaded first area
        // unchanged on page two.
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        info.findViewById(R.id.layout_ok).performClick();
        Intent page2 = nextStartedActivity();
        assertEquals("서울특별시 송파구 잠실본동/1124051", page2.getStringExtra(XmlMessage.PreferenceArea) + "/" + page2.getStringExtra(XmlMessage.ADongCode));
    }
}
