/*
 * Robolectric tests for the rules of the wizard pages in SelectActivity, each starting from
 * RequestWizardTest's page 2 intent, with extras changed where a later page is needed. They check
 * that next needs a choice, that the dementia branch keeps its choice when going back, that a
 * refused request keeps the page open, that the category page shows its four kinds, and that back
 * from the product page rebuilds page 2's extras unchanged.
 */
package com.garvilix.santamaria.activity.new_activity;

import static com.garvilix.santamaria.ScreenHarness.nextStartedActivity;
import static com.garvilix.santamaria.ScreenHarness.waitFor;
import static com.garvilix.santamaria.activity.new_activity.RequestWizardTest.pageTwo;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.open;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.tap;
import static com.garvilix.santamaria.activity.new_activity.ScreenSteps.tapAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

/**
 * The wizard pages' rules: a choice is needed, the dementia branch and the way back, a refused
 * request, and the product list's way back.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    @Before
    public void setUp() throws Exception {
        // The refused-request test reads its toast from a real backend reply, which depends on
        // this setup.
        ScreenHarness.pointAtBackend();
    }

    @Test
    public void nextNeedsAChoice() throws Exception {
        Activity page = open(pageTwo());
        // Next is pressed with nothing chosen, so the page should only warn.
        page.findViewById(R.id.layout_next).performClick();
        assertEquals("선택해주세요.", ShadowToast.getTextOfLatestToast());
        // The warning must come without any intent being started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void dementiaBranchAndBackKeepTheChoices() throws Exception {
        // The dementia choice on page 2 leads to page 5.
        Activity page5 = tapAndOpen(open(pageTwo()), "치매 상담이 필요합니다.");
        assertEquals(5, page5.getIntent().getIntExtra("PAGE_SELECT", 0));
        Activity page8 = tapAndOpen(page5, "치매병원(검사/치료)");
        // The second dementia option gives RequestService "3" and Optional "2".
        assertEquals("3/2", page8.getIntent().getStringExtra(XmlMessage.RequestService) + "/" + page8.getIntent().getStringExtra(XmlMessage.Optional));
        page8.findViewById(R.id.layout_back).performClick();
        Activity back = open(nextStartedActivity());
        assertEquals(5, back.getIntent().getIntExtra("PAGE_SELECT", 0));
        // White text on tv_menu02, the second option, shows that the earlier choice is still
        // marked on the rebuilt page 5.
        assertEquals(Color.WHITE, ((TextView) back.findViewById(R.id.tv_menu02)).getCurrentTextColor());
        assertTrue(page8.isFinishing());
    }

    @Test
    public void refusedExpertRequestShowsTheAnswerAndStays() throws Exception {
        // User "99" with page 8's extras makes the backend refuse the expert request.
        Activity page8 = open(pageTwo().putExtra(XmlMessage.UserSeq, "99").putExtra("PAGE_SELECT", 8)
                .putExtra(XmlMessage.RequestService, "1").putExtra(XmlMessage.Optional, "1"));
        tap(page8, "전문가추천");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the backend's answer, which here starts with "1301"; the page stays
        // open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1301"));
        assertFalse(page8.isFinishing());
    }

    @Test
    public void categoryPageShowsTheFourKindsWithFewerStoredCategories() throws Exception {
        // Only one category is stored, yet page 10 must still show all four kinds.
        new PrefUtil(RuntimeEnvironment.getApplication()).setPrefData(AppData.PREF_CATEGORY_INFO, "[{\"CategoryCode\":\"1\",\"CategoryName\":\"시설\"}]");
        Activity page10 = open(pageTwo().putExtra("PAGE_SELECT", 10));
        assertEquals("치매기관", ((TextView) page10.findViewById(R.id.tv_menu04)).getText().toString());
        tap(page10, "시설");
        // Tapping the stored category's label passes its code "1" on.
        assertEquals("1", nextStartedActivity().getStringExtra(XmlMessage.CategoryCode));
    }

    @Test
    public void productBackKeepsTheAnswers() throws Exception {
        Activity product = tapAndOpen(open(pageTwo()), "용품이 필요합니다.");
        // Back from the product page must rebuild page 2 with exactly the extras pageTwo holds.
        product.findViewById(R.id.layout_back).performClick();
        Intent page2 = nextStartedActivity();
        assertEquals(pageTwo().getExtras().toString(), page2.getExtras().toString());
    }
}
