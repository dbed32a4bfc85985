/*
 * Shows connection instructions for a new device, with one button that opens nearby device
 * discovery. Layout, title, back handling and finishing come from the BaseActivityBigtitle
 * overrides below. A BACK result from discovery keeps this screen open, and any other result is
 * passed to the caller through setResult2 and then onFinish. Pressing back reports BACK the same
 * way.
 */
package com.teltario.datatransfer.wireless.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;

public class ConnectXiaomiActivity extends BaseActivityBigtitle
{
    private static final String TAG = "ConnectXiaomiActivity";
    
    private TextView txt_mi_phone_tips1 = null;
    private Button mBtnBottom = null;
    
    @Override
    public void initUIHandler()
    {
        // msg.what is turned into a HANDLER_MSG by ordinal, so a value outside that enum's range
        // throws. The handler returns false, so it never marks a message as handled.
        mUIHandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                int what = msg.what;
                Const.HANDLER_MSG handler_msg = Const.HANDLER_MSG.values()[what];
                switch (handler_msg)
                {
                }
                return false;
            }

        });
    }
    
    @Override
    protected int getLayoutResourceID()
    {
        // For SDK_INT greater than 30 (API 31 and up) the big-title layout is used. For API 30 and
        // below the plain layout is used.
        return Build.VERSION.SDK_INT > 30? R.layout.activity_connect_xiaomi_bigtitle:R.layout.activity_connect_xiaomi;
    }

    @Override
    protected String getActionBarTitle()
    {
        return getString(R.string.title_connect_to_new_device);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The working mode is set before super.onCreate, so it is already in place while the base
        // class runs its own setup.
        AppContext.setWorkingMode(2);
        
        super.onCreate(savedInstanceState);

        txt_mi_phone_tips1 = (TextView)findViewById(R.id.txt_mi_phone_tips1);
        // The tip string resource holds HTML markup, and fromHtml with flag 0 turns it into styled
        // text for the view.
        txt_mi_phone_tips1.setText(Util.fromHtml(getString(R.string.connect_mi_phone_tips_1), 0));

        mBtnBottom = (Button)findViewById(R.id.btn_bottom);
        mBtnBottom.setText(R.string.link);
        mBtnBottom.setOnClickListener(new AdtClickListener() {

            @Override
            public void performClick(View v) {

                Intent intent = new Intent(ConnectXiaomiActivity.this, NearbyDeviceDiscoveryActivity.class);

                startActivityForResult(intent, Const.RequestCode.NEARBY_DISCOVERY.ordinal());

            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onBack() 
    {
        // The result is set first so the caller receives BACK once this screen finishes.
        setResult2(Const.ResultCode.BACK.ordinal(), null);
        onFinish(Const.ResultCode.BACK.ordinal(), null);
    }

    @Override
    protected void onRemoteDeviceDisconnected()
    {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.d(TAG, "onActivityResult requestCode " + requestCode + "resultCode " + resultCode);
        
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == Const.RequestCode.NEARBY_DISCOVERY.ordinal())
        {
            // The result code is read as a ResultCode ordinal. For example, BACK from discovery
            // just breaks, so this screen stays open for another try. A code such as EXIT falls to
            // default, is forwarded to the caller, and closes this screen.
            switch(Const.ResultCode.values()[resultCode])
            {
                case BACK:
                    break;
                default:
                    setResult2(resultCode, null);
                    onFinish(resultCode, null);
            }
        }
        else
        {
            // Results from any other request are forwarded unchanged and this screen closes.
            setResult2(resultCode, null);
            onFinish(resultCode, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    protected void onFinish(int resultCode, String uniqueTag) 
    {
        // The exit is flagged as user-driven before the base class finishes. The result code
        // itself has already been delivered through setResult2.
        isExitByUser = true;

        super.onFinish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    
}
