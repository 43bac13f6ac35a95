/*
 * Lets the user pick a regional address three levels deep from lists fetched from the SGIS web
 * API, then either returns the chosen address to the calling activity or opens
 * InstitutionSearchActivity with it. Each resume first requests an access token, then the
 * first-level list. Every response is parsed in the requestApi callback and drawn by tableSetting
 * as a three-column grid of tappable cells. Tapping a cell at the first two levels records its
 * name and code and requests the next level at once, while a third-level tap only prepares a
 * coordinate request that the select button sends. State passes between calls in shared fields:
 * accessToken, the pending _url, the last tapped code and coordinates, currentType for the level
 * on screen, and fullAddr for the names picked so far.
 */
package com.garvilix.santamaria.fragment.new_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.activity.new_activity.InstitutionSearchActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.CustomLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the back, close and select buttons through its own onClick, while each grid cell gets a
 * separate listener in tableSetting.
 */
public class AddressTypeFragment extends Fragment implements View.OnClickListener{
    private View view;
    private XmlMessage xmlMessage;
    /**
     * Filled by the auth response and appended to every later request URL; empty until that
     * response arrives.
     */
    private String accessToken = "";
    /**
     * Cleared by each tableSetting call, so the select button only finds it set after a tap on the
     * grid now shown.
     */
    private String _url = "";
    /**
     * Code of the most recently tapped cell; when the third-level list arrives it seeds the 전체
     * entry, and at the end it is sent back as the dong code.
     */
    private String addrCode = "";
    private String userSeq, categoryType;
    private int searchType;
    private RelativeLayout layoutBack, layoutClose, layoutSelect;
    private TableLayout tableLayout;
    private TextView tvSido, tvSigungu, tvUMD;
    /**
     * Level whose list is on screen, one of the REQUEST_API_ constants; 0 until the first list is
     * drawn, in which case the back button does nothing.
     */
    private int currentType = 0;
    /**
     * Coordinates of the last tapped cell, kept so the 전체 entry of the next level can reuse the
     * parent's position.
     */
    private String currentX = "";
    private String currentY = "";
    private ArrayList<HashMap<Object,Object>> list;
    /**
     * Names picked at the three levels, index 0 to 2; reallocated by init, so each resume starts
     * with empty slots.
     */
    private String[] fullAddr;
    /**
     * Cells of the grid now shown, indexed by row and column; slots past the last entry stay null.
     */
    private TextView[][] temp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept because init, run later from onResume, looks up every widget
        // through it.
        view = inflater.inflate(R.layout.fragment_address_search, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs on every resume, so returning to this screen fetches a new token and restarts
        // from the first level.
        init();
    }

    protected void init(){
        // The host must supply arguments; a missing user or category becomes the text "null"
        // through the string concatenation, and a missing search type reads as 0.
        Bundle b = getArguments();
        userSeq = ""+ b.get(XmlMessage.UserSeq);
        categoryType = ""+b.get(XmlMessage.CategoryCode);
        searchType = b.getInt(AppData.SEARCH_TYPE);
        tvSido = view.findViewById(R.id.tv_title01);
        tvSigungu = view.findViewById(R.id.tv_title02);
        tvUMD = view.findViewById(R.id.tv_title03);
        layoutBack = view.findViewById(R.id.layout_back);
        layoutClose = view.findViewById(R.id.layout_close);
        layoutSelect = view.findViewById(R.id.layout_btn);
        tableLayout = view.findViewById(R.id.table);
        tvSido.setTextColor(getResources().getColor(R.color.black));
        tvSigungu.setTextColor(getResources().getColor(R.color.black));
        tvUMD.setTextColor(getResources().getColor(R.color.black));
        layoutBack.setOnClickListener(this);
        layoutClose.setOnClickListener(this);
        layoutSelect.setOnClickListener(this);
        // The select button stays hidden until a third-level list arrives.
        layoutSelect.setVisibility(View.GONE);
        // fullAddr is replaced here, then the token request below starts the chain, since its
        // response triggers the first-level request.
        fullAddr = new String[3];
        xmlMessage = new XmlMessage();

        // AuthKey
        requestApi(AppData.REQUEST_API_AUTH, AppData.SGIS_API_URL + AppData.SGIS_AUTH_PARAM + AppData.SGIS_CONSUMER_KEY);

    }

