/*
 * Robolectric tests of the main screen for one care type, opened with the extras that fromCategory
 * builds. The first test visits an institution detail screen so the main screen has a recent
 * search to show. It then checks the recent entry, the notice and issue lists, the notice popup
 * and where each button leads. click presses a view and returns the intent the press started, so
 * every navigation check is one call. The second test swaps in a local HTTP server that fails
 * every request except the notice one. It then restores the shared backend address in a finally
 * block so later tests are not left pointing at a stopped server.
 */
package com.garvilix.santamaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.fragment.SearchActivity;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.BoardPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** As CategoryActivity builds it for the first care type. */
    static Intent fromCategory(String userSeq) {
        // The extras are care type "1", the given user sequence, user type 0 and the certification
        // flag true.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(AppData.CARE_TYPE, "1")
                .putExtra(XmlMessage.UserSeq, userSeq).putExtra(XmlMessage.UserType, 0).putExtra(XmlMessage.IsCertification, true);
    }

    private static Intent click(Activity activity, int id) {
        // Returns null when the press starts no activity, so a caller that reads the component
        // straight away fails with a NullPointerException.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void recentCentersNoticesAndTheFindButtons() throws Exception {
        ScreenHarness.pointAtBackend();
        // User 2 views institution 5, which makes it the most recent search.
        Activity detail = Robolectric.buildActivity(CenterDetatilActivity.class, new Intent().putExtra(XmlMessage.UserSeq, "2")
                .putExtra(XmlMessage.InstitutionSeq, "5").putExtra(AppData.SEARCH_TYPE, 4)).setup().get();
        TextView detailName = detail.findViewById(R.id.tv_center_name);
        // Waiting for the detail screen to fill in its name makes sure the visit has been handled
        // before the main screen asks for recent searches.
        ScreenHarness.waitFor(() -> detailName.length() > 0);

        Activity main = Robolectric.buildActivity(MainActivity.class, fromCategory("2")).setup().get();
        TextView firstName = main.findViewById(R.id.tv_center_name1);
        ListView notices = main.findViewById(R.id.listview_notice);
        ListView issues = main.findViewById(R.id.listview_write_board);
        // Both lists load asynchronously, so the test waits for the recent name and for all four
        // issue rows before asserting anything.
        ScreenHarness.waitFor(() -> firstName.length() > 0 && issues.getAdapter().getCount() == 4);
        // The recent entry must name the same institution the detail screen showed.
        assertEquals(detailName.getText().toString(), firstName.getText().toString());
        assertEquals("강남구", ((TextView) main.findViewById(R.id.tv_center_address1)).getText().toString());
        assertEquals(4, notices.getAdapter().getCount());

        Intent recent = click(main, R.id.layout_first_info);
        assertEquals(CenterDetatilActivity.class.getName(), recent.getComponent().getClassName());
        assertEquals("5", recent.getStringExtra(XmlMessage.InstitutionSeq));
        // The recent entry reopens the detail screen with the institution and search type of the
        // original visit.
        assertEquals(4, recent.getIntExtra(AppData.SEARCH_TYPE, 0));

        // A notice row opens its contents in the board popup.
        HashMap<?, ?> notice = (HashMap<?, ?>) notices.getAdapter().getItem(0);
        // Passing null as the convert view makes the adapter build a fresh row, whose click is
        // expected to open the notice in a popup.
        notices.getAdapter().getView(0, null, notices).performClick();
        ScreenHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BoardPopup);
        BoardPopup popup = (BoardPopup) ShadowDialog.getLatestDialog();
        assertEquals(notice.get(XmlMessage.Title), ((TextView) popup.findViewById(R.id.tv_subject)).getText().toString());
        assertTrue(((TextView) popup.findViewById(R.id.tv_msg)).getText().toString().contains("안내입니다"));

        Intent more = click(main, R.id.tv_notic_more);
        assertEquals(NoticeBoardActivity.class.getName(), more.getComponent().getClassName());
        // "More" under notices opens the board with board type 1; the issue list's "more" uses
        // board type 4.
        assertEquals(1, more.getIntExtra(AppData.BOARD_TYPE, 0));
        assertEquals(4, click(main, R.id.tv_issue_more).getIntExtra(AppData.BOARD_TYPE, 0));

        assertEquals(DaumMapvViewActivity.class.getName(), click(main, R.id.iv_find_me).getComponent().getClassName());
        int[] finders = {R.id.iv_find_map, R.id.iv_find_subway, R.id.iv_find_name};
        // Each finder button opens SearchActivity with search type i+1, so map is 1, subway 2 and
        // name 3, and all of them pass the care type "1" on.
        for (int i = 0; i < finders.length; i++) {
            Intent search = click(main, finders[i]);
            assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
            assertEquals(i + 1, search.getIntExtra(AppData.SEARCH_TYPE, 0));
            assertEquals("1", search.getStringExtra(AppData.CARE_TYPE));
        }

        Intent call = click(main, R.id.iv_call);
        // The call button builds a direct ACTION_CALL intent with a tel: URI, not a dialler
        // intent.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + AppData.CALL_NUMBER, call.getDataString());

        // Back leads to CategoryActivity and finishes the main screen.
        assertEquals(CategoryActivity.class.getName(), click(main, R.id.layout_iv_back).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theNoticesShowWhenTheIssueRequestFails() throws Exception {
        // The backend lists one notice and answers every other request with its error page.
        HttpServer server = ScreenHarness.serve(body -> body.contains("<NoticeType>1</NoticeType>")
                ? "<ArrayOfNoticeModel><NoticeModel><NoticeSeq>1</NoticeSeq><Title>안내</Title><TotalCount>1</TotalCount><IsResult>true</IsResult></NoticeModel></ArrayOfNoticeModel>"
                : "<html><head><title>요청 오류</title></head></html>");
        try {
            Activity main = Robolectric.buildActivity(MainActivity.class, fromCategory("2")).setup().get();
            // An HTML error page in place of XML is expected to surface as the toast "ERROR CODE:
            // [0515]".
            ScreenHarness.waitFor(() -> "ERROR CODE: [0515]".equals(ShadowToast.getTextOfLatestToast()));
            // The failure of the other request must not clear the notice that did load.
            assertEquals(1, ((ListView) main.findViewById(R.id.listview_notice)).getCount());
        } finally {
            // stop(0) closes the server at once; pointAtBackend then restores the shared host for
            // the tests that follow.
            server.stop(0);
            ScreenHarness.pointAtBackend();
        }
    }
}
