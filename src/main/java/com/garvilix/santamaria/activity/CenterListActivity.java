/*
 * Shows a list of care centers, built either from a server reply (subway search) or from the local
 * database filtered by an address code or by a map box. Both paths fill the shared infoList in one
 * order: the top group, then recommended centers, then a divider row whose InstitutionSeq is
 * "title", then ordinary centers. listAdapter draws infoList, and the divider row switches each
 * item between its distance-header layout and its info layout. After the list is built, a
 * DownloadImageTasks runs for each row that has an image path, stores the bitmap in that row's
 * "IMAGE" entry and refreshes the adapter.
 */
package com.garvilix.santamaria.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.GpsInfo;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.data.database.DbOpenHelper;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.list.CenterInfoHolder;
import com.garvilix.santamaria.list.HashMapArrayAdapter;
import com.garvilix.santamaria.util.AscCompare;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.FormatUtil;
import com.garvilix.santamaria.util.PrefUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * One list screen with two data sources chosen by searchType; both sources fill the same infoList
 * and install a new adapter over it.
 */
public class CenterListActivity extends BasicFragmentActivity {
    private PrefUtil pref;
    private GpsInfo gpsInfo;
    private XmlMessage xmlMessage;
    private ListView listView;
    /**
     * Read once in onCreate to pick the branch, and passed on to the detail screen when a row is
     * tapped.
     */
    private int searchType;
    /**
     * Built with "" + extra, so a missing extra becomes the text "null" rather than a null
     * reference.
     */
    private String userSeq, type;
    private TextView tvCount;
    private HashMapArrayAdapter adapter;
    private RelativeLayout layoutBack;
    /**
     * Backing list for the adapter; DownloadImageTasks write into it by index, so a row's position
     * must stay the same while its image loads.
     */
    private ArrayList<HashMap<Object, Object>> infoList = new ArrayList<>();
    private ArrayList<HashMap<Object, Object>> distanceInfoList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Typekit, the font library, before anything else uses it, so
        // views built by this activity get the fonts set up through that library.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_center_list);

        pref = new PrefUtil(this);
        xmlMessage = new XmlMessage();

        layoutBack = (RelativeLayout) findViewById(R.id.layout_iv_back);
        tvCount = (TextView) findViewById(R.id.tv_title02);
        listView = (ListView) findViewById(R.id.listview2);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Defaults to 0 when the extra is absent; every value other than SEARCH_SUBWAY takes the
        // database branch.
        searchType = getIntent().getIntExtra(AppData.SEARCH_TYPE, 0);
        // Concatenating with "" turns an absent extra into the string "null", which is why
        // adongCode is later compared against "null".
        userSeq = "" + getIntent().getStringExtra(XmlMessage.UserSeq);
        type = "" + getIntent().getStringExtra(AppData.CARE_TYPE);


