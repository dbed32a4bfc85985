package com.teltario.datatransfer.wireless.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.galmezo.service.DMIMessage;
import com.galmezo.service.IRemoteServiceCallback;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.color.DynamicColors;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.teltario.commonres.AsusResUtils;
import com.teltario.commonresx.AsusResxUtils;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.receiver.NetworkStatusReceiver;
import com.teltario.datatransfer.wireless.service.DataMoverService;
import com.teltario.datatransfer.wireless.service.ServiceAgent;

import org.json.JSONObject;

/**
 * Base of the wireless transfer screens. Above Android 11 the layout carries its own collapsing
 * toolbar (the _bigtitle layouts); below, the window's action bar shows the title. Each screen
 * talks to DataMoverService through mServiceAgent, whose callback re-posts every service message
 * to mUIHandler, built by the screen's initUIHandler.
 */
public abstract class BaseActivityBigtitle extends AppCompatActivity {
    protected String TAG = "WirelessBase-";

    protected Handler mUIHandler = null;
    protected ServiceAgent mServiceAgent = null;
    /** Set when the screen is closed on purpose, so that onStop posts no notification. */
    protected boolean isExitByUser = false;
    /** True when the activity is recreated from saved state. */
    protected boolean mRestore = false;
    protected int mThemeStyle = 0;

    private NetworkStatusReceiver mNetworkStatusReceiver = null;
    private boolean mNetworkMonitorRegistered = false;

    private final IRemoteServiceCallback mServiceCallback = new IRemoteServiceCallback.Stub() {
        @Override
        public void valueChanged(DMIMessage msg) {
            Handler handler = mUIHandler;
            if (msg == null || handler == null || isDestroyed()) {
                return;
            }
            Message message = handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
            message.setData(msg.getData());
            message.sendToTarget();
        }
    };

    public abstract void initUIHandler();

    protected abstract int getLayoutResourceID();

    protected abstract String getActionBarTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = TAG + getClass().getSimpleName();
        mRestore = savedInstanceState != null;
        mThemeStyle = Utilities.getSystemTheme(getApplicationContext());
        AppContext.appTheme = mThemeStyle;
        if (!isBigTitle()) {
            setTheme(AsusResxUtils.getAsusResxThemeStyle(getApplicationContext(), mThemeStyle == 0));
            AsusResxUtils.setupAdditionalThemeAttr(this);
        }
        DynamicColors.applyIfAvailable(this);
        super.onCreate(savedInstanceState);

        mServiceAgent = new ServiceAgent(getClass().getSimpleName(), getApplicationContext(), mServiceCallback);
        initUIHandler();

        if (isBigTitle()) {
            setTheme(AsusResxUtils.getAsusResxThemeStyle(this));
            // The _bigtitle layouts bring their own toolbar, so the window gets no action bar.
            getTheme().applyStyle(R.style.WirelessNoActionBar, true);
            AsusResxUtils.setupAdditionalThemeAttr(this);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(this);
        }
        setContentView(getLayoutResourceID());
        AsusResUtils.setStatusBar(this, mThemeStyle == 0);
        AsusResUtils.setNavigationBar(this, mThemeStyle == 0);
        setActionBar();

