/*
 * Drives HomeActivity under Robolectric against the shared backend that ScreenHarness points the
 * app at. Each test opens the screen through open, which builds it with a UserSeq extra and then
 * blocks until the progress dialog from the request-count load has closed. awaitCount is reused
 * after pause().resume() because resuming loads the count again. Some tests first post requests
 * straight to the backend through post, creating a user or a survey that the screen then has to
 * show. The tests cover the unread badge, the toast for a missing user, each button's intent, the
 * banner and exit dialogs, and the one-off caremore redirect.
 */
package com.garvilix.santamaria.activity.new_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.activity.LoginActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.CheckPopup;
import com.garvilix.santamaria.popup.EventPopup;
import com.garvilix.santamaria.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The Robolectric application whose shadow is used to grant permissions before any screen is
     * built.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Builds request bodies such as sendAuth and sendCommendModel and parses the backend's
     * replies; JUnit makes a new test object, and so a new instance, for every test.
     */
    private final XmlMessage xmlMessage = new XmlMessage();

    @Before
    public void backend() throws Exception {
        ScreenHarness.pointAtBackend();
        // Granting these before the activity exists means any permission check the screen makes
        // finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The ObjectData of the backend's reply to this request. */
    private String post(String request, StringWriter body) throws InterruptedException {
        // After UserInsert, the value returned is used as the new user's UserSeq.
        return (String) xmlMessage.recvResultModel(ScreenSteps.post(request, body))[2];
    }

    /** Home for this user, once its request count has come back. */
    private ActivityController<HomeActivity> open(String userSeq) {
        // The UserSeq extra selects whose requests are counted; the tests that pass "1" use that
        // user without creating it.
        Intent intent = new Intent(app, HomeActivity.class).putExtra(XmlMessage.UserSeq, userSeq);
        // setup runs create, start, postCreate, resume and visible, so the count load and its
        // progress dialog have started before awaitCount looks for that dialog.
        return awaitCount(Robolectric.buildActivity(HomeActivity.class, intent).setup());
    }

    private static ActivityController<HomeActivity> awaitCount(ActivityController<HomeActivity> home) {
        // Captures whichever dialog was shown last at the moment of the call, so it must come
        // straight after the step that starts a load.
        Dialog progress = ShadowDialog.getLatestDialog();
        // If that dialog has already closed, isShowing is false and the wait returns at once.
        ScreenHarness.waitFor(() -> !progress.isShowing());
        return home;
    }

    @Test
    public void theBadgeCountsUnreadRequests() throws Exception {
        // A freshly registered user has no requests, so the badge starts from zero whatever other
        // tests have added.
        String userSeq = post(XmlMessage.UserInsert, xmlMessage.sendAuth("01044440101", "token", ""));
        ActivityController<HomeActivity> home = open(userSeq);
        TextView count = home.get().findViewById(R.id.tv_count);
        // With zero requests the badge is hidden rather than showing "0", and the load raised no
        // toast.
        assertEquals(View.GONE, count.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Adds one survey for this user; the open screen only sees it after the pause and resume
        // that follow, which trigger a new count load.
        post(XmlMessage.InsertSurvey, xmlMessage.sendCommendModel(userSeq, "1950-3-1", "true", "1123052", "1", "1"));
        awaitCount(home.pause().resume());

        assertEquals(View.VISIBLE, count.getVisibility());
        // One unread request shows the badge with the text "1".
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void withoutAUserFromLoginHomeShowsTheBackendsMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The back button on LoginActivity starts HomeActivity, and that intent is replayed below,
        // so Home gets exactly the extras login gave it, here no user.
        login.findViewById(R.id.iv_back).performClick();

        awaitCount(Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup());

        // The backend's message carries a "1101/" prefix; the full toast is passed as the
        // assertion message so a mismatch shows what arrived.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("1101/"));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        HomeActivity home = open("1").get();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.btn_command).performClick();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(SelectCustomerInfo.class.getName(), intent.getComponent().getClassName());
        // A default of 0 makes a missing PAGE_SELECT extra fail the check.
        assertEquals(1, intent.getIntExtra("PAGE_SELECT", 0));
        assertEquals("1", intent.getStringExtra(XmlMessage.UserSeq));
        home.findViewById(R.id.btn_direct).performClick();
        intent = shadow.getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, intent.getIntExtra("PAGE_SELECT", 0));
        home.findViewById(R.id.btn_license).performClick();
        intent = shadow.getNextStartedActivity();
        assertEquals(InstitutionSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(AppData.SEARCH_TYPE, 0));
        assertEquals("5", intent.getStringExtra(XmlMessage.CategoryCode));
        home.findViewById(R.id.btn_private).performClick();
        intent = shadow.getNextStartedActivity();
        assertEquals(PrivateCareCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra(XmlMessage.UserSeq));
        home.findViewById(R.id.iv_commend).performClick();
        // This button starts its screen for a result, so the intent is read from the for-result
        // record, which wraps it.
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(CommendActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals("1", forResult.intent.getStringExtra(XmlMessage.UserSeq));
        home.findViewById(R.id.btn_caremore).performClick();
        intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // This button opens an ACTION_VIEW intent on AppData.CAREMORE_URL instead of one of the
        // app's own screens.
        assertEquals(AppData.CAREMORE_URL, intent.getDataString());
    }

    @Test
    public void theBannerShowsOneEventAndExitAsksFirst() {
        HomeActivity home = open("1").get();
        home.findViewById(R.id.layout_banner).performClick();
        Dialog event = ShadowDialog.getLatestDialog();
        // A second banner tap dismisses the first event dialog before showing a new EventPopup, so
        // only one event popup is ever up.
        home.findViewById(R.id.layout_banner).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EventPopup);
        assertFalse(event.isShowing());

        home.findViewById(R.id.layout_back).performClick();
        // Tapping the back layout does not finish the screen; it shows a CheckPopup that asks
        // whether to close the app.
        CheckPopup confirm = (CheckPopup) ShadowDialog.getLatestDialog();
        assertEquals("앱을 종료하시겠습니까?", ((TextView) confirm.findViewById(R.id.tv_name)).getText().toString());
        confirm.findViewById(R.id.btn_no).performClick();
        assertFalse(home.isFinishing());
        // The hardware back key goes through the same confirmation, and only its ok button
        // finishes the activity.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aProductRequestOpensTheCaremorePageOnce() {
        // With this preference set before the screen opens, the load starts the caremore view
        // intent on its own.
        new PrefUtil(app).setPrefData("caremore", "caremore");
        ActivityController<HomeActivity> home = open("1");

        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppData.CAREMORE_URL, intent.getDataString());
        awaitCount(home.pause().resume());
        // After a pause and resume no activity is started again, so the redirect happens only
        // once.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
