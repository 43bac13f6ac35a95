/*
 * Runs phone-number login: it pre-fills the device's number, asks the server whether that number
 * already has an account, and otherwise drives a Firebase SMS verification before registering the
 * user and asking the server again. onCreate wires the views and the Firebase callbacks, then
 * checkAllowPermissions starts the flow. A successful check from the server opens HomeActivity
 * with the returned user sequence. The verification path goes btnOk, validatePhoneNumber,
 * startPhoneNumberVerification, onCodeSent, btnCertification, signInWithPhoneAuthCredential and
 * updateUI, then UserInsert and UserCheck via sendMsg. A countdown started alongside each code
 * request is shown in tvTimer and re-enables btnOk when it reaches zero.
 */
package com.garvilix.santamaria.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.activity.new_activity.HomeActivity;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.AuthPopup;
import com.garvilix.santamaria.popup.PermissionPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.DeviceCheckUtil;

import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener, so onClick tells the views apart by identity, and as the
 * Activity that Firebase phone auth binds its callbacks to.
 */
public class LoginActivity  extends BasicFragmentActivity implements View.OnClickListener   {

    /**
     * UI states passed to updateUI(int, FirebaseUser, PhoneAuthCredential); each selects which
     * buttons and fields are enabled.
     */
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;

    private ImageView ivBack;
    private TextView tvTimer;
    private EditText editPhone;
    private EditText editCode;
    private Button btnOk;
    private Button btnCertification;
    private Button btnResend;

    private RelativeLayout layoutTop;
    private RelativeLayout layoutBottom;

    /**
     * Set only from a UserCheck response; while it is false, pressing btnOk starts SMS
     * verification instead of doing nothing.
     */
    private boolean userCheck = false;
    private XmlMessage xmlMessage;
    private DeviceCheckUtil dcu;

    public static int ACCESS_SUCCESS;
    /**
     * Used as the request code for requestPermissions, and onRequestPermissionsResult compares
     * against the same value, so the two must stay equal.
     */
    public int PERMISSION_SUCCESS = 0;
    private PermissionPopup popup;
    private AuthPopup authPopup;

    private FirebaseAuth mAuth;

    private boolean mVerificationInProgress = false;
    /**
     * Arrives in onCodeSent and is required to build a credential from a typed code; it stays null
     * until the first code has been sent.
     */
    private String mVerificationId;
    /**
     * Kept from onCodeSent so a resend can reuse the same verification session.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Created in onCreate before any verification can start; both the first request and the resend
     * pass this same instance to Firebase.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private boolean isIdVerification = false;        //아이디 중복체크 인증번호 인증 구분값.
    private boolean isPhoneVerification = false;    //핸드폰번호 인증번호 인증 구분값.
    private String name = "";
    /**
     * Created on the thread that constructs the activity, the main thread, so Runnables posted
     * from the Timer thread run where views may be changed.
     */
    private final Handler handler = new Handler();
    private TimerTask second;
    private Timer timer;
    private boolean isJoin = false;
    private int permissionLocation = 0;
    private int permissionReadExternal = 0;
    private int permissionWriteExternal = 0;
    private int permissionCallPhone = 0;
    private int permissionReadPhoneState = 0;
    private int permissionReadPhoneNumber = 0;
    private int permissionAceessFineLocation = 0;


