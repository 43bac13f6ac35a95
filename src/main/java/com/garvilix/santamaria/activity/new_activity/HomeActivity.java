/*
 * Home screen that loops an intro video, shows a survey-count badge from the server and sends each
 * tap to another screen or a popup. onCreate binds the views, points every click at one shared
 * onClick, adds text-colour touch feedback and checks permissions once. Each onResume restarts the
 * video, reads userSeq from the launching intent again and calls sendMsg. sendMsg posts an XML
 * request, and its response on the main thread sets tvCount and may open the caremore web page
 * once, driven by a stored preference flag. onClick forwards userSeq to most screens it opens.
 * Back press and the back layout both ask for confirmation before finishing.
 */
package com.garvilix.santamaria.activity.new_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.CheckPopup;
import com.garvilix.santamaria.popup.EventPopup;
import com.garvilix.santamaria.popup.PermissionPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.PrefUtil;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;

/*
    홈 화면
*/
public class HomeActivity extends BasicFragmentActivity implements View.OnClickListener {

    /**
     * Replaced from the intent extra on each onResume; until then it stays empty.
     */
    private String userSeq = "";

    private TextView tvCount;
    private RelativeLayout layoutBack, banner;
    private ImageView ivCommend;

    private Button btnPrivate, btnCommand, btnDirect, btnCaremore, btnLicense;
    /**
     * Shared by onClick and the sendMsg response; each writes a new Intent here before starting
     * it.
     */
    private Intent intent;

    private PrefUtil pref;
    /**
     * Refreshed from preferences after each survey-count response; a value containing "caremore"
     * opens the caremore page once.
     */
    private String caremore = "";    // 케어모어 진입
    private VideoView vvVideo;

    private XmlMessage xmlMessage;

    // 권한 관련
    private PermissionPopup popup;
    private CheckPopup checkPopup;
    private EventPopup event;

    private long backPressedTime = 0;

    /**
     * Each holds a ContextCompat.checkSelfPermission result, either PERMISSION_GRANTED (0) or
     * PERMISSION_DENIED (-1).
     */
    private int permissionLocation = 0;
    private int permissionReadExternal = 0;
    private int permissionWriteExternal = 0;
    private int permissionCallPhone = 0;
    private int permissionReadPhoneState = 0;
    private int permissionReadPhoneNumber = 0;
    private int permissionAceessFineLocation = 0;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only handles results
     * carrying this same code.
     */
    public int PERMISSION_SUCCESS = 0;

