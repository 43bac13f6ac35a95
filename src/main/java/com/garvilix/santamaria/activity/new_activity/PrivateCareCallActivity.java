/*
 * Screen with a call button that dials AppData.CALL_NUMBER directly when CALL_PHONE is granted,
 * and a close area that finishes it.
 */
package com.garvilix.santamaria.activity.new_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.garvilix.santamaria.R;
import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.util.BasicFragmentActivity;

public class PrivateCareCallActivity extends BasicFragmentActivity {

    private Button btnCall;
    private RelativeLayout layoutBack;
    private RelativeLayout layoutClose;

    // 폰트 적용을 위해
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(TypekitContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_care_call);

        btnCall = (Button)findViewById(R.id.btn_call);
        layoutClose = (RelativeLayout)findViewById(R.id.layout_close);

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is URI-encoded into a tel: URI; ACTION_CALL places the call without a
                // dialer confirmation.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(AppData.CALL_NUMBER)));
                // Without CALL_PHONE the tap does nothing. No request is made here; HomeActivity
                // is the screen that asks for this permission.
                if (ActivityCompat.checkSelfPermission(PrivateCareCallActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            }
        });

        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen that started this one.
                finish();
            }
        });
    }
}
