/*
 * Shows a full-width yes/no confirmation dialog with a message line, an OK button, a No button and
 * a close icon. The caller sets the message and the OK handler before the dialog is first shown,
 * because onCreate reads both only once while it builds the views. No, the close icon and back all
 * just dismiss the dialog, and taps outside it never close it.
 */
package com.garvilix.santamaria.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilix.santamaria.R;

public class CheckPopup extends Dialog {

    protected Context context;
    private Button btnNo;
    private Button btnOk;
    private ImageView btnClose;
    private TextView comment;
    /**
     * Default prompt, shown when setComment is not called before the first show.
     */
    private String text = "삭제하시겠습니까?";
    private View.OnClickListener okListener;

    public CheckPopup(Context context) {
        super(context);
        this.context = context;
    }

    public void setBtnListener(View.OnClickListener okListener){
        this.okListener = okListener;
    }

    public void setComment(String text){
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The untitled window has to be requested before setContentView fixes the window features;
        // the transparent background lets the layout draw its own frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_check);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        init();
    }

    protected void init(){
        btnClose = (ImageView) findViewById(R.id.iv_close);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnNo = (Button) findViewById(R.id.btn_no);
        comment = (TextView) findViewById(R.id.tv_name);
        comment.setText(text);
        setCanceledOnTouchOutside(false);

        // With no listener set this button does nothing, and the caller's listener must dismiss
        // the dialog itself if it should close.
        btnOk.setOnClickListener(okListener);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super skips the dialog's own outside-touch handling, so
        // taps outside the window are ignored.
        return false;
    }

}