    /**
     * Wraps the base context with TypekitContextWrapper before the activity uses it, so the
     * wrapper's font handling applies to the views inflated here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }


    /**
     * Computes a SHA digest of each signing certificate of this package, Base64-encodes it and
     * writes it to the log; any lookup or digest failure is caught and logged instead of thrown.
     */
    private void getAppKeyHash() {

        try {

            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {

                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());

                CustomLog.e("Hash key" + new String(Base64.encode(md.digest(), 0)));

            }

        } catch (Exception e) {

            Log.e("name not found", e.toString());

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTimer = (TextView) findViewById(R.id.tv_timer);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editCode = (EditText) findViewById(R.id.edit_number);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnCertification = (Button) findViewById(R.id.btn_certification);
        btnResend = (Button) findViewById(R.id.btn_resend);
        layoutTop = (RelativeLayout)findViewById(R.id.layout_top);
        layoutBottom = (RelativeLayout)findViewById(R.id.layout_bottom);

        // The code-entry area stays hidden until startPhoneNumberVerification makes it visible.
        layoutBottom.setVisibility(View.GONE);

        ivBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnCertification.setOnClickListener(this);
        btnResend.setOnClickListener(this);


        xmlMessage = new XmlMessage();

        mAuth = FirebaseAuth.getInstance();


        // Initialize phone auth callbacks
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                CustomLog.d("onVerificationCompleted:" + credential);

                mVerificationInProgress = false;
                // Re-enables btnOk, which onClick disabled when the request started.
                btnOk.setEnabled(true);
                btnOk.setBackgroundResource(R.color.white);

                // Update the UI and attempt sign in with the phone credential
                updateUI(STATE_VERIFY_SUCCESS, credential);
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                CustomLog.d("onVerificationFailed " + e);
                mVerificationInProgress = false;
                btnOk.setEnabled(true);
                btnOk.setBackgroundResource(R.color.white);

                // Only these two failure types get a specific message; any other failure still
                // reaches updateUI(STATE_VERIFY_FAILED), which re-enables every control.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    editPhone.setError("Invalid phone number.");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Toast.makeText(LoginActivity.this, "잦은 인증요청으로 인하여 기기의 모든 요청이 차단됐습니다. 나중에 다시 시도해주세요.", Toast.LENGTH_LONG).show();
                }

                // Show a message and update the UI
                updateUI(STATE_VERIFY_FAILED);
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                CustomLog.d("onCodeSent:" + verificationId);

                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                // Overwritten on every sent code, so the next resend uses the newest token.
                mResendToken = token;