    // 폰트 적용을 위해
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(TypekitContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        pref = new PrefUtil(this);
        xmlMessage = new XmlMessage();

        tvCount = (TextView) findViewById(R.id.tv_count);

        layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        ivCommend = (ImageView) findViewById(R.id.iv_commend);
        banner = (RelativeLayout) findViewById(R.id.layout_banner);

        btnPrivate = (Button) findViewById(R.id.btn_private);
        btnCommand = (Button) findViewById(R.id.btn_command);
        btnDirect = (Button) findViewById(R.id.btn_direct);
        btnCaremore = (Button) findViewById(R.id.btn_caremore);

        btnLicense = (Button) findViewById(R.id.btn_license);

        vvVideo = (VideoView) findViewById(R.id.vv_video);
        // Restarting on completion makes the intro video play in a loop.
        vvVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                vvVideo.start();
            }
        });

        layoutBack.setOnClickListener(this);
        banner.setOnClickListener(this);
        btnPrivate.setOnClickListener(this);
        ivCommend.setOnClickListener(this);
        btnCommand.setOnClickListener(this);
        btnDirect.setOnClickListener(this);
        btnCaremore.setOnClickListener(this);
        btnLicense.setOnClickListener(this);

        // Only these four buttons get the colour feedback; btnPrivate and ivCommend do not.
        setOntTouchEvent(btnCommand);
        setOntTouchEvent(btnDirect);
        setOntTouchEvent(btnCaremore);
        setOntTouchEvent(btnLicense);

        // Runs once per creation, so returning from another screen does not prompt again.
        checkAllowPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // videoView Path 설정
        int rawResForName = getRawResIdByName("intro_"); // mp4 파일명

        // Built from the numeric id, so a missing resource (id 0) gives a URI ending in "/0".
        Uri u = Uri.parse("android.resource://"+ getPackageName() +"/" + rawResForName);

        vvVideo.setVideoURI(u);
        vvVideo.start();

        // userSeq is read again from the launching intent on every resume. If the extra is absent
        // it is null, and that null is sent to the server as text and passed on to the next screens.
        userSeq = getIntent().getStringExtra(XmlMessage.UserSeq);
        // Calling this on every resume refreshes the badge after the user comes back from another
        // screen.
        sendMsg();
    }

    /**
     * Resolves the raw resource by name at runtime through getIdentifier rather than a compiled
     * R.raw constant.
     */
    public int getRawResIdByName(String resName)
    {
        String pkgName = this.getPackageName();
        // Return 0 if not found.
        int resID = this.getResources().getIdentifier(resName, "raw", pkgName);
        Log.i("AndroidVideoView", "Res Name: "+ resName +"==> Res ID = "+ resID);
        return resID;
    }


    protected void checkAllowPermissions() {
        CustomLog.d("PERMISSION_ALLOW");

        permissionReadExternal = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        permissionLocation = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionCallPhone = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);

        permissionReadPhoneState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        permissionReadPhoneNumber = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_NUMBERS);

        permissionAceessFineLocation = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        // Only four of the checked permissions decide whether the popup appears: phone numbers and
        // fine location are checked but ignored here. The request that follows still asks for six
        // permissions.
        if( permissionLocation == PackageManager.PERMISSION_DENIED
                || permissionCallPhone == PackageManager.PERMISSION_DENIED
                || permissionReadExternal == PackageManager.PERMISSION_DENIED
                || permissionReadPhoneState == PackageManager.PERMISSION_DENIED ) {
            popup = new PermissionPopup(this);
            popup.setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // The request code PERMISSION_SUCCESS is the value
                    // onRequestPermissionsResult tests for.
                    ActivityCompat.requestPermissions(HomeActivity.this,
                            new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.CALL_PHONE,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_PHONE_NUMBERS,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_SUCCESS);
                }
            });
            popup.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CustomLog.d("onRequestPermissionsResult");

        // Results are only logged, for coarse location and external storage reads; no other state
        // changes and other permissions are not examined.
        if ( requestCode == PERMISSION_SUCCESS ) {
            CustomLog.d("permissions.length => " + permissions.length);
            for (int i=0; i<permissions.length; i++ ) {
                String permission = permissions[i];
                // grantResults is parallel to permissions, so index i gives the outcome for
                // permissions[i].
                int policy = grantResults[i];
                if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (policy == PackageManager.PERMISSION_GRANTED) {
                        CustomLog.d("permission granted1");
                    } else {
                        CustomLog.d("permission denied1");
                    }
                }
                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (policy == PackageManager.PERMISSION_GRANTED) {
                        CustomLog.d("permission granted2");
                    } else {
                        CustomLog.d("permission denied2");
                    }
                }
            }
        }
    }

    /**
     * Text turns white on press and black on release. During a move it stays as it is while the
     * view is pressed and the button is not selected, and turns black otherwise.
     */
    protected void setOntTouchEvent(Button button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((Button) v).setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (v.isPressed() && !button.isSelected()) {
                        } else {
                            ((Button) v).setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        ((Button) v).setTextColor(getResources().getColor(R.color.black));
                        break;
                }
                // Returning false leaves the event unconsumed, so the normal click handling and
                // onClick still run.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Branches that set intent fall through to the shared tail that adds userSeq and starts
        // it. The banner, back layout and recommend image branches return early.
        if(v == btnCommand) {
            intent = new Intent(this, SelectCustomerInfo.class);
            intent.putExtra("PAGE_SELECT", AppData.PAGE_INFORMATION);
        }
        else if(v == banner) {
            // Any earlier event popup is dismissed first, so repeated banner taps keep only one
            // popup open.
            if(event != null) {
                event.dismiss();
                event = null;
            }
            event = new EventPopup(this);
            event.show();
            return;
        }
        else if(v == btnPrivate) {
            intent = new Intent(this, PrivateCareCallActivity.class);
        }
        else if(v == layoutBack) {
            if(checkPopup != null) {
                if(checkPopup.isShowing())
                    checkPopup.dismiss();
                checkPopup = null;
            }
            checkPopup = new CheckPopup(this);
            checkPopup.setComment("앱을 종료하시겠습니까?");
            checkPopup.setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPopup.dismiss();
                    finish();
                }
            });
            checkPopup.show();
            return;
        }
        else if(v == ivCommend) {
            intent = new Intent(this, CommendActivity.class);
            intent.putExtra(XmlMessage.UserSeq, userSeq);
            // Started for a result with request code 5555; userSeq was added just above because
            // this branch skips the shared tail.
            startActivityForResult(intent,5555);
            return;
        }
        else if(v == btnDirect){
            intent = new Intent(this, SelectActivity.class);
            intent.putExtra("PAGE_SELECT", AppData.PAGE_INSTITUTION);
        }
        else if(v == btnCaremore) {
            // Opens the caremore URL in an external viewer; the userSeq extra is still added
            // below.
            intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppData.CAREMORE_URL));
        }
        else if(v == btnLicense) {
            intent = new Intent(this, InstitutionSearchActivity.class);
            intent.putExtra(AppData.SEARCH_TYPE, AppData.SEARCH_CATEGORY);
            // Category code is passed as the string "5" along with the category search type.
            intent.putExtra(XmlMessage.CategoryCode, "5");
        }
        // Reached only by branches that did not return, using the intent they just built.
        intent.putExtra(XmlMessage.UserSeq, userSeq);
        startActivity(intent);
    }


    protected void sendMsg() {
        // The progress indicator is dismissed inside the callbacks: by onFailure(String) and by
        // onResponse.
        showProgress(this);

        StringWriter sw = xmlMessage.sendUserInfo(String.valueOf(userSeq));

        //send message XML
        String url = AppData.HOST + XmlMessage.GetSurveyCount;
        HttpConnect httpConnect = new HttpConnect();
        httpConnect.setConnectUrl(url);
        httpConnect.setParams(sw);
        httpConnect.connectXmlPost(new HttpCallback() {

            @Override
            public void onFailure(final String msg) {
                // The HTTP callbacks may arrive off the UI thread; posting to the main looper with
                // zero delay runs the dismiss and the toast on the UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        sendToast(HomeActivity.this, msg);
                    }
                },0);
            }

            @Override
            public void onFailure(int statusCode, String xml) {

            }

            @Override
            public void onResponse(final String xml) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            dismissProgress();

                            // Array as used here: index 0 is a message, index 1 is a success flag
                            // and index 2 is the count. A null result means the reply could not be
                            // parsed and ends the handler with an error toast.
                            Object[] obj = xmlMessage.recvResultModel(xml);
                            if (obj == null) {
                                CustomLog.d("update fail");
                                sendToast(HomeActivity.this, "ERROR CODE: [1113]" + getString(R.string.error_connect_fail));
                                return;
                            }

                            // The flag is turned to text and parsed, so only "true", in any case,
                            // counts as success.
                            if ( Boolean.parseBoolean((obj[1]+"")) ) {
                                // Example: obj[2] = "3" shows "3" on the badge, while "0" hides
                                // it. A non-numeric value throws NumberFormatException, which the
                                // catch below logs, and the caremore check is then skipped.
                                int cnt = Integer.parseInt((obj[2] + ""));
                                if ( cnt > 0 ) {
                                    tvCount.setText(""+cnt);
                                    tvCount.setVisibility(View.VISIBLE);
                                }
                                else {
                                    tvCount.setVisibility(View.GONE);
                                }
                            }
                            else {
                                // On failure, a message such as "xx00/..." has "00" at characters
                                // 2–3 of its first segment, so it only hides the badge. Any other
                                // code, or a message without "/", is shown as a toast.
                                String message = (obj[0]+"").trim();
                                if ( message.contains("/")) {
                                    String[] msg = message.split("/");
                                    // A first segment shorter than four characters makes substring
                                    // throw, which ends in the catch below.
                                    if (msg[0].substring(2, 4).equals("00")) {
                                        // 토스트 띄우지 않음
                                        tvCount.setVisibility(View.GONE);
                                    } else {
                                        sendToast(getApplicationContext(), (obj[0] + ""));
                                    }
                                } else {
                                    sendToast(getApplicationContext(), (obj[0] + ""));
                                }
                            }
                            // The flag is cleared before the page opens, so later resumes do not
                            // open it again. This runs only when the reply parsed without an
                            // exception.
                            caremore = pref.getPrefData("caremore","");
                            if(caremore != null && caremore.contains("caremore")) {
                                pref.setPrefData("caremore", "");
                                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppData.CAREMORE_URL));
                                startActivity(intent);
                                caremore = "";
                            }
                        } catch (Exception e) {
                            // Any exception in the UI-thread handler is only logged; the screen
                            // keeps its previous badge state.
                            CustomLog.d("e.getMessage=> " + e.getMessage());
                        }
                    }
                },0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; only the popup's confirm
        // button calls finish.
        if(checkPopup != null) {
            if(checkPopup.isShowing())
                checkPopup.dismiss();
            checkPopup = null;
        }
        checkPopup = new CheckPopup(this);
        checkPopup.setComment("앱을 종료하시겠습니까?");
        checkPopup.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPopup.dismiss();
                finish();
            }
        });

        checkPopup.show();
    }

    /**
     * Downloads the URL in data[0] and decodes it into a Bitmap on a background thread. The result
     * is null if opening or decoding fails. onPostExecute does nothing with it, and position is
     * only stored.
     */
    class VideoDownloadTask extends AsyncTask<String, Void, Bitmap> {
        int position;

        public VideoDownloadTask(int position) {
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(String... data) {
            Bitmap bmp = null;
            String imgUrl = data[0];
            try {
                URL url = new URL(imgUrl);
                InputStream inputStream = url.openStream();

                bmp = BitmapFactory.decodeStream(inputStream);

            }catch(Exception e){
                CustomLog.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        }
    }
}
