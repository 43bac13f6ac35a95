/*
 * Drives the wizard's first step in Robolectric and checks the extras that OK puts on the intent
 * for page two. Each test opens SelectCustomerInfo on page 1 for user 2 and clicks views on it.
 * The helpers all work on the one activity held in info. The area helper must click a slot before
 * it feeds a result, so that a started picker intent exists to answer. The ok helper returns null
 * whenever validation stops navigation with a toast.
 */
package com.garvilix.santamaria.activity.new_activity;

import static com.garvilix.santamaria.ScreenHarness.nextStartedActivity;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.CounselPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The wizard's first step: what OK asks for, the counsel popup, the area slots and the answers
 * restored from page 2's back.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCustomerInfoTest {
    /**
     * Reassigned in pageTwoBackRestoresTheAnswers, so the helpers then act on the reopened screen.
     */
    private Activity info;

    @Before
    public void setUp() throws Exception {
        ScreenHarness.pointAtBackend();
        info = open(new Intent(RuntimeEnvironment.getApplication(), SelectCustomerInfo.class).putExtra("PAGE_SELECT", 1).putExtra(XmlMessage.UserSeq, "2"));
    }

    /**
     * Looks inside the first child of layout_content, not the activity root, because the content
     * repeats host ids. As a result, answer(R.id.layout_ok) taps the "yes" answer, while
     * info.findViewById(R.id.layout_ok) is the OK button.
     */
    private void answer(int id) {
        ((ViewGroup) info.findViewById(R.id.layout_content)).getChildAt(0).findViewById(id).performClick();
    }

    /**
     * Spinner position 4 yields day 5, as the expected "1960-1-5" shows.
     */
    private void pickBirth() {
        ((Spinner) info.findViewById(R.id.spinner_day)).setSelection(4);
        // Idling the main looper lets the posted selection callback run before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Feeds an area as the picker returns it to the slot of the request code. */
    private void area(int requestCode, String address, String code) {
        // Request code 1111 maps to the first slot and 1112 to the second; any other value falls
        // through to the third.
        info.findViewById(requestCode == 1111 ? R.id.tv_first : requestCode == 1112 ? R.id.tv_second : R.id.tv_third).performClick();
        // The picker intent is kept so that receiveResult answers the request that the slot click
        // actually made.
        Intent pick = nextStartedActivity();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(XmlMessage.Address, address).putExtra(XmlMessage.ADongCode, code));
    }

    private Intent ok() {
        info.findViewById(R.id.layout_ok).performClick();
        // Null here means OK started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void okNeedsTheInsuranceAnswerAndTheBirthDate() {
        // With nothing answered, the insurance question is checked before the birth date.
        assertNull(ok());
        assertEquals("노인장기요양보험 여부를 확인해주세요.", ShadowToast.getTextOfLatestToast());
        answer(R.id.layout_no);
        // Answering "no" opens the counsel popup as well as recording the answer.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CounselPopup);
        assertNull(ok());
        assertEquals("생년월일을 입력하세요.", ShadowToast.getTextOfLatestToast());
        pickBirth();
        Intent page2 = ok();
        assertEquals("1960-1-5", page2.getStringExtra(XmlMessage.Birthday));
        assertFalse(page2.getBooleanExtra(XmlMessage.IsLongtermCare, true));
        // With no area picked, the code extra is an empty string rather than absent.
        assertEquals("", page2.getStringExtra(XmlMessage.ADongCode));
    }

    @Test
    public void areasFillTheirSlotsInOrder() {
        info.findViewById(R.id.tv_second).performClick();
        // The second slot opens no picker while the first is still empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        area(1111, "서울특별시 강남구 신사동", "1123051");
        area(1112, "경기도 하남시 천현동", "3118051");
        area(1113, "서울특별시 종로구 전체", "11010");
        answer(R.id.layout_ok);
        pickBirth();
        Intent page2 = ok();
        // Codes and addresses are each joined by commas in slot order.
        assertEquals("1123051,3118051,11010", page2.getStringExtra(XmlMessage.ADongCode));
        assertEquals("서울특별시 강남구 신사동,경기도 하남시 천현동,서울특별시 종로구 전체", page2.getStringExtra(XmlMessage.PreferenceArea));
        assertTrue(page2.getBooleanExtra(XmlMessage.IsLongtermCare, false));
    }

    @Test
    public void clearingTheFirstAreaDropsTheOthers() {
        area(1111, "서울특별시 강남구 신사동", "1123051");
        area(1112, "경기도 하남시 천현동", "3118051");
        // Clearing the first slot also drops the second slot's area, so no code at all is sent.
        info.findViewById(R.id.iv_first).performClick();
        answer(R.id.layout_ok);
        pickBirth();
        assertEquals("", ok().getStringExtra(XmlMessage.ADongCode));
    }

    @Test
    public void pageTwoBackRestoresTheAnswers() throws Exception {
        // Page two is opened with two areas; its back button reopens this screen carrying the same
        // extras.
        Activity page2 = open(RequestWizardTest.pageTwo().putExtra(XmlMessage.ADongCode, "1123051,3118051")
                .putExtra(XmlMessage.PreferenceArea, "서울특별시 강남구 신사동,경기도 하남시 천현동"));
        page2.findViewById(R.id.layout_back).performClick();
        info = open(nextStartedActivity());
        assertEquals("경기도 하남시 천현동", ((TextView) info.findViewById(R.id.tv_second)).getText().toString());
        Intent again = ok();
        // Comparing the string forms of the two bundles checks that every extra survives the round
        // trip unchanged.
        assertEquals(page2.getIntent().getExtras().toString(), again.getExtras().toString());
    }
}
