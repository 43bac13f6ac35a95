/*
 * Lets the user search institutions by name from the local database. init looks up the views,
 * reads the user seq and category code from the fragment arguments, fills nameList through getList
 * and sorts it by institution name. The list adapter is built over that same nameList the first
 * time the user submits text from the editor, and its filter result decides whether the list or
 * the no-data text shows. Tapping a row opens the institution detail screen. Back and close both
 * reopen InstitutionSearchActivity and end the host activity.
 */
package com.garvilix.santamaria.fragment.new_fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.activity.new_activity.InstitutionDetatilActivity;
import com.garvilix.santamaria.activity.new_activity.InstitutionSearchActivity;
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

public class NameTypeFragment extends Fragment {

    // layout
    private View view;
    private RelativeLayout layoutBack, layoutClose;
    private TextView tvNodata;
    private EditText editName;
    private ListView listView;

    /**
     * Stays null until the first editor action, so the adapter is only built once a search is
     * actually submitted.
     */
    public SearchMapArrayAdapter adapter;
    /**
     * Each entry holds only InstitutionSeq and InstitutionName. getList clears and refills this
     * same instance rather than replacing it, so an adapter already built over it keeps pointing
     * at the current rows.
     */
    private ArrayList<HashMap<Object,Object>> nameList;

    private String userSeq;
    /**
     * categoryType and type are both read from the CategoryCode argument. categoryType goes back
     * to the search screen on finish, and type is sent to the detail screen as CARE_TYPE.
     */
    private String categoryType;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_name_search, container, false);
        // init runs after inflation because every findViewById call in it goes through view.
        init();
        return view;
    }

    protected void init() {
        tvNodata = (TextView) view.findViewById(R.id.tv_no_data);
        listView = (ListView) view.findViewById(R.id.listview);
        editName = (EditText) view.findViewById(R.id.edit_name);

        layoutBack = (RelativeLayout) view.findViewById(R.id.layout_back);
        layoutClose = (RelativeLayout) view.findViewById(R.id.layout_close);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The action id is not checked, so any editor action, such as the IME search or done key,
        // runs a search with the current text.
        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
                String name = editName.getText().toString();
                // The adapter is created lazily here, which relies on getList having already
                // filled nameList during init.
                if(adapter == null) {
                    adapter = setAdapter();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                // The result of fillter picks the visibility: true shows the list, anything else
                // shows the no-data text instead.
                if(adapter.fillter(name) == true) {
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

        // Arguments have no null check, so the host must call setArguments before the view is
        // created. Appending "" turns a missing key into the text "null" rather than a null
        // reference.
        Bundle bundle = getArguments();
        // 로그인 한 UserSeq
        userSeq = bundle.get(XmlMessage.UserSeq)+"";
        // 카테고리 타입
        categoryType = bundle.get(XmlMessage.CategoryCode)+"";

        // 타입
        this.type = bundle.get(XmlMessage.CategoryCode)+"";

        // 리스트 설정
        getList();
        AscCompare comp = new AscCompare(XmlMessage.InstitutionName);
        Collections.sort(nameList, comp);

        // Whatever visibility getList chose, the screen starts on the no-data text with the list
        // hidden until the first search.
        tvNodata.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        editName.setText("");
        editName.requestFocus();

        // The soft keyboard is forced open so the user can type into the freshly focused, empty
        // name field.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for the focused field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // 기관 리스트 정의
    protected void getList() {
        // 리스트 초기화
        if (nameList == null) {
            nameList = new ArrayList<HashMap<Object,Object>>();
        }else{
            nameList.clear();
        }

        // 현재 시간
        Integer nowYmd = Integer.parseInt(DateUtil.timeToString(System.currentTimeMillis(), "yyyyMMdd"));
        // The helper and cursor are both closed after the loop, so each getList call opens its own
        // database connection.
        DbOpenHelper openHelper = new DbOpenHelper(getActivity());
        openHelper.open();
        Cursor mCursor = openHelper.selectToInstitutionNewAllColumns();
        CustomLog.d("mCursorSize => " + mCursor.getCount());
        // On an empty result moveToFirst returns false, the loop is skipped and nameList stays
        // empty.
        if(mCursor.moveToFirst() && mCursor.getCount() > 0) {
            while (!mCursor.isAfterLast()) {
                HashMap<Object, Object> map = new HashMap<Object, Object>();
                // 기관 일련번호
                String centerSeq = mCursor.getString(mCursor.getColumnIndex(XmlMessage.InstitutionSeq));
                // 기관 명
                String institutionName = mCursor.getString(mCursor.getColumnIndex(XmlMessage.InstitutionName));
                mCursor.getString(mCursor.getColumnIndex(XmlMessage.IsCertification));
                mCursor.getString(mCursor.getColumnIndex(XmlMessage.IsUsed));
                map.put(XmlMessage.InstitutionSeq, centerSeq);
                map.put(XmlMessage.InstitutionName, institutionName);
                nameList.add(map);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        openHelper.close();

        // An empty list shows the no-data text; otherwise the rows are sorted ascending by name
        // with AscCompare.
        if(nameList.size() == 0){
            tvNodata.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            tvNodata.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            AscCompare comp = new AscCompare(XmlMessage.InstitutionName);
            Collections.sort(nameList, comp);
        }
    }


    /*****************************************************************************************
     *
     *	화면 이동
     *
     ****************************************************************************************/
    // 돌아가기
    protected void finish() {
        // Instead of popping the fragment, this starts the search activity with the user seq and
        // category, then finishes the whole host activity.
        Intent intent = new Intent(getActivity(), InstitutionSearchActivity.class);
        intent.putExtra(XmlMessage.UserSeq, userSeq);
        intent.putExtra(XmlMessage.CategoryCode, categoryType);
        startActivity(intent);
        getActivity().finish();
    }

    /*****************************************************************************************
     *
     *	관리
     *
     ****************************************************************************************/
    // 어댑터
    protected SearchMapArrayAdapter setAdapter() {
        adapter = new SearchMapArrayAdapter(getActivity(), 3, nameList, new SearchMapArrayAdapter.CustomJsonListView() {
            @Override
            public View listLayout(int position, View view, ViewGroup parent) {
                // The row is looked up in nameList by the position the adapter passes in.
                HashMap<Object, Object> hashMap = nameList.get(position);
                SubwayNameHolder holder = null;
                // A new view gets a fresh SubwayNameHolder stored as its tag, and recycled views
                // reuse the holder from that tag.
                if(view == null) {
                    holder = new SubwayNameHolder(getActivity());
                    view = holder.initHolder();
                    view.setTag(holder);
                }else{
                    holder = (SubwayNameHolder) view.getTag();
                }
                final String institutionName = (String) hashMap.get(XmlMessage.InstitutionName);
                // Appending "" converts the seq to a String for the intent extra.
                final String centerNumber = hashMap.get(XmlMessage.InstitutionSeq)+"";
                holder.tvName.setText(institutionName);
                // The listener is set again on every bind, so a recycled view always opens the
                // institution it currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), InstitutionDetatilActivity.class);
                        // Search type 3 is the same value SearchTypeActivity uses to show this
                        // name search.
                        intent.putExtra(AppData.SEARCH_TYPE, 3);
                        intent.putExtra(XmlMessage.UserSeq, userSeq);
                        intent.putExtra(AppData.CARE_TYPE, type);
                        intent.putExtra(XmlMessage.InstitutionSeq, centerNumber);
                        startActivity(intent);
                    }
                });
                return view;
            }
        });
        return adapter;
    }
}
