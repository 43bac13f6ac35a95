/*
 * Lets the user pick one of five care categories and opens MainActivity with the chosen type plus
 * the user's seq, type and certification flag; a bottom bar opens CertificationActivity with the
 * same three values. A looping banner ViewPager is advanced by a background thread that onResume
 * starts and onPause stops; the thread and the main thread share the volatile flag Animation and
 * the page index mPosition. Each resume also checks runtime permissions and, if any of four is
 * denied, shows a popup whose button asks for them. sendMsg posts the user's info as XML and, for
 * a UserTypeCheck reply, updates userType and isCertification, which later clicks pass on.
 */
package com.garvilix.santamaria.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.loopviewpager.LoopPagerAdapter;
import com.garvilix.santamaria.loopviewpager.LoopViewPager;
import com.garvilix.santamaria.popup.CallPopup;
import com.garvilix.santamaria.popup.PermissionPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Calls inherited helpers (showProgress, dismissProgress, sendToast) and serves as the shared
 * click listener for the five category images.
 */
public class CategoryActivity extends BasicFragmentActivity implements View.OnClickListener {

    /**
     * Reused by onClick and onBackPressed for each navigation; it is rebuilt every time, so no
     * extras carry over between uses.
     */
    private Intent intent;
    private ImageView ivVisitCenter, ivProtectionCenter, ivCareCenter, ivAlzCenter, ivAcademy;
    private LinearLayout layoutCertification;
    private RelativeLayout layoutAdvice;
    private CallPopup callPopup;
    private PermissionPopup popup;

    private ArrayList<HashMap<Object, Object>> centerList;
    private ArrayList<HashMap<Object, Object>> subwayList;

    private XmlMessage xmlMessage;
    /**
     * Stays 0 until a UserTypeCheck reply is parsed in sendMsg, and is then forwarded to
     * CertificationActivity and MainActivity.
     */
    private int userType = 0;
    /**
     * Never null after onCreate, because a missing extra is replaced with an empty string.
     */
    private String userSeq = "";
    private boolean isCertification = false;
    /**
     * The banner auto-slide thread; it is null while no thread runs, is set in onResumeImageThread
     * and is cleared in onPauseImageThread.
     */
    private Thread thread;

    // 배너 이미지 관련
    private volatile int mPosition = 1;
    /**
     * Created on the main thread in onCreate, so it is bound to the main looper; the banner thread
     * posts page changes through it because the ViewPager must only be touched on the UI thread.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * Volatile so the banner loop sees the false written by onPause without extra locking.
     */
    private volatile boolean Animation = false; // 배너 광고 애니메이션
    private LoopViewPager vp_loopview = null;
    private LoopPagerAdapter mLoopPagerAdapter = null;

    /**
     * permission check
     */
    private int permissionLocation = 0;
    /**
     * The permission fields hold the last checkSelfPermission result, either PERMISSION_GRANTED or
     * PERMISSION_DENIED.
     */
    private int permissionReadExternal = 0;
    private int permissionWriteExternal = 0;
    private int permissionCallPhone = 0;
    private int permissionReadPhoneState = 0;
    private int permissionReadPhoneNumber = 0;
    private int permissionAceessFineLocation = 0;
    /**
     * Used as the request code, so its value ties requestPermissions to the branch in
     * onRequestPermissionsResult.
     */
    public int PERMISSION_SUCCESS = 0;

