package com.garvilix.santamaria.activity.new_activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.activity.SplashActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.util.PrefUtil;

import net.daum.mf.map.api.MapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the institution screen tests share: the data the splash syncs before any of them opens,
 * and the map a screen shows.
 */
public class InstitutionScreens {

    /**
     * Runs the splash until it has synced institutions into the database and categories and
     * services into the preferences, then closes it and forgets what it started.
     */
    public static void syncAsSplash() throws Exception {
        ScreenHarness.pointAtBackend();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        PrefUtil pref = new PrefUtil(app);
        ScreenHarness.waitFor(() -> !pref.getPrefData(AppData.PREF_SERVICE_INFO, "").isEmpty());
        splash.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
    }

    public static MapView map(Activity screen) {
        return (MapView) ((ViewGroup) screen.findViewById(R.id.wb_map)).getChildAt(0);
    }

    /** The address picker's cell with the text, or null while its level isn't shown. */
    public static TextView cell(Activity search, String text) {
        TableLayout table = search.findViewById(R.id.table);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                if (text.contentEquals(cell.getText())) return cell;
            }
        }
        return null;
    }
}
