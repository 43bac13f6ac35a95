/*
 * Exercises InstitutionDetatilActivity against a BackendServer started for each test and stopped
 * afterwards, after which the app points at the shared backend again. open builds the screen with
 * the same extras a list row sends and waits for the review count text. The helpers read view text
 * and the review adapter's size, plus two private lists read by reflection: the server's table
 * rows and the activity's data list of images. The tests cover the loaded detail and its review
 * paging, a call logged with its duration, a written and a refused review, institutions without
 * images or a phone, and an unknown institution.
 */
package com.garvilix.santamaria.activity.new_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.loopviewpager.LoopViewPager;
import com.garvilix.santamaria.popup.EvalutionPopup;
import com.garvilix.santamaria.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Runs against a backend of its own, so the reviews, calls and recent views it adds touch no other
 * test's data.
 */
@RunWith(RobolectricTestRunner.class)
public class InstitutionDetatilActivityTest {
    /**
     * The shadow of this application records the call intent started from the screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new instance for every test; stop relies on start having set it.
     */
    private BackendServer server;

    @Before
    public void start() throws Exception {
        ScreenHarness.syncDatabase();
        // Port 0 is passed, so the port is chosen when the server starts; pointAppData is called
        // only after that.
        server = BackendServer.start(0);
        server.pointAppData();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // Points the app back at the shared backend so later test classes don't send requests to a
        // stopped server.
        ScreenHarness.pointAtBackend();
    }

