/*
 * Lets the user pick the old device's platform from two cards, then walks that choice through a
 * chain of checks before starting the transfer screen. The choice is kept in mSelectOS, and
 * turnOnApp reads it to run either the Android or the card_ios path. On the CN SKU those paths
 * show consent dialogs, ask for runtime and all-files permissions, and come back through
 * onActivityResult. They then call turnOnApp again until every check passes.
 * startAsTargetWithPlatform ends the chain by posting message 1001 to the inherited handler, whose
 * callback opens ConnectToOldDeviceActivity or LoginICloud. The Wi-Fi, location and nearby dialogs
 * are built once in onCreate and only shown later, so they must exist before any card can be
 * tapped.
 */
package com.quanonix.asusdatatransfer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.icloud.ui.LoginICloud;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivity;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for choosing the old device's platform, built on the big-title base activity, which
 * supplies launcher, the handler, permission helpers and the location and nearby dialog fields
 * used here.
 */
public class ChooseOS extends BaseActivityBigtitle {

    private static final String LOGTAG = "ChooseOS";

    /**
     * Selected platform: -1 until a card is tapped, 0 for the Android card, 1 for card_ios.
     * turnOnApp does nothing while it is -1, and createCTALicenseDialog treats any value other
     * than 0 as card_ios.
     */
    private int mSelectOS = -1;
    /**
     * Built once by createWifiDialog and shown by startAsTargetWithPlatform when card_ios is
     * chosen without a network connection.
     */
    private AlertDialog mWifiDialog = null;
    /**
     * Holds the license dialog from the latest createCTALicenseDialog call; each call builds a new
     * one and replaces the reference.
     */
    private AlertDialog mLicenseDialog = null;

