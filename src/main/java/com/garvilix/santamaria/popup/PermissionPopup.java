/*
 * Keeps the user on the popup until the confirm button runs the action the caller supplied.
 * onCreate builds the window and init attaches the stored listener.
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
import android.widget.Button;

import com.garvilix.santamaria.R;

/**
 * Says why the app asks for location, phone and storage. The confirm button's action comes from
 * the caller.
 */
public class PermissionPopup extends Dialog {

    protected Context context;
    private Button btnOk;
    private View.OnClickListener okListener;

    public PermissionPopup(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Call before the first show: init wires this listener once, inside onCreate. The button does
     * not dismiss by itself, so the listener must call dismiss.
     */
    public void setBtnListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_permission);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        init();
    }

    protected void init() {
        btnOk = (Button) findViewById(R.id.btn_ok);
        // A touch outside does not close it; the back key still can, since the cancelable setting
        // is left unchanged.
        setCanceledOnTouchOutside(false);
        // If setBtnListener was skipped, a null listener leaves the button with no action; a
        // listener set after onCreate is never attached.
        btnOk.setOnClickListener(okListener);
    }
}
