/*
 * Shows a welcome screen or hands straight off to the app's main flow, then reports the child's
 * outcome to whoever started it. onCreate reads appRole and launcher from the intent, sets the
 * theme and registers a receiver that relays results. For the oobe, cnoobe and target_only
 * launchers, when not opened from a notification, it shows a welcome layout whose start button
 * calls turnOnApp; otherwise it calls turnOnApp and finishes at once. turnOnApp brings back a
 * running screen of this app or starts StartActivity for a result. Results arrive in
 * onActivityResult directly or through the broadcast relay, are mapped to this activity's own
 * result code, and the activity then finishes after a short delay.
 */
package com.quanonix.asusdatatransfer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.commonres.AsusResTheme;
import com.teltario.commonres.AsusResUtils;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.view.CapsuleButton;
import com.google.android.material.color.DynamicColors;

import java.util.List;

public class LauncherActivity extends Activity {
    private static final String LOGTAG = "LauncherActivity";
    /**
     * Both default to UNKNOWN when the start intent has no extras or lacks the key, and both are
     * passed on unchanged to StartActivity.
     */
    String appRole = "UNKNOWN";
    String launcher = "UNKNOWN";

    private static final String ACTION_ACTIVITY_RESULT_2_LA = "com.quanonix.asusdatatransfer.action.ACTIVITY_RESULT_TO_LAUNCHER_ACTIVITY";
    /**
     * Taken from the perm_denied_not_show extra of a cancelled result; when true, the oobe and
     * cnoobe launchers report result 3 instead of RESULT_OK.
     */
    private boolean permNeverShowAgain = false;

