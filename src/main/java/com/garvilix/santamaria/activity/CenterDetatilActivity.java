/*
 * Shows one care center's detail page: it fetches the center's record by its sequence number,
 * fills in its name, address, type and distance, marks it on a map, runs a looping image
 * slideshow, and then lists up to three promoted centers below. Control starts in onCreate, which
 * sends the detail request through sendMsg. The detail reply then sends the promoted-list request
 * through the same method, and each reply is parsed on the main thread. Downloaded images reach
 * the pager through DownloadImageTask and setViewPagerAdapter, and a background thread advances
 * the pager; it is started and stopped with the activity's resume and pause. The call button
 * registers a call-state receiver before dialing, and onDestroy unregisters it.
 */
package com.garvilix.santamaria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.GpsInfo;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.call.CallStateReceiver;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.loopviewpager.LoopPagerBitmapAdapter;
import com.garvilix.santamaria.loopviewpager.LoopViewPager;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.PrefUtil;

import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

public class CenterDetatilActivity extends BasicFragmentActivity implements View.OnClickListener, MapView.POIItemEventListener {

    /**
     * Builds the XML request bodies and parses the XML replies for both requests.
     */
    private XmlMessage xmlMessage;

    private MapView mapView;
    private GpsInfo gpsInfo;
    private PrefUtil pref;

    private ScrollView scrollView;

    private ViewGroup mapViewContainer;

    private LoopViewPager vp_loopview                       = null;
    private TextView tvPageNumber;
    private LoopPagerBitmapAdapter mLoopPagerAdapter        = null;
    /**
     * Pager item the slideshow moves to next; it starts at 1 and is overwritten by onPageSelected
     * whenever a page is selected.
     */
    private int mPosition                                   = 1;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the slideshow thread
     * run on the main thread.
     */
    private Handler handler                                         = null;
    /**
     * Slideshow loop; it stays null until the first images arrive and setViewPagerAdapter builds
     * it.
     */
    private Runnable runnable                                       = null;
    private Thread thread                                 ;
    /**
     * Keeps the slideshow loop running; clearing it ends the loop after its current sleep.
     */
    private boolean Animation                              = false;
    /**
     * Bitmaps from the detail images, appended by DownloadImageTask and handed to the pager
     * adapter.
     */
    private ArrayList<Bitmap> data = new ArrayList<Bitmap>();

    private WebView wbMap;
    private Button btnReqeust;
    private ImageView ivBack, topImg;
    private TextView tvCenterName, tvAddress, tvDistance, tvType, tvIntro, tvAdmin, tvDate;
    private TextView tvFirstName, tvSecondName, tvThirdName;
    private TextView tvFirstAddr, tvSecondAddr, tvThirdAddr;
    private double posX, posY;
    /**
     * tel is filled from the detail reply and read by the call button.
     */
    private String userSeq, tel, institutionSeq;

    private RelativeLayout layoutFirstRecom, layoutSecondRecom, layoutThirdRecom;
    private ImageView ivFirstRecom, ivSecondRecom, ivThirdRecom;

    private Intent intent;
    /**
     * Promoted centers from the second request; indexes 0 to 2 follow the order of the three
     * recommendation rows.
     */
    private ArrayList<HashMap<Object, Object>> premium;

    /**
     * Kept only to be passed on when going back to the map screen or opening another center.
     */
    private String type, selectAddr, selectAddrCode;
    private int searchType;

    /**
     * Initial zoom level given to the MapView.
     */
    private int currentZoom = 3;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with TypekitContextWrapper so that library's typeface setup
        // applies to this activity's views.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_detatil);

        pref = new PrefUtil(this);
        gpsInfo = new GpsInfo(this);
        xmlMessage = new XmlMessage();
        // The extras come from the caller; a missing address or area code becomes the text "null"
        // in selectAddr and selectAddrCode because of the string concatenation.
        searchType = getIntent().getIntExtra(AppData.SEARCH_TYPE, 0);
        userSeq = getIntent().getStringExtra(XmlMessage.UserSeq);
        type = getIntent().getStringExtra(AppData.CARE_TYPE);
        institutionSeq = getIntent().getStringExtra(XmlMessage.InstitutionSeq);
        selectAddr = "" + getIntent().getStringExtra(XmlMessage.Address);
        selectAddrCode = "" + getIntent().getStringExtra(XmlMessage.ADongCode);

