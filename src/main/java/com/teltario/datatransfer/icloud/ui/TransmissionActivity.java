/*
 * Runs the screen that shows a restore of iCloud content while it downloads and writes each
 * selected content type. onCreate reads saved state and launch extras, builds the views, and picks
 * the button layout from the launch mode. It fills the list adapter from the selected modules and
 * loads the iCloud page in a web view; that page's reportStats request supplies a cookie to the
 * cloud manager. Once the service is bound, this activity registers as its callback and posts
 * message 1000, which either restores status or starts one download per pending module. Service
 * callbacks pack values into Bundles and send them as messages, and the handler updates the list,
 * percent, remaining time and speed. mTransferStatus decides what the Done, Next and Cancel
 * buttons do, and the two OOBE flags pick the result code when the cancel dialog is confirmed.
 */
package com.teltario.datatransfer.icloud.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.datatransfer.icloud.R;
import com.teltario.datatransfer.icloud.ui.adapter.TransferListViewAdapter;
import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.teltario.datatransfer.icloud.ui.common.Const;
import com.teltario.datatransfer.icloud.ui.common.GifTintColorUtil;
import com.teltario.datatransfer.icloud.ui.common.ModuleInfo;
import com.teltario.datatransfer.icloud.ui.common.StringUtils;
import com.teltario.datatransfer.icloud.ui.common.Util;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.AsusNavigationBar;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.quanonix.adtres.view.CapsuleButton;
import com.quanonix.adtres.view.FDCheckbox;
import com.quanonix.idevicecloud.iCloudService;
import com.quanonix.idevicecloud.iCloudServiceCallback;

import java.lang.reflect.Field;
import java.util.Map;

public class TransmissionActivity extends BaseActivity implements iCloudServiceCallback
{
    public static final String TAG = "TransmissionActivity";
    /**
     * Message codes with their own cases in the handler built by initUIHandler. Their values are
     * well apart from the private codes 1 to 10 and from 1000, so no two cases share a value.
     */
    public static final int TRANSFER_TOTAL_PROGRESS        = 8001;
    public static final int TRANSFER_TASK_DONE             = 8002;
    public static final int DOWNLOAD_SPEED                 = 8003;

    /**
     * Values held by mTransferStatus. Only COMPLETED_SUCCESS lets the Done or Next buttons finish
     * the screen; any other value sends those buttons to the cancel confirmation.
     */
    public static final int TRANSFER_STATUS_UNCOMPLETED    = 0;
    public static final int TRANSFER_STATUS_COMPLETED_SUCCESS      = 1;
    public static final int TRANSFER_STATUS_COMPLETED_FAIL = 2;

    /**
     * Codes for per-type events. Each callback below puts the already-converted content type under
     * the key "contentType" in a Bundle and sends it with one of these codes.
     */
    private final int       MSG_EVENT_ON_CONTENT_DOWNLOAD_START = 1;
    private final int       MSG_EVENT_ON_CONTENT_DOWNLOADED     = 2;
    private final int       MSG_EVENT_WRITE_CONTENT_START       = 3;
    private final int       MSG_EVENT_WRITE_CONTENT_PROGRESS    = 4;
    private final int       MSG_EVENT_WRITE_CONTENT_FINISH      = 5;
    private final int       MSG_EVENT_ON_TASK_CANCELED          = 6;
    private final int       MSG_EVENT_ON_CONTENT_DOWNLOAD_PROGRESS    = 7;
    private final int       MSG_EVENT_CANCEL_ALL_TASK           = 8;
    private final int       MSG_EVENT_ON_NETWORK_CHANGE         = 9;
    private final int       MSG_EVENT_NO_PERMISSION             = 10;

    private LinearLayout    mllTitle                            = null;
    /**
     * Set to false when the transfer ends in updateUI_Done and when the screen finishes in
     * onFinish.
     */
    public boolean          bProgress                           = true;

    private CapsuleButton   mBtnRetryForSource                  = null;
    private CapsuleButton   mBtnExit                            = null;
    private LinearLayout    mLinearLayoutFootFail               = null;
    private LinearLayout    mLinearLayoutFoot                   = null;
    private LinearLayout    mLinearLayoutFootCancel             = null;
    private CapsuleButton   mCancelButton                       = null;
    /**
     * Taken from the "serial_number" extra, or from AppContext.serialNumber when the extra is
     * missing or empty; doTransfer passes it to every download call.
     */
    private String          mSerialNumber                       = "";
    /**
     * Highest content type among the selected modules. doTransfer uses it as the inclusive upper
     * bound of its loop.
     */
    private int             mMaxContentType                     = 0;
    /**
     * Lock for mIsInitView. prepareListViewData is called both from onCreate and from message
     * 1000, and this keeps the adapter from being built twice.
     */
    private Object          iniViewObject                       = new Object();
    private boolean         mIsInitView                         = false;
    private int             mTransferStatus                     = TRANSFER_STATUS_UNCOMPLETED;;
    private RecyclerView mTransferDataListView                = null;
    public TransferListViewAdapter mAdapter                              = null;
    private AlertDialog     dialog                              = null;
    /**
     * Keyed by local content type. It stays null until prepareListViewData finds a non-empty
     * AppContext.moduleInfoMap, and doTransfer reads from it without a null check.
     */
    private Map<Integer, ModuleInfo> mModuleInfoMap             = null;
    private AsusNavigationBar mAsusNavigationBar                = null;
    private boolean         bDisconnected                       = false;
    private TextView mTextViewProgress                    = null;
    private TextView mTextViewLeftTime                    = null;
    private TextView mTextViewDescription                 = null;
    private TextView mTextViewStatus                      = null;
    private TextView mTextViewSpeed                       = null;
    /**
     * Set by onBack in OOBE mode. The dialog's confirm button then returns the BACK result, and
     * this flag takes priority over mIsOOBECancel.
     */
    private boolean         mIsOOBEBack                         = false;
    /**
     * Set by the navigation bar's back action so that confirming returns EXIT; the dialog's
     * negative button clears both flags.
     */
    private boolean         mIsOOBECancel                       = false;
    private LinearLayout mLayoutOOBE = null;
    private TextView mButtonCancel = null;
    private TextView mButtonNext = null;

