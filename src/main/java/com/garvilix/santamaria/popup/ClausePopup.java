/*
 * Shows a WebView that loads AppData.PRIVATE_URL, with a close button that dismisses. The window
 * is set up like the other popups: no title, a transparent background, full width and content
 * height.
 */
package com.garvilix.santamaria.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;

/**
 * The terms of use, loaded from AppData.PRIVATE_URL.
 */
public class ClausePopup extends Dialog {

    protected Context context;
    private WebView webView;
    private Button btnClose;

    public ClausePopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_clause);
        // The attributes are changed after setContentView and written back with setAttributes, so
        // that the window applies them.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        init();
    }

    protected void init() {
        webView = (WebView) findViewById(R.id.webview);
        btnClose = (Button) findViewById(R.id.btn_close);
        // The request starts in init, which runs on the first show and not when the popup is
        // constructed.
        webView.loadUrl(AppData.PRIVATE_URL);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
