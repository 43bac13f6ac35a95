package com.garvilix.santamaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.linkage.XmlMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest {

    /** As CategoryActivity's certification link builds it; user 3 starts with no licence. */
    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class)
                .putExtra(XmlMessage.UserSeq, "3").putExtra(XmlMessage.UserType, 0).putExtra(XmlMessage.IsCertification, false);
        Activity screen = Robolectric.buildActivity(CertificationActivity.class, intent).setup().get();
        // Until the licence list answers, the progress dialog shows.
        ScreenHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void aGalleryImageIsSavedListedAndDeleted() throws Exception {
        ScreenHarness.pointAtBackend();
        Activity screen = open();

        // The gallery answers with a content Uri whose _data column is an image file.
        File image = new File(screen.getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://gallery/images/7");
        shadowOf(screen.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return image.getPath();
            }
        });
        screen.findViewById(R.id.iv_add1).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_img1).getVisibility());

        // Without a licence type nothing is sent.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("라이센스 타입을 선택해주세요.", ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.spinner_select_license1)).setSelection(2);
        screen.findViewById(R.id.btn_save).performClick();
        ScreenHarness.waitFor(() -> screen.getString(R.string.error_save_success).equals(ShadowToast.getTextOfLatestToast()));

        // Opened again, the screen lists the stored licence with its picture.
        Activity again = open();
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_select_license1)).getSelectedItemPosition());
        assertNotNull(((BitmapDrawable) ((ImageView) again.findViewById(R.id.iv_license1)).getDrawable()).getBitmap());

        again.findViewById(R.id.iv_delete1).performClick();
        ScreenHarness.waitFor(() -> again.findViewById(R.id.layout_license1).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, open().findViewById(R.id.iv_add1).getVisibility());
    }
}
