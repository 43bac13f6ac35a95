/*
 * Covers CertificationActivity's licence rows against the backend: a picked image is saved with a
 * licence type, listed again on reopen and deleted. It also covers a rejected upload, an
 * unreachable licence list and a duplicate licence type. open builds the screen and waits out the
 * licence-list dialog. pick fakes the gallery round trip, using a real PNG in the cache dir and a
 * stub cursor that resolves the content Uri to that file. The first and third tests reopen user 3,
 * so they depend on the backend keeping the saved licence between opens.
 */
package com.garvilix.santamaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.ScreenHarness;
import com.garvilix.santamaria.data.AppData;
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
import java.io.IOException;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest {

    /** As CategoryActivity's certification link builds it; user 3 starts with no licence. */
    private static Activity open(String userSeq) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class)
                .putExtra(XmlMessage.UserSeq, userSeq).putExtra(XmlMessage.UserType, 0).putExtra(XmlMessage.IsCertification, false);
        Activity screen = Robolectric.buildActivity(CertificationActivity.class, intent).setup().get();
        // Until the licence list answers, the progress dialog shows.
        ScreenHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Picks an image file from the gallery for the row (1 to 6). */
    private static void pick(Activity screen, int row) throws IOException {
        // The gallery answers with a content Uri whose _data column is an image file.
        File image = new File(screen.getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A small real PNG, so that decoding the picked file yields a bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://gallery/images/7");
        // The stub answers every query on the Uri with one row. Every column resolves to index 0
        // and every getString returns the file path, so the _data lookup yields the image file.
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

            @Override
            public void close() {
            }
        });
        // The id is looked up by name, so row 2 clicks iv_add2. A row outside 1 to 6 gives id 0,
        // and findViewById then returns null.
        screen.findViewById(screen.getResources().getIdentifier("iv_add" + row, "id", screen.getPackageName())).performClick();
        // Takes the queued request for a result so that the same intent is handed back in
        // receiveResult.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void aGalleryImageIsSavedListedAndDeleted() throws Exception {
        ScreenHarness.pointAtBackend();
        Activity screen = open("3");
        pick(screen, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_img1).getVisibility());

        // Without a licence type nothing is sent.
        screen.findViewById(R.id.btn_save).performClick();
        // The save is refused locally with a toast, so no wait is needed.
        assertEquals("라이센스 타입을 선택해주세요.", ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.spinner_select_license1)).setSelection(2);
        screen.findViewById(R.id.btn_save).performClick();
        ScreenHarness.waitFor(() -> screen.getString(R.string.error_save_success).equals(ShadowToast.getTextOfLatestToast()));

        // Opened again, the screen lists the stored licence with its picture.
        Activity again = open("3");
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_select_license1)).getSelectedItemPosition());
        assertNotNull(((BitmapDrawable) ((ImageView) again.findViewById(R.id.iv_license1)).getDrawable()).getBitmap());

        again.findViewById(R.id.iv_delete1).performClick();
        ScreenHarness.waitFor(() -> again.findViewById(R.id.layout_license1).getVisibility() == View.GONE);
        // A third open shows row 1's add button again, so the delete reached the backend.
        assertEquals(View.VISIBLE, open("3").findViewById(R.id.iv_add1).getVisibility());
    }

    @Test
    public void aRejectedUploadIsToldAndNotSaved() throws Exception {
        ScreenHarness.pointAtBackend();
        // The backend knows no user 99 and refuses its upload.
        Activity screen = open("99");
        pick(screen, 1);
        ((Spinner) screen.findViewById(R.id.spinner_select_license1)).setSelection(2);
        screen.findViewById(R.id.btn_save).performClick();
        ScreenHarness.waitFor(() -> screen.getString(R.string.error_save_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is dismissed on failure as well as on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Row 0 keeps SaveLicense "0"; the concatenation compares whatever type the map holds as
        // text.
        assertEquals("0", "" + ((CertificationActivity) screen).dataList.get(0).get(XmlMessage.SaveLicense));
    }

    @Test
    public void aFailedLicenceListLeavesOneBlankRow() throws Exception {
        // Binding and then closing an ephemeral port leaves an address that refuses connections,
        // so the licence list request fails quickly.
        ServerSocket socket = new ServerSocket(0);
        AppData.HOST = "http://127.0.0.1:" + socket.getLocalPort() + "/SantamariaWcfService/";
        socket.close();
        try {
            // open waits for the progress dialog to close.
            Activity screen = open("3");
            assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_license1).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.layout_license2).getVisibility());
        } finally {
            // Restores HOST for later tests even when the assertions fail.
            ScreenHarness.pointAtBackend();
        }
    }

    @Test
    public void aRepeatedLicenceTypeBesideAnUnchosenRowIsClearedInItsRow() throws Exception {
        ScreenHarness.pointAtBackend();
        CertificationActivity screen = (CertificationActivity) open("3");
        screen.findViewById(R.id.tv_addition).performClick();
        // Two additions give three rows.
        screen.findViewById(R.id.tv_addition).performClick();
        // Row 1 has no type; row 2 takes 3, row 3 takes 2, then row 2 takes 2 as well.
        Spinner second = screen.findViewById(R.id.spinner_select_license2);
        second.setSelection(3);
        // Each selection is followed by an idle so the spinner's selection callback runs before
        // the next change.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.spinner_select_license3)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        second.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("동일한 자격증분야입니다.", ShadowToast.getTextOfLatestToast());
        // The repeated type is undone in the row that just chose it: the spinner is back at 0 and
        // its data entry, dataList index 1, holds "0".
        assertEquals(0, second.getSelectedItemPosition());
        assertEquals("0", screen.dataList.get(1).get(XmlMessage.LicenseType));
    }
}
