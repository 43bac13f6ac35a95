/*
 * Runs a phone-number sign-in screen on Firebase phone authentication: the user enters a number,
 * receives an SMS code and signs in with it. onCreate binds the views, builds one shared set of
 * verification callbacks, then checks runtime permissions and prefills the number from the device.
 * The OK button turns the number into +82 form, starts verification and starts a 120-second
 * countdown that greys out OK; onCodeSent stores the verification id and resend token that the
 * certification and resend buttons then use. Callback and sign-in results go through updateUI,
 * which enables or disables views for each state constant. The countdown runs on a Timer thread
 * and posts its display updates to the main thread through handler.
 */
package com.garvilix.santamaria;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.activity.IntroActiviy;
import com.garvilix.santamaria.activity.new_activity.HomeActivity;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.popup.PermissionPopup;
import com.garvilix.santamaria.util.BasicFragmentActivity;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.DeviceCheckUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * One onClick serves the back icon and all three buttons, telling them apart by reference
 * comparison with the stored view fields.
 */
public class AuthActivity extends BasicFragmentActivity implements View.OnClickListener{

    private Button btnOk;
    private Button btnCertification;
    private Button btnResend;
    private ImageView ivBack;
    private TextView tvTimer;
    private EditText editPhone;
    private EditText editCode;
    private RelativeLayout layoutTop;
    private RelativeLayout layoutBottom;
    /**
     * Supplies the device phone number. It is created in checkAllowPermissions, or with the
     * no-argument constructor in onRequestPermissionsResult if that callback runs first.
     */
    private DeviceCheckUtil dcu;
    private XmlMessage xmlMessage;
    private PermissionPopup popup;

    /**
     * btnOk starts a verification request only while this is false.
     */
    private boolean userCheck = false;
    /**
     * Passed as the request code to requestPermissions. Its value 0 is what
     * onRequestPermissionsResult matches in case 0, so the two must change together.
     */
    public int PERMISSION_SUCCESS = 0;
    public static int ACCESS_SUCCESS;

    private TimerTask second;
    private Timer timer;
    private FirebaseAuth mAuth;
    /**
     * Set true after a verification request is issued, and cleared by the completion and failure
     * callbacks.
     */
    private boolean mVerificationInProgress = false;
    /**
     * Stays null until onCodeSent stores it. The certification button refuses to build a
     * credential without it.
     */
    private String mVerificationId;
    /**
     * Token from the latest onCodeSent, handed back to verifyPhoneNumber on resend so that
     * Firebase sends the code again.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    /**
     * State codes passed to updateUI. Each one selects which views are enabled and what feedback
     * is shown.
     */
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;

    private boolean isIdVerification = false;
    private boolean isPhoneVerification = false;

    /**
     * Created when the activity is constructed on the main thread, so runnables posted from the
     * Timer thread run where views may be touched.
     */
    private final Handler handler = new Handler();
    private boolean isJoin = false;

    private int permissionLocation = 0;
    private int permissionReadExternal = 0;
    private int permissionWriteExternal = 0;
    private int permissionCallPhone = 0;
    private int permissionReadPhoneState = 0;
    private int permissionReadPhoneNumber = 0;
    private int permissionAceessFineLocation = 0;

    /**
     * Seconds left in the countdown. The Timer thread decrements it and the runnables posted by
     * _update read it.
     */
    protected int timer_sec = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by TypekitContextWrapper before the activity uses it.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ivBack               = (ImageView) findViewById(R.id.iv_back);
        tvTimer               = (TextView) findViewById(R.id.tv_timer);
        editPhone         = (EditText) findViewById(R.id.edit_phone);
        editCode       = (EditText) findViewById(R.id.edit_number);

        btnOk                 = (Button) findViewById(R.id.btn_ok);
        btnCertification      = (Button) findViewById(R.id.btn_certification);
        btnResend     = (Button) findViewById(R.id.btn_resend);
        layoutTop              = (RelativeLayout) findViewById(R.id.layout_top);
        layoutBottom           = (RelativeLayout) findViewById(R.id.layout_bottom);
        // The code-entry section stays hidden until startPhoneNumberVerification reveals it.
        layoutBottom.setVisibility(View.GONE);

        ivBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnCertification.setOnClickListener(this);
        btnResend.setOnClickListener(this);

        TextView tv01 = (TextView) findViewById(R.id.tv_01);
        tv01.setText("Put your phone number");

        TextView tv02 = (TextView) findViewById(R.id.tv_02);
        tv02.setText("Put your code");

        btnOk.setText("ok");
        btnCertification.setText("certification");
        btnResend.setText("resend");

        xmlMessage = new XmlMessage();

