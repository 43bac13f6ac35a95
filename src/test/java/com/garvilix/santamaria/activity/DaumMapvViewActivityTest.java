/*
 * Drives DaumMapvViewActivity on the synced database. Markers change with zoom level: dong
 * clusters at 3, district clusters at 6, a sido cluster at 8, and single centres after a cluster
 * tap. The title count opens the list, a balloon opens the detail, and the search bar opens
 * SearchActivity. Marker taps are made by calling the activity's map listener methods directly.
 * The GPS cases give a fix before the activity is built. One of them swaps in a geocoder that
 * finds nothing, so the map falls back to its default point.
 */
package com.garvilix.santamaria.activity;

import static com.garvilix.santamaria.ScreenHarness.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.fragment.SearchActivity;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.PrefUtil;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DaumMapvViewActivityTest {

    static TreeSet<String> names(MapView map) {
        // A sorted set, so comparisons ignore marker order and repeated names count once.
        TreeSet<String> names = new TreeSet<>();
        for (MapPOIItem item : map.getPOIItems()) names.add(item.getItemName());
        return names;
    }

    static MapPOIItem item(MapView map, String name) {
        // Returns the first marker with that name.
        for (MapPOIItem item : map.getPOIItems()) if (item.getItemName().equals(name)) return item;
        throw new AssertionError("no marker " + name);
    }

    @Test
    public void clustersAndMarkersByZoomOpenTheListTheDetailAndTheSearch() throws Exception {
        ScreenHarness.syncDatabase();
        // Granted before the screen is built, so it can ask for location during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // As MainActivity's "find me" builds it: no position, so the map opens on its default point in 서울.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaumMapvViewActivity.class)
                .putExtra(XmlMessage.UserSeq, "1").putExtra(AppData.CARE_TYPE, "1");
        DaumMapvViewActivity activity = Robolectric.buildActivity(DaumMapvViewActivity.class, intent).setup().get();
        MapView map = map(activity);
        TextView count = activity.findViewById(R.id.tv_title01);
        // Both the markers and the count are loaded asynchronously, so the count text is the
        // signal that loading has finished.
        ScreenHarness.waitFor(() -> count.getText().toString().equals("이 지역 센터보기 3개"));
        // Zoom 3: certified facilities grouped by dong.
        assertEquals(new TreeSet<>(Arrays.asList("신사동", "압구정동")), names(map));
        // false turns off the animation, so the zoom level changes at once and only the marker
        // reload has to be waited for.
        map.setZoomLevel(6, false);
        ScreenHarness.waitFor(() -> names(map).equals(new TreeSet<>(Arrays.asList("강남구", "서초구", "종로구"))));
        map.setZoomLevel(3, false);
        ScreenHarness.waitFor(() -> map.getPOIItems().length == 2);

        count.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(CenterListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(XmlMessage.DongName, list.getStringExtra(AppData.ADDRESS_TYPE));
        // The list opens on the dong level of the area shown, with the address "서울".
        assertEquals("서울", list.getStringExtra(XmlMessage.Address));

        // A cluster tap zooms in to single centres with their seq as tag.
        activity.onPOIItemSelected(map, item(map, "신사동"));
        // A cluster tap at zoom 3 zooms straight in to 2, which is where single centres are drawn.
        assertEquals(2, map.getZoomLevel());
        ScreenHarness.waitFor(() -> names(map).contains("신사동푸른너싱홈"));
        MapPOIItem centre = item(map, "신사동푸른너싱홈");
        // Single-centre markers carry the institution seq as an int tag, here 3.
        assertEquals(3, centre.getTag());
        activity.onCalloutBalloonOfPOIItemTouched(map, centre);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CenterDetatilActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra(XmlMessage.InstitutionSeq));
        // Opened from the map without a search, the detail gets search type 5.
        assertEquals(5, detail.getIntExtra(AppData.SEARCH_TYPE, 0));
        // Opening the detail from a balloon finishes the map.
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.layout_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromTheAddressSearchTheDongCodeCountsItsArea() throws Exception {
        ScreenHarness.syncDatabase();
        // As the old search's address tab builds it for 서울특별시 강남구 압구정동.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaumMapvViewActivity.class).putExtra(XmlMessage.UserSeq, "1")
                .putExtra("posY", 37.5303).putExtra("posX", 127.0298).putExtra(XmlMessage.Address, "서울특별시@강남구@압구정동")
                .putExtra(AppData.CARE_TYPE, "1").putExtra(AppData.SEARCH_TYPE, 1).putExtra(XmlMessage.ADongCode, "1123052");
        DaumMapvViewActivity activity = Robolectric.buildActivity(DaumMapvViewActivity.class, intent).setup().get();
        MapView map = map(activity);
        TextView count = activity.findViewById(R.id.tv_title01);
        ScreenHarness.waitFor(() -> count.getText().toString().equals("이 지역 센터보기 1개"));
        assertEquals(new TreeSet<>(Arrays.asList("압구정동")), names(map));
        // Zoom 8: every facility of the code's sido, in one cluster named after it.
        map.setZoomLevel(8, false);
        // At zoom 8 the count covers the whole sido of the dong code, 9 centres in one cluster.
        ScreenHarness.waitFor(() -> count.getText().toString().equals("이 지역 센터보기 9개"));
        assertEquals(new TreeSet<>(Arrays.asList("서울특별시")), names(map));

        map.setZoomLevel(3, false);
        ScreenHarness.waitFor(() -> names(map).contains("압구정동"));
        activity.onPOIItemSelected(map, item(map, "압구정동"));
        activity.onCalloutBalloonOfPOIItemTouched(map, item(map, "압구정행복요양원"));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", detail.getStringExtra(XmlMessage.InstitutionSeq));
        // Opened after an address search, the detail receives that search's type, 1, and its dong
        // code.
        assertEquals(1, detail.getIntExtra(AppData.SEARCH_TYPE, 0));
        assertEquals("1123052", detail.getStringExtra(XmlMessage.ADongCode));
        // The address passed on gains a trailing "@".
        assertEquals("서울특별시@강남구@압구정동@", detail.getStringExtra(XmlMessage.Address));
    }

    /** Syncs the database, gives GPS a fix at the point and opens the map with no address of its own. */
    private static DaumMapvViewActivity openWithFixAt(double latitude, double longitude) throws Exception {
        // The fix is simulated before the activity is built, so the location manager already holds
        // it when the screen asks during setup.
        ScreenHarness.syncDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locations).simulateLocation(here);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaumMapvViewActivity.class)
                .putExtra(XmlMessage.UserSeq, "1").putExtra(AppData.CARE_TYPE, "1");
        return Robolectric.buildActivity(DaumMapvViewActivity.class, intent).setup().get();
    }

    /** A geocoder that finds no address for any point. */
    @Implements(Geocoder.class)
    public static class NoAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = NoAddressGeocoder.class)
    public void aFixWithoutAnAddressShowsTheDefaultProvince() throws Exception {
        // The fix is ignored for want of an address, so the count is the default point's 3.
        DaumMapvViewActivity activity = openWithFixAt(37.525864, 127.037498);
        TextView count = activity.findViewById(R.id.tv_title01);
        // 서울, as without a fix: the default point's two dongs.
        ScreenHarness.waitFor(() -> count.getText().toString().equals("이 지역 센터보기 3개"));
    }

    @Test
    public void aFixOpensTheMapOnItsProvinceAndCurrentLocationSavesTheNextFix() throws Exception {
        DaumMapvViewActivity activity = openWithFixAt(37.4277, 126.99);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        TextView count = activity.findViewById(R.id.tv_title01);
        // 과천: the geocoder's province, 경기도, and its one listed facility's dong.
        ScreenHarness.waitFor(() -> count.getText().toString().equals("이 지역 센터보기 1개"));
        // The fix falls in 경기도, which lists one facility, in 별양동.
        assertEquals(new TreeSet<>(Arrays.asList("별양동")), names(map(activity)));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.4979);
        here.setLongitude(127.0276);
        shadowOf(locations).simulateLocation(here);
        // Idling delivers the new fix to the screen's location listener before the button reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        // The current-location button stores the latest fix in the preferences as strings and adds
        // a "내 위치" marker.
        activity.findViewById(R.id.btn_current).performClick();
        PrefUtil pref = new PrefUtil(activity);
        assertEquals("37.4979", pref.getPrefData(AppData.PREF_LAT, ""));
        assertEquals("127.0276", pref.getPrefData(AppData.PREF_LNG, ""));
        assertTrue(names(map(activity)).contains("내 위치"));
    }
}
