package com.teltario.datatransfer.icloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.view.CapsuleButton;
import com.teltario.datatransfer.icloud.R;
import com.teltario.datatransfer.icloud.ui.common.AppContext;

/**
 * The sign-in result, opened from the notification while the working status is 4 (failed) or 5
 * (signed in): after a failure it goes back to the sign-in page, after success on to the content.
 */
public class ConnectICloud extends BaseActivity {

    private static final String TAG = "ConnectICloud";

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler();
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_connect_icloud;
    }

    @Override
    protected String setActionBarTitle() {
        return getString(R.string.login_actionbar_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean failed = AppContext.getWorkingStatus() == 4;
        TextView status = findViewById(R.id.txt_connect_status);
        status.setText(failed ? R.string.connect_failed_title : R.string.connect_succeed);
        CapsuleButton button = findViewById(R.id.btn_bottom);
        button.setText(failed ? R.string.retry : R.string.select_content);
        button.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                isExitByUser = true;
                Intent intent = new Intent(ConnectICloud.this, failed ? LoginICloud.class : SelectICloudContent.class);
                if (!failed) {
                    intent.putExtra("launch_from_notification_bar", true);
                }
                startActivity(intent);
                onFinish();
            }
        });
    }
}
