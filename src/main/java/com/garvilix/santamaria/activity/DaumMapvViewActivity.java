/*
 * Shows care centers from the local database as markers on a Daum map and lets the user drill down
 * from regional counts to single centers. onCreate picks the start centre from the intent
 * coordinates, the device GPS or a fixed fallback, and builds selectAddr as "@"-separated parts
 * whose first part is the sido. Each zoom change or finished move runs setCenterMark, which
 * chooses a query level from the zoom. It then fetches the rows inside the visible bounds through
 * one of the _getList methods, and addMark redraws every marker. Tapping a cluster zooms in on it,
 * tapping a center's balloon opens its detail screen, and the count label opens a list screen for
 * the same bounds. onPause empties the map container, and onResume builds a new MapView when it
 * finds the container empty.
 */
package com.garvilix.santamaria.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.GpsInfo;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.data.database.DbOpenHelper;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.PrefUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

/**
 * Registers as the map, marker, current-location and click listener;
 * setCurrentLocationEventListener is never called in this class, and the current-location
 * callbacks are empty.
 */
public class DaumMapvViewActivity extends BasicFragmentActivity implements MapView.MapViewEventListener, MapView.POIItemEventListener, MapView.CurrentLocationEventListener, View.OnClickListener {
    /**
     * Receives the last GPS fix under AppData.PREF_LAT and PREF_LNG when the current-location
     * button finds one.
     */
    private PrefUtil pref;
    /**
     * Supplies the start position in onCreate and onResume and the position for the
     * current-location button; finish() stops it.
     */
    private GpsInfo gpsInfo;

    private MapView mapView;
    private RelativeLayout layoutSearch, layoutTop;
    private TextView tvCurrentCenterCount;
    private ViewGroup mapViewContainer;
    private ImageView ivBack;
    private Button btnUp, btnDown, btnCurrent;

    /**
     * Zoom level set once at startup and then stepped only by the zoom buttons. Pinch or
     * double-tap zooming changes the map's level without touching this field, so the next button
     * press steps from the last button value. Level 3 falls in the dong-cluster band of
     * setCenterMark.
     */
    private int currentZoom = 3;
    /**
     * AppData.SEARCH_ADONGCODE filters queries by selectAddrCode and shows the top bar; any other
     * value filters by the sido part of selectAddr. Defaults to 0 when the extra is missing.
     */
    private int searchType;

    /**
     * Intent strings kept for the queries and the next screens; addressType holds the level last
     * chosen by setCenterMark, which the list screen receives.
     */
    private String userSeq, type, selectAddr, selectAddrCode, addressType;

    /**
     * Total number of centers found by the last completed query; a click on the count label opens
     * the list only when this is above zero.
     */
    private int curruntCount = 0;

    /** What getAddress returns when it finds no address. */
    private static final String NO_ADDRESS = "현재 위치를 확인 할 수 없습니다.";