    /**
     * Sends a GET to url and dispatches the reply on type: the token reply triggers the
     * first-level request, list replies become maps of addr_name, cd, coordinates and full_addr
     * handed to tableSetting, and the location reply ends the screen.
     */
    protected void requestApi(int type, String url){
        HttpConnect httpConnect = new HttpConnect();
        httpConnect.setConnectUrl(url);

       httpConnect.connectGet(new HttpCallback() {
           @Override
           public void onResponse(final String value) {
               // Handling is posted to the main looper because it changes views and starts
               // activities, which must happen on the main thread.
               new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                   @Override
                   public void run() {
                        try {
                            // The body is parsed before any check, so a reply that is not a JSON
                            // object throws and ends in the catch below with nothing shown.
                            JSONObject jsonObject = new JSONObject(value);
                            // This is a substring test on the raw text, not a key lookup; a body
                            // without that word goes to the error branch and must then carry
                            // errMsg.
                            if (value.contains("result")) {

                                if (type == AppData.REQUEST_API_AUTH) {  // AuthKey => AddrKey

                                    JSONObject resultJSON = (JSONObject)jsonObject.get("result");
                                    String accessTimeout = (String)resultJSON.get("accessTimeout");
                                    String accessTimeOut = (String)resultJSON.get("accessTimeout");
                                    // Stored for every later URL, including those built in
                                    // tableSetting and onClick.
                                    accessToken = (String)resultJSON.get("accessToken");
                                    CustomLog.d("accessTimeOut : " + accessTimeout);
                                    CustomLog.d("accessToken received");
                                    // The first-level request carries no cd parameter; lower
                                    // levels add the code of the tapped parent.
                                    String url = AppData.SGIS_API_URL + AppData.SGIS_ADDR_PARAM + "accessToken=" + accessToken;
                                    requestApi(AppData.REQUEST_API_SIDO, url);

                                } else if (type == AppData.REQUEST_API_SIDO) { // 시도 조회

                                    // Each element must carry all five fields as strings; a
                                    // missing key throws JSONException, caught below, and the old
                                    // grid stays.
                                    JSONArray jsonArray = (JSONArray)jsonObject.get("result");
                                    CustomLog.d("jsonArray => " + jsonArray.toString());
                                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                                    for (int i = 0; i <jsonArray.length(); i++) {
                                        HashMap<String, String> infoMap = new HashMap<>();
                                        JSONObject resultJSON = jsonArray.getJSONObject(i);
                                        String addr_name = (String)resultJSON.get("addr_name");
                                        String cd = (String)resultJSON.get("cd");
                                        String y_coor = (String)resultJSON.get("y_coor");
                                        String x_coor = (String)resultJSON.get("x_coor");
                                        String fullAddr = (String)resultJSON.get("full_addr");
                                        infoMap.put("addr_name", addr_name);
                                        infoMap.put("cd", cd);
                                        infoMap.put("y_coor", y_coor);
                                        infoMap.put("x_coor", x_coor);
                                        infoMap.put("full_addr", fullAddr);
                                        list.add(infoMap);
                                        CustomLog.d("val: => " + addr_name  + ":" + cd);
                                    }

                                    currentType = AppData.REQUEST_API_SIDO;
                                    tableSetting(currentType, list);

                                } else if (type == AppData.REQUEST_API_SIGUNGU) {  // 시구군 조회

                                    // Built the same way as the first level; only the level stored
                                    // in currentType differs.
                                    JSONArray jsonArray = (JSONArray)jsonObject.get("result");
                                    CustomLog.d("jsonArray => " + jsonArray.toString());
                                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                                    for (int i = 0; i <jsonArray.length(); i++) {
                                        HashMap<String, String> infoMap = new HashMap<>();
                                        JSONObject resultJSON = jsonArray.getJSONObject(i);
                                        String addr_name = (String)resultJSON.get("addr_name");
                                        String cd = (String)resultJSON.get("cd");
                                        String y_coor = (String)resultJSON.get("y_coor");
                                        String x_coor = (String)resultJSON.get("x_coor");
                                        String fullAddr = (String)resultJSON.get("full_addr");
                                        infoMap.put("addr_name", addr_name);
                                        infoMap.put("cd", cd);
                                        infoMap.put("y_coor", y_coor);
                                        infoMap.put("x_coor", x_coor);
                                        infoMap.put("full_addr", fullAddr);
                                        list.add(infoMap);
                                        CustomLog.d("val: => " + addr_name  + ":" + cd);
                                    }

                                    currentType = AppData.REQUEST_API_SIGUNGU;
                                    tableSetting(currentType, list);

                                } else if (type == AppData.REQUEST_API_EMD) {   // 읍면동 조회

                                    JSONArray jsonArray = (JSONArray)jsonObject.get("result");
                                    CustomLog.d("jsonArray => " + jsonArray.toString());
                                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                                    // The first element supplies the template for the 전체 entry; an
                                    // empty array makes getJSONObject throw, caught below.
                                    String temp = "" + jsonArray.getJSONObject(0).get("full_addr");
                                    String[] temp2 = temp.split(" ");
                                    // The third space-separated word is swapped for 전체, so "A B C"
                                    // becomes "A B 전체"; the text needs at least three words.
                                    String resultAddr = temp.replace(temp2[2], "전체");
                                    // The leading 전체 entry stands for the whole parent area,
                                    // reusing the code and coordinates saved from the parent tap
                                    // rather than any child's.
                                    HashMap<String, String> infoMap = new HashMap<>();
                                    infoMap.put("addr_name", "전체");
                                    infoMap.put("cd", addrCode);
                                    infoMap.put("y_coor", currentY);
                                    infoMap.put("x_coor", currentX);
                                    infoMap.put("full_addr", resultAddr);
                                    list.add(infoMap);

                                    for (int i = 0; i <jsonArray.length(); i++) {
                                        HashMap<String, String> infoMap2 = new HashMap<>();
                                        JSONObject resultJSON = jsonArray.getJSONObject(i);
                                        String addr_name = (String)resultJSON.get("addr_name");
                                        String cd = (String)resultJSON.get("cd");
                                        String y_coor = (String)resultJSON.get("y_coor");
                                        String x_coor = (String)resultJSON.get("x_coor");
                                        String fullAddr = (String)resultJSON.get("full_addr");
                                        infoMap2.put("addr_name", addr_name);
                                        infoMap2.put("cd", cd);
                                        infoMap2.put("y_coor", y_coor);
                                        infoMap2.put("x_coor", x_coor);
                                        infoMap2.put("full_addr", fullAddr);

                                        // 중복방지
                                        boolean sameValue = false;
                                        // An entry whose addr_name matches one already listed,
                                        // ignoring case, is dropped, so the first of each name
                                        // wins and a child named 전체 never displaces the leading
                                        // entry.
                                        for (HashMap<String, String> map : list) {
                                            if (map.get("addr_name").equalsIgnoreCase(addr_name)) sameValue = true;
                                        }
                                        if (!sameValue) {
                                            list.add(infoMap2);
                                            CustomLog.d("val: => " + addr_name  + ":" + cd);
                                        }
                                    }

                                    // Only this level shows the select button, because only a
                                    // third-level tap waits for it instead of sending a request.
                                    layoutSelect.setVisibility(View.VISIBLE);
                                    currentType = AppData.REQUEST_API_EMD;
                                    tableSetting(currentType, list);

                                } else if (type == AppData.REQUEST_API_LOCATION) {

                                    // The location result must hold posX and posY as JSON numbers
                                    // that read as Double.
                                    JSONObject resultJSON = (JSONObject)jsonObject.get("result");
                                    double posY = (Double)resultJSON.get("posY");
                                    double posX = (Double)resultJSON.get("posX");
                                    CustomLog.d("posY : " + posY);
                                    CustomLog.d("posX : " + posX);

                                    // In address mode the names go back to the caller joined by
                                    // spaces, with the last tapped code; otherwise the institution
                                    // search opens with the coordinates and the names joined by @.
                                    if (searchType == AppData.SEARCH_ADDRESS) {
                                        Intent intent = new Intent();
                                        String fullAddress = fullAddr[0] + " " + fullAddr[1] + " " + fullAddr[2];
                                        intent.putExtra(XmlMessage.Address, fullAddress);
                                        intent.putExtra(XmlMessage.ADongCode, addrCode);
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    } else {
                                        Intent intent = new Intent(getActivity(), InstitutionSearchActivity.class);
                                        intent.putExtra(XmlMessage.UserSeq, userSeq);
                                        intent.putExtra("posY", posY);
                                        intent.putExtra("posX", posX);
                                        String address = fullAddr[0] + "@" + fullAddr[1] + "@" + fullAddr[2];
                                        intent.putExtra(XmlMessage.Address, address);
                                        intent.putExtra(XmlMessage.CategoryCode, categoryType);
                                        intent.putExtra(AppData.SEARCH_TYPE, searchType);
                                        intent.putExtra(XmlMessage.ADongCode, addrCode);
                                        // This screen finishes after starting the search, so going
                                        // back from there does not return here.
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            } else {
                                // The reply is shown as a toast, and the three titles turn black
                                // again so no level looks picked.
                                String errMsg = (String)jsonObject.get("errMsg");
                                CustomLog.e("httpRequest errMsg :" + errMsg);
                                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();

                                tvSido.setTextColor(getResources().getColor(R.color.black));
                                tvSigungu.setTextColor(getResources().getColor(R.color.black));
                                tvUMD.setTextColor(getResources().getColor(R.color.black));
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed; the grid and buttons stay as they
                            // were.
                            e.printStackTrace();
                        }
                   }
               }, 0);
           }

           @Override
           public void onFailure(String value) {
               new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                   @Override
                   public void run() {


                   }
               }, 0);

           }

           @Override
           public void onFailure(int requestCode, String value) {
                // Only a toast is shown; the grid and the saved selection are left unchanged.
                CustomLog.d("onFailure");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left while the request waited.
                        if (isAdded()) Toast.makeText(getActivity(), R.string.error_connect_fail, Toast.LENGTH_SHORT).show();
                    }
                }, 0);


            }
        });
    }

    /**
     * Rebuilds the grid from typeInfoList, three cells per row, and wires each cell to record its
     * choice and move on according to cType.
     */
    protected void tableSetting(int cType, ArrayList<HashMap<String, String>> typeInfoList){

        int callTimes = typeInfoList.size();
        int divide = 3;

        // Rows are the entry count divided by three, rounded up: 7 entries give 2 full rows plus a
        // remainder of 1, so finalTr is 3 and the last row holds one cell.
        int integerNum = (callTimes / divide);
        int remainderNum = (callTimes % divide);

        int finalTr;
        if(remainderNum != 0){
            finalTr = integerNum + 1;
        } else {
            finalTr = integerNum;
        }

        // finalTd is the index of the next entry to place, counted across all rows.
        int finalTd = 0;
        // Clearing the pending URL means a choice made on an older grid can't be sent by the
        // select button.
        _url = "";

        tableLayout.removeAllViews();

        // temp is replaced, so cells from the previous grid are no longer reset by the listeners.
        temp = new TextView[finalTr][divide];

        for (int i = 0; i < finalTr; i++) {
            // If the fragment has left its activity, building stops and only the rows added so far
            // remain.
            if(getActivity() == null) return;
            TableRow row = new TableRow(getActivity());
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(params);

            for (int j = 0; j < divide; j++) {

                // Once every entry is placed, the remaining columns of the last row get no cell.
                if (callTimes > finalTd) {

                    String addr_name = typeInfoList.get(finalTd).get("addr_name");
                    String cd = typeInfoList.get(finalTd).get("cd");
                    String y_coor = typeInfoList.get(finalTd).get("y_coor");
                    String x_coor = typeInfoList.get(finalTd).get("x_coor");
                    String full_addr = typeInfoList.get(finalTd).get("full_addr");

                    TextView tv = new TextView(getActivity());
                    setFont(getContext(), tv);
                    // Font size falls with name length: 4 characters give 19, 5 give 17, more than
                    // 6 give 15, and anything else, including exactly 6, gives 20.
                    if (addr_name.length() == 4) {
                        tv.setTextSize(19);
                    } else if (addr_name.length() == 5) {
                        tv.setTextSize(17);
                    } else if (addr_name.length() > 6) {
                        tv.setTextSize(15);
                    } else {
                        tv.setTextSize(20);
                    }
                    // setWidth and setHeight take pixels, so the cell size does not scale with
                    // screen density.
                    tv.setWidth(350);
                    tv.setHeight(180);
                    tv.setText(addr_name);
                    tv.setTextColor(getResources().getColor(R.color.commend_new_color));
                    tv.setGravity(Gravity.CENTER);
                    tv.setBackgroundResource(R.drawable.rect_right_bottom_gray);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                    tv.setLayoutParams(layoutParams);
                    row.addView(tv);

                    temp[i][j] = tv;
                    // The listener reads the row count from finalTr and the cells from the temp
                    // field, which always holds the most recently built table.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap first repaints every cell of the current grid gray, then
                            // highlights this one, so only one cell looks selected.
                            CustomLog.d("==> " + addr_name +"/" + cd);
                            try {
                                for (int i = 0; i < finalTr; i++) {
                                    for (int j = 0; j < divide; j++) {
                                        if (temp[i][j] != null) {
                                            temp[i][j].setBackgroundResource(R.drawable.rect_right_bottom_gray);
                                            temp[i][j].setTextColor(getResources().getColor(R.color.commend_new_color));
                                        }
                                    }
                                }
                            }catch (Exception e){
                                CustomLog.d(e.getMessage());
                            }

                            tv.setBackgroundResource(R.drawable.rect_right_bottom_orange);
                            tv.setTextColor(getResources().getColor(R.color.white));

                            // The tapped cell's code and coordinates are saved for the back
                            // button, the next level's 전체 entry and the final result.
                            addrCode = cd;
                            currentX = x_coor;
                            currentY = y_coor;

                            // First- and second-level taps request the next level at once with the
                            // tapped code as cd; a third-level tap only stores a location URL
                            // built from the cell's coordinates, sent when select is pressed.
                            if (cType == AppData.REQUEST_API_SIDO) {
                                fullAddr[0] = addr_name;
                                tvSido.setTextColor(getResources().getColor(R.color.background_base));
                                _url = AppData.SGIS_API_URL + AppData.SGIS_ADDR_PARAM + "accessToken=" + accessToken + "&cd=" + cd;
                                requestApi(AppData.REQUEST_API_SIGUNGU, _url);

                            } else if (cType == AppData.REQUEST_API_SIGUNGU) {
                                fullAddr[1] = addr_name;
                                tvSigungu.setTextColor(getResources().getColor(R.color.background_base));
                                _url = AppData.SGIS_API_URL + AppData.SGIS_ADDR_PARAM + "accessToken=" + accessToken + "&cd=" + cd;
                                requestApi(AppData.REQUEST_API_EMD, _url);

                            } else if (cType == AppData.REQUEST_API_EMD) {
                                // Tapping another third-level cell overwrites the name and the
                                // URL, so the last tap wins.
                                fullAddr[2] = addr_name;
                                tvUMD.setTextColor(getResources().getColor(R.color.background_base));
                                _url = AppData.SGIS_API_URL + AppData.SGIS_LOCATION_PARAM + "accessToken=" + accessToken + "&src=5179&dst=4166&posX=" + x_coor + "&posY=" + y_coor;
                            }
                        }
                    });

                    finalTd++;
                }
            }
            tableLayout.addView(row);
        }
    }

    /**
     * Applies the bundled regular font asset to any TextView, which includes buttons and edit
     * fields; other views are left unchanged.
     */
    public static void setFont(Context context, View view) {
        if(view instanceof TextView) ((TextView) view).setTypeface( Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf") , Typeface.NORMAL );
        else if(view instanceof Button) ((Button) view).setTypeface( Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf") , Typeface.NORMAL );
        else if(view instanceof EditText) ((EditText) view).setTypeface( Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf") , Typeface.NORMAL );
    }


    @Override
    public void onClick(View v) {

        // Close leaves without a choice: address mode returns RESULT_OK with an empty intent,
        // otherwise the institution search opens with no address or position.
        if (v == layoutClose) {

            if (searchType == AppData.SEARCH_ADDRESS) {
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), InstitutionSearchActivity.class);
                intent.putExtra(XmlMessage.UserSeq, userSeq);
                intent.putExtra(XmlMessage.CategoryCode, categoryType);
                intent.putExtra(AppData.SEARCH_TYPE, searchType);
                startActivity(intent);
                getActivity().finish();
            }

        } else if (v == layoutBack) {

            // Back from the first level leaves the screen the same way close does.
            if (currentType == AppData.REQUEST_API_SIDO) {

                if (searchType == AppData.SEARCH_ADDRESS) {
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), InstitutionSearchActivity.class);
                    intent.putExtra(XmlMessage.UserSeq, userSeq);
                    intent.putExtra(XmlMessage.CategoryCode, categoryType);
                    intent.putExtra(AppData.SEARCH_TYPE, searchType);
                    startActivity(intent);
                    getActivity().finish();
                }
            } else if (currentType == AppData.REQUEST_API_SIGUNGU) {

                // From the second level, back reloads the first-level list.
                tvSido.setTextColor(getResources().getColor(R.color.black));
                String url = AppData.SGIS_API_URL + AppData.SGIS_ADDR_PARAM + "accessToken=" + accessToken;
                requestApi(AppData.REQUEST_API_SIDO, url);
            } else if (currentType == AppData.REQUEST_API_EMD) {

                tvSigungu.setTextColor(getResources().getColor(R.color.black));
                tvUMD.setTextColor(getResources().getColor(R.color.black));

                // From the third level, back reloads the second level with the first two
                // characters of the last saved code as cd, so a code "ABCDE" sends cd=AB; the code
                // must hold at least two characters.
                addrCode = addrCode.substring(0, 2);
                _url = AppData.SGIS_API_URL + AppData.SGIS_ADDR_PARAM + "accessToken=" + accessToken + "&cd=" + addrCode;
                requestApi(AppData.REQUEST_API_SIGUNGU, _url);

            }
        } else if (v == layoutSelect) {

            // The next request type is currentType plus one, so the response branch that handles
            // it depends on the numeric order of the REQUEST_API_ constants; an empty _url means
            // no cell on the current grid has been tapped.
            if (!_url.equals(""))
                requestApi(currentType + 1, _url);
            else
                Toast.makeText(getActivity(), "지역을 선택해주세요.", Toast.LENGTH_SHORT).show();
        }
    }
}
