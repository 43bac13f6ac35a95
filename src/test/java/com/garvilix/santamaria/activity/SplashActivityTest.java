/*
 * Robolectric tests of the splash screen, which syncs data and then hands over to home or intro
 * depending on the device's line number. Before each test it points at the shared backend and
 * grants the phone-state permissions needed to read the number. launch sets the number, runs the
 * activity through setup and returns the intent of the next screen. The tests read the synced data
 * back through DbOpenHelper and PrefUtil. They also cover a repeat start when nothing is new, and
 * a sync against a port where nothing listens.
 */
package com.garvilix.santamaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.activity.new_activity.HomeActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.data.database.DbOpenHelper;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.PrefUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        ScreenHarness.pointAtBackend();
        // Only the phone permissions are granted; the splash needs them to read the line number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
    }

    /** Starts the splash on a device with this line number and returns the screen it hands over to. */
    private Intent launch(String phone) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The handover comes after the sync finishes, so the next started activity is taken
        // through ScreenHarness rather than read straight from the shadow.
        return ScreenHarness.nextStartedActivity();
    }

    @Test
    public void syncsTheDataAndOpensHomeForAKnownNumber() throws Exception {
        Intent home = launch("01012345678");

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra(XmlMessage.UserSeq));
        DbOpenHelper db = new DbOpenHelper(app).open();
        // The sync is expected to store 40 institutions in the local database and a non-empty set
        // of subway rows.
        assertEquals(40, db.selectToInstitutionAllColumns().getCount());
        assertTrue(db.selectToSubwayAllColumns().getCount() > 0);
        db.close();
        PrefUtil pref = new PrefUtil(app);
        // Category info is kept in preferences as a JSON array string; the fifth entry (index 4)
        // must carry the category name "교육원".
        JSONArray categories = new JSONArray(pref.getPrefData(AppData.PREF_CATEGORY_INFO, ""));
        assertEquals("교육원", categories.getJSONObject(4).getString(XmlMessage.CategoryName));
        assertTrue(new JSONArray(pref.getPrefData(AppData.PREF_SERVICE_INFO, "")).length() > 0);
    }

    @Test
    public void opensIntroForAnUnknownOrMissingNumber() {
        assertEquals(IntroActiviy.class.getName(), launch("01000000000").getComponent().getClassName());
        // A null line number, meaning none is available, leads to intro just as an unknown number
        // does.
        assertEquals(IntroActiviy.class.getName(), launch(null).getComponent().getClassName());
    }

    @Test
    public void aLaterStartWithNothingNewStillOpensHome() {
        launch("01012345678");

        // The second launch runs on the database the first one filled.
        Intent second = launch("01012345678");

        assertEquals(HomeActivity.class.getName(), second.getComponent().getClassName());
        DbOpenHelper db = new DbOpenHelper(app).open();
        // The count stays at 40, so a repeat sync must not duplicate institutions.
        assertEquals(40, db.selectToInstitutionAllColumns().getCount());
        db.close();
    }

    @Test
    public void aFailedSyncShowsItsErrorAndStays() throws Exception {
        // Binding port 0 reserves a free port, and closing the socket straight after leaves
        // nothing listening on it, so every request to HOST fails to connect.
        ServerSocket socket = new ServerSocket(0);
        AppData.HOST = "http://127.0.0.1:" + socket.getLocalPort() + "/SantamariaWcfService/";
        socket.close();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            ScreenHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // The host is restored in finally, before the asserts, so a failing assert cannot
            // leave later tests pointed at the dead port.
            ScreenHarness.pointAtBackend();
        }

        // The toast text is the failure message; the test expects it to start with "ERROR CODE:
        // [00" and that no next screen was started.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("ERROR CODE: [00"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