    /**
     * custom font setting
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated here pick up Typekit's custom fonts.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Both values come from the launching intent; a missing certification flag defaults to
        // false.
        userSeq = getIntent().getStringExtra(XmlMessage.UserSeq);
        isCertification = getIntent().getBooleanExtra(XmlMessage.IsCertification, false);
        xmlMessage = new XmlMessage();

        if(userSeq == null){
            userSeq = "";
        }

        ivVisitCenter = findViewById(R.id.iv_visit_service);
        ivProtectionCenter = findViewById(R.id.iv_protection_center);
        ivCareCenter = findViewById(R.id.iv_care_center);
        ivAlzCenter = findViewById(R.id.iv_alz_center);
        ivAcademy = findViewById(R.id.iv_academy);
        layoutCertification = findViewById(R.id.layout_bottom_certification);

        ivVisitCenter.setOnClickListener(this);
        ivProtectionCenter.setOnClickListener(this);
        ivCareCenter.setOnClickListener(this);
        ivAlzCenter.setOnClickListener(this);
        ivAcademy.setOnClickListener(this);
        // Passes the same three user values as the category clicks, without finishing this
        // activity, so back returns here.
        layoutCertification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryActivity.this, CertificationActivity.class);
                intent.putExtra(XmlMessage.UserSeq, userSeq);
                intent.putExtra(XmlMessage.UserType, userType);
                intent.putExtra(XmlMessage.IsCertification, isCertification);
                startActivity(intent);
            }
        });

        // 배너 이미지 설정
        handler = new Handler();
        vp_loopview = findViewById(R.id.view);
        // Builds the banner list and sets up the adapter, touch handling and the auto-slide
        // runnable that onResume starts.
        setViewPagerAdapter(setInputImg()); //이미지 세팅

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner restarts after each pause and the permission popup
        // reappears until the four checked permissions are granted.
        onResumeImageThread();
        checkAllowPermissions();
    }

    protected void checkAllowPermissions() {
        CustomLog.d("PERMISSION_ALLOW");
        permissionReadExternal = ContextCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionLocation = ContextCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionCallPhone = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        permissionReadPhoneState = ContextCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.READ_PHONE_STATE);
        permissionReadPhoneNumber = ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.READ_PHONE_NUMBERS);
        permissionAceessFineLocation = ContextCompat.checkSelfPermission(getApplicationContext()
                , Manifest.permission.ACCESS_FINE_LOCATION);

        // Only these four results decide whether to prompt, while the request below asks for six
        // permissions.
        if(permissionLocation == PackageManager.PERMISSION_DENIED ||
                permissionCallPhone == PackageManager.PERMISSION_DENIED ||
                permissionReadExternal == PackageManager.PERMISSION_DENIED ||
                permissionReadPhoneState == PackageManager.PERMISSION_DENIED){
            // A new popup is built for each check; its button dismisses it before the system
            // permission dialog appears.
            popup = new PermissionPopup(this);
            popup.setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();

                    // The request code PERMISSION_SUCCESS (0) must match the requestCode test in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(CategoryActivity.this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_PHONE_NUMBERS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, PERMISSION_SUCCESS);
                }
            });
            popup.show();
        }
    }

    /**
     * 권한 요청 리턴
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CustomLog.d("onRequestPermissionsResult");
        // Only replies for this request code are handled. grantResults is read at the same index
        // as permissions, and only coarse location and external storage are logged; nothing else
        // changes here.
        if (requestCode == PERMISSION_SUCCESS) {
            CustomLog.d("permissions.length => " + permissions.length);
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        CustomLog.d("permission granted1");
                    } else {
                        CustomLog.d("permission denied1");
                    }
                }
                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        CustomLog.d("permission granted2");
                    } else {
                        CustomLog.d("permission denied2");
                    }
                }
            }
        }
    }

    /*******************************************************************************************
     *
     * HTTP
     *
     * *****************************************************************************************/
    protected void sendMsg(final String URL) {
        // The progress dialog is dismissed on a coded failure or after a UserTypeCheck reply
        // parses.
        showProgress(this);
        String Host = AppData.HOST;
        // The endpoint path is appended to the host, for example AppData.HOST followed by
        // XmlMessage.UserTypeCheck.
        Host += URL;

        // The request body is built from userSeq alone, so an empty seq still yields a message.
        StringWriter sw = xmlMessage.sendUserInfo(userSeq);

        HttpConnect httpConnect = null;
        httpConnect = new HttpConnect();
        httpConnect.setConnectUrl(Host);
        httpConnect.setParams(sw);

        // Every callback hands its work to the main looper because it touches UI such as the
        // progress dialog or a toast.
        httpConnect.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int code, String msg) {
                CustomLog.d("onFailure");

                // A delay of 0 runs the dismissal on the next main loop turn.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                }, 0L);
            }

