/*
 * Lets the user say whether this phone is the new device or the old one, then drives the
 * old-device path through a chain of consent dialogs and permission checks before discovery
 * starts. The new-device card opens ChooseOS. The old-device card first passes a VPN check. On a
 * CN SKU it then enters turnOnApp, and elsewhere it goes straight to startAsSource. turnOnApp, the
 * location dialog, the license dialog, applySourceLocationPrem and onActivityResult all loop back
 * into turnOnApp until location consent, license consent and permissions are all in place.
 * startAsSource then posts message 1001 to the handler built in initUIHandler, which opens the
 * discovery activity. launcher, mThemeStyle, mLocaiotnDialog and the permission helpers are
 * inherited state shared by all of these steps.
 */
package com.quanonix.asusdatatransfer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.wireless.ui.ConnectXiaomiActivity;
import com.teltario.datatransfer.wireless.ui.NearbyDeviceDiscoveryActivity;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

public class ChooseRole extends BaseActivityBigtitle {
    private static final String LOGTAG = "ChooseRole";

    /**
     * Read from the launching intent's extras, stays -1 when the extra is absent, and is only
     * logged in this class.
     */
    private int oldDevPlatform = -1;
    /**
     * Each call to createCTALicenseDialog replaces this with a newly built dialog.
     */
    private AlertDialog mLicenseDialog = null;

    @Override
    protected int getLayoutResourceID() {
        // API levels above 30, meaning Android 12 and later, get the big-title layout.
        if (Build.VERSION.SDK_INT > 30)
            return R.layout.activity_choose_role_bigtitle;
        else
            return R.layout.activity_choose_role;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.choose_current_phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String verCode = String.valueOf(pInfo.versionCode);
            // Keeps the characters at indexes 4 to 6 of the decimal version code, so versionCode
            // 123456789 gives the tag "[AsusDataTransfer_567] - ". A code with fewer than seven
            // digits throws StringIndexOutOfBoundsException, which the catch below absorbs, and
            // the tag is then left unchanged.
            Logger.setTAG(String.format("[AsusDataTransfer_%s] - ", verCode.substring(4, 7)));
            Logger.d(LOGTAG, String.format("app info: version code %d, version name %s", pInfo.versionCode, pInfo.versionName));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The extras are read before super.onCreate, so appRole and launcher already hold the
        // caller's values while the base class sets up. A missing key falls back to "UNKNOWN", and
        // a missing bundle leaves the inherited values untouched.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            appRole = bundle.getString("appRole", "UNKNOWN");
            launcher = bundle.getString("launcher", "UNKNOWN");
            oldDevPlatform = bundle.getInt("old_device_platform", -1);
            Logger.d(LOGTAG, String.format("appRole is %s, launcher is %s, oldDevPlatform is %d", appRole, launcher, oldDevPlatform));
        }

        super.onCreate(savedInstanceState);

        // A colour value of 0 makes the navigation bar fully transparent during setup-wizard
        // launches.
        if(launcher.equalsIgnoreCase("oobe"))
            getWindow().setNavigationBarColor(0);

        // The location dialog is built once here, so turnOnApp can hand the stored instance to
        // choosedecorateDialog later.
        createLocationDialog(this);

        LinearLayout layoutChooseOs = findViewById(R.id.ll_choose_os);
        com.quanonix.adtres.Utilities.setEdgeToEdge(layoutChooseOs);
        com.quanonix.adtres.Utilities.getSystemTheme(getApplicationContext());

