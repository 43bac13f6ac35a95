/*
 * Checks that the popup's OK button calls the listener passed to setBtnListener. That listener
 * dismisses the popup, so a closed popup shows it ran.
 */
package com.garvilix.santamaria.popup;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.garvilix.santamaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionPopupTest {

    @Test
    public void confirmButtonRunsTheCallersListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PermissionPopup popup = new PermissionPopup(activity);
        popup.setBtnListener(v -> popup.dismiss());
        popup.show();

        popup.findViewById(R.id.btn_ok).performClick();

        assertFalse(popup.isShowing());
    }
}
