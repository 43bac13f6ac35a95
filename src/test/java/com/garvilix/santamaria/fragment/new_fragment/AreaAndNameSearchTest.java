/*
 * Tests SearchTypeActivity as the map's tabs open it. SEARCH_TYPE 1 walks address cells down to a
 * dong or a whole district and hands the result to InstitutionSearchActivity; SEARCH_TYPE 3
 * searches centre names in the synced database. Every test starts from syncDatabase and a fresh
 * activity. Picks wait for each level's cells before clicking. The back checks show the fragment's
 * back button stepping up one level and, at the top, restarting the map with no address.
 */
package com.garvilix.santamaria.fragment.new_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.activity.new_activity.InstitutionSearchActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;

import net.daum.mf.map.api.MapPOIItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

/**
 * The map's area and name search (SearchTypeActivity with SEARCH_TYPE 1 and 3).
 */
@RunWith(RobolectricTestRunner.class)
public class AreaAndNameSearchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void sync() throws Exception {
        ScreenHarness.syncDatabase();
    }

    /** The search as the map's tabs open it. */
    private SearchTypeActivity open(int searchType) {
        Intent intent = new Intent(app, SearchTypeActivity.class);
        intent.putExtra(XmlMessage.UserSeq, "1");
        intent.putExtra(XmlMessage.CategoryCode, "1");
        intent.putExtra(AppData.SEARCH_TYPE, searchType);
        // setup() runs the activity through resume, so the fragment is attached and loading when
        // this returns.
        return Robolectric.buildActivity(SearchTypeActivity.class, intent).setup().get();
    }

    /** The fragment's own back button; the host's header has one under the same id. */
    private static View fragmentBack(SearchTypeActivity search) {
        // Uses the first fragment's view so that its own layout_back is clicked, not the host
        // header's.
        return search.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.layout_back);
    }

    private static void pick(SearchTypeActivity search, String... areas) {
        for (String area : areas) {
            // Each level is filled asynchronously, so every cell is awaited before it is clicked.
            ScreenHarness.waitFor(() -> ScreenHarness.cell(search, area) != null);
            ScreenHarness.cell(search, area).performClick();
        }
    }

    @Test
    public void aWholeSigunguOpensTheMapOnItsSigunguCounts() {
        SearchTypeActivity search = open(1);
        pick(search, "서울특별시", "강남구", "전체");
        search.findViewById(R.id.layout_btn).performClick();
        Intent back = ScreenHarness.nextStartedActivity();
        assertEquals("서울특별시@강남구@전체", back.getStringExtra(XmlMessage.Address));
        // Picking the whole district yields the five-digit sigungu code instead of a dong code.
        assertEquals("11230", back.getStringExtra(XmlMessage.ADongCode));
        assertEquals(37.5172, back.getDoubleExtra("posY", 0), 1e-4);
        assertTrue(search.isFinishing());

        // Feeding the returned intent to the map gives zoom level 5 and one marker per sigungu
        // from the synced data.
        InstitutionSearchActivity map = Robolectric.buildActivity(InstitutionSearchActivity.class, back).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ScreenHarness.map(map).getZoomLevel());
        Set<String> names = new TreeSet<>();
        for (MapPOIItem item : ScreenHarness.map(map).getPOIItems()) names.add(item.getItemName());
        assertEquals(new TreeSet<>(java.util.Arrays.asList("강남구", "서초구", "종로구")), names);
    }

    @Test
    public void selectWantsADongAndBackStepsUpToTheMap() {
        SearchTypeActivity search = open(1);
        pick(search, "서울특별시", "강남구");
        ScreenHarness.waitFor(() -> ScreenHarness.cell(search, "신사동") != null);
        search.findViewById(R.id.layout_btn).performClick();
        // With only a sigungu chosen and no dong or whole-district pick, select shows a toast and
        // starts nothing.
        assertEquals("지역을 선택해주세요.", ShadowToast.getTextOfLatestToast());

        // The first back returns to the sigungu list, the second to the sido list (where 강남구 is
        // gone), and the third leaves for the map.
        fragmentBack(search).performClick();
        ScreenHarness.waitFor(() -> ScreenHarness.cell(search, "송파구") != null);
        fragmentBack(search).performClick();
        ScreenHarness.waitFor(() -> ScreenHarness.cell(search, "경기도") != null);
        assertNull(ScreenHarness.cell(search, "강남구"));
        fragmentBack(search).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(InstitutionSearchActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra(XmlMessage.CategoryCode));
        // Leaving by back passes the category but no address.
        assertNull(map.getStringExtra(XmlMessage.Address));
        assertTrue(search.isFinishing());
    }

    @Test
    public void anAddressServiceErrorIsShown() {
        String key = AppData.SGIS_CONSUMER_KEY;
        // The static key is swapped for the duration of this test and restored in finally, so
        // later tests see the original value.
        AppData.SGIS_CONSUMER_KEY = "consumer_key=&consumer_secret=";
        try {
            open(1);
            ScreenHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The address service's error message reaches the user as a toast.
            assertEquals("인증 정보가 존재하지 않습니다", ShadowToast.getTextOfLatestToast());
        } finally {
            AppData.SGIS_CONSUMER_KEY = key;
        }
    }

    @Test
    public void aNameWithoutMatchesShowsNoDataAndBackReturnsToTheMap() {
        SearchTypeActivity search = open(3);
        EditText name = search.findViewById(R.id.edit_name);
        name.setText("없는기관");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no match, tv_no_data is shown and the list is hidden.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.listview).getVisibility());

        fragmentBack(search).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(InstitutionSearchActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra(XmlMessage.UserSeq));
        // Back from the name tab reopens the map with the user seq but without SEARCH_TYPE.
        assertFalse(map.hasExtra(AppData.SEARCH_TYPE));
    }
}
