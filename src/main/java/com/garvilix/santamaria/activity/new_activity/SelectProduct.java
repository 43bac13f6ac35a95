/*
 * Shows a grid of twelve product check boxes and, on OK, posts the customer data received from the
 * previous screen together with the checked box indices as an InsertSurvey request. onCreate
 * builds the frame, calls setContent to inflate the boxes, then reads the intent extras that
 * sendMsg and the back action reuse. A successful response stores a preference flag, returns
 * RESULT_OK with the user id and finishes. Back relaunches SelectActivity with the unchanged
 * extras so that screen can refill its form.
 */
package com.garvilix.santamaria.activity.new_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.PrefUtil;

import java.io.StringWriter;

public class SelectProduct extends BasicFragmentActivity implements View.OnClickListener {
    private RelativeLayout content, layoutOk, layoutBack, layoutClose;
    private ImageView ivTitle;
    private View view;
    private XmlMessage xmlMessage;
    private PrefUtil pref;

    /**
     * Must match the number of cb_pdN ids in the product layout, since setContent resolves exactly
     * this many.
     */
    private final int CheckBoxSize = 12;
    private CheckBox[] cb = new CheckBox[CheckBoxSize];

    private String userSeq = "", birth = "", area = "", aDongCode = "";
    private boolean isLongtermCare = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_);

        xmlMessage = new XmlMessage();
        pref = new PrefUtil(this);

        ivTitle = findViewById(R.id.iv_title_img);
        content = findViewById(R.id.layout_content);
        layoutOk = findViewById(R.id.layout_ok);
        layoutBack = findViewById(R.id.layout_back);
        layoutClose = findViewById(R.id.layout_close);
        layoutOk.setVisibility(View.VISIBLE);

        layoutOk.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // setContent runs before the extras are read. This is fine only because it does not use
        // userSeq, birth, area or aDongCode.
        setContent();

        userSeq = getIntent().getStringExtra(XmlMessage.UserSeq);
        birth = getIntent().getStringExtra(XmlMessage.Birthday);
        area = getIntent().getStringExtra(XmlMessage.PreferenceArea);
        aDongCode = getIntent().getStringExtra(XmlMessage.ADongCode);
        isLongtermCare = getIntent().getBooleanExtra(XmlMessage.IsLongtermCare, false);
    }

    @Override
    protected void setContent() {
        view = setMenu(R.layout.layout_product_select);
        content.addView(view);

        // check boxes are named cb_pd1 .. cb_pd12 in the layout
        for (int i = 0; i < CheckBoxSize; i++) {
            // Ids are resolved by name: index i gets cb_pd(i+1), so cb[0] is cb_pd1. A missing
            // name yields id 0 and a null entry, which onClick would dereference.
            int id = view.getResources().getIdentifier("cb_pd" + (i+1), "id", getPackageName());
            // The activity-level findViewById works here because the inflated view was already
            // added to content.
            cb[i] = findViewById(id);
        }

        ivTitle.setImageResource(R.drawable.text_product_select);
    }

    @Override
    public void onClick(View v) {
        if (v == layoutOk) {
            String sel = "";
            // Collects zero-based indices, so checking cb_pd1 and cb_pd3 yields "0,2" after the
            // trailing comma is removed. With nothing checked, an empty string is still sent.
            for (int i = 0 ; i < CheckBoxSize ; i++) {
                if (cb[i].isChecked()) {
                    sel = sel + i + ",";
                }
            }
            if (!sel.equals("")) {
                if (sel.charAt(sel.length() - 1) == ',') {
                    sel = sel.substring(0, sel.length() - 1);
                }
                CustomLog.d(" ====== > " + sel);
            }

            sendMsg(sel);
        } else if (v == layoutBack) {
            Intent intent = new Intent(this, SelectActivity.class);
            intent.putExtra(XmlMessage.UserSeq, userSeq);
            intent.putExtra("PAGE_SELECT", AppData.PAGE_MAIN_SERVICE);
            intent.putExtra(XmlMessage.ADongCode, aDongCode);
            intent.putExtra(XmlMessage.Birthday, birth);
            intent.putExtra(XmlMessage.PreferenceArea, area);
            intent.putExtra(XmlMessage.IsLongtermCare, isLongtermCare);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends the survey with the birthday, the long-term-care flag as "true"/"false", the address
     * codes, a fixed "0" and the index list in msg. Callbacks re-post their work to the main
     * looper so toasts and finish run on the UI thread.
     */
    protected void sendMsg(String msg) {
        CustomLog.d("< InsertSurvey >");

        String sURL = AppData.HOST + XmlMessage.InsertSurvey;
        StringWriter sendXml = xmlMessage.sendCommendModel(userSeq, birth, "" + isLongtermCare, aDongCode, "0", msg);

        HttpConnect http = new HttpConnect();
        http.setConnectUrl(sURL);
        http.setParams(sendXml);
        http.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, final String errorMessage) {
                CustomLog.d("onFailure");

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 0);
            }

            @Override
            public void onFailure(final String s) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToast(SelectProduct.this, s);
                    }
                }, 0);
            }

            @Override
            public void onResponse(final String xml) {
                // The response is handled after a 1000 ms delay rather than at once.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Index 1 is read as a Boolean success flag and index 0 as the message
                            // shown on failure. A null result counts as a connection error with
                            // code 1313.
                            Object[] arrObj = xmlMessage.recvResultModel(xml);
                            if (arrObj == null) {
                                CustomLog.d("fail");
                                sendToast(SelectProduct.this, "ERROR CODE: [1313]" + getString(R.string.error_connect_fail));
                            } else {
                                if ((boolean) arrObj[1]) {
                                    CustomLog.d("success");
                                    sendToast(SelectProduct.this, "요청이 완료되었습니다.");

                                    Intent intent = new Intent();
                                    intent.putExtra(XmlMessage.UserSeq, userSeq);
                                    intent.putExtra("caremore", "caremore");
                                    // Marks the request as completed in preferences as well as in
                                    // the result intent.
                                    pref.setPrefData("caremore", "caremore");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    sendToast(getApplicationContext(), "" + arrObj[0]);
                                }
                            }

                        } catch (Exception e) {
                            // Any failure while parsing or casting the response is only logged, so
                            // the screen stays open with no toast.
                            CustomLog.d("e.getMessage=> " + e.getMessage());
                        }
                    }
                }, 1000);
            }
        });
    }
}