                // Update UI
                updateUI(STATE_CODE_SENT);
            }
        };
        // Called last so the views, xmlMessage and mCallbacks exist before the permission flow can
        // fill the phone field or call sendMsg.
        checkAllowPermissions();
    }

    /**
     * Posts the phone number, the push token and name to AppData.HOST plus URL, and the URL also
     * picks how the reply is handled: UserCheck opens HomeActivity on success, UserInsert chains
     * into UserCheck, and GetInstitutionList does nothing.
     */
    protected void sendMsg(final String URL) {

        //프로그래스바를 생성한다
        showProgress(LoginActivity.this);

        final  String phone = editPhone.getText().toString();
        // A null token is replaced with an empty string, and the same is done for name, so the
        // message builder never gets null.
        String token = FirebaseInstanceId.getInstance().getToken();
        if(token == null){
            token = "";
        }
        if(name == null){
            name ="";
        }

        //요청할 주소
        final String fullURL = AppData.HOST + URL;
        final StringWriter stringWriter = xmlMessage.sendAuth(phone, token,name );

        //서버와 연결하기 위한..
        HttpConnect connect = new HttpConnect();
        connect.setConnectUrl(fullURL);
        connect.setParams(stringWriter);
        connect.connectXmlPost(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                CustomLog.d("onFailure");
                // Each callback posts to the main looper with a delay of 0, so the progress, toast
                // and view work runs on the UI thread whichever thread HttpConnect calls back on.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                }, 0);

            }

            @Override
            public void onFailure(final String message) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToast(LoginActivity.this, message);
                    }
                }, 0);
            }

            @Override
            public void onResponse(final String xmlResult) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The progress indicator is dismissed before parsing, so it closes
                            // even when the reply cannot be read.
                            dismissProgress();
                            //유저 확인
                            if (URL.equals(XmlMessage.UserCheck)) {
                                // The code reads index 0 of the result as a message, index 1 as a
                                // Boolean success flag and index 2 as the user sequence string; a
                                // null result means the reply could not be parsed.
                                Object[] object = xmlMessage.recvResultModel(xmlResult);

                                if(object == null){
                                    CustomLog.d("fail");

                                    sendToast(LoginActivity.this, "ERROR CODE: [0113]"+ getString(R.string.error_connect_fail));
                                    return;
                                }

                                // The cast requires index 1 to be a Boolean; a ClassCastException
                                // would land in the outer catch and be logged only.
                                if((boolean) object[1]) {
                                    CustomLog.d("success");
                                    userCheck = true;
                                    String id_check = (String) object[2];
                                    sendToast(LoginActivity.this,getString(R.string.error_login_success));
                                    Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                                    // The sequence is passed on to HomeActivity under the
                                    // XmlMessage.UserSeq key, and finish removes this screen from
                                    // the back stack.
                                    intent.putExtra(XmlMessage.UserSeq, id_check);

                                    startActivity(intent);
                                    finish();

                                }else{
                                    // A failed check keeps userCheck false, so the next btnOk
                                    // press starts phone verification.
                                    userCheck = false;
                                }
                            }
                            //유저 최초 생성
                            else if (URL.equals(XmlMessage.UserInsert)) {
                                Object[] object = xmlMessage.recvResultModel(xmlResult);

                                if(object == null){
                                    CustomLog.d("fail");
                                    sendToast(LoginActivity.this, getString(R.string.error_connect_fail));

                                    sendToast(LoginActivity.this, "ERROR CODE: [0213]"+getString(R.string.error_connect_fail));
                                    return;
                                }
                                // After a successful insert, the follow-up UserCheck is what opens
                                // HomeActivity; the insert itself does not navigate.
                                if((boolean)object[1]){
                                    CustomLog.d("success");
                                    //성공시 user_check 메세지 호출
                                    sendMsg(XmlMessage.UserCheck);
                                    sendToast(LoginActivity.this, getString(R.string.error_join_success));

                                }else{
                                    tvTimer.setText("");
                                    // A failure message containing the marker text checked here is
                                    // handled like success, by running UserCheck; any other
                                    // failure message is shown as a toast.
                                    if(("" +object[0]).contains("중복")){
                                        CustomLog.d("success");
                                        sendMsg(XmlMessage.UserCheck);
                                    }else {
                                        CustomLog.d("fail");
                                        sendToast(LoginActivity.this, "" + object[0]);
                                    }
                                }


                            }else if(URL.equals(XmlMessage.GetInstitutionList)){
                            }

                        } catch (Exception e) {
                            // Any exception while handling the reply, including a bad cast or an
                            // index out of range, is only logged, and the screen stays as it was.
                            CustomLog.d("e.getMessage=> "+ e.getMessage());
                        }
                    }
                }, 0);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The back icon opens HomeActivity, while the system back key goes to IntroActiviy in
        // onBackPressed.
        if(view == ivBack){
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
            finish();
        }else if(view == btnOk) {
            // When userCheck is already true the press does nothing; otherwise the button stays
            // disabled until a Firebase callback, an invalid number or the countdown re-enables
            // it.
            if (!userCheck) {
                btnOk.setBackgroundResource(R.color.gray);
                btnOk.setEnabled(false);
                if (!validatePhoneNumber()) {
                    return;
                }
            }
        }else if(view == btnCertification){
            String code = editCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                editCode.setError("Cannot be empty.");
                return;
            }else if (mVerificationId == null) {
                //인증번호 발송(onCodeSent) 전에는 credential을 만들 수 없다.
                editCode.setError("Code not sent yet.");
                return;
            }else {
                editCode.setError(null);
                // Builds a credential from the stored verification ID and the typed code; the
                // result arrives through signInWithPhoneAuthCredential.
                verifyPhoneNumberWithCode(mVerificationId, code);
            }

        }else if(view == btnResend){

            String phone = editPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                editPhone.setError("Invalid phone number.");
                return;
            }
            Toast.makeText(this, getString(R.string.resend_request_ok), Toast.LENGTH_SHORT).show();
            // Converts the local number the same way as validatePhoneNumber without stripping
            // dots, for example 01012345678 becomes +821012345678; mResendToken comes from the
            // latest onCodeSent.
            resendVerificationCode("+82" + phone.substring(1, phone.length()), mResendToken);
            // Cancels the running countdown task, then startTimer builds a new one, cancels the
            // old Timer and restarts the count at 120.
            second.cancel();
            startTimer();
        }
    }

    //권한체크.
    protected void checkAllowPermissions() {
        CustomLog.d("PERMISSION_ALLOW");

        // DeviceCheckUtil is built here with the activity, and the same instance is reused in
        // onRequestPermissionsResult.
        dcu = new DeviceCheckUtil(LoginActivity.this);

        permissionReadExternal = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        permissionLocation = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        permissionCallPhone = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CALL_PHONE);

        permissionReadPhoneState = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE);

        permissionReadPhoneNumber = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_NUMBERS);

        permissionAceessFineLocation = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);

        // The popup appears only when one of these four permissions is missing, although the
        // request asks for all six; READ_PHONE_NUMBERS and ACCESS_FINE_LOCATION alone do not
        // trigger it.
        if (permissionLocation != PackageManager.PERMISSION_GRANTED
                || permissionCallPhone != PackageManager.PERMISSION_GRANTED
                || permissionReadExternal != PackageManager.PERMISSION_GRANTED
                || permissionReadPhoneState != PackageManager.PERMISSION_GRANTED)
        {
            popup = new PermissionPopup(LoginActivity.this);
            popup.setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // The request uses PERMISSION_SUCCESS as its code, and its result comes back
                    // through onRequestPermissionsResult, which starts the server check.
                    ActivityCompat.requestPermissions(LoginActivity.this , new String[] {
                            Manifest.permission.ACCESS_COARSE_LOCATION
                            , Manifest.permission.CALL_PHONE
                            , Manifest.permission.READ_PHONE_STATE
                            , Manifest.permission.READ_PHONE_NUMBERS
                            , Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.READ_EXTERNAL_STORAGE
                    }, PERMISSION_SUCCESS);
                }
            });
            popup.show();
        } else {
            // With every checked permission granted, the device number fills the phone field at
            // once; no server check is started on this path.
            String userNumber = dcu.getPhoneNumber();
            CustomLog.d("userNumber ===> "+ userNumber);
            editPhone.setText(userNumber);
        }

        // Runs on both branches, so the field is filled even while the permission popup is still
        // showing.
        String userNumber = dcu.getPhoneNumber();
        CustomLog.d("userNumber ===> "+ userNumber);
        editPhone.setText(userNumber);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CustomLog.d("onRequestPermissionsResult");

        // Falls back to the no-argument constructor if checkAllowPermissions has not created the
        // helper.
        if(dcu == null){
            dcu = new DeviceCheckUtil();
        }

        if (requestCode == PERMISSION_SUCCESS) {
            CustomLog.d("permissions.length => "+ permissions.length);
            // Only two permissions have their results logged here; the results are not stored and
            // change nothing else.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if(grantResult == PackageManager.PERMISSION_GRANTED) {
                        CustomLog.d("permission granted1");
                    } else {
                        CustomLog.d("permission denied1");
                    }
                }

                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if(grantResult == PackageManager.PERMISSION_GRANTED) {
                        CustomLog.d("permission granted2");
                    } else {
                        CustomLog.d("permission denied2");
                    }
                }
            }
        }

        // Runs for every request code and whether or not permissions were granted, refilling the
        // phone field from the device.
        String userNumber = dcu.getPhoneNumber();
        CustomLog.d("userNumber ===> "+ userNumber);
        editPhone.setText(userNumber);


        // The automatic server check starts only when the device returned a non-empty number;
        // otherwise the user must type one and press btnOk.
        if(userNumber != null && !userNumber.equals("")) {
            sendMsg(XmlMessage.UserCheck);
        }

    }

    //인증번호 요청 validate phone number
    protected boolean validatePhoneNumber(){
        // Strips dots, then swaps the leading digit for +82, for example 010.1234.5678 becomes
        // 01012345678 and then +821012345678; an empty field stays empty and is rejected.
        String phoneNumberText=editPhone.getText().toString();

        phoneNumberText = phoneNumberText.replace(".","");
        CustomLog.d(" ==> "+ phoneNumberText);
        phoneNumberText = TextUtils.isEmpty(phoneNumberText) ? "" : "+82"+ phoneNumberText.substring(1,phoneNumberText.length());

        if (TextUtils.isEmpty(phoneNumberText)) {
            editPhone.setError("Invalid phone number.");
            // Undoes the disabling done in onClick so the user can retry after fixing the number.
            btnOk.setEnabled(true);
            btnOk.setBackgroundResource(R.color.white);
            return false;
        }

        // Exceptions from starting verification are only printed, and the method still returns
        // true, so btnOk stays disabled until the countdown ends.
        try {
            startPhoneNumberVerification(phoneNumberText);
            startTimer();

        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    //phone authentication
    protected void startPhoneNumberVerification(final String phoneNumberText) throws Exception {
        Toast.makeText(this, "번호인증 요청을 보냈습니다.", Toast.LENGTH_SHORT).show();
        // Asks Firebase to send or auto-verify a code with a 60 second timeout; the outcome
        // arrives through mCallbacks, bound to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumberText,
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks


        // Shows the code-entry area and marks verification in progress once the request has been
        // handed to Firebase.
        layoutBottom.setVisibility(View.VISIBLE);
        layoutTop.setGravity(6);

        mVerificationInProgress = true;
    }

    //난수생성
    protected int randomNumber(int min, int max){
        Random ran= new Random();
        if(min>max)return 0;
        return min==max?min:Math.abs(ran.nextInt())%(max-min+1)+min;
    }

    //phoneAuth 로그인
    protected void signInWithPhoneAuthCredential(final PhoneAuthCredential credential) {
        // The listener is bound to this activity, and the outcome is routed to updateUI as
        // STATE_SIGNIN_SUCCESS or STATE_SIGNIN_FAILED.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            CustomLog.d("signInWithCredential:success");

                            // On success the signed-in user is passed on, but the success state
                            // acts only on the views, not on the user.
                            FirebaseUser user = task.getResult().getUser();
                            updateUI(STATE_SIGNIN_SUCCESS, user);
                        } else {
                            // Sign in failed, display a message and update the UI
                            CustomLog.d("signInWithCredential:failure", task.getException());
                            // Only an invalid-credentials failure marks the code field; every
                            // failure re-enables all controls through STATE_SIGNIN_FAILED.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                editCode.setError("Invalid code.");
                            }
                            // Update UI
                            updateUI(STATE_SIGNIN_FAILED);
                        }
                    }
                });
    }


    //인증번호 검증
    protected void verifyPhoneNumberWithCode(String verificationId, String code) {
        // Requires a non-null verificationId; onClick checks this before calling.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    //Resend
    protected void resendVerificationCode(String phoneNumberText,
                                          PhoneAuthProvider.ForceResendingToken token) {
        // Same request as the first verification but with the resend token, so Firebase sends a
        // new code in the same session and reports through the same mCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumberText,        // Phone number to verify
                60,                     // Timeout duration
                TimeUnit.SECONDS,       // Unit of timeout
                this,   // Activity (for callback binding)
                mCallbacks,             // OnVerificationStateChangedCallbacks
                token);                 // ForceResendingToken from callbacks
    }

    /**
     * These overloads all lead into the three-argument form; this one passes the currently
     * signed-in Firebase user, and the user argument is not read by any state.
     */
    protected void updateUI(int uiState) {
        updateUI(uiState, mAuth.getCurrentUser(), null);
    }

    //UI 제어
    protected void updateUI(FirebaseUser user) {
        // A user that is present is treated as signed in, and a missing one resets to the initial
        // state.
        if (user != null) {
            updateUI(STATE_SIGNIN_SUCCESS, user);
        } else {
            updateUI(STATE_INITIALIZED);
        }
    }

    protected void updateUI(int uiState, FirebaseUser user) {
        updateUI(uiState, user, null);
    }

    protected void updateUI(int uiState, PhoneAuthCredential cred) {
        updateUI(uiState, null, cred);
    }

    /**
     * Each state sets only the views it lists, and views not named keep their previous enabled
     * state.
     */
    protected void updateUI(int uiState, FirebaseUser user, PhoneAuthCredential cred) {
        switch (uiState) {
            case STATE_INITIALIZED:
                // Initialized state, enable only the phone number field and start button
                enableViews(btnOk, editPhone);
                disableViews(btnCertification, btnResend, editCode);
                break;
            // btnOk stays disabled while a code is pending, so a new request can only be made
            // through btnResend.
            case STATE_CODE_SENT:
                // Code sent state, enable the verification field
                enableViews(btnCertification, btnResend, editPhone, editCode);
                disableViews(btnOk);
                break;
            case STATE_VERIFY_FAILED:
                // Verification has failed, show all options
                enableViews(btnOk, btnCertification, btnResend,
                        editPhone, editCode);
                break;
            case STATE_VERIFY_SUCCESS:
                // Verification has succeeded, proceed to firebase sign in
                disableViews(btnOk);
                Toast.makeText(this, "번호확인", Toast.LENGTH_SHORT).show();
                // Set the verification text based on the credential
                if (cred != null) {
                    if (cred.getSmsCode() != null) {
                        CustomLog.d("code received");
                        editCode.setText(cred.getSmsCode());
                    }
                }

                break;
            case STATE_SIGNIN_FAILED:
                enableViews(btnOk, btnCertification, btnResend,
                        editPhone, editCode);
                Toast.makeText(this, "인증실패", Toast.LENGTH_SHORT).show();

                break;
            case STATE_SIGNIN_SUCCESS:
                enableViews(btnOk, btnCertification, btnResend,
                        editPhone, editCode);
                editCode.setError(null);
                Toast.makeText(this, "인증성공", Toast.LENGTH_SHORT).show();
                isPhoneVerification = true;

                //타이머 리셋
                second.cancel();
                tvTimer.setText("");
                btnOk.setEnabled(true);
                btnOk.setBackgroundResource(R.color.white);

                //회원 최초 생성
                sendMsg(XmlMessage.UserInsert);
                break;
        }
    }

    protected void enableViews(View... views) {
        for (View v : views) {
            v.setEnabled(true);
        }
    }

    protected void disableViews(View... views) {
        for (View v : views) {
            v.setEnabled(false);
        }
    }

    /**
     * Remaining seconds, written by the Timer thread and read by the posted display Runnable.
     */
    protected int timer_sec = 0;
    /**
     * Counts down from 120 at one-second intervals starting at once, so the display goes from
     * 02:00 to 00:00 and then re-enables btnOk.
     */
    protected void startTimer(){
        timer_sec = 120;

        second = new TimerTask() {
            @Override
            public void run() { // 콜백 함수인 TimerTask의 시작
                // The display is posted before decrementing, so each tick shows the current value
                // and 00:00 is shown before the task cancels itself.
                _update();

                if(timer_sec>0 ) timer_sec--;
                else{
                    second.cancel();
                    //타이머 스레드에서는 뷰를 바꿀 수 없으므로 handler로 넘긴다.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            btnOk.setEnabled(true);
                            btnOk.setBackgroundResource(R.color.white);
                        }
                    });
                }
            }
        };
        //이전 타이머 스레드는 종료한다. 마지막 것은 onDestroy에서 종료.
        if (timer != null) {
            // Cancelling the previous Timer ends its thread, so a resend never leaves two
            // countdowns updating tvTimer.
            timer.cancel();
        }
        timer = new Timer();
        // A delay of 0 and a period of 1000 ms make the first tick show immediately.
        timer.schedule(second,0,1000);
    }

    protected void _update(){
        Runnable updater =  new Runnable() {
            @Override
            public void run() { 	         // 타이머 화면에 표시
                // Splits seconds into minutes and seconds and pads the seconds to two digits; the
                // fixed leading 0 works because minutes never pass 2, so 75 gives 01:15 and 5
                // gives 00:05.
                int m = (timer_sec /60);
                int s = timer_sec%60;
                String time =  s <10 ?("0" + m +":0"+ s):("0"+m+":"+s);
                tvTimer.setText(time);
            }
        };
        // Posted through the handler because the Timer thread cannot touch tvTimer directly.
        handler.post(updater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs only when this request code returns RESULT_OK with non-empty data under that key;
        // it changes no state.
        if (requestCode == 1221) {
            if (resultCode == RESULT_OK) {
                if(data != null){
                    if(!data.getStringExtra("123").equalsIgnoreCase("")){
                        CustomLog.d("auth success");
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back opens IntroActiviy and closes this screen instead of returning to the
        // previous one.
        Intent intent = new Intent(this, IntroActiviy.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        // Overridden only to log each finish call, including those made after a successful
        // UserCheck.
        CustomLog.d("LoginActivity finish ");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last Timer so its thread stops posting updates to a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
    }

}
