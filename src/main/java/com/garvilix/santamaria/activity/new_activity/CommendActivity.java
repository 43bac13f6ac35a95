/*
 * Shows a user's requests as a paged list, loading 20 rows per page from an XML web service, and
 * lets the user mark a row read or delete read or all rows. onResume clears the list and asks for
 * page 1. sendMsg builds the request body for the given service path and posts it. Each reply is
 * handed to the main looper, where callbackResponse appends rows, works out the page count and
 * either builds the adapter or asks for the next page. The scroll listener asks for further pages
 * near the end of the list, and mLockListView keeps one such request in flight at a time; a status
 * update reloads from page 1 or opens the institution list.
 */
package com.garvilix.santamaria.activity.new_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.list.CommendInfoHolder;
import com.garvilix.santamaria.list.HashMapArrayAdapter;
import com.garvilix.santamaria.popup.CheckPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.DateUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 의뢰함 화면
 */
public class CommendActivity extends BasicFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Launching intent; it is only read in onCreate for the user's id.
     */
    private Intent intent;
    /**
     * Current confirmation dialog; any earlier one is dismissed and dropped before a new one is
     * built, so at most one is kept.
     */
    private CheckPopup popup;

    // 의뢰 목록
    private ArrayList<HashMap<Object, Object>> infoList = new ArrayList<>();
    /**
     * Null until the first list reply builds it over infoList; after that, rows are added to
     * infoList and the adapter is only notified.
     */
    private HashMapArrayAdapter adapter;
    private XmlMessage xmlMessage;
    /**
     * total is the page count from the server's SurveyCount at 20 rows per page; pageNum is the
     * last page asked for, raised in sendMsg before the body is built, so 0 means none asked yet.
     */
    private int total = 0, pageNum = 0;                             // 페이지 카운트, 페이지 번호
    private String userSeq = "";

    private ImageView ivClose;
    private RelativeLayout layoutAllDel, layoutReadDel;
    private ListView listView;

    /**
     * True while a scroll-triggered page request is pending; a list reply or either failure path
     * clears it.
     */
    private boolean mLockListView = false;
    /**
     * Written by onScroll and read by onScrollStateChanged.
     */
    private boolean lastItemVisibleFlag = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Typekit so its fonts apply to this screen's views.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    // 선언부 =================================================================================== *
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commend);

        // 넘어온 값 변수에 담기
        intent = getIntent();
        // String.valueOf turns a missing extra into the text "null", which is then sent as the
        // user id.
        userSeq = String.valueOf(intent.getStringExtra(XmlMessage.UserSeq));

        // define
        xmlMessage = new XmlMessage();

        // view defined
        ivClose = (ImageView) findViewById(R.id.iv_close);
        layoutAllDel = (RelativeLayout) findViewById(R.id.layout_all_del);
        layoutReadDel = (RelativeLayout) findViewById(R.id.layout_read_del);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnScrollListener(this);

        // listener
        ivClose.setOnClickListener(this);
        layoutAllDel.setOnClickListener(this);
        layoutReadDel.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded from page 1 every time the screen resumes, including on return from
        // InstitutionListActivity. Clearing it first keeps rows from being duplicated; the adapter
        // shown is told, so that the list never lays out rows that are gone.
        infoList.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        // Reset to 0 because sendMsg pre-increments it, so this request asks for page 1.
        pageNum = 0;
        // service api call
        sendMsg(XmlMessage.GetSurveyList, "", "");
    }

    // click event ============================================================================== *
    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in onCreate.
        if (v == ivClose) {                 // 닫기

            finish();

        } else if (v == layoutReadDel) {    // 읽은 내용 삭제

            // Scans every row for status "1"; the dialog opens only if at least one exists, e.g.
            // statuses 0,1,0 give true.
            if (infoList != null && infoList.size() > 0) {

                boolean existRead = false;
                for (int i = 0; i < infoList.size(); i++) {
                    Object status = infoList.get(i).get(XmlMessage.Status);
                    if (status.equals("1"))
                        existRead = true;
                }

                if (existRead) {
                    // destroy pop-up dialog if exist
                    if (popup != null) {
                        if (popup.isShowing()) {
                            popup.dismiss();
                        }
                        popup = null;
                    }

                    // pop-up dialog
                    popup = new CheckPopup(this);
                    // On confirm, status "3" is sent with survey "0"; since the status is not "1",
                    // a successful reply shows a toast and reloads from page 1.
                    popup.setBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();

                            // service api call
                            sendMsg(XmlMessage.UpdateSurveyStatus, "0", "3");
                        }
                    });
                    popup.show();
                }
            }

        } else if (v == layoutAllDel) {     // 모두 삭제

            // Unlike the read-only delete, any non-empty list opens the dialog, and confirming
            // sends status "4".
            if (infoList != null && infoList.size() > 0) {

                // destroy pop-up dialog if exist
                if (popup != null) {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                    popup = null;
                }

                // pop-up dialog
                popup = new CheckPopup(this);
                popup.setBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();

                        // service api call
                        sendMsg(XmlMessage.UpdateSurveyStatus, "0", "4");
                    }
                });
                popup.show();
            }

        }
    }

    // send message ============================================================================= *
    protected void sendMsg(final String URL, final String surveySeq, final String status) {
        // progress start
        showProgress(CommendActivity.this);

        StringWriter StringXml = null;
        // With pageNum 0, the pre-increment makes this request page "1". A path matching neither
        // branch leaves StringXml null, and it is passed on as is.
        if (URL == XmlMessage.GetSurveyList) {

            // message control
            StringXml = xmlMessage.sendSurveyList(userSeq, "" + ++pageNum);
        }
        else if (URL == XmlMessage.UpdateSurveyStatus) {

            // message control
            StringXml = xmlMessage.sendUpdateSurveyStatus(userSeq, surveySeq, status);
        }

        // The service path is joined onto the host to form the full address.
        String connectURL = AppData.HOST + URL;
        HttpConnect con = new HttpConnect();
        con.setConnectUrl(connectURL);
        con.setParams(StringXml);
        // Each callback only posts work to the main looper, so views and fields are touched on the
        // UI thread.
        con.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int statusCode, String err) {
                callbackFailure(statusCode, err);
            }

            @Override
            public void onFailure(String err_code) {
                sendErrorMessage(err_code);
            }

            @Override
            public void onResponse(String xml) {
                callbackResponse(URL, surveySeq, status, xml);
            }
        });
    }

    private void callbackFailure(int statusCode, final String errorText) {
        // progress dismiss
        CustomLog.d("onFailure");
        // A zero delay just queues the runnable on the main thread; it unlocks paging and hides
        // progress, and no message is shown.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mLockListView = false;
                dismissProgress();
            }
        }, 0);
    }

    private void sendErrorMessage(final String err_code) {
        // Same as callbackFailure, but the error code is also shown as a toast.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mLockListView = false;
                dismissProgress();
                sendToast(CommendActivity.this, err_code);
            }
        }, 0);
    }

    private void callbackResponse(final String URL, final String surveySeq, final String status, final String xml) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Everything is inside the try, so a parse or format error is only logged;
                // progress is already hidden by then.
                try {
                    // progress dismiss
                    dismissProgress();

                    if (URL == XmlMessage.GetSurveyList) {
                        mLockListView = false;
                        // The first row carries the reply's result fields: IsResult, SurveyCount
                        // and FailText.
                        ArrayList<HashMap<Object, Object>> recvList = xmlMessage.recvSurveyModel(xml);

                        if (recvList != null && recvList.size() > 0) {
                            if (Boolean.parseBoolean("" + recvList.get(0).get(XmlMessage.IsResult))) {

                                // Page count is the ceiling of itemCnt / 20: 45 gives 2 with a
                                // remainder, so 3; 40 gives 2; 20 or fewer, including 0, give 1.
                                int itemCnt = Integer.parseInt("" + recvList.get(0).get(XmlMessage.SurveyCount));
                                if (itemCnt > 20) {
                                    if (itemCnt % 20 == 0)
                                        total = (itemCnt / 20);
                                    else
                                        total = (itemCnt / 20) + 1;
                                } else
                                    total = 1;

                                // Every returned row is appended, including the first, which also
                                // carries the result fields.
                                for (int i = 0; i < recvList.size(); i++)
                                    infoList.add(recvList.get(i));
                                if (adapter != null) adapter.notifyDataSetChanged();

                                // On page 1 with more pages, page 2 is asked for at once, and the
                                // adapter is built when it arrives. The first display then holds
                                // two pages, while a single page gets its adapter immediately;
                                // after a later resume the existing adapter is reused unless there
                                // is one page.
                                if (pageNum == 1) {
                                    if (total == 1) {
                                        adapter = setAdapter();
                                        listView.setAdapter(adapter);
                                    } else
                                        sendMsg(XmlMessage.GetSurveyList, "", "");
                                } else if (adapter == null) {
                                    // The first adapter is made over infoList, which now holds
                                    // all pages received so far; later pages only notify it, so
                                    // the list keeps its place.
                                    adapter = setAdapter();
                                    listView.setAdapter(adapter);
                                }

                            } else {
                                // When the trimmed failure text has a "/", characters 2 to 3 of
                                // its first part are checked. For example, "XY00/abc" gives "00",
                                // which empties the list; other codes are shown as a toast. A
                                // first part shorter than four characters throws, and the outer
                                // catch logs it.
                                String err_text = ("" + recvList.get(0).get(XmlMessage.FailText)).trim();

                                if (err_text.contains("/")) {
                                    String err_text_split_zero = err_text.split("/")[0].substring(2, 4);
                                    if (err_text_split_zero.equals("00")) {
                                        infoList.clear();
                                        adapter.notifyDataSetChanged();
                                    } else
                                        sendToast(CommendActivity.this, err_text);
                                } else
                                    sendToast(CommendActivity.this, err_text);
                            }
                        }
                    } else if (URL == XmlMessage.UpdateSurveyStatus) {

                        // The second element is the success flag and the first is the message
                        // shown when it is false; a null result shows error 1413 and returns.
                        Object[] object = xmlMessage.recvResultModel(xml);
                        if (object == null) {
                            CustomLog.d("update fail: 1413");
                            sendToast(CommendActivity.this, "ERROR CODE: [1413]" + CommendActivity.this.getString(R.string.error_connect_fail));
                            return;
                        }
                        if (Boolean.parseBoolean("" + object[1])) {

                            // status = 1
                            if (status.equals("1")) {
                                // intent
                                Intent intent = new Intent(CommendActivity.this, InstitutionListActivity.class);
                                intent.putExtra(XmlMessage.UserSeq, userSeq);
                                intent.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_SURVEYSEQ);
                                intent.putExtra(XmlMessage.SurveySeq, surveySeq);
                                startActivity(intent);

                                // status = 3 | 4
                            } else {
                                // message
                                sendToast(getApplicationContext(), "삭제되었습니다.");

                                // service call
                                pageNum = 0;
                                infoList.clear();
                                if (adapter != null) adapter.notifyDataSetChanged();
                                sendMsg(XmlMessage.GetSurveyList, "", "");
                            }

                        } else {
                            // message
                            sendToast(getApplicationContext(), "" + object[0]);
                        }
                    }
                } catch (Exception e) {
                    // Rows already appended before the failure stay in infoList.
                    CustomLog.d("e.getMessage=> " + e.getMessage());
                }
            }
        }, 0);
    }

    // set adapter ============================================================================== *
    protected HashMapArrayAdapter setAdapter() {
        // Builds the adapter over infoList with a per-row layout callback and also stores it in
        // the field; callers assign the return value too.
        adapter = new HashMapArrayAdapter(this, infoList, new HashMapArrayAdapter.CustomListView() {
            @Override
            public View listLayout(final int position, View v, ViewGroup parent) {
                CommendInfoHolder holder;
                final HashMap<Object, Object> item = infoList.get(position);

                // A new view gets a holder stored in its tag; a recycled view reuses the holder
                // from its tag.
                if (v == null) {
                    holder = new CommendInfoHolder(CommendActivity.this);
                    v = holder.initHolder();
                    v.setTag(holder);
                } else {
                    holder = (CommendInfoHolder) v.getTag();
                }

                // values
                String InstitutionSeq = "" + item.get(XmlMessage.InstitutionSeq);
                final String SurveySeq = "" + item.get(XmlMessage.SurveySeq);
                String Status         = "" + item.get(XmlMessage.Status);
                String RecommendDate  = "" + item.get(XmlMessage.RecommendDate);
                String RequestService = "" + item.get(XmlMessage.RequestService);
                String Optional       = "" + item.get(XmlMessage.Optional);            // 중복이 가능한 값 (, 로 구분)

                String durationDay   = "";                        // 기간표시

                // Status "0" gets the red icon and the new-row colors; any other status gets the
                // read style.
                if (Status.equals("0")) {
                    holder.ivIcon.setImageResource(R.drawable.icon_alarm_red);
                    holder.tvTitle01.setTextColor(getResources().getColor(R.color.commend_new_color));
                    holder.tvType1.setTextColor(getResources().getColor(R.color.commend_new_color));
                    holder.tvType2.setTextColor(getResources().getColor(R.color.commend_new_color));
                    holder.tvType3.setTextColor(getResources().getColor(R.color.commend_new_color));
                    holder.tvDuration.setTextColor(getResources().getColor(R.color.commend_new_color));
                    holder.layoutType1.setBackgroundResource(R.drawable.rect_empty_3c3c);
                    holder.layoutType2.setBackgroundResource(R.drawable.rect_empty_3c3c);
                    holder.layoutType3.setBackgroundResource(R.drawable.rect_empty_3c3c);
                } else {
                    holder.ivIcon.setImageResource(R.drawable.icon_alarm_black);
                    holder.tvTitle01.setTextColor(getResources().getColor(R.color.commend_read_color));
                    holder.tvType1.setTextColor(getResources().getColor(R.color.commend_read_color));
                    holder.tvType2.setTextColor(getResources().getColor(R.color.commend_read_color));
                    holder.tvType3.setTextColor(getResources().getColor(R.color.commend_read_color));
                    holder.tvDuration.setTextColor(getResources().getColor(R.color.commend_read_color));
                    holder.layoutType1.setBackgroundResource(R.drawable.rect_empty_a8a8);
                    holder.layoutType2.setBackgroundResource(R.drawable.rect_empty_a8a8);
                    holder.layoutType3.setBackgroundResource(R.drawable.rect_empty_a8a8);
                }

                // type padding
                holder.layoutType1.setPadding(10, 10, 10, 10);
                holder.layoutType2.setPadding(10, 10, 10, 10);
                holder.layoutType3.setPadding(10, 10, 10, 10);

                // optional
                String oSplit = "";
                // Optional may hold several values split by commas; only the first, trimmed, is
                // used, e.g. "5, 6" gives "5".
                if (Optional.contains(",")) {
                    oSplit = Optional.split(",")[0].trim();
                } else {
                    oSplit = Optional;
                }

                // txt set
                holder.layoutType1.setVisibility(View.GONE);
                holder.layoutType2.setVisibility(View.GONE);
                holder.layoutType3.setVisibility(View.GONE);

                // For example, RequestService "1" with Optional "1" fills all three tags, while
                // "3" with Optional "9" shows only the category.
                String str1 = getCategoryName(RequestService);                  // 요구사항(돌봄 | 치매 상담)
                String str2 = getServiceName(RequestService, oSplit);           // 서비스명
                String str3 = getSubCategoryName(RequestService);               // 시설 | 재가

                if(!str1.equals("")) {
                    holder.tvType1.setText(str1); holder.layoutType1.setVisibility(View.VISIBLE);
                }
                if(!str2.equals("")) {
                    holder.tvType2.setText(str2); holder.layoutType2.setVisibility(View.VISIBLE);
                }
                if(!str3.equals("")) {
                    holder.tvType3.setText(str3); holder.layoutType3.setVisibility(View.VISIBLE);
                }

                // calDateBetweenAandB gives "days/hours" between now and the request date. "2/5"
                // gives "2일전", "0/3" gives "3시간전", and "0/0" gives "방금"; an empty date leaves the
                // label blank.
                if (!RecommendDate.equals("")) {
                    String now = DateUtil.timeToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                    String duration01 = DateUtil.calDateBetweenAandB(now, RecommendDate);

                    int day  = Integer.parseInt(duration01.split("/")[0]);
                    int hour = Integer.parseInt(duration01.split("/")[1]);

                    if (day > 0) {
                        durationDay = day + "일전";
                    } else {
                        if (hour > 0) {
                            durationDay = hour + "시간전";
                        } else {
                            durationDay = "방금";
                        }
                    }
                }

                // set text
                holder.tvDuration.setText(durationDay);

                // click event
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 읽음 처리 후 기관 목록으로 이동
                        sendMsg(XmlMessage.UpdateSurveyStatus, SurveySeq, "1");
                    }
                });

                return v;
            }
        });
        return adapter;
    }

    // 의뢰함 카테고리명 가져오기
    public String getCategoryName(String RequestService) {

        String categoryName = "";

        // 돌봄 관련 의뢰서
        if (RequestService.equals("1") || RequestService.equals("2")) {
            categoryName = "돌봄이 필요합니다.";
        }
        // 치매 관련 의뢰서
        else if (RequestService.equals("3")) {
            categoryName = "치매 상담이 필요합니다.";
        }

        return categoryName;
    }

    // 의뢰함 하위 카테고리명 가져오기
    public String getSubCategoryName(String RequestService) {

        String subCategoryName = "";

        if (RequestService.equals("1"))
            subCategoryName = "시설";
        else if (RequestService.equals("2"))
            subCategoryName = "재가";

        return subCategoryName;
    }

    // 의뢰함 서비스명 가져오기
    public String getServiceName(String RequestService, String Optional) {

        String serviceName = "";

        if (RequestService.equals("3")) {
            // 국가치매기관
            if (Optional.equals("1"))
                serviceName = "국가치매기관";
                // 병원(검사/치료)
            else if (Optional.equals("2"))
                serviceName = "치매병원(검사/치료)";
        } else {
            switch (Optional) {
                case "1":
                    serviceName = "요양원"; break;
                case "2":
                    serviceName = "노인요양공동생활가정"; break;
                case "3":
                    serviceName = "단기보호"; break;
                case "4":
                    serviceName = "주야간보호"; break;
                case "5":
                    serviceName = "방문요양"; break;
                case "6":
                    serviceName = "방문목욕"; break;
                case "7":
                    serviceName = "방문간호"; break;
                case "8":
                    serviceName = "복지용구"; break;
            }
        }

        return serviceName;
    }

    // scroll view event ======================================================================== *
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is asked for when scrolling stops near the end, nothing is pending and
        // another page exists. With total 3 and pageNum 2, page 3 loads; at pageNum 3 loading
        // stops, and total 0 blocks it before any reply.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastItemVisibleFlag && !mLockListView) {
                if (total != 0 && total >= pageNum + 1) {
                    // Locked until this page answers, so one page is asked for at a time.
                    mLockListView = true;
                    // service call
                    sendMsg(XmlMessage.GetSurveyList, "", "");
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is within 20 of the end, e.g. first 12, visible 8 and
        // total 40 gives 40 >= 40; an empty list always gives false.
        lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + 20 + visibleItemCount >= totalItemCount);
    }

}
