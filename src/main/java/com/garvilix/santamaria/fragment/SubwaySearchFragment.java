/*
 * Shows a searchable list of subway stations loaded from the local database and opens
 * CenterListActivity for the station the user taps. On view creation, init reads the fragment
 * arguments and getList fills nameList from the database. The first text change in the name field
 * then builds the adapter over that same list. Each later keystroke is passed to the adapter's
 * fillter, and its result decides whether the list or the no-data image is shown. Rows highlight
 * the typed text in the station name, show up to four line images, and forward the station's
 * coordinates on click.
 */
package com.garvilix.santamaria.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.activity.CenterListActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.data.database.DbOpenHelper;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.list.SearchMapArrayAdapter;
import com.garvilix.santamaria.list.SubwayNameHolder;
import com.garvilix.santamaria.util.AscCompare;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SubwaySearchFragment extends Fragment {

    /**
     * Root of the inflated layout, assigned in onCreateView before init runs, because init looks
     * up every child view through it.
     */
    private View view;

    private EditText editName;
    private ImageView ivNodata;
    private ListView listView;

    private String userSeq;
    /**
     * Reused across getList calls, being cleared rather than replaced, and handed by reference to
     * the adapter, so row positions index straight into it.
     */
    private ArrayList<HashMap<Object, Object>> nameList;
    /**
     * Stays null until the first text change, which builds it lazily through setAdapter.
     */
    public SearchMapArrayAdapter adapter;
    protected HashMap<Object, Object> nameMap;

    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view must be inflated before init, since init dereferences it at once.
        view = inflater.inflate(R.layout.fragment_subway_search, container, false);


        init();

        return view;
    }

    protected void init() {
        ivNodata = view.findViewById(R.id.iv_no_data);
        listView = view.findViewById(R.id.listview);
        editName = view.findViewById(R.id.edit_name);

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field's current text rather than the callback's CharSequence.
                String str = editName.getText().toString();

                if (adapter == null) {
                    // setAdapter also assigns the field, so this assignment and the field hold the
                    // same instance.
                    adapter = setAdapter();

                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                // A true result from fillter shows the list, and false swaps in the no-data image.
                if (adapter.fillter(str)) {
                    ivNodata.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    ivNodata.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        Bundle bundle = getArguments();

        // String concatenation turns a missing argument into the text "null" rather than a null
        // reference; both values are later forwarded unchanged in the click intent.
        userSeq = "" + bundle.get(XmlMessage.UserSeq);
        type = "" + bundle.get(AppData.CARE_TYPE);

        // getList must run before any text change builds the adapter, because the adapter is
        // created over nameList.
        getList();

        // Runs after getList, so any text-change callback it triggers sees a filled list.
        editName.setText("");

    }

    protected void getList() {
        if (nameList == null) {
            nameList = new ArrayList<HashMap<Object, Object>>();
        } else {
            nameList.clear();
        }

        int nYear = Integer.parseInt(DateUtil.timeToString(System.currentTimeMillis(), "yyyyMMdd"));

        DbOpenHelper dbHelper = new DbOpenHelper(getActivity());
        dbHelper.open();
        Cursor mCursor = dbHelper.selectToSubwayAllColumns();

        CustomLog.d("mCursorSize => " + mCursor.getCount());

        // On an empty cursor moveToFirst is false, so the loop is skipped and nameList stays
        // empty, which selects the no-data branch below.
        if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
            while (!mCursor.isAfterLast()) {
                // Each row gets its own map so the list entries do not share state; this local
                // hides the nameMap field.
                HashMap<Object, Object> nameMap = new HashMap<>();

                String nSubWayType = mCursor.getString(mCursor.getColumnIndex(XmlMessage.SubWayType));
                String nSubWayName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.SubWayName));
                String nSubWayLine = mCursor.getString(mCursor.getColumnIndex(XmlMessage.SubWayLine));
                String nLatitude = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Latitude));
                String nLongitude = mCursor.getString(mCursor.getColumnIndex(XmlMessage.Longitude));

                nameMap.put(XmlMessage.SubWayType, nSubWayType);
                nameMap.put(XmlMessage.SubWayName, nSubWayName);
                nameMap.put(XmlMessage.SubWayLine, nSubWayLine);
                nameMap.put(XmlMessage.Latitude, nLatitude);
                nameMap.put(XmlMessage.Longitude, nLongitude);

                nameList.add(nameMap);
                mCursor.moveToNext();
            }
        }

        // The cursor is closed before the helper that produced it.
        mCursor.close();
        dbHelper.close();

        if (nameList.size() == 0) {
            ivNodata.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            ivNodata.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Sorts nameList in place with AscCompare keyed on XmlMessage.InstitutionName, before
            // any adapter reads it.
            AscCompare ascCompare = new AscCompare(XmlMessage.InstitutionName);
            Collections.sort(nameList, ascCompare);
        }


    }


    protected SearchMapArrayAdapter setAdapter() {
        // Returning the assignment both stores the adapter in the field and hands it to the
        // caller. The list passed is nameList itself, not a copy.
        return adapter = new SearchMapArrayAdapter(getActivity(), 2, nameList, new SearchMapArrayAdapter.CustomJsonListView() {

            @Override
            public View listLayout(int position, View v, ViewGroup parent) {
                // Row data is read from nameList by position.
                HashMap<Object, Object> map = nameList.get(position);

                View view;
                SubwayNameHolder holder;

                // A null v means there is no recycled row, so a new holder is made and stored as
                // the tag; otherwise the tag from the earlier bind is reused.
                if (v == null) {
                    holder = new SubwayNameHolder(getActivity());
                    view = holder.initHolder();
                    view.setTag(holder);
                } else {
                    view = v;
                    holder = (SubwayNameHolder) view.getTag();
                }

                String subWayName = (String) map.get(XmlMessage.SubWayName);
                String subWayLine = (String) map.get(XmlMessage.SubWayLine);
                String SubWayType = (String) map.get(XmlMessage.SubWayType);
                final String latitude = (String) map.get(XmlMessage.Latitude);
                final String longitude = (String) map.get(XmlMessage.Longitude);
                String str = editName.getText().toString();

                // indexOf finds the first occurrence only. For example, name "Park Central" with
                // typed "Cen" gives idx 5, so characters 5 to 8 are colored. An empty query gives
                // idx 0 and a zero-length span.
                int idx = subWayName.indexOf(str);

                CustomLog.d("===> " + str);
                CustomLog.d("===> " + str.length());

                if(idx != -1) {
                    CustomLog.d("===> " + idx);
                    CustomLog.d("===> " + idx + str.length());

                    // highlight the typed text inside the station name
                    SpannableStringBuilder ssb = new SpannableStringBuilder(subWayName);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e16549")), idx, idx + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvName.setText(ssb);
                }else{
                    holder.tvName.setText(subWayName);
                }

                // '@' separates the lines a station serves. The switch falls through on purpose,
                // so 4 parts fill slots 4, 3 and 2, and slot 1 is always set after it. For
                // example, "2@7" splits into 2 parts, so slot 2 gets "7/"+type and slot 1 gets
                // "2/"+type. Parts beyond the fourth are not shown. Holders are reused, so the
                // slots above this station's count are hidden first.
                if (subWayLine.contains("@")) {
                    // Recycled holders may still show slots from another station, so they are
                    // hidden before this row's slots are filled.
                    holder.setVisibleGoneView();
                    switch (subWayLine.split("@").length) {
                        case 4:
                            holder.setLine4Img(subWayLine.split("@")[3] + "/" + SubWayType);
                        case 3:
                            holder.setLine3Img(subWayLine.split("@")[2] + "/" + SubWayType);
                        case 2:
                            holder.setLine2Img(subWayLine.split("@")[1] + "/" + SubWayType);
                    }
                    // The first part always goes to slot 1, after the switch has filled the higher
                    // slots.
                    holder.setLineImg(subWayLine.split("@")[0] + "/" + SubWayType);

                } else {
                    holder.setVisibleGoneView();
                    // With no '@' the whole string is a single line, shown in slot 1 only.
                    holder.setLineImg(subWayLine + "/" + SubWayType);
                }


                // A new listener is set on every bind, so a recycled row opens the station it
                // shows now, using the coordinates captured as finals above.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CenterListActivity.class);
                        // The opened screen receives the search type, the user and care-type
                        // strings from the arguments, and this station's latitude and longitude.
                        intent.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_SUBWAY);
                        intent.putExtra(XmlMessage.UserSeq, userSeq);
                        intent.putExtra(AppData.CARE_TYPE, type);
                        intent.putExtra(XmlMessage.Latitude, latitude);
                        intent.putExtra(XmlMessage.Longitude, longitude);
                        startActivity(intent);
                    }
                });

                return view;
            }
        });
    }
}
