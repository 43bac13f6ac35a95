/*
 * Shows one board's notices as a paged list and opens a notice's full text in a popup when its row
 * is tapped. The launching intent's board type picks the title and is sent with every list
 * request. onCreate wires the views and asks for the first page; sendMsg builds each XML POST and
 * handles the reply on the main thread. List replies append rows to noticeList, which backs the
 * adapter, and turn the server's total count into a page count. Scrolling near the end or tapping
 * the add label asks for the next page while requestNum is below that page count.
 */
package com.garvilix.santamaria.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.list.BoardHolder;
import com.garvilix.santamaria.list.HashMapArrayAdapter;
import com.garvilix.santamaria.popup.BoardPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own scroll listener: onScroll records whether the end of the list is near,
 * and onScrollStateChanged uses that to load the next page once scrolling stops.
 */
public class NoticeBoardActivity extends BasicFragmentActivity implements AbsListView.OnScrollListener {

    private ListView listView;
    private HashMapArrayAdapter adapter;
    private XmlMessage xmlMessage;
    /**
     * Rows of every page received so far, in arrival order; the adapter reads this same list, so
     * new rows appear by appending here and calling notifyDataSetChanged.
     */
    public ArrayList<HashMap<Object, Object>> noticeList;
    private boolean mLockListView = false;
    private TextView tvCount;
    private BoardPopup popup;
    private TextView tvPopupTitle;
    private boolean lastItemVisibleFlag = false;
    private RelativeLayout layoutBack;
    /**
     * Board type from the launching intent, 0 when the extra is absent; it picks the title and is
     * sent with each list request.
     */
    private int type = 0;
    /**
     * Page count derived from the server's total count; it stays 0 until a list reply succeeds,
     * and while it is 0 no further page is requested.
     */
    private int total = 0;
    private Button btnBack;
    /**
     * Page number of the latest list request; sendMsg raises it before building each list request,
     * so the first request carries page 1.
     */
    private int requestNum = 0;
    private String title = "";
    private TextView tvAdd;

    private String PAGESEQ = "PAGESEQ";
    private int viewPageSeq = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Typekit library apply its configured fonts to the
        // views this activity inflates.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_board);

        xmlMessage = new XmlMessage();

        btnBack = (Button)findViewById(R.id.btn_check);

        tvCount = (TextView)findViewById(R.id.tv_count);
        tvPopupTitle = (TextView)findViewById(R.id.tv_popup_title);
        layoutBack = (RelativeLayout) findViewById(R.id.layout_iv_back);



        listView = (ListView) findViewById(R.id.listview);
        listView.setOnScrollListener(this);


        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        type = getIntent().getIntExtra(AppData.BOARD_TYPE, 0);

        noticeList = new ArrayList<>();
        // Any type other than NOTICE_BOARD, including the default 0, gets the issue board title.
        if (type == AppData.NOTICE_BOARD)
            title = getString(R.string.board_notic);
        else
            title = getString(R.string.board_issue);
        // setAdapter also stores the adapter in the field, so the later notifyDataSetChanged calls
        // reach this same instance.
        adapter = setAdapter();
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        tvPopupTitle.setText(title);

