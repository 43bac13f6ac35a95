/*
 * Lets the user search institutions by name from a local database. init wires the search box and
 * reads the arguments, then getList loads the seq and name of every institution of the given type
 * into nameList, sorted by name. The adapter is built on the first editor action and filters
 * nameList by the typed text. Its boolean result decides whether the list or the no-data text is
 * shown. Tapping a row opens CenterDetatilActivity for that institution.
 */
package com.garvilix.santamaria.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.activity.CenterDetatilActivity;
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

public class NameSearchFragment extends Fragment {

    private View view;
    private TextView tvNodata;
    private ListView listView;
    private EditText editName;

    /**
     * Stays null until the first editor action, by which time getList has already filled nameList.
     */
    public SearchMapArrayAdapter adapter;
    /**
     * Filled by getList and read by position when the adapter draws rows.
     */
    private ArrayList<HashMap<Object, Object>> nameList;

    private String userSeq, type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_name_search, container, false);
        init();
        return view;

    }

    protected void init() {

        tvNodata = (TextView)view.findViewById(R.id.tv_no_data);
        listView = (ListView)view.findViewById(R.id.listview);
        editName = (EditText)view.findViewById(R.id.edit_name);

        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // The adapter is created on the first action only. Later actions reuse it and just
                // filter again.
                String text = editName.getText().toString();

                if( adapter == null ) {
                    adapter = setAdapter();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                boolean aFlag = adapter.fillter( text  );

                if( aFlag ){
                    tvNodata.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }else{
                    tvNodata.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        //인자값 받기
        Bundle data = getArguments();
        // Requires arguments from the host. A missing value becomes the text null.
        userSeq = data.get(XmlMessage.UserSeq)+"";
        type = data.get(AppData.CARE_TYPE)+"";

        getList();

        AscCompare ascCompare = new AscCompare(XmlMessage.InstitutionName);
        Collections.sort(nameList, ascCompare);

        // Whatever getList chose, the screen starts with the no-data text and a hidden list until
        // the first search.
        tvNodata.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        editName.setText("");
    }

    protected void getList(){
        // Clearing instead of replacing keeps the same list object across reloads.
        if (nameList == null) {
            nameList = new ArrayList<HashMap<Object, Object>>();
        }else{
            nameList.clear();
        }

        Integer currentTime = Integer.parseInt(DateUtil.timeToString(System.currentTimeMillis(), "yyyyMMdd") );

        DbOpenHelper helper = new DbOpenHelper( getActivity() );
        helper.open();
        Cursor mCursor = helper.selectToInstitutionColumns( type );
        CustomLog.d("mCursorSize => "+mCursor.getCount());
        // moveToFirst returns false on an empty cursor, so no rows are read then.
        if (mCursor.moveToFirst() && mCursor.getCount() > 0) {
            while (!mCursor.isAfterLast()) {
                HashMap<Object, Object> val = new HashMap<Object, Object>();
                String institutionSeq = mCursor.getString(mCursor.getColumnIndex(XmlMessage.InstitutionSeq));
                String institutionName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.InstitutionName));

                val.put(XmlMessage.InstitutionSeq, institutionSeq);
                val.put(XmlMessage.InstitutionName, institutionName);
                nameList.add(val);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        helper.close();

        if (nameList.size() == 0) {
            tvNodata.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tvNodata.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            AscCompare ascCompare = new AscCompare(XmlMessage.InstitutionName);
            Collections.sort(nameList, ascCompare);
        }
    }

    protected SearchMapArrayAdapter setAdapter(){
        adapter = new SearchMapArrayAdapter(getActivity(), 3, nameList, new SearchMapArrayAdapter.CustomJsonListView() {
            @Override
            public View listLayout(int position, View view, ViewGroup parent) {
                HashMap<Object, Object> val = nameList.get(position);

                // A new row view gets a holder stored in its tag. A recycled row view gets its
                // holder back from the tag.
                final SubwayNameHolder holder;
                if (view == null) {
                    holder = new SubwayNameHolder(getActivity());
                    view = holder.initHolder();
                    view.setTag(holder);
                } else {
                    holder = (SubwayNameHolder) view.getTag();
                }
                String InstitutionName = (String)val.get(XmlMessage.InstitutionName);
                // Concatenation gives a string even when the seq is null, as the text null.
                final String centerNumber = val.get(XmlMessage.InstitutionSeq)+"";

                holder.tvName.setText(InstitutionName);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the detail screen for this row's institution, marking the search
                        // as SEARCH_NAME and passing the user and care type through.
                        Intent it = new Intent(getActivity(), CenterDetatilActivity.class);
                        it.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_NAME);
                        it.putExtra(XmlMessage.UserSeq, userSeq);
                        it.putExtra(AppData.CARE_TYPE, type );
                        it.putExtra(XmlMessage.InstitutionSeq, centerNumber);
                        startActivity(it);
                    }
                });

                return  view;
            }
        });

        return adapter;
    }

}
