/*
 * Shows a paged list of institutions returned by a server search and lets the user sort it, open
 * one, or go back. onCreate reads the search type and user sequence from the launching intent,
 * wires the order spinner, list scroll listener and back button, then calls setSendData.
 * setSendData picks a location (GPS or a fixed default), collects the parameters for the search
 * type, builds an XML request numbered by requestNum, and sendMsg posts it. Each response is
 * handled on the main thread and appends rows to infoList, the single list shared by the adapter,
 * the spinner's sorting and the image download tasks. The first page triggers the second at once;
 * later pages are requested from the scroll callbacks while mLockListView guards against
 * overlapping requests.
 */
package com.garvilix.santamaria.activity.new_activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.GpsInfo;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.list.HashMapArrayAdapter;
import com.garvilix.santamaria.list.InstitutionInfoHolder;
import com.garvilix.santamaria.util.AscCompare;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.FormatUtil;
import com.garvilix.santamaria.util.PrefUtil;
import com.garvilix.santamaria.util.SpinnerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List screen that also acts as its own scroll listener, so paging is driven by onScroll and
 * onScrollStateChanged.
 */
public class InstitutionListActivity extends BasicFragmentActivity implements AbsListView.OnScrollListener {
    private String userSeq;
    private PrefUtil pref;
    private StringWriter xml;
    private XmlMessage xmlMessage;
    private GpsInfo gpsInfo;
    private TextView tvCount;
    private int searchType;
    private ListView listView;
    private AscCompare ascCompare;
    private HashMapArrayAdapter adapter;
    private Spinner spOrder;
    private RelativeLayout layoutBack;
    /**
     * Rows shown in the list, one map per institution; the adapter is built over this same
     * instance, so sorting or appending here changes what the list shows.
     */
    private ArrayList<HashMap<Object, Object>> infoList = new ArrayList<>();
    private ArrayList<HashMap<Object, Object>> distanceInfoList = new ArrayList<>();

