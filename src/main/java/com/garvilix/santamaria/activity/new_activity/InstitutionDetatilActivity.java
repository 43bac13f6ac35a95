/*
 * Shows the detail screen for one care institution and its reviews. onCreate reads the user and
 * institution keys from the launching Intent and picks coordinates from GPS or saved preferences.
 * It then posts a detail request, and sendMsg's response branch fills the text views, service
 * badges, star rating, map marker and distance, and starts image downloads. When the review count
 * is above zero, that branch also requests review page 1. Each review page is appended to
 * infoList, which the adapter renders, and later pages load on scrolling to the bottom or tapping
 * tvAdd until pageNum reaches totalCount. A worker thread advances the image pager every five
 * seconds while Animation is true; it is restarted in onResume and stopped in onPause.
 */
package com.garvilix.santamaria.activity.new_activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.GpsInfo;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.call.CallStateReceiver;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.list.EvaluationInfoHolder;
import com.garvilix.santamaria.list.HashMapArrayAdapter;
import com.garvilix.santamaria.loopviewpager.LoopPagerBitmapAdapter;
import com.garvilix.santamaria.loopviewpager.LoopViewPager;
import com.garvilix.santamaria.popup.EvalutionPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.CustomScrollView;
import com.garvilix.santamaria.util.FormatUtil;
import com.garvilix.santamaria.util.PrefUtil;
import com.garvilix.santamaria.util.ScrollViewListener;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own scroll listener (for review paging), click listener (for the call, back,
 * more-reviews and evaluation controls) and map marker listener, whose marker callbacks all have
 * empty bodies.
 */
public class InstitutionDetatilActivity extends BasicFragmentActivity implements ScrollViewListener, View.OnClickListener, MapView.POIItemEventListener {

    /**
     * Builds the request bodies passed to sendMsg and parses the XML responses into maps keyed by
     * its own field-name constants.
     */
    private XmlMessage xmlMessage;
    /**
     * Stores and reads the last known coordinates and the cached service-info JSON used by
     * getServiceName.
     */
    private PrefUtil pref;

    private ViewGroup mapViewContainer;
    private MapView mapView;
    private GpsInfo gpsInfo;
    private WebView wbMap;

    private CustomScrollView scrollView;
    private LoopViewPager vp_loopview = null;
    private LoopPagerBitmapAdapter mLoopPagerAdapter = null;

    private RelativeLayout layoutPreLeft, layoutPreRight, layoutClose, layoutGoEvaluation;
    private RelativeLayout layoutBack;
    private RelativeLayout layoutType1, layoutType2, layoutType3;
    private RelativeLayout layoutAverageOk;
    private TextView tvAdd, tvPageNumber, tvCapicity, tvResident, tvRemaining, tvWating;
    private ImageView topImg;
    private Button btnReqeust;

    private TextView tvCompaneRep, tvDoctor, tvNurse, tvSocialWorker, tvCareWorker, tvDietitian, tvCook;
    private TextView tvCenterName, tvAddress, tvLevel, tvType1, tvType2, tvType3, tvDistance;
    private TextView tvEvaluationCount, tvAvg, tvNotAverage, tvBottomAvg, tvBottomEvaluationCount;

    private ImageView ivStar;
    private ImageView ivStar5, ivStar4, ivStar3, ivStar2, ivStar1;

    private TextView tvPhone, tvDate, tvHomepage, tvBlog, tvIntro;
    private ListView listview;
    private HashMapArrayAdapter adapter;

    private EvalutionPopup popup;
    private Intent intent;
    /**
     * Phone number from the last detail response; empty means no usable number, which makes the
     * call button show a toast instead of dialling.
     */
    private String tel = "";

    private HashMap<Object, Object> map;
    /**
     * Backing list of the review adapter: review pages are appended here in sendMsg, and it is
     * cleared when the evaluation popup closes.
     */
    private ArrayList<HashMap<Object, Object>> infoList = new ArrayList<HashMap<Object, Object>>();

    /**
     * pageNum is the last review page requested and is raised before each request, so the first
     * request asks for page 1. totalCount is the number of review pages, derived from the review
     * count.
     */
    private int searchType, pageNum = 0, totalCount = 0;

    private String userSeq, type;
    private String institutionSeq;
    private double posY, posX;
    private String selectAddr;
    private String selectAddrCode; // 현재 동의주소 코드값

    /**
     * The handler is created in onCreate on the main thread, so the slideshow worker uses it to
     * change the pager page on the UI thread.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * Slideshow worker; it is null whenever the slideshow is stopped, which lets
     * onResumeImageThread start a fresh one.
     */
    private Thread thread;

    /**
     * Page the slideshow shows next; user swipes also update it through onPageSelected, so the
     * slideshow continues from the page the user chose.
     */
    private int mPosition = 0;
    /**
     * Loop flag read by the worker thread; clearing it ends the slideshow loop at its next check.
     */
    private boolean Animation = false;
    /**
     * Bitmaps collected by DownloadImageTask and handed to the pager adapter.
     */
    private ArrayList<Bitmap> data = new ArrayList<Bitmap>();

    private int currentZoom = 3;
    /**
     * Stays false until the first review page has been shown and the scroll view moved back to the
     * top; until then reaching the bottom loads nothing.
     */
    private boolean mLockListView = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Typekit wrapper so that the library's font settings
        // apply to the views of this activity.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_institution_detail);

        pref = new PrefUtil(this);
        gpsInfo = new GpsInfo(this);