        MaterialCardView startAsTargetWithPlatformBtn = findViewById(R.id.new_device_ll);
        startAsTargetWithPlatformBtn.setOnClickListener(new AdtClickListener() {
            public void performClick(View v) {
                startAsTargetWithPlatform();
            }
        });
        MaterialCardView startAsSouceBtn = findViewById(R.id.old_device_ll);
        startAsSouceBtn.setOnClickListener(new AdtClickListener() {
            public void performClick(View v) {
                // Continues only when showVpnDialogIfNeed returns false. On a CN SKU the consent
                // chain in turnOnApp(true) runs first, and on other SKUs discovery starts with no
                // dialogs.
                if (!Utilities.showVpnDialogIfNeed(Utilities.createVpnDialog(ChooseRole.this),getApplicationContext())){

                    if (com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext())) {
                        turnOnApp(true);
                    } else {
                        startAsSource();
                    }

                }
            }
        });

        ImageView image = findViewById(R.id.old_device);
        if (com.quanonix.adtres.Utilities.isLightTheme(getApplicationContext())) {
            Utilities.setCompatVectorDrawable(getApplicationContext(), image, R.drawable.ic_old_pic_light);
        }

        // Picks the light or dark new-device picture by the system theme, then tints that same
        // drawable with the app colour.
        ImageView newDeviceIv = findViewById(R.id.new_device);
        if (com.quanonix.adtres.Utilities.isLightTheme(getApplicationContext())) {
            newDeviceIv.setImageResource(R.drawable.ic_new_pic_light);
            com.quanonix.adtres.Utilities.tintVectorDrawableInAppColor2(getApplicationContext(), newDeviceIv, R.drawable.ic_new_pic_light, 1, 1, true);
        } else {
            newDeviceIv.setImageResource(R.drawable.ic_new_pic);
            com.quanonix.adtres.Utilities.tintVectorDrawableInAppColor2(getApplicationContext(), newDeviceIv, R.drawable.ic_new_pic, 1, 1, true);
        }

        if (com.quanonix.adtres.Utilities.isLightTheme(getApplicationContext())) {
            Utilities.setCompatVectorDrawable(getApplicationContext(), image, R.drawable.ic_old_pic_light);
        }

        // Only decorateActivity is governed by this condition. setLightStatusBar runs for every
        // launcher and passes true exactly when mThemeStyle is 0.
        if (launcher.equalsIgnoreCase("oobe") || ("cnoobe").equalsIgnoreCase(launcher))
            com.quanonix.adtres.Utilities.decorateActivity(this);
            AsusResUtils.setLightStatusBar(this, mThemeStyle == 0 ? true : false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view on every resume, including each return from a child activity.
        AdtApplication.trackViewScreen(this, "ChooseDeviceType");
    }

    /**
     * Focus changes can happen after dialogs or child activities close, so the setup-wizard
     * decoration and status-bar style are applied again whenever focus comes back.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.d(LOGTAG, "enter onWindowFocusChanged");
        if (hasFocus) {
            if (launcher.equalsIgnoreCase("oobe") || ("cnoobe").equalsIgnoreCase(launcher)) {
                com.quanonix.adtres.Utilities.decorateActivity(this);
                AsusResUtils.setLightStatusBar(this, mThemeStyle == 0 ? true : false);
            } else {
                Logger.d(LOGTAG, "launcher is not oobe");
            }
        } else {
            Logger.d(LOGTAG, "hasFocus is false");
        }
        Logger.d(LOGTAG, "exit onWindowFocusChanged");
    }

    /**
     * Uses request code 0. onActivityResult has no branch for that code, so only the final
     * resultCode == 1 check applies, which finishes this screen with result 1.
     */
    private void startAsTargetWithPlatform() {
        AdtApplication.trackActionEvent("Evt_BtnClick", "ChooseDeviceType", "BtnClick_NewDevice");


        Intent intent = new Intent(ChooseRole.this, ChooseOS.class);
        intent.putExtra("launcher", launcher);
        startActivityForResult(intent, 0);
    }

    /**
     * The delay and the post happen on a worker thread. When the permission dialog flag is set on
     * API 33, it waits 200 ms before posting 1001. If that sleep is interrupted, no message is
     * sent and discovery does not start.
     */
    private void startAsSource() {
        AdtApplication.trackActionEvent("Evt_BtnClick", "ChooseDeviceType", "BtnClick_OldDevice");
        // Start search target thread
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (mIsShowPermissionDialog && Build.VERSION.SDK_INT == 33)
                        Thread.sleep(200);
                    sendMessage(1001, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void startSourceActivity() {
        Intent intent = new Intent(ChooseRole.this, NearbyDeviceDiscoveryActivity.class);
        // Xiaomi phones on Android 8.0 or later get the Xiaomi-specific connect screen instead of
        // generic nearby discovery.
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            intent = new Intent(ChooseRole.this, ConnectXiaomiActivity.class);

        intent.putExtra("launcher", launcher);
        // Uses request code 1, which, like code 0, reaches only the final resultCode check in
        // onActivityResult.
        startActivityForResult(intent, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.d(LOGTAG, String.format("onActivityResult: requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(LOGTAG, String.format("requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data));

        // Codes 7, 2, 10 and 9 are each handled in their own branch and return early. Any other
        // code falls through to the resultCode check at the end.
        PrefManager prefManager = new PrefManager(getApplicationContext());
        if (requestCode == 7) {

            // The third argument is true unless the user chose never to be asked again. On failure
            // it retries the full permission request instead of going to settings.
            boolean isPermissionsOK = checkRequisitePermissions(ChooseRole.this,
                    true,
                    prefManager.isPermNeverShowAgain() ? false : true);

            if (isPermissionsOK) {
                turnOnApp(true);
            } else {
                applyAllPermissions(true);
            }

            return;
        } else if (requestCode == 2) {
            // The third argument is false here, so no new prompt is raised. Missing permissions
            // send the user to the settings route, while success resumes with turnOnApp(false).
            boolean isPermissionsOK = checkRequisitePermissions(ChooseRole.this,
                    true,
                    false);

            if (isPermissionsOK) {
                turnOnApp(false);
            } else {
                showPermissionRequestFromSettings();
            }
            return;
        } else if (requestCode == 10) {
            // If location is still denied, nothing happens and the screen stays on role selection.
            boolean isPermissionsOK = checkLocationPermissions(getApplicationContext());

            if (isPermissionsOK) {
                turnOnApp(true);
            }
            return;
        } else if (requestCode == 9) {
            // Without all-files access the flow is abandoned: result 1 is set and this screen
            // finishes.
            if (isExternalStorageManager()) {
                prefManager.setIsRationalePremission(false);
                turnOnApp(false);
            } else {
                setResult(1);
                finish();
            }

            return;
        }

        // Passes a child's result of 1 up to this activity's caller. Any other result leaves the
        // user on this screen.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }

    }

    /**
     * Decides the next step from saved consent, always in this order: location permission plus
     * location consent, then license consent, then the remaining permissions. For example, on a
     * first run with nothing agreed, only the location dialog step is reached. Once everything is
     * granted and agreed, the call ends in startAsSource.
     */
    protected void turnOnApp(boolean isAskPerm) {
        // Set before any branch, so it holds 2 whichever dialog or path follows.
        mPermissionUser = 2;
        PrefManager prefManager = new PrefManager(getApplicationContext());
        if (!checkLocationPermissions(getApplicationContext()) ||
            !prefManager.isAgreeCTASourceLocationPermission()) {
            com.quanonix.adtres.Utilities.choosedecorateDialog(mLocaiotnDialog, ("cnoobe").equalsIgnoreCase(launcher), com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()));
            Logger.d(TAG, "show asus location permission dialog");
        } else if (prefManager.isCTASourceLicenseAgreementAgreed()) {
                // isAskPerm only matters in this branch. A permission prompt is allowed only when
                // isAskPerm is true and the never-show-again flag is unset.
                boolean result = checkRequisitePermissions(this, true, !prefManager.isPermNeverShowAgain() && isAskPerm);
                if (!result) {
                    showPremDialog();
                } else {
                    startAsSource();
                }
        } else {
            createCTALicenseDialog();
        }
    }

    /**
     * The dialog text is the location declaration followed by three CRLF pairs and the
     * personal-information statement. Only the personal-information phrase is clickable, and
     * tapping it starts startCTAPIPrivacy.
     */
    private void createLocationDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout_dialog = inflater.inflate(R.layout.location_dialog, null);

        TextView licence = layout_dialog.findViewById(R.id.txt_eula);
        String personal_info = String.format(getString(R.string.text_personal_info_statement), getString(R.string.app_name_npc));
        String personalStatement = String.format(getString(R.string.cn_cta_personal_info_statement), personal_info);
        String privacyPolicy = String.format("%s\r\n\r\n\r\n%s",
                String.format(getString(R.string.cn_cta_old_device_location_declaration),
                        getString(R.string.app_name_npc)), personalStatement);

        licence.setText(Utilities.getClickableSpan(
                this.getApplicationContext(),
                privacyPolicy, personal_info, true, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.d(TAG, "start Intent asus.intent.action.CTA_PI_PRIVACY");
                        startCTAPIPrivacy();
                    }
                }));
        licence.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setTitle(R.string.title_cn_cta_location_declaration);
        builder.setView(layout_dialog);
        // Because the dialog is not cancelable, it closes only through Agree or Disagree. Disagree
        // does nothing beyond dismissing, so the user stays on this screen.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PrefManager prefManager = new PrefManager(ChooseRole.this.getApplicationContext());
                // Consent is saved before any permission request, so when turnOnApp runs again it
                // finds the agreement already stored.
                prefManager.agreeCTASourceLocationPermission(true);
                if (prefManager.isPermNeverShowAgain()){
                    showLocationPermissionRequestFromSettings();
                }else {
                    applySourceLocationPrem();
                }
            }
        }).setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        mLocaiotnDialog = builder.create();
        com.quanonix.adtres.Utilities.tintDialog(mLocaiotnDialog,ChooseRole.this.getApplicationContext(),false);
    }

    /**
     * Collects every entry of permLocation that is not yet granted. It sets the rationale flag in
     * preferences if any of them should show a rationale.
     */
    protected void applySourceLocationPrem() {
        List<String> permissionNotGranted = new ArrayList<String>();
        List<String> mRationale = new ArrayList<String>();
        PrefManager prefManager = new PrefManager(getApplicationContext());
        for (String perm : permLocation) {
            Logger.d(TAG, "applyPermission:" + perm);
            int currentPermissionVal = ContextCompat.checkSelfPermission(this, perm);
            if (currentPermissionVal != PackageManager.PERMISSION_GRANTED) {
                permissionNotGranted.add(perm);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    mRationale.add(perm);
                    prefManager.setIsRationalePremission(true);
                }
            }
        }

        if (permissionNotGranted.size() > 0) {
            // All missing location permissions are requested together under request code 12.
            ActivityCompat.requestPermissions(
                    this, permissionNotGranted.toArray(new String[permissionNotGranted.size()]),
                    12);
        } else if (prefManager.isCTASourceLicenseAgreementAgreed()){
            if (checkOtherPermissions(getApplicationContext())) {
                if (isExternalStorageManager()) {
                    PrefManager pref = new PrefManager(ChooseRole.this);
                    pref.setIsRationalePremission(false);
                    turnOnApp(true);
                } else {
                    applyExternalStorageManager();
                }
            } else {
                applyAllPermissions(true);
            }
        }else {
            createCTALicenseDialog();
        }
    }

    protected void createCTALicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout_dialog = inflater.inflate(R.layout.license_dialog, null);

        TextView licence = layout_dialog.findViewById(R.id.txt_eula);
        String personal_info = String.format(getString(R.string.text_personal_info_statement), getString(R.string.app_name_npc));
        String personalStatement = String.format(getString(R.string.cn_cta_personal_info_statement), personal_info);
        // The two declarations are joined with no separator between them, followed by three CRLF
        // pairs and the personal-information statement.
        String privacyPolicy = String.format("%s%s\r\n\r\n\r\n%s",
                getString(R.string.cn_cta_old_device_android_permission_declaration),
                getString(R.string.cn_cta_old_device_mac_address_declaration),
                personalStatement);

        licence.setText(Utilities.getClickableSpan(
                this.getApplicationContext(),
                privacyPolicy, personal_info, true, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.d(TAG, "start Intent asus.intent.action.CTA_PI_PRIVACY");
                        startCTAPIPrivacy();
                    }
                }));
        licence.setMovementMethod(LinkMovementMethod.getInstance());

        // CN SKUs use the CTA dialog title, and all other SKUs use the privacy-policy title.
        String title = getString(com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()) ?
                R.string.cn_cta_main_dialog_title : R.string.privacy_policy_title);
        builder.setView(layout_dialog);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PrefManager prefManager = new PrefManager(ChooseRole.this.getApplicationContext());
                // Saves both the license consent and the permission consent before checking. When
                // the check passes, turnOnApp(true) then goes on through its license branch.
                prefManager.agreeCTASourceLicenseAgreement(true);
                prefManager.agreePermission(true);

                boolean result = checkRequisitePermissions(ChooseRole.this, true, !prefManager.isPermNeverShowAgain());
                if (!result) {
                    applyAllPermissions(true);
                } else {
                    turnOnApp(true);
                }
            }
        }).setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // In setup-wizard launches, declining records the navigation event and sets
                // RESULT_OK for the caller without finishing here. Elsewhere it only records the
                // decline.
                if (launcher.equalsIgnoreCase("oobe") || ("cnoobe").equalsIgnoreCase(launcher)) {
                    AdtApplication.trackActionEvent("Evt_BtnClick", "O_NavBar", "BtnClick_NB_Next");
                    setResult(RESULT_OK);
                } else {
                    AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_HomeStatement", "BtnClick_Statement_N");
                }
            }
        });

        mLicenseDialog = builder.create();
        com.quanonix.adtres.Utilities.tintDialog(mLicenseDialog,ChooseRole.this.getApplicationContext(),false);
        // Unlike the location dialog, which passes true only for "cnoobe", this passes true for
        // both "oobe" and "cnoobe" launchers.
        com.quanonix.adtres.Utilities.choosedecorateDialog(mLicenseDialog, ("oobe").equalsIgnoreCase(launcher) || ("cnoobe").equalsIgnoreCase(launcher), com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()));
    }

    @Override
    protected void initUIHandler() {
        // Message 1001 comes from the worker thread in startAsSource, and the Handler runs it on
        // the looper of the thread that built the Handler. Returning false lets the Handler's own
        // handleMessage run as well. Other message codes are ignored.
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        startSourceActivity();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        // Shows the up arrow in the action bar so the user can leave role selection.
        return true;
    }
}
