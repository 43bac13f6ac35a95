/*
 * Checks InstitutionListActivity against the shared backend once ScreenHarness has synced its
 * database. Each search is chosen by the intent's SEARCH_TYPE: 1 for a map area with corner
 * coordinates, 3 for the request wizard's areas and service, 0 for a survey. open returns the
 * screen only after the first replies are bound. The helpers read adapter items, each a HashMap
 * keyed by XmlMessage names with the downloaded bitmap under "IMAGE". The tests cover a list
 * opened from the map, paging and ordering, pictures that arrive after a reorder, the wizard's way
 * back and a failure toast.
 */
package com.garvilix.santamaria.activity.new_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstitutionListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void sync() throws Exception {
        ScreenHarness.syncDatabase();
    }

    /** The list once both of its first requests are answered. */
    private static InstitutionListActivity open(Intent intent) {
        InstitutionListActivity screen = Robolectric.buildActivity(InstitutionListActivity.class, intent).setup().get();
        // Waits until the count text is filled and the latest dialog has closed; it relies on a
        // dialog having been shown during the load.
        ScreenHarness.waitFor(() -> !((TextView) screen.findViewById(R.id.tv_count)).getText().toString().isEmpty()
                && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** The list of a map area that holds 33 institutions. */
    private Intent wideArea() {
        Intent intent = new Intent(app, InstitutionListActivity.class);
        // SEARCH_TYPE 1 asks for the institutions inside a box from latitude 37.0 to 38.0 and
        // longitude 126.5 to 127.5, passed as strings.
        intent.putExtra(AppData.SEARCH_TYPE, 1);
        intent.putExtra(XmlMessage.UserSeq, "1");
        intent.putExtra(XmlMessage.TopLatitude, "38.0");
        intent.putExtra(XmlMessage.TopLongitude, "127.5");
        intent.putExtra(XmlMessage.BottomLatitude, "37.0");
        intent.putExtra(XmlMessage.BottomLongitude, "126.5");
        return intent;
    }

    private static List<String> names(InstitutionListActivity screen) {
        ListView list = screen.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        // Concatenating with "" turns a missing name into "null" instead of throwing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add("" + ((HashMap<?, ?>) list.getAdapter().getItem(i)).get(XmlMessage.InstitutionName));
        return names;
    }

    private static View row(InstitutionListActivity screen, int position) {
        ListView list = screen.findViewById(R.id.listview);
        // Gets a fresh row view from the adapter, so it reflects the current items without waiting
        // for the list to lay out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String count(InstitutionListActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_count)).getText().toString();
    }

    @Test
    public void fromTheMapCountItListsTheAreaWithImagesAndARowOpensTheDetail() {
        InstitutionSearchActivity map = InstitutionSearchActivityTest.openMap("1");
        map.findViewById(R.id.tv_title01).performClick();
        // Tapping the map's count title starts this list; the intent the shadow recorded is
        // replayed here.
        InstitutionListActivity screen = open(shadowOf(app).getNextStartedActivity());

        assertEquals("3", count(screen));
        assertEquals(3, names(screen).size());
        assertEquals("압구정행복요양원", names(screen).get(0));
        View first = row(screen, 0);
        assertEquals("요양원", ((TextView) first.findViewById(R.id.tv_type1)).getText().toString());
        assertEquals("단기보호", ((TextView) first.findViewById(R.id.tv_type2)).getText().toString());
        // Distance is shown with one decimal place and the "Km" suffix.
        assertEquals("1.0Km", ((TextView) first.findViewById(R.id.tv_center_distance)).getText().toString());

        ListView list = screen.findViewById(R.id.listview);
        // Pictures are downloaded after the rows are shown and stored in the item under "IMAGE",
        // so the test waits for it first.
        ScreenHarness.waitFor(() -> ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("IMAGE") != null);
        Bitmap image = (Bitmap) ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("IMAGE");
        ImageView picture = row(screen, 0).findViewById(R.id.iv_center_img);
        // The row view shows the very bitmap stored in its item.
        assertEquals(image, ((BitmapDrawable) picture.getDrawable()).getBitmap());

        row(screen, 0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(InstitutionDetatilActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra(XmlMessage.InstitutionSeq));
        assertEquals("1", detail.getStringExtra(XmlMessage.UserSeq));
        // A row opens the detail with its InstitutionSeq, the same user and SEARCH_TYPE 2.
        assertEquals(2, detail.getIntExtra(AppData.SEARCH_TYPE, 0));
    }

    @Test
    public void aWideAreaComesInPagesOfTwentyAndTheOrderSpinnerSortsByReviews() {
        InstitutionListActivity screen = open(wideArea());
        // 33 results are more than one page of 20, so the test waits until the remaining 13 have
        // been appended.
        ScreenHarness.waitFor(() -> names(screen).size() == 33);
        assertEquals("33", count(screen));

        ListView list = screen.findViewById(R.id.listview);
        // Reports a scroll to the end: the first visible row is 20, 13 rows are visible, 33 in
        // all.
        screen.onScroll(list, 20, 13, 33);
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // With all 33 loaded, stopping at the end asks for no further page, so no progress dialog
        // is left showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        Spinner order = screen.findViewById(R.id.sp_order);
        // Index 1 orders by review count; idling runs the selection callback, which re-sorts the
        // rows.
        order.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("압구정행복요양원", names(screen).get(0));
        assertEquals("압구정동사랑주간보호센터", names(screen).get(1));
        // Index 0 restores the default order.
        order.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("압구정동다정방문요양센터", names(screen).get(0));
    }

    @Test
    public void picturesStillLoadingWhenTheOrderChangesGoToTheirOwnRows() throws Exception {
        List<Runnable> downloads = new ArrayList<>();
        // Holds back the picture-download tasks so they are still pending when the order changes.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        InstitutionListActivity screen = open(wideArea());
        ScreenHarness.waitFor(() -> names(screen).size() == 33);
        ((Spinner) screen.findViewById(R.id.sp_order)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The downloads run only after the reorder, and idling then delivers their results to the
        // screen.
        downloads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.findViewById(R.id.listview);
        for (int i = 0; i < 33; i++) {
            HashMap<?, ?> row = (HashMap<?, ?>) list.getAdapter().getItem(i);
            Bitmap image = (Bitmap) row.get("IMAGE");
            // A row without an image URL gets no bitmap; every other row must hold the very
            // picture its own URL serves, compared pixel by pixel with sameAs.
            if ("".equals(row.get(XmlMessage.RepresentImageUrl))) assertNull(image);
            else assertTrue("" + row.get(XmlMessage.InstitutionName), BitmapFactory.decodeStream(
                    new URL(AppData.IMAGE_URL + row.get(XmlMessage.RepresentImageUrl)).openStream()).sameAs(image));
        }
    }

    @Test
    public void theRequestWizardsListShowsItsAreasAndServiceAndGoesBackToIt() {
        Intent intent = new Intent(app, InstitutionListActivity.class);
        // SEARCH_TYPE 3 is the request wizard's list, with two dong codes joined by a comma and
        // the wizard's PAGE_SELECT 8.
        intent.putExtra(AppData.SEARCH_TYPE, 3);
        intent.putExtra(AppData.PAGE_SELECT, 8);
        intent.putExtra(XmlMessage.UserSeq, "1");
        intent.putExtra(XmlMessage.ADongCode, "1123051,1123052");
        intent.putExtra(XmlMessage.RequestService, "1");
        intent.putExtra(XmlMessage.Optional, "1");
        InstitutionListActivity screen = open(intent);
        // Only two institutions match these areas and this service.
        assertEquals("2", count(screen));
        assertEquals(2, names(screen).size());
        assertTrue(names(screen).contains("신사동해맑은실버홈"));

        screen.findViewById(R.id.layout_back).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(8, back.getIntExtra(AppData.PAGE_SELECT, 0));
        assertTrue(back.getBooleanExtra("getListview", false));
        // Back starts SelectActivity instead of just closing, carrying the page number, the
        // getListview flag and the same dong codes.
        assertEquals("1123051,1123052", back.getStringExtra(XmlMessage.ADongCode));
    }

    @Test
    public void aFailureOtherThanTheEndIsShown() {
        Intent intent = new Intent(app, InstitutionListActivity.class);
        // SEARCH_TYPE 0 searches by survey, and survey 999 does not exist.
        intent.putExtra(AppData.SEARCH_TYPE, 0);
        intent.putExtra(XmlMessage.UserSeq, "1");
        intent.putExtra(XmlMessage.SurveySeq, "999");
        InstitutionListActivity screen = Robolectric.buildActivity(InstitutionListActivity.class, intent).setup().get();
        ScreenHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("0701/"));
        // The failure shows the server's "0701/" code in a toast, and the list is never given an
        // adapter.
        assertNull(((ListView) screen.findViewById(R.id.listview)).getAdapter());
    }
}