    /**
     * Feeds results sent as a broadcast into onActivityResult. It rebuilds an intent with the same
     * action, copying in the extra_data bundle if present. A missing result code defaults to -1,
     * which equals RESULT_OK.
     */
    private BroadcastReceiver activityResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(LOGTAG, "enter activityResultReceiver:onReceive");
            if (intent != null) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase(ACTION_ACTIVITY_RESULT_2_LA)) {
                    int requestCode = intent.getIntExtra("activity_result_request_code", -1);
                    int resultCode = intent.getIntExtra("activity_result_result_code", -1);
                    Logger.d(LOGTAG, String.format("receive message %s with requestCode %d and resultCode %d", action, requestCode, resultCode));
                    Intent activityResultIntent = new Intent(action);
                    Bundle extras = intent.getBundleExtra("extra_data");
                    if (extras != null) {
                        activityResultIntent.putExtras(extras);
                    }
                    onActivityResult(requestCode, resultCode, activityResultIntent);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Characters 4 to 6 of the decimal version code go into the log tag, so versionCode
            // 123456789 gives "[AsusDataTransfer_567] - ". A code shorter than seven digits
            // throws, is caught, and leaves the tag and the version log unset.
            String status = String.format("[AsusDataTransfer_%s] - ", String.valueOf(pInfo.versionCode).substring(4,7));
            Logger.setTAG(status);
            String versionName = pInfo.versionName;
            Logger.d(LOGTAG, String.format("app info: version code %d, version name %s", pInfo.versionCode, versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same extras are read again below for the notification id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appRole = extras.getString("appRole", "UNKNOWN");
            launcher = extras.getString("launcher", "UNKNOWN");
            Logger.d(LOGTAG, String.format("appRole is %s, launcher is %s", appRole, launcher));
        }
        PrefManager prefManager = new PrefManager(this);
        // Records in preferences that the cnoobe flow has started; onWindowFocusChanged checks
        // this flag before hiding the navigation bar.
        if (launcher.compareToIgnoreCase("cnoobe") == 0) {
            prefManager.setIsCNOobeStart(true);
        }
        // Used only to pick the status bar icon colour at the end of the welcome branch.
        boolean isNightMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isNightMode = !AsusResTheme.isLightTheme(getApplicationContext());
        }
        else {
            isNightMode = com.quanonix.adtres.Utilities.getSystemTheme(getApplicationContext()) != 0;
        }
        // The theme has to be set before super.onCreate for the window to use it. The argument is
        // true when getSystemTheme returns 0, the same value the pre-Q branch above treats as not
        // night.
        setTheme(AsusResUtils.getAsusResThemeStyle(getApplicationContext(), com.quanonix.adtres.Utilities.getSystemTheme(getApplicationContext()) == 0));
        DynamicColors.applyIfAvailable(this);
        hideActionBar();

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Logger.d(LOGTAG, String.format("device info: %s - %s", Build.MANUFACTURER, Build.MODEL));
        boolean handle_notification_action = false;
        int n_id = -1;
        // When launched from a notification, a positive id cancels that notification, and the flag
        // forces the direct hand-off below even for the OOBE launchers.
        if (extras != null && extras.containsKey("notificaiton_id")) {
            n_id = extras.getInt("notificaiton_id", -1);
            if (n_id > 0) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(n_id);
            }
            handle_notification_action = true;
        }

        //register receiver to receive activityresult
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(activityResultReceiver, new IntentFilter(ACTION_ACTIVITY_RESULT_2_LA), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(activityResultReceiver, new IntentFilter(ACTION_ACTIVITY_RESULT_2_LA));
        }

        if (handle_notification_action == false && (launcher.equalsIgnoreCase("cnoobe") || launcher.equalsIgnoreCase("oobe") || launcher.equalsIgnoreCase("target_only"))) {
            // The portrait lock is skipped on Android 8.0 and 8.1 only.
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_launcher);
            AsusResUtils.setNavigationBar(this);

            final LottieAnimationView animationView = (LottieAnimationView) this.findViewById(R.id.animation_view);
            Utilities.setWelcomeLottieColor(animationView, this.getApplicationContext());

            final TextView txtIntro = (TextView) this.findViewById(R.id.tv_app_brief);
            txtIntro.setText(String.format("%s", getString(R.string.oobe_intro_function_npc, getString(R.string.app_name_npc))));

            final TextView txtStepR = (TextView) this.findViewById(R.id.tv_settings_step);
            String stepR;
            stepR = String.format("%s", getString(R.string.oobe_intro_use_later_step_r_npc, getString(R.string.app_name_npc), getString(R.string.dt_shortcut_name_npc)));
            // fromHtml lets markup in the string resource render as styled text.
            txtStepR.setText(Html.fromHtml(stepR));
            CapsuleButton button = (CapsuleButton) findViewById(R.id.btn_get_started);
            button.setOnClickListener(new AdtClickListener() {
                @Override
                public void performClick(View v) {
                    turnOnApp();
                }
            });

            final TextView skip = this.findViewById(R.id.skip);
            // Keeps the colour's RGB and caps its alpha at half, so an opaque 0xFF212121 becomes
            // 0x80212121.
            skip.setTextColor(0x80FFFFFF&com.quanonix.adtres.Utilities.getPrimaryTextColor(getApplicationContext(), true));
            skip.setOnClickListener(new AdtClickListener() {
                @Override
                public void performClick(View v) {
                    finish();
                }
            });

            com.quanonix.adtres.Utilities.decorateActivity(this);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            AsusResUtils.setLightStatusBar(this, !isNightMode);
        } else {
            // On this path finish follows immediately, so this activity does not stay to map
            // StartActivity's result.
            turnOnApp();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, which runs on both branches.
        unregisterReceiver(activityResultReceiver);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the OOBE launchers log the landing screen view.
        if (launcher.equalsIgnoreCase("oobe") || launcher.equalsIgnoreCase("cnoobe")) {
            AdtApplication.trackViewScreen(this, "O_Landing");
        }
    }

    @Override
    public void onBackPressed() {
        // Track the back button press
        AdtApplication.trackActionEvent("Evt_BtnClick", "O_NavBar", "BtnClick_NB_Back");
        // Result 2 tells the caller the user backed out of the welcome screen.
        setResult(2);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PrefManager prefManager = new PrefManager(this);
        // Acts only for the cnoobe launcher after onCreate has set the preference flag; the flags
        // are reapplied on every focus change, and the pre-draw hook is added only when focus is
        // gained.
        if (launcher.equalsIgnoreCase("cnoobe") && prefManager.IsCNOobeStart()) {
            final View decorView = getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            if (hasFocus) {
                hideNavigationBar();
            }
        }
    }

    /**
     * The pre-draw listener reapplies the hide and immersive flags before each frame and returns
     * true so drawing continues; each call adds one more listener to the decor view.
     */
    protected void hideNavigationBar() {
        final View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
        final int finalUiOptions = uiOptions;
        decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                decorView.setSystemUiVisibility(finalUiOptions);
                return true;
            }
        });
    }

    /**
     * Prefers bringing back a screen of this app that is already running. Otherwise it starts
     * StartActivity with request code 4. This activity stays open until the child's result is
     * mapped in onActivityResult.
     */
    private void turnOnApp() {
        if (turnOnExistedApp()) {
            return;
        }
        Intent intent = new Intent(LauncherActivity.this, StartActivity.class);
        intent.putExtra("appRole", appRole);
        intent.putExtra("launcher", launcher);
        startActivityForResult(intent, 4);
    }

    /**
     * Scans this app's own tasks and restarts, by explicit component, the top activity of the
     * first task that belongs to this package and is not one of the two launcher screens. Returns
     * false when none matches or any call throws.
     */
    private boolean turnOnExistedApp() {
        try {
            ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> activityManager = am.getAppTasks();
            if (activityManager != null) {
                for (ActivityManager.AppTask task : activityManager) {
                    ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                    ComponentName cn = taskInfo.topActivity;
                    if (cn != null) {
                        String pnName = cn.getPackageName();
                        String className = cn.getShortClassName();
                        Logger.d(LOGTAG, String.format("top activity => package name : %s; class name: %s", pnName, className));

                        // Short class names carry a leading dot for classes in the package, so
                        // com.quanonix.asusdatatransfer.StartActivity is compared as
                        // ".StartActivity".
                        if (pnName.equalsIgnoreCase(getPackageName()) && !className.equalsIgnoreCase(".LauncherActivity") && !className.equalsIgnoreCase(".DefaultLauncherActivity")) {
                            Intent startIntent = new Intent();

                            Logger.d(LOGTAG, "start activity : " + cn.getClassName());
                            ComponentName cName = new ComponentName(getPackageName(), cn.getClassName());
                            startIntent.setComponent(cName);
                            startActivity(startIntent);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Finishes from a background thread after a 100 ms sleep, so the result set just before is
     * delivered as the activity closes. An interrupt skips the finish.
     */
    private void waitingFinish() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    Logger.d(LOGTAG, String.format(" sleep onActivityResult: requestCode:"));
                    finish();
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(LOGTAG, String.format("onActivityResult: requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK (-1) passes through; 1 becomes 3; any other code sets nothing and leaves the
        // activity open.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                setResult(Activity.RESULT_OK);
                waitingFinish();
                break;
            }
            case Activity.RESULT_CANCELED: {
                // A cancel without data, or from any launcher other than oobe and cnoobe, sets no
                // result and keeps this screen open.
                if (data != null) {
                    permNeverShowAgain = data.getBooleanExtra("perm_denied_not_show", false);
                    if (launcher.equalsIgnoreCase("oobe") || "cnoobe".equalsIgnoreCase(launcher)) {
                        if (permNeverShowAgain) {
                            setResult(3);
                        }
                        else {
                            // A plain cancel in the OOBE flow is still reported as success, so
                            // setup can move on.
                            setResult(Activity.RESULT_OK);
                        }
                        waitingFinish();
                    }
                }
                break;
            }
            case 1: {
                setResult(3);
                waitingFinish();
                break;
            }
        }
    }

    protected void onActivityResult_old(int requestCode, int resultCode, Intent data) {
        Logger.d(LOGTAG, String.format("onActivityResult: requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK: {
                break;
            }
            case Activity.RESULT_CANCELED: {
                if (data != null) {
                    permNeverShowAgain = data.getBooleanExtra("perm_denied_not_show", false);
                    if (permNeverShowAgain && (launcher.equalsIgnoreCase("oobe") || "cnoobe".equalsIgnoreCase(launcher))) {
                        setResult(3);
                        finish();
                    }
                    else if (!launcher.equalsIgnoreCase("cnoobe")) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
                break;
            }
            case 1: {
                setResult(3);
                finish();
                break;
            }
        }
    }

    private void creatNotificationChannel() {
        NotificationChannel channel = null;
        CharSequence name = getResources().getText(R.string.notification_channel_name_oobe);
        String notification_channel_id = "notif_channel_id_oobe";

        channel = new NotificationChannel(notification_channel_id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setImportance(3);
        channel.enableVibration(true);

        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    private void hideActionBar() {
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }
    }
}