    /**
     * Last system brightness read by setTransferLight or setSystemLight. Dimming to
     * TRANSFER_BRIGHTNESS happens only when this value is higher.
     */
    private int             mSystemBrightness                   = 0;
    private int             TRANSFER_BRIGHTNESS                 = 5;

    /**
     * Status text and remaining-time suffix that setTextStatusView joins together. mShowLeftTime
     * turns false once updateTransferTitle shows a final status.
     */
    private String          mCurrentStatus                      = "";
    private String          mStringLeftTime                     = "";
    private boolean         mShowLeftTime                       = true;
    /**
     * Both flags survive recreation through onSaveInstanceState and onCreate. mShowDownloadSpeed
     * decides whether setSpeedView shows a speed or an empty string.
     */
    private boolean         mBrightnessChecked                  = false;
    private boolean         mShowDownloadSpeed                  = false;

    /**
     * Last value from onDownloadSpeedChanged. setSpeedView reads it when the DOWNLOAD_SPEED
     * message is handled.
     */
    private long mDownloadSpeed = 0;
    /**
     * Last text written by setTextStatusView, used to skip a setText that would change nothing.
     * updateUI_Init resets it to "" so the next status is always written.
     */
    private String mLastStatus = "";

    @Override
    protected int setLayoutResourceID()
    {
        return R.layout.activity_icoud_transmission;
    }

