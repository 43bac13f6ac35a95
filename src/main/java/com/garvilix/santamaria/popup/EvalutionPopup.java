/*
 * Collects a one-to-five star rating and a written review for an institution and posts them to the
 * server as XML. The caller sets the user and institution identifiers and an optional listener
 * before showing the dialog. onCreate builds the views, and setImageViewClick keeps the stars, the
 * shared point field and the rating caption in step. The submit button sends point and the typed
 * text through sendMsg. The reply is handled on the main thread, where a true result closes the
 * dialog and anything else leaves it open.
 */
package com.garvilix.santamaria.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.SpinnerAdapter;

import java.io.StringWriter;

public class EvalutionPopup extends Dialog {

    private Context context;
    private static Typeface mTypeface;
    private RelativeLayout btnClose;
    protected Button btnSubmit;
    private ImageView btnStar1;
    private ImageView btnStar2;
    private ImageView btnStar3;
    private ImageView btnStar4;
    private ImageView btnStar5;
    private Spinner spEvaluation;
    private EditText editContent;
    private TextView tvComment;
    private View.OnClickListener okListener;
    private String userSeq;
    private String institutionSeq;
    private XmlMessage xmlMessage;
    /**
     * Current rating, 0 until a star is tapped; if the user submits without choosing, 0 is sent as
     * is.
     */
    private int point = 0;

    public EvalutionPopup(Context context) {
        super(context);
        this.context = context;
    }

    public void setBtnListener(View.OnClickListener okListener){
        this.okListener = okListener;
    }

    public void setInstitutionSeq(String institutionSeq){
        this.institutionSeq = institutionSeq;
    }

    public void setUserSeq(String userSeq){
        this.userSeq = userSeq;
    }