        // 지하철
        if (searchType == AppData.SEARCH_SUBWAY) {
            sendMsg();

        }
        // 센터 검색
        else {
            infoList.clear();
            distanceInfoList.clear();

            // GpsInfo is only created in the database branch, so finish() must check it for null.
            gpsInfo = new GpsInfo(CenterListActivity.this);
            double gpsResutlt_Latitude;
            double gpsResutlt_Longitude;
            if (gpsInfo.isGetLocation()) {
                gpsResutlt_Latitude = gpsInfo.getLatitude();
                gpsResutlt_Longitude = gpsInfo.getLongitude();
            } else {
                // Fixed fallback coordinates, used when no location is available, so distances can
                // still be computed and rows still sorted.
                gpsResutlt_Latitude = 37.382071;
                gpsResutlt_Longitude = 127.117789;
            }

            String addressType = "" + getIntent().getStringExtra(AppData.ADDRESS_TYPE);   // 주소 타입정보
            String adongCode = "" + getIntent().getStringExtra(XmlMessage.ADongCode);

            // The four corners of the visible map box are passed as strings to every query below.
            String topRightLat = "" + getIntent().getStringExtra("topRightLat");
            String topRightLong = "" + getIntent().getStringExtra("topRightLong");
            String bottomLeftLat = "" + getIntent().getStringExtra("bottomLeftLat");
            String bottomLeftLong = "" + getIntent().getStringExtra("bottomLeftLong");

            // Declared outside the try so the catch block can close whatever was opened before a
            // failure.
            Cursor mCursor = null;
            Cursor firstPremiumCursor = null;
            ArrayList<HashMap<Object, Object>> premiumRecommandList = new ArrayList<>();     // 추천
            ArrayList<HashMap<Object, Object>> premiumDefaultList = new ArrayList<>();      // 일반
            ArrayList<HashMap<Object, Object>> cursorList = new ArrayList<>();
            DbOpenHelper dbOpenHelper = null;
            try {
                cursorList = new ArrayList<>();
                dbOpenHelper = new DbOpenHelper(getApplicationContext());
                dbOpenHelper.open();

                // An adongCode of "null" means the extra was missing, so the search falls back to
                // the address text. Otherwise the code is cut to a prefix that depends on the
                // address type, and the prefix length goes in as the next argument: DongName
                // passes the first 7 characters with "7", SigunguName 5 with "5", SidoName 2 with
                // "2". A code shorter than its prefix throws, and the catch below handles that.
                if (!adongCode.equalsIgnoreCase("null")) {
                    if (addressType.equalsIgnoreCase(XmlMessage.InstitutionName)) {                  // 명칭 검색
                        mCursor = dbOpenHelper.selectAllCenterInfo(type, adongCode, topRightLat, topRightLong, bottomLeftLat, bottomLeftLong);
                    } else if (addressType.equalsIgnoreCase(XmlMessage.DongName)) {
                        mCursor = dbOpenHelper.selectAllCenterInfo(type, adongCode.substring(0, 7), "7", topRightLat, topRightLong, bottomLeftLat, bottomLeftLong);
                    } else if (addressType.equalsIgnoreCase(XmlMessage.SigunguName)) {
                        mCursor = dbOpenHelper.selectAllCenterInfo(type, adongCode.substring(0, 5), "5", topRightLat, topRightLong, bottomLeftLat, bottomLeftLong);
                    } else if (addressType.equalsIgnoreCase(XmlMessage.SidoName)) {
                        mCursor = dbOpenHelper.selectAllCenterInfo(type, adongCode.substring(0, 2), "2", topRightLat, topRightLong, bottomLeftLat, bottomLeftLong);
                    } else {
                        // An address type that matches none of the names leaves the cursor null;
                        // getCount on the next line then throws into the catch, so no adapter is
                        // installed.
                        mCursor = null;
                    }
                } else {
                    // 표시화정보 기반 검색
                    mCursor = dbOpenHelper.selectToInstitutionColumns(type, "" + getIntent().getStringExtra(XmlMessage.Address), topRightLat, topRightLong, bottomLeftLat, bottomLeftLong);
                }

                CustomLog.d("mCursorSize => " + mCursor.getCount());

                // 프리미엄 데이터
                firstPremiumCursor = dbOpenHelper.selectPremiumCenterInfo(type);
                // The premium cursor depends only on the care type, not on the address or the map
                // box, so the same rows lead every database search.
                CustomLog.d("firstPremiumCursor => " + firstPremiumCursor.getCount());
                // moveToFirst returns false on an empty cursor, so the loop is skipped and
                // cursorList stays empty.
                if (firstPremiumCursor.moveToFirst() && firstPremiumCursor.getCount() > 0) {
                    while (!firstPremiumCursor.isAfterLast()) {
                        // Each row becomes a map keyed by the XmlMessage names, the same shape the
                        // adapter and the server path use.
                        HashMap<Object, Object> firstPremiumModel = new HashMap<>();

                        String institutionSeq = firstPremiumCursor.getString(firstPremiumCursor.getColumnIndex(XmlMessage.InstitutionSeq));
                        String institutionName = firstPremiumCursor.getString(firstPremiumCursor.getColumnIndex(XmlMessage.InstitutionName));
                        String sidoName = firstPremiumCursor.getString(firstPremiumCursor.getColumnIndex(XmlMessage.SidoName));
                        String sigunguName = firstPremiumCursor.getString(firstPremiumCursor.getColumnIndex(XmlMessage.SigunguName));
                        String dongName = firstPremiumCursor.getString(firstPremiumCursor.getColumnIndex(XmlMessage.DongName));
                        String latitude = firstPremiumCursor.getString(firstPremiumCursor.getColumnIndex(XmlMessage.Latitude));
                        String longitude = firstPremiumCursor.getString(firstPremiumCursor.getColumnIndex(XmlMessage.Longitude));
                        String premium = firstPremiumCursor.getString(firstPremiumCursor.getColumnIndex(XmlMessage.Premium));
                        String representimageURL = firstPremiumCursor.getString(firstPremiumCursor.getColumnIndex(XmlMessage.RepresentImageUrl));

                        firstPremiumModel.put(XmlMessage.InstitutionSeq, institutionSeq);
                        firstPremiumModel.put(XmlMessage.InstitutionName, institutionName);
                        firstPremiumModel.put(XmlMessage.SidoName, sidoName);
                        firstPremiumModel.put(XmlMessage.SigunguName, sigunguName);
                        firstPremiumModel.put(XmlMessage.DongName, dongName);
                        firstPremiumModel.put(XmlMessage.Latitude, latitude);
                        firstPremiumModel.put(XmlMessage.Longitude, longitude);
                        firstPremiumModel.put(XmlMessage.Premium, premium);
                        firstPremiumModel.put(XmlMessage.RepresentImageUrl, representimageURL);
                        // Placeholder that DownloadImageTasks fill once a bitmap arrives; the
                        // adapter shows a default image while it is null.
                        firstPremiumModel.put("IMAGE", null);


                        // parseDouble throws on a null or non-numeric coordinate. One bad row
                        // aborts the whole list into the catch below.
                        // Two decimals, so 1.23456 becomes "1.23" and 123.456 becomes "123.46". The
                        // same format is applied to every row, so they display consistently.
                        String distance = String.format(Locale.ROOT, "%.2f", FormatUtil.distance(gpsResutlt_Latitude, gpsResutlt_Longitude, Double.parseDouble(latitude), Double.parseDouble(longitude), "kilometer"));
                        firstPremiumModel.put(XmlMessage.Distance, distance);
                        // Rows from the premium cursor are kept whatever their Premium value and
                        // go to the top of the list unsorted.
                        cursorList.add(firstPremiumModel);

                        firstPremiumCursor.moveToNext();
                    }
                }

                // Closed here on success; the catch closes it only when an exception happens
                // first.
                firstPremiumCursor.close();

                // 주소 정보 데이터
                if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
                    // Rows from the address or map-box query go through the same field mapping as
                    // the premium rows.
                    while (!mCursor.isAfterLast()) {
                        HashMap<Object, Object> cursorModel = new HashMap<Object, Object>();

                        String institutionSeq = mCursor.getString(mCursor.getColumnIndex(XmlMessage.InstitutionSeq));
                        String institutionName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.InstitutionName));
                        String sidoName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.SidoName));
                        String sigunguName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.SigunguName));
                        String dongName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.DongName));
                        String latitude = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Latitude));
                        String longitude = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Longitude));
                        String premium = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Premium));
                        String representimageURL = mCursor.getString(mCursor.getColumnIndex(XmlMessage.RepresentImageUrl));

                        cursorModel.put(XmlMessage.InstitutionSeq, institutionSeq);
                        cursorModel.put(XmlMessage.InstitutionName, institutionName);
                        cursorModel.put(XmlMessage.SidoName, sidoName);
                        cursorModel.put(XmlMessage.SigunguName, sigunguName);
                        cursorModel.put(XmlMessage.DongName, dongName);
                        cursorModel.put(XmlMessage.Latitude, latitude);
                        cursorModel.put(XmlMessage.Longitude, longitude);
                        cursorModel.put(XmlMessage.Premium, premium);
                        cursorModel.put(XmlMessage.RepresentImageUrl, representimageURL);
                        cursorModel.put("IMAGE", null);

                        // Same device-to-center distance in kilometers and the same two-decimal
                        // format as the premium rows, so both groups show alike.
                        String distance = String.format(Locale.ROOT, "%.2f", FormatUtil.distance(gpsResutlt_Latitude, gpsResutlt_Longitude, Double.parseDouble(latitude), Double.parseDouble(longitude), "kilometer"));
                        cursorModel.put(XmlMessage.Distance, distance);

                        // "2" goes to the recommended group and "0" to the ordinary group; any
                        // other value, such as "1", is added to neither list and does not appear.
                        if (premium.equalsIgnoreCase("2")) {
                            premiumRecommandList.add(cursorModel);

                        } else if (premium.equalsIgnoreCase("0")) {
                            premiumDefaultList.add(cursorModel);
                        }
                        mCursor.moveToNext();
                    }
                }
                mCursor.close();
                // The database is closed before the list is assembled, since all data now sits in
                // the in-memory maps.
                dbOpenHelper.close();

                // First group: the premium-cursor rows, in cursor order.
                Iterator i = cursorList.iterator();

                while (i.hasNext()) {
                    HashMap<Object, Object> temp = (HashMap<Object, Object>) i.next();
                    infoList.add(temp);

                }
                // Second group: recommended rows from the address query, in cursor order, placed
                // above the divider.
                i = premiumRecommandList.iterator();

                while (i.hasNext()) {
                    HashMap<Object, Object> temp = (HashMap<Object, Object>) i.next();
                    infoList.add(temp);

                }
                // Divider row. Its InstitutionSeq "title" makes the adapter show the distance
                // header instead of center info and ignore taps; the empty fields keep the string
                // building in the adapter from showing "null".
                HashMap<Object, Object> temp = new HashMap<Object, Object>();
                temp.put(XmlMessage.DongName, "");
                temp.put(XmlMessage.InstitutionName, "");
                temp.put(XmlMessage.InstitutionSeq, "title");
                temp.put(XmlMessage.Latitude, "");
                temp.put(XmlMessage.Longitude, "");
                temp.put(XmlMessage.SidoName, "");
                temp.put(XmlMessage.SigunguName, "");
                temp.put(XmlMessage.Distance, "");
                temp.put(XmlMessage.Premium, "");
                temp.put(XmlMessage.RepresentImageUrl, "");
                temp.put("IMAGE", null);

                // The divider is always added, even when every group is empty, so the count label
                // subtracts one. Example: 2 premium + 1 recommended + divider + 4 ordinary = 8
                // entries, shown as "7개".
                infoList.add(temp);

                // 일반 센터는 거리순 정렬
                Collections.sort(premiumDefaultList, new AscCompare(XmlMessage.Distance));

                // Ordinary rows come after the divider; they are the only group sorted, while the
                // groups above keep query order.
                i = premiumDefaultList.iterator();

                while (i.hasNext()) {
                    HashMap<Object, Object> item = (HashMap<Object, Object>) i.next();
                    infoList.add(item);
                }

                // 리스트 이미지 출력 부분
                for (int j = 0; j < infoList.size(); j++) {
                    // One download per row whose image path is set and not empty; the divider's ""
                    // path is skipped. The index j is handed to the task so the bitmap lands on
                    // the row it belongs to.
                    temp = infoList.get(j);

                    if (temp.get(XmlMessage.RepresentImageUrl) != null && !temp.get(XmlMessage.RepresentImageUrl).equals("")) {
                        // Stored paths are relative and get the AppData.IMAGE_URL prefix.
                        new DownloadImageTasks(j).execute(AppData.IMAGE_URL + temp.get(XmlMessage.RepresentImageUrl));
                    }
                }

                // 아답터 설정
                tvCount.setText((infoList.size() - 1) + "개");
                // listAdapter both sets the field and returns it, so the download tasks always
                // refresh the adapter that is currently on screen.
                adapter = listAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e1) {
                // Any failure while querying or building rows ends up here: the cursors and the
                // database are closed and no adapter is set, so the list is not shown.
                CustomLog.d("db exception e=> " + e1.getMessage());

                if (mCursor != null) mCursor.close();
                if (firstPremiumCursor != null) firstPremiumCursor.close();
                dismissProgress();
                if (dbOpenHelper != null) {
                    dbOpenHelper.close();
                }
            }

        }
    }

    /**
     * Subway search: posts an XML request with the user, position and care type, then rebuilds
     * infoList on the main thread from the reply.
     */
    protected void sendMsg() {
        String latitude = getIntent().getStringExtra(XmlMessage.Latitude);
        String longitude = getIntent().getStringExtra(XmlMessage.Longitude);

        // Empty coordinates fall back to the last saved preference values, with the AppData
        // defaults when nothing is saved.
        if (latitude.equalsIgnoreCase("") || longitude.equalsIgnoreCase("")) {
            latitude = pref.getPrefData(AppData.PREF_LAT, AppData.CAREFRIENDS_LAT);
            longitude = pref.getPrefData(AppData.PREF_LNG, AppData.CAREFRIENDS_LNG);
        }

        // The progress shown here is dismissed in the coded failure callback and at the start of
        // the response handler.
        showProgress(CenterListActivity.this);

        String url = AppData.HOST + XmlMessage.GetSearchSubWayList;

        // The request body is the XML text that xmlMessage builds from these four values.
        StringWriter stringWriter = xmlMessage.sendCenterList(userSeq, latitude, longitude, type);

        HttpConnect httpConnect = new HttpConnect();
        httpConnect.setConnectUrl(url);
        httpConnect.setParams(stringWriter);
        httpConnect.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int code, String message) {
                CustomLog.d("onFailure");
                // Posting to the main looper with a 0 delay just queues the UI work onto the main
                // thread, whatever thread the callback runs on.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                }, 0);
            }

            @Override
            public void onFailure(String message) {
                // Copied into a final local so the posted Runnable can read it.
                final String msg = message;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToast(CenterListActivity.this, msg);
                    }
                }, 0);

            }

            @Override
            public void onResponse(final String response) {
                // All parsing and list building runs inside the posted Runnable because it changes
                // infoList and views that the adapter reads on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismissProgress();
                            // Cleared first so a repeated reply replaces the list instead of
                            // adding to it.
                            infoList.clear();
                            ArrayList<HashMap<Object, Object>> data = xmlMessage.recvInstitutionModel(response);
                            ArrayList<HashMap<Object, Object>> premiumList = new ArrayList<>();       // 프리미엄
                            ArrayList<HashMap<Object, Object>> premiumRecommandList = new ArrayList<>();     // 추천
                            ArrayList<HashMap<Object, Object>> premiumDefaultList = new ArrayList<>();      // 일반

                            // Each parsed entry is copied key by key into a fresh map, so only the
                            // listed fields reach the adapter, plus an empty "IMAGE" slot.
                            for (int i = 0; i < data.size(); i++) {
                                HashMap<Object, Object> temp = new HashMap<>();
                                temp.put(XmlMessage.DongName, data.get(i).get(XmlMessage.DongName));
                                temp.put(XmlMessage.InstitutionName, data.get(i).get(XmlMessage.InstitutionName));
                                temp.put(XmlMessage.InstitutionSeq, data.get(i).get(XmlMessage.InstitutionSeq));
                                temp.put(XmlMessage.Latitude, data.get(i).get(XmlMessage.Latitude));
                                temp.put(XmlMessage.Longitude, data.get(i).get(XmlMessage.Longitude));
                                temp.put(XmlMessage.SidoName, data.get(i).get(XmlMessage.SidoName));
                                temp.put(XmlMessage.SigunguName, data.get(i).get(XmlMessage.SigunguName));
                                // Distance is the server's value as sent; this path does not
                                // compute or reformat it.
                                temp.put(XmlMessage.Distance, data.get(i).get(XmlMessage.Distance));
                                temp.put(XmlMessage.Premium, data.get(i).get(XmlMessage.Premium));
                                temp.put(XmlMessage.RepresentImageUrl, data.get(i).get(XmlMessage.RepresentImageUrl));
                                temp.put("IMAGE", null);

                                // "" + value turns a missing Premium into "null", which matches no
                                // group, so such an entry is dropped.
                                String premium = "" + temp.get(XmlMessage.Premium);
                                // 추천 센터( 2), 프리미엄 센터(1), 일반
                                if (premium.equalsIgnoreCase("1")) {
                                    premiumList.add(temp);
                                } else if (premium.equalsIgnoreCase("2")) {
                                    premiumRecommandList.add(temp);
                                } else if (premium.equalsIgnoreCase("0")) {
                                    premiumDefaultList.add(temp);
                                }
                            }

                            // The order is premium ("1"), recommended ("2"), divider, ordinary
                            // ("0"); unlike the database path, ordinary rows are not sorted and
                            // keep reply order.
                            Iterator i = premiumList.iterator();

                            while (i.hasNext()) {
                                HashMap<Object, Object> temp = (HashMap<Object, Object>) i.next();

                                // 인포 리스트에 넣기
                                infoList.add(temp);
                            }
                            i = premiumRecommandList.iterator();

                            while (i.hasNext()) {
                                HashMap<Object, Object> temp = (HashMap<Object, Object>) i.next();
                                // 인포 리스트에 넣기
                                infoList.add(temp);
                            }

                            // Same divider row as the database path, so the adapter and the count
                            // label work the same way for both sources.
                            HashMap<Object, Object> temp = new HashMap<Object, Object>();
                            temp.put(XmlMessage.DongName, "");
                            temp.put(XmlMessage.InstitutionName, "");
                            temp.put(XmlMessage.InstitutionSeq, "title");
                            temp.put(XmlMessage.Latitude, "");
                            temp.put(XmlMessage.Longitude, "");
                            temp.put(XmlMessage.SidoName, "");
                            temp.put(XmlMessage.SigunguName, "");
                            temp.put(XmlMessage.Distance, "");
                            temp.put(XmlMessage.Premium, "");
                            temp.put(XmlMessage.RepresentImageUrl, "");
                            temp.put("IMAGE", null);

                            infoList.add(temp);

                            i = premiumDefaultList.iterator();

                            while (i.hasNext()) {
                                HashMap<Object, Object> item = (HashMap<Object, Object>) i.next();
                                // 인포 리스트에 넣기
                                infoList.add(item);
                            }

                            // 리스트 이미지 출력 부분
                            for (int j = 0; j < infoList.size(); j++) {
                                // Starts image downloads indexed by final list position, the same
                                // way as the database path.
                                temp = infoList.get(j);
                                if (temp.get(XmlMessage.RepresentImageUrl) != null && !temp.get(XmlMessage.RepresentImageUrl).equals("")) {
                                    new DownloadImageTasks(j).execute(AppData.IMAGE_URL + temp.get(XmlMessage.RepresentImageUrl));
                                }
                            }

                            // 아답터 설정
                            CustomLog.d("data.size => "+data.size());
                            // Count excludes the divider row, for example 5 entries show as "4개".
                            tvCount.setText((infoList.size() - 1) + "개");
                            adapter = listAdapter();
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A parse or build failure is only logged; the progress was already
                            // dismissed at the top.
                            CustomLog.d("e.getMessage=> "+e.getMessage());
                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * Builds an adapter over infoList itself, not a copy, so in-place changes such as new bitmaps
     * appear after notifyDataSetChanged. The view callback draws every row, divider included.
     */
    public HashMapArrayAdapter listAdapter() {
        adapter = new HashMapArrayAdapter(CenterListActivity.this, infoList, new HashMapArrayAdapter.CustomListView() {
            public View listLayout(final int position, View convertView, ViewGroup parent) {

                // The map for this position; bitmaps written by DownloadImageTasks are read from
                // it on each redraw.
                final HashMap<Object, Object> date = infoList.get(position);

                CenterInfoHolder holder;

                String address;

                // Recycled row views keep their holder in the tag. Because a recycled view still
                // shows its last row's state, every branch below sets visibility, icons and image
                // again.
                if (convertView == null) {
                    holder = new CenterInfoHolder(CenterListActivity.this);
                    convertView = holder.initHolder();
                    convertView.setTag(holder);
                } else {
                    holder = (CenterInfoHolder) convertView.getTag();
                }

                String firstRegion = "" + date.get(XmlMessage.SidoName);
                String secondRegion = "" + date.get(XmlMessage.SigunguName);
                String thirdtRegion = "" + date.get(XmlMessage.DongName);
                String representimageURL = "" + date.get(XmlMessage.RepresentImageUrl);
                final String centerSeq = "" + date.get(XmlMessage.InstitutionSeq);
                // The divider row shows only the distance header layout; every other row shows
                // center info.
                if (centerSeq.equalsIgnoreCase("title")) {
                    holder.layoutDistance.setVisibility(View.VISIBLE);
                    holder.layoutInfo.setVisibility(View.GONE);
                }else{
                    holder.layoutDistance.setVisibility(View.GONE);
                    holder.layoutInfo.setVisibility(View.VISIBLE);
                }

                // 센터 주소
                address = firstRegion + " " + secondRegion + " " + thirdtRegion;

                // A missing name shows as "null", because of the string concatenation.
                holder.tvCenterName.setText("" + date.get(XmlMessage.InstitutionName));
                holder.tvCenterAddress.setText(address);
                // The unit is added to the stored text; a divider row would read "Km", but its
                // info layout is hidden.
                holder.tvCenterDistance.setText(("" + date.get(XmlMessage.Distance)) + "Km");
                holder.ivDistanceIcon.setImageResource(R.drawable.info_icon_on);
                // Every row starts with the recommended badge. Ordinary (Premium "0") rows clear it
                // below.
                holder.ivCenterPremium.setImageResource(R.drawable.info_icon_recom);

                // 다운로드된 이미지가 있으면 표시, 없으면 기본 이미지
                if (date.get("IMAGE") != null) {
                    // A downloaded bitmap is stretched to fill the view; the default image is
                    // centered instead.
                    holder.ivCenterImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.ivCenterImg.setImageBitmap((Bitmap) date.get("IMAGE"));
                } else {
                    holder.ivCenterImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.ivCenterImg.setImageResource(R.drawable.no_data);
                }
                // Only "0" counts as ordinary; "1", "2" and the divider's "" keep the "on" icon
                // and the badge set above.
                String premium = "" + date.get(XmlMessage.Premium);
                // Ordinary (Premium "0") rows get the "off" distance icon and no badge.
                if (premium.equalsIgnoreCase("0")) {
                    holder.ivDistanceIcon.setImageResource(R.drawable.info_icon_off);
                    holder.ivCenterPremium.setImageBitmap(null);
                } else {
                    holder.ivDistanceIcon.setImageResource(R.drawable.info_icon_on);
                }

                // The listener is set again on each bind, so a recycled view opens the center it
                // now shows, not an earlier one.
                holder.btnDetailInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps on the divider row do nothing; any other row opens the detail
                        // screen with its InstitutionSeq.
                        if(!centerSeq.equalsIgnoreCase("title")) {
                            Intent intent = new Intent(CenterListActivity.this, CenterDetatilActivity.class);
                            intent.putExtra(AppData.SEARCH_TYPE, searchType);
                            intent.putExtra(XmlMessage.UserSeq, userSeq);
                            intent.putExtra(XmlMessage.InstitutionSeq, centerSeq);
                            startActivity(intent);
                        }
                    }
                });

                return convertView;
            }
        });
        return adapter;
    }

    /**
     * Downloads one row's image off the main thread and, on the main thread, stores it into the
     * row with the index given at construction.
     */
    class DownloadImageTasks extends AsyncTask<String, Void, Bitmap> {
        int position;

        public DownloadImageTasks(int position) {
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first argument is used; each task takes exactly one URL.
            String url = params[0];
            Bitmap bitmapDownload = null;
            try {
                InputStream inputStream = new URL(url).openStream();
                // decodeStream returns null for data it cannot decode, and a failed connection
                // leaves the result null too, so either way the row keeps the default image.
                bitmapDownload = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                CustomLog.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmapDownload;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The result, null included, goes into the row's "IMAGE" entry, and the whole list
            // redraws.
            infoList.get(position).put("IMAGE", result);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverse-geocodes a point to the first address line of the first match, in Korean. It returns
     * an empty string when there is no match, or when the lookup throws IOException, in which case
     * a toast is also shown.
     */
    protected String getAddress(double lat, double lng) {
        String address = "";
        Geocoder geocoder = new Geocoder(CenterListActivity.this, Locale.KOREA);

        try {
            // Asks for at most one result, since only the first address line is used.
            List<Address> list = geocoder.getFromLocation(lat, lng, 1);

            if (list != null && list.size() > 0) {
                address = list.get(0).getAddressLine(0).toString();
            }
        } catch (IOException e) {
            sendToast(CenterListActivity.this, getString(R.string.cannot_load_address));
            e.printStackTrace();
        }
        return address;
    }

    @Override
    public void finish() {
        super.finish();
        if (gpsInfo != null) {
            gpsInfo.stopUsingGPS();
        }
    }
}
