/*
 * Collects a birth date, up to three preferred addresses and a long-term-care yes/no answer, then
 * forwards them to SelectActivity. onCreate finds the frame views, and setContent inflates the
 * form, reads earlier values from the launching intent and preselects the spinners and address
 * slots. Tapping an address slot opens SearchTypeActivity with request code 1111, 1112 or 1113,
 * and onActivityResult writes the returned address and code into the matching slot. The click
 * handlers share checkBtn, isBirthSelect, isLongtermCare and _aDongCode, and the OK action only
 * proceeds once both checkBtn and isBirthSelect are set.
 */
package com.garvilix.santamaria.activity.new_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.fragment.new_fragment.SearchTypeActivity;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.CounselPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.DateUtil;
import com.garvilix.santamaria.util.SpinnerAdapter;

public class SelectCustomerInfo extends BasicFragmentActivity implements View.OnClickListener {
    private ImageView ivTitle, ivFirstCancel, ivSecondCancel, ivThirdCancel;
    private RelativeLayout content, btnOk, btnNo, layoutOk, layoutBack, layoutClose;
    private View view;
    private Spinner spYear, spMon, spDay;
    private TextView tvFirstAddr, tvSecondAddr, tvThirdAddr, tvNo, tvOk;
    private CounselPopup popup;

    /**
     * Becomes 1 once the long-term-care question counts as answered: when a Yes/No button is
     * tapped, or when a non-null birthday extra arrived. While it is 0, the OK action only shows a
     * toast.
     */
    private int checkBtn = 0;