    // The stars give the rating; the layout has no spinner.
    public int getEvalution(){
        return point;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_evalution);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        init();
    }

    protected void init(){
        xmlMessage = new XmlMessage();
        btnClose = (RelativeLayout) findViewById(R.id.layout_close);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        editContent = (EditText) findViewById(R.id.edit_content);
        btnStar1 = (ImageView) findViewById(R.id.btn_star1);
        btnStar2 = (ImageView) findViewById(R.id.btn_star2);
        btnStar3 = (ImageView) findViewById(R.id.btn_star3);
        btnStar4 = (ImageView) findViewById(R.id.btn_star4);
        btnStar5 = (ImageView) findViewById(R.id.btn_star5);
        setCanceledOnTouchOutside(false);

        // Stars must be passed in left-to-right order, because the click handler lights indices 0
        // through the tapped one.
        setImageViewClick(new ImageView[]{btnStar1, btnStar2, btnStar3, btnStar4, btnStar5}, 1);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
                // The caller's listener runs right after the request is started and before any
                // reply arrives, so it cannot tell whether the review was stored.
                if (okListener != null) okListener.onClick(v);
            }
        });
    }

    protected void sendMsg(){
        String url = AppData.HOST + XmlMessage.InsertReview;
        String comment = editContent.getText().toString();
        // point is sent as its decimal text, e.g. three stars send "3".
        StringWriter sw = xmlMessage.sendInsertReview(userSeq, institutionSeq, ""+point, comment);

        final HttpConnect httpConnect = new HttpConnect();
        httpConnect.setConnectUrl(url);
        httpConnect.setParams(sw);
        httpConnect.connectXmlPost(new HttpCallback(){
            @Override
            public void onFailure(int responseCode, String responseMessage) {
                CustomLog.d("onFailure");
                // Only the log line reports this failure; nothing is shown to the user.
                Handler h = new Handler(Looper.getMainLooper());
                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                h.postDelayed(r, 0);
            }

            @Override
            public void onFailure(final String responseMessage) {
                // Posting to a main-looper Handler makes the toast run on the UI thread, whichever
                // thread delivers the callback.
                Handler h = new Handler(Looper.getMainLooper());
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, responseMessage, Toast.LENGTH_SHORT).show();
                    }
                };
                h.postDelayed(r, 0);
            }

            @Override
            public void onResponse(final String xml) {
                Handler h = new Handler(Looper.getMainLooper());
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Object[] o = xmlMessage.recvResultModel(xml);
                            if( o != null ){
                                // The second element of the parsed result decides success.
                                // Boolean.parseBoolean yields true only for the text "true" in any
                                // letter case, so "TRUE" closes the dialog, while "1", "yes" or
                                // null shows the failure toast.
                                boolean result = Boolean.parseBoolean((o[1])+"");
                                if( result ){
                                    dismiss();
                                }else{
                                    Toast.makeText(context, "등록 실패하였습니다.", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                // A null parse result, and any exception below such as a too-short
                                // array, only logs and keeps the dialog open.
                                CustomLog.d("InsertReview fail");
                            }
                        }catch (Exception e){
                            CustomLog.d("e.getMessage=> " + e.getMessage());
                        }
                    }
                };
                h.postDelayed(r, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the default back handling, which cancels the dialog.
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super skips the dialog's own outside-touch handling, so
        // taps outside the window are ignored.
        return false;
    }


    protected void setImageViewClick(final ImageView[] iv, final int flag){

        // Single-element arrays hold the rating and the first-star toggle state so that the
        // anonymous listeners can change them; all five listeners share the same two arrays.
        final int[] tmp = {0};
        final boolean[] check = {false};

        // Exactly five stars are wired, so iv needs at least five entries.
        for(int i=0; i<5; i++){
            final int finalI = i;
            iv[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap clears all stars first and then relights only those for the new
                    // rating.
                    iv[0].setImageResource(R.drawable.icon_star_off);
                    iv[1].setImageResource(R.drawable.icon_star_off);
                    iv[2].setImageResource(R.drawable.icon_star_off);
                    iv[3].setImageResource(R.drawable.icon_star_off);
                    iv[4].setImageResource(R.drawable.icon_star_off);

                    // first star toggles; any other star fills up to itself
                    if( finalI == 0 ){
                        // check records whether the last tap lit the first star alone. Tapping
                        // that star again goes from 1 star to 0, while after a tap on a higher
                        // star it starts again at 1.
                        if( ! check[0] ){
                            tmp[0] = 1;
                            iv[0].setImageResource(R.drawable.icon_star_on);
                            check[0] = true;
                        }else{
                            tmp[0] = 0;
                            check[0] = false;
                        }

                    }else{
                        // Tapping index 3 lights indices 0 to 3 and leaves tmp at 4; check is
                        // reset so that a later tap on the first star gives 1 rather than 0.
                        for(int b=0; b <= finalI; b=b+1){
                            tmp[0] = b+1;
                            check[0] = false;
                            iv[b].setImageResource(R.drawable.icon_star_on);
                        }
                    }
                    point = tmp[0];

                    String comm = "";

                    // Ratings 0, 1 and 2 all fall to the default caption; 3, 4 and 5 each have
                    // their own.
                    switch (point){
                        default:
                            comm = "별로에요";
                            break;
                        case 3:
                            comm = "보통이에요";
                            break;
                        case 4:
                            comm = "좋아요";
                            break;
                        case 5:
                            comm = "최고에요";
                            break;
                    }

                    // The caption puts the number before the label, which is in parentheses.
                    tvComment.setText(point + "점("+comm+")");
                }
            });
        }
    }

    /**
     * Fills a spinner from a string array using the platform's simple item layouts and preselects
     * index order without animation; selections are not acted on.
     */
    protected void setSpin(Spinner sp, String[] obj, int order){

        SpinnerAdapter adapter = new SpinnerAdapter(context,
                android.R.layout.simple_spinner_item, obj);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp.setAdapter(adapter);
        sp.setSelection(order, false);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
