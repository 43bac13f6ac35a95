/*
 * Handles FCM token refreshes. onTokenRefresh reads the current token from FirebaseInstanceId and
 * hands it to sendRegistrationToServer, which creates the PrefUtil field on first use and only
 * logs the token.
 */
package com.garvilix.santamaria.linkage.FCM;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garvilix.santamaria.util.CustomLog;
import com.garvilix.santamaria.util.PrefUtil;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    private PrefUtil pref;

    /**
     * fcm 토큰값 새로고침
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * fcm 토큰값 로그 출력
     */
    private void sendRegistrationToServer(String token) {
        // Created on the first call only, so later refreshes reuse the same instance.
        if(pref == null){
            pref = new PrefUtil(MyFirebaseInstanceIDService.this);
        }
        CustomLog.d("token => " + token);
    }
}
