/*
 * Hosts a single WebView that opens AppData.AUTH_URL with JavaScript, cookies (including
 * third-party cookies on Lollipop and later) and mixed content enabled. It also exposes a
 * JavaScriptInterface under the name "Android", so page script can call back into this activity.
 * The inner WebChromeClient turns page alert() calls into native dialogs that cannot be cancelled.
 * However the screen is closed, finish() reports RESULT_OK with an empty Intent, so the caller
 * learns only that it returned, not any outcome.
 */
package com.garvilix.santamaria.activity.new_activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.JavaScriptInterface;
import com.garvilix.santamaria.util.CustomLog;

public class WebviewActivity extends AppCompatActivity {
    /**
     * Held so the inner chrome client can build dialogs with the activity as context, because
     * inside that class "this" refers to the client.
     */
    final Context myApp = this;
    private WebView mWebView;
    private int type = 0;
    private String jsonAddress = "";
    private String getResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        init();
    }

    protected void init() {
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Method to call webview cookies
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new setWebChromClient()) ;

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Added before loadUrl so the first page loaded already sees the "Android" object; the
        // interface receives this activity as both of its arguments.
        mWebView.addJavascriptInterface(new JavaScriptInterface(this,this), "Android");
        mWebView.loadUrl(AppData.AUTH_URL);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only logs the verification flag and phone number it is given; nothing is stored or passed
     * back to the caller.
     */
    public void getResult(String isRusult, String phoneNum){
        CustomLog.d("webviewactivity isRusult :" + isRusult);
        CustomLog.d("webviewactivity phoneNum :" + phoneNum);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        CustomLog.d("webviewactivity onBackpress");
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        finish();
        super.onBackPressed();
    }

    private class setWebChromClient extends WebChromeClient {
        /**
         * Returning true tells the WebView the alert is handled here. Page script stays blocked
         * until result.confirm() runs, and because the dialog cannot be cancelled, the OK button
         * is the only way to release it.
         */
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            CustomLog.d("==> " + url);
            CustomLog.d("==> " + message);
            CustomLog.d("==> " + result);
            new AlertDialog.Builder(myApp)
                    .setTitle("AlertDialog")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();

            return true;
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
