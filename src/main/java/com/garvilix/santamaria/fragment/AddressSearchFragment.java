/*
 * Lets the user pick an address in three levels and then opens a map screen at the chosen place.
 * init gets an access token. Each reply handled in requestApi's callback starts the next step: the
 * token reply asks for the top-level list, and every list reply is drawn by tableSetting as a
 * three-column grid. A tap on a cell records that level's name and requests the next level with
 * the cell's cd. After the third level, a location request sends the cell's coordinates, and its
 * reply starts DaumMapvViewActivity. The token, the chosen names and the last code live in fields
 * that both methods share.
 */
package com.garvilix.santamaria.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.activity.DaumMapvViewActivity;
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

public class AddressSearchFragment extends Fragment {

    private View view;
    private ArrayList<HashMap<Object, Object>> list;
    private TextView tvSido, tvSigungu, tvUMD;
    /**
     * Set by the auth reply and appended to every later request URL. It stays empty until that
     * reply arrives.
     */
    private String accessToken = "";
    /**
     * Holds the names chosen at the three levels, at index 0 to 2 in tap order. Each init replaces
     * it with an empty array.
     */
    private String[] fullAddr;
    private TableLayout tableLayout;
    private XmlMessage xmlMessage;
    /**
     * The cd of the third-level cell that was tapped, passed on to the map screen.
     */
    private String addrCode;

