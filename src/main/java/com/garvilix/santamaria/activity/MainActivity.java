/*
 * Runs the main screen: on each resume it fetches the user's recent centers and then the notice
 * and issue boards from the XML server, and it can keep a looping image pager advancing every five
 * seconds on a background thread. sendMsg is the single network path. It picks the request body by
 * URL, and its response handler, posted to the main thread, fills the three recent-center slots or
 * the two four-row lists, or opens a post in a popup. The notice reply chains the issue request,
 * so the two lists load one after the other. Clicks go through onClick or per-row listeners into
 * startIntentActivity, which adds the user and care-type extras for each destination screen.
 */
package com.garvilix.santamaria.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.fragment.SearchActivity;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.list.BoardHolder;
import com.garvilix.santamaria.list.HashMapArrayAdapter;
import com.garvilix.santamaria.loopviewpager.LoopPagerAdapter;
import com.garvilix.santamaria.loopviewpager.LoopViewPager;
import com.garvilix.santamaria.popup.BoardPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.PrefUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Handles its own clicks: onCreate registers this activity on the search icons, call buttons,
 * "more" links, back layout and center slots, and onClick tells them apart by object identity.
 */
public class MainActivity extends BasicFragmentActivity implements View.OnClickListener{
	private ImageView ivBack, ivFindMe, ivFindMap, ivFindSubway, ivFindName, ivCall, ivTitleImg;
    private ImageView ivFirstCenter, ivSecondCenter, ivThirdCenter, ivCareMore;
	private LinearLayout layoutView;
    private RelativeLayout layoutBack, layoutCall, layoutFirstCenter, layoutSecondCenter, layoutThirdCenter;
	private Intent intent;
	/**
	 * Index of the pager page. The slideshow thread and onPageSelected on the main thread both
	 * write it, so it is volatile. It can reach the adapter count before it wraps to 0.
	 */
	private volatile int mPosition = 1;
	/**
	 * Created in onCreate on the main thread, so posts from the slideshow thread run there.
	 */
	private Handler handler = null;
	private Runnable runnable = null;
	private Thread thread;
	/**
	 * Slideshow loop flag: onResumeImageThread sets it, onPauseImageThread clears it, and the
	 * background thread reads it.
	 */
	private volatile boolean Animation = false;
	private LoopViewPager vp_loopview = null;
	private LoopPagerAdapter mLoopPagerAdapter = null;
    private TextView tvFirstCenterName, tvSecondCenterName, tvThirdCenterName;
    private TextView tvFirstCenterAddress, tvSecondCenterAddress, tvThirdCenterAddress;
    private ListView listViewBoard;
    private ListView listViewNotic;
    /**
     * Recent centers as parsed and then reversed. The slot click listeners index into it at click
     * time, so a later reply changes which center a slot opens.
     */
    private ArrayList<HashMap<Object, Object>> recentlyList = null;
    private HashMapArrayAdapter issueAdapter;
    /**
     * Backing list for issueAdapter, holding at most the first four rows of board type 4. The
     * adapter keeps this same list object, so it is cleared and refilled, never reassigned.
     */
    private ArrayList<HashMap<Object, Object>> issueList = new ArrayList<>();
    /**
     * Backing list for noticeAdapter, holding at most the first four rows of board type 1,
     * refilled in place like issueList.
     */
    private ArrayList<HashMap<Object, Object>> noticeList = new ArrayList<>();
    private HashMapArrayAdapter noticeAdapter;
    private TextView tvIssueMore, tvNoticeMore;

	private PrefUtil pref;
	private XmlMessage xmlMessage;
    private BoardPopup popup;
	/**
	 * Copied from the launching intent in onCreate and handed back to CategoryActivity on back
	 * press.
	 */
	private int userType = 0;
	private String userSeq = "";
	private ScrollView svLayout;
	/**
	 * Care type from the launching intent. startIntentActivity forwards it as the CARE_TYPE extra;
	 * it is distinct from that method's own type parameter.
	 */
	private String type = "";
	private boolean isCertification = false;

