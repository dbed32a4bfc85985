/*
 * Lets the user pick whether this device receives or sends data. onCreate loads the layout,
 * initializes AppContext and wires the two buttons. The target button either asks in a dialog
 * whether to restore app data or opens the connect-to-old-device screen. The source button opens
 * nearby device discovery. On Android 11 and later it also asks for all-files access when that is
 * missing, and any child screen that returns the EXIT result closes this one.
 */
package com.teltario.datatransfer.wireless.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.model.KeyPath;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.ui.component.GifTintColorUtil;
import com.teltario.datatransfer.wireless.wifi.WifiController;
import com.quanonix.adtres.Logger;

import java.util.List;

public class ChooseTSActivity extends Activity {

    private static final String TAG = "ChooseTSActivity";
    
    Button mBtnTarget;
    Button mBtnSource;
    Dialog mShowBusyDlg;
    private static final String SETTING_STR = "wifi_valid_enable";
    Button mBtnBack;

    @Override
    protected void onResume()
    {
        Logger.d(TAG, "onResume()");
        
        super.onResume();
    }
    
    private LottieAnimationView gifConnecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnTarget=null;
        mBtnSource=null;
        mShowBusyDlg=null;
        mBtnBack=null;

        setContentView(R.layout.activity_choose_t_s);

        // The application context is passed here, not this activity, before any other setup that
        // follows.
        AppContext.init(getApplicationContext());
        WifiController.getAddressMAC(getApplicationContext());


        ImageView img = findViewById(R.id.subitem_icon);

        gifConnecting = findViewById(R.id.gif_connecting);

        GifTintColorUtil.tintTransferDoneColor(getApplicationContext(),gifConnecting);

        // Runs once the Lottie composition has loaded, because key paths can only be resolved
        // after that. The "**" wildcard matches every layer path, so each resolvable path is
        // logged, which shows the names available for tinting.
        gifConnecting.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                List<KeyPath> ks = gifConnecting.resolveKeyPath(new KeyPath("**"));
                for (KeyPath k: ks
                ) {
                    Logger.d("tintLottieAnimationColor-print path:",k.keysToString());
                }

            }
        });
        Util.switchEndian(888);

        mBtnTarget = (Button)findViewById(R.id.btn_choose_t_s_target);
        mBtnSource = (Button)findViewById(R.id.btn_choose_t_s_source);

        // ANDROID_ID is read here only so it can be written to the log.
        String uniqueID = Settings.Secure.getString(getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Logger.d(TAG,"uniqueID="+uniqueID);

        mBtnTarget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Util check picks the path. If apps are not yet installed or app data is not
                // restored, the dialog below lets the user choose. Otherwise the user goes
                // straight to connecting with the old device.
                if(Util.hasNotInstalledAppOrUnrestoredAppData(getApplicationContext())){
                    createDialog();
                }else {
                    Intent intent = new Intent(ChooseTSActivity.this, ConnectToOldDeviceActivity.class);
                    // The request code is an enum ordinal, but onActivityResult looks only at the
                    // result code, so the request code does not change how the result is handled.
                    startActivityForResult(intent, Const.RequestCode.CONNECT_TO_OLD_DEVICE.ordinal());
                }
            }

        });

        mBtnSource.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseTSActivity.this, NearbyDeviceDiscoveryActivity.class);
                startActivityForResult(intent, Const.RequestCode.NEARBY_DISCOVERY.ordinal());
            }
        });

        // All-files access exists only from API 30 (R). The "package:" URI opens the settings page
        // for this app alone. This request also uses code 12, and its result goes through the same
        // result-code-only check below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                intent.setData(uri);
                startActivityForResult(intent,12);
            }
        }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This gives a string such as "Maker Model", with manufacturer and model joined by one
        // space. It is only logged.
        String phoneStr = manufacturer + " " + model;

        Logger.d(TAG, phoneStr);

        Util.getPercent(16460704856L,977014784L);
    }

    /**
     * Returns -1 when the setting is absent. Any exception thrown while reading it is caught and
     * printed, and the method also returns -1 in that case.
     */
    private int getValue() {
        int value = -1;
        try {
            value = Settings.System.getInt(getContentResolver(), SETTING_STR, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Both choices start their screen with the START_TARGET request code, unlike the direct path,
     * which uses CONNECT_TO_OLD_DEVICE. Confirm opens TransmissionActivity with the launcher extra
     * "restore_appdata". Cancel opens the same connect screen as the direct path.
     */
    private void createDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("restore app data?");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ChooseTSActivity.this, TransmissionActivity.class);
                intent.putExtra("launcher","restore_appdata");
                startActivityForResult(intent, Const.RequestCode.START_TARGET.ordinal());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ChooseTSActivity.this, ConnectToOldDeviceActivity.class);
                startActivityForResult(intent, Const.RequestCode.START_TARGET.ordinal());
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both codes go into a single log line with no separator before "resultCode".
        Logger.d(TAG, "onActivityResult requestCode " + String.valueOf(requestCode) + "resultCode " + String.valueOf(resultCode));

        // Only EXIT closes this screen. Every other result, from any request, leaves it open so
        // the user can choose again.
        if (resultCode == Const.ResultCode.EXIT.ordinal()) {
            finish();
        }

    }
}