        tvAdd = (TextView) findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button refuses before any count is known, or once requestNum has reached the
                // page count. Otherwise it requests the next page number.
                if (total == 0 || total <= requestNum) {
                    sendToast(NoticeBoardActivity.this, getString(R.string.cannot_add_data));
                } else {
                    sendMsg(XmlMessage.GetNoticeList, "");
                }
            }
        });

        // First page request, which moves requestNum from 0 to 1.
        sendMsg(XmlMessage.GetNoticeList, "");
    }

    /**
     * Builds the adapter over noticeList; its row callback reuses a recycled row's BoardHolder
     * through the view tag, and inflates a new holder only when no view is given.
     */
    protected HashMapArrayAdapter setAdapter() {
        adapter = new HashMapArrayAdapter(this, noticeList, new HashMapArrayAdapter.CustomListView() {
            @Override
            public View listLayout(final int pos, View v, ViewGroup parent) {
                HashMap<Object, Object> item = noticeList.get(pos);
                View view = v;
                BoardHolder holder;
                if (view == null) {
                    holder = new BoardHolder(NoticeBoardActivity.this);
                    view = holder.initHolder();
                    view.setTag(holder);
                } else {
                    holder = (BoardHolder) view.getTag();
                }
                holder.des.setVisibility(View.VISIBLE);

                // Concatenating with "" turns a missing key into the text "null" instead of
                // throwing.
                final String subject = "" + item.get(XmlMessage.Title);
                final String seq = "" + item.get(XmlMessage.NoticeSeq);
                final String date = "" + item.get(XmlMessage.RegistDate);

                // show a yyyy-MM-dd date as MM/dd
                if (date.contains("-")) {
                    // For a date such as yyyy-MM-dd the split gives year, month and day, so parts
                    // 1 and 2 become MM/dd.
                    String month = date.split("-")[1];
                    String day = date.split("-")[2];
                    holder.tvDate.setText(month + "/" + day);
                } else {
                    holder.tvDate.setText(date);
                }


                holder.tvTitle.setText(subject);

                // Each row captures its own seq and subject and joins them as "seq/subject";
                // sendMsg and the reply handler split this string again.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMsg(XmlMessage.GetNoticeInfo, seq + "/" + subject);
                    }
                });

                return view;
            }
        });
        return adapter;
    }


    /**
     * The URL picks both the request body built here and the reply handling below; only the notice
     * list and notice info URLs are handled.
     */
    protected void sendMsg(final String URL, final String params) {
        showProgress(this);

        final String connUrl = AppData.HOST + URL;
        StringWriter writer = null;
        if (URL.equalsIgnoreCase(XmlMessage.GetNoticeList)) {
            // The page number advances before the request is sent, so it counts requests made,
            // whether or not their replies succeed.
            requestNum++;
            writer = xmlMessage.sendNoticeList(requestNum + "", type + "");
        } else if (URL.equalsIgnoreCase(XmlMessage.GetNoticeInfo)) {
            // Only the part before the first "/" is the seq: "12/Hours/Fees" gives "12".
            String seq = params.split("/")[0];
            writer = xmlMessage.sendBoardContentsInfo(seq);
        }
        HttpConnect connect = new HttpConnect();
        connect.setConnectUrl(connUrl);
        connect.setParams(writer);
        connect.connectXmlPost(new HttpCallback() {

            @Override
            public void onResponse(final String xml) {
                // Posting to the main looper runs the reply handling on the UI thread, whichever
                // thread delivers the callback.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismissProgress();
                            if (URL.equalsIgnoreCase(XmlMessage.GetNoticeList)) {
                                ArrayList<HashMap<Object, Object>> list = xmlMessage.recvNoticeModel(xml);
                                if (list != null) {
                                    // Result flag and total count are read from the first row; an
                                    // empty list throws here, and the catch block below reports
                                    // it.
                                    String result = "" + list.get(0).get(XmlMessage.IsResult);
                                    if (Boolean.parseBoolean(result)) {
                                        for (int i = 0; i < list.size(); i++) {
                                            noticeList.add(list.get(i));
                                        }
                                        CustomLog.d("noticeListSize : " + noticeList.size());

                                        // 20 notices per page
                                        String count = "" + list.get(0).get(XmlMessage.TotalCount);
                                        int tmp = Integer.parseInt(count);
                                        // With 20 rows a page, 45 notices gives 45 % 20 = 5, so
                                        // total = 2 + 1 = 3 pages; 40 notices gives exactly 2.
                                        if ((tmp % 20) == 0) {
                                            total = tmp / 20;
                                        } else {
                                            total = (tmp / 20) + 1;
                                        }

                                        // Page 1's response immediately requests page 2 while one
                                        // exists, so the first load fetches up to two pages. The
                                        // count label and adapter refresh from the last of them.
                                        if (requestNum == 1 && total > requestNum) {
                                            sendMsg(XmlMessage.GetNoticeList, "");
                                        } else {
                                            tvCount.setText(noticeList.size() + "/" + count);
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // fail
                                        String errorCode = "" + list.get(0).get(XmlMessage.FailText);
                                        sendToast(NoticeBoardActivity.this, errorCode);
                                    }
                                } else {
                                    sendToast(NoticeBoardActivity.this,
                                            "ERROR CODE: [0513]" + getString(R.string.error_load_data_fail));
                                }

                            } else if (URL.equalsIgnoreCase(XmlMessage.GetNoticeInfo)) {
                                ArrayList<HashMap<Object, Object>> list = xmlMessage.recvNoticeModel(xml);
                                if (list != null) {
                                    if (list.size() > 0) {
                                        String result = "" + list.get(0).get(XmlMessage.IsResult);
                                        if (Boolean.parseBoolean(result)) {
                                            // Everything after the first "/" is the subject, which
                                            // may itself hold a "/".
                                            String subject = params.substring(params.indexOf("/") + 1);
                                            // Any popup already open is dismissed and replaced, so
                                            // only one notice popup is shown at a time.
                                            if (popup == null) {
                                                popup = new BoardPopup(NoticeBoardActivity.this);
                                            } else {
                                                popup.dismiss();
                                                popup = null;
                                                popup = new BoardPopup(NoticeBoardActivity.this);
                                            }
                                            popup.setSubject(subject);
                                            popup.setMsg("" + list.get(0).get(XmlMessage.Contents));
                                            popup.show();
                                        } else {
                                            // fail
                                            String errorCode = "" + list.get(0).get(XmlMessage.FailText);
                                            sendToast(NoticeBoardActivity.this, errorCode);
                                        }
                                    } else {
                                        sendToast(NoticeBoardActivity.this,
                                                "ERROR CODE: [0613]" + getString(R.string.error_load_data_fail));
                                    }
                                } else {
                                    sendToast(NoticeBoardActivity.this,
                                            "ERROR CODE: [0613]" + getString(R.string.error_load_data_fail));
                                }
                            }
                        } catch (Exception e) {
                            // A reply that cannot be read, for example a total count that is not a
                            // number, ends here instead of in the branches above.
                            String msg = e.getMessage();
                            CustomLog.d("e.getMessage=> " + msg);
                            // Rows added before the failure are still shown, and the user
                            // is told of the failure.
                            adapter.notifyDataSetChanged();
                            sendToast(NoticeBoardActivity.this, getString(R.string.error_load_data_fail));
                        }

                    }
                }, 0);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                CustomLog.d("onFailure");
                // This failure form only hides the progress indicator and shows the user no
                // message.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                }, 0);
            }

            @Override
            public void onFailure(final String result) {
                // This failure form also shows the given result text as a toast.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        sendToast(NoticeBoardActivity.this, result);
                    }
                }, 0);
            }

        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page is requested only when scrolling has stopped and onScroll last saw the end of the
        // list as near.
        if ((scrollState == SCROLL_STATE_IDLE) && lastItemVisibleFlag && !mLockListView) {
            // total is 0 before any successful list reply, so no scroll paging happens until the
            // first page has loaded.
            if (total != 0 && total > requestNum) {
                sendMsg(XmlMessage.GetNoticeList, "");
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0) {
            // Adding 20 to the visible range counts the end as near 20 rows early: with 40 rows
            // and 8 visible, first item 10 gives 38, which is below 40, and first item 12 gives
            // 40, which sets the flag.
            int lastitem = firstVisibleItem + 20 + (visibleItemCount);
            lastItemVisibleFlag = lastitem >= totalItemCount;
        } else {
            lastItemVisibleFlag = false;
        }
    }
}
