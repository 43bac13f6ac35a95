/*
 * Robolectric tests of the request inbox, written against the shared backend through the
 * ScreenSteps helpers: post sends a raw request, XML builds and parses bodies, open builds an
 * activity and newestSurvey reads the latest request back. Before each test setUp sends the status
 * update that removes all of user 3's requests, the same call the deleted-meanwhile test uses, so
 * every count starts from zero. request and markRead create and mark requests the way the app
 * would, and inbox opens the list through the home screen's button. It waits for the expected row
 * count, then lays out the rows so each one can be read or clicked. The tests cover row styling,
 * opening, deleting read or all rows, a request that vanished, reloading on return, paging and age
 * labels.
 */
package com.garvilix.santamaria.activity.new_activity;

import static com.garvilix.santamaria.ScreenHarness.nextStartedActivity;
import static com.garvilix.santamaria.ScreenHarness.waitFor;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.XML;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.newestSurvey;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.open;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.CheckPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The request inbox of user 3, whose requests each test makes itself (user 1's seeded ones are
 * only read).
 */
@RunWith(RobolectricTestRunner.class)
public class CommendActivityTest {
    private static final String USER = "3";

    @Before
    public void setUp() throws Exception {
        ScreenHarness.pointAtBackend();
        // Sends survey "0" with status "4" for user 3; without this, rows left over from earlier
        // tests would throw off every expected count.
        post(XmlMessage.UpdateSurveyStatus, XML.sendUpdateSurveyStatus(USER, "0", "4"));
    }

    /** Sends a request for user 3 as the wizard does; returns its SurveySeq. */
    private static String request(String requestService, String optional) throws Exception {
        // The birth date, flag and "1123052" are fixed; only the requested service and the
        // optional field vary between tests.
        String reply = post(XmlMessage.InsertSurvey, XML.sendCommendModel(USER, "1950-1-1", "true", "1123052", requestService, optional));
        // Element [2] of the parsed result holds the new SurveySeq; concatenating with "" turns it
        // into a String whatever its type.
        return "" + XML.recvResultModel(reply)[2];
    }

    private static void markRead(String surveySeq) throws Exception {
        // Status "1" is read; opening a request in the inbox must leave it at that same value.
        post(XmlMessage.UpdateSurveyStatus, XML.sendUpdateSurveyStatus(USER, surveySeq, "1"));
    }

