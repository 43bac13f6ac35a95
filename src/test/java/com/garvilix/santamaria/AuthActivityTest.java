/*
 * Drives phone sign-in on AuthActivity end to end. The phone field is prefilled from the telephony
 * line number. A code is requested, and the code the auth provider logs is read back. A wrong code
 * is rejected and the logged code signs in. Every step that reaches the provider is asynchronous,
 * so the main looper is idled before each outcome is checked; an emptied phone field then blocks a
 * resend.
 */
package com.garvilix.santamaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Test
    public void theCodeSentToThePhoneSignsIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        // Set before the activity is built, because the phone field is filled from this number
        // during setup, as the next assertion checks.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        EditText phone = auth.findViewById(R.id.edit_phone);
        assertEquals("01012345678", phone.getText().toString());

        auth.findViewById(R.id.btn_ok).performClick();
        EditText codeField = auth.findViewById(R.id.edit_number);
        codeField.setText("123456");
        auth.findViewById(R.id.btn_certification).performClick();
        // The click is checked before the looper runs, so the send queued by btn_ok has not
        // completed and the screen reports that no code exists yet.
        assertEquals("Code not sent yet.", String.valueOf(codeField.getError()));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // The last log entry for the tag holds the SMS. The local number 01012345678 appears as
        // +821012345678: the leading 0 is dropped and +82 is prefixed.
        assertTrue(sms.get(sms.size() - 1).msg.startsWith("SMS to +821012345678: "));
        // The greedy ".*: " removes everything up to the last colon-space, leaving only the code.
        String code = sms.get(sms.size() - 1).msg.replaceAll(".*: ", "");

        // Picks a code that can never equal the sent one: "111111" when the sent code is "000000",
        // and "000000" otherwise.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        auth.findViewById(R.id.btn_certification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("STATE_SIGNIN_FAILED", ShadowToast.getTextOfLatestToast());
        assertEquals("Invalid code.", codeField.getError().toString());

        codeField.setText(code);
        auth.findViewById(R.id.btn_certification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("STATE_SIGNIN_SUCCESS", ShadowToast.getTextOfLatestToast());

        // With the phone field emptied, a resend is refused at once with a field error; no looper
        // run is needed.
        phone.setText("");
        auth.findViewById(R.id.btn_resend).performClick();
        assertEquals("Invalid phone number.", String.valueOf(phone.getError()));
    }
}
