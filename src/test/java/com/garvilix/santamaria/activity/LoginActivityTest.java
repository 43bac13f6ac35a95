/*
 * Robolectric tests of the phone-number sign-in screen against the test backend that
 * ScreenHarness.pointAtBackend selects before every test. The open helper grants every permission
 * and sets the device's line number before building the activity, so the screen starts with the
 * number filled in and no permission popup. requestCode presses a request button, drains the main
 * looper, and reads the six-digit code from the newest log line under the "PhoneAuthProvider" tag.
 * signIn types that code and presses the certification button. Between them the tests cover a new
 * member joining, a known number passing straight in after the permission popup, a wrong code, a
 * resend, and the countdown that re-enables the request button.
 */
package com.garvilix.santamaria.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.activity.new_activity.HomeActivity;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.PermissionPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The order matters: one test compares this array element by element with the permissions the
     * activity actually requested.
     */
    private static final String[] REQUESTED = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @Before
    public void backend() throws Exception {
        ScreenHarness.pointAtBackend();
    }

    /** The login screen on a device with this line number, all permissions granted. */
    private void open(String phone) {
        // Permissions must be granted before the activity is built, otherwise it starts with the
        // PermissionPopup, as the test of that path shows.
        shadowOf(app).grantPermissions(REQUESTED);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Clicks the button and returns the code the sign-in stand-in then "sends by SMS". */
    private String requestCode(int button) {
        login.findViewById(button).performClick();
        // Idling the main looper runs the work the click posted; without it no log line for the
        // sent code exists yet.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // Takes the newest line for the tag; with no line at all, index size()-1 is -1 and get
        // throws. For a message ending in "…482913" the code returned is "482913".
        String sms = logs.get(logs.size() - 1).msg;
        return sms.substring(sms.length() - 6);
    }

    private void signIn(String code) {
        ((EditText) login.findViewById(R.id.edit_number)).setText(code);
        login.findViewById(R.id.btn_certification).performClick();
    }

    @Test
    public void signingInWithTheCodeJoinsAndOpensHome() {
        open("01044440001");
        // The line number set on the device must appear in the phone field unchanged.
        assertEquals("01044440001", ((EditText) login.findViewById(R.id.edit_phone)).getText().toString());

        String code = requestCode(R.id.btn_ok);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_bottom).getVisibility());
        signIn(code);

        Intent home = ScreenHarness.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        String userSeq = home.getStringExtra(XmlMessage.UserSeq);
        // The message argument shows the actual value on failure; the test expects a freshly
        // joined member to receive a numeric sequence above 3.
        assertTrue(userSeq, userSeq.matches("\\d+") && Integer.parseInt(userSeq) > 3);
        assertTrue(login.isFinishing());
    }

    @Test
    public void grantedPermissionsLetAKnownNumberStraightIn() {
        // Unlike open, no permission is granted here, so building the activity shows the
        // PermissionPopup first.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PermissionPopup popup = (PermissionPopup) ShadowDialog.getLatestDialog();

        popup.findViewById(R.id.btn_ok).performClick();

        assertFalse(popup.isShowing());
        // The permission request surfaces as an ACTION_REQUEST_PERMISSIONS intent recorded on the
        // application shadow.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Request code 0 is what the activity used, and the result call below must hand back the
        // same code.
        assertEquals(0, request.requestCode);
        assertArrayEquals(REQUESTED, request.requestedPermissions);
        // Granting in the shadow as well keeps the permission state the framework reports in line
        // with the all-granted result array passed in next.
        shadowOf(app).grantPermissions(REQUESTED);
        int[] granted = new int[REQUESTED.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        login.onRequestPermissionsResult(0, REQUESTED, granted);
        Intent home = ScreenHarness.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The number "01012345678" belongs to an existing member, whose sequence is "1".
        assertEquals("1", home.getStringExtra(XmlMessage.UserSeq));
    }

    @Test
    public void aWrongCodeFailsAndStays() {
        open("01044440002");
        String code = requestCode(R.id.btn_ok);

        // Picks a code that is certain to differ from the one sent: "111111" if the real code is
        // "000000", otherwise "000000".
        signIn(code.equals("000000") ? "111111" : "000000");

        // The failure toast is raised after the backend answers, so the test waits for it before
        // checking the field error.
        ScreenHarness.waitFor(() -> "인증실패".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid code.", ((EditText) login.findViewById(R.id.edit_number)).getError().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aResentCodeSignsInAMemberAgain() {
        open("01098765432");
        login.findViewById(R.id.btn_ok).performClick();
        // This sign-in comes before the looper has run the send, so the activity has no code yet
        // and rejects the attempt with "Code not sent yet.".
        signIn("123456");
        assertEquals("Code not sent yet.", String.valueOf(((EditText) login.findViewById(R.id.edit_number)).getError()));
        // Lets the first send finish before the resend is tried.
        shadowOf(Looper.getMainLooper()).idle();
        EditText phone = login.findViewById(R.id.edit_phone);
        // An empty phone field must be refused by resend with an error on the field, without
        // sending anything.
        phone.setText("");
        login.findViewById(R.id.btn_resend).performClick();
        assertEquals("Invalid phone number.", String.valueOf(phone.getError()));

        phone.setText("01098765432");
        // The code comes from the resend, and signing in with it must succeed.
        String second = requestCode(R.id.btn_resend);

        assertEquals(login.getString(R.string.resend_request_ok), ShadowToast.getTextOfLatestToast());
        signIn(second);
        Intent home = ScreenHarness.nextStartedActivity();
        // "01098765432" is the existing member with sequence "2".
        assertEquals("2", home.getStringExtra(XmlMessage.UserSeq));
    }

    @Test
    public void theRequestButtonComesBackWhenTheCountdownEnds() {
        open("01044440003");
        requestCode(R.id.btn_ok);
        View ok = login.findViewById(R.id.btn_ok);
        assertFalse(ok.isEnabled());

        // Writing the activity's timer_sec field directly cuts the countdown short; the test then
        // expects the button enabled again with a white background.
        login.timer_sec = 0;

        ScreenHarness.waitFor(ok::isEnabled);
        assertEquals(login.getColor(R.color.white), ((ColorDrawable) ok.getBackground()).getColor());
    }
}