    @Override
    protected int getLayoutResourceID() {
        // Versions above R (API 30), that is API 31 and later, get the big-title layout; older
        // versions get the plain one.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? R.layout.activity_choose_os_bigtitle: R.layout.activity_choose_os;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.select_old_device_platform_r);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. If the intent has no extras, launcher keeps
        // whatever value the base class gave it; if the key is missing it becomes "UNKNOWN".
        Bundle mbundle = getIntent().getExtras();
        if ( null != mbundle) {
            launcher = mbundle.getString("launcher", "UNKNOWN");
        }
        super.onCreate(savedInstanceState);

        if (launcher.equalsIgnoreCase("oobe")) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        // All three dialogs are created up front because startAsAndroid and
        // startAsTargetWithPlatform show them through their fields without building them first.
        createNearbyDialog(this);
        createLocationDialog(this);
        createWifiDialog();
        if (launcher.equalsIgnoreCase("oobe") || "cnoobe".equalsIgnoreCase(launcher)) {
            com.quanonix.adtres.Utilities.decorateActivity(this);
        }

        MaterialCardView cardAndroid = (MaterialCardView)findViewById(R.id.card_android);
        // The Android card may first show the JP notice. On API 26 and later (above N_MR1) an
        // active hotspot blocks the flow, then an active VPN may block it. Only after that is
        // mSelectOS set to 0, and CN SKU devices go through the consent and permission chain,
        // while other devices start at once.
        cardAndroid.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                // When the JP notice is shown, the rest of this click waits for its confirm
                // button, which repeats the same hotspot, VPN and SKU steps.
                if (Utilities.showJPDialogIfNeed(createJPDialog(),  getApplicationContext())) {
                    return;
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && Utilities.isApEnabled(getApplicationContext())) {
                    showTurnOffAPDialog();
                } else {
                    if (Utilities.showVpnDialogIfNeed(Utilities.createVpnDialog(ChooseOS.this), getApplicationContext())) {
                        return;
                    }
                    mSelectOS = 0;
                    if (com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext())) {
                        turnOnApp(true);
                    } else {
                        startAsTargetWithPlatform(mSelectOS);
                    }
                }
            }
        });

        MaterialCardView cardIOS = (MaterialCardView)findViewById(R.id.card_ios);
        // Unlike the Android card, this card skips the JP, hotspot and VPN checks. The network
        // check happens later, in startAsTargetWithPlatform with target 1.
        cardIOS.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                mSelectOS = 1;
                if (com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext())) {
                    turnOnApp(true);
                } else {
                    startAsTargetWithPlatform(mSelectOS);
                }
            }
        });

        // Light status bar icons are requested only when the inherited theme style is 0.
        AsusResUtils.setLightStatusBar(this, (mThemeStyle == 0));
    }

    /**
     * Builds a new non-cancelable JP notice on each Android-card click. Confirm continues with the
     * same checks as the card itself. Cancel ends this activity with RESULT_CANCELED, so the user
     * cannot stay on the selection screen after declining.
     */
    public AlertDialog createJPDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Notice_title_jpsku).setMessage(R.string.Notice_content_jpsku)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && Utilities.isApEnabled(getApplicationContext())) {
                            showTurnOffAPDialog();
                        } else {
                            if (Utilities.showVpnDialogIfNeed(Utilities.createVpnDialog(ChooseOS.this), getApplicationContext())) {
                                return;
                            }
                            mSelectOS = 0;
                            if (com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext())) {
                                turnOnApp(true);
                            } else {
                                startAsTargetWithPlatform(mSelectOS);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).setCancelable(false);

        AlertDialog dialog = builder.create();
        com.quanonix.adtres.Utilities.tintDialog(dialog, getApplicationContext(), false);
        return dialog;
    }

    /**
     * Shows a non-cancelable dialog whose single button ends the activity with RESULT_CANCELED.
     * With a hotspot active, the only way forward is to leave this screen.
     */
    public void showTurnOffAPDialog() {
        String title = getString(R.string.turnoff_ap_dialog_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(Util.fromHtml(getString(R.string.turnoff_ap_dialog_message), Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        com.quanonix.adtres.Utilities.tintDialog(dialog, getApplicationContext(), false);
        showDialog(dialog);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
        AdtApplication.trackViewScreen(this, "ChooseDeviceType");
    }

    /**
     * In oobe and cnoobe modes, window decoration and status-bar style are reapplied each time the
     * window regains focus, for example after one of this screen's dialogs closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Logger.d(LOGTAG, "enter onWindowFocusChanged");

        if (hasFocus) {
            if (!launcher.equalsIgnoreCase("oobe") && !"cnoobe".equalsIgnoreCase(launcher)) {
                Logger.d(LOGTAG, "launcher is not oobe");
            } else {
                com.quanonix.adtres.Utilities.decorateActivity(this);
                AsusResUtils.setLightStatusBar(this, (mThemeStyle == 0));
            }
        } else {
            Logger.d(LOGTAG, "hasFocus is false");
        }

        Logger.d(LOGTAG, "exit onWindowFocusChanged");
    }

    /**
     * Resumes the flow after another screen returns. Request codes 7, 2, 10, 11 and 9 are
     * permission or settings screens. Anything else, such as code 0 from the transfer screen
     * started by startTargetActivity or code 16 from Wi-Fi settings, is judged only by resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(LOGTAG, String.format("onActivityResult: requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(LOGTAG, String.format("requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data));

        PrefManager pref = new PrefManager(getApplicationContext());
        if (requestCode == 7) {
            // The third argument is true only while the never-show-again preference is off. If the
            // permissions still fail, applyAllPermissions starts the request over again.
            if (checkRequisitePermissions(this, true, !pref.isPermNeverShowAgain())) {
                turnOnApp(true);
            } else {
                applyAllPermissions(true);
            }
        } else if (requestCode == 2) {
            // After code 2 the check runs without a request (third argument false). A failure
            // sends the user to the settings-based request instead of asking again in place.
            if (checkRequisitePermissions(this, true, false)) {
                turnOnApp(false);
            } else
                showPermissionRequestFromSettings();
        } else if (requestCode == 10){
            // If location or nearby access is still denied after codes 10 or 11, nothing else
            // happens and the user stays on the selection screen.
            if (checkLocationPermissions(this.getApplicationContext())) {
                turnOnApp(true);
            }
        } else if (requestCode == 11){
            if (checkNearByPermissions(this.getApplicationContext())) {
                turnOnApp(true);
            }
        } else if (requestCode == 9) {
            // Code 9 returns from the all-files access screen. Granting it clears the rationale
            // flag and continues; refusing it closes the activity with result code 1.
            if (isExternalStorageManager()) {
                pref.setIsRationalePremission(false);
                turnOnApp(false);
            } else {
                setResult(1);
                finish();
            }

        } else if (resultCode == 1) {
            setResult(1);
            finish();
            setResult(RESULT_CANCELED);
            finish();
        } else if (resultCode == 10) {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    /**
     * Only target 1 needs a network: without one the Wi-Fi dialog is handed to decorateDialog and
     * the method stops. The handler for message 1001 reads mSelectOS, not targetOS, so targetOS
     * only steers the network check; every caller passes the value already in mSelectOS.
     */
    private void startAsTargetWithPlatform(final int targetOS) {
        if (targetOS == 1 && !Utilities.is_network_connected(getApplicationContext())) {
            com.quanonix.adtres.Utilities.decorateDialog(mWifiDialog, false);
            return;
        }

        AdtApplication.trackActionEvent("Evt_BtnClick", "ChooseDeviceType", "BtnClick_NewDevice");

        // The switch is done by sending message 1001 from a new thread, so the optional 200 ms
        // sleep never blocks the caller.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // give the permission dialog time to dismiss before switching screens
                    if (mIsShowPermissionDialog && Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                        Thread.sleep(200);
                    }
                    sendMessage(1001, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Maps 0 to ConnectToOldDeviceActivity and 1 to LoginICloud and forwards launcher. Request
     * code 0 means that screen's result reaches onActivityResult's resultCode branches, where 1 or
     * 10 closes this activity too.
     */
    private void startTargetActivity(int targetOS) {
        Intent i = new Intent();
        if (targetOS == 0) {
            Logger.d("ChooseOS", "launch Hotspot");
            i.setClass(this, ConnectToOldDeviceActivity.class);
        } else if (1 == targetOS) {
            Logger.d("ChooseOS", "launch i2A");
            i.setClass(this, LoginICloud.class);
        }

        i.putExtra("launcher", launcher);

        startActivityForResult(i, 0);
    }

    /**
     * Returns true when the consent flag is not yet set or the needed permission is missing:
     * location below API 33, nearby Wi-Fi devices from API 33. For example, with consent given,
     * API 34 and nearby granted, it returns false.
     */
    private boolean showLocationDialog() {
        PrefManager pref = new PrefManager(getApplicationContext());

        if (!pref.isAgreeCTAAndroidLocationPermission()) {
            return true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return !checkLocationPermissions(getApplicationContext());
        } else {
            return !checkNearByPermissions(getApplicationContext());
        }
    }

    /**
     * Android path in three stages: consent and location or nearby access first, then the Android
     * license agreement and runtime permissions, otherwise the license dialog. mPermissionUser is
     * set to 3 before any of these steps.
     */
    private void startAsAndroid(boolean requestPerm) {
        mPermissionUser = 3;

        PrefManager pref = new PrefManager(getApplicationContext());

        if (showLocationDialog()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // The dialog matches the permission showLocationDialog checked: location below API
                // 33, nearby from API 33.
                com.quanonix.adtres.Utilities.choosedecorateDialog(mLocaiotnDialog, "cnoobe".equalsIgnoreCase(launcher), com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()));
                Logger.d(TAG, "show asus location permission dialog");
            } else {
                com.quanonix.adtres.Utilities.choosedecorateDialog(mNearByDialog, "cnoobe".equalsIgnoreCase(launcher), com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()));
                Logger.d(TAG, "show asus nearby permission dialog");
            }
        } else if (pref.isCTAAndroidLicenseAgreementAgreed()) {
            // A permission request may happen only when the caller allows it and never-show-again
            // is off. For example, with requestPerm true and never-show-again set, false is passed
            // on.
            boolean requestPermToSettings = !pref.isPermNeverShowAgain();
            if (!checkRequisitePermissions(this, true, requestPermToSettings && requestPerm)) {
                showPremDialog();
            } else {
                startAsTargetWithPlatform(0);
            }
        } else {
            createCTALicenseDialog();
        }
    }

    /**
     * card_ios path: mPermissionUser is set to 4, and there is no location or nearby stage; it
     * needs only its own license flag and the shared runtime permissions.
     */
    private void startAsIos(boolean requestPerm) {
        mPermissionUser = 4;

        PrefManager pref = new PrefManager(getApplicationContext());

        if (pref.isCTAIOSLicenseAgreementAgreed()) {
            boolean requestPermToSettings = !pref.isPermNeverShowAgain();
            if (!checkRequisitePermissions(this, true, requestPermToSettings && requestPerm)) {
                showPremDialog();
            } else {
                startAsTargetWithPlatform(1);
            }
        } else {
            createCTALicenseDialog();
        }
    }

    /**
     * Single entry point that re-runs the chain for the current selection. It is called from the
     * cards, the dialogs and onActivityResult, and does nothing while mSelectOS is -1.
     */
    @Override
    protected void turnOnApp(boolean requestPerm) {
        if (mSelectOS == 0) {
            startAsAndroid(requestPerm);
        } else if (mSelectOS == 1) {
            startAsIos(requestPerm);
        }
    }

    /**
     * Builds the location consent dialog. Its text is the location declaration, three CRLF breaks,
     * then the personal-information statement, in which the personInfo phrase is a link to
     * startCTAPIPrivacy. Agree records consent and then asks for access, through settings when
     * never-show-again is set. Disagree only closes the dialog, so the chain waits for the next
     * card tap.
     */
    private void createLocationDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.location_dialog, null);

        TextView textView = dialogView.findViewById(R.id.txt_eula);

        String app_name = getString(R.string.app_name_npc);
        String personInfo = String.format(getString(R.string.text_personal_info_statement), app_name);
        String cnCTAlocationDeclaration = String.format(getString(R.string.cn_cta_personal_info_statement), personInfo);
        String requestLocationDeclaration = String.format(getString(R.string.cn_cta_new_device_location_declaration), getString(R.string.app_name_npc));
        String ctaLocationDeclarationText = String.format("%s\r\n\r\n\r\n%s", requestLocationDeclaration, cnCTAlocationDeclaration);

        textView.setText(Utilities.getClickableSpan(this.getApplicationContext(),
                ctaLocationDeclarationText,
                personInfo,
                true,
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d(TAG, "start Intent asus.intent.action.CTA_PI_PRIVACY");
                        startCTAPIPrivacy();
                    }
                }));

        // Without LinkMovementMethod, taps on the link span in the text would not reach its click
        // listener.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setTitle(R.string.title_cn_cta_location_declaration);
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                PrefManager pref = new PrefManager(getApplicationContext());
                pref.agreeCTAAndroidLocationPermission(true);

                if (pref.isPermNeverShowAgain()) {
                    showLocationPermissionRequestFromSettings();
                } else {
                    applyAndroidLocationPrem();
                }
            }
        }).setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        mLocaiotnDialog = builder.create();
        com.quanonix.adtres.Utilities.tintDialog(mLocaiotnDialog, getApplicationContext(), false);
    }

    /**
     * Same layout as the location dialog, but with the nearby declaration. Agree sets the same
     * consent flag that showLocationDialog checks on both API branches, then asks for the nearby
     * permission.
     */
    private void createNearbyDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.location_dialog, null);

        TextView textView = dialogView.findViewById(R.id.txt_eula);

        String app_name = getString(R.string.app_name_npc);
        String personInfo = String.format(getString(R.string.text_personal_info_statement), app_name);
        String cnCTAlocationDeclaration = String.format(getString(R.string.cn_cta_personal_info_statement), personInfo);
        String requestLocationDeclaration = String.format(getString(R.string.cn_cta_new_device_nearby_declaration), getString(R.string.app_name_npc));
        String ctaLocationDeclarationText = String.format("%s\r\n\r\n\r\n%s", requestLocationDeclaration, cnCTAlocationDeclaration);

        textView.setText(Utilities.getClickableSpan(this.getApplicationContext(),
                ctaLocationDeclarationText,
                personInfo,
                true,
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d(TAG, "start Intent asus.intent.action.CTA_PI_PRIVACY");
                        startCTAPIPrivacy();
                    }
                }));

        textView.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setTitle(R.string.title_cn_cta_nearby_declaration);
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                PrefManager pref = new PrefManager(getApplicationContext());
                pref.agreeCTAAndroidLocationPermission(true);

                if (pref.isPermNeverShowAgain()) {
                    showNearbyPermissionRequestFromSettings();
                } else {
                    applyAndroidNearbyPrem();
                }
            }
        }).setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        mNearByDialog = builder.create();
        com.quanonix.adtres.Utilities.tintDialog(mNearByDialog, getApplicationContext(), false);
    }

    /**
     * Collects the permLocation entries not yet granted. If any are missing, they are requested
     * under code 12 and the method returns, so the flow continues only through the
     * permission-result callback. With everything granted it moves on to license, other
     * permissions and all-files access.
     */
    protected void applyAndroidLocationPrem() {
        List<String> checkPermList = new ArrayList<>();
        List<String> rationalPermList = new ArrayList<>();
        PrefManager pref = new PrefManager(getApplicationContext());

        for (String requestPerm : permLocation) {
            Logger.d(TAG, "applyPermission:" + requestPerm);
            if (ContextCompat.checkSelfPermission(this, requestPerm) != PackageManager.PERMISSION_GRANTED) {
                checkPermList.add(requestPerm);
                // A rationale is shown only for a permission the user denied before without
                // choosing never ask again. That case is recorded in the preference flag.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, requestPerm)) {
                    rationalPermList.add(requestPerm);
                    pref.setIsRationalePremission(true);
                }
            }
        }

        if (checkPermList.size() > 0) {
            final String[] permissionFromList = checkPermList.toArray(new String[checkPermList.size()]);
            ActivityCompat.requestPermissions(this, permissionFromList, 12);
            return;
        }

        // This branch depends on the source license flag, while the nearby variant depends on the
        // Android license flag. All-files access is the last gate before turnOnApp(true).
        if (pref.isCTASourceLicenseAgreementAgreed()) {
            if (checkOtherPermissions(this.getApplicationContext())) {
                if(isExternalStorageManager()) {
                    PrefManager source_pref = new PrefManager(this);
                    source_pref.setIsRationalePremission(false);
                    turnOnApp(true);
                } else {
                    applyExternalStorageManager();
                }
            } else {
                applyAllPermissions(true);
            }
        } else {
            createCTALicenseDialog();
        }
    }

    /**
     * Nearby variant for API 33 and later: it checks the single NEARBY_WIFI_DEVICES permission,
     * requests it under code 13 if missing, and otherwise follows the same license, permissions
     * and all-files steps as the location variant.
     */
    protected void applyAndroidNearbyPrem() {
        List<String> checkPermList = new ArrayList<>();
        List<String> rationalPermList = new ArrayList<>();
        PrefManager pref = new PrefManager(getApplicationContext());
        String requestPerm = "android.permission.NEARBY_WIFI_DEVICES";

        Logger.d(TAG, "applyPermission:" + requestPerm);
        if (ContextCompat.checkSelfPermission(this, requestPerm) != PackageManager.PERMISSION_GRANTED) {
            checkPermList.add(requestPerm);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, requestPerm)) {
                rationalPermList.add(requestPerm);
                pref.setIsRationalePremission(true);
            }
        }

        if (checkPermList.size() > 0) {
            final String[] permissionFromList = checkPermList.toArray(new String[checkPermList.size()]);
            ActivityCompat.requestPermissions(this, permissionFromList, 13);
            return;
        }

        if (pref.isCTAAndroidLicenseAgreementAgreed()) {
            if (checkOtherPermissions(this.getApplicationContext())) {
                if(isExternalStorageManager()) {
                    PrefManager source_pref = new PrefManager(this);
                    source_pref.setIsRationalePremission(false);
                    turnOnApp(true);
                } else {
                    applyExternalStorageManager();
                }
            } else {
                applyAllPermissions(true);
            }
        } else {
            createCTALicenseDialog();
        }

    }
    /**
     * Builds the license dialog for the current selection. mSelectOS 0 uses the Android
     * declaration, any other value the card_ios declaration, and the title depends on the SKU.
     * Agree records the license for that platform and the general permission agreement, then
     * checks permissions and either applies them or continues.
     */
    @Override
    protected void createCTALicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.license_dialog, null);

        TextView textView = dialogView.findViewById(R.id.txt_eula);

        String requestPermissionDeclaration = null;
        if (mSelectOS == 0) {
            // String.format with no arguments still parses the text as a format string, so a "%%"
            // in it becomes "%".
            requestPermissionDeclaration = String.format(getString(R.string.cn_cta_new_device_android_permission_declaration));

        } else {
            requestPermissionDeclaration = String.format(getString(R.string.cn_cta_new_device_icloud_permission_declaration));
        }


        String app_name = getString(R.string.app_name_npc);
        String personInfo = String.format(getString(R.string.text_personal_info_statement), app_name);
        String cnCTAPrivacyPolicy = String.format(getString(R.string.cn_cta_personal_info_statement), personInfo);

        String fullPrivacyPolicy = String.format("%s\r\n\r\n\r\n%s", requestPermissionDeclaration,cnCTAPrivacyPolicy);

        textView.setText(Utilities.getClickableSpan(this.getApplicationContext(),
                fullPrivacyPolicy,
                personInfo,
                true,
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d(TAG, "start Intent asus.intent.action.CTA_PI_PRIVACY");
                        startCTAPIPrivacy();
                    }
                }));

        textView.setMovementMethod(LinkMovementMethod.getInstance());

        String title = getString(com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext())? R.string.cn_cta_main_dialog_title : R.string.privacy_policy_title);
        builder.setView(dialogView);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                PrefManager pref = new PrefManager(getApplicationContext());

                if (mSelectOS == 0) {
                    pref.agreeCTAAndroidLicenseAgreement(true);
                } else if (mSelectOS == 1) {
                    pref.agreeCTAIOSLicenseAgreement(true);
                }
                pref.agreePermission(true);

                boolean permAllowed = checkRequisitePermissions(ChooseOS.this, true, !pref.isPermNeverShowAgain());

                if (!permAllowed) {
                    applyAllPermissions(true);
                } else {
                    turnOnApp(true);
                }
            }
        }).setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Declining in oobe or cnoobe modes sets RESULT_OK and records the navigation
                // event; in other modes only the analytics event is recorded. In both cases the
                // activity stays open.
                if (launcher.equalsIgnoreCase("oobe") || "cnoobe".equalsIgnoreCase(launcher)) {
                    AdtApplication.trackActionEvent("Evt_BtnClick", "O_NavBar", "BtnClick_NB_Next");
                    setResult(RESULT_OK);
                } else {
                    AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_HomeStatement", "BtnClick_Statement_N");
                }
            }
        });

        AlertDialog dialog = builder.create();
        com.quanonix.adtres.Utilities.tintDialog(dialog, getApplicationContext(), false);

        mLicenseDialog = dialog;
        // The dialog goes to choosedecorateDialog, the same helper startAsAndroid relies on to put
        // the location and nearby dialogs on screen. Here it gets the oobe-or-cnoobe flag and the
        // SKU flag.
        com.quanonix.adtres.Utilities.choosedecorateDialog(mLicenseDialog, "oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher), com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()));
    }

    /**
     * Handles only message 1001. Returning false also lets the Handler's own handleMessage run, as
     * the Handler.Callback contract defines.
     */
    @Override
    protected void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        startTargetActivity(mSelectOS);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Confirm records the event and opens Wi-Fi settings under request code 16 from a new thread.
     * That code matches no request-code branch in onActivityResult, so only the resultCode checks
     * there apply. Cancel only records the event.
     */
    private void createWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.teltario.datatransfer.icloud.R.string.dialog_title_setting_wifi);
        builder.setMessage(com.teltario.datatransfer.icloud.R.string.dialog_msg_setting_wifi);
        builder.setPositiveButton(com.teltario.datatransfer.icloud.R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_WithoutInternet", "BtnClick_SetUpInternet");

                        new Thread(new Runnable() {
                            public void run() {
                                showWifiSettingsActivity();
                            }
                        }).start();
                    }
                });
        builder.setNegativeButton(com.teltario.datatransfer.icloud.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_WithoutInternet", "BtnClick_Cancel");
                    }
                });
        builder.setCancelable(false);

        mWifiDialog = builder.create();
        com.quanonix.adtres.Utilities.tintDialog(mWifiDialog, getApplicationContext(), false);
    }

    private void showWifiSettingsActivity() {
        Logger.d(TAG, "showWifiSettingsActivity");
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 16);
    }

    /**
     * Shows the up arrow in the action bar.
     */
    @Override
    protected boolean displayHomeAsUpEnabled() {
        return true;
    }
}