	@Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Typekit wrapper before the activity uses it, so its
        // views get the library's fonts.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pref = new PrefUtil(getApplicationContext());
        xmlMessage = new XmlMessage();
        // UserType defaults to 1 when absent. The other extras may be null, and only userSeq is
        // replaced with an empty string below.
        userType = getIntent().getIntExtra(XmlMessage.UserType, 1);
	    userSeq = getIntent().getStringExtra(XmlMessage.UserSeq);
        type = getIntent().getStringExtra(AppData.CARE_TYPE);
        isCertification = getIntent().getBooleanExtra(XmlMessage.IsCertification, false);
	    
	    if(userSeq == null){
		    userSeq = "";
	    }

        layoutView = (LinearLayout)findViewById(R.id.layout_icon);
	    ivTitleImg = (ImageView) findViewById(R.id.iv_title_img);
        layoutBack = (RelativeLayout)findViewById(R.id.layout_iv_back);
        ivCall = (ImageView) findViewById(R.id.iv_call);
        layoutCall = (RelativeLayout) findViewById(R.id.layout_call);
	    ivFindMe = (ImageView) findViewById(R.id.iv_find_me);
        ivFindMap = (ImageView) findViewById(R.id.iv_find_map);
        ivFindSubway = (ImageView) findViewById(R.id.iv_find_subway);
        ivFindName = (ImageView) findViewById(R.id.iv_find_name);
        ivFirstCenter = (ImageView)findViewById(R.id.iv_center_first);
        ivSecondCenter = (ImageView)findViewById(R.id.iv_center_second);
        ivThirdCenter = (ImageView)findViewById(R.id.iv_center_third);
        ivCareMore = (ImageView) findViewById(R.id.iv_caremore);
        tvFirstCenterName = (TextView)findViewById(R.id.tv_center_name1);
        tvSecondCenterName = (TextView)findViewById(R.id.tv_center_name2);
        tvThirdCenterName = (TextView)findViewById(R.id.tv_center_name3);
        tvFirstCenterAddress = (TextView)findViewById(R.id.tv_center_address1);
        tvSecondCenterAddress = (TextView)findViewById(R.id.tv_center_address2);
        tvThirdCenterAddress = (TextView)findViewById(R.id.tv_center_address3);
        tvIssueMore = (TextView) findViewById(R.id.tv_issue_more);
        tvNoticeMore = (TextView) findViewById(R.id.tv_notic_more);
        listViewBoard = (ListView)findViewById(R.id.listview_write_board);
        listViewNotic = (ListView)findViewById(R.id.listview_notice);
        layoutFirstCenter = (RelativeLayout) findViewById(R.id.layout_first_info);
        layoutSecondCenter = (RelativeLayout) findViewById(R.id.layout_second_info);
        layoutThirdCenter = (RelativeLayout) findViewById(R.id.layout_third_info);

        ivCall.setOnClickListener(this);
        ivFindMe.setOnClickListener(this);
	    ivFindMap.setOnClickListener(this);
        ivFindSubway.setOnClickListener(this);
        ivFindName.setOnClickListener(this);
        ivFirstCenter.setOnClickListener(this);
        ivSecondCenter.setOnClickListener(this);
        ivThirdCenter.setOnClickListener(this);
        ivCareMore.setOnClickListener(this);
        tvIssueMore.setOnClickListener(this);
        tvNoticeMore.setOnClickListener(this);
        layoutFirstCenter.setOnClickListener(this);
	    layoutSecondCenter.setOnClickListener(this);
	    layoutThirdCenter.setOnClickListener(this);
	    layoutCall.setOnClickListener(this);
        layoutBack.setOnClickListener(this);

	    // Bound to the looper of the thread running onCreate, which is the main thread, so the
	    // slideshow thread can post page changes to the UI.
	    handler = new Handler();
	    vp_loopview = (LoopViewPager)findViewById(R.id.view);
	    // Must follow the vp_loopview lookup, because setViewPagerAdapter sets the adapter on it.
	    setViewPagerAdapter(setInputImg());
	    svLayout = (ScrollView) findViewById(R.id.sv_layout);

