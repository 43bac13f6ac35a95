/*
 * A single screen drives each step of a multi-step selection flow. The int extra "PAGE_SELECT"
 * picks the title image, the menu labels, the highlighted choice and the previous and next
 * screens. Tapping a menu row records its position in val and fires the next button at once.
 * setData then turns that choice into request codes and the next or previous page type. putIntent
 * copies all of this state into the extras of the next activity, so each new instance rebuilds the
 * flow from its intent rather than from anything shared. On the last step, sendMsg posts the
 * collected answers to the server.
 */
package com.garvilix.santamaria.activity.new_activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectActivity extends BasicFragmentActivity implements View.OnClickListener{

    /**
     * Created in setContent; sendMsg uses it both to build the survey request and to parse the
     * reply.
     */
    private XmlMessage xmlMessage;

    private ImageView ivTitle;
    /**
     * The menu layout returned by setMenu. setLayout looks up the menu rows inside it, so it must
     * be assigned before any setLayout call.
     */
    private View view;
    private RelativeLayout content;
    /**
     * Row fields stay null until setLayout binds them. onClick relies on that null to skip rows
     * the current page does not show.
     */
    private RelativeLayout layoutMenu01 = null;
    private RelativeLayout layoutMenu02= null;
    private RelativeLayout layoutMenu03= null;
    private RelativeLayout layoutMenu04= null;
    private RelativeLayout layoutMenu05= null;
    private RelativeLayout layoutMenu06= null;
    private RelativeLayout layoutMenu07= null;
    private RelativeLayout layoutMenu08= null;

    private TextView tvMenu01 = null;
    private TextView tvMenu02 = null;
    private TextView tvMenu03 = null;
    private TextView tvMenu04 = null;
    private TextView tvMenu05 = null;
    private TextView tvMenu06 = null;
    private TextView tvMenu07 = null;
    private TextView tvMenu08 = null;

    /**
     * Clicked by the user, and also by onClick after every menu tap, so choosing an item advances
     * immediately.
     */
    private RelativeLayout btnNext;
    private RelativeLayout btnPre;
    private RelativeLayout layoutClose;
    private RelativeLayout layoutBack;

    private PrefUtil pref;

    /**
     * Starts as the page this instance shows, then is overwritten with nextPageType or prePageType
     * just before putIntent, so the launched screen receives the target page.
     */
    private int pageType = 0;
    /**
     * Assigned only in setData. It keeps the default 0 for pages whose case there does not set it.
     */
    private int prePageType = 0;
    private int nextPageType = 0;

    /**
     * "0" means nothing chosen yet. Otherwise it holds the 1-based position of the tapped row as a
     * string, e.g. "3" for the third row.
     */
    private String val = "0";

    private String userSeq = "";
    private String birth = "";
    private String area = "";
    private String aDongCode = "";
    /**
     * Request codes carried between screens. setData rewrites them, and setContent uses them to
     * re-highlight the earlier choice when a page is shown again.
     */
    private String requestService = "";
    private String optional = "";
    private boolean isLongtermCare = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls. setContent comes last
        // because it uses every view looked up here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_);

        pref = new PrefUtil(this);
        ivTitle = (ImageView) findViewById(R.id.iv_title_img);
        content = (RelativeLayout) findViewById(R.id.layout_content);
        layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        layoutClose= (RelativeLayout) findViewById(R.id.layout_close);
        btnNext = (RelativeLayout)findViewById(R.id.layout_next);
        btnPre = (RelativeLayout)findViewById(R.id.layout_pre);


        setContent();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the Typekit wrapper lets the library apply its configured
        // typefaces to this activity's views.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    /**
     * Reads the wizard state from the intent, builds the menu for the current page and wires the
     * next, back and close buttons. When pageType matches no case, resId stays 0, no rows are
     * bound, and both target classes stay null.
     */
    @Override
    protected void setContent() {
        Class preActivity = null;
        Class nextActivity = null;
        int resId = 0;

        xmlMessage = new XmlMessage();

        userSeq = getIntent().getStringExtra(XmlMessage.UserSeq);
        pageType = getIntent().getIntExtra("PAGE_SELECT", 0);
        aDongCode = getIntent().getStringExtra(XmlMessage.ADongCode);
        birth = getIntent().getStringExtra(XmlMessage.Birthday);
        area = getIntent().getStringExtra(XmlMessage.PreferenceArea);
        isLongtermCare = getIntent().getBooleanExtra(XmlMessage.IsLongtermCare, false);
        requestService = getIntent().getStringExtra(XmlMessage.RequestService);
        optional = getIntent().getStringExtra(XmlMessage.Optional);
        // Null extras become "" so the equals checks in the switch below cannot throw.
        requestService = requestService == null ? "" : requestService;
        optional = optional == null ? "" : optional;

        // setMenu must run before any setLayout call in the switch, since setLayout searches this
        // view.
        view = this.setMenu(R.layout.layout_menu);

        switch(pageType){
            case AppData.PAGE_INSTITUTION: // 장기요양기관
                nextActivity = InstitutionSearchActivity.class;
                try{
                    // The first four labels are fixed, however few categories are stored. Entries
                    // from index 4 on take CategoryName from the stored category JSON. If nothing
                    // is stored, no menu is bound.
                    String strCategory = pref.getPrefData(AppData.PREF_CATEGORY_INFO, "");
                    if(strCategory!=null&&!strCategory.equals("")) {
                        JSONArray array = new JSONArray(strCategory);
                        // The array holds at least four slots so the fixed labels fit even with
                        // fewer stored entries. For example, six stored entries give a six-slot
                        // array whose slots 4 and 5 come from the JSON.
                        String[] arr = new String[Math.max(array.length(), 4)];
                        arr[0] = "재가(방문,데이케어)";
                        arr[1] = "시설";
                        arr[2] = "전문병원";
                        arr[3] = "치매기관";
                        for (int i = 0; i < array.length(); i++) {
                            if(i>3){
                                JSONObject obj = (JSONObject) array.get(i);
                                // JSONObject.get throws JSONException when CategoryName is absent,
                                // which the catch below absorbs. In that case no menu is bound.
                                arr[i] = obj.get(XmlMessage.CategoryName)+"";
                            }
                        }
                        this.setLayout(arr.length, arr);
                    }
                }catch(JSONException e){ e.printStackTrace(); }
                resId = R.drawable.text_category_select;
                break;

            case AppData.PAGE_LAST: // 서비스 추천
                preActivity = SelectActivity.class;
                nextActivity = HomeActivity.class;
                // setLayout binds the rows from the count down to row 1, so tvMenu01 and
                // layoutMenu01 are non-null for the highlight below.
                this.setLayout(2, "리스트로 보기", "전문가추천");

                // The "getListview" extra restores the highlight on the first option when this
                // page is reopened.
                if(getIntent().getBooleanExtra("getListview", false) == true) { tvMenu01.setTextColor(Color.WHITE);
                    layoutMenu01.setBackgroundResource(R.drawable.rect_select_menu_on);
                }

                resId = R.drawable.text_commend_select;
                break;

            case AppData.PAGE_INSTITUTION_SERVICE: // 노인 요양공동생활가정
                preActivity = SelectActivity.class;
                nextActivity = SelectActivity.class;
                // optional "1" to "4" matches the row position directly, because setData stores
                // optional = val for this page.
                this.setLayout(4, "요양원", "노인요양공동생활가정", "단기보호", "주야간보호");
                if(optional.equals("1")) { tvMenu01.setTextColor(Color.WHITE);
                    layoutMenu01.setBackgroundResource(R.drawable.rect_select_menu_on);
                }else if(optional.equals("2")){ tvMenu02.setTextColor(Color.WHITE);
                    layoutMenu02.setBackgroundResource(R.drawable.rect_select_menu_on);
                }else if(optional.equals("3")){ tvMenu03.setTextColor(Color.WHITE);
                    layoutMenu03.setBackgroundResource(R.drawable.rect_select_menu_on);
                }else if(optional.equals("4")){ tvMenu04.setTextColor(Color.WHITE);
                    layoutMenu04.setBackgroundResource(R.drawable.rect_select_menu_on);
                }
                resId = R.drawable.text_service2_select;
                break;

            case AppData.PAGE_HOME_SERVICE: // 방문 요양 ( 방문요양 / 방문목욕 / 방문간호 )
                preActivity = SelectActivity.class;
                nextActivity = SelectActivity.class;
                this.setLayout(3, "방문요양", "방문목욕", "방문간호");
                // Rows 1 to 3 correspond to optional "5" to "7", because setData adds 4 to val on
                // this page. For example, choosing the second row stores "6", which re-highlights
                // row 2 here.
                if(optional.equals("5")) { tvMenu01.setTextColor(Color.WHITE);
                    layoutMenu01.setBackgroundResource(R.drawable.rect_select_menu_on);
                }else if(optional.equals("6")){ tvMenu02.setTextColor(Color.WHITE);
                    layoutMenu02.setBackgroundResource(R.drawable.rect_select_menu_on);
                }else if(optional.equals("7")){ tvMenu03.setTextColor(Color.WHITE);
                    layoutMenu03.setBackgroundResource(R.drawable.rect_select_menu_on);
                }
                resId = R.drawable.text_service2_select;
                break;

            case AppData.PAGE_ALZ: // 국가 치매기관
                preActivity = SelectActivity.class;
                nextActivity = SelectActivity.class;
                resId = R.drawable.text_service3_select;
                this.setLayout(2, "국가치매기관", "치매병원(검사/치료)");
                // setData stores optional = val for this page, so "1" and "2" map straight back to
                // rows 1 and 2.
                if(optional.equals("1")) { tvMenu01.setTextColor(Color.WHITE);
                    layoutMenu01.setBackgroundResource(R.drawable.rect_select_menu_on);
                }else if(optional.equals("2")){ tvMenu02.setTextColor(Color.WHITE);
                    layoutMenu02.setBackgroundResource(R.drawable.rect_select_menu_on);
                }
                break;

            case AppData.PAGE_PLACE: // 집 or 시설
                preActivity = SelectActivity.class;
                nextActivity = SelectActivity.class;
                resId = R.drawable.text_place_select;
                this.setLayout(2, "집에서 받고 싶어요.", "시설에 모시고 싶어요.");
                // The codes are swapped relative to the rows. setData writes requestService "2"
                // for row 1 and "1" for row 2, so each code re-highlights the row that produced
                // it.
                if(requestService.equals("2")){ tvMenu01.setTextColor(Color.WHITE);
                    layoutMenu01.setBackgroundResource(R.drawable.rect_select_menu_on);
                }else if(requestService.equals("1")){ tvMenu02.setTextColor(Color.WHITE);
                    layoutMenu02.setBackgroundResource(R.drawable.rect_select_menu_on);
                }
                break;

            case AppData.PAGE_MAIN_SERVICE: // 돌봄 or 용품 or 치매 상담
                preActivity = SelectCustomerInfo.class;
                nextActivity = SelectActivity.class;
                resId = R.drawable.text_service1_select;
                this.setLayout(3, "돌봄이 필요합니다.", "용품이 필요합니다.", "치매 상담이 필요합니다.");
                // Choosing row 1 leads to the place page, which writes "1" or "2", so either code
                // restores row 1. Row 3 writes "3" in setData.
                if(requestService.equals("1")||requestService.equals("2")){ tvMenu01.setTextColor(Color.WHITE);
                    layoutMenu01.setBackgroundResource(R.drawable.rect_select_menu_on);
                }else if(requestService.equals("4")){ tvMenu02.setTextColor(Color.WHITE);
                    layoutMenu02.setBackgroundResource(R.drawable.rect_select_menu_on);
                }else if(requestService.equals("3")){ tvMenu03.setTextColor(Color.WHITE);
                    layoutMenu03.setBackgroundResource(R.drawable.rect_select_menu_on);
                }
                break;
        }



        ivTitle.setImageResource(resId);
        // The menu view is added only after its rows have been bound and highlighted.
        content.addView(view);

        // The local copy is required because the anonymous listener can only capture effectively
        // final locals.
        final Class finalNext = nextActivity;
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no row chosen, the user sees a "please select" toast and stays on the page.
                if(val.equals("0")){
                    sendToast(getApplicationContext(), "선택해주세요.");
                    return;
                }

                // putIntent writes the raw val as CategoryCode. The swap below and the putExtra
                // after it overwrite that value and replace SEARCH_INPUTDATA with SEARCH_CATEGORY.
                // For example, tapping the first row sends CategoryCode "2", while rows 5 and
                // above pass through unchanged.
                if(pageType == AppData.PAGE_INSTITUTION){
                    Intent listIntent = new Intent(getApplicationContext(), finalNext);
                    listIntent = putIntent(listIntent);
                    if(val.equals("1")) {
                        val = "2";
                    }else if(val.equals("2")){
                        val = "1";
                    }else if(val.equals("3")){
                        val = "4";
                    }else if(val.equals("4")){
                        val = "3";
                    }
                    listIntent.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_CATEGORY);
                    listIntent.putExtra(XmlMessage.CategoryCode, val);
                    startActivity(listIntent);
                    // Finishing keeps this step out of the back stack. The back button instead
                    // reopens the previous step explicitly.
                    finish();
                }else if(pageType == AppData.PAGE_LAST) {
                    // The first option opens the list screen with all collected state. The second
                    // submits the survey through sendMsg, and the screen stays open until a
                    // successful reply finishes it.
                    if (val == "1") { // 리스트로
                        Intent listIntent = new Intent(getApplicationContext(), InstitutionListActivity.class);
                        listIntent = putIntent(listIntent);
                        startActivity(listIntent);
                        finish();
                    } else if (val == "2") { // 전문가 추천
                        sendMsg();
                    }
                }else{
                    // setData must run while pageType still names the current page, because it
                    // reads val against that page to fill requestService, optional and
                    // nextPageType.
                    setData(pageType);
                    Intent nextIntent = new Intent(getApplicationContext(), finalNext);
                    // Choosing products on the main page goes to SelectProduct instead of
                    // finalNext. pageType is switched to nextPageType first, so putIntent passes
                    // PAGE_PRODUCT.
                    if(pageType == AppData.PAGE_MAIN_SERVICE&&val.equals("2")) {

                        Intent intent = new Intent(getApplicationContext(), SelectProduct.class);
                        pageType = nextPageType;
                        intent = putIntent(intent);
                        startActivityForResult(intent, 5555);
                        finish();

                    }else{
                        // Example: on PAGE_PLACE with val "1", setData sets requestService "2" and
                        // nextPageType PAGE_HOME_SERVICE. The new SelectActivity therefore opens
                        // on the home-service menu.
                        pageType = nextPageType;
                        nextIntent = putIntent(nextIntent);
                        startActivity(nextIntent);
                        finish();
                    }
                }
            }
        });

        // Close just ends this screen without passing any state on.
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // Captured for the back listener. It is SelectCustomerInfo on the main page and
        // SelectActivity on the other pages that set it.
        final Class finalPre = preActivity;
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The institution page has no preActivity, so back only finishes it.
                if(pageType == AppData.PAGE_INSTITUTION){
                    finish();
                }else {
                    // setData is called here mainly for prePageType, which it derives from the
                    // current page and, on the last page, from requestService. It also rewrites
                    // the carried codes from whatever val holds.
                    setData(pageType);
                    pageType = prePageType;
                    Intent preIntent = new Intent(getApplicationContext(), finalPre);
                    preIntent = putIntent(preIntent);
                    startActivity(preIntent);
                    finish();
                }
            }
        });

    }

    /**
     * The cases fall through on purpose: a count of n binds rows n down to 1. For example,
     * setLayout(3, a, b, c) enters at case 3, gives row 3 the text c, then binds rows 2 and 1.
     * menuName needs at least count entries, and rows above count keep their null fields.
     */
    protected void setLayout(int count, String... menuName){
        switch(count){
            case 8:
                tvMenu08 = (TextView) view.findViewById(R.id.tv_menu08);
                layoutMenu08 = (RelativeLayout) view.findViewById(R.id.layout_menu08);
                tvMenu08.setText(menuName[7]);
                layoutMenu08.setOnClickListener(this);
                layoutMenu08.setVisibility(View.VISIBLE);
                setFont(getApplicationContext(), tvMenu08);
            case 7:
                tvMenu07 = (TextView) view.findViewById(R.id.tv_menu07);
                layoutMenu07 = (RelativeLayout) view.findViewById(R.id.layout_menu07);
                tvMenu07.setText(menuName[6]);
                layoutMenu07.setOnClickListener(this);
                layoutMenu07.setVisibility(View.VISIBLE);
                setFont(getApplicationContext(), tvMenu07);
            case 6:
                tvMenu06 = (TextView) view.findViewById(R.id.tv_menu06);
                layoutMenu06 = (RelativeLayout) view.findViewById(R.id.layout_menu06);
                tvMenu06.setText(menuName[5]);
                layoutMenu06.setOnClickListener(this);
                layoutMenu06.setVisibility(View.VISIBLE);
                setFont(getApplicationContext(), tvMenu06);
            case 5:
                tvMenu05 = (TextView) view.findViewById(R.id.tv_menu05);
                layoutMenu05 = (RelativeLayout) view.findViewById(R.id.layout_menu05);
                tvMenu05.setText(menuName[4]);
                layoutMenu05.setOnClickListener(this);
                layoutMenu05.setVisibility(View.VISIBLE);
                setFont(getApplicationContext(), tvMenu05);
            case 4:
                tvMenu04 = (TextView) view.findViewById(R.id.tv_menu04);
                layoutMenu04 = (RelativeLayout) view.findViewById(R.id.layout_menu04);
                tvMenu04.setText(menuName[3]);
                layoutMenu04.setVisibility(View.VISIBLE);
                layoutMenu04.setOnClickListener(this);
                setFont(getApplicationContext(), tvMenu04);
            case 3:
                tvMenu03 = (TextView) view.findViewById(R.id.tv_menu03);
                layoutMenu03 = (RelativeLayout) view.findViewById(R.id.layout_menu03);
                tvMenu03.setText(menuName[2]);
                layoutMenu03.setOnClickListener(this);
                layoutMenu03.setVisibility(View.VISIBLE);
                setFont(getApplicationContext(), tvMenu03);
            case 2:
                tvMenu02 = (TextView) view.findViewById(R.id.tv_menu02);
                layoutMenu02 = (RelativeLayout) view.findViewById(R.id.layout_menu02);
                tvMenu02.setText(menuName[1]);
                layoutMenu02.setOnClickListener(this);
                layoutMenu02.setVisibility(View.VISIBLE);
                setFont(getApplicationContext(), tvMenu02);
            case 1:
                tvMenu01 = (TextView) view.findViewById(R.id.tv_menu01);
                layoutMenu01 = (RelativeLayout) view.findViewById(R.id.layout_menu01);
                tvMenu01.setText(menuName[0]);
                layoutMenu01.setOnClickListener(this);
                layoutMenu01.setVisibility(View.VISIBLE);
                setFont(getApplicationContext(), tvMenu01);
        }
    }

    /**
     * The parameter shadows the field and is always passed the field's current value. Any
     * exception is caught and dropped, so fields set before a throw keep their new values.
     */
    protected void setData(int pageType){
        try {
            switch (pageType) {
                case AppData.PAGE_MAIN_SERVICE: // 서비스 종류 선택
                    // Row 1 leaves requestService for the place page to decide. Rows 2 and 3 fix
                    // it to "0" and "3". optional is cleared in every case because the later pages
                    // set it.
                    if (val.equals("1")) {
                        nextPageType = AppData.PAGE_PLACE;
                    } else if (val.equals("2")) {
                        requestService = "0";
                        nextPageType = AppData.PAGE_PRODUCT;
                    } else if (val.equals("3")) {
                        requestService = "3";
                        nextPageType = AppData.PAGE_ALZ;
                    }
                    optional = "";

                    break;

                case AppData.PAGE_PLACE: // 집 or 시설
                    // Home care is requestService "2" and facility care is "1", which is the
                    // mapping the PAGE_PLACE highlight in setContent reads back.
                    if (val.equals("1")) {
                        requestService = "2";
                        nextPageType = AppData.PAGE_HOME_SERVICE;
                    } else if (val == "2") {
                        requestService = "1";
                        nextPageType = AppData.PAGE_INSTITUTION_SERVICE;
                    }
                optional = "";
                prePageType = AppData.PAGE_MAIN_SERVICE;
                break;

                case AppData.PAGE_ALZ: //국가치매기관
                    // The chosen row number becomes the optional code, e.g. row 2 gives optional
                    // "2".
                    optional = val;
                    prePageType = AppData.PAGE_MAIN_SERVICE;
                    nextPageType = AppData.PAGE_LAST;
                    break;

                case AppData.PAGE_HOME_SERVICE: //방문요양
                    // Offsetting by 4 keeps home-service codes apart from the institution codes 1
                    // to 4. For example, val "3" gives optional "7".
                    optional = (Integer.parseInt(val) + 4) + "";
                    prePageType = AppData.PAGE_PLACE;
                    nextPageType = AppData.PAGE_LAST;
                    break;

                case AppData.PAGE_INSTITUTION_SERVICE: //노인요양
                    optional = val;
                    prePageType = AppData.PAGE_PLACE;
                    nextPageType = AppData.PAGE_LAST;
                    break;

                case AppData.PAGE_LAST: //추천받기
                    // The back target follows the branch that led here: "1" goes to the
                    // institution services, "2" to home services, and anything else, such as "3",
                    // to the dementia page.
                    if (requestService.equals("1")) {
                        prePageType = AppData.PAGE_INSTITUTION_SERVICE;
                    } else if (requestService.equals("2")) {
                        prePageType = AppData.PAGE_HOME_SERVICE;
                    } else {
                        prePageType = AppData.PAGE_ALZ;
                    }
                    break;


            }
        }catch(Exception e){e.getMessage();}
    }

    /**
     * First resets every bound row to the unselected colours, then marks the tapped row. The null
     * checks skip rows the current page never bound.
     */
    @Override
    public void onClick(View v) {

        if(layoutMenu01!=null) {
            tvMenu01.setTextColor(getResources().getColor(R.color.tv_menu_color));
            layoutMenu01.setBackgroundResource(R.drawable.rect_select_menu_off);
        }
        if(layoutMenu02!=null) {
            tvMenu02.setTextColor(getResources().getColor(R.color.tv_menu_color));
            layoutMenu02.setBackgroundResource(R.drawable.rect_select_menu_off);
        }
        if(layoutMenu03!=null) {
            tvMenu03.setTextColor(getResources().getColor(R.color.tv_menu_color));
            layoutMenu03.setBackgroundResource(R.drawable.rect_select_menu_off);
        }
        if(layoutMenu04!=null) {
            tvMenu04.setTextColor(getResources().getColor(R.color.tv_menu_color));
            layoutMenu04.setBackgroundResource(R.drawable.rect_select_menu_off);
        }
        if(layoutMenu05!=null) {
            tvMenu05.setTextColor(getResources().getColor(R.color.tv_menu_color));
            layoutMenu05.setBackgroundResource(R.drawable.rect_select_menu_off);
        }
        if(layoutMenu06!=null) {
            tvMenu06.setTextColor(getResources().getColor(R.color.tv_menu_color));
            layoutMenu06.setBackgroundResource(R.drawable.rect_select_menu_off);
        }
        if(layoutMenu07!=null) {
            tvMenu07.setTextColor(getResources().getColor(R.color.tv_menu_color));
            layoutMenu07.setBackgroundResource(R.drawable.rect_select_menu_off);
        }
        if(layoutMenu08!=null) {
            tvMenu08.setTextColor(getResources().getColor(R.color.tv_menu_color));
            layoutMenu08.setBackgroundResource(R.drawable.rect_select_menu_off);
        }

        // The tapped view gets the selected background directly. The matching below then picks the
        // row's number and its text colour.
        v.setBackgroundResource(R.drawable.rect_select_menu_on);

        if (v == layoutMenu01) {
            val = "1";
            tvMenu01.setTextColor(Color.WHITE);
        } else if (v == layoutMenu02) {
            val = "2";
            tvMenu02.setTextColor(Color.WHITE);
        } else if (v == layoutMenu03) {
            val = "3";
            tvMenu03.setTextColor(Color.WHITE);
        } else if (v == layoutMenu04) {
            val = "4";
            tvMenu04.setTextColor(Color.WHITE);
        } else if (v == layoutMenu05) {
            val = "5";
            tvMenu05.setTextColor(Color.WHITE);
        } else if (v == layoutMenu06) {
            val = "6";
            tvMenu06.setTextColor(Color.WHITE);
        } else if (v == layoutMenu07) {
            val = "7";
            tvMenu07.setTextColor(Color.WHITE);
        } else if (v == layoutMenu08) {
            val = "8";
            tvMenu08.setTextColor(Color.WHITE);
        }
        // performClick runs the next listener synchronously, so one tap both records the choice
        // and navigates or submits.
        btnNext.performClick();
    }



    /**
     * Builds the survey XML from the carried state and posts it to AppData.HOST plus the
     * InsertSurvey path. Each callback posts its work to a main-looper Handler because the toasts
     * and finish must run on the UI thread.
     */
    protected void sendMsg(){
        CustomLog.d("< InsertSurvey >");

        String url = AppData.HOST + XmlMessage.InsertSurvey;
        // Boolean concatenation sends isLongtermCare as the text "true" or "false".
        StringWriter writer = xmlMessage.sendCommendModel(userSeq, birth, isLongtermCare+"", aDongCode, requestService+"", optional);

        HttpConnect connect = new HttpConnect();
        connect.setConnectUrl(url);
        connect.setParams(writer);

        connect.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int code, String error) { CustomLog.d("onFailure");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 0);
            }

            @Override
            public void onFailure(String error) { // CONNECT FAIL
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() { sendToast(SelectActivity.this, error);
                    }
                }, 0);
            }

            @SuppressWarnings("unused")
            @Override
            public void onResponse(String xml) {
                // CONNECT SUCCESS
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    // The reply is handled one second after it arrives, on the main thread.
                    public void run() {
                        try {
                            // A null result is treated as a connection failure. Otherwise index 1
                            // holds the success flag and index 0 the message shown on rejection.
                            Object[] response = xmlMessage.recvResultModel(xml);
                            if (response == null) { CustomLog.d("fail");
                                String msg = getString(R.string.error_connect_fail);
                                sendToast(SelectActivity.this, "ERROR CODE: [" + 1313 + "]"+msg);

                            } else {
                                // A wrong element type throws ClassCastException, which the
                                // surrounding catch logs.
                                boolean result = (boolean)response[1];
                                if (result) { CustomLog.d("success");
                                    String msg = (String)response[2];
                                    sendToast(SelectActivity.this, "요청이 완료되었습니다.");

                                    // Only a successful submission closes the screen, so after a
                                    // failure the user can try again.
                                    finish();
                                } else {
                                    // The server's message from index 0 is shown as is when the
                                    // request is rejected.
                                    String message = response[0]+"";
                                    sendToast(getApplicationContext(), message);
                                }
                            }
                        }catch(Exception e){ CustomLog.d("e.getMessage=> "+e.getMessage()); }
                    }
                }, 1000);

            }
        });
    }


    /**
     * Copies every piece of wizard state into the extras that the next setContent reads back.
     * Callers set pageType to the target page first. SEARCH_TYPE defaults to SEARCH_INPUTDATA, and
     * callers may overwrite it along with CategoryCode, which here holds the raw val. The same
     * intent is returned.
     */
    protected Intent putIntent(Intent intent){
        intent.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_INPUTDATA);
        intent.putExtra("PAGE_SELECT", pageType);
        intent.putExtra(XmlMessage.UserSeq, userSeq);
        intent.putExtra(XmlMessage.Birthday, birth);
        intent.putExtra(XmlMessage.PreferenceArea, area);
        intent.putExtra(XmlMessage.ADongCode, aDongCode);
        intent.putExtra(XmlMessage.IsLongtermCare, isLongtermCare);
        intent.putExtra(XmlMessage.RequestService, requestService);
        intent.putExtra(XmlMessage.Optional, optional);
        intent.putExtra(XmlMessage.CategoryCode, val);
        return intent;
    }

}
