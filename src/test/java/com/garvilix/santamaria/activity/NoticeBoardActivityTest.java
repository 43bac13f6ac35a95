/*
 * Robolectric tests of the paged notice board. issueBoard opens board type 4 with no user or care
 * type. The first test uses the shared backend, where 25 notices fill two pages. It checks the
 * count label in "loaded/total" form, that the "more" button refuses once everything is loaded,
 * and that a row opens its notice in a BoardPopup. The other two tests install a local HTTP server
 * whose reply depends on the request body. With it they check a board of one page, and an HTML
 * error page that must raise the error toast and close the progress dialog. Each of those restores
 * the shared backend address in finally.
 */
package com.garvilix.santamaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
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

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NoticeBoardActivityTest {

    private static Activity issueBoard() {
        // Only the board type is supplied, so these tests also show the board loading without a
        // user sequence or care type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBoardActivity.class).putExtra(AppData.BOARD_TYPE, 4);
        return Robolectric.buildActivity(NoticeBoardActivity.class, intent).setup().get();
    }

    @Test
    public void pagesLoadUntilTheEndAndARowOpensItsNotice() throws Exception {
        ScreenHarness.pointAtBackend();
        // As MainActivity's "more" builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBoardActivity.class).putExtra(XmlMessage.UserSeq, "1")
                .putExtra(AppData.CARE_TYPE, "1").putExtra(AppData.BOARD_TYPE, 1).putExtra("BoardList", new ArrayList<HashMap<Object, Object>>());
        Activity board = Robolectric.buildActivity(NoticeBoardActivity.class, intent).setup().get();
        TextView count = board.findViewById(R.id.tv_count);
        ListView list = board.findViewById(R.id.listview);
        // The first load asks for pages 1 and 2: all 25 notices.
        ScreenHarness.waitFor(() -> count.getText().toString().equals("25/25"));
        assertEquals(25, list.getAdapter().getCount());
        // Board type 1 titles its screen with the notice-board heading.
        assertEquals("공지사항", ((TextView) board.findViewById(R.id.tv_popup_title)).getText().toString());

        // More: both pages are loaded, so the button refuses without asking for a page 3.
        board.findViewById(R.id.tv_add).performClick();
        assertEquals(board.getString(R.string.cannot_add_data), ShadowToast.getTextOfLatestToast());
        // The row count is unchanged, so the refusal added nothing.
        assertEquals(25, list.getAdapter().getCount());

        // Row 24 is the last of the 25, which lies on the second page.
        HashMap<?, ?> last = (HashMap<?, ?>) list.getAdapter().getItem(24);
        list.getAdapter().getView(24, null, list).performClick();
        ScreenHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BoardPopup);
        BoardPopup popup = (BoardPopup) ShadowDialog.getLatestDialog();
        assertEquals(last.get(XmlMessage.Title), ((TextView) popup.findViewById(R.id.tv_subject)).getText().toString());
        String title = last.get(XmlMessage.Title).toString();
        // The body is expected to begin with the title, with any trailing space and digits swapped
        // for the suffix "에 대한"; a title ending in " 25" loses that suffix before the comparison.
        assertTrue(((TextView) popup.findViewById(R.id.tv_msg)).getText().toString().startsWith(title.replaceAll(" \\d+$", "에 대한")));
    }

    @Test
    public void aBoardOfOnePageIsShownWithoutASecondPage() throws Exception {
        // Three issues fill page 1; a later page has none, as the backend answers it.
        String issue = "<NoticeModel><NoticeSeq>1</NoticeSeq><RegistDate>2024-01-01</RegistDate><Title>안내</Title><TotalCount>3</TotalCount><IsResult>true</IsResult></NoticeModel>";
        // A page-1 request gets three identical issues with TotalCount 3; any other page gets
        // IsResult false and a FailText, which is the answer for a page with no rows.
        HttpServer server = ScreenHarness.serve(body -> body.contains("<PageNumber>1</PageNumber>") ? "<ArrayOfNoticeModel>" + issue.repeat(3) + "</ArrayOfNoticeModel>"
                : "<ArrayOfNoticeModel><NoticeModel><IsResult>false</IsResult><FailText>0500/공지사항이 없습니다.</FailText></NoticeModel></ArrayOfNoticeModel>");
        try {
            Activity board = issueBoard();
            // "3/3" means loaded equals total; the failing later page, if it is asked for at all,
            // must neither add rows nor clear the three.
            ScreenHarness.waitFor(() -> ((TextView) board.findViewById(R.id.tv_count)).getText().toString().equals("3/3"));
            assertEquals(3, ((ListView) board.findViewById(R.id.listview)).getCount());
        } finally {
            server.stop(0);
            ScreenHarness.pointAtBackend();
        }
    }

    @Test
    public void theBackendsErrorPageIsToldAndClosesTheProgress() throws Exception {
        // Every request, whatever its body, gets the same HTML error page.
        HttpServer server = ScreenHarness.serve(body -> "<html><head><title>요청 오류</title></head><body>요청 오류</body></html>");
        try {
            issueBoard();
            ScreenHarness.waitFor(() -> "ERROR CODE: [0515]".equals(ShadowToast.getTextOfLatestToast()));
            // The latest dialog is the progress dialog shown for the load; it must be dismissed
            // after the error, not left spinning.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop(0);
            ScreenHarness.pointAtBackend();
        }
    }
}