        xmlMessage = new XmlMessage();
        // Missing extras leave searchType at 0 and the string keys null.
        searchType = getIntent().getIntExtra(AppData.SEARCH_TYPE, 0);
        userSeq = getIntent().getStringExtra(XmlMessage.UserSeq);
        type = getIntent().getStringExtra(AppData.CARE_TYPE);
        institutionSeq = getIntent().getStringExtra(XmlMessage.InstitutionSeq);
        // Appending "" turns a missing extra into the text "null" rather than a null reference.
        selectAddr = getIntent().getStringExtra(XmlMessage.Address) + "";
        selectAddrCode = getIntent().getStringExtra(XmlMessage.ADongCode) + "";
        posY = getIntent().getDoubleExtra("posY", 0);
        posX = getIntent().getDoubleExtra("posX", 0);

        scrollView = (CustomScrollView) findViewById(R.id.sv_layout);
        // Created on the main thread, so runnables posted here run on the UI thread.
        handler = new Handler();

        layoutPreLeft = (RelativeLayout) findViewById(R.id.layout_pre_left);
        layoutPreRight = (RelativeLayout) findViewById(R.id.layout_pre_right);

        vp_loopview = (LoopViewPager) findViewById(R.id.view);
        tvPageNumber = (TextView) findViewById(R.id.tv_page_number);
        wbMap = (WebView) findViewById(R.id.wb_map);
        topImg = (ImageView) findViewById(R.id.iv_myimage);
        ivStar = (ImageView) findViewById(R.id.iv_star);
        btnReqeust = (Button) findViewById(R.id.btn_request);
        layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        layoutClose = (RelativeLayout) findViewById(R.id.layout_close);

        tvType1 = (TextView) findViewById(R.id.tv_type1);
        tvType2 = (TextView) findViewById(R.id.tv_type2);
        tvType3 = (TextView) findViewById(R.id.tv_type3);

        layoutType1 = (RelativeLayout) findViewById(R.id.layout_type1);
        layoutType2 = (RelativeLayout) findViewById(R.id.layout_type2);
        layoutType3 = (RelativeLayout) findViewById(R.id.layout_type3);

        tvCenterName = (TextView) findViewById(R.id.tv_center_name);
        tvAddress = (TextView) findViewById(R.id.tv_center_address);
        tvDistance = (TextView) findViewById(R.id.tv_center_distance);

        tvEvaluationCount = (TextView) findViewById(R.id.tv_count);
        tvBottomEvaluationCount = (TextView) findViewById(R.id.tv_evaluation_count);
        layoutAverageOk = (RelativeLayout) findViewById(R.id.layout_evaluation_ok);
        tvAvg = (TextView) findViewById(R.id.tv_point);
        tvBottomAvg = (TextView) findViewById(R.id.tv_point_count);
        tvNotAverage = (TextView) findViewById(R.id.tv_evaluation_not);
        tvLevel = (TextView) findViewById(R.id.tv_level);

        tvHomepage = (TextView) findViewById(R.id.tv_homepage);
        tvBlog = (TextView) findViewById(R.id.tv_blog);
        tvIntro = (TextView) findViewById(R.id.tv_intro);
        tvPhone = (TextView) findViewById(R.id.tv_call);
        tvDate = (TextView) findViewById(R.id.tv_date);
        layoutGoEvaluation = (RelativeLayout) findViewById(R.id.layout_start_evaluation);

        tvAdd = (TextView) findViewById(R.id.tv_add);
        listview = (ListView) findViewById(R.id.listview);

        tvCapicity = (TextView) findViewById(R.id.tv_people_01);
        tvResident = (TextView) findViewById(R.id.tv_people_02);
        tvRemaining = (TextView) findViewById(R.id.tv_people_03);
        tvWating = (TextView) findViewById(R.id.tv_people_04);

        tvCompaneRep = (TextView) findViewById(R.id.tv_people_11);
        tvDoctor = (TextView) findViewById(R.id.tv_people_12);
        tvNurse = (TextView) findViewById(R.id.tv_people_13);
        tvSocialWorker = (TextView) findViewById(R.id.tv_people_14);
        tvCareWorker = (TextView) findViewById(R.id.tv_people_15);
        tvDietitian = (TextView) findViewById(R.id.tv_people_16);
        tvCook = (TextView) findViewById(R.id.tv_people_17);

        // 평가점수
        ivStar1 = (ImageView) findViewById(R.id.btn_star_first_1);
        ivStar2 = (ImageView) findViewById(R.id.btn_star_first_2);
        ivStar3 = (ImageView) findViewById(R.id.btn_star_first_3);
        ivStar4 = (ImageView) findViewById(R.id.btn_star_first_4);
        ivStar5 = (ImageView) findViewById(R.id.btn_star_first_5);

        // Clears the name and address, and hides the badges; the detail response fills them and
        // shows only the badges it has names for.
        tvCenterName.setText("");
        tvAddress.setText("");

        tvType1.setText("");
        tvType2.setText("");
        tvType3.setText("");

        layoutType1.setVisibility(View.GONE);
        layoutType2.setVisibility(View.GONE);
        layoutType3.setVisibility(View.GONE);

        // Show neighbouring pages at the sides of the pager
        vp_loopview.setClipToPadding(false);
        // Padding of 40 px with clipping off leaves part of the neighbouring images visible on
        // each side, separated by 20 px margins.
        vp_loopview.setPadding(40, 0, 40, 0);
        vp_loopview.setPageMargin(20);

