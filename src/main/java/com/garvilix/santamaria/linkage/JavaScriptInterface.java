/*
 * Exposes methods to script running in a WebView through @JavascriptInterface. Each instance is
 * built for either an AuthPopup or a WebviewActivity. result passes an outcome and phone number to
 * the activity and closes it, while the two dialog methods post their UI work to the main thread
 * through a Handler. The stored Context owns every dialog, so it must be one that can show
 * windows.
 */
package com.garvilix.santamaria.linkage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.garvilix.santamaria.activity.new_activity.WebviewActivity;
import com.garvilix.santamaria.popup.AuthPopup;
import com.garvilix.santamaria.util.CustomLog;

public class JavaScriptInterface {

    private Context mContext;
    private WebviewActivity webviewActivity;
    private AuthPopup authPopup;

    /**
     * Built this way, webviewActivity stays null, so only the dialog methods can be used; result
     * needs the other constructor.
     */
    public JavaScriptInterface(Context c, AuthPopup authPopup) {
        mContext = c;
        this.authPopup = authPopup;
    }

    public JavaScriptInterface(Context c, WebviewActivity webviewActivity){
        mContext = c;
        this.webviewActivity = webviewActivity;
    }

    @JavascriptInterface
    public void result(String isResult, String phoneNum) {
        CustomLog.d("MSG isReuslt===> " + isResult);
        CustomLog.d("MSG phoneNum===> " + phoneNum);
        // The result is handed over before finish(), so the activity still has it while it closes.
        webviewActivity.getResult(isResult, phoneNum);
        webviewActivity.finish();
    }

    /**
     * Script bridge calls come on the WebView's bridge thread, so the dialog is built and shown on
     * the main thread.
     */
    @JavascriptInterface
    public void showAlertDialog(final String title, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle(title);
                alertDialog.setMessage(msg);
                alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                alertDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void showProgressDialog() {
        // Bound to the main looper: the dialog is shown and dismissed there, not on the bridge
        // thread that calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progress = new ProgressDialog(mContext);
                progress.setMessage("로딩중입니다. (3초)");
                progress.setTitle("로딩중..");
                progress.setCanceledOnTouchOutside(false);
                progress.show();

                // The same main-looper handler schedules the dismiss 3000 ms after show, so the
                // dialog closes itself; setCanceledOnTouchOutside(false) keeps a tap outside from
                // closing it sooner.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                }, 3000); // 3초 딜레이
            }
        });
    }
}
