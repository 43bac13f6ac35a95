/*
 * Robolectric tests of the intro screen, each driving one activity that the test class's fields
 * build fresh through setup. The dotOn helper finds which page-indicator dot is lit by checking
 * which drawable resource each dot's background was created from. With it, the first test checks
 * that the looping pager advances by itself, that the dots follow it, and that wrapping past the
 * last page lights dot 0 again. Other tests cover the start button, which opens login and finishes
 * the screen, and the font applied by Typekit. The last two check that a second terms click
 * replaces the first popup rather than stacking one, and that back must be pressed twice to exit.
 */
package com.garvilix.santamaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.loopviewpager.LoopViewPager;
import com.garvilix.santamaria.popup.ClausePopup;
import com.tsengvn.typekit.Typekit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActiviyTest {
    /**
     * JUnit creates a new test-class instance for every test method, so each test gets its own
     * activity, already taken through create, start and resume by setup().
     */
    private final ActivityController<IntroActiviy> controller = Robolectric.buildActivity(IntroActiviy.class).setup();
    private final IntroActiviy intro = controller.get();

    /** The index of the dot drawn "on". */
    private int dotOn() {
        // Asserting exactly three dots first means a layout with another count fails here with a
        // clear message instead of returning a misleading index.
        LinearLayout dots = intro.findViewById(R.id.layout_icon);
        assertEquals(3, dots.getChildCount());
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Compares the resource id the background drawable was inflated from, not its pixels,
            // so only a dot set to icon_new_on counts as lit; -1 means no dot is lit.
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.icon_new_on) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void pagesLoopWithTheirDotsAndStartOpensLogin() {
        LoopViewPager pager = intro.findViewById(R.id.view);
        assertEquals(0, dotOn());

        // the pager advances by itself every 5 s while the screen shows
        ScreenHarness.waitFor(() -> pager.getCurrentItem() != 0);
        // Checks that the first automatic step lands on page 1 exactly, not merely anywhere past
        // 0.
        assertEquals(1, pager.getCurrentItem());
        ScreenHarness.waitFor(() -> dotOn() == 1);
        // With three pages, item 3 is one past the last page, and the test expects the loop to
        // wrap it round to the first page, so dot 0 must light again.
        pager.setCurrentItem(2);
        pager.setCurrentItem(3);
        ScreenHarness.waitFor(() -> dotOn() == 0);

        intro.findViewById(R.id.iv_start).performClick();

        // getNextStartedActivity removes the recorded intent as it returns it, so it can be read
        // only once per start.
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void typekitSetsTheAppsNormalFont() {
        assertNotNull(Typekit.getInstance().get(Typekit.Style.Normal));
        assertSame(Typekit.getInstance().get(Typekit.Style.Normal), ((TextView) intro.findViewById(R.id.tv_intro_txt)).getTypeface());
    }

    @Test
    public void termsShowInOnePopup() {
        intro.findViewById(R.id.tv_intro_txt).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // The second click comes while the first popup is still showing; the asserts below expect
        // that popup closed and a new ClausePopup shown in its place.
        intro.findViewById(R.id.tv_intro_txt).performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof ClausePopup);
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The popup's own close button must dismiss it, not only a back press or an outside touch.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backTwiceExits() {
        // The first press only warns with the back_press_alarm toast; the screen stays open until
        // the second press.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());
        assertEquals(intro.getString(R.string.back_press_alarm), ShadowToast.getTextOfLatestToast());

        intro.onBackPressed();
        assertTrue(intro.isFinishing());
    }
}
