/*
 * Robolectric tests for the institution map screen, each opened the way page 10 of SelectActivity
 * opens it and then driven only through its views and map callbacks. Every test reads the map's
 * markers by name and tag, and the count label, after idling the main looper, so the screen's
 * posted loads have finished before anything is checked. The tests cover zooming into a dong's
 * institutions, clustering of institutions that share a point, category switching, the zoom
 * buttons, location fixes, the list, area and name searches, rebuilding on resume, and back
 * navigation.
 */
package com.garvilix.santamaria.activity.new_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.data.database.DbOpenHelper;
import com.garvilix.santamaria.fragment.new_fragment.SearchTypeActivity;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.SelectInstitutionPopup;
import com.garvilix.santamaria.util.PrefUtil;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPointBounds;
import net.daum.mf.map.api.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class InstitutionSearchActivityTest {
    /**
     * Application shadow whose queue of started intents the tests pop with getNextStartedActivity,
     * one intent per call.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test; the marker names, tags and counts asserted below all rest on the
     * database state this call leaves.
     */
    @Before
    public void sync() throws Exception {
        ScreenHarness.syncDatabase();
    }

    /** The map as SelectActivity's page 10 opens it for a category, with the map's first loads done. */
    static InstitutionSearchActivity openMap(String category) {
        // The extras are the search type 2, the category under test, user "1" and PAGE_SELECT 10;
        // the detail tests expect this user back, and the back test expects this page back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstitutionSearchActivity.class);
        intent.putExtra(AppData.SEARCH_TYPE, 2);
        intent.putExtra(XmlMessage.CategoryCode, category);
        intent.putExtra(XmlMessage.UserSeq, "1");
        intent.putExtra(AppData.PAGE_SELECT, 10);
        return show(intent);
    }

    /**
     * setup() drives the activity through create, start and resume, and the idle then runs
     * everything those steps posted, so the first markers are on the map when this returns.
     */
    private static InstitutionSearchActivity show(Intent intent) {
        InstitutionSearchActivity screen = Robolectric.buildActivity(InstitutionSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Marker name (bubble: name=count) to tag, for the map's markers. */
    private static Map<String, Integer> markers(InstitutionSearchActivity screen) {
        // A TreeMap keeps names sorted, so keySet comparisons do not depend on the order the map
        // holds its markers in; two markers with one name keep only the later tag.
        Map<String, Integer> markers = new TreeMap<>();
        for (MapPOIItem item : ScreenHarness.map(screen).getPOIItems()) markers.put(item.getItemName(), item.getTag());
        return markers;
    }

    private static MapPOIItem marker(InstitutionSearchActivity screen, String name) {
        // Returns the first marker whose name matches exactly; throwing AssertionError makes a
        // missing marker fail the test rather than give a null.
        for (MapPOIItem item : ScreenHarness.map(screen).getPOIItems()) if (name.equals(item.getItemName())) return item;
        throw new AssertionError("no marker " + name);
    }

    private static String label(InstitutionSearchActivity screen) {
        // tv_title01 holds the count text, for example "3개 리스트 보기", which the tests compare whole.
        return ((TextView) screen.findViewById(R.id.tv_title01)).getText().toString();
    }

    private static void click(InstitutionSearchActivity screen, int id) {
        screen.findViewById(id).performClick();
        // The idle lets any reload the click posts finish before the caller reads markers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * At the start the map shows dong bubbles; picking one zooms in and replaces them with one
     * marker per institution, tagged with its InstitutionSeq.
     */
    @Test
    public void dongCountsTurnIntoInstitutionsWhenABubbleIsTappedAndABalloonOpensTheDetail() {
        InstitutionSearchActivity screen = openMap("1");
        MapView map = ScreenHarness.map(screen);
        assertEquals(Arrays.asList("신사동", "압구정동"), new ArrayList<>(markers(screen).keySet()));
        assertEquals("3개 리스트 보기", label(screen));

        // Selecting a bubble is done by calling the listener method directly; the following idle
        // lets the reload it posts run.
        screen.onPOIItemSelected(map, marker(screen, "신사동"));
        shadowOf(Looper.getMainLooper()).idle();
        // The opening zoom level is 3, as the zoom and area tests also show, so this checks a step
        // in to level 2.
        assertEquals(2, map.getZoomLevel());
        assertEquals(Integer.valueOf(3), markers(screen).get("신사동푸른너싱홈"));
        assertEquals(Integer.valueOf(22), markers(screen).get("신사동해맑은실버홈"));

        // Tag 3 of this marker comes back as the InstitutionSeq string "3", and the UserSeq is the
        // "1" put in by openMap.
        screen.onCalloutBalloonOfPOIItemTouched(map, marker(screen, "신사동푸른너싱홈"));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(InstitutionDetatilActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra(XmlMessage.InstitutionSeq));
        assertEquals("1", detail.getStringExtra(XmlMessage.UserSeq));
    }

    /**
     * The row added here sits at the same point as seq 3, so the map merges the two into one
     * cluster marker instead of two.
     */
    @Test
    public void institutionsAtOnePointMakeAClusterWhosePopupOpensTheDetail() {
        HashMap<Object, Object> row = new HashMap<>();
        row.put(XmlMessage.InstitutionSeq, "41");
        row.put(XmlMessage.InstitutionName, "신사동같은건물요양원");
        row.put(XmlMessage.CategoryCode, "1");
        row.put(XmlMessage.SidoName, "서울특별시");
        row.put(XmlMessage.Latitude, "37.522851");
        row.put(XmlMessage.Longitude, "127.024597");
        row.put(XmlMessage.IsCertification, "1");
        row.put(XmlMessage.IsUsed, "1");
        // Writing straight to the local database before the screen opens means the screen's first
        // load already includes the extra row.
        DbOpenHelper db = new DbOpenHelper(app).open();
        db.newInsertToInstitution(new ArrayList<>(Arrays.asList(row)));
        db.close();

        InstitutionSearchActivity screen = openMap("1");
        MapView map = ScreenHarness.map(screen);
        screen.onPOIItemSelected(map, marker(screen, "신사동"));
        shadowOf(Looper.getMainLooper()).idle();
        // The cluster marker has an empty name and the tag 9997; its user object joins each member
        // as name##seq with "//" between members.
        MapPOIItem cluster = marker(screen, "");
        assertEquals(9997, cluster.getTag());
        assertEquals("신사동푸른너싱홈##3//신사동같은건물요양원##41", cluster.getUserObject());

        // Selecting the cluster opens a popup listing its members in user-object order: row 0 is
        // seq 3 and row 1 is seq 41.
        screen.onPOIItemSelected(map, cluster);
        SelectInstitutionPopup popup = (SelectInstitutionPopup) ShadowDialog.getLatestDialog();
        ListView rows = popup.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        // getView builds the row fresh; clicking it must start the detail for seq 41 and close the
        // popup.
        rows.getAdapter().getView(1, null, rows).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(InstitutionDetatilActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("41", detail.getStringExtra(XmlMessage.InstitutionSeq));
        assertEquals("1", detail.getStringExtra(XmlMessage.UserSeq));
        assertTrue(!popup.isShowing());
    }

    /**
     * Category "1" selects spinner position 0 ("시설"); the spinner holds six entries, the last at
     * position 5 being "교육원".
     */
    @Test
    public void theCategorySpinnerReloadsTheMarkersForItsCategory() {
        InstitutionSearchActivity screen = openMap("1");
        Spinner spinner = screen.findViewById(R.id.sp_type);
        assertEquals("시설", spinner.getSelectedItem());
        assertEquals("교육원", spinner.getAdapter().getItem(5));

        // Position 1 changes the category; after the idle only 압구정동 has institutions of that kind,
        // and the count drops from 3 to 2.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("재가(방문,데이케어)", spinner.getSelectedItem());
        assertEquals(Arrays.asList("압구정동"), new ArrayList<>(markers(screen).keySet()));
        assertEquals("2개 리스트 보기", label(screen));
    }

    @Test
    public void zoomButtonsStepBetweenDongSigunguAndSidoCounts() {
        InstitutionSearchActivity screen = openMap("1");
        click(screen, R.id.btn_up);
        click(screen, R.id.btn_up);
        assertEquals(5, ScreenHarness.map(screen).getZoomLevel());
        assertEquals(Arrays.asList("강남구", "서초구", "종로구"), new ArrayList<>(markers(screen).keySet()));
        // Zoomed out to level 5 the count is 6 instead of the 3 seen at the opening level 3, and
        // it stays 6 at level 8.
        assertEquals("6개 리스트 보기", label(screen));

        for (int i = 0; i < 3; i++) click(screen, R.id.btn_up);
        assertEquals(Arrays.asList("서울특별시"), new ArrayList<>(markers(screen).keySet()));
        assertEquals("6개 리스트 보기", label(screen));

        // Five btn_down clicks take the level from 8 back to 3, where the dong bubbles return.
        for (int i = 0; i < 5; i++) click(screen, R.id.btn_down);
        assertEquals(3, ScreenHarness.map(screen).getZoomLevel());
        assertEquals(Arrays.asList("신사동", "압구정동"), new ArrayList<>(markers(screen).keySet()));
    }

    @Test
    public void aFixOpensTheMapOnItsProvinceAndCurrentLocationSavesTheNextFix() {
        // Both location permissions are granted and a fix is simulated before the screen opens, so
        // the screen already has this fix when it loads.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.4277);
        fix.setLongitude(126.99);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        InstitutionSearchActivity screen = openMap("1");
        // 과천: the geocoder's province, 경기도, and its one listed facility's dong.
        assertEquals(Arrays.asList("별양동"), new ArrayList<>(markers(screen).keySet()));
        assertEquals("1개 리스트 보기", label(screen));

        // A copy of the first fix with new coordinates; the idle delivers it to the running screen
        // before the button is clicked.
        fix = new Location(fix);
        fix.setLatitude(37.4954);
        fix.setLongitude(127.0333);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // No idle follows this click, so the marker, the saved preferences and the centring must
        // all happen within the click itself.
        screen.findViewById(R.id.btn_current).performClick();
        // The location marker carries the name "내 위치" and the tag 9999.
        assertEquals(Integer.valueOf(9999), markers(screen).get("내 위치"));
        PrefUtil pref = new PrefUtil(app);
        // The preferences hold the coordinates as strings, written as "37.4954" and "127.0333"
        // with no trailing zeros.
        assertEquals("37.4954", pref.getPrefData(AppData.PREF_LAT, ""));
        assertEquals("127.0333", pref.getPrefData(AppData.PREF_LNG, ""));
        MapPointBounds bounds = ScreenHarness.map(screen).getMapPointBounds();
        // The map counts as centred when the midpoint of its corner coordinates equals the fix to
        // within 1e-9 degrees.
        assertEquals(37.4954, (bounds.topRight.getMapPointGeoCoord().latitude + bounds.bottomLeft.getMapPointGeoCoord().latitude) / 2, 1e-9);
        assertEquals(127.0333, (bounds.topRight.getMapPointGeoCoord().longitude + bounds.bottomLeft.getMapPointGeoCoord().longitude) / 2, 1e-9);
    }

    @Test
    public void theCountOpensTheListOfTheVisibleArea() {
        InstitutionSearchActivity screen = openMap("1");
        // The bounds are read before the click so they can be compared with what the list intent
        // carries.
        MapPointBounds bounds = ScreenHarness.map(screen).getMapPointBounds();
        click(screen, R.id.tv_title01);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(InstitutionListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra(AppData.SEARCH_TYPE, 0));
        assertEquals("1", list.getStringExtra(XmlMessage.CategoryCode));
        // The coordinates travel as strings, and the expected text is built by string
        // concatenation, which formats a double with Double.toString, so any other formatting
        // would fail this check.
        assertEquals("" + bounds.topRight.getMapPointGeoCoord().latitude, list.getStringExtra(XmlMessage.TopLatitude));
        assertEquals("" + bounds.bottomLeft.getMapPointGeoCoord().longitude, list.getStringExtra(XmlMessage.BottomLongitude));
    }

    @Test
    public void areaSearchCentresTheMapOnTheChosenDong() {
        InstitutionSearchActivity screen = openMap("1");
        // The area button finishes the map and starts SearchTypeActivity with search type 1.
        click(screen, R.id.layout_area);
        assertTrue(screen.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra(AppData.SEARCH_TYPE, 0));
        SearchTypeActivity search = Robolectric.buildActivity(SearchTypeActivity.class, intent).setup().get();
        // Sido, sigungu and dong are picked in order; each cell is waited for because it appears
        // only after the previous pick has loaded its list.
        for (String area : new String[]{"서울특별시", "강남구", "신사동"}) {
            ScreenHarness.waitFor(() -> ScreenHarness.cell(search, area) != null);
            ScreenHarness.cell(search, area).performClick();
        }
        search.findViewById(R.id.layout_btn).performClick();

        Intent back = ScreenHarness.nextStartedActivity();
        assertEquals(InstitutionSearchActivity.class.getName(), back.getComponent().getClassName());
        // The chosen area comes back joined with "@", together with its ADongCode, and the map's
        // latitude and longitude travel as posY and posX.
        assertEquals("서울특별시@강남구@신사동", back.getStringExtra(XmlMessage.Address));
        assertEquals("1123051", back.getStringExtra(XmlMessage.ADongCode));
        assertEquals(1, back.getIntExtra(AppData.SEARCH_TYPE, 0));
        assertEquals(37.524, back.getDoubleExtra("posY", 0), 1e-4);
        assertEquals(127.0227, back.getDoubleExtra("posX", 0), 1e-4);

        // Showing the returned intent checks that a map opened from an area pick starts at level 3
        // with the dong bubbles.
        InstitutionSearchActivity map = show(back);
        assertEquals(3, ScreenHarness.map(map).getZoomLevel());
        assertEquals(Arrays.asList("신사동", "압구정동"), new ArrayList<>(markers(map).keySet()));
    }

    @Test
    public void nameSearchFindsInstitutionsOfTheDatabaseAndOpensTheDetail() {
        InstitutionSearchActivity screen = openMap("1");
        // The search button starts SearchTypeActivity with search type 3, its name search mode.
        click(screen, R.id.layout_search);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra(AppData.SEARCH_TYPE, 0));
        SearchTypeActivity search = Robolectric.buildActivity(SearchTypeActivity.class, intent).setup().get();
        EditText name = search.findViewById(R.id.edit_name);
        name.setText("신사동");
        // The search is started through the IME search action rather than a button; the two
        // institutions whose names contain "신사동" come back, and row 1 is seq 22.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView rows = search.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());

        rows.getAdapter().getView(1, null, rows).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(InstitutionDetatilActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("22", detail.getStringExtra(XmlMessage.InstitutionSeq));
        assertEquals("1", detail.getStringExtra(XmlMessage.UserSeq));
    }

    @Test
    public void aResumedMapIsRebuiltWithItsMarkers() {
        // This intent carries no UserSeq or PAGE_SELECT; only the search type and category are
        // needed to draw the markers.
        Intent intent = new Intent(app, InstitutionSearchActivity.class);
        intent.putExtra(AppData.SEARCH_TYPE, 2);
        intent.putExtra(XmlMessage.CategoryCode, "1");
        ActivityController<InstitutionSearchActivity> controller = Robolectric.buildActivity(InstitutionSearchActivity.class, intent).setup();
        controller.pause();
        // Pausing leaves the wb_map container with no children, so the markers seen after resume
        // come from a rebuilt map.
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.wb_map)).getChildCount());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("신사동", "압구정동"), new ArrayList<>(markers(controller.get()).keySet()));
    }

    @Test
    public void backReturnsToTheCategoryPageUnlessTheMapCameFromHome() {
        // A map opened with PAGE_SELECT 10 sends back to SelectActivity on that same page.
        click(openMap("1"), R.id.layout_back);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(10, page.getIntExtra(AppData.PAGE_SELECT, 0));

        // Opened with category "5", which the spinner shows as "교육원", back only finishes the
        // screen and starts nothing.
        InstitutionSearchActivity license = openMap("5");
        assertEquals("교육원", ((Spinner) license.findViewById(R.id.sp_type)).getSelectedItem());
        click(license, R.id.layout_back);
        assertTrue(license.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