        // Set the width of the leftside pager indicator
        RelativeLayout.LayoutParams lyParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The left and right edge strips are fixed at 25 px wide and stay invisible until images
        // finish downloading.
        lyParam.width = 25;
        lyParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutPreLeft.setLayoutParams(lyParam);

        RelativeLayout.LayoutParams rightLyParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightLyParam.width = 25;
        rightLyParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutPreRight.setLayoutParams(rightLyParam);

        layoutPreLeft.setVisibility(View.INVISIBLE);
        layoutPreRight.setVisibility(View.INVISIBLE);
        layoutClose.setVisibility(View.INVISIBLE);

        tvAdd.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        btnReqeust.setOnClickListener(this);
        layoutGoEvaluation.setOnClickListener(this);

        // 지도 설정
        mapView = new MapView(this);
        // The map is placed as a child of the view whose id is wb_map, the same view held in
        // wbMap; onPause removes it and onResume puts it back.
        mapViewContainer = (ViewGroup) findViewById(R.id.wb_map);
        mapView.setZoomLevel(currentZoom, true);
        mapView.setDaumMapApiKey("API KEY");
        mapViewContainer.addView(mapView);
        mapView.setPOIItemEventListener(this);
        // Returning true consumes every touch, so the map cannot be panned or zoomed and only
        // shows the marker.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 어댑터 설정
        adapter = setAdapter();
        listview.setAdapter(adapter);

        // 좌표
        String cvsLat = "";
        String cvsLng = "";
        // A fresh GPS fix is saved to preferences for later use; without one, the last saved
        // coordinates are used, or the AppData defaults if none were ever saved.
        if (gpsInfo.isGetLocation()) {
            cvsLat = gpsInfo.getLatitude() + "";
            cvsLng = gpsInfo.getLongitude() + "";

            pref.setPrefData(AppData.PREF_LAT, cvsLat);
            pref.setPrefData(AppData.PREF_LNG, cvsLng);
        } else {
            cvsLat = pref.getPrefData(AppData.PREF_LAT, AppData.CAREFRIENDS_LAT);
            cvsLng = pref.getPrefData(AppData.PREF_LNG, AppData.CAREFRIENDS_LNG);
        }

