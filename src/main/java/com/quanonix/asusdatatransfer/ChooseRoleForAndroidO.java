/*
 * Shows the screen where the user says whether this phone is the new or the old device, then hands
 * off to the next activity. onCreate reads the launcher, appRole and old-platform extras from the
 * intent, builds the layout through the base class, and wires the two cards. The new-device card
 * opens ChooseOS; the old-device card opens a nearby-discovery screen unless a VPN dialog is shown
 * first. OOBE and CN OOBE launchers get extra window decoration at creation and again each time
 * focus returns. Any child that finishes with RESULT_CODE_EXIT makes this screen pass the same
 * code up and close.
 */
package com.quanonix.asusdatatransfer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.wireless.ui.ConnectXiaomiActivity;
import com.teltario.datatransfer.wireless.ui.NearbyDeviceDiscoveryActivity;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;
import com.google.android.material.card.MaterialCardView;

public class ChooseRoleForAndroidO extends BaseActivityBigtitle {
    private static final String LOGTAG = "ChooseRoleForAndroidO";
    private int oldDevPlatform = Constants.DEFAULT_UNKNOWN_INT;

    @Override
    protected int getLayoutResourceID() {
        // API levels above R (30), that is 31 and later, get the big-title layout; on API 30
        // itself the plain activity_choose_role layout is picked.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R
                ? R.layout.activity_choose_role_bigtitle
                : R.layout.activity_choose_role;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.choose_current_phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * set tag of logger
         */
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // The tag uses characters 4 to 6 of the version code as text, so a code shorter than
            // seven digits throws inside substring; the catch below takes that exception and
            // Logger.setTAG is then not called.
            Logger.setTAG(String.format("[AsusDataTransfer_%s] - ", String.valueOf(pinfo.versionCode).substring(4,7)));
            Logger.d(LOGTAG, String.format("app info: version code %d, version name %s", pinfo.versionCode, pinfo.versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
         * get intent objects
         */
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // These fields are assigned before super.onCreate runs; when the intent has no extras
            // at all, they keep whatever values they held before.
            appRole = extras.getString(Constants.KEY_NAME_APP_ROLE, Constants.DEFAULT_UNKNOWN);
            launcher = extras.getString(Constants.KEY_NAME_LAUNCHER, Constants.DEFAULT_UNKNOWN);
            oldDevPlatform = extras.getInt(Constants.KEY_OLD_DEVICE_PLATFORM, Constants.DEFAULT_UNKNOWN_INT);
            String logstr = String.format("appRole is %s, launcher is %s, oldDevPlatform is %d", appRole, launcher, oldDevPlatform);
            Logger.d(LOGTAG, logstr);
        }
        
        /*
         * set layout
         */
        super.onCreate(savedInstanceState);

        // Only the plain OOBE launcher gets a transparent navigation bar here; the CN OOBE
        // launcher does not, though both get decorateActivity further down.
        if (launcher.equalsIgnoreCase(Constants.LAUNCHER_OOBE)) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        
        com.quanonix.adtres.Utilities.getSystemTheme(getApplicationContext());

        /*
         * ui component
         */
        MaterialCardView new_device_ll = (MaterialCardView) findViewById(R.id.new_device_ll);
        new_device_ll.setOnClickListener(new AdtClickListener() {
            public void performClick(View v) {
                startAsTargetWithPlatform();
            }
        });

        MaterialCardView old_device_ll = findViewById(R.id.old_device_ll);
        old_device_ll.setOnClickListener(new AdtClickListener() {
            public void performClick(View v) {
                // The source flow starts only when showVpnDialogIfNeed returns false; when it
                // returns true the dialog is left to the user and nothing is launched.
                if(!Utilities.showVpnDialogIfNeed(Utilities.createVpnDialog(ChooseRoleForAndroidO.this), getApplicationContext())){
                    startAsSource();
                }
            }
        });

        ImageView oldDeviceIcon= findViewById(R.id.old_device);
        if(com.quanonix.adtres.Utilities.isLightTheme(getApplicationContext()))
            Utilities.setCompatVectorDrawable(getApplicationContext(), oldDeviceIcon, R.drawable.ic_old_pic_light);

        ImageView newDeviceIcon= findViewById(R.id.new_device);
        if(com.quanonix.adtres.Utilities.isLightTheme(getApplicationContext())){
            newDeviceIcon.setImageResource(R.drawable.ic_new_pic_light);
            com.quanonix.adtres.Utilities.tintVectorDrawableInAppColor2(getApplicationContext(), newDeviceIcon, R.drawable.ic_new_pic_light,1,1,true);
        }else{
            newDeviceIcon.setImageResource(R.drawable.ic_new_pic);
            com.quanonix.adtres.Utilities.tintVectorDrawableInAppColor2(getApplicationContext(), newDeviceIcon, R.drawable.ic_new_pic,1,1,true);
        }

        if(com.quanonix.adtres.Utilities.isLightTheme(getApplicationContext()))
            Utilities.setCompatVectorDrawable(getApplicationContext(), oldDeviceIcon, R.drawable.ic_old_pic_light);

        
        /*
         * init ui
         */
        if (launcher.equalsIgnoreCase(Constants.LAUNCHER_OOBE) ||
                Constants.LAUNCHER_CNOOBE.equalsIgnoreCase(launcher)) {
            // The same call is repeated in onWindowFocusChanged, so the decoration is applied
            // again each time the window regains focus.
            com.quanonix.adtres.Utilities.decorateActivity(ChooseRoleForAndroidO.this);
        }        

        // set status bar text color
        if (mThemeStyle == 0) {
            AsusResUtils.setLightStatusBar(this, true);
        } else {
            AsusResUtils.setLightStatusBar(this, false);
        }
    }

    @Override
    protected void initUIHandler() {
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void turnOnApp(boolean exit) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdtApplication.trackViewScreen(this, Constants.GA_SCREEN_NAME_CDT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.d(LOGTAG, "enter onWindowFocusChanged");
        if (hasFocus) {
            // Same launcher test as in onCreate; for other launchers, and when focus is lost, the
            // method only logs.
            if (launcher.equalsIgnoreCase(Constants.LAUNCHER_OOBE) ||
                    Constants.LAUNCHER_CNOOBE.equalsIgnoreCase(launcher)) {
                com.quanonix.adtres.Utilities.decorateActivity(ChooseRoleForAndroidO.this);
                if(mThemeStyle == 0)
                    AsusResUtils.setLightStatusBar(this, true);
                else
                    AsusResUtils.setLightStatusBar(this, false);
            } else Logger.d(LOGTAG, "launcher is not oobe");            
        } else Logger.d(LOGTAG, "hasFocus is false");

        Logger.d(LOGTAG, "exit onWindowFocusChanged");
    }
    
    @Override
    protected void createCTALicenseDialog() {        
    }

    private void startAsTargetWithPlatform() {
        AdtApplication.trackActionEvent(Constants.GA_EVENT_EVT_BTNCLICK, Constants.GA_CATEGORY_CDT,
                    Constants.GA_ACTION_BTN_NEWDEVICE);
        Intent intent = new Intent(this, ChooseOS.class);
        intent.putExtra(Constants.KEY_NAME_LAUNCHER, launcher);
        // ChooseOS receives only the launcher, not appRole or oldDevPlatform; its result comes
        // back to onActivityResult under REQUEST_CODE_CHOOSE_OS.
        startActivityForResult(intent, Constants.REQUEST_CODE_CHOOSE_OS);
    }

    private void startAsSource() {
        AdtApplication.trackActionEvent(Constants.GA_EVENT_EVT_BTNCLICK, Constants.GA_CATEGORY_CDT,
                Constants.GA_ACTION_BTN_OLDDEVICE);

        Intent intent = new Intent(this, NearbyDeviceDiscoveryActivity.class);

		// The maker check ignores case and also needs API 26 or later: a Xiaomi phone on API 30
		// gets ConnectXiaomiActivity, while one on API 25, or a phone from any other maker, keeps
		// NearbyDeviceDiscoveryActivity.
		if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Xiaomi Android 8.0 or higher
			intent = new Intent(this, ConnectXiaomiActivity.class);

        }


        intent.putExtra(Constants.KEY_NAME_LAUNCHER, launcher);
        startActivityForResult(intent, Constants.REQUEST_CODE_SOURCE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(LOGTAG, String.format("onActivityResult: requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data));

        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(LOGTAG, String.format("requestCode: %d, resultCode: %d, data: %s",
                requestCode, resultCode, data));

        // Only RESULT_CODE_EXIT (1) is acted on, whatever the requestCode, so an exit chains back
        // through every activity that does the same. Other codes leave this screen showing, such
        // as 0, which a child returns when it finishes without calling setResult.
        if (resultCode == Constants.RESULT_CODE_EXIT)
        {
            /* set exit as default. */
            setResult(Constants.RESULT_CODE_EXIT);
            finish();
        }
    }
}