        // Both adapters wrap the field lists, so the clear-and-add plus notifyDataSetChanged in
        // sendMsg updates the visible rows.
        issueAdapter = setIssuAdapter();
        listViewBoard.setAdapter(issueAdapter);
        noticeAdapter = setNoticeAdapter();
        listViewNotic.setAdapter(noticeAdapter);

	    // Hook run last in onCreate, after every view is bound.
	    setTitleImg();
    }
	
	/**
	 * Images for the pager. This version returns an empty list, so setViewPagerAdapter shows its
	 * error toast and builds no pager, indicator or slideshow runnable.
	 */
	protected ArrayList<Integer> setInputImg(){
		ArrayList<Integer> inputImg = new ArrayList<>();
		return inputImg;
	}

    /**
     * URL picks both the XML body and, in onResponse, how the reply is handled. params is the
     * board type ("1" notice, "4" issue) for GetNoticeList and "seq/subject" for GetNoticeInfo;
     * other URLs ignore it. Each call shows the progress indicator, and every callback dismisses
     * it on the main thread.
     */
    protected void sendMsg(final String URL, String params){
        showProgress(MainActivity.this);

	    // URL is a path appended to AppData.HOST.
	    String serverUrl = AppData.HOST + URL;

        StringWriter stringWriter = null;
        if(URL.equalsIgnoreCase(XmlMessage.GetNoticeList)){
		    // The board type in params is the second argument; the first is a fixed "1".
		    stringWriter = xmlMessage.sendNoticeList("1", params);
        }else if(URL.equalsIgnoreCase(XmlMessage.GetNoticeInfo)){
	        // Only the part before the first "/" is the sequence. For example, "12/A/B" sends
	        // "12".
	        String seq = params.split("/")[0];
	        stringWriter = xmlMessage.sendBoardContentsInfo(seq);
        }else{
	        // Any other URL, such as GetRecentSearchList from onResume, sends only the user
	        // sequence.
	        stringWriter = xmlMessage.sendUserInfo(userSeq);
        }

        HttpConnect conn = new HttpConnect();
	    conn.setConnectUrl(serverUrl);
        conn.setParams(stringWriter);
	    // Each callback is moved onto the main looper before it touches views or the progress
	    // indicator.
	    conn.connectXmlPost(new HttpCallback() {
		    @Override
		    public void onFailure(int statusCode, String response) {
                // Status failures only log and close the progress indicator; no toast is shown.
                CustomLog.d("onFailure");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			    @Override
			    public void run() {
				    dismissProgress();
			    }
		    }, 0);
		    }

		    @Override
		    public void onFailure(final String str) {
			    // Message failures also show the received text as a toast.
			    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				    @Override
				    public void run() {
					    dismissProgress();
					    sendToast(MainActivity.this, str);
				    }
			    }, 0);
		    }

		    @Override
			public void onResponse(final String response) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
	                    try {
		                    // Dismissed first so the indicator closes even if the parsing below
		                    // throws into the catch.
		                    dismissProgress();

                            if(URL.equals(XmlMessage.GetRecentSearchList)){
                            // The list is reversed after parsing, so lookups from the end read the
                            // server's first rows. A reply [A,B,C,D] becomes [D,C,B,A], and the
                            // first, second and third slots read indexes 3, 2 and 1, which are A,
                            // B and C.
                            recentlyList = xmlMessage.recvRecentSearchModel(response);
                                CustomLog.d("data.size => " + recentlyList.size());
                            Collections.reverse(recentlyList);

                            // All three slots are reset to their placeholder icons first, so a
                            // shorter reply than last time hides the old center rows.
                            ivFirstCenter.setVisibility(View.VISIBLE);
	                        ivSecondCenter.setVisibility(View.VISIBLE);
                            ivThirdCenter.setVisibility(View.VISIBLE);

	                        layoutFirstCenter.setVisibility(View.GONE);
                            layoutSecondCenter.setVisibility(View.GONE);
                            layoutThirdCenter.setVisibility(View.GONE);

                            // Clamped to 3. With 0 rows no branch below runs and only the
                            // placeholders stay visible.
                            int dataCount = recentlyList.size();
                            if(dataCount >= 3){
                                dataCount = 3;
                            }

                            if(dataCount == 3){
	                            ivFirstCenter.setVisibility(View.GONE);
	                            ivSecondCenter.setVisibility(View.GONE);
                                ivThirdCenter.setVisibility(View.GONE);

                                layoutFirstCenter.setVisibility(View.VISIBLE);
                                layoutSecondCenter.setVisibility(View.VISIBLE);
                                layoutThirdCenter.setVisibility(View.VISIBLE);

                                String name3 = recentlyList.get(recentlyList.size() - 3).get(XmlMessage.InstitutionName) + "";
                                String address3 = recentlyList.get(recentlyList.size() - 3).get(XmlMessage.SigunguName) + "";
                                tvThirdCenterName.setText(name3);
                                tvThirdCenterAddress.setText(address3);

                                String name2 = recentlyList.get(recentlyList.size() - 2).get(XmlMessage.InstitutionName) + "";
                                String address2 = recentlyList.get(recentlyList.size() - 2).get(XmlMessage.SigunguName) + "";
                                tvSecondCenterName.setText(name2);
	                            tvSecondCenterAddress.setText(address2);

                                String name1 = recentlyList.get(recentlyList.size() - 1).get(XmlMessage.InstitutionName) + "";
                                String address1 = recentlyList.get(recentlyList.size() - 1).get(XmlMessage.SigunguName) + "";
                                tvFirstCenterName.setText(name1);
                                tvFirstCenterAddress.setText(address1);
                            }else if(dataCount == 2){
	                            ivFirstCenter.setVisibility(View.GONE);
	                            ivSecondCenter.setVisibility(View.GONE);

                                layoutFirstCenter.setVisibility(View.VISIBLE);
                                layoutSecondCenter.setVisibility(View.VISIBLE);

                                String name2 = recentlyList.get(recentlyList.size() - 2).get(XmlMessage.InstitutionName) + "";
                                String address2 = recentlyList.get(recentlyList.size() - 2).get(XmlMessage.SigunguName) + "";
                                tvSecondCenterName.setText(name2);
	                            tvSecondCenterAddress.setText(address2);

                                String name1 = recentlyList.get(recentlyList.size() - 1).get(XmlMessage.InstitutionName) + "";
                                String address1 = recentlyList.get(recentlyList.size() - 1).get(XmlMessage.SigunguName) + "";
                                tvFirstCenterName.setText(name1);
	                            tvFirstCenterAddress.setText(address1);
                            }else if(dataCount == 1){
	                            ivFirstCenter.setVisibility(View.GONE);
                                layoutFirstCenter.setVisibility(View.VISIBLE);

                                String name1 = recentlyList.get(recentlyList.size() - 1).get(XmlMessage.InstitutionName) + "";
                                String address1 = recentlyList.get(recentlyList.size() - 1).get(XmlMessage.SigunguName) + "";
                                tvFirstCenterName.setText(name1);
	                            tvFirstCenterAddress.setText(address1);
                            }

                            // Captured for the listeners below, which replace the listener set on
                            // these layouts in onCreate.
                            final int finalDataCount = dataCount;
                            layoutFirstCenter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(finalDataCount >= 1){
	                                    // size()-1 is the first server row, which matches the
	                                    // first slot's text.
	                                    String institutionSeq = recentlyList.get((recentlyList.size() - 1)).get(XmlMessage.InstitutionSeq) + "";
	                                    startIntentActivity(CenterDetatilActivity.class, institutionSeq);
                                    }
                                }
                            });

                                // This slot is shown only when dataCount is 2 or 3, which keeps
                                // size()-2 in range.
                                layoutSecondCenter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(finalDataCount >= 1){
	                                        String institutionSeq = recentlyList.get((recentlyList.size() - 2)).get(XmlMessage.InstitutionSeq) + "";
	                                        startIntentActivity(CenterDetatilActivity.class, institutionSeq);
                                        }
                                    }
                                });

                                // This slot is shown only when dataCount is 3, which keeps
                                // size()-3 in range.
                                layoutThirdCenter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(finalDataCount >= 1){
	                                        String institutionSeq = recentlyList.get((recentlyList.size() - 3)).get(XmlMessage.InstitutionSeq) + "";
	                                        startIntentActivity(CenterDetatilActivity.class, institutionSeq);
                                        }
                                    }
                                });
                            } else if(URL.equals(XmlMessage.GetNoticeList)){
                                // Board type "1" is the notice board. Its reply fills noticeList
                                // and then requests board type "4".
                                if(params.equalsIgnoreCase("1")){
	                                ArrayList<HashMap<Object, Object>> noticeItem = xmlMessage.recvNoticeModel(response);
	                                // A null or empty reply only hides the more link and leaves
	                                // the previous rows in noticeList.
	                                if(noticeItem != null){
		                                int dataCount = noticeItem.size();
		                                if(dataCount > 0){
			                                // Copies the first min(count, 4) rows in reply order.
			                                // For example, 6 rows keep indexes 0 to 3.
			                                noticeList.clear();
			                                if(dataCount == 1){
				                                noticeList.add(noticeItem.get(0));
			                                }else if(dataCount == 2){
				                                noticeList.add(noticeItem.get(0));
				                                noticeList.add(noticeItem.get(1));
			                                }else if(dataCount == 3){
				                                noticeList.add(noticeItem.get(0));
				                                noticeList.add(noticeItem.get(1));
				                                noticeList.add(noticeItem.get(2));
			                                }else if(dataCount >= 4){
				                                noticeList.add(noticeItem.get(0));
				                                noticeList.add(noticeItem.get(1));
				                                noticeList.add(noticeItem.get(2));
				                                noticeList.add(noticeItem.get(3));
			                                }
		                                }else{
			                                tvNoticeMore.setVisibility(View.INVISIBLE);
		                                }
	                                }else {
		                                tvNoticeMore.setVisibility(View.INVISIBLE);
	                                }

	                                // Runs even when nothing was copied, redrawing the existing
	                                // rows.
	                                noticeAdapter.notifyDataSetChanged();

	                                // 이어서 이슈 게시글 목록 요청
	                                sendMsg(XmlMessage.GetNoticeList, "4");
                                }else if(params.equalsIgnoreCase("4")){
	                                // Board type "4" is the issue board and the last request in
	                                // the chain.
	                                ArrayList<HashMap<Object, Object>> issueItem = xmlMessage.recvNoticeModel(response);
	                                if(issueItem != null){
		                                int dataCount = issueItem.size();
		                                if(dataCount > 0){
                                            // Applies the same four-row cap as the notice list.
                                            issueList.clear();
                                            if(dataCount == 1){
			                                issueList.add(issueItem.get(0));
		                                }else if(dataCount == 2){
			                                issueList.add(issueItem.get(0));
			                                issueList.add(issueItem.get(1));
		                                }else if(dataCount == 3){
			                                issueList.add(issueItem.get(0));
			                                issueList.add(issueItem.get(1));
			                                issueList.add(issueItem.get(2));
		                                }else if(dataCount >= 4){
			                                issueList.add(issueItem.get(0));
			                                issueList.add(issueItem.get(1));
			                                issueList.add(issueItem.get(2));
			                                issueList.add(issueItem.get(3));
		                                }
		                                }else {
		                                	tvIssueMore.setVisibility(View.INVISIBLE);
		                                }
	                                }else {
		                                tvIssueMore.setVisibility(View.INVISIBLE);
	                                }

                                    // Each adapter is notified in its own response, so the notice
                                    // rows show whether or not the issue request answers.
                                    issueAdapter.notifyDataSetChanged();
									// Scrolls the page back to the top once the issue list, the
									// last of the chain, is filled.
									svLayout.scrollTo(0, 0);
                                }

                            } else if(URL.equals(XmlMessage.GetNoticeInfo)){
                                // A null or empty noticeItem makes the get(0) below throw. The
                                // catch logs it and no popup opens.
                                ArrayList<HashMap<Object, Object>> noticeItem = xmlMessage.recvNoticeModel(response);
	                            // Everything after the first "/" is the subject, which may
	                            // itself hold a "/".
	                            String subject = params.substring(params.indexOf("/") + 1);
	                            // Any open popup is dismissed and replaced, so only one post is
	                            // shown at a time.
	                            if(popup == null){
                                    popup = new BoardPopup(MainActivity.this);
                                }else {
	                                popup.dismiss();
	                                popup = null;
	                                popup = new BoardPopup(MainActivity.this);
                                }
                                popup.setSubject(subject+"");
	                            popup.setMsg(noticeItem.get(0).get(XmlMessage.Contents)+"");
	                            popup.show();
                            }
	                    }catch(Exception e){
		                    CustomLog.d("e.getMessage=> " + e.getMessage());
	                    }
                    }
                }, 0);
            }
        });
    }
	
	/**
	 * Rebuilds the dot indicator from scratch: img_cnt dots of 30 by 30 pixels with 20-pixel side
	 * margins, and only the dot at position uses the on drawable. With img_cnt 3 and position 1
	 * the row is off, on, off.
	 */
	protected void setCurrentImageIcon(int img_cnt, int position){
		layoutView.removeAllViews();
		ImageView[] icons = new ImageView[img_cnt];
		for(int i = 0; i < img_cnt; i++){
			icons[i] = new ImageView(this);
			icons[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if(i == position){
				icons[i].setBackgroundResource(R.drawable.icon_checker_black_on);
			}else{
				icons[i].setBackgroundResource(R.drawable.icon_checker_black_off);
			}
			// These fixed params replace the MATCH_PARENT ones set above.
			icons[i].setLayoutParams(new LinearLayout.LayoutParams(30, 30));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)icons[i].getLayoutParams();
			params.rightMargin = 20;
			params.leftMargin = 20;
			icons[i].setLayoutParams(params);
			layoutView.addView(icons[i]);
		}
	}

	/**
	 * Builds the pager only once. When data is empty or an adapter already exists, it just shows a
	 * toast and leaves runnable as it was.
	 */
	protected void setViewPagerAdapter(final ArrayList<Integer> data){
		if(data != null && data.size() > 0){
			setCurrentImageIcon(data.size(), 0);
			if(mLoopPagerAdapter == null) {
				mLoopPagerAdapter = new LoopPagerAdapter(getApplicationContext(), data);
				vp_loopview.setAdapter(mLoopPagerAdapter);
				vp_loopview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageScrollStateChanged(int state) { }
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
					// A user swipe resyncs mPosition, so the slideshow continues from the page the
					// user picked.
					public void onPageSelected(int position) {
						mPosition = position;
						setCurrentImageIcon(data.size(), mPosition);
					}
				});
				// Slideshow body for the background thread. Every 5 seconds it posts a page change
				// to the main thread, then advances mPosition, wrapping to 0 only after it reaches
				// the adapter count. With a count of 3 the sequence is 1, 2, 3, 0, 1.
				runnable = new Runnable(){
					public void run() {
						while(Animation){
							try{
								Thread.sleep(5000);
							}catch (InterruptedException e){
								CustomLog.e("Thread wait error");
								// Interrupted by onPauseImageThread: this thread ends, and a
								// resume starts a new one.
								return;
							}
							handler.post(new Runnable(){
								@Override
								public void run(){
									// Reads mPosition when this runs on the main thread, not when
									// it was posted.
									vp_loopview.setCurrentItem(mPosition);
								}
							});
							if(mPosition < vp_loopview.getAdapter().getCount()){
								mPosition++;
							}
							else{
								mPosition = 0;
							}
						}
					}
				};

			}else{
				sendToast(this, "view pager error");
			}
		}else{
			sendToast(this, "view pager error");
		}
	}

	protected void onPauseImageThread(){
		// The flag is cleared before the interrupt so the loop ends. The interrupt ends the thread at
		// its sleep, before it posts another page change.
		Animation = false;
		// Dropping the reference lets onResumeImageThread start a fresh thread.
		if(thread != null){
			thread.interrupt();
			thread = null;
		}
	}
	
	/**
	 * The flag must be true before start, or the loop would exit at its first check. A thread
	 * starts only when none is held, so a second resume without a pause adds no second thread.
	 */
	protected void onResumeImageThread(){
		Animation = true;
		if(thread == null){
			thread = new Thread(runnable);
			thread.start();
		}
	}
  
  	/**
  	 * Empty hook called at the end of onCreate; ivTitleImg is bound but not set here.
  	 */
  	protected void setTitleImg(){
  	
    }

    /**
     * Builds the issue list adapter over issueList and also stores it in issueAdapter. Rows reuse
     * convertView through the BoardHolder kept in the view tag. They show only the title; the date
     * is set but INVISIBLE, so it still takes space. A tap fetches that post through GetNoticeInfo
     * as "seq/title".
     */
    protected HashMapArrayAdapter setIssuAdapter(){
        issueAdapter = new HashMapArrayAdapter(MainActivity.this, issueList, new HashMapArrayAdapter.CustomListView(){
            @Override
            public View listLayout(int position, View convertView, ViewGroup parent){
                final HashMap<Object, Object> map = issueList.get(position);
                final BoardHolder holder;
	            View view;
                if(convertView == null){
                    holder = new BoardHolder(MainActivity.this);
                    view = holder.initHolder();
                    view.setTag(holder);
                }else{
                    view = convertView;
                    holder = (BoardHolder)view.getTag();
                }
                // Missing keys render as the text "null" through string concatenation.
                final String seq = map.get(XmlMessage.NoticeSeq)+"";
                final String subject = map.get(XmlMessage.Title)+"";
                String body = map.get(XmlMessage.Contents)+"";
                String date = map.get(XmlMessage.RegistDate)+"";
                holder.tvTitle.setText(""+subject);
                holder.tvDate.setText(""+date);
                holder.tvDate.setVisibility(View.INVISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
	                    sendMsg(XmlMessage.GetNoticeInfo, seq+"/"+subject);
                    }
                });
                return view;
            }
        });
        return issueAdapter;
    }

    /**
     * Same row binding as setIssuAdapter, over noticeList.
     */
    protected HashMapArrayAdapter setNoticeAdapter(){
        noticeAdapter = new HashMapArrayAdapter(MainActivity.this, noticeList, new HashMapArrayAdapter.CustomListView(){
            @Override
            public View listLayout(int position, View convertView, ViewGroup parent){
                final HashMap<Object, Object> map = noticeList.get(position);
                final BoardHolder holder;
	            View view;
                if(convertView == null){
                    holder = new BoardHolder(MainActivity.this);
                    view = holder.initHolder();
                    view.setTag(holder);
                }else{
                    view = convertView;
                    holder = (BoardHolder)view.getTag();
                }
                final String seq = map.get(XmlMessage.NoticeSeq)+"";
                final String subject = map.get(XmlMessage.Title)+"";
                String date = map.get(XmlMessage.RegistDate)+"";
                holder.tvTitle.setText(""+subject);
                holder.tvDate.setText(""+date);
                holder.tvDate.setVisibility(View.INVISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
			            sendMsg(XmlMessage.GetNoticeInfo, seq+"/"+subject);
                    }
                });
                return view;
            }
        });
        return noticeAdapter;
    }

	/**
	 * Restarts the slideshow and reloads both sections on every resume, not just the first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		onResumeImageThread();
        sendMsg(XmlMessage.GetRecentSearchList, "");
        sendMsg(XmlMessage.GetNoticeList, "1");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the slideshow thread so it posts no page changes while the activity is paused.
		onPauseImageThread();
	}

	/**
	 * The type parameter means something different for each destination: the search mode for
	 * SearchActivity, the board type for NoticeBoardActivity, the institution sequence for
	 * CenterDetatilActivity, and nothing otherwise. Integer.parseInt throws NumberFormatException
	 * if a search or board type is not numeric. Any other class starts nothing.
	 */
	protected void startIntentActivity(Class<?> cls, String type){
        intent = new Intent(MainActivity.this, cls);
		intent.putExtra(XmlMessage.UserSeq, userSeq);
		intent.putExtra(AppData.CARE_TYPE, this.type);
        if(cls == CategoryActivity.class){
            startActivity(intent);
            // Only the CategoryActivity route finishes this screen, as onBackPressed does.
            finish();
        }else if(cls == DaumMapvViewActivity.class){
	        startActivity(intent);
        }else if(cls ==  SearchActivity.class){
            intent.putExtra(AppData.SEARCH_TYPE, Integer.parseInt(type));
            startActivity(intent);
        }else if(cls == NoticeBoardActivity.class){
            intent.putExtra(AppData.BOARD_TYPE, Integer.parseInt(type));
	        if(type.equalsIgnoreCase("4")){
		        // The preview rows, at most four, go along as a Serializable extra.
		        intent.putExtra("BoardList", issueList);
	        }else if(type.equalsIgnoreCase("1")){
		        intent.putExtra("BoardList", noticeList);
	        }
            startActivity(intent);
        }else if(cls == CenterDetatilActivity.class){
            intent.putExtra(XmlMessage.InstitutionSeq, type);
            // Search type is fixed at 4 whenever a center detail screen is opened.
            intent.putExtra(AppData.SEARCH_TYPE, 4);
            startActivity(intent);
        }
    }
	
	@Override
	public void onClick(View view) {
		if(view == layoutBack){
            startIntentActivity(CategoryActivity.class, "");
		}else if(view == ivFindMe){
			// The "4" reaches startIntentActivity, but the map branch adds no extra from it.
			startIntentActivity(DaumMapvViewActivity.class, "4");
		}else if(view == ivFindMap){
            startIntentActivity(SearchActivity.class, "1");
        }else if(view == ivFindSubway){
            startIntentActivity(SearchActivity.class, "2");
        }else if(view == ivFindName){
            startIntentActivity(SearchActivity.class, "3");
        }else if (view == ivCall) {
            // ACTION_CALL places the call directly and needs the CALL_PHONE permission; the number
            // is URI-encoded after "tel:".
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + android.net.Uri.encode(AppData.CALL_NUMBER)));
            startActivity(intent);
        }else if(view == layoutCall){
            // Places the same call as ivCall, for the layout around it.
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + android.net.Uri.encode(AppData.CALL_NUMBER)));
            startActivity(intent);
        }else if(view == tvIssueMore){
            if(issueList != null) {
                if(issueList.size() > 0){
                    // TotalCount is read from the first row and must parse as an int. The full
                    // board opens only when the server total is above the 4 rows shown here;
                    // otherwise a toast says there is nothing more to load.
                    int count = Integer.parseInt(""+issueList.get(0).get(XmlMessage.TotalCount));
                    if(count > 4){
	                    startIntentActivity(NoticeBoardActivity.class, "4");
                    }else{
	                    sendToast(MainActivity.this, "더 이상 불러올 게시글이 없습니다.");
                    }
                }else {
                	sendToast(MainActivity.this, "더 이상 불러올 게시글이 없습니다.");
                }
            }
        }else if(view == tvNoticeMore){
            if(noticeList != null) {
                if(noticeList.size() > 0){
                    // Same TotalCount rule as the issue branch: a total above 4 opens board type
                    // 1, otherwise a toast is shown.
                    int count = Integer.parseInt(""+noticeList.get(0).get(XmlMessage.TotalCount));
                    if(count > 4){
                        startIntentActivity(NoticeBoardActivity.class, "1");
                    }else{
                        sendToast(MainActivity.this, "더 이상 불러올 게시글이 없습니다.");
                    }
                }else {
                    sendToast(MainActivity.this, "더 이상 불러올 게시글이 없습니다.");
                }
            }
        }else if(view == ivCareMore) {
	        // Opens AppData.CAREMORE_URL with ACTION_VIEW.
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.CAREMORE_URL));
	        startActivity(intent);
        }

	}

    /**
     * Back returns to CategoryActivity with the user sequence, user type and certification flag,
     * then finishes. The layoutBack route instead sends the user sequence and care type.
     */
    @Override
    public void onBackPressed(){
        intent = new Intent(MainActivity.this, CategoryActivity.class);
	    intent.putExtra(XmlMessage.UserSeq, userSeq);
        intent.putExtra(XmlMessage.UserType, userType);
        intent.putExtra(XmlMessage.IsCertification, isCertification);
        startActivity(intent);
        finish();
    }
}