    @Override
    protected String setActionBarTitle()
    {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The keys match those written in onSaveInstanceState, so the brightness checkbox and the
        // speed display come back after the activity is recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("brightness_checked"))
        {
            mBrightnessChecked = savedInstanceState.getBoolean("brightness_checked");
        }
        
        if (savedInstanceState != null && savedInstanceState.containsKey("show_speed"))
        {
            mShowDownloadSpeed = savedInstanceState.getBoolean("show_speed");
        }

        getSupportActionBar().hide();
        Intent launchIntent = getIntent();
        // An extra from the notification bar puts the screen in restore mode, so message 1000
        // later asks the service for the running status instead of starting downloads.
        if(launchIntent.hasExtra("launch_from_notification_bar"))
        {
            mRestore = true;
            Logger.d(TAG, "launch_from_notification_bar");
        }

        // A fresh launch sets working status 10. In restore mode with working status 0, the screen
        // finishes at once and returns before any view is set up.
        if(!mRestore)
        {
            AppContext.setWorkingStatus(10);
        }
        else if(AppContext.getWorkingStatus() == 0)
        {
            onFinish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("serial_number"))
        {
            mSerialNumber = getIntent().getStringExtra("serial_number");
        }
        // An empty extra counts the same as a missing one here.
        if (StringUtils.isEmpty(mSerialNumber))
        {
            mSerialNumber = AppContext.serialNumber;
        }

        // The screen is kept on during the transfer. updateUI_Done clears this flag and the retry
        // button adds it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before any showDialog call, because showDialog does nothing while the dialog
        // field is null.
        createDialog();
        LinearLayout customizedBar = findViewById(R.id.indicator_layout);

        Drawable previousBackSelector = getDrawable(R.drawable.ic_asus_ic_previous_back_selector);
        previousBackSelector.setTint(Utilities.getPrimaryTextColor(getApplicationContext(),true));
        ImageView indicator = customizedBar.findViewById(R.id.indicator);
        indicator.setImageDrawable(previousBackSelector);
        // The back indicator uses the same path as the system back key: it finishes only after
        // success and otherwise asks for confirmation.
        customizedBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        mllTitle = findViewById(R.id.layout_title);
        setEdgeToEdgeForTitle(mllTitle);

        //progress report
        mBtnRetryForSource = findViewById(R.id.btn_retry);
        mBtnExit = findViewById(R.id.btn_retry_after);
        // Retry and exit stay hidden until updateUI_Init or updateUI_ERROR sets their visibility.
        mBtnRetryForSource.setVisibility(View.INVISIBLE);
        mBtnExit.setVisibility(View.INVISIBLE);

        mCancelButton = findViewById(R.id.btn_bottom);
        mCancelButton.setText(R.string.cancel);

        mLinearLayoutFootFail = findViewById(R.id.transfer_bnt_fail);
        mLinearLayoutFootFail.setVisibility(View.GONE);
        mLinearLayoutFootCancel = findViewById(R.id.layout_button_with_bg);

        mLinearLayoutFoot = findViewById(R.id.transfer_foot);
        Utilities.setEdgeToEdge(mLinearLayoutFoot);

        mTextViewProgress = findViewById(R.id.transfer_progress);
        mTextViewStatus = findViewById(R.id.transfer_status);
        mTextViewSpeed = findViewById(R.id.transfer_speed);
        mTextViewSpeed.setTextColor(Util.getSpeedColor(getApplicationContext()));

        mTextViewDescription = findViewById(R.id.transfer_description);

        String strDesc = String.format("%s", getString(R.string.target_tip_v3_npc,
                getString(R.string.app_name_npc)));
        mTextViewDescription.setText(strDesc);

        // Starts the number at "0.00". setTransferProgress always shows two decimals below 100.
        setTransferProgress(0);
        // The estimate is passed as a string. setLeftTimeString picks the singular text only for
        // exactly "1".
        setLeftTimeString(String.valueOf(AppContext.estimatedTimeMinutes));

        mCurrentStatus = getString(R.string.restoring_status);
        setTextStatusView();

        mLayoutOOBE = findViewById(R.id.oobe1);
        mButtonCancel = findViewById(R.id.btn_cancel);
        mButtonCancel.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                showDialog("");
            }
        });
        mButtonCancel.setTextColor(Utilities.getAppColor(getApplicationContext(),true));
        mButtonNext = findViewById(R.id.btn_next);
        // After success, Next sets the EXIT result and latestResultCode and finishes. Before
        // success it opens the cancel confirmation.
        mButtonNext.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                Logger.d(TAG, "Click Next");
                if (mTransferStatus == TRANSFER_STATUS_COMPLETED_SUCCESS) {
                    Logger.d(TAG, "Click Next Done");
                    setResult(Const.RESULT_CODE.EXIT.ordinal(), null);
                    AppContext.latestResultCode = Const.RESULT_CODE.EXIT.ordinal();
                    AdtApplication.trackActionEvent("Evt_BtnClick","O_NavBar",
                            "BtnClick_NB_iCloudComplete");
                    onFinish();
                }
                else
                {
                    showDialog("");
                }
            }
        });
        mButtonNext.setTextColor(Utilities.getAppColor(getApplicationContext(),true));
        mAsusNavigationBar = findViewById(R.id.oobe_navigation);
        // Back sets mIsOOBECancel, so confirming returns EXIT. Next before success moves the
        // transfer to the background: it calls finish() rather than onFinish(), so cancelAllTasks
        // in onFinish is skipped and the service keeps working.
        mAsusNavigationBar.setNavigationBarListener(new AsusNavigationBar.NavigationBarListener() {
            @Override
            public void onNavigateBack() {
                mIsOOBECancel = true;
                showDialog("");
            }

            @Override
            public void onNavigateNext() {
                if (mTransferStatus == TRANSFER_STATUS_COMPLETED_SUCCESS) {
                    Logger.d(TAG, "Click Done");
                    setResult(Const.RESULT_CODE.EXIT.ordinal(), null);
                    AppContext.latestResultCode = Const.RESULT_CODE.EXIT.ordinal();
                    onFinish();
                }
                else
                {
                    AdtApplication.trackActionEvent("Evt_BtnClick","ReceiveiCloudContent",
                            "BtnClick_NB_Background");
                    setResult(Const.RESULT_CODE.ENTER_BACKGROUND.ordinal(), null);
                    unInitUIHandler();
                    bBackgroundRun = true;
                    AppContext.isLaunchFromOOBE = false;
                    finish();
                }
            }
        });
        mAsusNavigationBar.setBackButtonText(R.string.cancel);
        mAsusNavigationBar.setNextButtonText(R.string.enter_background);

        mLayoutOOBE.setVisibility(View.GONE);
        mAsusNavigationBar.setVisibility(View.GONE);
        // Three layouts. OOBE type 1 shows the OOBE button row, and the cancel button becomes
        // "enter background", hidden when Util disallows it. Any other OOBE type shows the
        // navigation bar and hides the cancel button. A normal launch shows only the cancel
        // button.
        if (AppContext.isLaunchFromOOBE)
        {
            if (AppContext.OOBE_TYPE == 1)
            {
                mLayoutOOBE.setVisibility(View.VISIBLE);
                mCancelButton.setText(R.string.enter_background);
                mButtonCancel.setVisibility(View.VISIBLE);
                mButtonNext.setVisibility(View.GONE);
                if(!Util.showEnterBackgroundButton(getApplicationContext())) {
                    mCancelButton.setVisibility(View.GONE);
                }
            }
            else
            {
                mAsusNavigationBar.setVisibility(View.VISIBLE);
                mCancelButton.setVisibility(View.GONE);
            }
        }
        else
        {
            mCancelButton.setVisibility(View.VISIBLE);
            mAsusNavigationBar.setVisibility(View.GONE);
        }

        mBtnRetryForSource.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                // A retry starts from the service's current total rather than from zero, then
                // restores the in-progress views and working status 10.
                setTransferProgress(miCloudService.getTotalProgress());
                updateUI_Init();
                AppContext.setWorkingStatus(10);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // doTransfer(true) resets the service's transfer info instead of initialising it
                // again. It runs before resetViewDataDone, so its isModuleNotDone checks see the
                // adapter's state from the failed run.
                doTransfer(true);
                mAdapter.resetViewDataDone();
            }
        });

        mBtnExit.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                showDialog("");
            }
        });

        mCancelButton.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                // In OOBE mode this button means "enter background" and does what the navigation
                // bar's Next does before success. Otherwise it acts as Done after success and as
                // Cancel before.
                if(AppContext.isLaunchFromOOBE)
                {
                    AdtApplication.trackActionEvent("Evt_BtnClick", "ReceiveiCloudContent",
                            "BtnClick_NB_Background");
                    Logger.d(TAG, "Click Background");
                }
                if(AppContext.isLaunchFromOOBE)
                {
                    AdtApplication.trackActionEvent("Evt_BtnClick","ReceiveiCloudContent",
                            "BtnClick_NB_Background");
                    setResult(Const.RESULT_CODE.ENTER_BACKGROUND.ordinal(), null);
                    unInitUIHandler();
                    bBackgroundRun = true;
                    AppContext.isLaunchFromOOBE = false;
                    finish();
                }
                else if (mTransferStatus == TRANSFER_STATUS_COMPLETED_SUCCESS)
                {
                    Logger.d(TAG, "Click Done");
                    setResult(Const.RESULT_CODE.EXIT.ordinal(), null);
                    AppContext.latestResultCode = Const.RESULT_CODE.EXIT.ordinal();
                    onFinish();
                }
                else
                {
                    showDialog("");
                }
            }
        });

        // Caps the description's scroll area after the first layout; this applies only above SDK
        // 30.
        setDescriptionView();

        mTransferDataListView = findViewById(R.id.listView_transmission_activity);
        // updateUI_Init uses mButtonCancel, mButtonNext and the navigation bar, so it must run
        // after those views are found above.
        updateUI_Init();

        initLightCheckBox();

        // mIsInitView becomes true even when the module map is empty. In that case the later call
        // from message 1000 returns early without building the list.
        prepareListViewData();

        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        mWebView = findViewById(R.id.web);
        WebSettings webSettings = mWebView.getSettings();
        mWebView.canGoBack();
        webSettings.setJavaScriptEnabled(true);
        // Requests from this web view identify as a mobile Chrome browser through this fixed
        // user-agent string.
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 9; ASUS_X00QD) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/130.0.0.0 Mobile Safari/537.36");
        webSettings.setDomStorageEnabled(true);
        // Uses a cached response whenever one exists, even an expired one, and goes to the network
        // only when there is none.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.getDatabaseEnabled();
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
            {
                // When the page posts to a URL ending in "reportStats", the cookie for that URL is
                // handed to the cloud manager if it has the photos auth entry; otherwise the
                // iCloud page is loaded again, on the UI thread (this runs on a WebView thread).
                if (request.getUrl().toString().endsWith("reportStats"))
                {
                    String cookie = CookieManager.getInstance().getCookie(request.getUrl().toString());
                    if (cookie != null && cookie.contains("X-APPLE-WEBAUTH-PCS-Photos"))
                    {
                        AppContext.cloudManager.setCookie(cookie);
                    }
                    else
                    {
                        mWebView.post(new Runnable()
                        {
                            public void run()
                            {
                                mWebView.loadUrl(AppContext.iCloudUrl);
                            }
                        });
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
       mWebView.setWebChromeClient(new WebChromeClient()
       {
            @Override
            public void onProgressChanged (WebView view,int newProgress){
           }
        });
        // First load of the page. shouldInterceptRequest may load the same URL again when the
        // cookie lacks the photos entry.
        mWebView.loadUrl(AppContext.iCloudUrl);
    }
    
    private void initLightCheckBox()
    {
        FDCheckbox checkbox = findViewById(R.id.cbx_light);
        // Restored from saved state, so the box matches mBrightnessChecked after recreation.
        // Clicking it dims the screen or brings back the system level.
        checkbox.setChecked(mBrightnessChecked);

        checkbox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (checkbox.isChecked())
                {
                    mBrightnessChecked = true;
                    setTransferLight();
                }
                else
                {
                    mBrightnessChecked = false;
                    setSystemLight();
                }
            }
        });
    }

    /**
     * Lowers brightness only from a brighter setting and never raises a dimmer one. Example:
     * system 120 gives setLight(5); system 3 leaves it unchanged.
     */
    private void setTransferLight()
    {
        mSystemBrightness = Util.getSystemBrightness(getApplicationContext());
        Logger.d(TAG, "setTransferLight SystemBrightness = " + mSystemBrightness);
        if (mSystemBrightness > TRANSFER_BRIGHTNESS)
        {
            Util.setLight(this, TRANSFER_BRIGHTNESS);
        }
    }

    /**
     * Re-reads the system value and passes it to setLight only when it is above
     * TRANSFER_BRIGHTNESS, then always calls Util.setSystemLight. Example: 120 calls setLight(120)
     * and then setSystemLight; 0 or 4 goes straight to setSystemLight.
     */
    private void setSystemLight()
    {
        mSystemBrightness = Util.getSystemBrightness(getApplicationContext());
        Logger.d(TAG, "setSystemLight SystemBrightness = " + mSystemBrightness);
        if (mSystemBrightness > 0)
        {
            if (mSystemBrightness > TRANSFER_BRIGHTNESS)
            {
                Util.setLight(this, mSystemBrightness);
            }
        }

        Util.setSystemLight(this);
    }

    /**
     * This screen takes no action on the login and selection callbacks; only download, write and
     * speed events are handled.
     */
    @Override
    public void onLogin(boolean isSuccess, String serialNumber, int nErrorCode)
    {

    }

    @Override
    public void onSelectDevice(boolean isSuccess, String serialNumber, int deviceType)
    {

    }

    @Override
    public void onSelectContent(int nContentType, String queryList)
    {

    }

    @Override
    public void onSelectMediaProgress(int nContentType, int progress, long count)
    {

    }

    @Override
    public void onSelectDeviceProgress(int iCloudContentType)
    {

    }

    @Override
    public void initUIHandler()
    {
        // The handler is built only once. The Handler(Callback) constructor binds it to the looper
        // of whichever thread calls this method.
        if(mUIHandler == null)
        {
            try {
                mUIHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        switch (msg.what) {
                            // Every per-type Bundle carries a content type already converted by
                            // Util.getContentTypeFromCloudType, so the adapter sees only local
                            // types.
                            case MSG_EVENT_ON_CONTENT_DOWNLOAD_START: {
                                Bundle bundle = (Bundle) msg.obj;
                                int contentType = bundle.getInt("contentType");

                                mAdapter.updateUI_TaskStart(contentType);
                                break;
                            }

                            case MSG_EVENT_ON_CONTENT_DOWNLOAD_PROGRESS: {
                                Bundle bundle = (Bundle) msg.obj;
                                int contentType = bundle.getInt("contentType");

                                // Per-type progress comes from the service's DownloadStatus, then
                                // the overall percent and remaining minutes are refreshed.
                                updateDownloadProgress(contentType);
                                setTransferProgress(miCloudService.getTotalProgress());
                                setLeftTimeString(String.valueOf(AppContext.estimatedTimeMinutes));
                                break;
                            }

                            case MSG_EVENT_ON_CONTENT_DOWNLOADED: {
                                Bundle bundle = (Bundle) msg.obj;
                                int contentType = bundle.getInt("contentType");
                                boolean result = bundle.getBoolean("result");
                                int errorCode = bundle.getInt("errorCode");

                                mAdapter.updateUI_Downloaded(contentType, result, errorCode);
                                // The speed stays visible only while the adapter still reports a
                                // download in progress. When the last one ends, setSpeedView
                                // clears the text.
                                mShowDownloadSpeed = mAdapter.hasDownloadTaskDoing();
                                setSpeedView();
                                break;
                            }

                            case MSG_EVENT_WRITE_CONTENT_PROGRESS: {
                                Bundle bundle = (Bundle) msg.obj;
                                int contentType = bundle.getInt("contentType");
                                int percent = bundle.getInt("percent");
                                int processedCount = bundle.getInt("processedCount");

                                mAdapter.updateUI_WriteProgress(contentType, percent, processedCount);
                                break;
                            }

                            case MSG_EVENT_WRITE_CONTENT_FINISH: {
                                Bundle bundle = (Bundle) msg.obj;
                                int contentType = bundle.getInt("contentType");
                                boolean result = bundle.getBoolean("result");

                                mAdapter.updateUI_WriteFinish(contentType, result);
                                break;
                            }

                            case MSG_EVENT_NO_PERMISSION: {
                                Bundle bundle = (Bundle) msg.obj;
                                int contentType = bundle.getInt("contentType");

                                mAdapter.updateUI_NoWritePermission(contentType);
                                break;
                            }

                            // Sent by oniCloudServiceBinded. It builds the list if onCreate did
                            // not, then restores status in restore mode or starts new downloads
                            // otherwise.
                            case 1000:
                                prepareListViewData();
                                if (mRestore)
                                {
                                    miCloudService.restoreStatusThread();
                                }
                                else
                                {
                                    doTransfer(false);
                                }
                                break;
                            case TRANSFER_TOTAL_PROGRESS:
                                setTransferProgress(miCloudService.getTotalProgress());
                                setLeftTimeString(String.valueOf(AppContext.estimatedTimeMinutes));
                                break;
                            case TRANSFER_TASK_DONE:
                                // arg1 equal to TRANSFER_STATUS_UNCOMPLETED (0) leads to the
                                // success views; any other value leads to the error views.
                                if(msg.arg1==TRANSFER_STATUS_UNCOMPLETED)
                                {
                                    updateUI_SUCCESS();
                                }
                                else
                                {
                                    updateUI_ERROR();
                                }
                                break;
                            case DOWNLOAD_SPEED:
                                setSpeedView();
                                break;
                            default:
                                break;
                        }
                        // Returning false lets Handler run its own handleMessage as well after
                        // this callback.
                        return false;
                    }
                });
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void updateDownloadProgress(int contentType)
    {
        iCloudService.DownloadStatus status = miCloudService.getDownloadStatus(contentType);
        // A null status for this type leaves that row unchanged.
        if (status != null)
        {
            int contentProgress = status.nContentDownloadProgress;
            long transferredFileSize = status.nTransferredFileSize;

            mAdapter.updateUI_DownloadProgress(contentType, contentProgress, transferredFileSize);
        }
    }

    /**
     * Puts the screen back into its in-progress state; used once at creation and again on each
     * retry.
     */
    private void updateUI_Init()
    {
        mShowLeftTime = true;
        mTransferStatus = TRANSFER_STATUS_UNCOMPLETED;
        mBtnRetryForSource.setVisibility(View.GONE);
        mBtnExit.setVisibility(View.VISIBLE);
        mLinearLayoutFootCancel.setVisibility(View.VISIBLE);
        titleShowPercent();
        // Clearing the cached status forces setTextStatusView to write the text again after a
        // finished run.
        mLastStatus = "";
        mCurrentStatus = getString(R.string.restoring_status);
        setTextStatusView();

        if(AppContext.isLaunchFromOOBE)
        {
            if (AppContext.OOBE_TYPE == 1)
            {
                mCancelButton.setText(R.string.enter_background);
                mButtonCancel.setVisibility(View.VISIBLE);
                mButtonCancel.setText(R.string.cancel);
                mButtonNext.setVisibility(View.GONE);
                if(!Util.showEnterBackgroundButton(getApplicationContext())) {
                    mCancelButton.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            mCancelButton.setText(R.string.cancel);
        }
        // Hides the navigation bar's "enter background" button whenever Util disallows it,
        // whatever the launch mode.
        if(!Util.showEnterBackgroundButton(getApplicationContext())) {
            mAsusNavigationBar.setNextButtonVisibility(View.GONE);
        }
        mLinearLayoutFootFail.setVisibility(View.GONE);

        String strDesc = String.format("%s", getString(R.string.target_tip_v3_npc,
                getString(R.string.app_name_npc)));
        mTextViewDescription.setText(strDesc);

        setLeftTimeString(String.valueOf(AppContext.estimatedTimeMinutes));
    }

    private void titleShowPercent()
    {
        TextView textModule = findViewById(R.id.percent);
        ImageView imageCheck = findViewById(R.id.img_fail);

        // The percent label and number come back and the fail icon is hidden, reversing
        // titleShowFailImage.
        textModule.setVisibility(View.VISIBLE);
        mTextViewProgress.setVisibility(View.VISIBLE);
        imageCheck.setVisibility(View.GONE);
    }

    /**
     * The fail icon's tint follows the light or dark theme. The number is set INVISIBLE, so it
     * keeps its space, while the label is set GONE.
     */
    private void titleShowFailImage()
    {
        TextView textModule = findViewById(R.id.percent);
        ImageView imageCheck = findViewById(R.id.img_fail);
        if(Utilities.isLightTheme(getApplicationContext())) {
            imageCheck.setImageTintList(ColorStateList.valueOf
                    (getColor(R.color.bin_focus_color_unremovable_light)));
        }else{
            imageCheck.setImageTintList(ColorStateList.valueOf
                    (getColor(R.color.bin_focus_color_unremovable)));
        }

        textModule.setVisibility(View.GONE);
        mTextViewProgress.setVisibility(View.INVISIBLE);
        imageCheck.setVisibility(View.VISIBLE);
    }

    /**
     * The success state hides the icon slot and the spinner and plays the tinted "done" animation
     * in their place.
     */
    private void titleShowSuccessImage()
    {
        TextView textModule = findViewById(R.id.percent);
        ImageView imageCheck = findViewById(R.id.img_fail);
        Util.setCompatVectorDrawable(getApplicationContext(), imageCheck, R.drawable.ic_success_ic,
                true, true);
        imageCheck.setImageTintList(ColorStateList.valueOf(
                Utilities.getAppColor(getApplicationContext(),true)));
        ProgressBar pbLoading = findViewById(R.id.restore_progress);

        textModule.setVisibility(View.GONE);
        mTextViewProgress.setVisibility(View.INVISIBLE);
        imageCheck.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        LottieAnimationView transferDoneAnim = findViewById(R.id.transfer_done);
        GifTintColorUtil.tintTransferDoneColor(getApplicationContext(), transferDoneAnim);
        transferDoneAnim.setVisibility(View.VISIBLE);
        transferDoneAnim.playAnimation();
        transferDoneAnim.playAnimation();
    }

    private void updateUI_Done()
    {
        Logger.d(TAG, "updateUI_Done");
        // Stops speed updates and allows the screen to turn off. Both callers set mTransferStatus
        // before calling this, because the branch below depends on it.
        miCloudService.stopSpeedScheduled();
        bProgress = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mTransferStatus == TRANSFER_STATUS_COMPLETED_SUCCESS)
        {
            titleShowSuccessImage();
            // Passing 100.0 makes the number read "100". Passing true makes the text a final
            // status and hides the remaining time.
            updateTransferTitle(100.0, getString(R.string.restore_completed), true);
        }

        else
        {
            titleShowFailImage();
            updateTransferTitle(100.0, getString(R.string.not_restored), true);
        }
    }

    private void updateUI_SUCCESS()
    {
        Logger.d(TAG, "updateUI_SUCCESS");

        // Closes any open cancel confirmation, so it cannot be confirmed after the transfer has
        // already succeeded.
        dialog.dismiss();
        trackViewScreen(false);
        // The status must be set before updateUI_Done below, which picks the success or fail title
        // from it.
        mTransferStatus = TRANSFER_STATUS_COMPLETED_SUCCESS;
        mBtnExit.setText(R.string.quit);
        mBtnExit.setVisibility(View.VISIBLE);

        // In OOBE mode the bottom bar is hidden and the OOBE Next button, shown below, becomes the
        // way out. Otherwise the cancel button is relabeled Done.
        if(AppContext.isLaunchFromOOBE)
            mLinearLayoutFootCancel.setVisibility(View.GONE);
        else
        {
            mCancelButton.setText(R.string.done);
        }
        mAsusNavigationBar.setBackButtonVisibility(View.GONE);
        mAsusNavigationBar.setNextButtonVisibility(View.VISIBLE);
        mAsusNavigationBar.setNextButtonText(R.string.done);
        mButtonNext.setVisibility(View.VISIBLE);
        mButtonCancel.setVisibility(View.GONE);
        updateUI_Done();
        mTextViewDescription.setText(Util.fromHtml(getString(R.string.transmission_success_npc,
                getString(R.string.app_name_npc)), HtmlCompat.FROM_HTML_MODE_LEGACY));

        mAdapter.notifyDataSetChanged();
    }

    /**
     * A progress of 0 or less leaves the number unchanged, and a null str stops after that. With
     * isTransferStatus true, str becomes the final status; with false, str is read as a minute
     * count for setLeftTimeString.
     */
    private void updateTransferTitle(double progress, String str, boolean isTransferStatus)
    {
        if(progress > 0)
        {
            setTransferProgress(progress);
        }

        if(str == null)
        {
            return;
        }

        if(isTransferStatus)
        {
            mShowLeftTime = false;
            mCurrentStatus = str;
            setTextStatusView();
            setSpeedView();
        }
        else
        {
            setLeftTimeString(str);
        }
    }

    private void updateUI_ERROR()
    {
        Logger.d(TAG, "updateUI_ERROR");

        // Set before updateUI_Done so that the fail icon and the "not restored" title are chosen.
        mTransferStatus = TRANSFER_STATUS_COMPLETED_FAIL;
        trackViewScreen(false);

        mBtnRetryForSource.setVisibility(View.VISIBLE);
        mBtnExit.setVisibility(View.VISIBLE);
        mLinearLayoutFootCancel.setVisibility(View.GONE);
        mLinearLayoutFootFail.setVisibility(View.VISIBLE);

        if(!AppContext.isLaunchFromOOBE)
        {
            mCancelButton.setText(R.string.quit);
        }

        updateUI_Done();

        // A network timeout gets its own message. Any other failure shows a hint that names the
        // retry and restore buttons.
        if(AppContext.istNetWorkTimeoutFail())
        {
            mTextViewDescription.setText(getString(R.string.icloud_download_timeout_error,
                    getString(R.string.app_name_npc)));
        }
        else
        {
            mTextViewDescription.setText(Util.fromHtml(getString(R.string.retry_failed_restoration_item,
                    getString(R.string.retry), getString(R.string.restore)),
                    HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        // While the checkbox is on, dimming is applied again here and whenever the window regains
        // focus.
        if (mBrightnessChecked)
        {
            setTransferLight();
        }
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Logger.d(TAG, "onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            if (mBrightnessChecked)
            {
                setTransferLight();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * To save the instance and restore when the activity is relaunched.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("brightness_checked", mBrightnessChecked);
        outState.putBoolean("show_speed", mShowDownloadSpeed);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onFinish()
    {
        // Stops speed updates and cancels every service task before the base class finishes, so
        // leaving through this path ends the transfer, unlike the "enter background" path.
        if (miCloudService != null)
        {
            miCloudService.stopSpeedScheduled();
            miCloudService.cancelAllTasks();
        }
        bProgress = false;
        AppContext.workingMode = 0;

        super.onFinish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        // showNotificationIcon runs on every stop, including when the screen is left running in
        // the background.
        showNotificationIcon();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Detaches this activity from the service's callbacks before it is destroyed.
        if(miCloudService != null)
            miCloudService.unregisterCallback(this);

        if (mLauncherForBar)
        {
            AppContext.clear();
        }

        // webClear removes all cookies through the process-wide CookieManager, not only those of
        // this page.
        if (mWebView != null)
        {
            mWebView.setWebViewClient(null);
            webClear();
        }
        cancelNotification();
        super.onDestroy();
    }

    @Override
    protected void onBack()
    {
        Logger.d(TAG, "onBack");
        // In OOBE mode, a confirmed cancel after back returns the BACK result instead of EXIT or
        // TRANSFER_CANCEL.
        if(AppContext.isLaunchFromOOBE)
        {
            mIsOOBEBack = true;
        }

        if (mTransferStatus == TRANSFER_STATUS_COMPLETED_SUCCESS)
        {
            setResult(Const.RESULT_CODE.EXIT.ordinal(), null);
            onFinish();
        }
        else
        {
            showDialog("");
        }
    }

    @Override
    protected void oniCloudServiceBinded()
    {
        Logger.d(TAG, "oniCloudServiceBinded");
        if (miCloudService != null)
        {
            // Registers before posting 1000, so events from the downloads that message starts
            // reach this activity.
            miCloudService.registerCallback(this);
            sendMessage(1000, null);            
        }
    }

    @Override
    public void onContentDownloaded(boolean result, String serialNum, int nContentType, int errorCode)
    {
        Logger.d(TAG, "onContentDownloaded :" + result + ", serialNum :" + serialNum + ", nContentType :" + nContentType + ",errorCode :" + errorCode);

        Bundle bundle = new Bundle();
        // The service's type is converted to a local content type before it reaches the handler.
        bundle.putInt("contentType", Util.getContentTypeFromCloudType(nContentType));
        bundle.putBoolean("result", result);
        bundle.putString("serialNum", serialNum);
        bundle.putInt("errorCode", errorCode);

        sendMessage(MSG_EVENT_ON_CONTENT_DOWNLOADED, bundle);
    }

    @Override
    public void onWriteContentStart(int nContentType, int recordCount)
    {
        // Only logs; the write progress and finish callbacks below are what update the list.
        Logger.d(TAG, "onWriteContentStart nContentType:" + nContentType +
                ", recordCount:" + recordCount);
    }

    @Override
    public void onWriteContentProgress(int nContentType, int percent, int processedCount)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("contentType", Util.getContentTypeFromCloudType(nContentType));
        bundle.putInt("percent", percent);
        bundle.putInt("processedCount", processedCount);

        sendMessage(MSG_EVENT_WRITE_CONTENT_PROGRESS, bundle);
    }

    @Override
    public void onWriteContentFinish(boolean result, int nContentType)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("contentType", Util.getContentTypeFromCloudType(nContentType));
        bundle.putBoolean("result", result);

        sendMessage(MSG_EVENT_WRITE_CONTENT_FINISH, bundle);
    }
    
    @Override
    public void onTaskCanceled(int taskCount)
    {

    }

    @Override
    public void onWriteNoPermission(int type)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("contentType", Util.getContentTypeFromCloudType(type));
        sendMessage(MSG_EVENT_NO_PERMISSION, bundle);
    }
    
    @Override
    public void onContentDownloadStart(int type)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("contentType", Util.getContentTypeFromCloudType(type));
        sendMessage(MSG_EVENT_ON_CONTENT_DOWNLOAD_START, bundle);
    }

    @Override
    public void onLoginProgress(int progress)
    {
        Logger.d(TAG, "onLoginProgress :" + progress);
    }

    @Override
    public void onContentDownloadProgress(int type)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("contentType", Util.getContentTypeFromCloudType(type));
        sendMessage(MSG_EVENT_ON_CONTENT_DOWNLOAD_PROGRESS, bundle);
    }

    @Override
    public void onNetworkConnectionChanged(int state)
    {
        Logger.d(TAG, "onNetworkConnectionChanged :" + state);
    }

    @Override
    public void onDownloadSpeedChanged(long speed)
    {
        // Written here and read by setSpeedView when the handler runs the DOWNLOAD_SPEED message.
        mDownloadSpeed = speed;
        sendMessage(DOWNLOAD_SPEED, null);
    }

    private void prepareListViewData()
    {
        synchronized (iniViewObject)
        {
            if (mIsInitView)
            {
                return;
            }

            mIsInitView = true;

            // An empty AppContext.moduleInfoMap leaves mAdapter and mModuleInfoMap null. The
            // handler cases and doTransfer use them without checks.
            if (AppContext.moduleInfoMap.size() > 0)
            {
                mModuleInfoMap = AppContext.selectedModuleMap();
                mMaxContentType = Util.getMaxContentType(mModuleInfoMap);

                mAdapter = new TransferListViewAdapter(this, mUIHandler);
                // A grid with span 1 lays the rows out in a single column.
                GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
                mTransferDataListView.setLayoutManager(layoutManager);
                mAdapter.setHasStableIds(true);
                mTransferDataListView.setAdapter(mAdapter);
                mTransferDataListView.setHasFixedSize(true);
                // Keeps up to 50 off-screen rows without rebinding them.
                mTransferDataListView.setItemViewCacheSize(50);
                try
                {
                    // Uses reflection on RecyclerView's private mMaxFlingVelocity to raise the
                    // fling limit to 15000. If the field is absent, the exception is printed and
                    // the default stays.
                    Field field = mTransferDataListView.getClass().getDeclaredField("mMaxFlingVelocity");
                    field.setAccessible(true);
                    field.set(mTransferDataListView, 15000);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                mTransferDataListView.setAdapter(mAdapter);
                // The adapter takes the map and the max type to build its rows;
                // notifyDataSetChanged then draws them.
                mAdapter.initData(mModuleInfoMap, mMaxContentType);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void doTransfer(boolean reTransfer)
    {
        // The timeout flag is cleared first so that updateUI_ERROR reports a timeout only from
        // this run.
        AppContext.setNetWorkTimeoutFail(false);
        if (miCloudService != null)
        {
            // The first run gives the service the module map; a retry only resets the service's
            // existing transfer info.
            if (!reTransfer)
            {
                miCloudService.initTransferInfo(mModuleInfoMap, mMaxContentType);
            }
            else
            {
                miCloudService.resetTransferInfo();
            }

            // Loops from 0 up to and including mMaxContentType, skipping types with no module and
            // types the adapter marks done. Example: max 6 with modules 0, 2 and 5, all pending,
            // starts three downloads and turns the speed on because of 5.
            for (int nContentType = 0; nContentType <= mMaxContentType; nContentType++)
            {
                ModuleInfo infoModule = mModuleInfoMap.get(nContentType);
                if (infoModule != null && mAdapter.isModuleNotDone(nContentType))
                {
                    miCloudService.download(mSerialNumber, infoModule.getCloudModuleType());
                    AdtApplication.trackActionEvent("Evt_MoveContentCount",
                            Util.getSelectedCountKeyByType(nContentType), infoModule.getItemCount());

                    // Only content types 5 and 6 turn on the speed display and also report their
                    // data size.
                    if (nContentType == 5 || nContentType == 6)
                    {
                        mShowDownloadSpeed = true;
                        AdtApplication.trackActionEvent("Evt_MoveContentSize",
                                Util.getSelectedSizeKeyByType(nContentType), infoModule.getDataSize());
                    }
                }
            }
        }
    }

    private void showDialog(String title)
    {
        // Every confirmation goes through the single dialog built in createDialog; the title
        // argument does not change it.
        if (dialog != null)
        {
            showDialog(dialog);
        }
    }

    private void createDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String strCancelTransfer = getString(R.string.target_cancel_transfer_0903_npc,
                getString(R.string.app_name_npc));
        builder.setTitle(getString(R.string.exit_dialog_title_npc,
                getString(R.string.app_name_npc)));
        builder.setMessage(strCancelTransfer);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The result code is chosen in this order: back flag, then cancel flag, then
                // TRANSFER_CANCEL. onFinish then cancels the service tasks. Example: the
                // navigation bar's back sets mIsOOBECancel, so confirming returns EXIT.
                if(mIsOOBEBack)
                {
                    setResult(Const.RESULT_CODE.BACK.ordinal(), null);
                }
                else if(mIsOOBECancel)
                {
                    setResult(Const.RESULT_CODE.EXIT.ordinal(), null);
                }
                else
                {
                    setResult(Const.RESULT_CODE.TRANSFER_CANCEL.ordinal(), null);
                }
                onFinish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Declining clears both flags, so a later confirmation from the cancel button
                // returns TRANSFER_CANCEL.
                mIsOOBECancel = false;
                mIsOOBEBack = false;
            }
        });

        dialog = builder.create();
        Utilities.tintDialog(dialog, getApplicationContext(), false);
    }

    private void setSpeedView()
    {
        if(mShowDownloadSpeed)
        {
            // Shows the speed in parentheses as a formatted size per second, or an empty string
            // when the speed is hidden.
            String speed = String.format("(%s/s)", Util.formatFileSize(mDownloadSpeed));
            mTextViewSpeed.setText(speed);
        }
        else
        {
            mTextViewSpeed.setText("");
        }
    }

    private void setTextStatusView()
    {
        if(mShowLeftTime)
        {
            // mStringLeftTime already starts with a space, so the format leaves two spaces between
            // status and time. The text is written only when it differs from mLastStatus.
            String result = String.format("%s %s", mCurrentStatus, mStringLeftTime);
            if (!result.equals(mLastStatus))
            {
                mTextViewStatus.setText(result);
                mLastStatus = result;
            }
        }
        else
        {
            // A final status is always written, and mLastStatus is left as it was.
            mTextViewStatus.setText(mCurrentStatus);
        }
    }

    private void setLeftTimeString(String sLeftTime)
    {
        // Exactly "1" takes the singular resource, and any other count takes the plural one.
        // Example: "3" gives " " plus minutes_left formatted with 3. Integer.valueOf needs a
        // numeric string.
        if(sLeftTime.equals("1"))
        {
            mStringLeftTime = " " + String.format(getString(R.string.minute_left), Integer.valueOf(sLeftTime));
        }
        else
        {
            mStringLeftTime = " " + String.format(getString(R.string.minutes_left), Integer.valueOf(sLeftTime));
        }
        setTextStatusView();
    }

    private void setTransferProgress(double progress)
    {
        // Values of 100 or more show the integer "100".
        if(progress >= 100)
        {
            mTextViewProgress.setText(String.format("%d", new Double(100).intValue()));
        }
        else
        {
            // Capping at 99.99 keeps %.2f from rounding an unfinished 99.996 up to "100.00"; it
            // shows "99.99" instead.
            progress = (progress >= 99.99) ? 99.99 : progress;
            mTextViewProgress.setText(String.format("%.2f", progress));
        }
    }

    private void setDescriptionView()
    {
        ScrollView scrollView = findViewById(R.id.txt_srcoll);
        if(Build.VERSION.SDK_INT > 30)
        {
            // The observer is kept in vto. The listener removes itself on its first call, so the
            // height is checked only once after the first layout.
            vto = scrollView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = scrollView.getMeasuredHeight();
                    int maxHeight_dp = 70;
                    int maxHeight = Util.dip2px(getApplicationContext(), maxHeight_dp);
                    Logger.d(TAG, "setDescriptionView height :" + height);
                    // Limits the scroll area to 70dp converted to pixels. Example: if dip2px gives
                    // 210 and the measured height is 300, the height becomes 210; a height of 150
                    // is left alone.
                    if(height > maxHeight)
                    {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                        params.height = maxHeight;
                        scrollView.setLayoutParams(params);
                    }
                }
            });
        }
    }

    private void webClear()
    {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes every cookie, including the one handed to the cloud manager, then flushes the
        // change to storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public void setEdgeToEdgeForTitle(final ViewGroup viewGroup) {
        // Only from API 35 on: the title gets top padding equal to the system bar inset. Returning
        // CONSUMED stops the insets from reaching its children.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            viewGroup.setFitsSystemWindows(true);
            viewGroup.setClipToPadding(false);

            ViewCompat.setOnApplyWindowInsetsListener(viewGroup, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat windowInsets) {
                    Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    viewGroup.setPadding(0, systemBarsInsets.top, 0, 0);

                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }
    }

    /**
     * Assigned in initWebView; onDestroy checks it for null before clearing it.
     */
    private WebView mWebView = null;
    /**
     * Assigned only on SDK versions above 30, by setDescriptionView.
     */
    private ViewTreeObserver vto = null;
}