    /**
     * Wraps the base context with the Typekit wrapper so the screen's text uses the app's fonts.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_list);

        pref = new PrefUtil(this);
        xmlMessage = new XmlMessage();
        tvCount = findViewById(R.id.tv_count);
        spOrder = findViewById(R.id.sp_order);
        // Index 0 is selected without firing the listener, because setSelection is called with
        // animate false before the listener is attached.
        setSpin(spOrder, getResources().getStringArray(R.array.list_order), 0);
        // Concatenating with "" turns a missing extra into the text "null" rather than a null
        // reference.
        userSeq = "" + getIntent().getStringExtra(XmlMessage.UserSeq);
        // 99 is the fallback when no search type was passed; it matches none of the four handled
        // types, so setSendData then sends empty search parameters.
        searchType = getIntent().getIntExtra(AppData.SEARCH_TYPE, 99);

        listView = findViewById(R.id.listview);
        listView.setOnScrollListener(this);

        layoutBack = findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The surveyseq, area and category searches simply close this screen; only the
                // input-data search rebuilds its caller.
                if (searchType == AppData.SEARCH_SURVEYSEQ) {
                    finish();
                } else if (searchType == AppData.SEARCH_AREA) {
                    finish();
                } else if (searchType == AppData.SEARCH_CATEGORY) {
                    finish();
                } else if (searchType == AppData.SEARCH_INPUTDATA) {
                    // Relaunches the selection screen with the same extras this screen received,
                    // so the user's entered search data survives the round trip.
                    Intent intent = new Intent(InstitutionListActivity.this, SelectActivity.class);
                    intent.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_INPUTDATA);
                    intent.putExtra("PAGE_SELECT", getIntent().getIntExtra("PAGE_SELECT", 0));
                    intent.putExtra(XmlMessage.UserSeq, userSeq);
                    intent.putExtra(XmlMessage.Birthday, getIntent().getStringExtra(XmlMessage.Birthday));
                    intent.putExtra(XmlMessage.PreferenceArea, getIntent().getStringExtra(XmlMessage.PreferenceArea));
                    intent.putExtra(XmlMessage.ADongCode, getIntent().getStringExtra(XmlMessage.ADongCode));
                    intent.putExtra(XmlMessage.IsLongtermCare, getIntent().getBooleanExtra(XmlMessage.IsLongtermCare, false));
                    intent.putExtra(XmlMessage.RequestService, getIntent().getStringExtra(XmlMessage.RequestService));
                    intent.putExtra(XmlMessage.Optional, getIntent().getStringExtra(XmlMessage.Optional));
                    // Extra flag telling SelectActivity it is being reopened from this list.
                    intent.putExtra("getListview", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Both lists start empty so the first response builds the list from scratch.
        infoList.clear();
        distanceInfoList.clear();
        // Must exist before setSendData, which reads the location from it.
        gpsInfo = new GpsInfo(this);
        setSendData();
    }

    /**
     * Builds and sends one page request. Every field defaults to "", so parameters that a search
     * type does not use are still sent, as empty values.
     */
    protected void setSendData() {
        String sSurveySeq = "";
        String aDongCode1 = "", aDongCode2 = "", aDongCode3 = "";
        String tLat = "", tLng = "", bLat = "", bLng = "";
        String serviceCode = "", serviceCategory = "";
        double lat, lng;

        // Falls back to the fixed default coordinates when no GPS fix is available; these
        // coordinates are also used for the distance shown on each row.
        if (gpsInfo.isGetLocation()) {
            lat = gpsInfo.getLatitude();
            lng = gpsInfo.getLongitude();

        } else {
            lat = Double.parseDouble(AppData.CAREFRIENDS_LAT);
            lng = Double.parseDouble(AppData.CAREFRIENDS_LNG);

        }

        if (searchType == AppData.SEARCH_SURVEYSEQ) {
            sSurveySeq = getIntent().getStringExtra(XmlMessage.SurveySeq);

        } else if (searchType == AppData.SEARCH_AREA) {
            tLat = getIntent().getStringExtra(XmlMessage.TopLatitude);
            tLng = getIntent().getStringExtra(XmlMessage.TopLongitude);
            bLat = getIntent().getStringExtra(XmlMessage.BottomLatitude);
            bLng = getIntent().getStringExtra(XmlMessage.BottomLongitude);

        } else if (searchType == AppData.SEARCH_CATEGORY) {
            tLat = getIntent().getStringExtra(XmlMessage.TopLatitude);
            tLng = getIntent().getStringExtra(XmlMessage.TopLongitude);
            bLat = getIntent().getStringExtra(XmlMessage.BottomLatitude);
            bLng = getIntent().getStringExtra(XmlMessage.BottomLongitude);
            serviceCode = getIntent().getStringExtra(XmlMessage.CategoryCode);

        } else if (searchType == AppData.SEARCH_INPUTDATA) {
            serviceCode = getIntent().getStringExtra(XmlMessage.RequestService);
            serviceCategory = getIntent().getStringExtra(XmlMessage.Optional);
            String aCode = getIntent().getStringExtra(XmlMessage.ADongCode);

            // ADongCode may hold up to three comma-separated codes. For example "11,22" splits
            // into two parts, giving aDongCode1 "11" and aDongCode2 "22". A trailing comma such as
            // "11," splits into one part, because String.split drops trailing empty strings, which
            // is why case 1 exists.
            if (aCode != null) {
                if (aCode.contains(",")) {
                    switch (aCode.split(",").length) {
                        case 3:
                            aDongCode3 = aCode.split(",")[2];
                            aDongCode2 = aCode.split(",")[1];
                            aDongCode1 = aCode.split(",")[0];
                            break;
                        case 2:
                            aDongCode2 = aCode.split(",")[1];
                            aDongCode1 = aCode.split(",")[0];
                            break;
                        case 1:
                            aDongCode1 = aCode.split(",")[0];
                            break;
                    }
                } else {
                    aDongCode1 = aCode;
                }
            }
        }

        // requestNum is incremented before it is sent, so the first request carries 1, the next 2,
        // and so on; the response handler relies on this count to tell the first page from later
        // ones.
        xml = xmlMessage.sendInstitutionList("" + searchType, "" + lat, "" + lng, "" + (++requestNum),
                sSurveySeq, aDongCode1, aDongCode2, aDongCode3, tLat, tLng, bLat, bLng, serviceCode, serviceCategory);
        sendMsg(xml, lat, lng);
    }