        mServiceAgent.registerCallback();
    }

    private boolean isBigTitle() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
    }

    private void setActionBar() {
        if (isBigTitle()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        setActionBarTitle(getActionBarTitle());
    }

    protected void setActionBarTitle(String title) {
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.collapsing_toolbar);
        if (toolbarLayout != null) {
            toolbarLayout.setTitle(title);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Pads the view by the bottom system-bar inset and consumes the insets, so that the content
     * stays above the navigation bar when drawn edge to edge.
     */
    protected void setEdgeToEdge(final ViewGroup viewGroup) {
        viewGroup.setFitsSystemWindows(true);
        viewGroup.setClipToPadding(false);
        ViewCompat.setOnApplyWindowInsetsListener(viewGroup, (v, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            viewGroup.setPadding(0, 0, 0, systemBarsInsets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Posts a message to mUIHandler, rebuilding the handler first if it was already released.
     */
    protected void sendMessage(int what, Object obj) {
        try {
            synchronized (this) {
                if (mUIHandler == null) {
                    initUIHandler();
                }
                Message.obtain(mUIHandler, what, obj).sendToTarget();
            }
        } catch (Exception e) {
            Logger.e(TAG, "sendMessage Exception: " + e);
        }
    }

    protected void unInitUIHandler() {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }
    }

    /** Sets the result and keeps it in AppContext.latestResultCode for the screens below. */
    protected void setResult2(int resultCode, android.content.Intent data) {
        AppContext.latestResultCode = resultCode;
        setResult(resultCode, data);
    }

    protected void onFinish() {
        finish();
    }

    /** Closes this screen with the result as the user's own exit (no notification icon on stop). */
    protected void finishWithResult(int resultCode, android.content.Intent data) {
        setResult2(resultCode, data);
        isExitByUser = true;
        onFinish();
    }

    /** Back key and the toolbar's up button. */
    protected void onBack() {
        onFinish();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AdtApplication.trackActionEvent("Evt_BtnClick", "ActionBar", "BtnClick_AB_Back");
            onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The peer closed the connection (MSG_DEVICE_DISCONNECT). */
    protected void onRemoteDeviceDisconnected() {
        Logger.d(TAG, "onRemoteDeviceDisconnected");
    }

    public void onNetworkConnected() {
        Logger.d(TAG, "onNetworkConnected");
    }

    public void onNetworkDisconnected() {
        Logger.d(TAG, "onNetworkDisconnected");
    }

    /**
     * Watches the Wi-Fi connection to the peer's hotspot; changes reach the screen's handler as
     * MSG_NETWORK_CONNECTED and MSG_NETWORK_DISCONNECTED.
     */
    protected void registerNetworkMonitorReceiver() {
        if (mNetworkMonitorRegistered) {
            return;
        }
        if (mNetworkStatusReceiver == null) {
            mNetworkStatusReceiver = new NetworkStatusReceiver(getApplicationContext(), getClass().getSimpleName());
            mNetworkStatusReceiver.setOnNetworkChangeListener(new NetworkStatusReceiver.OnNetworkChangeListener() {
                @Override
                public void onConnected() {
                    sendMessage(Const.HANDLER_MSG.MSG_NETWORK_CONNECTED.ordinal(), null);
                }

                @Override
                public void onDisconnected() {
                    sendMessage(Const.HANDLER_MSG.MSG_NETWORK_DISCONNECTED.ordinal(), null);
                }
            });
        }
        mNetworkStatusReceiver.register();
        mNetworkMonitorRegistered = true;
    }

    protected void unRegisterNetworkMonitorReceiver() {
        if (mNetworkStatusReceiver != null && mNetworkMonitorRegistered) {
            mNetworkStatusReceiver.unRegister();
        }
        mNetworkMonitorRegistered = false;
    }

    /**
     * Unless the user is leaving the screen, the service shows a notification that brings it back.
     */
    protected void showNotificationIcon() {
        if (isExitByUser) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activityName", getClass().getSimpleName());
            jsonObject.put("extraData", AppContext.getWorkingStatus());
            mServiceAgent.showNotificationIcon(jsonObject.toString());
        } catch (Exception e) {
            Logger.e(TAG, "showNotificationIcon Exception: " + e);
        }
    }

    /**
     * True when DataMoverService no longer runs: a screen recreated after that has nothing left to
     * show, so it closes.
     */
    protected boolean isServiceStop(Activity activity) {
        boolean stopped = !Util.isServiceRunning(activity.getApplicationContext(), DataMoverService.class.getName());
        if (stopped) {
            Logger.d(TAG, "service is stopped, close " + activity.getClass().getSimpleName());
            isExitByUser = true;
            activity.finish();
        }
        return stopped;
    }

    protected void trackViewScreen() {
        String screenName = Util.getScreenName(getClass().getSimpleName());
        if (!screenName.isEmpty()) {
            AdtApplication.trackViewScreen(this, screenName);
        }
    }

    /**
     * Makes the first occurrence of link inside full clickable; the text is returned unchanged when
     * link does not occur in it.
     */
    protected CharSequence getClickableSpan(String full, String link, final View.OnClickListener listener,
                                            final boolean underline) {
        int start = full.indexOf(link);
        if (start < 0) {
            return full;
        }
        final int color = Utilities.getAppColor(getApplicationContext(), mThemeStyle == 0);
        SpannableString span = new SpannableString(full);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    protected void onDestroy() {
        unRegisterNetworkMonitorReceiver();
        if (mServiceAgent != null) {
            mServiceAgent.unbindService();
        }
        unInitUIHandler();
        super.onDestroy();
    }
}