    private String userSeq, categoryType;
    /**
     * Read with getInt, so the host must store it as an int or Integer.
     */
    private int searchType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_address_search, container, false);
        init();
        return view;

    }


    @Override
    public void onResume() {
        super.onResume();
        // init also runs from onCreateView, so a fresh view runs it twice. Each run restarts from
        // authentication and resets the title colors and chosen names.
        init();
    }

    protected void init() {
        //인자값 받기
        Bundle data = getArguments();
        // Arguments must be set before the fragment is attached, and SearchActivity.setFragment
        // supplies all three keys. Concatenating with an empty string turns a missing value into
        // the text null instead of failing.
        userSeq = data.get(XmlMessage.UserSeq) + "";
        categoryType = data.get(AppData.CARE_TYPE) + "";
        searchType = data.getInt(AppData.SEARCH_TYPE);

        tvSido = (TextView) view.findViewById(R.id.tv_title01);
        tvSigungu = (TextView) view.findViewById(R.id.tv_title02);
        tvUMD = (TextView) view.findViewById(R.id.tv_title03);
        tableLayout = (TableLayout) view.findViewById(R.id.table);

        // Black titles mark levels not yet chosen. A tap switches that level's title to
        // background_base.
        tvSido.setTextColor(getResources().getColor(R.color.black));
        tvSigungu.setTextColor(getResources().getColor(R.color.black));
        tvUMD.setTextColor(getResources().getColor(R.color.black));
        fullAddr = new String[3];
        xmlMessage = new XmlMessage();

        // 0: auth, 1: sido, 2: sigungu, 3: eup/myeon/dong, 4: location
        requestApi(AppData.REQUEST_API_AUTH,
                AppData.SGIS_API_URL + AppData.SGIS_AUTH_PARAM + AppData.SGIS_CONSUMER_KEY);
    }


    /**
     * type says which reply to expect and so how the callback parses it. The same method serves
     * all five steps, and each step's handler calls it again for the next one.
     */
    protected void requestApi(final int type, String url) {
        HttpConnect http = new HttpConnect();
        http.setConnectUrl(url);
        http.connectGet(new HttpCallback() {
            @Override
            public void onFailure(int statusCode, String errorResponse) {
                CustomLog.d("onFailure");
            }

            @Override
            public void onFailure(String temp) {

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 0);
            }

            @Override
            public void onResponse(String response) {
                // Posting to the main looper lets the handler update views whichever thread
                // delivers the callback.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that comes after the user has left the screen has no activity
                        // to show it in.
                        if (getActivity() == null) return;

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            // Response text without the substring result counts as an error. Its
                            // errMsg is shown as a toast and all three titles go back to black,
                            // which ends the chain. If errMsg is absent, the JSONException is
                            // caught below and only printed.
                            if( !response.contains("result" ) ){
                                String errMsg = (String) jsonObj.get("errMsg");
                                CustomLog.e( "httpRequest errMsg :" + errMsg);
                                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                                tvSido.setTextColor(getResources().getColor(R.color.black));
                                tvSigungu.setTextColor(getResources().getColor(R.color.black));
                                tvUMD.setTextColor(getResources().getColor(R.color.black));
                                return;
                            }

                            // Auth step: result is an object holding the token. The token is
                            // stored and used at once to ask for the top-level list, whose URL has
                            // no cd parameter.
                            if (type == AppData.REQUEST_API_AUTH) {
                                JSONObject jsonObjResult = (JSONObject) jsonObj.get("result");
                                String accessTimeout = (String) jsonObjResult.get("accessTimeout");
                                accessTimeout = (String) jsonObjResult.get("accessTimeout");
                                accessToken = (String) jsonObjResult.get("accessToken");

                                CustomLog.d("accessTimeOut : " + accessTimeout);
                                CustomLog.d("accessToken received");

                                String url = AppData.SGIS_API_URL + AppData.SGIS_ADDR_PARAM+"accessToken="+accessToken;
                                requestApi(AppData.REQUEST_API_SIDO, url);

                            } else if (type == AppData.REQUEST_API_SIDO) {
                                // result is an array of objects, each needing all five fields as
                                // strings. A missing field throws JSONException, which is caught
                                // below, so no grid is drawn.
                                JSONArray jsonArray = (JSONArray) jsonObj.get("result");

                                CustomLog.d("jsonArray => " + jsonArray.toString());
                                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> val = new HashMap<String, String>();
                                    JSONObject jsonObjVal = jsonArray.getJSONObject(i);
                                    String addr_name = (String) jsonObjVal.get("addr_name");
                                    String cd = (String) jsonObjVal.get("cd");
                                    String y_coor = (String) jsonObjVal.get("y_coor");
                                    String x_coor = (String) jsonObjVal.get("x_coor");
                                    String full_addr = (String) jsonObjVal.get("full_addr");
                                    val.put("addr_name", addr_name);
                                    val.put("cd", cd);
                                    val.put("y_coor", y_coor);
                                    val.put("x_coor", x_coor);
                                    val.put("full_addr", full_addr);
                                    list.add(val);
                                    CustomLog.d("val: => " + addr_name + ":" + cd);
                                }

                                tableSetting(AppData.REQUEST_API_SIDO, list);

                            } else if (type == AppData.REQUEST_API_SIGUNGU) {
                                // Second level, parsed the same way. The URL that produced it
                                // carried the cd of the chosen top-level cell.
                                JSONArray jsonArray = (JSONArray) jsonObj.get("result");
                                CustomLog.d("jsonArray => " + jsonArray.toString());
                                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> val = new HashMap<String, String>();
                                    JSONObject jsonObjVal = jsonArray.getJSONObject(i);
                                    String addr_name = (String) jsonObjVal.get("addr_name");
                                    String cd = (String) jsonObjVal.get("cd");
                                    String y_coor = (String) jsonObjVal.get("y_coor");
                                    String x_coor = (String) jsonObjVal.get("x_coor");
                                    String full_addr = (String) jsonObjVal.get("full_addr");
                                    val.put("addr_name", addr_name);
                                    val.put("cd", cd);
                                    val.put("y_coor", y_coor);
                                    val.put("x_coor", x_coor);
                                    val.put("full_addr", full_addr);
                                    list.add(val);

                                    CustomLog.d("val: => " + addr_name + ":" + cd);
                                }

                                tableSetting(AppData.REQUEST_API_SIGUNGU, list);
                            } else if (type == AppData.REQUEST_API_EMD) {
                                JSONArray jsonArray = (JSONArray) jsonObj.get("result");
                                CustomLog.d("jsonArray => " + jsonArray.toString());
                                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

                                loop : for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> val = new HashMap<String, String>();
                                    JSONObject jsonObjVal = jsonArray.getJSONObject(i);
                                    String addr_name = (String) jsonObjVal.get("addr_name");
                                    String cd = (String) jsonObjVal.get("cd");
                                    String y_coor = (String) jsonObjVal.get("y_coor");
                                    String x_coor = (String) jsonObjVal.get("x_coor");
                                    String full_addr = (String) jsonObjVal.get("full_addr");

                                    val.put("addr_name", addr_name);
                                    val.put("cd", cd);
                                    val.put("y_coor", y_coor);
                                    val.put("x_coor", x_coor);
                                    val.put("full_addr", full_addr);

                                    // An entry whose addr_name matches one already kept, ignoring
                                    // case, is skipped, so the first of each name wins. For names
                                    // A, B, a the list keeps A and B.
                                    boolean aFlag = false;
                                    //같은 명칭이 있으면 추가 하지 않는다.
                                    for (HashMap<String, String> map : list) {
                                        if( map.get("addr_name").equalsIgnoreCase(addr_name)  )aFlag = true;
                                    }
                                    if( aFlag ) continue loop;
                                    list.add(val);
                                    CustomLog.d("val: => " + addr_name + ":" + cd);
                                }

                                tableSetting(AppData.REQUEST_API_EMD, list);
                            } else if (type == AppData.REQUEST_API_LOCATION) {
                                // Location reply: result is an object whose posY and posX are read
                                // as doubles.
                                JSONObject jsonObjResult = (JSONObject) jsonObj.get("result");

                                double posY = (Double) jsonObjResult.get("posY");
                                double posX = (Double) jsonObjResult.get("posX");

                                CustomLog.d("posY : " + posY);
                                CustomLog.d("posX : " + posX);

                                Intent it = new Intent(getActivity(), DaumMapvViewActivity.class);
                                it.putExtra(XmlMessage.UserSeq, userSeq);
                                it.putExtra("posY", posY);
                                it.putExtra("posX", posX);
                                // Joins the three chosen names with @. For example, names A, B and
                                // C give A@B@C.
                                String add = fullAddr[0] + "@" + fullAddr[1] + "@" + fullAddr[2];
                                it.putExtra(XmlMessage.Address, add);
                                it.putExtra(AppData.CARE_TYPE, categoryType);
                                it.putExtra(AppData.SEARCH_TYPE, searchType );
                                it.putExtra(XmlMessage.ADongCode, addrCode );
                                startActivity(it);
                                // Finishing the host activity means going back from the map skips
                                // this picker.
                                getActivity().finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * 테이블의 내용을 설정 한다.
     */
    protected void tableSetting(final int type, ArrayList<HashMap<String, String>> list) {

        // Lays out list in rows of three cells, rounding the row count up. For example, 7 items
        // give 7/3 = 2 with remainder 1, so there are 3 rows holding 3, 3 and 1 cells. An empty
        // list gives no rows.
        int size = list.size();
        int devide = size / 3;
        int tr = devide;
        if ((size % 3) != 0) {
            tr = tr + 1;
        }

        CustomLog.d("size : " + size);
        CustomLog.d("tr : " + tr);
        // s is the index of the next item to place. It advances only when a cell is added, so the
        // last row may hold fewer than three.
        int s = 0;
        // Clearing first replaces the previous level's grid instead of adding to it.
        tableLayout.removeAllViews();
        for (int i = 0; i < tr; i++) {
            // Stops building if the fragment has been detached, since TableRow needs a context.
            if (getActivity() == null) return;
            TableRow tableRow = new TableRow(getActivity());
            tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

            for (int j = 0; j < 3; j++) {
                if (size > s) {
                    final String addr_name = list.get(s).get("addr_name");
                    final String cd = list.get(s).get("cd");
                    final String y_coor = list.get(s).get("y_coor");
                    final String x_coor = list.get(s).get("x_coor");
                    final String full_addr = list.get(s).get("full_addr");

                    TextView textView = new TextView(getActivity());
                    textView.setText(addr_name);
                    // Names over six characters get smaller text: a seven-character name is drawn
                    // at 15, a six-character one at 20.
                    if (addr_name.length() > 6) {
                        textView.setTextSize(15.0f);
                    } else {
                        textView.setTextSize(20.0f);
                    }
                    textView.setHeight(200);
                    textView.setTextColor(Color.BLACK);
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundResource(R.drawable.rect_empty_gray);
                    textView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                    tableRow.addView(textView);

                    // The listener captures this cell's values and the grid's type, so a tap acts
                    // on the level the grid was built for.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomLog.d("==> " + addr_name + "/" + cd);
                            if (type == AppData.REQUEST_API_SIDO) {
                                fullAddr[0] = addr_name;
                                tvSido.setTextColor(getResources().getColor(R.color.background_base));
                                // Passing the cell's cd asks the service for the regions under
                                // that one.
                                String url = AppData.SGIS_API_URL + AppData.SGIS_ADDR_PARAM + "accessToken=" + accessToken + "&cd=" + cd;
                                requestApi(AppData.REQUEST_API_SIGUNGU, url);
                            } else if (type == AppData.REQUEST_API_SIGUNGU) {
                                fullAddr[1] = addr_name;
                                tvSigungu.setTextColor(getResources().getColor(R.color.background_base));
                                String url = AppData.SGIS_API_URL + AppData.SGIS_ADDR_PARAM + "accessToken=" + accessToken + "&cd=" + cd;
                                requestApi(AppData.REQUEST_API_EMD, url);
                            } else if (type == AppData.REQUEST_API_EMD) {
                                fullAddr[2] = addr_name;
                                // addrCode is set only here, from the last third-level cell
                                // tapped.
                                addrCode = cd;
                                tvUMD.setTextColor(getResources().getColor(R.color.background_base));
                                // Sends the cell's own x and y with fixed src and dst values. The
                                // reply is handled by the REQUEST_API_LOCATION branch.
                                String url = AppData.SGIS_API_URL + AppData.SGIS_LOCATION_PARAM
                                        + "accessToken=" + accessToken + "&src=5179&dst=4166"
                                        + "&posX=" + x_coor + "&posY=" + y_coor;
                                requestApi(AppData.REQUEST_API_LOCATION, url);
                            }
                        }
                    });
                    s++;
                }

            }
            tableLayout.addView(tableRow);
        }

    }

}
