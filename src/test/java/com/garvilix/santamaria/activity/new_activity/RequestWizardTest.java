/*
 * Robolectric tests that walk the request wizard through real screens against the backend, opening
 * each next screen from the intent the previous one started. Each step taps views by their visible
 * text through ScreenSteps, waits where a screen finishes or loads after a network reply, and
 * finally reads the stored request back from the backend with newestSurvey. pageTwo is the shared
 * starting point, and the other wizard tests reuse it.
 */
package com.garvilix.santamaria.activity.new_activity;

import static com.garvilix.santamaria.ScreenHarness.nextStartedActivity;
import static com.garvilix.santamaria.ScreenHarness.waitFor;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.newestSurvey;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.open;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.tap;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.tapAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * The request wizard's jobs: from the home screen's button through the customer info, the area
 * pick and pages 2 to 8 to the expert request or the list, and the product request.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestWizardTest {

    /**
     * The completion toasts and newestSurvey reads below depend on replies from the backend this
     * call sets up.
     */
    @Before
    public void setUp() throws Exception {
        ScreenHarness.pointAtBackend();
    }

    /** Page 2 as SelectCustomerInfo's OK opens it, for user 2 with one area. */
    static Intent pageTwo() {
        // Other tests compare against these extras by their bundles' string form, so the keys and
        // values here, such as the Birthday "1945-3-15" without zero padding, must match exactly
        // what SelectCustomerInfo builds.
        return new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class).putExtra(XmlMessage.UserSeq, "2")
                .putExtra("PAGE_SELECT", 2).putExtra(XmlMessage.Birthday, "1945-3-15").putExtra(XmlMessage.ADongCode, "1123052")
                .putExtra(XmlMessage.PreferenceArea, "서울특별시 강남구 압구정동").putExtra(XmlMessage.IsLongtermCare, true);
    }

    @Test
    public void wizardSendsTheExpertRequest() throws Exception {
        // Starts from home with user "2"; btn_command opens the customer info screen.
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(XmlMessage.UserSeq, "2"));
        home.findViewById(R.id.btn_command).performClick();
        Activity info = open(nextStartedActivity());

        info.findViewById(R.id.tv_first).performClick();
        Intent pick = nextStartedActivity();
        // The area pick opened from tv_first uses search type 6.
        assertEquals(6, pick.getIntExtra(AppData.SEARCH_TYPE, 0));
        Activity area = open(pick);
        tap(area, "서울특별시");
        tap(area, "강남구");
        tap(area, "압구정동");
        area.findViewById(R.id.layout_btn).performClick();
        // The pick finishes only after its work completes, so the test waits before reading the
        // result.
        waitFor(area::isFinishing);
        // The two screens were built separately, so the picked area's result is handed to info by
        // hand, using the pick intent as the request.
        shadowOf(info).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        // The area comes back joined with spaces, which is the same text pageTwo carries as
        // PreferenceArea.
        assertEquals("서울특별시 강남구 압구정동", ((TextView) info.findViewById(R.id.tv_first)).getText().toString());

        ((ViewGroup) info.findViewById(R.id.layout_content)).getChildAt(0).findViewById(R.id.layout_ok).performClick();
        ((Spinner) info.findViewById(R.id.spinner_year)).setSelection(44);
        ((Spinner) info.findViewById(R.id.spinner_month)).setSelection(2);
        ((Spinner) info.findViewById(R.id.spinner_day)).setSelection(14);
        // The spinner positions 44, 2 and 14 give the Birthday 1945-3-15 that pageTwo expects:
        // month and day are one-based, so 2 gives 3 and 14 gives 15. The idle lets the selection
        // listeners run before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.layout_ok).performClick();
        Intent page2 = nextStartedActivity();
        // Comparing the whole bundle text checks every extra at once against pageTwo.
        assertEquals(pageTwo().getExtras().toString(), page2.getExtras().toString());
        assertTrue(info.isFinishing());

        // Page 2's choice, then the facility choice, then "요양원" lead to page 8.
        Activity page = tapAndOpen(open(page2), "돌봄이 필요합니다.");
        page = tapAndOpen(page, "시설에 모시고 싶어요.");
        page = tapAndOpen(page, "요양원");
        assertEquals(8, page.getIntent().getIntExtra("PAGE_SELECT", 0));
        tap(page, "전문가추천");
        // The request goes to the backend, and the page finishes only after a successful reply, so
        // the test waits for that.
        waitFor(page::isFinishing);
        assertEquals("요청이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        HashMap<Object, Object> sent = newestSurvey("2");
        // RequestService, Optional and Status are joined into one string so that a single
        // assertion checks all three values.
        assertEquals("1/1/0", sent.get(XmlMessage.RequestService) + "/" + sent.get(XmlMessage.Optional) + "/" + sent.get(XmlMessage.Status));
        assertEquals("1", sent.get(XmlMessage.InstitutionSeq));
    }

    @Test
    public void listViewOpensTheInstitutionList() throws Exception {
        Activity page = tapAndOpen(open(pageTwo()), "돌봄이 필요합니다.");
        page = tapAndOpen(page, "집에서 받고 싶어요.");
        // The home-care path with "방문목욕" reaches the page whose list button is tapped next.
        page = tapAndOpen(page, "방문목욕");
        tap(page, "리스트로 보기");
        Intent list = nextStartedActivity();
        assertEquals(InstitutionListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getIntExtra(AppData.SEARCH_TYPE, 0));
        // The list intent carries category 1, RequestService 2, Optional 6, pageTwo's ADongCode
        // and user 2, all as strings.
        assertEquals("1/2/6/1123052/2", list.getStringExtra(XmlMessage.CategoryCode) + "/" + list.getStringExtra(XmlMessage.RequestService)
                + "/" + list.getStringExtra(XmlMessage.Optional) + "/" + list.getStringExtra(XmlMessage.ADongCode) + "/" + list.getStringExtra(XmlMessage.UserSeq));
        assertTrue(page.isFinishing());
    }

    @Test
    public void productRequestSendsTheCheckedItems() throws Exception {
        // The product choice on page 2 goes to page 4, not through the care pages.
        tap(open(pageTwo()), "용품이 필요합니다.");
        Intent intent = nextStartedActivity();
        assertEquals(4, intent.getIntExtra("PAGE_SELECT", 0));
        Activity product = open(intent);
        ((CheckBox) product.findViewById(R.id.cb_pd1)).setChecked(true);
        ((CheckBox) product.findViewById(R.id.cb_pd3)).setChecked(true);
        product.findViewById(R.id.layout_ok).performClick();
        waitFor(product::isFinishing);
        assertEquals("요청이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(product).getResultCode());
        // A successful product request also stores "caremore" under the key "caremore" in the
        // preferences.
        assertEquals("caremore", new PrefUtil(product).getPrefData("caremore", ""));
        HashMap<Object, Object> sent = newestSurvey("2");
        assertEquals("0/0,2", sent.get(XmlMessage.RequestService) + "/" + sent.get(XmlMessage.Optional));
    }
}
