/*
 * Base activity with helpers its screens share: menu inflation, the regular font for a view,
 * toasts, and one progress dialog kept in a field. The toast and progress helpers post their work
 * with runOnUiThread, so the progressDialog field is read and written only on the main thread.
 */
package com.garvilix.santamaria.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens: the shared menu inflation, font, toast and progress dialog. Toasts
 * and the progress dialog may be called from any thread; they run on the main thread.
 */
public class BasicFragmentActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    /**
     * Empty here and never called by this class. Screens that build their content in steps
     * override it and call it themselves.
     */
    protected void setContent() {
    }

    /**
     * Inflates the layout without attaching it; the caller adds the view where it belongs.
     */
    protected View setMenu(int layoutRes) {
        // With a null parent, the root's layout parameters from the XML are not applied until the
        // caller adds the view to a parent.
        return LayoutInflater.from(this).inflate(layoutRes, null);
    }

    // Views that are not text views (buttons and edit texts are) are left as they are.
    protected void setFont(Context context, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf"));
        }
    }

    public void sendToast(final Context context, final String msg) {
        runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * Shows the progress dialog unless it already shows, so repeated calls leave one dialog.
     */
    public void showProgress(final Context context) {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("잠시만 기다려주세요.");
            // Not cancelable, so the back key does not close it and every show needs a matching
            // dismissProgress.
            progressDialog.setCancelable(false);
            progressDialog.show();
        });
    }

    // Does nothing when no dialog shows.
    public void dismissProgress() {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared even when the dialog was not showing, so the next showProgress builds a new
            // dialog.
            progressDialog = null;
        });
    }
}
