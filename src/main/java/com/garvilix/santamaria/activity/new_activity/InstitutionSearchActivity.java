/*
 * Shows care institutions on a Daum map and changes how it groups them as the zoom level changes.
 * Every map refresh goes through setCenterMark: at close zoom it loads each institution inside the
 * visible bounds and draws single or stacked markers; at wider zoom it loads per-region counts and
 * draws numbered cluster markers. The category code in type, the '@'-separated region string in
 * selectAddr and searchType are set from the launching Intent in onCreate, and they drive every
 * query, the spinner and the Intents to other screens. The marker tag and user object written by
 * the addMark overloads are read back by the tap handlers to zoom in, open a popup or open a
 * detail screen. onPause removes the map view and onResume rebuilds it when the container is
 * empty.
 */
package com.garvilix.santamaria.activity.new_activity;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.GpsInfo;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.data.database.DbOpenHelper;
import com.garvilix.santamaria.fragment.new_fragment.SearchTypeActivity;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.SelectInstitutionPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.PrefUtil;
import com.garvilix.santamaria.util.SpinnerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstitutionSearchActivity extends BasicFragmentActivity implements MapView.MapViewEventListener, MapView.POIItemEventListener, MapView.CurrentLocationEventListener, View.OnClickListener {

    /**
     * type holds the category code as a string (numeric after onCreate); addressType records which
     * tier setCenterMark last queried, and it is passed on to the list screen.
     */
    private String type, addressType;
    /**
     * selectAddr is a region string split on '@'; its first segment is the sido name that the
     * region queries and the list screen use.
     */
    private String userSeq, selectAddr, selectAddrCode;

    private MapView mapView;
    private ViewGroup mapViewContainer;
    private Spinner spType;
    private Button btnUp, btnDown, btnCurrent;
    private TextView tvCurrentCenterCount;
    private GpsInfo gpsInfo;
    /**
     * searchType selects the code-based queries when 1 and the name-based ones otherwise.
     * currentZoom changes only through the up and down buttons, and curruntCount is the total
     * shown on the count label.
     */
    private int searchType, currentZoom = 3, curruntCount = 0;
    /**
     * Time in milliseconds of the last zoom change that did not trigger a refresh;
     * onMapViewZoomLevelChanged measures the gap from it.
     */
    private long zoomPressedTime = 0;
    /**
     * Set while a finger is on the map, so zoom changes made by gestures are ignored and the
     * move-finished callback does the refresh.
     */
    private boolean isTouch = false;
    /**
     * Kept so that an open institution popup can be dismissed before a new one is shown.
     */
    private SelectInstitutionPopup popup;

    private RelativeLayout layoutArea, layoutSearch, layoutBack, layoutClose;

    private PrefUtil pref;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Typekit font setup applies to this activity's views.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity; for codes other than "5" the
        // select screen is then started in its place.
        super.onBackPressed();
        if (type.equals("5")) finish();
        else {
            Intent intent = new Intent(InstitutionSearchActivity.this, SelectActivity.class);
            intent.putExtra(XmlMessage.UserSeq, userSeq);
            intent.putExtra("PAGE_SELECT", AppData.PAGE_INSTITUTION);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up after setContentView; the map itself is created in code and added to
        // the wb_map container at the end of onCreate.
        setContentView(R.layout.activity_institution_search);

        pref = new PrefUtil(this);

        layoutArea = findViewById(R.id.layout_area);
        spType = findViewById(R.id.sp_type);
        btnUp = findViewById(R.id.btn_up);
        btnDown = findViewById(R.id.btn_down);
        btnCurrent = findViewById(R.id.btn_current);
        tvCurrentCenterCount = findViewById(R.id.tv_title01);
        layoutSearch = findViewById(R.id.layout_search);
        layoutBack = findViewById(R.id.layout_back);
        layoutClose = findViewById(R.id.layout_close);

        gpsInfo = new GpsInfo(this);

        mapView = new MapView(this);
        mapViewContainer = findViewById(R.id.wb_map);

        // Starts at level 3, the lowest level of the dong tier in setCenterMark, unless a later
        // branch changes it.
        mapView.setZoomLevel(currentZoom, true);
        mapView.setPOIItemEventListener(this);
        mapView.setMapViewEventListener(this);

        layoutArea.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        layoutClose.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        btnCurrent.setOnClickListener(this);
        tvCurrentCenterCount.setOnClickListener(this);

        // Concatenating with "" turns a missing extra into the text "null" instead of a null
        // reference.
        userSeq = "" + getIntent().getStringExtra(XmlMessage.UserSeq);
        type = "" + getIntent().getStringExtra(XmlMessage.CategoryCode);
        selectAddr = "" + getIntent().getStringExtra(XmlMessage.Address);
        selectAddrCode = "" + getIntent().getStringExtra(XmlMessage.ADongCode);
        searchType = getIntent().getIntExtra(AppData.SEARCH_TYPE, 2);

        // Maps the category code to a spinner position. Codes 1 and 2 swap and codes 3 and 4 swap,
        // so type "2" selects position 1 and type "4" selects position 3. Any other code must be a
        // numeric string that is used as the position directly; a missing code arrives as "null",
        // and parseInt throws on it.
        int select = 0;
        if (type.equals("1")) select = 2;
        else if (type.equals("2")) select = 1;
        else if (type.equals("3")) select = 4;
        else if (type.equals("4")) select = 3;
        else select = Integer.parseInt(type);

        try {
            // The spinner is built only when the category JSON has been stored in preferences;
            // otherwise spType keeps no adapter.
            String strJson = pref.getPrefData(AppData.PREF_CATEGORY_INFO, "");
            if (strJson != null && !strJson.equals("")) {

                JSONArray categoryArray = new JSONArray(strJson);
                // One slot more than the category count, so the stored array needs at least four
                // entries for the five fixed labels to fit. With six categories the array has
                // seven slots, and entries 4 and 5 fill slots 5 and 6.
                String[] arrType = new String[categoryArray.length() + 1];
                arrType[0] = "선택";
                arrType[1] = "재가(방문,데이케어)";
                arrType[2] = "시설";
                arrType[3] = "전문병원";
                arrType[4] = "치매기관";

                for (int i = 0; i < categoryArray.length(); i++) {
                    // The first four categories are skipped because slots 1 to 4 hold fixed labels
                    // in the swapped order used by the position mapping above.
                    if (i > 3) arrType[i + 1] = "" + ((JSONObject) categoryArray.get(i)).get(XmlMessage.CategoryName);
                }
                setSpin(spType, arrType, select);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        double posY = getIntent().getDoubleExtra("posY", 0);
        double posX = getIntent().getDoubleExtra("posX", 0);

        // A zero in either extra is treated as no position given, so the map is centred on the GPS
        // fix or, failing that, on the fallback point.
        if (posX == 0 || posY == 0) {
            if (gpsInfo.isGetLocation()) {
                mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(gpsInfo.getLatitude(), gpsInfo.getLongitude()), true);
                String address = getAddress(gpsInfo.getLatitude(), gpsInfo.getLongitude());
                CustomLog.d("address => " + address);
                // Takes the second space-separated word of the geocoded address line as the sido
                // name. It is then replaced by the part before '/' of the first array_sido entry
                // that contains it.
                String sido = address.split(" ")[1];
                String[] sidoArr = getResources().getStringArray(R.array.array_sido);

                for (int i = 0; i < sidoArr.length; i++) {
                    if (sidoArr[i].contains(sido)) {
                        sido = sidoArr[i].split("/")[0];
                        break;
                    }
                }

                // Only the sido is known from GPS, so the lower segments are filled with "-".
                selectAddr = sido + "@-@-";
            } else {
                selectAddr = "서울@-@-";
                // With no GPS fix a sample marker with the reserved tag 9998 is added; tapping its
                // balloon does nothing.
                addMark(37.382071, 127.117789, "예시기관", 9998);
                mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(37.525864, 127.037498), true);
            }

        } else {
            // Rebuilds selectAddr from the first three '@' segments of the passed address, with
            // the sido segment normalised through array_sido as in the GPS branch. The input must
            // have at least three segments or split() indexing throws.
            String originAddr = selectAddr;
            String sido = originAddr.split("@")[0];
            String[] sidoArr = getResources().getStringArray(R.array.array_sido);

            for (int i = 0; i < sidoArr.length; i++) {
                if (sidoArr[i].contains(sido)) {
                    sido = sidoArr[i].split("/")[0];
                    break;
                }
            }

            selectAddr = sido + "@";
            selectAddr += originAddr.split("@")[1] + "@";
            selectAddr += originAddr.split("@")[2] + "@";

            // When the third segment equals this literal, the map opens at level 5, which
            // setCenterMark treats as the sigungu tier.
            if (originAddr.split("@")[2].equals("전체")) {
                mapView.setZoomLevel(5, false);
            }

            // The extras carry latitude as posY and longitude as posX.
            mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(posY, posX), true);
        }

        // The touch listener must be in place before the first gesture, otherwise isTouch stays
        // false and gesture zooms trigger refreshes.
        setOntTouchEvent();

		/*
		 * 앱등록시에 부여된 APP KEY를 셋팅합니다.
		 */
        mapView.setDaumMapApiKey("API KEY");
        mapViewContainer.addView(mapView);
    }

    /* 지도가 onPause에서 제거된 경우 다시 생성하여 표시 */
    @Override
    protected void onResume() {
        super.onResume();

        CustomLog.d("onResume");

        // A child count of 0 means onPause removed the map view. On the first resume after
        // onCreate the view is still attached, so nothing is rebuilt.
        if (mapView != null && mapViewContainer != null) {
            CustomLog.d("======> " + mapViewContainer.getChildCount());
            if (mapViewContainer.getChildCount() == 0) {
                CustomLog.d("new mapview");
                // The rebuilt view gets the API key and listeners again, but its zoom level is not
                // set here.
                mapView = new MapView(this);
                mapViewContainer = findViewById(R.id.wb_map);
                mapView.setDaumMapApiKey("API KEY");
                mapViewContainer.addView(mapView);
                mapView.setPOIItemEventListener(this);
                mapView.setMapViewEventListener(this);

                // Repeats the centring logic of onCreate for the new view, which also rewrites
                // selectAddr from the Intent extras or the GPS fix.
                double posY = getIntent().getDoubleExtra("posY", 0);
                double posX = getIntent().getDoubleExtra("posX", 0);

                if (posX == 0 || posY == 0) {
                    if (gpsInfo.isGetLocation()) {
                        mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(gpsInfo.getLatitude(), gpsInfo.getLongitude()), true);

                        String address = getAddress(gpsInfo.getLatitude(), gpsInfo.getLongitude());
                        CustomLog.d("address => " + address);
                        String sido = address.split(" ")[1];
                        String[] sidoArr = getResources().getStringArray(R.array.array_sido);

                        for (int i = 0; i < sidoArr.length; i++) {
                            if (sidoArr[i].contains(sido)) {
                                sido = sidoArr[i].split("/")[0];
                                break;
                            }
                        }

                        selectAddr = sido + "@-@-";
                    } else {
                        selectAddr = "서울@-@-";
                        addMark(37.382071, 127.117789, "예시기관", 9998);
                        mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(37.525864, 127.037498), true);

                    }
                } else {
                    String originAddr = selectAddr;
                    String sido = originAddr.split("@")[0];
                    String[] sidoArr = getResources().getStringArray(R.array.array_sido);

                    for (int i = 0; i < sidoArr.length; i++) {
                        if (sidoArr[i].contains(sido)) {
                            sido = sidoArr[i].split("/")[0];
                            break;
                        }
                    }

                    selectAddr = sido + "@";
                    selectAddr += originAddr.split("@")[1] + "@";
                    selectAddr += originAddr.split("@")[2] + "@";

                    mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(posY, posX), true);
                }

                // The new view has no markers yet, so they are loaded for the restored position.
                setCenterMark();
            }
        }
    }


    /**
     * Fills the spinner and selects the given position. The false argument requests the selection
     * without animation.
     */
    protected void setSpin(Spinner spinner, String[] arr, int select) {
        SpinnerAdapter adapter = new SpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(select, false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reverses the swap done in onCreate: position 1 gives type "2" and position 3
                // gives type "4"; positions 0 and 5 and up become the position number itself.
                int page = spinner.getSelectedItemPosition();

                if (page == 1) type = "2";
                else if (page == 2) type = "1";
                else if (page == 3) type = "4";
                else if (page == 4) type = "3";
                else type = page + "";

                // Reloads the markers for the visible area using the new category.
                setCenterMark();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Removes a single trailing administrative suffix character that fits the given level, so that
     * a stored name can be matched in the database. A sido name loses a final 시 or 도; a sigungu
     * name loses 시, 군 or 구; a dong name loses 읍, 면 or 동. Other levels or endings are returned
     * unchanged. An empty address throws, because substring starts at index -1.
     */
    protected String replaceAddress(String address, String type) {
        boolean check = false;
        String replaceStr = address.substring(address.length() - 1, address.length());

        if (type.equalsIgnoreCase(XmlMessage.SidoName)) {
            if (replaceStr.equalsIgnoreCase("시") ||
                    replaceStr.equalsIgnoreCase("도")) {
                check = true;
            }
        } else if (type.equalsIgnoreCase(XmlMessage.SigunguName)) {
            if (replaceStr.equalsIgnoreCase("시") ||
                    replaceStr.equalsIgnoreCase("군") ||
                    replaceStr.equalsIgnoreCase("구")) {
                check = true;
            }
        } else if (type.equalsIgnoreCase(XmlMessage.DongName)) {
            if (replaceStr.equalsIgnoreCase("읍") ||
                    replaceStr.equalsIgnoreCase("면") ||
                    replaceStr.equalsIgnoreCase("동")) {
                check = true;
            }
        }

        if (check) {
            String str = "";
            // Copies every character except the last, which gives the same result as substring(0,
            // length - 1).
            for (int i = 0; i < address.length() - 1; i++) {
                str += address.charAt(i);
            }

            address = str;
        }

        return address;
    }

    /**
     * Loads every institution inside the visible map rectangle for the current type and redraws
     * the markers. Rows that share a coordinate become one stacked marker with tag 9997, and the
     * rest get their own marker. Coordinates are compared as strings, so "37.5" and "37.50" count
     * as different places.
     */
    protected void _getList() {
        try {
            // The rectangle is taken from the top-right and bottom-left corners and passed to the
            // query as strings.
            String topLatitude = "" + mapView.getMapPointBounds().topRight.getMapPointGeoCoord().latitude;
            String topLongitude = "" + mapView.getMapPointBounds().topRight.getMapPointGeoCoord().longitude;
            String bottomLatitude = "" + mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().latitude;
            String bottomLongitude = "" + mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().longitude;

            ArrayList<HashMap<Object, Object>> institutionArr = new ArrayList<HashMap<Object, Object>>();
            DbOpenHelper mDbHelper = new DbOpenHelper(getApplicationContext());
            mDbHelper.open();

            Cursor mCursor;
            mCursor = null;

            CustomLog.d("==> " + bottomLatitude + " " + topLatitude + " " + bottomLongitude + " " + topLongitude);
            mCursor = mDbHelper.selectNewInstitutionInfoByType(type, topLatitude, topLongitude, bottomLatitude, bottomLongitude);

            if (mCursor != null) {
                CustomLog.d("mCursorSize => " + mCursor.getCount());
                // Each row is copied into a map keyed by the XmlMessage column names, so the
                // cursor can be closed before any marker is drawn.
                if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    while (!mCursor.isAfterLast()) {

                        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();

                        String institutionSeq = mCursor.getString(mCursor.getColumnIndex(XmlMessage.InstitutionSeq));
                        String institutionName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.InstitutionName));
                        String sidoName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.SidoName));
                        String sigunguName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.SigunguName));
                        String dongName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.DongName));
                        String latitude = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Latitude));
                        String longitude = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Longitude));
                        String categoryCode = mCursor.getString(mCursor.getColumnIndex(XmlMessage.CategoryCode));

                        hashMap.put(XmlMessage.InstitutionSeq, institutionSeq);
                        hashMap.put(XmlMessage.InstitutionName, institutionName);
                        hashMap.put(XmlMessage.SidoName, sidoName);
                        hashMap.put(XmlMessage.SigunguName, sigunguName);
                        hashMap.put(XmlMessage.DongName, dongName);
                        hashMap.put(XmlMessage.Latitude, latitude);
                        hashMap.put(XmlMessage.Longitude, longitude);
                        hashMap.put(XmlMessage.CategoryCode, categoryCode);

                        institutionArr.add(hashMap);

                        mCursor.moveToNext();
                    }
                }
                mCursor.close();
            } else CustomLog.d("mCursor Null");

            mDbHelper.close();
            // Old markers are cleared before the new ones are added. If a later step throws, the
            // catch leaves the markers drawn so far in place and the count label keeps its old
            // text.
            mapView.removeAllPOIItems();

            ArrayList<HashMap<Object, Object>> sameLatlngInstitutionArr = new ArrayList<HashMap<Object, Object>>();


            // Collects one representative row for each coordinate that appears at least twice.
            // With rows A and B at (1,1) and C at (2,2): A finds B later and is added; B is
            // skipped because A already covers (1,1); C finds no later match and is not added.
            boolean contain = false;
            for (int i = 0; i < institutionArr.size(); i++) {
                contain = false;
                String latitude = (String) institutionArr.get(i).get(XmlMessage.Latitude);
                String longitude = (String) institutionArr.get(i).get(XmlMessage.Longitude);

                // contain becomes true when this row's coordinate already has a representative, so
                // the forward search below is skipped.
                for (int j = 0; j < sameLatlngInstitutionArr.size(); j++) {
                    String sameLatitude = (String) sameLatlngInstitutionArr.get(j).get(XmlMessage.Latitude);
                    String sameLongitude = (String) sameLatlngInstitutionArr.get(j).get(XmlMessage.Longitude);

                    if (latitude.equals(sameLatitude) && longitude.equals(sameLongitude)) {
                        contain = true;
                    }
                }

                if (!contain) {
                    for (int j = i + 1; j < institutionArr.size(); j++) {

                        String sameLatitude = (String) institutionArr.get(j).get(XmlMessage.Latitude);
                        String sameLongitude = (String) institutionArr.get(j).get(XmlMessage.Longitude);
                        if (latitude.equals(sameLatitude) && longitude.equals(sameLongitude)) {
                            // once per coordinate, however many rows share it
                            sameLatlngInstitutionArr.add(institutionArr.get(i));
                            break;
                        }
                    }
                }
            }

            // For each shared coordinate, gathers every row at that point, including the
            // representative, and draws one stacked marker. In the example above this marker holds
            // A and B.
            for (int i = 0; i < sameLatlngInstitutionArr.size(); i++) {
                ArrayList<HashMap<Object, Object>> sameMarkArr = new ArrayList<HashMap<Object, Object>>();

                String latitude = (String) sameLatlngInstitutionArr.get(i).get(XmlMessage.Latitude);
                String longitude = (String) sameLatlngInstitutionArr.get(i).get(XmlMessage.Longitude);

                for (int j = 0; j < institutionArr.size(); j++) {
                    String sameLatitude = (String) institutionArr.get(j).get(XmlMessage.Latitude);
                    String sameLongitude = (String) institutionArr.get(j).get(XmlMessage.Longitude);
                    if (latitude.equals(sameLatitude) && longitude.equals(sameLongitude)) {
                        sameMarkArr.add(institutionArr.get(j));
                    }
                }

                addMark(sameMarkArr);
            }

            // Rows whose coordinate has no representative get a single marker tagged with their
            // institution number. In the example only C does. A non-numeric InstitutionSeq makes
            // parseInt throw, which ends the redraw at that row.
            for (HashMap<Object, Object> hashMap : institutionArr) {
                contain = false;
                int centerNumber = Integer.parseInt((String) hashMap.get(XmlMessage.InstitutionSeq));
                String centerName = (String) hashMap.get(XmlMessage.InstitutionName);
                String latitude = (String) hashMap.get(XmlMessage.Latitude);
                String longitude = (String) hashMap.get(XmlMessage.Longitude);

                for (int i = 0; i < sameLatlngInstitutionArr.size(); i++) {
                    String sameLatitude = (String) sameLatlngInstitutionArr.get(i).get(XmlMessage.Latitude);
                    String sameLongitude = (String) sameLatlngInstitutionArr.get(i).get(XmlMessage.Longitude);
                    if (latitude.equals(sameLatitude) && longitude.equals(sameLongitude)) {
                        contain = true;
                    }
                }

                if (!contain) addMark(Double.parseDouble(latitude), Double.parseDouble(longitude), centerName, centerNumber);
            }

            // The count covers all rows, stacked or single; with A, B and C it is 3.
            curruntCount = institutionArr.size();
            tvCurrentCenterCount.setText(institutionArr.size() + "개 리스트 보기");

        } catch (Exception e) {
            CustomLog.d("[_getList() exception] " + e.getMessage());
        }
    }

    /**
     * Loads per-area counts inside the visible rectangle for one address tier and draws a numbered
     * cluster marker for each area. stage is compared by reference, so callers must pass the
     * XmlMessage constant itself.
     */
    protected void _getList(String stage) {
        try {
            String topLatitude = "" + mapView.getMapPointBounds().topRight.getMapPointGeoCoord().latitude;
            String topLongitude = "" + mapView.getMapPointBounds().topRight.getMapPointGeoCoord().longitude;
            String bottomLatitude = "" + mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().latitude;
            String bottomLongitude = "" + mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().longitude;

            ArrayList<HashMap<Object, Object>> addressArr = new ArrayList<HashMap<Object, Object>>();
            DbOpenHelper mDbHelper = new DbOpenHelper(getApplicationContext());
            mDbHelper.open();

            int curCount = 0;

            Cursor mCursor;
            mCursor = null;

            // searchType 1 uses the code-based count queries. Other search types use the
            // name-based ones, and only when selectAddr contains '@'; without it mCursor stays
            // null, the markers are cleared and the count is set to 0.
            if (stage == XmlMessage.SidoName) {
                String selectSido = replaceAddress(selectAddr.split("@")[0], XmlMessage.SidoName);

                if (searchType == 1) {
                    mCursor = mDbHelper.selectNewEqualsSidoCodeCount(type, selectSido, topLatitude, topLongitude, bottomLatitude, bottomLongitude);
                } else {
                    if (selectAddr.contains("@")) {
                        mCursor = mDbHelper.selectSidoNameCount(type, selectSido, topLatitude, topLongitude, bottomLatitude, bottomLongitude);
                        CustomLog.d("selectSido => " + selectSido);
                    }
                }
            } else if (stage == XmlMessage.SigunguName) {
                // Like the sido tier, this reads the first '@' segment; it only strips a different
                // set of suffixes.
                String selectSigungu = replaceAddress(selectAddr.split("@")[0], XmlMessage.SigunguName);

                if (searchType == 1) {
                    mCursor = mDbHelper.selectNewEqualsSigunguCodeCount(type, selectSigungu, topLatitude, topLongitude, bottomLatitude, bottomLongitude);
                } else {
                    if (selectAddr.contains("@")) {
                        mCursor = mDbHelper.selectSigunguNameCount(type, selectSigungu, topLatitude, topLongitude, bottomLatitude, bottomLongitude);
                        CustomLog.d("selectSido => " + selectSigungu);
                    }
                }
            } else if (stage == XmlMessage.DongName) {
                if (searchType == 1) {
                    // In the code-based dong query the region argument is the empty string.
                    mCursor = mDbHelper.selectNewEqualsDongCodeCount(type, "", topLatitude, topLongitude, bottomLatitude, bottomLongitude);
                } else {
                    if (selectAddr.contains("@")) {
                        String selectDong = replaceAddress(selectAddr.split("@")[0], XmlMessage.DongName);
                        mCursor = mDbHelper.selectDongNameCount(type, selectDong, topLatitude, topLongitude, bottomLatitude, bottomLongitude);
                        CustomLog.d("selectSido => " + selectDong);
                    }
                }
            }

            if (mCursor != null) {
                CustomLog.d("mCursorSize => " + mCursor.getCount());
                if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    while (!mCursor.isAfterLast()) {
                        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();

                        String address = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Address));
                        String latitude = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Latitude));
                        String longitude = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Longitude));
                        // Each row carries an address label, a position and a COUNT column that
                        // holds the number of institutions in that area.
                        String count = mCursor.getString(mCursor.getColumnIndex("COUNT"));

                        hashMap = new HashMap<Object, Object>();
                        hashMap.put(XmlMessage.Address, address);
                        hashMap.put(XmlMessage.Latitude, latitude);
                        hashMap.put(XmlMessage.Longitude, longitude);
                        hashMap.put("COUNT", count);
                        addressArr.add(hashMap);

                        mCursor.moveToNext();
                    }
                }
                mCursor.close();
            } else CustomLog.d("mCursor Null");

            mDbHelper.close();

            mapView.removeAllPOIItems();

            if (addressArr.size() > 0) {
                for (HashMap<Object, Object> hashMap : addressArr) {
                    String address = (String) hashMap.get(XmlMessage.Address);
                    String latitude = (String) hashMap.get(XmlMessage.Latitude);
                    String longitude = (String) hashMap.get(XmlMessage.Longitude);
                    String count = (String) hashMap.get("COUNT");

                    // The label total is the sum of the COUNT values; rows with 12 and 5 give 17.
                    // A non-numeric count throws and stops the redraw at that row.
                    curCount += Integer.parseInt(count);

                    addMark(Double.parseDouble(latitude), Double.parseDouble(longitude), address, count);
                }
            }

            curruntCount = curCount;
            tvCurrentCenterCount.setText(curCount + "개 리스트 보기");

        } catch (Exception e) {
            CustomLog.d("[_getList(params) exception] " + e.getMessage());
        }
    }

    /**
     * Reverse-geocodes one position with the Korean locale and returns the first address line. The
     * default message is returned when the geocoder gives no result, and also after an
     * IOException, which additionally shows a toast.
     */
    protected String getAddress(double latitude, double longitude) {
        String address = "현재 위치를 확인 할 수 없습니다.";
        Geocoder geoCoder = new Geocoder(this, Locale.KOREA);
        List<Address> addr = null;

        try {
            addr = geoCoder.getFromLocation(latitude, longitude, 1);

            if (addr != null) {
                if (addr.size() > 0) {
                    address = addr.get(0).getAddressLine(0).toString();
                }
            }
        } catch (IOException e) {
            Toast.makeText(InstitutionSearchActivity.this, "주소를 가져 올 수 없습니다.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Picks the query by zoom level: below 3 it shows single institutions, 3 to 4 dong counts, 5
     * to 7 sigungu counts, and 8 and up sido counts. addressType is set to the tier used so the
     * list screen can repeat the same grouping.
     */
    protected void setCenterMark() {
        try {
            int level = mapView.getZoomLevel();

            if (level < 3) {
                _getList();
                addressType = XmlMessage.InstitutionName;
            } else if (level >= 3 && level < 5) {
                _getList(XmlMessage.DongName);
                addressType = XmlMessage.DongName;
            } else if (level >= 5 && level < 8) {
                _getList(XmlMessage.SigunguName);
                addressType = XmlMessage.SigunguName;
            } else if (level >= 8) {
                _getList(XmlMessage.SidoName);
                addressType = XmlMessage.SidoName;
            }
        } catch (Exception e) {
            CustomLog.d("e.get => " + e.getMessage());
        }
    }

    /**
     * Draws the count text in white onto the cluster image scaled to 120 by 120 pixels. Text of up
     * to two characters uses size 70, three uses 60 and four uses 50; five or more fall back to 70
     * because no branch covers them. The text is centred on x = 60, half the width, with its
     * baseline at y = 85.
     */
    public Bitmap writeOnDrawable(String text) {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.cluster).copy(Bitmap.Config.ARGB_8888, true);
        bm = Bitmap.createScaledBitmap(bm, 120, 120, true);
        int textSize = 70;
        if (text.length() > 2) {
            if (text.length() == 3) {
                textSize = 60;
            } else if (text.length() == 4) {
                textSize = 50;
            }
        } else {
            textSize = 70;
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        Canvas canvas = new Canvas(bm);
        canvas.drawText(text, 60, 85, paint);


        return bm;
    }

    /**
     * A BitmapDrawable returns its own bitmap and the text is not used. Any other drawable yields
     * a blank 200 by 200 bitmap with the text drawn centred in black at size 15; the drawable
     * itself is not drawn.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, String text) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = 200, height = 200;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);  //채우기 옵션
        paint.setColor(Color.BLACK); //Color의 경우 android.graphics.Color 패키지 필요
        paint.setTextSize(15); //사이즈
        paint.setTextAlign(Paint.Align.CENTER);


        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, bitmap.getWidth() / 2, bitmap.getHeight() / 2, paint);

        return bitmap;
    }

    /**
     * Draws one stacked marker for rows that share a coordinate. The list must not be empty,
     * because the position comes from its first row.
     */
    protected void addMark(ArrayList<HashMap<Object, Object>> list) {
        String latitude = "" + list.get(0).get(XmlMessage.Latitude);
        String longitude = "" + list.get(0).get(XmlMessage.Longitude);

        MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(Double.parseDouble(latitude), Double.parseDouble(longitude));
        String strUserObj = "";

        // Builds the user object as "name##seq" entries joined by "//"; with two rows it is
        // "A##1//B##2". onPOIItemSelected splits it on "//" for the popup.
        for (int i = 0; i < list.size(); i++) {
            strUserObj += list.get(i).get(XmlMessage.InstitutionName) + "##" + list.get(i).get(XmlMessage.InstitutionSeq);
            if (i != list.size() - 1) strUserObj += "//";
        }
        MapPOIItem marker = new MapPOIItem();
        marker.setItemName("");
        // Tag 9997 is what onPOIItemSelected checks to open the popup, and the balloon handler
        // ignores this tag.
        marker.setTag(9997);
        marker.setUserObject(strUserObj);
        marker.setMapPoint(mapPoint);
        // No callout is shown, because a tap opens the selection popup instead.
        marker.setShowCalloutBalloonOnTouch(false);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.mark_center).copy(Bitmap.Config.ARGB_8888, true);
        // The marker image is scaled to 80 by 120 pixels.
        bm = Bitmap.createScaledBitmap(bm, 40 * 2, 60 * 2, true);

        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage); // 마커타입을 커스텀 마커로 지정.
        marker.setCustomImageBitmap(bm);

        mapView.addPOIItem(marker);
    }

    /**
     * Draws a single institution marker. The tag carries the institution number that the balloon
     * handler sends to the detail screen; 9999 and 9998 are reserved for the own-location and
     * fallback markers.
     */
    protected void addMark(double latitude, double longitude, String centerName, int centerNumber) {
        MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(latitude, longitude);

        MapPOIItem marker = new MapPOIItem();
        marker.setItemName(centerName);
        marker.setTag(centerNumber);
        marker.setMapPoint(mapPoint);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.mark_center).copy(Bitmap.Config.ARGB_8888, true);
        bm = Bitmap.createScaledBitmap(bm, 40 * 2, 60 * 2, true);

        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage); // 마커타입을 커스텀 마커로 지정.
        marker.setCustomImageBitmap(bm);

        LayoutInflater inflater = getLayoutInflater();
        // The custom callout shows only the name. Touching it reaches
        // onCalloutBalloonOfPOIItemTouched.
        View markerView = inflater.inflate(R.layout.layout_custom_callout_ballon, null);

        TextView title = markerView.findViewById(R.id.title);
        title.setText(centerName);

        // Selecting the marker does not move the map.
        marker.setMoveToCenterOnSelect(false);
        marker.setCustomCalloutBalloon(markerView);

        CustomLog.d("centerName====> " + centerName);

        mapView.addPOIItem(marker);
    }

    /**
     * Draws a numbered area marker. The user object "lat/lng" lets onPOIItemSelected zoom in on
     * this point.
     */
    protected void addMark(double latitude, double longitude, String centerName, String count) {
        MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(latitude, longitude);
        MapPOIItem marker = new MapPOIItem();
        marker.setItemName(centerName);
        marker.setMapPoint(mapPoint);
        marker.setUserObject(latitude + "/" + longitude);

        marker.setMarkerType(MapPOIItem.MarkerType.CustomImage); // 마커타입을 커스텀 마커로 지정.
        marker.setCustomImageBitmap(writeOnDrawable(count));
        // The bitmap is kept at its drawn size and anchored at its bottom centre, so the point it
        // marks is at the bottom edge of the image.
        marker.setCustomImageAutoscale(false);
        marker.setCustomImageAnchor(0.5f, 1.0f);

        mapView.addPOIItem(marker);
    }

    @Override
    public void onMapViewInitialized(MapView mapView) {
    }

    @Override
    public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {

    }

    /**
     * Ignores zoom changes while a finger is down. Otherwise a refresh happens only when this
     * change comes within ZOOM_INTERVAL_TIME of the stored time, and a change outside that window
     * just stores its own time. For example, a change 300 ms after the stored time refreshes if
     * the interval is at least 300, and the stored time is not updated.
     */
    @Override
    public void onMapViewZoomLevelChanged(MapView mapView, int i) {
        if (!isTouch) {
            CustomLog.d("onMapViewZoomLevelChanged zoom =>  " + i);
            // This local variable shadows the field of the same name; the field is reached through
            // this.zoomPressedTime.
            long zoomPressedTime = System.currentTimeMillis();
            long gab = zoomPressedTime - this.zoomPressedTime;

            if (0 <= gab && AppData.ZOOM_INTERVAL_TIME >= gab) setCenterMark();
            else this.zoomPressedTime = zoomPressedTime;
        }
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

    /**
     * Every finished pan or zoom reloads the markers for the new bounds, and this is the refresh
     * path for gestures that isTouch blocks in the zoom callback.
     */
    @Override
    public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {
        CustomLog.d("move finished ");
        setCenterMark();
    }

    /**
     * At level 3 and up, a tap zooms to level 2 on the marker and reloads, so region counts open
     * into single institutions. At lower levels only stacked markers (tag 9997) react, by listing
     * their institutions in a popup.
     */
    @Override
    public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
        if (mapView.getZoomLevel() >= 3) {
            double latitude = 0.0, longitude = 0.0;

            try {
                // A marker with no "lat/lng" user object gives the text "null". Its split has one
                // part, so index 1 throws, the catch leaves both values at 0, and the marker's own
                // point is used.
                String strUser = "" + mapPOIItem.getUserObject();
                String strLatitude = strUser.split("/")[0];
                String strLongitude = strUser.split("/")[1];
                latitude = Double.parseDouble(strLatitude);
                longitude = Double.parseDouble(strLongitude);

            } catch (Exception e) {
                CustomLog.d("onPOIItemSelected exception e: " + e.getMessage());
            }

            if (latitude == 0 || longitude == 0) {
                latitude = mapPOIItem.getMapPoint().getMapPointGeoCoord().latitude;
                longitude = mapPOIItem.getMapPoint().getMapPointGeoCoord().longitude;
            }

            mapView.setZoomLevel(2, true);
            mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(latitude, longitude), true);
            setCenterMark();
        } else if (mapView.getZoomLevel() < 3 && mapPOIItem.getTag() == 9997) {
            String strUserObj = "" + mapPOIItem.getUserObject();
            String[] array = strUserObj.split("//");

            // Any earlier popup is dismissed and dropped, so at most one is shown.
            if (popup != null) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }

                popup = null;
            }

            popup = new SelectInstitutionPopup(this);
            popup.setUserSeq(userSeq);
            popup.setInstitutionInfo(array);
            popup.show();
        }
    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
        // Balloons act only at single-institution zoom. The reserved tags 9999, 9998 and 9997 do
        // nothing, and any other tag is sent as the institution number to the detail screen.
        if (mapView.getZoomLevel() < 3) {
            String centerNumber = "" + mapPOIItem.getTag();
            String centerName = "" + mapPOIItem.getItemName();
            double lastTopLat = mapView.getMapPointBounds().topRight.getMapPointGeoCoord().latitude;
            double lastTopLng = mapView.getMapPointBounds().topRight.getMapPointGeoCoord().longitude;

            double lastBottomLat = mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().latitude;
            double lastBottomLng = mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().longitude;

            CustomLog.d("centerNumber ==========> " + centerNumber);
            CustomLog.d("centerName ==========> " + centerName);

            CustomLog.d("centerName ==========> " + (lastTopLat + lastBottomLat) / 2);
            CustomLog.d("centerName ==========> " + (lastTopLng + lastBottomLng) / 2);

            if (centerNumber.equalsIgnoreCase("9999")) {  // my location

            } else if (centerNumber.equalsIgnoreCase("9998")) { // default location marker

            } else if (centerNumber.equalsIgnoreCase("9997")) { // mark clustering

            } else {
                // The original Intent position is passed on, not the current map centre.
                double posY = getIntent().getDoubleExtra("posY", 0);
                double posX = getIntent().getDoubleExtra("posX", 0);

                Intent intent = new Intent(InstitutionSearchActivity.this, InstitutionDetatilActivity.class);
                intent.putExtra(XmlMessage.UserSeq, userSeq);
                intent.putExtra(AppData.CARE_TYPE, type);
                intent.putExtra(XmlMessage.InstitutionSeq, centerNumber);
                intent.putExtra(XmlMessage.Address, selectAddr);
                intent.putExtra("posY", posY);
                intent.putExtra("posX", posX);
                startActivity(intent);

            }
        }
    }

    @Override
    public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) {

    }

    @Override
    public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {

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

    /**
     * Tracks whether a finger is on the map for onMapViewZoomLevelChanged. Returning false leaves
     * the event to the map, so panning and pinching still work.
     */
    protected void setOntTouchEvent() {
        if (mapView == null) return;

        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouch = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        isTouch = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isTouch = true;
                        break;
                }

                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes the map view from its container; onResume checks for the empty container and
        // rebuilds the map.
        mapViewContainer.removeAllViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit through finish() stops GPS updates, including the back, close and search-type
        // paths.
        gpsInfo.stopUsingGPS();
    }

    @Override
    public void onClick(View view) {
        // The list screen opens only when the last refresh counted at least one institution. It
        // gets the current bounds, category, search type, tier and sido segment, so it can repeat
        // the same query.
        if (view == tvCurrentCenterCount) {
            if (curruntCount > 0) {
                String topLatitude = "" + mapView.getMapPointBounds().topRight.getMapPointGeoCoord().latitude;
                String topLongitude = "" + mapView.getMapPointBounds().topRight.getMapPointGeoCoord().longitude;
                String bottomLatitude = "" + mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().latitude;
                String bottomLongitude = "" + mapView.getMapPointBounds().bottomLeft.getMapPointGeoCoord().longitude;

                Intent intent = new Intent(getApplicationContext(), InstitutionListActivity.class);
                intent.putExtra(XmlMessage.UserSeq, userSeq);
                intent.putExtra(XmlMessage.CategoryCode, type);
                intent.putExtra(AppData.SEARCH_TYPE, searchType);
                intent.putExtra(AppData.ADDRESS_TYPE, addressType);
                intent.putExtra(XmlMessage.Address, selectAddr.split("@")[0]);
                intent.putExtra(XmlMessage.TopLatitude, topLatitude);
                intent.putExtra(XmlMessage.TopLongitude, topLongitude);
                intent.putExtra(XmlMessage.BottomLatitude, bottomLatitude);
                intent.putExtra(XmlMessage.BottomLongitude, bottomLongitude);

                startActivity(intent);
            }
        } else if (view == layoutArea) {
            // The area button and the search button both open SearchTypeActivity and close this
            // screen; they differ only in the search type passed, 1 or 3.
            Intent intent = new Intent(InstitutionSearchActivity.this, SearchTypeActivity.class);
            intent.putExtra(XmlMessage.UserSeq, userSeq);
            intent.putExtra(XmlMessage.CategoryCode, type);
            intent.putExtra(AppData.SEARCH_TYPE, 1);
            startActivity(intent);

            finish();
        } else if (view == layoutSearch) {
            Intent intent = new Intent(InstitutionSearchActivity.this, SearchTypeActivity.class);
            intent.putExtra(XmlMessage.UserSeq, userSeq);
            intent.putExtra(XmlMessage.CategoryCode, type);
            intent.putExtra(AppData.SEARCH_TYPE, 3);
            startActivity(intent);

            finish();
        } else if (view == layoutClose) {
            finish();
        } else if (view == layoutBack) {
            // Does the same as onBackPressed, without calling super.
            if (type.equals("5")) {
                finish();
            } else {
                Intent intent = new Intent(InstitutionSearchActivity.this, SelectActivity.class);
                intent.putExtra(XmlMessage.UserSeq, userSeq);
                intent.putExtra("PAGE_SELECT", AppData.PAGE_INSTITUTION);
                startActivity(intent);
                finish();
            }
        } else if (view == btnUp) {
            // Moves currentZoom one step and applies it. currentZoom starts at 3 and changes only
            // through these two buttons.
            mapView.setZoomLevel(++currentZoom, true);
        } else if (view == btnDown) {
            mapView.setZoomLevel(--currentZoom, true);
        } else if (view == btnCurrent) {
            // With a fix, the position is saved to preferences, marked with the reserved tag 9999
            // and centred. Without one, getLocation() is called and nothing is drawn.
            if (gpsInfo.isGetLocation()) {
                pref.setPrefData(AppData.PREF_LAT, gpsInfo.getLatitude() + "");
                pref.setPrefData(AppData.PREF_LNG, gpsInfo.getLongitude() + "");
                addMark(gpsInfo.getLatitude(), gpsInfo.getLongitude(), "내 위치", 9999);
                mapView.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(gpsInfo.getLatitude(), gpsInfo.getLongitude()), true);
            } else gpsInfo.getLocation();
        }
    }
}
