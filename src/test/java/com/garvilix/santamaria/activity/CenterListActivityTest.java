/*
 * Checks how CenterListActivity orders and shows centres. In the subway case the list comes from
 * the backend. In the area case it comes from the synced database after a test edit marks one row
 * premium. seqs reads the adapter's items, and shows walks a row's view tree to check what a row
 * displays. Both expect premium centres first, then a separator item whose seq is "title", then
 * ordinary centres.
 */
package com.garvilix.santamaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.data.database.DbOpenHelper;
import com.garvilix.santamaria.linkage.XmlMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CenterListActivityTest {

    private static List<String> seqs(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> seqs = new ArrayList<>();
        // Each adapter item must be a HashMap. String concatenation turns a missing seq into
        // "null" instead of throwing.
        for (int i = 0; i < adapter.getCount(); i++) seqs.add("" + ((HashMap<?, ?>) adapter.getItem(i)).get(XmlMessage.InstitutionSeq));
        return seqs;
    }

    /** Whether the view and each parent up to the row are visible. */
    private static boolean shows(View view, View row) {
        // Requires view to sit inside row; the walk ends on reaching row, and row's own visibility
        // is never checked.
        for (View shown = view; shown != row; shown = (View) shown.getParent()) {
            if (shown.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void aStationListsTheCentresNearItPremiumFirst() throws Exception {
        ScreenHarness.pointAtBackend();
        // As the old search's subway tab builds it for 강남.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterListActivity.class).putExtra(AppData.SEARCH_TYPE, 2)
                .putExtra(XmlMessage.UserSeq, "1").putExtra(AppData.CARE_TYPE, "1")
                .putExtra(XmlMessage.Latitude, "37.497942").putExtra(XmlMessage.Longitude, "127.027621");
        Activity screen = Robolectric.buildActivity(CenterListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listview2);
        ScreenHarness.waitFor(() -> list.getAdapter() != null);
        // Premium 1, then 2, the separator, then the ordinary ones.
        assertEquals(Arrays.asList("6", "3", "title", "25"), seqs(list));
        // The count is "3개", one per list entry other than the separator.
        assertEquals("3개", ((TextView) screen.findViewById(R.id.tv_title02)).getText().toString());
        // A centre row shows its distance; the separator shows only its header.
        View row = list.getAdapter().getView(0, null, list);
        TextView distance = row.findViewById(R.id.tv_center_distance);
        // The text itself is the failure message. The pattern requires a digit first, then digits
        // or dots, then "Km", as in "1.2Km".
        assertTrue(distance.getText().toString(), shows(distance, row) && distance.getText().toString().matches("\\d[\\d.]*Km"));
        View separator = list.getAdapter().getView(2, null, list);
        assertFalse(shows(separator.findViewById(R.id.tv_center_distance), separator));

        // The click goes through a freshly built row, so it relies on the adapter wiring the
        // button's listener in getView.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_detail_info).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CenterDetatilActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra(XmlMessage.InstitutionSeq));
        assertEquals(2, detail.getIntExtra(AppData.SEARCH_TYPE, 0));
    }

    @Test
    public void anAreaListsItsCentresFromTheDatabasePremiumFirst() throws Exception {
        // Fills tb_institution through the splash, so the list can be built from the local
        // database.
        ScreenHarness.syncDatabase();
        // The sync carries no Premium: rows are ordinary ("0") until one is marked premium.
        DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication()).open();
        assertEquals(0, db.selectPremiumCenterInfo("1").getCount());
        // Goes straight through the static mDB while the helper is open, making seq 1 the only
        // premium row.
        DbOpenHelper.mDB.execSQL("UPDATE tb_institution SET Premium = ? WHERE InstitutionSeq = ?", new Object[]{"1", 1});
        // Closed before the screen opens, since the screen opens the database itself.
        db.close();

        // As the old map builds it at zoom 6 after an address search in 강남구.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterListActivity.class).putExtra(XmlMessage.UserSeq, "1")
                .putExtra(AppData.CARE_TYPE, "1").putExtra(AppData.SEARCH_TYPE, 1).putExtra(AppData.ADDRESS_TYPE, XmlMessage.SigunguName)
                .putExtra(XmlMessage.ADongCode, "1123052").putExtra(XmlMessage.Address, "서울특별시")
                .putExtra("topRightLat", "37.6903").putExtra("topRightLong", "127.1898")
                .putExtra("bottomLeftLat", "37.3703").putExtra("bottomLeftLong", "126.8698");
        Activity screen = Robolectric.buildActivity(CenterListActivity.class, intent).setup().get();
        // The ordinary ones by distance from the default point (no GPS fix here).
        assertEquals(Arrays.asList("1", "title", "25", "3", "22"), seqs(screen.findViewById(R.id.listview2)));
        // The count "4개" covers every centre but not the separator.
        assertEquals("4개", ((TextView) screen.findViewById(R.id.tv_title02)).getText().toString());
    }
}