        // The coordinates travel with the detail request to its response, where they are the
        // starting point of the distance calculation.
        sendMsg(XmlMessage.GetInstitutionDetailInfo, xmlMessage.sendInstitutionInform(userSeq, institutionSeq), cvsLat, cvsLng);
        scrollView.setScrollViewListener(this);
    }

    /**
     * Posts one XML request and handles the reply on the main thread. _url both forms the address
     * and selects the parsing branch: detail info or a review page. cvsLat and cvsLng are read
     * only in the detail branch, which is why review requests pass empty strings.
     */
    protected void sendMsg(final String _url, StringWriter message, final String cvsLat, final String cvsLng) {

        // A null or empty institution key sends nothing and shows no progress dialog.
        if(institutionSeq == null ){
            return ;
        }

        if(institutionSeq.equalsIgnoreCase("")){
            return ;
        }

        final String strUrl = AppData.HOST + _url;
        // The progress dialog is dismissed in both failure callbacks and at the start of the
        // response handling.
        showProgress(InstitutionDetatilActivity.this);

        HttpConnect httpConnect = new HttpConnect();
        httpConnect.setConnectUrl(strUrl);
        httpConnect.setParams(message);
        // The callbacks are not assumed to run on the UI thread, so each one posts its work to the
        // main looper with a zero delay before touching any view.
        httpConnect.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                CustomLog.d("onFailure");

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                    }
                }, 0);
            }

            @Override
            public void onFailure(String errorMessage) {
                final String errMessage = errorMessage;
                CustomLog.d("onFailure");

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        sendToast(InstitutionDetatilActivity.this, errMessage);
                    }
                }, 0);
            }

            @Override
            public void onResponse(String response) {
                final String result = response;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        HashMap<Object, Object> resultMap = null;
                        String resultText = "";

                        try {
                            dismissProgress();
                            if (_url.equalsIgnoreCase(XmlMessage.GetInstitutionDetailInfo)) {

                                resultMap = xmlMessage.recvInstitutionInformModel(result);
                                // Anything other than the text "true" (case ignored) in IsResult
                                // counts as failure and shows the server's FailText instead.
                                if (Boolean.parseBoolean(resultMap.get(XmlMessage.IsResult) + "")) {
                                    // Each value is read with + "", so a missing key yields the
                                    // text "null" instead of throwing at this point.
                                    String name = resultMap.get(XmlMessage.InstitutionName) + "";
                                    String address = resultMap.get(XmlMessage.Address) + "";
                                    String addressDetail = resultMap.get(XmlMessage.AddressDetail) + "";
                                    String categoryCode = resultMap.get(XmlMessage.CategoryCode) + "";
                                    String serviceCode = resultMap.get(XmlMessage.ServiceCode) + "";
                                    String reviewCount = resultMap.get(XmlMessage.ReviewCount) + "";
                                    String averageStar = resultMap.get(XmlMessage.AverageStar) + "";
                                    String latitude = resultMap.get(XmlMessage.Latitude) + "";
                                    String longitude = resultMap.get(XmlMessage.Longitude) + "";
                                    String since = resultMap.get(XmlMessage.Since) + "";

                                    String capicity = resultMap.get(XmlMessage.Capacity) + "";
                                    String resident = resultMap.get(XmlMessage.Resident) + "";
                                    String remaining = resultMap.get(XmlMessage.Remaining) + "";
                                    String waitingNum = resultMap.get(XmlMessage.Waiting) + "";

                                    String cook = resultMap.get(XmlMessage.Cook) + "";
                                    String doctor = resultMap.get(XmlMessage.Doctor) + "";
                                    String physical = resultMap.get(XmlMessage.Physical) + "";
                                    String companyRep = resultMap.get(XmlMessage.CompanyRep) + "";
                                    String dietitian = resultMap.get(XmlMessage.Dietitian) + "";
                                    String socialWorker = resultMap.get(XmlMessage.SocialWorker) + "";
                                    String nurse = resultMap.get(XmlMessage.Nurse) + "";
                                    String caregiver = resultMap.get(XmlMessage.CareWorker) + "";

                                    String level = resultMap.get(XmlMessage.Rating) + "";
                                    String homepage = resultMap.get(XmlMessage.HomePage) + "";
                                    String blogUrl = resultMap.get(XmlMessage.Blog) + "";
                                    String intro = resultMap.get(XmlMessage.CompanyProfile) + "";

                                    String date = "";
                                    // A since value with a space keeps only the part before the
                                    // first space, so a day followed by a time shows the day
                                    // alone.
                                    if (since != null && !since.equals("") && since.contains(" ")) {
                                        date = since.split(" ")[0];
                                    } else {
                                        date = since;
                                    }
                                    // Rating "1" to "4" maps to grades A to D, "0" to the
                                    // not-evaluated label, and any other value, including the text
                                    // "null", to the new-institution label.
                                    String levelStr = "";
                                    if (level == null) {
                                        levelStr = "신설기관";
                                    } else {
                                        if (level.equals("0")) {
                                            levelStr = "평가비대상";
                                        } else if (level.equals("1")) {
                                            levelStr = "A";
                                        } else if (level.equals("2")) {
                                            levelStr = "B";
                                        } else if (level.equals("3")) {
                                            levelStr = "C";
                                        } else if (level.equals("4")) {
                                            levelStr = "D";
                                        } else {
                                            levelStr = "신설기관";
                                        }
                                    }

                                    tvLevel.setText(levelStr);
                                    tvCook.setText(cook);
                                    tvDoctor.setText(doctor);
                                    tvCompaneRep.setText(companyRep);
                                    tvDietitian.setText(dietitian);
                                    tvSocialWorker.setText(socialWorker);
                                    tvNurse.setText(nurse);
                                    tvCareWorker.setText(caregiver);
                                    tvHomepage.setText(homepage);
                                    tvBlog.setText(blogUrl);
                                    tvIntro.setText(intro);

                                    if (intro == null) {
                                        tvIntro.setHeight(200);
                                    }

                                    if (intro.equals("")) {
                                        tvIntro.setHeight(200);
                                    }

                                    // A coordinate that does not parse throws
                                    // NumberFormatException, which the outer catch only logs, so
                                    // the views set below this point keep their earlier values.
                                    double centerCvsLat = Double.parseDouble(cvsLat);
                                    double centerCvsLng = Double.parseDouble(cvsLng);

                                    double centerLatitude = Double.parseDouble(latitude);
                                    double centerLongitude = Double.parseDouble(longitude);

                                    // A zero latitude or longitude puts a marker named with the
                                    // default label, tagged 7890, at a fixed point and centres the
                                    // map there. Otherwise the map centres on the institution and
                                    // its marker is tagged with the institution key parsed as an
                                    // int.
                                    if (centerLatitude == 0 || centerLongitude == 0) {
                                        addMark(37.525864, 127.037498, "기본기관", 7890);
                                        mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(37.525864, 127.037498), true);
                                    } else {
                                        mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(centerLatitude, centerLongitude), true);
                                        addMark(centerLatitude, centerLongitude, name, Integer.parseInt(institutionSeq));
                                    }

                                    // 서비스 타입
                                    if (serviceCode != null && !serviceCode.equals("")) {
                                        if (serviceCode.trim().contains(",")) {
                                            int cnt = serviceCode.trim().split(",").length;
                                            switch (cnt) {
                                                case 3:
                                                    String type3 = getServiceName(categoryCode, serviceCode.trim().split(",")[2].trim());
                                                    if (!type3.equals("")) {
                                                        layoutType3.setVisibility(View.VISIBLE);
                                                        tvType3.setText(type3);
                                                    }
                                                case 2:
                                                    String type2 = getServiceName(categoryCode, serviceCode.trim().split(",")[1].trim());
                                                    if (!type2.equals("")) {
                                                        layoutType2.setVisibility(View.VISIBLE);
                                                        tvType2.setText(type2);
                                                    }
                                                case 1:
                                                    String type1 = getServiceName(categoryCode, serviceCode.trim().split(",")[0].trim());
                                                    if (!type1.equals("")) {
                                                        layoutType1.setVisibility(View.VISIBLE);
                                                        tvType1.setText(type1);
                                                    }
                                            }
                                        } else {
                                            String type1 = getServiceName(categoryCode, serviceCode.trim());
                                            if (!type1.equals("")) {
                                                layoutType1.setVisibility(View.VISIBLE);
                                                tvType1.setText(type1);
                                            }
                                        }
                                    }

                                    // 거리
                                    String result = FormatUtil.distance(centerCvsLat, centerCvsLng, centerLatitude, centerLongitude, "kilometer") + "";
                                    String distance = "";
                                    if (result.contains(".")) {
                                        distance = result.split("\\.")[0] + "." + result.split("\\.")[1].substring(0, 1) + "km";
                                    } else {
                                        distance = result.substring(0, 3) + "km";
                                    }

                                    if(averageStar != null){
                                        // "NaN" is shown as "0". A positive average lights the
                                        // single star icon, and the text is cut to three
                                        // characters, so "4.267" becomes "4.2".
                                        if(averageStar.equals("NaN")){
                                            averageStar = "0";
                                        }

                                        if(!averageStar.equals("")){
                                            if(Double.parseDouble(averageStar) > 0 ){
                                                ivStar.setImageResource(R.drawable.icon_star_on);
                                            }
                                        }

                                        if(averageStar.length() > 3){
                                            averageStar = averageStar.substring(0, 3);
                                        }
                                    }

                                    tel = resultMap.get(XmlMessage.Tel) + "";
                                    tvCenterName.setText(name);
                                    tvAddress.setText(address + " " + addressDetail);
                                    tvEvaluationCount.setText("상담후기(" + reviewCount + ")");
                                    tvAvg.setText(averageStar);
                                    tvBottomEvaluationCount.setText(reviewCount + "개");
                                    tvBottomAvg.setText(averageStar);

                                    if (!averageStar.equals("")) {
                                        // The first character of the cut average gives the number
                                        // of filled stars, so "4.2" lights four stars through
                                        // setStarView.
                                        int averageStarCnt = Integer.parseInt(averageStar.charAt(0) + "");
                                        setStarView(averageStarCnt);
                                    }

                                    if(!reviewCount.equals("")){
                                        int totalCnt = Integer.parseInt(reviewCount);

                                        // Two or fewer reviews show the not-enough-reviews message
                                        // in place of the average.
                                        if (totalCnt <= 2) {
                                            tvNotAverage.setVisibility(View.VISIBLE);
                                            layoutAverageOk.setVisibility(View.GONE);
                                        }

                                        // The page count is the review count divided by 20,
                                        // rounded up: 45 reviews give 3 pages, and 40 give 2.
                                        if (totalCnt % 20 == 0) {
                                            totalCount = totalCnt / 20;
                                        } else {
                                            totalCount = (totalCnt / 20) + 1;
                                        }
                                    }

                                    // A phone of "0" is cleared to empty; both "0" and empty turn
                                    // the call button gray, and onClick then shows a toast instead
                                    // of dialling.
                                    if (tel.equals("0")) {
                                        tel = "";
                                        btnReqeust.setBackgroundResource(R.drawable.btn_send_background_gray);
                                    } else if (tel.equals("")) {
                                        btnReqeust.setBackgroundResource(R.drawable.btn_send_background_gray);
                                    }

                                    tvDistance.setText(distance);
                                    tvPhone.setText(tel);
                                    tvDate.setText(date);
                                    tvCapicity.setText(capicity);
                                    tvResident.setText(resident);
                                    tvRemaining.setText(remaining);
                                    tvWating.setText(waitingNum);

                                    ArrayList<String> urlList = (ArrayList<String>) resultMap.get(XmlMessage.ImageUrlList);
                                    // Only non-empty entries get a full address, formed by
                                    // prefixing IMAGE_URL; the download starts if at least one
                                    // entry was non-empty.
                                    if (urlList.size() > 0) {

                                        String[] imageUrl = new String[urlList.size()];
                                        boolean isImageLoad = false;

                                        for (int i = 0; i < urlList.size(); i++) {

                                            String imgUrl = urlList.get(i);
                                            if (!imgUrl.equalsIgnoreCase("")) {
                                                imageUrl[i] = AppData.IMAGE_URL + imgUrl;
                                                isImageLoad = true;
                                            }
                                        }

                                        if(isImageLoad){
                                            // 이미지 로드
                                            new DownloadImageTask().execute(imageUrl);
                                        }
                                    } else {
                                        // With no image list, the pager, its edge strips and the
                                        // page counter are hidden, and a padded placeholder image
                                        // is shown instead.
                                        topImg.setVisibility(View.VISIBLE);
                                        vp_loopview.setVisibility(View.GONE);
                                        layoutPreLeft.setVisibility(View.GONE);
                                        layoutPreRight.setVisibility(View.GONE);
                                        tvPageNumber.setVisibility(View.GONE);
                                        topImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        topImg.setPadding(250, 250, 250, 250);
                                        topImg.setImageResource(R.drawable.no_data);
                                    }

                                    // The first review page is requested only after the details
                                    // have been applied; pre-incrementing pageNum makes that
                                    // request page 1 when pageNum starts at 0.
                                    int totalCnt = Integer.parseInt(reviewCount);
                                    if (totalCnt > 0) {
                                        sendMsg(XmlMessage.GetReviewInfo, xmlMessage.sendReviewList(institutionSeq, ++pageNum + ""), "", "");
                                    } else {
                                        tvAdd.setVisibility(View.GONE);
                                    }

                                } else {
                                    sendToast(InstitutionDetatilActivity.this, resultMap.get(XmlMessage.FailText) + "");
                                }
                            } else if (_url.equalsIgnoreCase(XmlMessage.GetReviewInfo)) {

                                // Review pages reuse this same callback. The first map's IsResult
                                // tells whether the whole page succeeded.
                                ArrayList<HashMap<Object, Object>> list = xmlMessage.recvReviewModel(result);
                                if (list != null && list.size() > 0) {
                                    if (Boolean.parseBoolean(list.get(0).get(XmlMessage.IsResult) + "")) {

                                        for (int i = 0; i < list.size(); i++) {
                                            // Pages are appended, so infoList grows with each page
                                            // until the evaluation popup clears it.
                                            infoList.add(list.get(i));
                                        }

                                        // 리스트의 높이 조절
                                        int totalHeight = 0;
                                        int addHeight = 120, defaultHeight = 300;
                                        int em = 1;
                                        float x = getResources().getDisplayMetrics().density;
                                        if (x >= 3.0f && x < 4.0f) {
                                            addHeight = 80;
                                        } else if (x < 3.0f) {
                                            addHeight = 40;
                                            defaultHeight = 180;
                                        }

                                        for (int i = 0; i < infoList.size(); i++) {
                                            String content = infoList.get(i).get(XmlMessage.Content) + "";
                                            if (content != null) {
                                                int length = content.length();
                                                if (length > 0) {
                                                    if (length <= 20) {
                                                        em = 1;
                                                    } else if (length % 20 == 0) {
                                                        em = length / 20;
                                                    } else {
                                                        em = (length / 20) + 1;
                                                    }
                                                    totalHeight += (em * addHeight);
                                                }
                                            }
                                        }

                                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        lp.height = (infoList.size() * defaultHeight) + totalHeight;
                                        listview.setLayoutParams(lp);

                                        // After page 1, the scroll reset is posted so that it runs
                                        // after the new layout. Only then is mLockListView set, so
                                        // the scroll that layout causes cannot trigger page 2 at
                                        // once.
                                        if (pageNum == 1) {
                                            scrollView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    scrollView.scrollTo(0, 0);
                                                    mLockListView = true;
                                                }
                                            });
                                        }

                                        adapter.notifyDataSetChanged();
                                    } else {
                                        String failText = list.get(0).get(XmlMessage.FailText) + "";
                                        // Fail texts containing "0900" produce no toast; any other
                                        // non-empty fail text is shown, and an empty one shows
                                        // resultText instead.
                                        if (!failText.equals("")) {
                                            if (!failText.contains("0900")) {

                                                sendToast(InstitutionDetatilActivity.this, failText);
                                            }
                                        } else {
                                            sendToast(InstitutionDetatilActivity.this, resultText);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in parsing or view updates is only logged; the
                            // progress dialog was already dismissed at the top of this block.
                            CustomLog.d("e.getMessage=> " + e.getMessage());
                        }
                    }
                }, 0);
            }
        });
    }

    // 리스트 어댑터
    public HashMapArrayAdapter setAdapter() {
        adapter = new HashMapArrayAdapter(this, infoList, new HashMapArrayAdapter.CustomListView() {
            @Override
            public View listLayout(int position, View convertView, ViewGroup parent) {

                HashMap<Object, Object> hashmap = infoList.get(position);
                EvaluationInfoHolder holder = null;
                View view = convertView;
                if (view == null) {
                    holder = new EvaluationInfoHolder(InstitutionDetatilActivity.this);
                    view = holder.initHolder();
                    view.setTag(holder);
                } else {
                    holder = (EvaluationInfoHolder) view.getTag();
                }

                int cnt = 0;

                // StarScore "1" to "5" gives that many stars; "0", the text "null" or any other
                // value leaves cnt at 0.
                if (!(hashmap.get(XmlMessage.StarScore) + "").substring(0).equals("0")) {

                    if ((hashmap.get(XmlMessage.StarScore) + "").substring(0).equals("1")) {
                        cnt = 1;
                    } else if ((hashmap.get(XmlMessage.StarScore) + "").substring(0).equals("2")) {
                        cnt = 2;
                    } else if ((hashmap.get(XmlMessage.StarScore) + "").substring(0).equals("3")) {
                        cnt = 3;
                    } else if ((hashmap.get(XmlMessage.StarScore) + "").substring(0).equals("4")) {
                        cnt = 4;
                    } else if ((hashmap.get(XmlMessage.StarScore) + "").substring(0).equals("5")) {
                        cnt = 5;
                    }
                }

                // Rows use a 300 px row and a 260 px text area plus addHeight per line: 80 px at
                // density 3 to 4, and 120 px at density 4 or more. Below density 3 they use 180,
                // 150 and 40. For example, at density 3.0 a 50-character review counts 3 lines,
                // giving a 540 px row and a 500 px text area.
                int defaultHeight = 260, totalHeight = 300;
                int em = 1, addHeight = 120;
                float x = getResources().getDisplayMetrics().density;
                if (x >= 3.0f && x < 4.0f) {
                    addHeight = 80;
                } else if (x < 3.0f) {
                    addHeight = 40;
                    totalHeight = 180;
                    defaultHeight = 150;
                }

                // 글 내용에 따라 아이템의 높이 조절
                String content = (hashmap.get(XmlMessage.Content) + "");

                int defaultMarginHeight = 0;
                if (content != null) {
                    int length = content.length();
                    if (length > 0) {
                        if (length <= 20) {
                            em = 1;
                        } else if (length % 20 == 0) {
                            em = length / 20;
                        } else {
                            em = (length / 20) + 1;
                        }

                        defaultMarginHeight = em * addHeight;
                    }
                }

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.height = totalHeight + defaultMarginHeight;
                view.setLayoutParams(lp);
                holder.tvContent.setHeight(defaultHeight + (defaultMarginHeight));

                if (content != null) {
                    holder.tvContent.setText(content);
                }

                holder.setStarView(cnt);
                // The phone is masked by setSecretNum, and only the part of the registration date
                // before the first space is shown.
                holder.tvPhone.setText(setSecretNum(hashmap.get(XmlMessage.Phone) + ""));
                holder.tvDate.setText((hashmap.get(XmlMessage.RegisteredDate) + "").split(" ")[0]);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                return view;
            }
        });
        return adapter;
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        // diff is the bottom edge of the last child minus the visible height plus the scroll
        // offset; 0 means the view is scrolled exactly to the end.
        int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        if (diff == 0) {
            if (mLockListView) {
                // Pages are requested only after the first page has set mLockListView, and only
                // while pages remain after pageNum. pageNum is raised before the request.
                if (totalCount != 0 && totalCount > pageNum) {
                    sendMsg(XmlMessage.GetReviewInfo, xmlMessage.sendReviewList(institutionSeq, ++pageNum + ""), "", "");
                }
            }
        }
    }

    /**
     * The pager adapter and page listener are created only on the first call with a non-empty
     * list; later calls change nothing.
     */
    protected void setViewPagerAdapter(ArrayList<Bitmap> list) {

        if (list != null && list.size() > 0) {

            if (mLoopPagerAdapter == null) {
                mLoopPagerAdapter = new LoopPagerBitmapAdapter(getApplicationContext(), list);
                vp_loopview.setAdapter(mLoopPagerAdapter);

                vp_loopview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int position) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The counter shows the current page, counted from one, over the adapter's
                        // page count, for example "2/5".
                        tvPageNumber.setText((vp_loopview.getCurrentItem() + 1) + "/" + vp_loopview.getAdapter().getCount());
                    }

                    @Override
                    public void onPageSelected(int position) {
                        mPosition = position;
                        tvPageNumber.setText((position + 1) +"/" + vp_loopview.getAdapter().getCount());
                    }
                });

                // The worker sleeps five seconds, posts a jump to mPosition onto the main thread,
                // then advances mPosition. mPosition grows until it equals the adapter count and
                // is reset to 0 on the following pass. An interrupt during the sleep is logged,
                // and the loop ends when it next finds Animation false.
                runnable = new Runnable() {
                    @Override
                    public void run() {

                        while (Animation) {

                            try {
                                thread.sleep(5000);
                            } catch (InterruptedException e) {
                                CustomLog.e("Thread wait error");
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        vp_loopview.setCurrentItem(mPosition);
                                    } catch (Exception e) {
                                        CustomLog.d(e.getMessage());
                                    }
                                }
                            });

                            if (mPosition < vp_loopview.getAdapter().getCount()) {
                                mPosition++;
                            } else {
                                mPosition = 0;
                            }

                        }
                    }
                };
            }
        }
    }

    /**
     * Clearing the flag first and then interrupting the sleep lets the worker leave its loop;
     * dropping the reference lets the next resume create a new thread.
     */
    protected void onPauseImageThread() {
        Animation = false;
        if (null != thread) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * The flag is set before the thread starts, so the loop runs. Before images arrive, runnable
     * is null, so the thread started here does nothing and ends. DownloadImageTask later pauses
     * and resumes to replace it with one that runs the slideshow.
     */
    protected void onResumeImageThread() {
        Animation = true;
        if (thread == null) {
            thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Places one marker carrying idx as its tag. The drawable is decoded, copied into a mutable
     * ARGB_8888 bitmap and scaled to 80 by 120 px to form the custom marker image.
     */
    protected void addMark(double lat, double lng, String name, int idx) {

        MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(lat, lng);
        MapPOIItem marker = new MapPOIItem();
        marker.setItemName(name);
        marker.setTag(idx);
        marker.setMapPoint(mapPoint);

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.mark_center).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap cvsGift = Bitmap.createScaledBitmap(b, 80, 120, true);

        // 커스텀 이미지 마커
        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
        marker.setCustomImageBitmap(cvsGift);
        mapView.addPOIItem(marker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the slideshow when the activity returns.
        onResumeImageThread();
        // onPause takes the map out of its container; it goes back with its marker.
        if (mapView.getParent() == null) {
            mapViewContainer.addView(mapView);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the slideshow so its thread does not keep posting page changes while the activity
        // is paused.
        onPauseImageThread();
        // This removes the MapView, which onResume adds again.
        mapViewContainer.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        // The call-state receiver is registered with the user and institution keys before dialling
        // and unregistered in onDestroy. ACTION_CALL dials directly, which Android allows only
        // with the call-phone permission.
        if (v == btnReqeust) {
            if (tel.equalsIgnoreCase("")) {
                sendToast(getApplicationContext(), "등록된 전화번호가 없습니다.");
            } else {
                CallStateReceiver.registerReceiver(InstitutionDetatilActivity.this, userSeq, institutionSeq);
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(tel)));
                startActivity(intent);
            }
        } else if (v == layoutBack) {
            finish();
        } else if (v == tvAdd) {
            // Loads the next review page while pageNum is below totalCount; otherwise it shows a
            // toast that no more can be loaded.
            if (infoList != null) {
                if (totalCount > pageNum) {
                    sendMsg(XmlMessage.GetReviewInfo, xmlMessage.sendReviewList(institutionSeq, ++pageNum + ""), "", "");
                } else {
                    CustomLog.d("더이상불러올수없습니다.");
                    sendToast(getApplicationContext(), "더 이상 불러올 수 없습니다.");
                }
            }
        } else if (v == layoutGoEvaluation) {
            // Any popup still showing is dismissed first, so only one evaluation popup is open at
            // a time.
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
                popup = null;
            }
            popup = new EvalutionPopup(this);
            popup.setUserSeq(userSeq);
            popup.setInstitutionSeq(institutionSeq);

            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                // After an evaluation, coordinates are taken again and the details are requested
                // anew. The review list is emptied and pageNum reset so the reply requests page 1
                // again. This listener runs on the main thread, and the reply is posted there too,
                // so the clearing always happens before the reply is handled.
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String cvsLat = "";
                    String cvsLng = "";

                    if (gpsInfo.isGetLocation()) {
                        cvsLat = gpsInfo.getLatitude() + "";
                        cvsLng = gpsInfo.getLongitude() + "";

                        pref.setPrefData(AppData.PREF_LAT, cvsLat);
                        pref.setPrefData(AppData.PREF_LNG, cvsLng);
                    } else {
                        cvsLat = pref.getPrefData(AppData.PREF_LAT, AppData.CAREFRIENDS_LAT);
                        cvsLng = pref.getPrefData(AppData.PREF_LNG, AppData.CAREFRIENDS_LNG);
                    }

                    sendMsg(XmlMessage.GetInstitutionDetailInfo, xmlMessage.sendInstitutionInform(userSeq, institutionSeq), cvsLat, cvsLng);

                    infoList.clear();
                    adapter.notifyDataSetChanged();
                    pageNum = 0;
                    popup.dismiss();
                }
            });
            popup.show();
        }
    }

    /**
     * Downloads the listed images on a background thread, then adds them to the pager on the main
     * thread and restarts the slideshow.
     */
    protected class DownloadImageTask extends AsyncTask<String, Void, Bitmap[]> {
        Bitmap[] bitmap = null;

        /**
         * Images are fetched one at a time in order. The first failure stops the loop and is
         * logged, so the returned array has one slot per address, with null in every slot not
         * reached.
         */
        protected Bitmap[] doInBackground(String... urls) {
            CustomLog.d("urls length :" + urls.length);
            int cnt = urls.length;

            bitmap = new Bitmap[cnt];

            try {
                for (int i = 0; i < cnt; i++) {
                    URL url = new URL(urls[i]);
                    InputStream in = url.openStream();
                    bitmap[i] = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (Exception e) {
                CustomLog.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return bitmap;
        }

        protected void onPostExecute(Bitmap[] result) {
            // Every slot is appended, nulls included, and each run adds to the bitmaps already in
            // data.
            for (int i = 0; i < result.length; i++) {
                data.add(result[i]);
            }

            layoutPreLeft.setVisibility(View.VISIBLE);
            layoutPreRight.setVisibility(View.VISIBLE);
            setViewPagerAdapter(data);
            // Pausing and then resuming replaces the idle thread started before runnable existed
            // with one that runs the slideshow.
            onPauseImageThread();
            onResumeImageThread();
            dismissProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration made before dialling in onClick.
        CallStateReceiver.unregisterReceiver(getApplicationContext());
    }

    /**
     * Looks up a display name in the service-info JSON array saved in preferences. An entry
     * matches when both its category and service code equal the arguments, and the last matching
     * entry wins. It returns "" when nothing is saved, nothing matches or the JSON does not parse.
     */
    protected String getServiceName(String categoryCode, String serviceCode) {
        String name = "";

        try {
            String serviceInfo = pref.getPrefData(AppData.PREF_SERVICE_INFO, "");
            if (serviceInfo == null || serviceInfo.equals("")) {
                return name;
            } else {
                JSONArray array = new JSONArray(serviceInfo);
                for (int i = 0; i < array.length(); i++) {
                    String category = "" + ((JSONObject) array.get(i)).get(XmlMessage.CategoryCode);
                    String code = "" + ((JSONObject) array.get(i)).get(XmlMessage.ServiceCode);

                    if (categoryCode.equals(category) && serviceCode.equals(code)) {
                        name = "" + ((JSONObject) array.get(i)).get(XmlMessage.ServiceName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Replaces the characters at indexes 5 to 8 with '*' and then inserts '-' before indexes 3 and
     * 7 of the masked text. For example, "12345678901" becomes "12345****01" and then
     * "123-45**-**01". Shorter input is masked only as far as it reaches.
     */
    public String setSecretNum(String num) {
        String result = "";
        String start = "";

        for (int i = 0; i < num.length(); i++) {
            if (i == 5 || i == 6 || i == 7 || i == 8) {
                start += "*";
            } else {
                start += num.charAt(i);
            }
        }

        for (int i = 0; i < start.length(); i++) {
            if (i == 3 || i == 7) {
                result += "-";
            }
            result += start.charAt(i);
        }

        return result;
    }

    /**
     * The cases fall through, so a value n lights stars n down to 1; 0 or any value above 5
     * changes nothing. Stars are only turned on here, never turned off.
     */
    public void setStarView(int value) {
        switch (value) {
            case 5:
                ivStar5.setImageResource(R.drawable.icon_star_on);
            case 4:
                ivStar4.setImageResource(R.drawable.icon_star_on);
            case 3:
                ivStar3.setImageResource(R.drawable.icon_star_on);
            case 2:
                ivStar2.setImageResource(R.drawable.icon_star_on);
            case 1:
                ivStar1.setImageResource(R.drawable.icon_star_on);
                break;
        }
    }

    /**
     * The listener's marker and balloon callbacks are required by the interface and do nothing
     * here.
     */
    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {

    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {

    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) {

    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {

    }
}