        // The map screen's position is carried only so the back button can hand it back.
        posY = getIntent().getDoubleExtra("posY", 0);
        posX = getIntent().getDoubleExtra("posX", 0);

        scrollView = (ScrollView)findViewById(R.id.sv_layout);
        handler = new Handler();
        vp_loopview = (LoopViewPager) findViewById(R.id.view);
        tvPageNumber = (TextView) findViewById(R.id.tv_page_number);

        wbMap = (WebView)findViewById(R.id.wb_map);
        ivBack = (ImageView)findViewById(R.id.iv_back);
        topImg = (ImageView)findViewById(R.id.iv_myimage);
        btnReqeust = (Button)findViewById(R.id.btn_request);

        tvCenterName = (TextView)findViewById(R.id.tv_center_name);
        tvDistance = (TextView)findViewById(R.id.tv_distance);
        tvAddress = (TextView)findViewById(R.id.tv_address);
        tvType = (TextView)findViewById(R.id.tv_type);

        tvFirstName = (TextView)findViewById(R.id.tv_first_center);
        tvSecondName = (TextView)findViewById(R.id.tv_second_center);
        tvThirdName = (TextView)findViewById(R.id.tv_third_center);

        tvFirstAddr = (TextView)findViewById(R.id.tv_first_address);
        tvSecondAddr = (TextView)findViewById(R.id.tv_second_address);
        tvThirdAddr = (TextView)findViewById(R.id.tv_third_address);

        ivFirstRecom = (ImageView)findViewById(R.id.iv_first_img);
        ivSecondRecom = (ImageView)findViewById(R.id.iv_second_img);
        ivThirdRecom = (ImageView)findViewById(R.id.iv_third_img);

        layoutFirstRecom = (RelativeLayout)findViewById(R.id.layout_first_recommend);
        layoutSecondRecom = (RelativeLayout)findViewById(R.id.layout_second_recommend);
        layoutThirdRecom = (RelativeLayout)findViewById(R.id.layout_third_recommend);

        // Blank until the detail reply fills them.
        tvCenterName.setText("");
        tvAddress.setText("");
        tvType.setText("");

        ivBack.setOnClickListener(this);
        btnReqeust.setOnClickListener(this);

        layoutFirstRecom.setOnClickListener(this);
        layoutSecondRecom.setOnClickListener(this);
        layoutThirdRecom.setOnClickListener(this);

        // The map view is built in code and placed inside the wb_map container, which is looked up
        // a second time as a ViewGroup.
        mapView = new MapView(this);
        mapViewContainer = (ViewGroup) findViewById(R.id.wb_map);
        mapView.setZoomLevel(currentZoom, true);
        mapView.setDaumMapApiKey("API KEY");
        mapViewContainer.addView(mapView);
        mapView.setPOIItemEventListener(this);

