/*
 * Drives the older SearchActivity through the three tabs chosen by SEARCH_TYPE. Tab 1 walks the
 * address table from sido to sigungu to dong against the backend; tab 2 finds subway stations and
 * tab 3 finds centre names in the synced database. Each test checks the intent started for the
 * next screen. The address tests wait on log lines under the santamaria tag, because answers come
 * back off the main thread.
 */
package com.garvilix.santamaria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.activity.CenterDetatilActivity;
import com.garvilix.santamaria.activity.CenterListActivity;
import com.garvilix.santamaria.activity.DaumMapvViewActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.list.SubwayNameHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** As MainActivity's find buttons build it. */
    public static ActivityController<SearchActivity> open(int searchType) {
        // setup() runs create, start and resume, so the fragment has already sent its first
        // requests when this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra(XmlMessage.UserSeq, "1")
                .putExtra(AppData.CARE_TYPE, "1").putExtra(AppData.SEARCH_TYPE, searchType);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    private static TextView cell(TableLayout table, String name) {
        // Scans every cell for exactly this text and returns null while the level has not been
        // filled yet.
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                if (cell.getText().toString().equals(name)) return cell;
            }
        }
        return null;
    }

    private static void pick(TableLayout table, String name) {
        // Each level loads asynchronously after the previous click, so the cell must appear before
        // it can be clicked.
        ScreenHarness.waitFor(() -> cell(table, name) != null);
        cell(table, name).performClick();
    }

    @Test
    public void theAddressTabPicksADongAndOpensTheOldMapThere() throws Exception {
        ScreenHarness.pointAtBackend();
        Activity search = open(1).get();
        assertEquals("지역 선택", ((TextView) search.findViewById(R.id.tv_title01)).getText().toString());
        TableLayout table = search.findViewById(R.id.table);
        // The fragment's start and resume both ask for a token and the sido list: let both answer.
        ScreenHarness.waitFor(() -> ShadowLog.getLogsForTag("santamaria").stream().filter(l -> l.msg.startsWith("jsonArray =>")).count() == 2);
        pick(table, "서울특별시");
        pick(table, "강남구");
        pick(table, "압구정동");

        Intent map = ScreenHarness.nextStartedActivity();
        assertEquals(DaumMapvViewActivity.class.getName(), map.getComponent().getClassName());
        // The picked sido, sigungu and dong are joined with @.
        assertEquals("서울특별시@강남구@압구정동", map.getStringExtra(XmlMessage.Address));
        assertEquals("1123052", map.getStringExtra(XmlMessage.ADongCode));
        assertEquals(1, map.getIntExtra(AppData.SEARCH_TYPE, 0));
        // posY carries the latitude and posX the longitude, checked to within 1e-3.
        assertEquals(37.5303, map.getDoubleExtra("posY", 0), 1e-3);
        assertEquals(127.0298, map.getDoubleExtra("posX", 0), 1e-3);
        // The search screen finishes itself once the map is started.
        assertTrue(search.isFinishing());
    }

    @Test
    public void aPositionThatComesAfterTheUserLeftOpensNothing() throws Exception {
        ScreenHarness.pointAtBackend();
        ActivityController<SearchActivity> search = open(1);
        TableLayout table = search.get().findViewById(R.id.table);
        ScreenHarness.waitFor(() -> ShadowLog.getLogsForTag("santamaria").stream().filter(l -> l.msg.startsWith("jsonArray =>")).count() == 2);
        pick(table, "서울특별시");
        pick(table, "강남구");
        pick(table, "압구정동");
        // The activity is destroyed while the dong's position request is still pending.
        search.pause().stop().destroy();

        // Waits until the response containing posY is logged. The sleep then gives its callback
        // time to post, and the idle runs it, which must start nothing.
        ScreenHarness.waitFor(() -> ShadowLog.getLogsForTag("santamaria").stream().anyMatch(l -> l.msg.startsWith("Http Response") && l.msg.contains("posY")));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(search.get()).getNextStartedActivity());
    }

    @Test
    public void theSubwayTabFindsStationsInTheDatabaseAndOpensTheirList() throws Exception {
        ScreenHarness.syncDatabase();
        Activity search = open(2).get();
        EditText name = search.findViewById(R.id.edit_name);
        ListView list = search.findViewById(R.id.listview);
        name.setText("고속터미널");
        // A null convertView inflates a fresh row; the three-line station shows tv_line3.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.tv_line3).getVisibility());
        name.setText("강남");
        assertEquals(1, list.getAdapter().getCount());
        // The three-line station's row, reused for a two-line one, shows no third line.
        list.getAdapter().getView(0, row, list);
        assertEquals(android.view.View.GONE, row.findViewById(R.id.tv_line3).getVisibility());
        // The station's two lines are merged into one row.
        assertEquals("강남", ((SubwayNameHolder) row.getTag()).tvName.getText().toString());
        row.performClick();
        Intent centers = shadowOf(search).getNextStartedActivity();
        assertEquals(CenterListActivity.class.getName(), centers.getComponent().getClassName());
        assertEquals(2, centers.getIntExtra(AppData.SEARCH_TYPE, 0));
        // Coordinates are passed on as strings, exactly as stored in the database.
        assertEquals("37.497942", centers.getStringExtra(XmlMessage.Latitude));
        assertEquals("127.027621", centers.getStringExtra(XmlMessage.Longitude));
    }

    @Test
    public void theNameTabFindsCentresOfTheCareTypeAndOpensTheDetail() throws Exception {
        ScreenHarness.syncDatabase();
        Activity search = open(3).get();
        EditText name = search.findViewById(R.id.edit_name);
        name.setText("압구정");
        // The name tab searches on the IME search action, whereas the subway tab filtered as the
        // text was set.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(CenterDetatilActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the centre's seq as a string, along with the tab's
        // SEARCH_TYPE.
        assertEquals("1", detail.getStringExtra(XmlMessage.InstitutionSeq));
        assertEquals(3, detail.getIntExtra(AppData.SEARCH_TYPE, 0));
    }
}
