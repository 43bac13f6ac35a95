/*
 * Shows an intro screen with a looping image pager, a row of page indicator icons, a start button
 * that opens LoginActivity and an underlined link that opens the terms popup. onCreate builds the
 * pager through setViewPagerAdapter, which also creates the auto-advance runnable. onResume starts
 * a background thread running that runnable and onPause stops it, so the runnable has to exist
 * before the first onResume. The background thread and the page listener share mPosition, and both
 * post their view changes to the handler made on the main thread. A second back press within
 * AppData.FINISH_INTERVAL_TIME closes the screen.
 */
package com.garvilix.santamaria.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.kakao.util.maps.helper.Utility;
import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.loopviewpager.LoopPagerAdapter;
import com.garvilix.santamaria.loopviewpager.LoopViewPager;
import com.garvilix.santamaria.popup.AuthPopup;
import com.garvilix.santamaria.popup.ClausePopup;
import com.garvilix.santamaria.popup.PermissionPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.DeviceCheckUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class IntroActiviy extends BasicFragmentActivity {
    /**
     * Next page the auto-advance loop will show; onPageSelected also overwrites it. Starting at 1
     * makes the first tick, 5 seconds after resume, call setCurrentItem(1).
     */
    private int mPosition = 1;
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * Loop flag for the auto-advance thread: onResumeImageThread sets it, onPauseImageThread
     * clears it, and the loop checks it once per 5-second cycle.
     */
    private boolean Animation = false;
    private LoopViewPager vp_loopview = null;
    private Thread thread;
    private LoopPagerAdapter mLoopPagerAdapter = null;
    private LinearLayout layoutView;
    private Button ivStart;
    private TextView tvText;
    /**
     * Epoch milliseconds of the last back press that showed the toast; 0 until the first press.
     */
    private long backPressedTime = 0;
    private XmlMessage xmlMessage;
    private PermissionPopup permissionPopup;
    private AuthPopup po;
    private ClausePopup popup;
    private DeviceCheckUtil dcu;

    private Window wm;
    private Display display;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Builds the activity on a context wrapped by TypekitContextWrapper, so views it inflates
        // go through that wrapper.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);
        xmlMessage = new XmlMessage();
        layoutView = (LinearLayout) findViewById(R.id.layout_icon);
        // A no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so runnables posted from the background loop run on the UI thread.
        handler = new Handler();
        vp_loopview = (LoopViewPager) findViewById(R.id.view);
        // Needs layoutView and handler assigned first: setViewPagerAdapter draws the indicator row
        // at once, and its listener posts to handler.
        setViewPagerAdapter(setInputImg());
        ivStart = (Button) findViewById(R.id.iv_start);
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntroActiviy.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        tvText = (TextView) findViewById(R.id.tv_intro_txt);
        // The label is wrapped in u tags and parsed as HTML so it shows underlined.
        tvText.setText(Html.fromHtml("<u>" + "이용약관" + "</u>"));
        tvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one ClausePopup is kept in the field; a repeat tap dismisses the old one
                // before a fresh one is built and shown.
                if (popup == null) {
                    popup = new ClausePopup(IntroActiviy.this);
                } else {
                    popup.dismiss();
                    popup = null;
                    popup = new ClausePopup(IntroActiviy.this);
                }
                popup.show();
            }
        });
    }

    /**
     * Derives layout sizes from the window. For example, with height 1920, a visible frame top of
     * 72 and a content top of 240, the title bar is 240 - 72 = 168 and the activity height is 1920
     * - 240 = 1680. It only logs the results.
     */
    private void getScreenSize() {
        wm = getWindow();
        //기기 종단의 화면 크기를 구합니다.
        display = getWindowManager().getDefaultDisplay();

        /*** 1. Window Width ***/
        int Window_Width = display.getWidth();

        /*** 2. Window Height ***/
        int Window_Height = display.getHeight();

        /*** 3. Status Bar + Title Bar ***/
        Rect rect = new Rect();
        wm.getDecorView().getWindowVisibleDisplayFrame(rect);
        // The content view's top sits below both the status bar and the title bar, so it equals
        // their combined height.
        int ActivityTop = wm.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        /*** 4. Status Bar 만의 높이 ***/
        int StatusBar_Height = rect.top;

        /*** 5. Title Bar 만의 높이 ***/
        int TitleBar_Height = ActivityTop - StatusBar_Height;

        /*** 6. Activity 만의 높이(Your ContentView Height) ***/
        int Activity_Height = Window_Height - ActivityTop;

        /*** 7. Activity 만의 넓이(Your ContentView Width) ***/
        int Activity_Width = Window_Width;

        CustomLog.d("===> " + new StringBuffer()
                .append("1. Window width : " + Window_Width + "\n")
                .append("2. Window Height : " + Window_Height + "\n")
                .append("3. Status and Title Bar Height : " + ActivityTop + "\n")
                .append("4. Status Bar Height : " + StatusBar_Height + "\n")
                .append("5. Title Bar Height : " + TitleBar_Height + "\n")
                .append("6. Activity Height(your View Height) : " + Activity_Height + "\n")
                .append("7. Activity width(your View width) : " + Activity_Width + "\n")
                .toString()
        );
    }
	
	public static String getKeyHash(final Context context) {
        // Returns null when no package info is found. Otherwise it hashes the first signature with
        // SHA and returns it as Base64 without line breaks. A later signature is tried only if the
        // digest algorithm is unavailable, and null comes back if every attempt fails.
        PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                CustomLog.d("Unable to get MessageDigest. signature=" + signature, e);
            }
        }
        return null;
    }

    /**
     * Each entry is a drawable resource id, and the list order is the page order.
     */
    private ArrayList<Integer> setInputImg() {
        ArrayList<Integer> inputDate = new ArrayList<Integer>();
        inputDate.add(R.drawable.intro_new_img01);
        inputDate.add(R.drawable.intro_new_img02);
        inputDate.add(R.drawable.intro_new_img03);
        return inputDate;
    }

    /**
     * Rebuilds the indicator row from scratch on each call. With total 3 and currentPosition 1 the
     * icons are off, on, off. If currentPosition is not in 0..total-1, every icon is off.
     */
    protected void setCurrentImageIcon(int total, int currentPosition) {
        layoutView.removeAllViews();

        ImageView[] ivArry = new ImageView[total];

        for (int i = 0; i < total; i++) {
            ivArry[i] = new ImageView(this);
            ivArry[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            if (i == currentPosition) {
                ivArry[i].setBackgroundResource(R.drawable.icon_new_on);
            } else {
                ivArry[i].setBackgroundResource(R.drawable.icon_new_off);
            }
            // Replaces the MATCH_PARENT params set above, so each icon ends up 60 by 30 pixels
            // with a 20-pixel margin on each side.
            ivArry[i].setLayoutParams(new LinearLayout.LayoutParams(60, 30));

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivArry[i].getLayoutParams();
            params.rightMargin = 20;
            params.leftMargin = 20;
            ivArry[i].setLayoutParams(params);

            layoutView.addView(ivArry[i]);
        }
    }

    /**
     * Null or empty data only shows the toast, so no adapter, listener or runnable is created. The
     * adapter and runnable are built only while mLoopPagerAdapter is still null.
     */
    private void setViewPagerAdapter(final ArrayList<Integer> data) {
        if (data != null && data.size() > 0) {
            setCurrentImageIcon(data.size(), 0);
            if (mLoopPagerAdapter == null) {
                mLoopPagerAdapter = new LoopPagerAdapter(getApplicationContext(), data);
                vp_loopview.setAdapter(mLoopPagerAdapter);
                vp_loopview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        mPosition = position;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setCurrentImageIcon(data.size(), mPosition);
                            }
                        });
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                // Auto-advances the pager every 5 seconds while the animation flag is set
                runnable = new Runnable() {
                    public void run() {
                        while (Animation) {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                CustomLog.e("Thread wait error");
                            }
                            // The pager may only be touched on the UI thread, so the page change
                            // is posted to the handler, with the page of this tick.
                            final int position = mPosition;
                            handler.post(new Runnable() {
                                public void run() {
                                    vp_loopview.setCurrentItem(position);
                                }
                            });
                            // mPosition is incremented while it is below the adapter count, so it
                            // can reach the count before it resets. With a count of 3 it goes 2 →
                            // 3, then 3 → 0.
                            if (mPosition < vp_loopview.getAdapter().getCount()) {
                                mPosition++;
                            } else {
                                mPosition = 0;
                            }
                        }
                    }
                };
            } else {
                // Reached when an adapter already exists; the existing adapter and runnable are
                // left as they are.
                Toast.makeText(getApplicationContext(), "no data", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "no data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing the flag ends the loop after its current cycle, and the interrupt cuts the 5-second
     * sleep short. Nulling the field lets the next resume start a new thread.
     */
    private void onPauseImageThread() {
        Animation = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * A thread is started only when none is held, so repeated resumes do not stack loops. If
     * runnable was never built, the thread's run returns at once.
     */
    private void onResumeImageThread() {
        Animation = true;
        if (thread == null) {
            thread = new Thread(runnable);
            thread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        onResumeImageThread();
    }

    @Override
    protected void onPause() {
        super.onPause();

        onPauseImageThread();
    }

    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        // The first press, with backPressedTime at 0, measures the whole epoch time and normally
        // lands in the toast branch. A press at t followed by one at t + 1000 finishes when
        // FINISH_INTERVAL_TIME is at least 1000. The 0 <= check sends a negative interval, from a
        // clock set back, to the toast branch.
        if (0 <= intervalTime && AppData.FINISH_INTERVAL_TIME >= intervalTime) {
            finish();
        } else {
            backPressedTime = tempTime;
            Toast.makeText(this, getString(R.string.back_press_alarm), Toast.LENGTH_SHORT).show();
        }
    }
}