    /**
     * Posts the XML to the institution search endpoint. lat and lng are captured so each returned
     * row's distance is measured from the same point that was sent.
     */
    protected void sendMsg(StringWriter xmlMsg, final double lat, final double lng) {
        // A progress indicator is shown here and dismissed in every callback below.
        showProgress(this);
        String url = AppData.HOST + XmlMessage.GetInstitutionSearchList;
        HttpConnect connect = new HttpConnect();
        connect.setConnectUrl(url);
        connect.setParams(xmlMsg);
        connect.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                CustomLog.d("onFailure");
                // Posted to the main looper so the lock flag and views are touched on the UI
                // thread. This failure path unlocks paging silently.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLockListView = false;
                        dismissProgress();
                    }
                }, 0);
            }

            @Override
            public void onFailure(final String code) {
                CustomLog.d("onFailure");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unlocks paging so a later scroll can retry, then shows the returned code
                        // as a toast.
                        mLockListView = false;
                        dismissProgress();
                        sendToast(InstitutionListActivity.this, code);
                    }
                }, 0);
            }

            @Override
            public void onResponse(final String response) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unlocked before parsing, so a parse error caught below still leaves
                            // paging usable.
                            mLockListView = false;
                            dismissProgress();
                            ArrayList<HashMap<Object, Object>> xmlModel = xmlMessage.recvNewInstitutionDetailModel(response);
                            if (xmlModel != null) {

                                if (xmlModel.size() > 0) {

                                    // Any IsResult value other than "true" (case ignored) is
                                    // handled as a failure and goes to the FailText branch.
                                    if (Boolean.parseBoolean("" + xmlModel.get(0).get(XmlMessage.IsResult))) {

                                        String nTotal = "" + xmlModel.get(0).get(XmlMessage.TotalCount);
                                        // A TotalCount that is not an integer throws here; the
                                        // catch below logs it and the list stays as it was.
                                        int nTotalCount = Integer.parseInt(nTotal);
                                        // number of pages, 20 items per page
                                        if (nTotalCount % 20 == 0) {

                                            // Page count rounds up at 20 items per page: 40 items
                                            // give 2 pages, 45 give 45 / 20 + 1 = 3.
                                            total = nTotalCount / 20;

                                        } else {

                                            total = nTotalCount / 20 + 1;
                                        }
                                        for (int i = 0; i < xmlModel.size(); i++) {
                                            HashMap<Object, Object> infoMap = new HashMap<>();
                                            infoMap.put(XmlMessage.InstitutionSeq, "" + xmlModel.get(i).get(XmlMessage.InstitutionSeq));
                                            infoMap.put(XmlMessage.InstitutionName, "" + xmlModel.get(i).get(XmlMessage.InstitutionName));
                                            infoMap.put(XmlMessage.Address, "" + xmlModel.get(i).get(XmlMessage.Address));
                                            infoMap.put(XmlMessage.AddressDetail, "" + xmlModel.get(i).get(XmlMessage.AddressDetail));
                                            infoMap.put(XmlMessage.CategoryCode, "" + xmlModel.get(i).get(XmlMessage.CategoryCode));
                                            infoMap.put(XmlMessage.ServiceCode, "" + xmlModel.get(i).get(XmlMessage.ServiceCode));
                                            // Kept without string conversion so a missing image
                                            // URL stays null and is skipped when downloads start.
                                            infoMap.put(XmlMessage.RepresentImageUrl, xmlModel.get(i).get(XmlMessage.RepresentImageUrl));
                                            infoMap.put(XmlMessage.Tel, "" + xmlModel.get(i).get(XmlMessage.Tel));
                                            infoMap.put(XmlMessage.ReviewCount, "" + xmlModel.get(i).get(XmlMessage.ReviewCount));
                                            infoMap.put(XmlMessage.AverageStar, "" + xmlModel.get(i).get(XmlMessage.AverageStar));
                                            String nLat = "" + xmlModel.get(i).get(XmlMessage.Latitude);
                                            String nLon = "" + xmlModel.get(i).get(XmlMessage.Longitude);
                                            infoMap.put(XmlMessage.Latitude, nLat);
                                            infoMap.put(XmlMessage.Longitude, nLon);
                                            // No bitmap yet; the row shows the placeholder until
                                            // its download finishes.
                                            infoMap.put("IMAGE", null);
                                            // Distance in kilometres from the request location; a
                                            // non-numeric latitude or longitude throws and ends
                                            // processing of this response.
                                            String distanceValue = "" + FormatUtil.distance(lat, lng, Double.parseDouble(nLat), Double.parseDouble(nLon), "kilometer");
                                            String distance;
                                            // Truncates rather than rounds to one decimal:
                                            // "3.14159" becomes "3" + "." + "1" = "3.1". Without a
                                            // dot the first three characters are kept.
                                            if (distanceValue.contains(".")) {
                                                distance = distanceValue.split("\\.")[0] + "." + distanceValue.split("\\.")[1].substring(0, 1);
                                            } else {
                                                distance = distanceValue.substring(0, 3);
                                            }
                                            infoMap.put(XmlMessage.Distance, distance);
                                            infoList.add(infoMap);
                                        }

                                        // Walks every row now in infoList, earlier pages included,
                                        // and starts a download for each non-empty image URL,
                                        // prefixed with the image host.
                                        for (int i = 0; i < infoList.size(); i++) {
                                            if (infoList.get(i).get(XmlMessage.RepresentImageUrl) != null) {
                                                if (!infoList.get(i).get(XmlMessage.RepresentImageUrl).equals("")) {
                                                    new DownloadImageTasks(infoList.get(i)).execute(AppData.IMAGE_URL + infoList.get(i).get(XmlMessage.RepresentImageUrl));
                                                }
                                            }
                                        }

                                        // Only the first page creates the adapter, sorts by
                                        // distance and shows the total; it then calls setSendData
                                        // to request page 2 right away, whatever the page count.
                                        if (requestNum == 1) {
                                            ascCompare = new AscCompare(XmlMessage.Distance);
                                            Collections.sort(infoList, ascCompare);
                                            adapter = listAdapter();
                                            listView.setAdapter(adapter);
                                            tvCount.setText(nTotal);

                                            setSendData();
                                        } else {
                                            // Later pages are appended in arrival order and not
                                            // re-sorted until the spinner selection changes.
                                            adapter.notifyDataSetChanged();
                                        }

                                    } else {
                                        String errMessage = "" + xmlModel.get(0).get(XmlMessage.FailText);

                                        if (!errMessage.equals("")) {
                                            // A FailText containing "0700" shows how many rows are
                                            // already loaded instead of a toast.
                                            if (errMessage.contains("0700")) {
                                                tvCount.setText("" + infoList.size());

                                            } else {
                                                sendToast(InstitutionListActivity.this, errMessage);
                                            }
                                        } else {
                                            sendToast(InstitutionListActivity.this, errMessage);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any error while handling the response is only logged; rows added
                            // before it remain in the list.
                            CustomLog.d("e.getMessage=> " + e.getMessage());

                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * Fills the order spinner; position 0 sorts by distance ascending, any other position by
     * review count descending.
     */
    protected void setSpin(Spinner spin, final String[] spinData, final int setIdx) {
        SpinnerAdapter spAdapter = new SpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, spinData);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spAdapter);
        spin.setSelection(setIdx, false);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sorting happens in place on infoList, so the adapter only needs to be told the
                // data changed; the null check covers a selection made before the first page
                // arrives.
                if (position == 0) {
                    ascCompare = new AscCompare(XmlMessage.Distance);
                    Collections.sort(infoList, ascCompare);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Sorts ascending, then reverses the list to get the highest review counts
                    // first; rows with equal counts end up in reversed order.
                    AscCompare compare = new AscCompare(XmlMessage.ReviewCount);
                    Collections.sort(infoList, compare);
                    Collections.reverse(infoList);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the adapter over infoList and also stores it in the adapter field, which the response
     * handler, spinner and image tasks use.
     */
    public HashMapArrayAdapter listAdapter() {
        adapter = new HashMapArrayAdapter(this, infoList, new HashMapArrayAdapter.CustomListView() {

            @Override
            public View listLayout(int position, View view, ViewGroup parent) {
                InstitutionInfoHolder holder;

                View viewItem = view;
                final HashMap<Object, Object> tempMap = infoList.get(position);

                // Reuses recycled row views; the holder is kept in the view's tag so its child
                // views are not looked up again.
                if (viewItem == null) {
                    holder = new InstitutionInfoHolder(InstitutionListActivity.this);
                    viewItem = holder.initHolder();
                    viewItem.setTag(holder);
                } else {
                    holder = (InstitutionInfoHolder) viewItem.getTag();
                }

                String centerName = "" + tempMap.get(XmlMessage.InstitutionName);
                String categoryCode =  "" + tempMap.get(XmlMessage.CategoryCode);
                final String serviceCodes = "" + tempMap.get(XmlMessage.ServiceCode);
                final String address = "" + tempMap.get(XmlMessage.Address);
                final String addressDetail = "" + tempMap.get(XmlMessage.AddressDetail);
                final String reviewCount = tempMap.get(XmlMessage.ReviewCount) + "";
                String averageStar = "" + tempMap.get(XmlMessage.AverageStar);
                // Limits the rating to three characters: "4.567" shows as "4.5".
                if (averageStar.length() > 3) {
                    averageStar = averageStar.substring(0, 3);
                }
                String imageUrl = tempMap.get(XmlMessage.RepresentImageUrl) + "";
                final String centerSeq = "" + tempMap.get(XmlMessage.InstitutionSeq);

                // All three service labels are hidden first because a recycled view may still show
                // labels from another row.
                holder.layoutServiceType3.setVisibility(View.GONE);
                holder.layoutServiceType2.setVisibility(View.GONE);
                holder.layoutServiceType1.setVisibility(View.GONE);
                String serviceTypeStr;

                if (serviceCodes.trim().contains(",")) {
                    // cases fall through so every listed service code is shown
                    switch (serviceCodes.trim().split(",").length) {
                        case 3:
                            serviceTypeStr = getServiceName(categoryCode, serviceCodes.trim().split(",")[2].trim());

                            if (!serviceTypeStr.equals("")) {
                                holder.layoutServiceType3.setVisibility(View.VISIBLE);
                                holder.tvType3.setText(serviceTypeStr);
                            }

                        case 2:
                            serviceTypeStr = getServiceName(categoryCode, serviceCodes.trim().split(",")[1].trim());

                            if (!serviceTypeStr.equals("")) {
                                holder.layoutServiceType2.setVisibility(View.VISIBLE);
                                holder.tvType2.setText(serviceTypeStr);
                            }

                        case 1:
                            serviceTypeStr = getServiceName(categoryCode, serviceCodes.trim().split(",")[0].trim());

                            if (!serviceTypeStr.equals("")) {
                                holder.layoutServiceType1.setVisibility(View.VISIBLE);
                                holder.tvType1.setText(serviceTypeStr);
                            }
                            break;
                    }

                } else {
                    serviceTypeStr = getServiceName(categoryCode, serviceCodes.trim());

                    if (!serviceTypeStr.equals("")) {
                        holder.tvType1.setText("" + serviceTypeStr);
                        holder.layoutServiceType1.setVisibility(View.VISIBLE);
                    }
                }

                holder.tvName.setText(centerName);
                holder.tvAddress.setText(address + addressDetail);
                holder.tvDistance.setText(tempMap.get(XmlMessage.Distance) + "Km");

                if (reviewCount != null) {
                    // Rows with at least one review show the rating in the highlight colour with a
                    // filled star; otherwise gray with an empty star. A non-numeric count throws
                    // here.
                    if (Integer.parseInt(reviewCount) > 0) {
                        holder.tvPoint.setText(averageStar);
                        holder.tvPoint.setTextColor(getResources().getColor(R.color.orange_point_color));
                        holder.ivStar.setImageResource(R.drawable.icon_star_on);

                    } else {
                        holder.tvPoint.setText(averageStar);
                        holder.tvPoint.setTextColor(getResources().getColor(R.color.nomal_gray));
                        holder.ivStar.setImageResource(R.drawable.icon_star_off);
                    }
                }

                // A downloaded bitmap fills the image view with no padding; without one, the
                // placeholder is centred with 50 pixels of padding.
                if (tempMap.get("IMAGE") != null) {
                    holder.ivCenterImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.ivCenterImg.setImageBitmap((Bitmap) tempMap.get("IMAGE"));
                    holder.ivCenterImg.setPadding(0, 0, 0, 0);
                } else {
                    holder.ivCenterImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.ivCenterImg.setPadding(50, 50, 50, 50);
                    holder.ivCenterImg.setImageResource(R.drawable.no_data);
                }

                viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rows whose sequence is "title" (case ignored) do not open the detail
                        // screen.
                        if (!centerSeq.equalsIgnoreCase("title")) {
                            Intent intent = new Intent(InstitutionListActivity.this, InstitutionDetatilActivity.class);
                            intent.putExtra(AppData.SEARCH_TYPE, searchType);
                            intent.putExtra(XmlMessage.UserSeq, userSeq);
                            intent.putExtra(XmlMessage.InstitutionSeq, centerSeq);
                            startActivity(intent);
                        }
                    }
                });
                return viewItem;
            }
        });
        return adapter;
    }

    /**
     * Looks up a service's display name in the JSON array cached in preferences, matching both
     * category and service code. The last matching entry wins, and an empty or missing cache or a
     * parse error returns "".
     */
    protected String getServiceName(String categoryCode, String serviceCode) {
        String serviceName = "";

        try {
            String storageServiceCode = pref.getPrefData(AppData.PREF_SERVICE_INFO, "");
            if (storageServiceCode != null && !storageServiceCode.equals("")) {
                JSONArray jsonArray = new JSONArray(storageServiceCode);

                for (int i = 0; i < jsonArray.length(); i++) {
                    String itemCategoryCode = "" + ((JSONObject) jsonArray.get(i)).get(XmlMessage.CategoryCode);
                    String itemServiceCode = "" + ((JSONObject) jsonArray.get(i)).get(XmlMessage.ServiceCode);
                    if (categoryCode.equals(itemCategoryCode) && serviceCode.equals(itemServiceCode)) {
                        serviceName = "" + ((JSONObject) jsonArray.get(i)).get(XmlMessage.ServiceName);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return serviceName;
    }

    /**
     * Reverse-geocodes a coordinate with a Korean locale and returns the first address line of the
     * first result, or "" when there is no result or the lookup fails.
     */
    protected String getAddress(double latitude, double longitude) {
        String sAddress = "";
        Geocoder gCoder = new Geocoder(this, Locale.KOREA);
        try {
            List<Address> address = gCoder.getFromLocation(latitude, longitude, 1);
            if (address != null) {
                if (address.size() > 0) {
                    sAddress = address.get(0).getAddressLine(0).toString();
                }
            }

        } catch (IOException e) {
            sendToast(this, getString(R.string.cannot_load_address));
            e.printStackTrace();
        }

        return sAddress;
    }

    /**
     * Downloads one row's image off the main thread and stores the bitmap in that row's map.
     */
    class DownloadImageTasks extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held by reference rather than by index, so the result still lands in the right row after
         * the list has been sorted.
         */
        HashMap<Object, Object> row;

        public DownloadImageTasks(HashMap<Object, Object> row) {
            this.row = row;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String imgUrl = params[0];
            Bitmap img;

            try {
                // Any error, including a bad URL or a failed connection, is caught below and
                // yields null.
                InputStream in = new URL(imgUrl).openStream();
                img = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                CustomLog.e("Error", e.getMessage());

                e.printStackTrace();
                img = null;
            }

            return img;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Skips the update if the adapter was never built.
            if (infoList == null || adapter == null) {
                return;
            }

            // The bitmap goes into the row it was downloaded for, wherever sorting has moved it. A
            // failed download stores null, which keeps the placeholder.
            row.put("IMAGE", bitmap);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Also stops GPS updates whenever the screen closes, whether through the back button or
     * elsewhere.
     */
    @Override
    public void finish() {
        super.finish();
        if (gpsInfo != null) {
            gpsInfo.stopUsingGPS();
        }
    }

    /**
     * Page count from the last successful response; 0 until the first page arrives, which blocks
     * scroll paging.
     */
    private int total = 0;
    /**
     * Number of page requests sent so far, which is also the page number of the latest request.
     */
    private int requestNum = 0;
    /**
     * True while a scroll-triggered page request is pending; every response and failure callback
     * clears it.
     */
    private boolean mLockListView = false;
    /**
     * Set by onScroll when the list is near its end; read when scrolling stops.
     */
    private boolean lastItemVisibleFlag = false;

    /**
     * Requests the next page only when scrolling has stopped near the end, no request is pending,
     * and pages remain. With total 3 and requestNum 2, 3 >= 3 sends page 3; afterwards 3 >= 4
     * fails and paging stops.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && lastItemVisibleFlag
                && mLockListView == false) {

            if (total != 0 && total >= requestNum + 1) {
                // Locked until this page answers, so one page is asked for at a time.
                mLockListView = true;
                setSendData();
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // "Near the end" means within 20 items of the last one: first visible 15, 6 visible and 40
        // in total gives 15 + 20 + 6 = 41 >= 40, so the flag is true.
        lastItemVisibleFlag = (totalItemCount > 0) &&
                (firstVisibleItem + 20 + visibleItemCount >= totalItemCount);
    }
}
