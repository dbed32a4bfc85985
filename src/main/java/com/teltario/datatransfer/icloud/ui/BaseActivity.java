package com.teltario.datatransfer.icloud.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.iCloudService;
import com.teltario.commonresx.AsusResxUtils;
import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.teltario.datatransfer.icloud.ui.common.Util;

import org.json.JSONObject;

/**
 * Base of the iCloud screens: sets the layout and title, binds iCloudService, and shows the
 * service's notification while the screen is in the background.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected String TAG = "BaseActivity-";

    protected Handler mUIHandler = null;
    protected iCloudService miCloudService = null;
    /** Set when the screen comes back from saved state or from the notification bar. */
    protected boolean mRestore = false;
    /** Set when the screen was opened from the notification bar. */
    protected boolean mLauncherForBar = false;
    /** Set when the user leaves for another screen of the flow, so no notification is posted. */
    protected boolean isExitByUser = false;
    /** Set when the transfer goes on in the background after the screen closes. */
    protected boolean bBackgroundRun = false;

    private boolean mBound = false;

    protected abstract int setLayoutResourceID();

    protected abstract String setActionBarTitle();

    public abstract void initUIHandler();

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            miCloudService = (iCloudService) ((iCloudService.iCloudServiceIBinder) service).getService();
            oniCloudServiceBinded();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            miCloudService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = TAG + getClass().getSimpleName();
        setTheme(AsusResxUtils.getAsusResxThemeStyle(this));
        super.onCreate(savedInstanceState);
        mLauncherForBar = getIntent().hasExtra("launch_from_notification_bar");
        mRestore = savedInstanceState != null || mLauncherForBar;
        initUIHandler();
        initContentView();
        trackViewScreen(false);
        mBound = bindService(new Intent(this, iCloudService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    /** Sets the layout and the title; the big-title screens put their own toolbar in place. */
    protected void initContentView() {
        setContentView(setLayoutResourceID());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(setActionBarTitle());
        }
    }

    /** Called once the service is bound; miCloudService is set. */
    protected void oniCloudServiceBinded() {
    }

    @Override
    protected void onDestroy() {
        unInitUIHandler();
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    protected void onBack() {
        onFinish();
    }

    protected void onFinish() {
        finish();
    }

    protected void unInitUIHandler() {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }
    }

    protected void sendMessage(int what, Object obj) {
        synchronized (this) {
            if (mUIHandler == null) {
                initUIHandler();
            }
            Message.obtain(mUIHandler, what, obj).sendToTarget();
        }
    }

    protected void showDialog(AlertDialog dialog) {
        if (dialog != null && !dialog.isShowing() && !isFinishing()) {
            dialog.show();
        }
    }

    /** The service shows this screen's notification while the screen is not in front. */
    protected void showNotificationIcon() {
        if (miCloudService == null || isExitByUser || (isFinishing() && !bBackgroundRun)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("activityName", getClass().getSimpleName());
            data.put("extraData", AppContext.getWorkingStatus());
            miCloudService.showNotificationIcon(data.toString());
        } catch (Exception e) {
            Logger.e(TAG, "showNotificationIcon Exception: " + e.toString());
        }
    }

    /** The notification stays while the transfer runs on in the background. */
    protected void cancelNotification() {
        if (miCloudService != null && !bBackgroundRun) {
            miCloudService.stopForeground();
        }
    }

    protected void trackViewScreen(boolean isTFAError) {
        String screenName = Util.getScreenName(getClass().getSimpleName(), isTFAError);
        if (!screenName.isEmpty()) {
            AdtApplication.trackViewScreen(this, screenName);
        }
    }
}