    private String userSeq = "", birth = "", area = "", aDongCode = "";
    /**
     * isBirthSelect gates submission. It becomes true when a birthday extra was parsed, or when
     * the user touches a spinner or changes its selection through the listeners in setSpin.
     */
    private boolean isBirthSelect = false, isLongtermCare = false;
    /**
     * Address codes for the three slots, index-aligned with tvFirstAddr, tvSecondAddr and
     * tvThirdAddr. An empty string marks an empty slot.
     */
    private String[] _aDongCode = new String[3];

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_);

        ivTitle = findViewById(R.id.iv_title_img);
        content = findViewById(R.id.layout_content);
        layoutOk = findViewById(R.id.layout_ok);
        layoutBack = findViewById(R.id.layout_back);
        layoutClose = findViewById(R.id.layout_close);

        setContent();
    }

    @Override
    protected void setContent() {
        view = setMenu(R.layout.layout_custom_info);
        content.addView(view);

        userSeq = getIntent().getStringExtra(XmlMessage.UserSeq);

        aDongCode = getIntent().getStringExtra(XmlMessage.ADongCode);
        birth = getIntent().getStringExtra(XmlMessage.Birthday);
        area = getIntent().getStringExtra(XmlMessage.PreferenceArea);
        isLongtermCare = getIntent().getBooleanExtra(XmlMessage.IsLongtermCare, false);

        spYear = view.findViewById(R.id.spinner_year);
        spMon = view.findViewById(R.id.spinner_month);
        spDay = view.findViewById(R.id.spinner_day);

        ivFirstCancel = view.findViewById(R.id.iv_first);
        ivSecondCancel = view.findViewById(R.id.iv_second);
        ivThirdCancel = view.findViewById(R.id.iv_third);

        tvFirstAddr = view.findViewById(R.id.tv_first);
        tvSecondAddr = view.findViewById(R.id.tv_second);
        tvThirdAddr = view.findViewById(R.id.tv_third);
        tvNo = view.findViewById(R.id.tv_no);
        tvOk = view.findViewById(R.id.tv_ok);

        // These are looked up inside the inflated form, while layoutOk was found in the activity
        // layout before the form was added. onClick tells the views apart by reference and tests
        // layoutOk first.
        btnOk = view.findViewById(R.id.layout_ok);
        btnNo = view.findViewById(R.id.layout_no);

        setFont(getApplicationContext(), tvFirstAddr);
        setFont(getApplicationContext(), tvSecondAddr);
        setFont(getApplicationContext(), tvThirdAddr);
        setFont(getApplicationContext(), tvNo);
        setFont(getApplicationContext(), tvOk);

        setFont(getApplicationContext(), view.findViewById(R.id.tv_title_birth));
        setFont(getApplicationContext(), view.findViewById(R.id.tv_title02));
        setFont(getApplicationContext(), view.findViewById(R.id.tv_title03));

        tvFirstAddr.setOnClickListener(this);
        tvSecondAddr.setOnClickListener(this);
        tvThirdAddr.setOnClickListener(this);

        ivFirstCancel.setOnClickListener(this);
        ivSecondCancel.setOnClickListener(this);
        ivThirdCancel.setOnClickListener(this);

        btnOk.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        layoutOk.setOnClickListener(this);
        // Back and close both just finish, so nothing entered on this screen is passed on.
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
        layoutOk.setVisibility(View.VISIBLE);

        //현재년도
        int currYear = Integer.parseInt(DateUtil.timeToString(System.currentTimeMillis(), "yyyy"));
        int fromYear = 1900;

        // Holds currYear - 1900 entries, from "1901년" up to the current year. Index i holds year
        // 1901 + i, so "1960년", the default selection, sits at index 59.
        String[] arrYear = new String[currYear - fromYear];
        int yearSelCount = 0;
        for (int i = 0 ; i < arrYear.length; i++) {
            arrYear[i] = (i+fromYear+1) + "년";

            if (arrYear[i].equals("1960" + "년")) {
                yearSelCount = i;
            }
        }

        int mSelCount = 0;
        int dSelCount = 0;

        String m;
        String d;

        // A null birthday leaves the spinners at their defaults (1960, first month, first day) and
        // checkBtn at 0. A non-null but empty birthday still sets checkBtn.
        if (birth != null) {
            // Expects "year-month-day". For "1975-03-08", yearTmp is "1975", and parseInt turns
            // "03" into 3 and "08" into 8, giving mSelCount 2 and dSelCount 7. A month outside
            // 1..12 or a day outside 1..31 leaves the index at 0.
            if (!birth.equals("") && birth.contains("-")) {
                String yearTmp = birth.split("-")[0];
                m = birth.split("-")[1];
                d = birth.split("-")[2];

                for (int i = 0; i < arrYear.length; i++) {
                    if (arrYear[i].equals(yearTmp + "년")) {
                        yearSelCount = i;
                        break;
                    }
                }
                for (int i = 1; i <= 12; i++) {
                    if (Integer.parseInt(m) == i) {
                        mSelCount = i - 1;
                        break;
                    }
                }
                for (int i = 1; i <= 31; i++) {
                    if (Integer.parseInt(d) == i) {
                        dSelCount = i - 1;
                        break;
                    }
                }
                isBirthSelect = true;
            }

            // Restores the earlier answer on the Yes/No buttons. Both branches mark the question
            // as answered, so OK is not blocked when returning to this screen.
            if (isLongtermCare) {
                checkBtn = 1;

                btnOk.setBackgroundResource(R.color.btn_new_orange);
                btnNo.setBackgroundResource(R.color.btn_new_gray);
                tvOk.setTextColor(getResources().getColor(R.color.white));
                tvNo.setTextColor(getResources().getColor(R.color.btn_text_gray));
            } else {
                checkBtn = 1;

                btnNo.setBackgroundResource(R.color.btn_new_orange);
                btnOk.setBackgroundResource(R.color.btn_new_gray);
                tvNo.setTextColor(getResources().getColor(R.color.white));
                tvOk.setTextColor(getResources().getColor(R.color.btn_text_gray));
            }
        }

        // The selection indices assume the month and day resource arrays start at the first month
        // and first day, so index i - 1 means value i.
        setSpin(spYear, arrYear, yearSelCount);
        setSpin(spMon, getResources().getStringArray(R.array.calender_month), mSelCount);
        setSpin(spDay, getResources().getStringArray(R.array.calender_day), dSelCount);

        // Slots are reset first so that empty slots hold "" rather than null, which the equals
        // checks in onClick rely on.
        _aDongCode[0] = ""; _aDongCode[1] = ""; _aDongCode[2] = "";
        if (area != null) {
            if (!area.equals("")) {
                if (area.contains(",")) {
                    // The cases fall through on purpose: 3 parts fill the third, second and first
                    // slots, and 2 parts fill the second and first. The area and code strings are
                    // split in parallel, so aDongCode needs at least as many comma-separated parts
                    // as area. More than 3 parts fill nothing and return early after setting the
                    // title image.
                    switch (area.split(",").length) {
                        case 3 :
                            tvThirdAddr.setText(area.split(",")[2]);
                            _aDongCode[2] = aDongCode.split(",")[2];
                        case 2 :
                            tvSecondAddr.setText(area.split(",")[1]);
                            _aDongCode[1] = aDongCode.split(",")[1];
                        case 1 :
                            tvFirstAddr.setText(area.split(",")[0]);
                            _aDongCode[0] = aDongCode.split(",")[0];
                            break;
                        default :
                            ivTitle.setImageResource(R.drawable.text_input_data);
                            ivTitle.setPadding(15, 15, 15, 15);
                            return;
                    }
                } else {
                    // Without a comma the whole area string fills the first slot.
                    tvFirstAddr.setText(area.split(",")[0]);
                    _aDongCode[0] = aDongCode.split(",")[0];
                }
            }
        }

        ivTitle.setImageResource(R.drawable.text_input_data);
        ivTitle.setPadding(15, 15, 15, 15);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: long-term-care answer, then birth date. The intent is built before
        // the birth check but only started if both pass.
        if (v == layoutOk) {
            if (checkBtn == 0) {
                sendToast(this, "노인장기요양보험 여부를 확인해주세요.");
            }
            else {
                Intent intent = new Intent(this, SelectActivity.class);
                intent.putExtra(XmlMessage.UserSeq, userSeq);
                intent.putExtra("PAGE_SELECT", AppData.PAGE_MAIN_SERVICE);

                String dd = getDate(spYear, spMon, spDay);
                if (!isBirthSelect) {
                    sendToast(getApplicationContext(), "생년월일을 입력하세요.");
                    return;
                }

                // Only contiguous slots from the first are sent. With codes {a, "", c} the result
                // is just "a", and an empty first slot sends empty strings even if later slots are
                // filled. Addresses and codes are joined with commas in the same order, the same
                // format setContent splits.
                String addr = "", adongCode = "";
                if (!_aDongCode[0].equals("")) {
                    adongCode = adongCode + _aDongCode[0];
                    addr = addr + tvFirstAddr.getText();

                    if (!_aDongCode[1].equals("")) {
                        adongCode = adongCode + "," + _aDongCode[1];
                        addr = addr + "," + tvSecondAddr.getText();

                        if (!_aDongCode[2].equals("")) {
                            adongCode = adongCode + "," + _aDongCode[2];
                            addr = addr + "," + tvThirdAddr.getText();
                        }
                    }
                }

                intent.putExtra(XmlMessage.Birthday, dd);
                intent.putExtra(XmlMessage.ADongCode, adongCode);
                intent.putExtra(XmlMessage.PreferenceArea, addr);
                intent.putExtra(XmlMessage.IsLongtermCare, isLongtermCare);
                startActivity(intent);
                // Finishing hands control to SelectActivity. The values come back here only
                // through the extras of a new launch.
                finish();
            }
        } else if (v == tvFirstAddr) {
            Intent intent = new Intent(this, SearchTypeActivity.class);
            intent.putExtra(XmlMessage.UserSeq, userSeq);
            intent.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_ADDRESS);
            startActivityForResult(intent, 1111);
        } else if (v == tvSecondAddr) {
            // The second slot cannot be chosen before the first, and the third needs both. This
            // keeps the filled slots contiguous, matching how OK builds the joined string.
            if (tvFirstAddr.getText().toString().equals("")) return;

            Intent intent = new Intent(this, SearchTypeActivity.class);
            intent.putExtra(XmlMessage.UserSeq, userSeq);
            intent.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_ADDRESS);
            startActivityForResult(intent, 1112);
        } else if (v == tvThirdAddr) {
            if (tvFirstAddr.getText().toString().equals("")) return;
            if (tvSecondAddr.getText().toString().equals("")) return;

            Intent intent = new Intent(this, SearchTypeActivity.class);
            intent.putExtra(XmlMessage.UserSeq, userSeq);
            intent.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_ADDRESS);
            startActivityForResult(intent, 1113);
        } else if (v == ivFirstCancel) {
            tvFirstAddr.setText("");
            _aDongCode[0] = "";
        } else if (v == ivSecondCancel) {
            tvSecondAddr.setText("");
            _aDongCode[1] = "";
        } else if (v == ivThirdCancel) {
            tvThirdAddr.setText("");
            _aDongCode[2] = "";
        } else if (v == btnOk) {
            checkBtn = 1;

            isLongtermCare = true;
            btnOk.setBackgroundResource(R.color.btn_new_orange);
            btnNo.setBackgroundResource(R.color.btn_new_gray);
            tvOk.setTextColor(getResources().getColor(R.color.white));
            tvNo.setTextColor(getResources().getColor(R.color.btn_text_gray));
        } else if (v == btnNo) {
            checkBtn = 1;

            isLongtermCare = false;
            // A new CounselPopup is created and shown on every No tap.
            if (popup != null) {
                if (!popup.isShowing()) {
                    popup = null;
                }
            }
            popup = new CounselPopup(this);
            popup.show();

            btnNo.setBackgroundResource(R.color.btn_new_orange);
            btnOk.setBackgroundResource(R.color.btn_new_gray);
            tvNo.setTextColor(getResources().getColor(R.color.white));
            tvOk.setTextColor(getResources().getColor(R.color.btn_text_gray));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches, or results without extras, leave the slots unchanged. The request
        // code selects the slot: 1111 is the first, 1112 the second, 1113 the third.
        if (data != null && data.getExtras() != null) {
            if (resultCode == RESULT_OK) {
                String addr = data.getStringExtra(XmlMessage.Address);
                if (requestCode == 1111) {
                    tvFirstAddr.setText(addr);
                    _aDongCode[0] = data.getStringExtra(XmlMessage.ADongCode);
                } else if (requestCode == 1112) {
                    tvSecondAddr.setText(addr);
                    _aDongCode[1] = data.getStringExtra(XmlMessage.ADongCode);
                } else if (requestCode == 1113) {
                    tvThirdAddr.setText(addr);
                    _aDongCode[2] = data.getStringExtra(XmlMessage.ADongCode);
                }
            }
        }
    }

    /**
     * Fills the spinner from arr and preselects index num. Passing false to setSelection skips the
     * selection animation. Both listeners set the shared isBirthSelect flag, so any touch or
     * selection change counts as a chosen birth date. The touch listener returns false so the
     * spinner still handles the touch itself.
     */
    protected void setSpin(Spinner spin, String[] arr, int num){
        SpinnerAdapter sp1 = new SpinnerAdapter(getApplicationContext(),
                android.R.layout.simple_spinner_item, arr);
        sp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(sp1);
        spin.setSelection(num, false);
        spin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isBirthSelect = true;
                return false;
            }
        });
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                isBirthSelect = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CustomLog.d("");
            }
        });
    }

    /**
     * Builds "year-month-day" from the shown labels by removing the 년, 월 and 일 suffixes. For
     * example "1960년", "3월", "8일" gives "1960-3-8". Zero-padding depends on the resource array
     * labels.
     */
    protected String getDate(Spinner spYear, Spinner spMon, Spinner spDay) {
        String yy = spYear.getSelectedItem() + "";
        String mm = spMon.getSelectedItem() + "";
        String dd = spDay.getSelectedItem() + "";

        yy = yy.replace("년", "");
        mm = mm.replace("월", "");
        dd = dd.replace("일", "");

        return yy + "-" + mm + "-" + dd;
    }
}
