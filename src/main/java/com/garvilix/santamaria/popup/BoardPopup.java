/*
 * Shows a notice's subject and message. The setters only store text, and onCreate, which runs on
 * the first show, builds the window and copies the stored text into the views. The close button
 * only dismisses.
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
import android.widget.TextView;

import com.garvilix.santamaria.R;

/**
 * Shows one notice: its title and contents.
 */
public class BoardPopup extends Dialog {

    protected Context context;
    private TextView tvSubject;
    private TextView tvMsg;
    private Button btnClose;
    /**
     * Empty by default, so a popup shown without the setters displays blank text rather than null.
     */
    private String subject = "";
    private String msg = "";

    public BoardPopup(Context context) {
        super(context);
        this.context = context;
    }

    // Call before show: the texts are applied in onCreate.
    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the layout's own shape show; the width then spans the
        // screen while the height follows the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_board);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        init();
    }

    protected void init() {
        tvSubject = (TextView) findViewById(R.id.tv_subject);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        btnClose = (Button) findViewById(R.id.btn_close);
        tvSubject.setText(subject);
        tvMsg.setText(msg);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