            @Override
            public void onFailure(final String result) {
                // This failure variant only shows the returned text as a toast.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToast(CategoryActivity.this, result);
                    }
                }, 0L);
            }

            @Override
            public void onResponse(final String xml) {
                // Parsing waits 1000 ms on the main thread before it runs.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Object[] args = null;

                        try {
                            // Replies for any other URL are ignored.
                            if (URL.equals(XmlMessage.UserTypeCheck)) {
                                args = xmlMessage.recvResultModel(xml);
                                if(args == null){
                                    CustomLog.d("UserTypeCheck fail");
                                } else {
                                    // Appending "" turns a null element into the string "null".
                                    // parseBoolean is true only for "true", ignoring case, so "Y"
                                    // gives false. If parseInt then throws, isCertification is
                                    // already updated, userType is not, and the catch below only
                                    // logs the error.
                                    isCertification = Boolean.parseBoolean(args[1] + "");
                                    userType = Integer.parseInt(args[2] + "");
                                    dismissProgress();
                                }
                            }
                        } catch (Exception e) {
                            CustomLog.d("e.getMessage=> " + e.getMessage());
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Stays empty when the clicked view matches none of the five images.
        String carType = "";

        if (view == ivVisitCenter){
            carType = AppData.VISIT_CENTER;
        } else if (view == ivProtectionCenter){
            carType = AppData.PROTECTION_CENTER;
        } else if (view == ivCareCenter){
            carType = AppData.CARE_CENTER;
        } else if (view == ivAlzCenter){
            carType = AppData.ALZ_CENTER;
        } else if (view == ivAcademy){
            carType = AppData.ACADEMY;
        }

        // Finishing removes this screen from the back stack, so back from MainActivity skips it.
        intent = new Intent(this, MainActivity.class);
        intent.putExtra(AppData.CARE_TYPE, carType);
        intent.putExtra(XmlMessage.UserSeq, userSeq);
        intent.putExtra(XmlMessage.UserType, userType);
        intent.putExtra(XmlMessage.IsCertification, isCertification);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to IntroActiviy instead of the previous activity, and this screen is
        // finished.
        intent = new Intent(this, IntroActiviy.class);
        startActivity(intent);
        finish();
    }

    /*******************************************************************************************
     *
     * 배너 이미지 ( viewpager )
     *
     * *****************************************************************************************/
    private ArrayList<Integer> setInputImg() {

        // Returns a new list with no entries; setViewPagerAdapter treats an empty list as no data.
        ArrayList<Integer> sampleList = new ArrayList<>();
        return sampleList;
    }

    private void setViewPagerAdapter(ArrayList<Integer> list) {
        // Setup happens only once, when no adapter exists yet. A later call with data, or any call
        // with a null or empty list, shows the "no data" toast.
        if (list != null && list.size() > 0) {
            if (mLoopPagerAdapter == null) { // 처음 실행
                mLoopPagerAdapter = new LoopPagerAdapter(getApplicationContext(), list); // 어댑터 설정
                vp_loopview.setAdapter(mLoopPagerAdapter);

                // 배너 클릭 리스너
                vp_loopview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // On each finger lift, any open call popup is dismissed and a fresh one is
                        // shown. Returning true consumes every touch event, so the ViewPager's own
                        // touch handling does not receive them.
                        if(event.getAction() == MotionEvent.ACTION_UP){
                            if(callPopup == null){
                                callPopup = new CallPopup(CategoryActivity.this);
                            } else {
                                callPopup.dismiss();
                                callPopup = null;
                                callPopup = new CallPopup(CategoryActivity.this);
                            }
                            callPopup.show();
                        }
                        return true;
                    }
                });

                vp_loopview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Records the selected page so the auto-slide continues from wherever a
                        // swipe or a timed step left it.
                        mPosition = position;
                        handler.post(() -> {
                        });
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                // 배너 자동 슬라이드
                runnable = new Runnable() {
                    public void run() {
                        // Runs on the banner thread while Animation is true. An interrupt from
                        // onPause ends this thread, so a quick resume leaves only its new one.
                        while (Animation) {
                            try {
                                // sleep is static, so it pauses the banner thread itself for 5
                                // seconds between steps.
                                thread.sleep(5000); // 5초 대기
                            } catch (InterruptedException e) {
                                CustomLog.e("Thread wait error");
                                return;
                            }
                            // Only the page change is posted to the main thread; the index update
                            // below stays on the banner thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // viewpager 설정
                                    vp_loopview.setCurrentItem(mPosition);
                                }
                            });
                            // The index counts up to the adapter count before it resets; with a
                            // count of 4 the steps are 3, 4, 0, 1.
                            if (mPosition < vp_loopview.getAdapter().getCount()) {
                                mPosition++;
                            } else {
                                mPosition = 0;
                            }
                        }
                    }
                };
            } else {
                Toast.makeText(getApplicationContext(), "no data", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "no data", Toast.LENGTH_SHORT).show();
        }
    }

    // 이미지 배너 스레드 off
    private void onPauseImageThread() {
        // The flag is cleared before the interrupt so the loop also stops if the interrupt lands
        // outside sleep.
        this.Animation = false;

        if (this.thread != null) {
            // Interrupting wakes the sleep with InterruptedException, which makes the runnable
            // return.
            thread.interrupt();
            thread = null;
        }
    }

    // 이미지 배너 스레드 on
    private void onResumeImageThread() {
        this.Animation = true;

        // A thread starts only if none exists. If setViewPagerAdapter never created the runnable,
        // the thread gets a null target and ends at once without doing anything.
        if (this.thread == null) {
            thread = new Thread(runnable);
            thread.start();
        }
    }

    @Override
    protected void onPause() {
        // Stops the banner thread whenever the activity leaves the foreground, matching the start
        // in onResume.
        super.onPause();
        onPauseImageThread();
    }
}