    /** The detail as a list row opens it, once its information has arrived. */
    private static ActivityController<InstitutionDetatilActivity> open(String institutionSeq) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstitutionDetatilActivity.class);
        // SEARCH_TYPE 2 and UserSeq "1" are what a list row sends, as InstitutionListActivityTest
        // checks.
        intent.putExtra(AppData.SEARCH_TYPE, 2);
        intent.putExtra(XmlMessage.UserSeq, "1");
        intent.putExtra(XmlMessage.InstitutionSeq, institutionSeq);
        ActivityController<InstitutionDetatilActivity> controller = Robolectric.buildActivity(InstitutionDetatilActivity.class, intent).setup();
        // The count text stays empty until the detail reply is bound. An unknown institution never
        // fills it, so that test builds its screen without open.
        ScreenHarness.waitFor(() -> !text(controller.get(), R.id.tv_count).isEmpty());
        return controller;
    }

    private static String text(InstitutionDetatilActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int reviews(InstitutionDetatilActivity screen) {
        // Counts the adapter's items rather than the ListView's own count; the two are compared
        // after the reviews reload.
        return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> rows(String table) throws Exception {
        // rows is private on BackendServer, so it is looked up and opened by reflection; each map
        // is one table row keyed by column name.
        Method rows = BackendServer.class.getDeclaredMethod("rows", String.class);
        rows.setAccessible(true);
        return (List<Map<String, String>>) rows.invoke(server, table);
    }

    @Test
    public void itShowsTheInstitutionItsImagesAndReviewsWithMore() {
        InstitutionDetatilActivity screen = open("1").get();
        assertEquals("압구정행복요양원", text(screen, R.id.tv_center_name));
        assertEquals("서울특별시 강남구 압구정로 62 1층", text(screen, R.id.tv_center_address));
        assertEquals("평가비대상", text(screen, R.id.tv_level));
        assertEquals("요양원", text(screen, R.id.tv_type1));
        assertEquals("단기보호", text(screen, R.id.tv_type2));
        // The count text shows all 23 reviews even though the first page holds fewer.
        assertEquals("상담후기(23)", text(screen, R.id.tv_count));
        assertEquals("02-748-2542", text(screen, R.id.tv_call));
        assertEquals("2005-01-01", text(screen, R.id.tv_date));
        assertEquals("29", text(screen, R.id.tv_people_01));

        LoopViewPager pager = screen.findViewById(R.id.view);
        ScreenHarness.waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // The first page of reviews brings 20 of the 23.
        ScreenHarness.waitFor(() -> reviews(screen) == 20);
        ListView list = screen.findViewById(R.id.listview);
        View review = list.getAdapter().getView(0, null, list);
        // Reviewers' numbers are masked; the pattern accepts a value shaped like "010-12**-**34".
        assertTrue(((TextView) review.findViewById(R.id.tv_phone)).getText().toString().matches("\\d{3}-\\d\\d\\*\\*-\\*\\*\\d\\d"));

        screen.findViewById(R.id.tv_add).performClick();
        // "More" appends the remaining 3, bringing the adapter to 23.
        ScreenHarness.waitFor(() -> reviews(screen) == 23);
        screen.findViewById(R.id.tv_add).performClick();
        // With every review loaded, another tap requests nothing and only shows a toast.
        assertEquals("더 이상 불러올 수 없습니다.", ShadowToast.getTextOfLatestToast());

        // Closing the review popup reloads the reviews; the list view is told when they are
        // cleared (its next layout throws when its count and its adapter's differ).
        screen.findViewById(R.id.layout_start_evaluation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_close).performClick();
        // Runs the work posted to the main thread, so the list sees the cleared adapter before its
        // counts are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reviews(screen), list.getCount());
        // The reload brings back the first 20 reviews, and data grows from 2 to 4 because the
        // institution's 2 images are appended again.
        ScreenHarness.waitFor(() -> reviews(screen) == 20 && images(screen).size() == 4);
    }

    @Test
    public void aCallIsRecordedWithItsDurationWhenItEnds() throws Exception {
        ActivityController<InstitutionDetatilActivity> controller = open("1");
        controller.get().findViewById(R.id.btn_request).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the number shown in tv_call, prefixed with "tel:".
        assertEquals("tel:02-748-2542", call.getDataString());
        controller.pause().resume();
        // Resuming the screen, as when coming back from the dialer, puts a map marker named after
        // the institution.
        assertEquals("압구정행복요양원", ScreenHarness.map(controller.get()).getPOIItems()[0].getItemName());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Puts the phone off hook and sends the PHONE_STATE_RECEIVER broadcast; idling the main
        // looper then delivers it to the screen.
        app.sendBroadcast(new Intent(AppData.PHONE_STATE_RECEIVER).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        // A real 5.5 second wait, since the duration comes from wall-clock time and a few seconds
        // must pass before the call ends.
        Thread.sleep(5500);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The record is written asynchronously once the state is idle, so the table is polled
        // until a row appears.
        ScreenHarness.waitFor(() -> {
            try {
                return !rows("CallHistory").isEmpty();
            } catch (Exception e) {
                // Lambdas passed to waitFor can't throw checked reflection exceptions, so they are
                // rethrown as AssertionError.
                throw new AssertionError(e);
            }
        });
        Map<String, String> record = rows("CallHistory").get(0);
        assertEquals("1", record.get("UserSeq"));
        assertEquals("1", record.get("InstitutionSeq"));
        // The duration is recorded as hours:minutes:seconds; about 5 seconds gives "0:0:5", which
        // matches a single digit from 1 to 9.
        assertTrue(record.get("CallDuration"), record.get("CallDuration").matches("0:0:[1-9]"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aWrittenReviewIsSentAndTheDetailReloadsWithIt() {
        InstitutionDetatilActivity screen = open("26").get();
        assertEquals("상담후기(0)", text(screen, R.id.tv_count));
        // With no reviews the "more" button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_add).getVisibility());

        screen.findViewById(R.id.layout_start_evaluation).performClick();
        EvalutionPopup popup = (EvalutionPopup) ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btn_star4).performClick();
        // Tapping the fourth star sets both the label and getEvalution to 4.
        assertEquals("4점(좋아요)", ((TextView) popup.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals(4, popup.getEvalution());
        ((EditText) popup.findViewById(R.id.edit_content)).setText("친절하고 깨끗해요");
        popup.findViewById(R.id.btn_submit).performClick();

        // A successful submit reloads the detail, so the count becomes 1 and the review list shows
        // the new entry.
        ScreenHarness.waitFor(() -> text(screen, R.id.tv_count).equals("상담후기(1)") && reviews(screen) == 1);
        assertTrue(!popup.isShowing());
        ListView list = screen.findViewById(R.id.listview);
        View review = list.getAdapter().getView(0, null, list);
        assertEquals("친절하고 깨끗해요", ((TextView) review.findViewById(R.id.tv_content)).getText().toString());
        // The average shown is 4.0, since the only review is the 4-star one just sent.
        assertEquals("4.0", text(screen, R.id.tv_point));

        // The reload appends its three pictures again; the pager keeps the three it was made with.
        ScreenHarness.waitFor(() -> images(screen).size() == 6);
        LoopViewPager pager = screen.findViewById(R.id.view);
        // The pager's adapter keeps its 3 pages, so the page label counts from 1 over 3: item
        // index 1 shows "2/3".
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals("2/3", text(screen, R.id.tv_page_number));
    }

    private static List<?> images(InstitutionDetatilActivity screen) {
        try {
            // data is a private field, so it is read by reflection; the live list is returned, not
            // a copy.
            Field data = InstitutionDetatilActivity.class.getDeclaredField("data");
            data.setAccessible(true);
            return (List<?>) data.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void gradesAnInstitutionWithoutImagesAndRefusesToCallOneWithoutAPhone() {
        InstitutionDetatilActivity screen = open("8").get();
        assertEquals("B", text(screen, R.id.tv_level));
        assertEquals(View.GONE, screen.findViewById(R.id.view).getVisibility());
        // Without images the pager is hidden and the single iv_myimage view is shown in its place.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_myimage).getVisibility());

        InstitutionDetatilActivity noPhone = open("17").get();
        assertEquals("A", text(noPhone, R.id.tv_level));
        assertEquals("", text(noPhone, R.id.tv_call));
        noPhone.findViewById(R.id.btn_request).performClick();
        // Runs the posted toast before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("등록된 전화번호가 없습니다.", ShadowToast.getTextOfLatestToast());
        // No call intent is started when the phone number is empty.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUnknownInstitutionShowsTheServersFailure() {
        Intent intent = new Intent(app, InstitutionDetatilActivity.class);
        intent.putExtra(XmlMessage.UserSeq, "1");
        // No SEARCH_TYPE is given, and seq 999 is not in the server's data.
        intent.putExtra(XmlMessage.InstitutionSeq, "999");
        Robolectric.buildActivity(InstitutionDetatilActivity.class, intent).setup();
        ScreenHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's failure code, a slash and its message.
        assertEquals("0800/기관 정보가 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedReviewKeepsThePopupOpen() throws Exception {
        InstitutionDetatilActivity screen = open("26").get();
        screen.findViewById(R.id.layout_start_evaluation).performClick();
        EvalutionPopup popup = (EvalutionPopup) ShadowDialog.getLatestDialog();
        // Submitting as user "99" makes the server refuse the review.
        popup.setUserSeq("99");
        popup.findViewById(R.id.btn_star1).performClick();
        popup.findViewById(R.id.btn_submit).performClick();
        ScreenHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("등록 실패하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        // A failure toast appears, the popup stays open for another try, and the Review table
        // gains no row for institution 26.
        assertTrue(rows("Review").stream().noneMatch(r -> r.get("InstitutionSeq").equals("26")));
    }
}
