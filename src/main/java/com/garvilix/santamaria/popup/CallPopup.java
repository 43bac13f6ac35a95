/*
 * Shows AppData.CALL_NUMBER with call and close buttons. Subclasses reuse the same wiring by
 * passing their own layout to the protected constructor. onCreate runs on the first show, drops
 * the title bar and makes the window full width. init then binds the views by id, so a subclass
 * layout needs the same ids.
 */
package com.garvilix.santamaria.popup;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;

/**
 * Offers a call to AppData.CALL_NUMBER. The call is placed directly when CALL_PHONE is granted,
 * otherwise the dialer opens with the number.
 */
public class CallPopup extends Dialog {

    protected Context context;
    private int layoutRes;
    private TextView tvNumber;
    private Button btnCall;
    private Button btnClose;

    public CallPopup(Context context) {
        this(context, R.layout.popup_call);
    }

    // The layout must hold tv_number, btn_call and btn_close.
    protected CallPopup(Context context, int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(layoutRes);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        init();
    }

    protected void init() {
        tvNumber = (TextView) findViewById(R.id.tv_number);
        btnCall = (Button) findViewById(R.id.btn_call);
        btnClose = (Button) findViewById(R.id.btn_close);
        tvNumber.setText(AppData.CALL_NUMBER);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked at the moment of the tap, so a grant given after the
                // popup opened still counts; ACTION_CALL needs it, while ACTION_DIAL does not and
                // only fills in the dialer.
                boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                context.startActivity(new Intent(granted ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                        Uri.parse("tel:" + Uri.encode(AppData.CALL_NUMBER))));
                // Dismisses after starting the activity, whichever action was chosen.
                dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
