/*
 * Hosts the search screens and picks one fragment from the SEARCH_TYPE extra, which defaults to 1.
 * Values 1 and AppData.SEARCH_ADDRESS show AddressTypeFragment, 3 shows NameTypeFragment, and any
 * other value leaves the content area empty. setFragment passes the user seq, category code and
 * search type to the chosen fragment in a shared Bundle. The back layout and the system back key
 * each leave in their own way, depending on the search type.
 */
package com.garvilix.santamaria.fragment.new_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.activity.new_activity.InstitutionSearchActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.util.CustomLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchTypeActivity extends AppCompatActivity {

    private RelativeLayout layoutBack, layoutContent;
    private TextView tvTitle;

    private ArrayList<HashMap<Object,Object>> centerList;
    private ArrayList<HashMap<Object,Object>> subwayList;

    private String userSeq;
    private int searchType;
    private String type;

    /**
     * Created on the first setFragment call and reused afterwards, so later calls overwrite the
     * same keys.
     */
    private Bundle bundle;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with TypekitContextWrapper so the activity's views use the
        // typekit fonts.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        tvTitle = (TextView) findViewById(R.id.tv_title01);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);

        // Appending "" turns a missing extra into the text "null".
        type = getIntent().getStringExtra(XmlMessage.CategoryCode)+"";

        searchType = getIntent().getIntExtra(AppData.SEARCH_TYPE, 1);

        // With type 1 this reopens the search screen with SEARCH_TYPE 2. With SEARCH_ADDRESS it
        // returns RESULT_OK with an empty intent to the caller. Every type then finishes.
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchType == 1) {
                    Intent intent = new Intent(getApplicationContext(), InstitutionSearchActivity.class);
                    intent.putExtra(XmlMessage.UserSeq, userSeq);
                    intent.putExtra(AppData.SEARCH_TYPE, 2);
                    intent.putExtra(XmlMessage.CategoryCode, type);
                    startActivity(intent);
                }

                else if (searchType == AppData.SEARCH_ADDRESS) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        // Must run after searchType and the views are set, because it sets the title and picks the
        // fragment from searchType.
        getContents();
    }

    // 어떤 화면인지 정의 하기
    protected void getContents() {
        // userSeq is assigned before any fragment is created, so setFragment always puts the
        // current value into the arguments.
        userSeq = getIntent().getStringExtra(XmlMessage.UserSeq);
        switch (searchType) {
            case 1 :
                CustomLog.d("call AddressTypeFragment");
                tvTitle.setText("지역 선택");
                AddressTypeFragment addTypeFragment = new AddressTypeFragment();
                setFragment(addTypeFragment, addTypeFragment.getClass().getName());
                break;
            case 3 :
                CustomLog.d("call NameTypeFragment");
                tvTitle.setText("명칭 검색");
                NameTypeFragment nameTypeFragment = new NameTypeFragment();
                setFragment(nameTypeFragment, nameTypeFragment.getClass().getName());
                break;
            // Java rejects duplicate case labels, so AppData.SEARCH_ADDRESS must be a constant
            // different from 1 and 3 for this to compile.
            case AppData.SEARCH_ADDRESS :
                CustomLog.d("call AddressTypeFragment");
                tvTitle.setText("지역 선택");
                AddressTypeFragment addressTypeFragment = new AddressTypeFragment();
                setFragment(addressTypeFragment, addressTypeFragment.getClass().getName());
                break;
        }
    }

    // 어떤 프레그먼트인지 정의
    protected void setFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // 로그인 한 UserSeq
        bundle.putSerializable(XmlMessage.UserSeq, userSeq);
        // 카테고리 타입
        bundle.putSerializable(XmlMessage.CategoryCode, type);
        // 검색 타입
        bundle.putSerializable(AppData.SEARCH_TYPE, searchType);
        fragment.setArguments(bundle);
        // replace removes whatever fragment is in layout_content, and the class name serves as the
        // tag.
        ft.replace(R.id.layout_content, fragment, tag);
        ft.commit();
    }

    // 뒤로 가기 버튼 누를 시 검색 화면으로 이동
    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then the search screen is reopened with the user
        // seq and category, but without SEARCH_TYPE or a result.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), InstitutionSearchActivity.class);
        intent.putExtra(XmlMessage.UserSeq, userSeq);
        intent.putExtra(XmlMessage.CategoryCode, type);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        // Adds only a log line after the normal finish.
        super.finish();
        CustomLog.d("searchActivityFinish");
    }
}