    /** The inbox as the home screen's button opens it, once its list shows the given rows. */
    private static Activity inbox(String userSeq, int rows) throws Exception {
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(XmlMessage.UserSeq, userSeq));
        home.findViewById(R.id.iv_commend).performClick();
        Activity inbox = open(nextStartedActivity());
        // The adapter is set only once the first load answers, so it is checked for null before
        // its count.
        waitFor(() -> list(inbox).getAdapter() != null && list(inbox).getAdapter().getCount() == rows);
        // Robolectric does not lay out a ListView's children by itself; without populateItems,
        // getChildAt would return null.
        shadowOf(list(inbox)).populateItems();
        return inbox;
    }

    private static ListView list(Activity inbox) {
        return inbox.findViewById(R.id.listview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsNewAndReadRequests() throws Exception {
        markRead(request("1", "1"));
        request("3", "2");
        Activity inbox = inbox(USER, 2);
        // The unread request was made last and is expected at the top, so the list is ordered
        // newest first.
        View unread = list(inbox).getChildAt(0), read = list(inbox).getChildAt(1);
        assertEquals(inbox.getColor(R.color.commend_new_color), ((TextView) unread.findViewById(R.id.tv_title01)).getCurrentTextColor());
        // A request that was just made shows the time label "방금" instead of a day count.
        assertEquals("치매 상담이 필요합니다./치매병원(검사/치료)/방금", text(unread, R.id.tv_type1) + "/" + text(unread, R.id.tv_type2) + "/" + text(unread, R.id.tv_title03));
        // The unread request with optional "2" hides the third type row, while the read one with
        // optional "1" shows it.
        assertEquals(View.GONE, unread.findViewById(R.id.layout_type3).getVisibility());
        assertEquals(inbox.getColor(R.color.commend_read_color), ((TextView) read.findViewById(R.id.tv_title01)).getCurrentTextColor());
        assertEquals("돌봄이 필요합니다./요양원/시설", text(read, R.id.tv_type1) + "/" + text(read, R.id.tv_type2) + "/" + text(read, R.id.tv_type3));
    }

    @Test
    public void inboxWithoutAUserShowsNoRows() throws Exception {
        // There is no UserSeq extra, so the load must still end by dismissing its progress dialog
        // and leave the list empty.
        Activity inbox = open(new Intent(RuntimeEnvironment.getApplication(), CommendActivity.class));
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(0, list(inbox).getCount());
    }

    @Test
    public void openingOneMarksItReadAndListsItsInstitutions() throws Exception {
        String seq = request("2", "5");
        Activity inbox = inbox(USER, 1);
        list(inbox).getChildAt(0).performClick();
        Intent institutions = nextStartedActivity();
        assertEquals(InstitutionListActivity.class.getName(), institutions.getComponent().getClassName());
        // The default -1 separates a missing extra from search type 0.
        assertEquals(0, institutions.getIntExtra(AppData.SEARCH_TYPE, -1));
        assertEquals(seq + "/" + USER, institutions.getStringExtra(XmlMessage.SurveySeq) + "/" + institutions.getStringExtra(XmlMessage.UserSeq));
        // Status "1" shows that opening the request marked it read on the server.
        assertEquals("1", newestSurvey(USER).get(XmlMessage.Status));
    }

    @Test
    public void deleteReadAsksThenKeepsTheNewOnes() throws Exception {
        markRead(request("1", "2"));
        String unread = request("2", "6");
        Activity inbox = inbox(USER, 2);
        inbox.findViewById(R.id.layout_read_del).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof CheckPopup);
        assertEquals("삭제하시겠습니까?", ((TextView) popup.findViewById(R.id.tv_name)).getText().toString());
        popup.findViewById(R.id.btn_ok).performClick();
        // Deletion answers asynchronously, so the test waits until only the unread row is left.
        waitFor(() -> list(inbox).getAdapter().getCount() == 1);
        assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast());
        // On the server, the newest remaining request must be the unread one that was kept.
        assertEquals(unread, newestSurvey(USER).get(XmlMessage.SurveySeq));
    }

    @Test
    public void deleteReadWithoutReadRowsAsksNothing() throws Exception {
        request("1", "3");
        Activity inbox = inbox(USER, 1);
        inbox.findViewById(R.id.layout_read_del).performClick();
        // With no read rows, the delete-read button must not ask for confirmation.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CheckPopup);
    }

    @Test
    public void deleteAllEmptiesEveryPage() throws Exception {
        // Twenty-one requests make the delete span more than the rows of a single page.
        for (int i = 0; i < 21; i++) {
            request("1", "4");
        }
        Activity inbox = inbox(USER, 21);
        inbox.findViewById(R.id.layout_all_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> list(inbox).getAdapter().getCount() == 0);
        assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast());
        // Checked on the server: the test expects element [1] of the count reply to be false once
        // everything is deleted.
        assertFalse((boolean) XML.recvResultModel(post(XmlMessage.GetSurveyCount, XML.sendUserInfo(USER)))[1]);
    }

    @Test
    public void openingOneDeletedMeanwhileShowsTheServersAnswer() throws Exception {
        request("1", "1");
        Activity inbox = inbox(USER, 1);
        // Removes the request on the server while the inbox still lists it.
        post(XmlMessage.UpdateSurveyStatus, XML.sendUpdateSurveyStatus(USER, "0", "4"));
        list(inbox).getChildAt(0).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal, starting "1400", is shown as the toast, and nothing is opened.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1400"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void returningReloadsTheListAndALaterPageKeepsItsPlace() throws Exception {
        for (int i = 0; i < 45; i++) {
            request("1", "4");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommendActivity.class).putExtra(XmlMessage.UserSeq, USER);
        ActivityController<CommendActivity> controller = Robolectric.buildActivity(CommendActivity.class, intent).setup();
        ListView list = list(controller.get());
        // With 45 requests the first load is expected to show 40 rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 40);
        // Pausing and resuming reloads the list; the count must still be 40 afterwards, not
        // doubled.
        controller.pause().resume();
        list.scrollListBy(300);
        waitFor(() -> list.getAdapter().getCount() == 40);

        list.setSelection(25);
        waitFor(() -> list.getFirstVisiblePosition() == 25);
        // The scroll callbacks are called directly: first visible 25, 10 visible and 40 in all,
        // followed by the idle state, which is expected to load the remaining 5.
        controller.get().onScroll(list, 25, 10, 40);
        controller.get().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 45);
        // 100 ms of main-looper time lets the delayed restore of the list position run before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(25, list.getFirstVisiblePosition());
    }

    @Test
    public void olderRequestsShowTheirAgeInDays() throws Exception {
        // User 1's two seeded requests are older, and the second is expected to show its age as a
        // number of days followed by "일전".
        Activity inbox = inbox("1", 2);
        assertTrue(((TextView) list(inbox).getChildAt(1).findViewById(R.id.tv_title03)).getText().toString().matches("\\d+일전"));
    }
}