        mAuth = FirebaseAuth.getInstance();

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {

                CustomLog.d("onVerificationCompleted:" + credential);
                mVerificationInProgress = false;

                updateUI(STATE_VERIFY_SUCCESS, credential);

                signInWithPhoneAuthCredential(credential);

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                CustomLog.d("onVerificationFailed "+e);
                // A failed request undoes the countdown: the task is cancelled, OK is restored to
                // the look that startTimer greyed out, and STATE_VERIFY_FAILED enables every
                // input.
                mVerificationInProgress = false;

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    editPhone.setError("Invalid phone number.");

                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(AuthActivity.this,
                            "잦은 인증요청으로 인하여 기기의 모든 요청이 차단됐습니다. 나중에 다시 시도해주세요.",
                            Toast.LENGTH_LONG).show();
                }

                second.cancel();
                btnOk.setEnabled(true);
                btnOk.setBackgroundResource(R.color.white);
                btnOk.setTextColor(getResources().getColor(R.color.background_base_color));

                updateUI(STATE_VERIFY_FAILED);
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                CustomLog.d("onCodeSent:" + verificationId);

                // These two values are all later steps need: the id for building a credential from
                // a typed code, and the token for a resend.
                mVerificationId = verificationId;
                mResendToken = token;

                updateUI(STATE_CODE_SENT);

            }
        };

        checkAllowPermissions();
    }

    @Override
    public void onClick(View v) {
        // Button processing related view

        if (v == ivBack) {
            // The back icon goes to HomeActivity. Hardware back goes to IntroActiviy instead,
            // through onBackPressed.
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        if (v == btnOk) {
            if (!userCheck) {
                if (!btnOk.isEnabled()) {
                    sendToast(getApplicationContext(), "이미 인증요청을 보냈습니다.");
                } else {
                    // validatePhoneNumber both checks the number and issues the request. On an
                    // empty number it returns false after setting a field error.
                    boolean valueCheck = validatePhoneNumber();
                    if(!valueCheck) {
                        return;
                    }
                }
            }

        } else if (v == btnCertification) {
            String code = editCode.getText().toString();

            if (TextUtils.isEmpty(code)) {
                editCode.setError("Cannot be empty.");
                return;
            }
            // mVerificationId is null until onCodeSent has run, and no credential can be built
            // without it.
            if (mVerificationId == null) {
                editCode.setError("Code not sent yet.");
                return;
            }
            editCode.setError(null);
            // Verification of the typed code only happens when sign-in completes. A wrong code
            // reaches the failure branch of signInWithPhoneAuthCredential.
            verifyPhoneNumberWithCode(mVerificationId, code);

        } else if (v == btnResend) {
            String number = editPhone.getText().toString();
            if (TextUtils.isEmpty(number)) {
                editPhone.setError("Invalid phone number.");
                return;
            }
            Toast.makeText(AuthActivity.this,
                    getString(R.string.resend_request_ok),
                    Toast.LENGTH_SHORT
            ).show();
            // Turns a domestic number with a leading 0 into +82 form. For example, "01012345678"
            // becomes "+821012345678". An empty field is refused above.
            // mResendToken is the token from the last onCodeSent.
            resendVerificationCode("+82" + number.substring(1, number.length()), mResendToken);
            // The current task is cancelled and the countdown restarts at 120. startTimer also
            // cancels the previous Timer.
            second.cancel();
            startTimer();
        }
    }

    // Check the required permissions and request them if needed.
    protected void checkAllowPermissions() {

        CustomLog.d("PERMISSION_ALLOW");

        dcu = new DeviceCheckUtil(this);

        // Each call returns PERMISSION_GRANTED or PERMISSION_DENIED. The values are compared right
        // below.
        permissionReadExternal = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionLocation = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionCallPhone = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        permissionReadPhoneState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        permissionReadPhoneNumber = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_NUMBERS);
        permissionAceessFineLocation = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        // permission not granted
        if(permissionLocation == PackageManager.PERMISSION_DENIED || permissionCallPhone == PackageManager.PERMISSION_DENIED || permissionReadExternal == PackageManager.PERMISSION_DENIED || permissionReadPhoneState == PackageManager.PERMISSION_DENIED) {

            // Reached when any of the four checked permissions is denied. The request also asks for
            // READ_PHONE_NUMBERS and ACCESS_FINE_LOCATION.
            popup = new PermissionPopup(this);
            // Permissions are requested only after the user taps the popup's button. The answer
            // arrives in onRequestPermissionsResult under request code PERMISSION_SUCCESS.
            popup.setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    ActivityCompat.requestPermissions(AuthActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_SUCCESS);
                }
            });

            popup.show();


        } else {

            String userNumber = dcu.getPhoneNumber();
            CustomLog.d("userNumber ===> " + userNumber);
            editPhone.setText(userNumber);
        }

        // This runs after both branches, so the field is filled even while the popup is showing
        // and before any permission is answered. onRequestPermissionsResult fills it again
        // afterwards.
        String userNumber = dcu.getPhoneNumber();
        CustomLog.d("userNumber ===> "+userNumber);
        editPhone.setText(userNumber);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CustomLog.d("onRequestPermissionsResult");

        // The permission callback can arrive without dcu set, so it is built here before
        // getPhoneNumber is called.
        if (dcu == null) dcu = new DeviceCheckUtil();

        switch (requestCode) {
            case 0:
                CustomLog.d("permissions.length => " + permissions.length);
                // permissions and grantResults are parallel arrays. Only coarse location and
                // external storage are logged here; other entries are skipped.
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
                break;
        }

        // The number is read again whatever the user granted or denied.
        String userNumber = dcu.getPhoneNumber();
        CustomLog.d("userNumber ===> "+userNumber);
        editPhone.setText(userNumber);

    }

    protected boolean validatePhoneNumber() {
        String phoneNumber = editPhone.getText().toString();

        // Dots are removed before sending. Other separators are left as typed. A domestic number
        // with a leading 0 is sent in +82 form, as the resend does.
        phoneNumber = phoneNumber.replace(".", "");
        CustomLog.d(" ==> "+phoneNumber);
        // substring(1) drops the first character, whatever it is. For example, "010.1234.5678"
        // becomes "01012345678", then "+821012345678". The result can only be empty when the input
        // was empty.
        phoneNumber = TextUtils.isEmpty(phoneNumber) ? "" : "+82" + phoneNumber.substring(1, phoneNumber.length());

        if (TextUtils.isEmpty(phoneNumber)) {
            editPhone.setError("Invalid phone number.");

            return false;
        }

        // Any exception from starting verification is only printed, and the method still returns
        // true.
        try {
            startPhoneNumberVerification(phoneNumber);
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    // get phone number verification.
    protected void startPhoneNumberVerification(String phoneNumber) throws Exception {

        Toast.makeText(AuthActivity.this,
                "번호인증 요청을 보냈습니다.",
                Toast.LENGTH_SHORT
        ).show();

        // Results come back asynchronously through mCallbacks: onCodeSent, onVerificationCompleted
        // or onVerificationFailed. Passing this activity ties the callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,    // 60 second's timeout
                TimeUnit.SECONDS, // Time unit
                this,             // Activity
                mCallbacks);

        // The code-entry section is shown as soon as the request is issued, before any code has
        // been sent.
        layoutBottom.setVisibility(View.VISIBLE);
        layoutTop.setGravity(6);

        mVerificationInProgress = true;
    }

    // Sign in with the verified credential.
    protected void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        // Because the listener is registered with the activity, it is removed when the activity
        // stops, so no UI update runs after that.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            // Verification is successful.
                            CustomLog.d("signInWithCredential:success");

                            // On success the result holds the signed-in user, which is passed on
                            // so updateUI takes the success path.
                            FirebaseUser user = task.getResult().getUser();
                            updateUI(STATE_SIGNIN_SUCCESS, user);

                        } else {

                            // If sign in failed, display a message and update the UI

                            CustomLog.d("signInWithCredential:failure", task.getException());

                            // An invalid credential here usually means a wrong or expired code, so
                            // the error is shown on the code field. Other failures only change the
                            // state.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                editCode.setError("Invalid code.");
                            }
                            updateUI(STATE_SIGNIN_FAILED);
                        }
                    }
                });
    }

    // Authentication Confirmation Code.
    protected void verifyPhoneNumberWithCode(String verificationId, String code) {
        // getCredential builds the credential locally from the verification id and the typed code.
        // No network call happens until sign-in.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    // Provide an option to resend the authentication code.
    protected void resendVerificationCode(String phoneNumber,
                                          PhoneAuthProvider.ForceResendingToken token) {
        // Same request as startPhoneNumberVerification, plus the resend token. Results go to the
        // same mCallbacks, so onCodeSent replaces mVerificationId and mResendToken.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Verification Number
                60,                 // 60 second's timeout
                TimeUnit.SECONDS,   // Time unit
                this,               // Activity
                mCallbacks,         // Callback Verification
                token);             // Resend token from the earlier request.
    }

    /**
     * Every overload ends in the three-argument form. This one uses the current Firebase user and
     * no credential.
     */
    protected void updateUI(int uiStatus) {
        updateUI(uiStatus, mAuth.getCurrentUser(), null);
    }
    /**
     * A null user maps to STATE_INITIALIZED. Any other user maps to STATE_SIGNIN_SUCCESS.
     */
    protected void updateUI(FirebaseUser user) {
        if (user != null) {
            updateUI(STATE_SIGNIN_SUCCESS, user);
        } else {
            updateUI(STATE_INITIALIZED);
        }
    }
    protected void updateUI(int uiStatus, FirebaseUser user) {
        updateUI(uiStatus, user, null);
    }
    protected void updateUI(int uiStatus, PhoneAuthCredential cred) {
        updateUI(uiStatus, null, cred);
    }
    /**
     * The user argument is not read in any case. A state value outside the constants matches no
     * case and leaves the views unchanged.
     */
    protected void updateUI(int uiStatus, FirebaseUser user, PhoneAuthCredential cred) {
        switch (uiStatus) {
            case STATE_INITIALIZED:
                enableViews(btnOk, editPhone);
                disableViews(btnCertification, btnResend, editCode);
                break;
            // OK is disabled so a second request can't be issued while a code is pending. Resend
            // stays available.
            case STATE_CODE_SENT:
                enableViews(btnCertification, btnResend, editPhone, editCode);
                disableViews(btnOk);
                break;
            case STATE_VERIFY_FAILED:
                enableViews(btnOk, btnCertification, btnResend, editPhone, editCode);
                break;
            // Only credentials delivered by onVerificationCompleted reach here. getSmsCode is null
            // for instant verification, so the code field is filled only when an SMS was read
            // automatically.
            case STATE_VERIFY_SUCCESS:
                disableViews(btnOk);
                Toast.makeText(AuthActivity.this, "번호확인", Toast.LENGTH_SHORT).show();
                if(cred != null) {
                    if (cred.getSmsCode() != null) {
                        CustomLog.d("code received");
                        editCode.setText(cred.getSmsCode());
                    }
                }
                break;
            case STATE_SIGNIN_FAILED:
                enableViews(btnOk, btnCertification, btnResend, editPhone, editCode);
                Toast.makeText(AuthActivity.this, "STATE_SIGNIN_FAILED", Toast.LENGTH_SHORT).show();
                break;
            // Success re-enables every input, stops the countdown and clears its text, restores
            // OK's look, and sets isPhoneVerification.
            case STATE_SIGNIN_SUCCESS:
                enableViews(btnOk, btnCertification, btnResend, editPhone, editCode);
                editCode.setError(null);
                Toast.makeText(AuthActivity.this, "STATE_SIGNIN_SUCCESS", Toast.LENGTH_SHORT).show();
                isPhoneVerification = true;
                second.cancel();
                tvTimer.setText("");
                btnOk.setEnabled(true);
                btnOk.setBackgroundResource(R.color.white);
                btnOk.setTextColor(getResources().getColor(R.color.background_base_color));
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

    protected void startTimer() {
        // 120 seconds, displayed as "02:00". This is longer than the 60-second verifyPhoneNumber
        // timeout.
        timer_sec = 120;

        btnOk.setEnabled(false);
        btnOk.setBackgroundResource(R.color.gray);
        btnOk.setTextColor(getResources().getColor(R.color.white));
        // Each tick posts a display update before decrementing, so the first update shows 120.
        // Once a tick finds timer_sec already 0, the task cancels itself after posting the update.
        second = new TimerTask() {

            @Override
            public void run() {
                _update();
                if(timer_sec > 0) {
                    timer_sec--;
                } else {
                    second.cancel();
                }
            }
        };
        // Every call makes a new Timer and ends the previous one's thread, so two countdowns do
        // not decrement timer_sec together. onDestroy ends the last one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick runs immediately, then one runs every 1000 ms on the Timer's own
        // background thread.
        timer.schedule(second, 0, 1000);
    }

    protected void _update() {
        Runnable updater = new Runnable() {
            public void run() {
                // The remaining seconds are split into minutes and seconds. For example, 75 gives
                // min 1 and sec 15, shown as "01:15"; 5 gives "00:05". The "0" prefix assumes
                // minutes stay below 10, which holds for a start of 120.
                int min = timer_sec / 60;
                int sec = timer_sec % 60;

                String time = "";
                if(sec < 10) {
                    time = "0" + min + ":0" + sec;
                } else {
                    time = "0" + min + ":" + sec;
                }

                // When the countdown reaches zero, OK is re-enabled and its white look restored,
                // so a new request can be sent.
                if(timer_sec == 0) {
                    btnOk.setEnabled(true);
                    btnOk.setBackgroundResource(R.color.white);
                    btnOk.setTextColor(getResources().getColor(R.color.background_base_color));
                }

                tvTimer.setText(time);

            }
        };
        // The TimerTask runs off the main thread, so view changes are posted through handler
        // rather than made directly.
        handler.post(updater);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer ends its thread, so no ticks post updates to a destroyed activity's
        // views.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes to the intro screen and closes this one.
        Intent intent = new Intent(this, IntroActiviy.class);
        startActivity(intent);
        finish();
    }

}
