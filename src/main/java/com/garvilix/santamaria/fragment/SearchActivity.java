/*
 * Hosts one search screen, chosen by the SEARCH_TYPE extra: address, subway station or name.
 * onCreate sets the layout and back button, then getContents reads the care type, user and search
 * type from the intent. It sets the title and places the matching fragment in layout_content
 * through setFragment. setFragment passes the three values on as fragment arguments.
 */
package com.garvilix.santamaria.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends BasicFragmentActivity {

    private RelativeLayout layoutBack, layoutContent;
    private TextView tvTitle;

    private ArrayList<HashMap<Object, Object>> centerList, subwayList;

    private String type, userSeq;
    private int searchType;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets TypekitContextWrapper apply its font setup to the views
        // this activity inflates.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        tvTitle = (TextView) findViewById(R.id.tv_title01);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getContents();
    }


    protected void getContents() {
        type = this.getIntent().getStringExtra(AppData.CARE_TYPE);
        userSeq = this.getIntent().getStringExtra(XmlMessage.UserSeq);
        // A missing extra defaults to the address search.
        searchType = this.getIntent().getIntExtra(AppData.SEARCH_TYPE, AppData.SEARCH_ADONGCODE);

        // A search type outside the three cases sets no title and adds no fragment.
        switch (searchType) {
            case AppData.SEARCH_ADONGCODE:
                CustomLog.d("call AddressSearchFragment");
                tvTitle.setText("지역 선택");
                AddressSearchFragment addtFragment = new AddressSearchFragment();
                setFragment(addtFragment, addtFragment.getClass().getName());
                break;
            case AppData.SEARCH_SUBWAY:
                CustomLog.d("call SubwaySearchFragment");
                tvTitle.setText("지하철역 검색");
                SubwaySearchFragment sFragment = new SubwaySearchFragment();
                setFragment(sFragment, sFragment.getClass().getName());
                break;
            case AppData.SEARCH_NAME:
                CustomLog.d("call NameSearchFragment");
                tvTitle.setText("명칭 검색");
                NameSearchFragment nFragment = new NameSearchFragment();
                setFragment(nFragment, nFragment.getClass().getName());
                break;
        }
    }

    /**
     * Created once and reused, so each setFragment call overwrites the same three keys.
     */
    private Bundle bundle;

    protected void setFragment(Fragment fragment, String name) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable(XmlMessage.UserSeq, userSeq);
        bundle.putSerializable(AppData.CARE_TYPE, type);
        // searchType is boxed to an Integer here, which is what AddressSearchFragment's getInt
        // reads back.
        bundle.putSerializable(AppData.SEARCH_TYPE, searchType);

        fragment.setArguments(bundle);
        // replace removes any fragment already in layout_content. The class name serves as the
        // tag.
        transaction.replace(R.id.layout_content, fragment, name);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    @Override
    public void finish() {
        // Also reached when AddressSearchFragment finishes this activity after opening the map.
        super.finish();
        CustomLog.d("searchActivityFinish");
    }
}