    // Custom Font
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daum_mapv_view);

        // 쉐어드 선언
        pref = new PrefUtil(this);

        // mapview 선언
        ivBack = (ImageView) findViewById(R.id.iv_back);
        btnUp = (Button) findViewById(R.id.btn_up);
        btnDown = (Button) findViewById(R.id.btn_down);
        btnCurrent = (Button) findViewById(R.id.btn_current);
        tvCurrentCenterCount = (TextView) findViewById(R.id.tv_title01);
        layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
        layoutTop = (RelativeLayout) findViewById(R.id.layout_top);
        gpsInfo = new GpsInfo(this);
        // The MapView is built in code and is only added to the wb_map container at the end of
        // onCreate, after its centre and key are set.
        mapView = new MapView(this);
        mapViewContainer = (ViewGroup) findViewById(R.id.wb_map);
        mapView.setZoomLevel(currentZoom, true);
        mapView.setPOIItemEventListener(this);
        mapView.setMapViewEventListener(this);


        ivBack.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        btnCurrent.setOnClickListener(this);
        tvCurrentCenterCount.setOnClickListener(this);

        // get userSeq 로그인 고유번호
        userSeq = "" + getIntent().getStringExtra(XmlMessage.UserSeq);
        // get 케어 구분
        type = "" + getIntent().getStringExtra(AppData.CARE_TYPE);
        // 주소 선언
        selectAddr = "" + getIntent().getStringExtra(XmlMessage.Address);
        // 행정동 코드 선언
        selectAddrCode = "" + getIntent().getStringExtra(XmlMessage.ADongCode);
        // 검색 구분값
        searchType = getIntent().getIntExtra(AppData.SEARCH_TYPE, 0);
        // 지도 위치 값
        double mapY = getIntent().getDoubleExtra("posY", 0);
        // Both coordinates default to 0, and the branch below treats a zero in either one as no
        // position given.
        double mapX = getIntent().getDoubleExtra("posX", 0);

        if (searchType == AppData.SEARCH_ADONGCODE)
            layoutTop.setVisibility(View.VISIBLE);

        // When both coordinates are set, selectAddr must have at least three "@"-separated parts,
        // or the [1] and [2] lookups throw ArrayIndexOutOfBoundsException.
        if ((mapX != 0 && mapY != 0)) {


            String originAddr = selectAddr;
            String sido = originAddr.split("@")[0];

            String[] sidoArrays = getResources().getStringArray(R.array.array_sido);

            // Replaces the first part with the first R.array.array_sido entry it contains; with no
            // match, the part stays as it came in.
            for (int i = 0; i < sidoArrays.length; i++) {

                if (sido.contains(sidoArrays[i])) {
                    sido = sidoArrays[i];
                    break;
                }
            }

            // Rebuilds selectAddr as "sido@part1@part2@" and drops any further parts. Running this
            // again on the result gives the same string, because split drops the trailing empty
            // part, which lets onResume repeat it.
            selectAddr = sido + "@";
            selectAddr = selectAddr + (originAddr.split("@")[1]) + "@";
            selectAddr = selectAddr + (originAddr.split("@")[2]) + "@";


            // mapPointWithGeoCoord takes latitude first, so posY is the latitude and posX the
            // longitude.
            mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(mapY, mapX), true);
        } else {
            // GPS 위치 가져오기
            if (gpsInfo.isGetLocation()) {
                mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(gpsInfo.getLatitude(), gpsInfo.getLongitude()), true);

                // 현재 주소
                String strAddr = getAddress(gpsInfo.getLatitude(), gpsInfo.getLongitude());

                CustomLog.d("address => " + strAddr);

                // Takes the second space-separated token of the geocoded address line. The loop
                // below then replaces it with the first R.array.array_sido entry it contains. A
                // line with fewer than two tokens throws here. With no address found the sido is
                // 서울, as without GPS.
                String sido = strAddr.equals(NO_ADDRESS) ? "서울" : strAddr.split(" ")[1];
                String[] sidoArrays = getResources().getStringArray(R.array.array_sido);

                for (int i = 0; i < sidoArrays.length; i++) {

                    if (sido.contains(sidoArrays[i])) {
                        sido = sidoArrays[i];
                        break;
                    }
                }

                // "-" fills the two lower parts; the queries and the list screen read only part 0.
                selectAddr = sido + "@-@-";

            } else {
                // Without intent coordinates or a GPS fix, the sido becomes 서울, a marker with tag
                // 9998 is placed at one fixed point, and the map centres on a second fixed point.
                selectAddr = "서울@-@-";
                // 기본 위치 마커
                addMark(37.382071, 127.117789, "샘플센터", 9998);

                // GPS를 받아 오지 못했을경우 기본 위치 기준으로 보여지게.
                mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(37.525864, 127.037498), true);
            }
        }
        mapView.setDaumMapApiKey("API KEY"); //APIKEY
        // regist mapview
        mapViewContainer.addView(mapView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CustomLog.d("onResume");
        if (mapView != null) {

            if (mapViewContainer != null) {
                CustomLog.d("======> " + mapViewContainer.getChildCount());

                // A child count of 0 means onPause has emptied the container. On the first resume
                // after onCreate, the container still holds the map, so nothing is rebuilt. The
                // rebuilt MapView gets the key and listeners but not currentZoom.
                if (mapViewContainer.getChildCount() == 0) {
                    CustomLog.d("new mapview");
                    mapView = new MapView(this);
                    mapViewContainer = (ViewGroup) findViewById(R.id.wb_map);
                    mapView.setDaumMapApiKey("API KEY"); //APIKEY
                    // regist mapview
                    mapViewContainer.addView(mapView);
                    mapView.setPOIItemEventListener(this);
                    mapView.setMapViewEventListener(this);


                    // 지도 위치 값
                    double mapY = getIntent().getDoubleExtra("posY", 0);
                    double mapX = getIntent().getDoubleExtra("posX", 0);

                    // Same start-position logic as onCreate; selectAddr is already normalised
                    // here, so repeating the rebuild leaves it unchanged.
                    if ((mapX != 0 && mapY != 0)) {


                        String originAddr = selectAddr;
                        String sido = originAddr.split("@")[0];

                        String[] sidoArrays = getResources().getStringArray(R.array.array_sido);

                        for (int i = 0; i < sidoArrays.length; i++) {

                            if (sido.contains(sidoArrays[i])) {
                                sido = sidoArrays[i];
                                break;
                            }
                        }

                        selectAddr = sido + "@";
                        selectAddr = selectAddr + (originAddr.split("@")[1]) + "@";
                        selectAddr = selectAddr + (originAddr.split("@")[2]) + "@";


                        mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(mapY, mapX), true);
                    } else {
                        // GPS 위치 가져오기
                        if (gpsInfo.isGetLocation()) {
                            mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(gpsInfo.getLatitude(), gpsInfo.getLongitude()), true);

                            // 현재 주소
                            String strAddr = getAddress(gpsInfo.getLatitude(), gpsInfo.getLongitude());

                            CustomLog.d("address => " + strAddr);

                            String sido = strAddr.equals(NO_ADDRESS) ? "서울" : strAddr.split(" ")[1];
                            String[] sidoArrays = getResources().getStringArray(R.array.array_sido);

                            for (int i = 0; i < sidoArrays.length; i++) {

                                if (sido.contains(sidoArrays[i])) {
                                    sido = sidoArrays[i];
                                    break;
                                }
                            }
                            selectAddr = sido + "@-@-";
                        } else {
                            selectAddr = "서울@-@-";
                            // 기본 위치 마커
                            addMark(37.382071, 127.117789, "샘플센터", 9998);

                            // GPS를 받아 오지 못했을경우 기본 위치 기준으로 보여지게.
                            mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(37.525864, 127.037498), true);
                        }
                    }
                    // This rebuild path requests markers directly instead of waiting for a map
                    // event.
                    setCenterMark();

                }
            }
        }
    }

    /**
     * Strips one trailing administrative suffix so a name matches the database form. For SidoName
     * the suffix is a final 시 or 도; for SigunguName it is 시, 군 or 구; for DongName it is 읍, 면 or 동.
     * For example, "강남구" with SigunguName becomes "강남", while "강남" comes back unchanged. Any other
     * type returns the input as it is. An empty address throws from substring, because searchSize
     * - 1 is -1.
     */
    protected String replaceAddress(String address, String type) {
        int searchSize = address.length();
        String selectMean = address.substring(searchSize - 1, searchSize);
        boolean imsiBool = false;

        if (type.equalsIgnoreCase(XmlMessage.SidoName)) {
            if (selectMean.equalsIgnoreCase("시") || selectMean.equalsIgnoreCase("도")) imsiBool = true;
        } else if (type.equalsIgnoreCase(XmlMessage.SigunguName)) {
            if (selectMean.equalsIgnoreCase("시") || selectMean.equalsIgnoreCase("군") || selectMean.equalsIgnoreCase("구"))
                imsiBool = true;
        } else if (type.equalsIgnoreCase(XmlMessage.DongName)) {
            if (selectMean.equalsIgnoreCase("읍") || selectMean.equalsIgnoreCase("면") || selectMean.equalsIgnoreCase("동"))
                imsiBool = true;
        }

        if (imsiBool) {
            String imsi = "";

            // Copies every character except the last, which gives the same result as
            // address.substring(0, length - 1).
            for (int i = 0; i < address.length() - 1; i++) {
                imsi = imsi + address.charAt(i);
            }
            address = imsi;
        }

        return address;
    }

    /**
     * Loads individual centers for zoom levels below 3 and draws one center marker per row. The
     * visible bounds go to the database as decimal strings: the top and bottom latitudes and the
     * right and left longitudes. A code search filters by the full selectAddrCode; other searches
     * filter by the sido part of selectAddr after replaceAddress. A code that isn't 7 characters
     * long, or a selectAddr without "@", leaves mCursor null, so all markers are removed and the
     * label shows 0.
     */
    protected void _getList() {
        try {
            String strTopEdge = mapView.getMapPointBounds().topRight.getMapPointGeoCoord().latitude + "";
            String strRightEdge = mapView.getMapPointBounds().topRight.getMapPointGeoCoord().longitude + "";
            String strUnderEdge = mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().latitude + "";
            String strLeftEdge = mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().longitude + "";

            Cursor mCursor = null;

            ArrayList<HashMap<String, String>> mListData = new ArrayList<HashMap<String, String>>();

            // A new helper is opened on every call and closed once the cursor has been read.
            DbOpenHelper mDbOpenHelper = new DbOpenHelper(getApplicationContext());
            mDbOpenHelper.open();


            if (searchType == AppData.SEARCH_ADONGCODE) { // 행정동코드 검색


                if (selectAddrCode.length() == 7) {
                    mCursor = mDbOpenHelper.selectAllCenterInfo(type, selectAddrCode, strTopEdge, strRightEdge, strUnderEdge, strLeftEdge);
                    CustomLog.d("selectAddrCode => " + selectAddrCode);
                }
            } else { // 주소검색
                if (selectAddr.contains("@")) {
                    String selectSido = selectAddr.split("@")[0];

                    selectSido = replaceAddress(selectSido, XmlMessage.SidoName);

                    mCursor = mDbOpenHelper.selectToInstitutionColumns(type, selectSido, strTopEdge, strRightEdge, strUnderEdge, strLeftEdge);
                    CustomLog.d("selectSido => " + selectSido);
                }
            }


            if (mCursor != null) {
                CustomLog.d("mCursorSize => " + mCursor.getCount());

                // Each row becomes a map keyed by XmlMessage column names; every value is read as
                // a string and parsed only when its marker is drawn.
                if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    while (!mCursor.isAfterLast()) {
                        // 임시 해시맵 선언
                        HashMap<String, String> imsiHashMap = new HashMap<String, String>();

                        // DB에 저장된 값 담아 두기.
                        String strSeq = mCursor.getString(mCursor.getColumnIndex(XmlMessage.InstitutionSeq));
                        String strName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.InstitutionName));
                        String strSido = mCursor.getString(mCursor.getColumnIndex(XmlMessage.SidoName));
                        String strSigungu = mCursor.getString(mCursor.getColumnIndex(XmlMessage.SigunguName));
                        String strDong = mCursor.getString(mCursor.getColumnIndex(XmlMessage.DongName));
                        String strLat = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Latitude));
                        String strLong = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Longitude));
                        String strDistance = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Distance));
                        String strPremium = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Premium));
                        String strImage = mCursor.getString(mCursor.getColumnIndex(XmlMessage.RepresentImageUrl));
                        String strADcode = mCursor.getString(mCursor.getColumnIndex(XmlMessage.ADongCode));

                        // 임시해쉬맵에 리스트 값 넣어두기
                        imsiHashMap.put(XmlMessage.InstitutionSeq, strSeq);
                        imsiHashMap.put(XmlMessage.InstitutionName, strName);
                        imsiHashMap.put(XmlMessage.SidoName, strSido);
                        imsiHashMap.put(XmlMessage.SigunguName, strSigungu);
                        imsiHashMap.put(XmlMessage.DongName, strDong);
                        imsiHashMap.put(XmlMessage.Latitude, strLat);
                        imsiHashMap.put(XmlMessage.Longitude, strLong);
                        imsiHashMap.put(XmlMessage.Distance, strDistance);
                        imsiHashMap.put(XmlMessage.Premium, strPremium);
                        imsiHashMap.put(XmlMessage.RepresentImageUrl, strImage);
                        imsiHashMap.put(XmlMessage.ADongCode, strADcode);

                        // 리스트뷰에 담아줌
                        mListData.add(imsiHashMap);

                        // move to next
                        mCursor.moveToNext();
                    }
                }
                mCursor.close();
            } else {
                CustomLog.d("mCursor Null");
            }
            mDbOpenHelper.close();

            String strCenterName, strCenterLatitude, strCenterLongitude, strCenterSeq;


            // Markers are cleared only after the query, so an exception before this point keeps
            // the previous markers on screen.
            mapView.removeAllPOIItems();

            for (HashMap<String, String> im : mListData) {
                // 기관 고유번호
                strCenterSeq = im.get(XmlMessage.InstitutionSeq);
                // 기관명
                strCenterName = im.get(XmlMessage.InstitutionName);
                // 위도
                strCenterLatitude = im.get(XmlMessage.Latitude);
                // 경도
                strCenterLongitude = im.get(XmlMessage.Longitude);

                // InstitutionSeq must parse as an int and the coordinates as doubles. A row that
                // fails to parse throws into the catch below, which leaves the markers added so
                // far and the previous count label in place.
                addMark(Double.parseDouble(strCenterLatitude), Double.parseDouble(strCenterLongitude), strCenterName, Integer.parseInt(strCenterSeq));
            }

            curruntCount = mListData.size();
            tvCurrentCenterCount.setText("이 지역 센터보기 " + mListData.size() + "개");
        } catch (Exception e) {
            // Every exception in this method is only logged; the user sees no message.
            CustomLog.d("[_getList() exception] " + e.getMessage());
        }
    }

    /**
     * Loads region clusters for zoom 3 and above, where each row carries an address, a position
     * and a COUNT of centers. type is compared by reference, so callers must pass the XmlMessage
     * constant itself, as setCenterMark does; any other string leaves mCursor null and clears all
     * markers. In a code search the prefix sets the level: for "1234567", sido uses "12", sigungu
     * "12345" and dong the whole "1234567". In an address search, all three levels filter by the
     * sido part of selectAddr.
     */
    protected void _getList(String type) {
        try {
            String strTopEdge = mapView.getMapPointBounds().topRight.getMapPointGeoCoord().latitude + "";
            String strRightEdge = mapView.getMapPointBounds().topRight.getMapPointGeoCoord().longitude + "";
            String strUnderEdge = mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().latitude + "";
            String strLeftEdge = mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().longitude + "";

            Cursor mCursor = null;

            ArrayList<HashMap<String, String>> mListData = new ArrayList<HashMap<String, String>>();

            DbOpenHelper mDbOpenHelper = new DbOpenHelper(getApplicationContext());
            mDbOpenHelper.open();


            if (type == XmlMessage.SidoName) {

                if (searchType == AppData.SEARCH_ADONGCODE) { // 행정동코드 검색

                    if (selectAddrCode.length() == 7) {

                        mCursor = mDbOpenHelper.selectEqualsSidoCodeCount(this.type, selectAddrCode.substring(0, 2), strTopEdge, strRightEdge, strUnderEdge, strLeftEdge);
                        CustomLog.d("selectAddrCode => " + selectAddrCode);
                    }
                } else { // 주소검색
                    if (selectAddr.contains("@")) {
                        String selectSido = selectAddr.split("@")[0];

                        selectSido = replaceAddress(selectSido, XmlMessage.SidoName);


                        mCursor = mDbOpenHelper.selectSidoNameCount(this.type, selectSido, strTopEdge, strRightEdge, strUnderEdge, strLeftEdge);
                        CustomLog.d("selectSido => " + selectSido);
                    }
                }
            } else if (type == XmlMessage.SigunguName) {
                if (searchType == AppData.SEARCH_ADONGCODE) { // 행정동코드 검색


                    if (selectAddrCode.length() == 7) {
                        mCursor = mDbOpenHelper.selectEqualsSigunguCodeCount(this.type, selectAddrCode.substring(0, 5), strTopEdge, strRightEdge, strUnderEdge, strLeftEdge);
                        CustomLog.d("selectAddrCode => " + selectAddrCode);
                    }
                } else { // 주소검색
                    if (selectAddr.contains("@")) {
                        String selectSido = selectAddr.split("@")[0];

                        selectSido = replaceAddress(selectSido, XmlMessage.SidoName);


                        mCursor = mDbOpenHelper.selectSigunguNameCount(this.type, selectSido, strTopEdge, strRightEdge, strUnderEdge, strLeftEdge);
                        CustomLog.d("selectSido => " + selectSido);
                    }
                }
            } else if (type == XmlMessage.DongName) {

                if (searchType == AppData.SEARCH_ADONGCODE) { // 행정동코드 검색


                    if (selectAddrCode.length() == 7) {
                        mCursor = mDbOpenHelper.selectEqualsDongCodeCount(this.type, selectAddrCode.substring(0, 7), strTopEdge, strRightEdge, strUnderEdge, strLeftEdge);
                        CustomLog.d("selectAddrCode => " + selectAddrCode);
                    }
                } else { // 주소검색
                    if (selectAddr.contains("@")) {
                        String selectSido = selectAddr.split("@")[0];

                        selectSido = replaceAddress(selectSido, XmlMessage.SidoName);

                        mCursor = mDbOpenHelper.selectDongNameCount(this.type, selectSido, strTopEdge, strRightEdge, strUnderEdge, strLeftEdge);
                        CustomLog.d("selectSido => " + selectSido);
                    }
                }
            }


            if (mCursor != null) {
                CustomLog.d("mCursorSize => " + mCursor.getCount());

                if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    while (!mCursor.isAfterLast()) {
                        // 임시 해시맵 선언
                        HashMap<String, String> imsiHashMap = new HashMap<String, String>();

                        // DB에 저장된 값 담아 두기.
                        String strAddress = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Address));
                        String strLat = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Latitude));
                        String strLong = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Longitude));
                        String strCount = mCursor.getString(mCursor.getColumnIndex("COUNT"));


                        // Replaces the map created a few lines above; the first one is discarded
                        // unused.
                        imsiHashMap = new HashMap<String, String>();

                        // 임시해쉬맵에 리스트 값 넣어두기
                        imsiHashMap.put(XmlMessage.Address, strAddress);
                        imsiHashMap.put(XmlMessage.Latitude, strLat);
                        imsiHashMap.put(XmlMessage.Longitude, strLong);
                        imsiHashMap.put("COUNT", strCount);


                        // 리스트뷰에 담아줌
                        mListData.add(imsiHashMap);


                        // move to next
                        mCursor.moveToNext();
                    }
                }
                mCursor.close();
            } else {
                CustomLog.d("mCursor Null");
            }
            mDbOpenHelper.close();


            String strAddress, strLatitude, strLongitude, strCount;
            int countSize = 0;

            mapView.removeAllPOIItems();

            for (HashMap<String, String> im : mListData) {
                // 주소
                strAddress = im.get(XmlMessage.Address);
                // 위도
                strLatitude = im.get(XmlMessage.Latitude);
                // 경도
                strLongitude = im.get(XmlMessage.Longitude);

                // 센터수
                strCount = im.get("COUNT");

                // Sums COUNT over all rows, so the label shows the total number of centers in
                // view; for example, rows with COUNT 3, 5 and 12 give 20. A non-numeric COUNT
                // throws into the catch.
                countSize = countSize + Integer.parseInt(strCount);

                // Each cluster marker shows its own COUNT string drawn on the cluster image.
                addMark(Double.parseDouble(strLatitude), Double.parseDouble(strLongitude), strAddress, strCount);
            }

            curruntCount = countSize;
            tvCurrentCenterCount.setText("이 지역 센터보기 " + countSize + "개");
        } catch (Exception e) {
            CustomLog.d("[_getList(params) exception] " + e.getMessage());
        }
    }

    /**
     * Reverse-geocodes one point with Locale.KOREA and asks for at most one result. It returns the
     * first address line of that result, or NO_ADDRESS when the list is null or empty or an
     * IOException occurs. An IOException also shows a long toast. Callers compare the result with
     * NO_ADDRESS to fall back to 서울. Only IOException is caught.
     */
    protected String getAddress(double lat, double lng) {
        String address = NO_ADDRESS;
        Geocoder geocoder = new Geocoder(this, Locale.KOREA);
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(lat, lng, 1);
            if (addressList != null && addressList.size() > 0)
                address = addressList.get(0).getAddressLine(0).toString();
        } catch (IOException e) {
            Toast.makeText(this, "주소를 가져 올 수 없습니다.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Maps the map's live zoom to a query level: below 3 gives individual centers through
     * _getList(), 3 to 4 gives dong clusters, 5 to 7 gives sigungu clusters, and 8 and above gives
     * sido clusters. For example, zoom 6 runs _getList(XmlMessage.SigunguName) and sets
     * addressType to SigunguName for the list screen.
     */
    protected void setCenterMark() {
        int strZoom = mapView.getZoomLevel();

        if (strZoom < 3) {
            _getList();
            addressType = XmlMessage.InstitutionName;
        } else if (strZoom >= 3 && strZoom < 5) {
            _getList(XmlMessage.DongName);
            addressType = XmlMessage.DongName;
        } else if (strZoom >= 5 && strZoom < 8) {
            _getList(XmlMessage.SigunguName);
            addressType = XmlMessage.SigunguName;
        } else if (strZoom >= 8) {
            _getList(XmlMessage.SidoName);
            addressType = XmlMessage.SidoName;
        }

    }

    /**
     * Builds the cluster marker image. The cluster drawable is copied as a mutable ARGB_8888
     * bitmap, scaled to 120×120, and the text is drawn on it in white. The text size shrinks with
     * length: 70 for one or two characters, 60 for three, 50 for four, and 70 again for five or
     * more. With Align.CENTER, x 60 is the horizontal middle of the 120-pixel bitmap, and y 85 is
     * the text baseline.
     */
    public Bitmap writeOnDrawable(String text) {


        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.cluster).copy(Bitmap.Config.ARGB_8888, true);
        // resize
        bm = Bitmap.createScaledBitmap(bm, 120, 120, true);

        int imsiSize = 70;


        if (text.length() > 2) {
            if (text.length() == 3) {
                imsiSize = 60;
            } else if (text.length() == 4) {
                imsiSize = 50;
            } else {
                imsiSize = 70;
            }
        }


        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(imsiSize);   //글자 크기
        paint.setTextAlign(Paint.Align.CENTER);

        Canvas canvas = new Canvas(bm);


        canvas.drawText(text, 60, 85, paint);  //캔버스 작업

        return bm;
    }

    /**
     * For a BitmapDrawable, returns that drawable's own bitmap. For any other drawable, returns a
     * new 200×200 bitmap that starts fully transparent and holds only s, in black at size 15 and
     * centred; the drawable itself is not drawn.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, String s) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(15);   //글자 크기
        paint.setTextAlign(Paint.Align.CENTER);


        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(s, bitmap.getWidth() / 2, bitmap.getHeight() / 2, paint);  //캔버스 작업

        return bitmap;
    }

    /**
     * Adds one center marker. Its tag holds the institution number that
     * onCalloutBalloonOfPOIItemTouched sends to the detail screen; tags 9998 and 9999 mark the
     * fallback and own-location markers, which that handler ignores. The image is mark_center
     * scaled to 80×120, and the balloon is a layout_custom_callout_ballon view titled with the
     * name.
     */
    protected void addMark(double strLatitude, double strLongitude, String strCenterName, int strCenterSeq) {

        MapPoint MARKER_POINT = MapPoint.mapPointWithGeoCoord(strLatitude, strLongitude);

        MapPOIItem marker = new MapPOIItem();

        marker.setItemName(strCenterName);
        marker.setTag(strCenterSeq);
        marker.setMapPoint(MARKER_POINT);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.mark_center).copy(Bitmap.Config.ARGB_8888, true);

        // resize
        bm = Bitmap.createScaledBitmap(bm, 80, 120, true);

        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage); // 커스텀 마커 이미지 사용

        marker.setCustomImageBitmap(bm);


        View view = getLayoutInflater().inflate(R.layout.layout_custom_callout_ballon, null);
        TextView centerName = (TextView) view.findViewById(R.id.title);

        centerName.setText(strCenterName);
        marker.setMoveToCenterOnSelect(false);
        marker.setCustomCalloutBalloon(view);

        CustomLog.d("centerName====> " + strCenterName);
        mapView.addPOIItem(marker);
    }


    /**
     * Adds one cluster marker named by its address, with the count drawn on it. No tag is set. Map
     * autoscale is turned off, so the 120×120 bitmap is shown at the size writeOnDrawable built.
     */
    protected void addMark(double strLatitude, double strLongitude, String strAddress, String strCount) {

        MapPoint MARKER_POINT = MapPoint.mapPointWithGeoCoord(strLatitude, strLongitude);

        MapPOIItem marker = new MapPOIItem();

        marker.setItemName(strAddress);
        marker.setMapPoint(MARKER_POINT);

        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage); // 커스텀 마커 이미지 사용

        marker.setCustomImageBitmap(writeOnDrawable(strCount)); // 커스텀 마커 이미지

        marker.setCustomImageAutoscale(false); // hdpi, xhdpi 등 안드로이드 플랫폼의 스케일을 사용할 경우 지도 라이브러리의 스케일 기능을 꺼줌.
        marker.setCustomImageAnchor(0.5f, 1.0f); // 마커 이미지의 하단 중앙을 마커 위치로 설정


        mapView.addPOIItem(marker);
    }

    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
        // At zoom 3 and above the markers are clusters, so selecting one drops the zoom to 2,
        // centres on the cluster and reloads, which brings up its individual centers. Below zoom 3
        // a selection does nothing here; the balloon tap handles it.
        if (mapView.getZoomLevel() >= 3) {
            mapView.setZoomLevel(2, true);

            double strLatitude = mapPOIItem.getMapPoint().getMapPointGeoCoord().latitude;
            double strLongitude = mapPOIItem.getMapPoint().getMapPointGeoCoord().longitude;

            mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(strLatitude, strLongitude), true);
            setCenterMark();
        }
    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) {

    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
        // Only the individual center markers, shown below zoom 3, lead to the detail screen.
        if (mapView.getZoomLevel() < 3) {
            // Prefixing "" turns the tag object into a string so it can be compared with "9999"
            // and "9998".
            String selectedCenterSeq = "" + mapPOIItem.getTag();
            String selectedCenterName = "" + mapPOIItem.getItemName();

            // 맵 우측 값
            double mTop = mapView.getMapPointBounds().topRight.getMapPointGeoCoord().latitude;
            double mRight = mapView.getMapPointBounds().topRight.getMapPointGeoCoord().longitude;

            // 맵 좌측 값
            double mBottom = mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().latitude;
            double mLeft = mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().longitude;


            CustomLog.d("centerNumber ==========> " + selectedCenterSeq);
            CustomLog.d("centerName ==========> " + selectedCenterName);
            CustomLog.d("centerName ==========> " + (mTop + mBottom) / 2);
            CustomLog.d("centerName ==========> " + (mRight + mLeft) / 2);


            // 9999 is the own-location marker from onClick, and 9998 is the fallback marker from
            // onCreate and onResume; tapping either does nothing.
            if (selectedCenterSeq.equalsIgnoreCase("9999")) {

            } else if (selectedCenterSeq.equalsIgnoreCase("9998")) {

            } else {
                // 지도 위치 값
                double mapY = getIntent().getDoubleExtra("posY", 0);
                double mapX = getIntent().getDoubleExtra("posX", 0);

                Intent intent = new Intent(DaumMapvViewActivity.this, com.garvilix.santamaria.activity.CenterDetatilActivity.class);

                intent.putExtra(XmlMessage.UserSeq, userSeq);
                intent.putExtra(AppData.CARE_TYPE, type);
                intent.putExtra(XmlMessage.InstitutionSeq, selectedCenterSeq);
                intent.putExtra(XmlMessage.ADongCode, selectAddrCode);
                intent.putExtra(XmlMessage.Address, selectAddr);

                intent.putExtra("posY", mapY);
                intent.putExtra("posX", mapX);

                if (searchType == AppData.SEARCH_ADONGCODE) {
                    intent.putExtra(AppData.SEARCH_TYPE, searchType);
                } else {
                    intent.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_MAP);
                }

                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewInitialized(MapView mapView) {
    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {
    }

    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int i) {
        CustomLog.d("onMapViewZoomLevelChanged zoom =>  " + i + "");
        // Each zoom change reruns the query for the level that the new zoom selects.
        setCenterMark();
    }

    @Override
    public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {

    }

    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
        CustomLog.d("move finished ");
        // Each finished pan or zoom reloads the markers for the new bounds, so the database is
        // queried on every move.
        setCenterMark();
    }

    @Override
    public void onCurrentLocationUpdate(MapView mapView, MapPoint mapPoint, float v) {

    }

    @Override
    public void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float v) {

    }

    @Override
    public void onCurrentLocationUpdateFailed(MapView mapView) {

    }

    @Override
    public void onCurrentLocationUpdateCancelled(MapView mapView) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removing the MapView here is what makes onResume build a new one; adding any other view
        // to wb_map would stop that rebuild.
        mapViewContainer.removeAllViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Every path that closes this screen through finish(), including back, search and detail,
        // also stops the GPS updates.
        gpsInfo.stopUsingGPS();
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == tvCurrentCenterCount) {
            // Sends the bounds as strings, the addressType of the last query level and only the
            // sido part of selectAddr, so the list screen covers the same area as the map.
            if (curruntCount > 0) {
                String strTopEdge = mapView.getMapPointBounds().topRight.getMapPointGeoCoord().latitude + "";
                String strRightEdge = mapView.getMapPointBounds().topRight.getMapPointGeoCoord().longitude + "";
                String strUnderEdge = mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().latitude + "";
                String strLeftEdge = mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().longitude + "";

                Intent intent = new Intent(getApplicationContext(), com.garvilix.santamaria.activity.CenterListActivity.class);
                intent.putExtra(XmlMessage.UserSeq, userSeq);
                intent.putExtra(AppData.CARE_TYPE, type);
                intent.putExtra(AppData.SEARCH_TYPE, searchType);
                intent.putExtra(AppData.ADDRESS_TYPE, addressType);
                intent.putExtra(XmlMessage.ADongCode, selectAddrCode);
                intent.putExtra(XmlMessage.Address, selectAddr.split("@")[0]);
                intent.putExtra("topRightLat", strTopEdge);
                intent.putExtra("topRightLong", strRightEdge);
                intent.putExtra("bottomLeftLat", strUnderEdge);
                intent.putExtra("bottomLeftLong", strLeftEdge);
                startActivity(intent);
            }
        } else if (v == layoutSearch) {
            // Opens the search screen with the current user, care type and search type, and closes
            // this map.
            Intent mIntent = new Intent(getApplicationContext(), com.garvilix.santamaria.fragment.SearchActivity.class);
            mIntent.putExtra(XmlMessage.UserSeq, userSeq);
            mIntent.putExtra(AppData.CARE_TYPE, type);
            mIntent.putExtra(AppData.SEARCH_TYPE, searchType);
            startActivity(mIntent);
            finish();
        } else if (v == btnUp) {
            // Steps the field, not the map's live level, and sends the result to the map.
            mapView.setZoomLevel(++currentZoom, true);
        } else if (v == btnDown) {
            mapView.setZoomLevel(--currentZoom, true);
        } else if (v == btnCurrent) {

            // GPS 위치 가져오기
            if (gpsInfo.isGetLocation()) {
                // Saves the coordinates as strings. The marker tag 9999 stops its balloon from
                // opening a detail screen, and the next reload's removeAllPOIItems clears the
                // marker.
                pref.setPrefData(AppData.PREF_LAT, "" + gpsInfo.getLatitude());
                pref.setPrefData(AppData.PREF_LNG, "" + gpsInfo.getLongitude());
                addMark(gpsInfo.getLatitude(), gpsInfo.getLongitude(), "내 위치", 9999);
                mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(gpsInfo.getLatitude(), gpsInfo.getLongitude()), true);
            } else {
                // Without a fix, this tap neither adds a marker nor moves the map.
                gpsInfo.getLocation();
            }
        }
    }
}