        // Posting defers the scroll until the view has been laid out, so the page opens at its
        // top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);
            }
        });

        String lat = "", lng = "";

        // A fresh GPS fix is stored for later use; without one, the last stored position is used,
        // or the AppData defaults if none was ever stored.
        if(gpsInfo.isGetLocation()) {
            lat = "" + gpsInfo.getLatitude();
            lng = "" + gpsInfo.getLongitude();

            pref.setPrefData(AppData.PREF_LAT, lat);
            pref.setPrefData(AppData.PREF_LNG, lng);
        } else {
            lat = pref.getPrefData(AppData.PREF_LAT, AppData.CAREFRIENDS_LAT);
            lng = pref.getPrefData(AppData.PREF_LNG, AppData.CAREFRIENDS_LNG);
        }

        // Only the detail request is sent here; its reply sends the promoted-center request.
        StringWriter writer = xmlMessage.sendCenterDetail(institutionSeq, lat, lng, userSeq);
        sendMsg(XmlMessage.GetInstitutionDetail, writer);

    }

    /**
     * send msg
     * @param _url
     * @param writer
     */
    protected void sendMsg(final String _url, StringWriter writer) {

        // Both requests depend on institutionSeq, so when it is null or empty nothing is sent and
        // no progress is shown.
        if(institutionSeq == null)
            return;

        if(institutionSeq.equalsIgnoreCase("")) {
            return;
        }

        // The URL is AppData.HOST plus the endpoint name, and the same name later selects how the
        // reply is parsed.
        String url = AppData.HOST + _url;
        showProgress(this);
        HttpConnect connect = new HttpConnect();
        connect.setConnectUrl(url);
        connect.setParams(writer);
        connect.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int statusCode, String message) {
                CustomLog.d("onFailure");

                // View work has to run on the main thread, so each callback posts its work to a
                // Handler on the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();

                    }
                }, 0);


            }

            @Override
            public void onFailure(final String code) {
                // This failure path only shows the code as a toast and leaves the progress
                // indicator as it is.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToast(CenterDetatilActivity.this, code);
                    }
                }, 0);
            }

            @Override
            public void onResponse(final String xml) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismissProgress();


                            String centerNameStr = "", distanceStr = "", addrStr = "";
                            String typeStr;
                            // _url tells which of the two requests this reply answers.
                            if (_url.equalsIgnoreCase(XmlMessage.GetInstitutionDetail)) {
                                HashMap<Object, Object> hmap = xmlMessage.recvInstitutionDetailModel(xml);

                                ArrayList<String> arr = (ArrayList<String>)hmap.get(XmlMessage.ImageUrlList);
                                addrStr = hmap.get(XmlMessage.Address) + " " + hmap.get(XmlMessage.AddressDetail);
                                typeStr = "" + hmap.get(XmlMessage.CategoryCode);
                                centerNameStr = "" + hmap.get(XmlMessage.InstitutionName);
                                distanceStr = hmap.get(XmlMessage.Distance) + "Km";
                                // A non-numeric sequence or coordinate throws here; the catch
                                // below logs it, the rest of this reply is skipped, and the fields
                                // stay blank.
                                int id = Integer.parseInt("" + hmap.get(XmlMessage.InstitutionSeq));

                                tel = "" + hmap.get(XmlMessage.Tel);

                                String lat = "" + hmap.get(XmlMessage.Latitude);
                                String lng = "" + hmap.get(XmlMessage.Longitude);

                                double lati = Double.parseDouble(lat);
                                double lngi = Double.parseDouble(lng);

                                // Category codes 1 to 4 become Korean labels; any other code is
                                // shown as sent.
                                if(typeStr.equalsIgnoreCase("1")) {
                                    typeStr = "재가요양센터";
                                } else if(typeStr.equalsIgnoreCase("2")) {
                                    typeStr = "주야간보호";
                                } else if(typeStr.equalsIgnoreCase("3")) {
                                    typeStr = "요양원";
                                } else if(typeStr.equalsIgnoreCase("4")) {
                                    typeStr = "치매상담센터";
                                }

                                tvCenterName.setText(centerNameStr);
                                tvAddress.setText(addrStr);
                                tvType.setText(typeStr);
                                tvDistance.setText(distanceStr);

                                // A zero latitude or longitude is treated as having no position,
                                // so a fixed point with its own name and tag is marked and
                                // centered instead.
                                if(lati != 0 && lngi != 0) {
                                    mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(lati, lngi), true);
                                    addMark(lati, lngi, centerNameStr, id);
                                } else {
                                    addMark(37.525864, 127.037498, "예시센터",7890);
                                    mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(37.525864, 127.037498), true);
                                }

                                // Empty paths leave null slots, so positions still match the list:
                                // for ["a.jpg", ""], imgArr is [IMAGE_URL + "a.jpg", null]. The
                                // download runs only if at least one path is non-empty.
                                if(arr.size() > 0 ) {
                                    String[] imgArr = new String[arr.size()];
                                    boolean hasImg = false;
                                    for(int i=0; i<arr.size(); i++) {
                                        if(!arr.get(i).equalsIgnoreCase("")) {
                                            imgArr[i] = AppData.IMAGE_URL + arr.get(i);
                                            hasImg = true;
                                        }
                                    }
                                    if(hasImg) new DownloadImageTask().execute(imgArr);
                                } else {
                                    // With no image paths at all, the placeholder image takes the
                                    // place of the pager and the page counter.
                                    topImg.setVisibility(View.VISIBLE);
                                    vp_loopview.setVisibility(View.GONE);
                                    tvPageNumber.setVisibility(View.GONE);
                                    topImg.setImageResource(R.drawable.no_data);
                                }

                                // Sending the second request from here keeps the order fixed:
                                // detail first, promoted list second.
                                StringWriter writer = xmlMessage.sendBasicModel();
                                sendMsg(XmlMessage.GetIsPushInstitutionList, writer);

                            } else if(_url.equalsIgnoreCase(XmlMessage.GetIsPushInstitutionList)) {
                                premium = xmlMessage.recvInstitutionModel(xml);
                                ArrayList<String> pArr = new ArrayList<String>();

                                // No case breaks before case 1, so the cases fall through from the
                                // highest count down. With two centers, case 2 fills the second
                                // row and then case 1 fills the first. Any other count, zero or
                                // more than three, blanks every row.
                                switch(premium.size()) {
                                    case 3:
                                        String name = "" + premium.get(2).get(XmlMessage.InstitutionName);
                                        String addr = "" + premium.get(2).get(XmlMessage.SigunguName);

                                        tvThirdName.setText(name);
                                        tvThirdAddr.setText(addr);

                                        // Each path goes in front, so pArr runs from the first
                                        // center to the last, the order of the image views. An
                                        // empty image path keeps its place, so its view gets none.
                                        pArr.add(0, "" + premium.get(2).get(XmlMessage.RepresentImageUrl));

                                    case 2:
                                        name = "" + premium.get(1).get(XmlMessage.InstitutionName);
                                        addr = "" + premium.get(1).get(XmlMessage.SigunguName);

                                        tvSecondName.setText(name);
                                        tvSecondAddr.setText(addr);

                                        pArr.add(0, "" + premium.get(1).get(XmlMessage.RepresentImageUrl));

                                    case 1:
                                        name = "" + premium.get(0).get(XmlMessage.InstitutionName);
                                        addr = "" + premium.get(0).get(XmlMessage.SigunguName);

                                        tvFirstName.setText(name);
                                        tvFirstAddr.setText(addr);

                                        pArr.add(0, "" + premium.get(0).get(XmlMessage.RepresentImageUrl));
                                        break;
                                    default:
                                        tvFirstName.setText("");
                                        tvFirstAddr.setText("");
                                        tvSecondName.setText("");
                                        tvSecondAddr.setText("");
                                        tvThirdName.setText("");
                                        tvThirdAddr.setText("");
                                        break;
                                }
                                // pArr has one entry per filled row, so the premium task receives
                                // 1 to 3 URLs whose slots match the rows.
                                if(pArr.size() > 0 ) {
                                    String[] imgArr = new String[pArr.size()];
                                    boolean hasImg = false;
                                    for(int i=0; i<pArr.size(); i++) {

                                        if(!pArr.get(i).equalsIgnoreCase("")) {
                                            imgArr[i] = AppData.IMAGE_URL + pArr.get(i);
                                            hasImg = true;
                                        }
                                    }
                                    if(hasImg) new DownloadPremiumImageTask().execute(imgArr);
                                }
                            }



                        } catch (Exception e) {
                            // Any parse or view error in either reply ends up here and is only
                            // logged.
                            CustomLog.d("e.getMessage=> "+ e.getMessage());
                        }
                    }
                }, 0);
            }
        });
    }




    /**
     * Builds the pager adapter, its page listener and the slideshow runnable the first time it
     * gets a non-empty list. Later calls find the adapter already set and change nothing.
     */
    protected void setViewPagerAdapter(ArrayList<Bitmap> data) {
        //set adapter
        if(data != null && data.size() > 0) {
            if(mLoopPagerAdapter == null) {
                mLoopPagerAdapter = new LoopPagerBitmapAdapter(getApplicationContext(), data);
                vp_loopview.setAdapter(mLoopPagerAdapter);

                vp_loopview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Shows a one-based counter; position 0 of 3 pages reads "1/3".
                        tvPageNumber.setText(position + 1 + "/" + vp_loopview.getAdapter().getCount());
                    }

                    @Override
                    public void onPageSelected(int position) {
                        mPosition = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                runnable = new Runnable() {
                    public void run() {
                        // advance the pager every 5 seconds while the animation is on
                        while(Animation){
                            try{
                                // An interrupt from onPauseImageThread cuts this sleep short; the
                                // loop then posts once more and stops when it sees Animation
                                // cleared.
                                thread.sleep(5000);
                            }catch(InterruptedException e){
                                CustomLog.e("Thread wait error");
                            }
                            // setCurrentItem touches views, so it is posted to the main thread.
                            handler.post(new Runnable (){
                                public void run(){
                                    vp_loopview.setCurrentItem(mPosition);
                                }
                            });
                            // mPosition counts up to the adapter count and then wraps to 0; with 3
                            // pages and a start of 1, the items posted are 1, 2, 3, 0, 1 and so
                            // on.
                            if(mPosition < vp_loopview.getAdapter().getCount())
                                mPosition++;
                            else
                                mPosition = 0;
                        }

                    }
                };
            }
        }
    }

    /*
    * toast
    * */
    protected void sendToast(String code) {
        // Logs the text and shows it as a short toast; any exception while showing it is
        // swallowed.
        try {
            CustomLog.d("toast => " + code);
            Toast.makeText(CenterDetatilActivity.this, code, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Clears the flag first so the loop ends, then interrupts the sleeping thread and drops it so
     * the next resume starts a new one.
     */
    protected void onPauseImageThread(){
        Animation = false;
        if(thread!=null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Starts a thread only when none exists. Before the first images arrive, runnable is null, and
     * a Thread given null runs nothing and ends at once.
     */
    protected void onResumeImageThread(){
        Animation = true;
        if(thread==null){
            thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Adds one marker with a custom 80 by 120 pixel image, tagged with the center's id.
     */
    protected void addMark(double lati, double lngi, String name, int id) {
        MapPOIItem marker = new MapPOIItem();
        MapPoint MARKER_POINT = MapPoint.mapPointWithGeoCoord(lati, lngi);
        marker.setItemName(name);
        marker.setTag(id);
        marker.setMapPoint(MARKER_POINT);

        // The decoded resource is copied as a mutable ARGB_8888 bitmap before it is scaled.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.mark_center)
                .copy(Bitmap.Config.ARGB_8888, true);
        Bitmap resized = Bitmap.createScaledBitmap(bm, 80, 120, true);

        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage);
        marker.setCustomImageBitmap(resized);

        mapView.addPOIItem(marker);
    }

    /**
     * Marker events are not acted on; these empty bodies only satisfy the listener given to the
     * map view in onCreate.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the slideshow thread, which does work only once the runnable exists.
        onResumeImageThread();
        // onPause took the map out of its container; it comes back with its marker and centre.
        if(mapViewContainer.getChildCount() == 0) mapViewContainer.addView(mapView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the slideshow and detaches the map while the activity is hidden.
        onPauseImageThread();
        mapViewContainer.removeAllViews();
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the on-screen back button.
        ivBack.performClick();
    }

    @Override
    public void onClick(View v) {
        if(v == ivBack) {
            // Only map and area-code searches go back to the map screen, with their original
            // extras; in every case this screen then closes.
            if(searchType == AppData.SEARCH_MAP || searchType == AppData.SEARCH_ADONGCODE) {
                intent = new Intent(this, DaumMapvViewActivity.class);
                intent.putExtra(XmlMessage.UserSeq, userSeq);
                intent.putExtra("posY", posY);
                intent.putExtra("posX", posX);
                intent.putExtra(AppData.CARE_TYPE, type);
                intent.putExtra(XmlMessage.Address, selectAddr);
                intent.putExtra(XmlMessage.ADongCode, selectAddrCode);
                intent.putExtra(AppData.SEARCH_TYPE, searchType);
                startActivity(intent);

            }
                finish();

        } else if(v == btnReqeust) {

            // tel stays null until the detail reply arrives.
            if(tel == null || tel.equalsIgnoreCase("")) {
                sendToast("등록된 전화번호가 없습니다.");
                return;
            }

            // The receiver is registered with the user and center numbers before the call starts;
            // onDestroy unregisters it.
            CallStateReceiver.registerReceiver(this, userSeq, institutionSeq);

            // Uri.encode escapes characters in the number before the tel: URI is built.
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(tel)));
            startActivity(intent);
        } else if(v == layoutFirstRecom) {
            // The rows map to premium indexes 0, 1 and 2.
            setPremiumInfo(0);
        } else if(v == layoutSecondRecom) {
            setPremiumInfo(1);
        } else if(v == layoutThirdRecom) {
            setPremiumInfo(2);
        }
    }

    /**
     * Opens this screen again for the chosen promoted center and closes the current one. If that
     * row has no center, or the list has not arrived, it shows the service-unavailable text
     * instead.
     */
    protected void setPremiumInfo(int i) {
        if(premium != null && premium.size() > i) {
            intent = new Intent(this, CenterDetatilActivity.class);
            intent.putExtra(AppData.SEARCH_TYPE, searchType);
            intent.putExtra(XmlMessage.UserSeq, userSeq);
            intent.putExtra(AppData.CARE_TYPE, type);
            intent.putExtra(AppData.SEARCH_TYPE, searchType);
            intent.putExtra(XmlMessage.InstitutionSeq, ""+premium.get(i).get(XmlMessage.InstitutionSeq));
            startActivity(intent);
            finish();
        } else {
            sendToast(this, getString(R.string.cannot_use_service));
        }
    }

    /**
     * Downloads the detail images off the main thread and hands them to the pager.
     */
    protected class DownloadImageTask extends AsyncTask<String, Void, Bitmap[]> {

        @Override
        protected Bitmap[] doInBackground(String... strings) {
            showProgress(CenterDetatilActivity.this);
            CustomLog.d("urls length :" + strings.length);
            int cnt = strings.length;
            Bitmap[] bm = new Bitmap[cnt];
            try {
                // Each URL is decoded into the slot with the same index; an exception stops the
                // loop, so that slot and any later ones stay null.
                for(int i=0; i<strings.length; i++) {
                    String urldisplay = strings[i];
                    bm[i] = BitmapFactory.decodeStream(new URL(urldisplay).openStream());
                }
            } catch (Exception e) {
                CustomLog.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            for(int i=0; i<bitmaps.length; i++) {
                // Every slot, null ones included, is appended to data.
                data.add(bitmaps[i]);
            }

            setViewPagerAdapter(data);
            // The thread started earlier in onResume was built while runnable was still null, so
            // it is stopped first and a fresh one is then started on the runnable just built.
            onPauseImageThread();
            onResumeImageThread();
            dismissProgress();
        }
    }

    /**
     * Downloads the promoted-center images; slot i holds the image for row i.
     */
    protected class DownloadPremiumImageTask extends AsyncTask<String, Void, Bitmap[]> {

        @Override
        protected Bitmap[] doInBackground(String... strings) {
            showProgress(CenterDetatilActivity.this);
            CustomLog.d("urls length :" + strings.length);
            int cnt = strings.length;
            Bitmap[] bm = new Bitmap[cnt];
            try {
                for(int i=0; i<strings.length; i++) {
                    String urldisplay = strings[i];
                    // A center without an image path keeps its null slot.
                    if(urldisplay != null) bm[i] = BitmapFactory.decodeStream(new URL(urldisplay).openStream());
                }
            } catch (Exception e) {
                CustomLog.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            // The switch falls through from the highest slot down: with 2 bitmaps, case 2 sets the
            // second view and case 1 the first, and the third view keeps what it had.
            switch(bitmaps.length) {
                default:
                    ivThirdRecom.setImageBitmap(null);
                    ivSecondRecom.setImageBitmap(null);
                    ivFirstRecom.setImageBitmap(null);
                case 3:
                    ivThirdRecom.setImageBitmap(bitmaps[2]);
                case 2:
                    ivSecondRecom.setImageBitmap(bitmaps[1]);
                case 1:
                    ivFirstRecom.setImageBitmap(bitmaps[0]);
                    break;
            }

            dismissProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the call-state receiver registered by the call button.
        CallStateReceiver.unregisterReceiver(getApplicationContext());
    }
}
