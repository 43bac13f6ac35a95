/*
 * Robolectric tests for the private-care call screen: the call button dials the app's care number
 * only when the CALL_PHONE permission is granted, and the close view finishes the screen.
 */
package com.garvilix.santamaria.activity.new_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivateCareCallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen as Home's private-care button opens it. */
    private PrivateCareCallActivity open() {
        // Opened with user "1", as the javadoc's home button does; the tests need no other extras.
        Intent intent = new Intent(app, PrivateCareCallActivity.class).putExtra(XmlMessage.UserSeq, "1");
        return Robolectric.buildActivity(PrivateCareCallActivity.class, intent).setup().get();
    }

    @Test
    public void dialsTheCareNumberWhenCallsAreAllowed() {
        // The permission is granted before the screen is built, so the screen sees it already
        // granted from the start.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        PrivateCareCallActivity screen = open();

        screen.findViewById(R.id.btn_call).performClick();

        // The call intent is taken from the activity's own shadow, which records what the screen
        // started.
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number comes from AppData.CALL_NUMBER with the "tel:" scheme, so the test follows
        // any change to that constant.
        assertEquals("tel:" + AppData.CALL_NUMBER, call.getDataString());
        screen.findViewById(R.id.layout_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutTheCallPermissionNothingIsDialled() {
        // With no permission granted, clicking call must start nothing at all, not even a
        // permission screen.
        PrivateCareCallActivity screen = open();

        screen.findViewById(R.id.btn_call).performClick();

        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
