/*
 * Runs the iCloud sign-in inside a WebView and harvests the connection details that later screens
 * use. setWebClient loads AppContext.iCloudUrl and, for every resource request the page makes,
 * records in the shared AppContext.mMapConnectInfo the service URLs for contacts, calendar,
 * key-value and CloudKit database (keys 0–3), the session cookie (4), clientId (5) and dsid (6).
 * When all seven are present it posts MSG_LOGIN_DONE, and the UI handler opens SelectICloudContent
 * for a result. onActivityResult then either finishes and passes the result up, or wipes web data
 * and restarts the capture; onDestroy clears shared state unless work moved to the background.
 */
package com.teltario.datatransfer.icloud.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.teltario.datatransfer.icloud.R;
import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.teltario.datatransfer.icloud.ui.common.Const;
import com.teltario.datatransfer.icloud.ui.common.Util;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.quanonix.idevicecloud.Utility;

public class LoginICloud extends BaseActivity {

    private static final String TAG = "LoginICloud";

    private WebView mWebView = null;

    /**
     * Message code handled in initUIHandler once every connection value is captured.
     */
    private final int MSG_LOGIN_DONE = 2;
    /**
     * Values of the launcher intent extra: "oobe" selects OOBE_TYPE 0 and "cnoobe" selects type 1.
     */
    private final String LAUNCH_OOBE = "oobe";
    public final static String LAUNCH_CNOOBE = "cnoobe";
    private AlertDialog mWifiDialog = null;

    /**
     * Keeps MSG_LOGIN_DONE from being posted more than once per capture cycle; setWebClient resets
     * it.
     */
    private boolean bFindCookie = false;

    /**
     * Switches the start URL to the .com.cn site when Util reports a CN system.
     */
    private void setUrl()
    {
        if(Util.isCNSystem(getApplicationContext()))
        {
            AppContext.iCloudUrl = "https://www.icloud.com.cn/";
        }
    }

    private void updateUrl(String doMain)
    {
        if(doMain.isEmpty()){
            return;
        }

        Logger.d(TAG, "last Url:" + AppContext.iCloudUrl);
        int index1 = AppContext.iCloudUrl.indexOf("com");
        int index2 = AppContext.iCloudUrl.indexOf("/", index1);
        if(index2 == -1){
            index2 = AppContext.iCloudUrl.length();
        }
        String strOldDomain = AppContext.iCloudUrl.substring(index1, index2);
        AppContext.iCloudUrl = AppContext.iCloudUrl.replace(strOldDomain, doMain);
        Logger.d(TAG, "new Url:" + AppContext.iCloudUrl);
    }

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_LOGIN_DONE: {
                        startActivity();
                    }
                    break;
                    default:
                        break;
                }

                // Returning false lets the Handler's own handleMessage run after this callback as
                // well.
                return false;
            }
        });
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_login;
    }

    @Override
    protected String setActionBarTitle() {
        return getString(R.string.login_actionbar_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate");

        // Runs before super.onCreate, so the SKU and setup-launch flags in AppContext are already
        // set during base-class setup.
        checkLaunch();
        super.onCreate(savedInstanceState);
        AppContext.workingMode = 1;

        createWifiDialog();

        mWebView = (WebView) findViewById(R.id.web_icloud);
        // Clears cache, history and cookies before the first load, so the sign-in starts with no
        // earlier session.
        webClear();
        mWebView.canGoBack();
        // JavaScript and DOM storage are switched on, while file access is switched off for every
        // origin.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A fixed mobile Chrome user agent is sent instead of the WebView default.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 9; ASUS_X00QD) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.0.0 Mobile Safari/537.36");
        mWebView.getSettings().setDomStorageEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when stale; webClear empties that
        // cache before each capture cycle.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.getSettings().getDatabaseEnabled();
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Keeps text scaling at 100% whatever the system font size setting.
        mWebView.getSettings().setTextZoom(100);
        LinearLayout lay=(LinearLayout)findViewById(R.id.lay);

        setEdgeToEdgeForTitle(lay);

        // mRestore comes from the base activity; the working status is set only on a fresh start.
        if (!mRestore)
            AppContext.setWorkingStatus(1);

        // Must follow the settings above, because it starts loading the page.
        setWebClient();
    }
    /**
     * From API 35 the layout pads itself from the window insets, and returning CONSUMED stops its
     * children from receiving the insets again.
     */
    public void setEdgeToEdgeForTitle(ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT >= 35) { // 35=VERSION_CODES.VANILLA_ICE_CREAM
            // 处理 Top ActionBar
            viewGroup.setFitsSystemWindows(true);
            viewGroup.setClipToPadding(false);
            ViewCompat.setOnApplyWindowInsetsListener(viewGroup, (view, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                int actionBarHeight = getActionBarHeight(); // 获取 ActionBar 高度
                // Top padding is the action bar height less 30 px, e.g. 168 px gives 138; bottom
                // padding is the system-bar inset.
                viewGroup.setPadding(0, actionBarHeight-30, 0, systemBars.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }
    /**
     * Action bar height in pixels from the theme's actionBarSize, or 0 if the theme lacks it; e.g.
     * 56dp at density 3 gives 168.
     */
    public int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getApplicationContext().getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Reads the launch intent into AppContext: the SKU flags first, then the setup-launch flag and
     * type. A notification-bar launch returns true at once and leaves isLaunchFromOOBE false.
     * String.valueOf turns a null launcher extra into "null", which matches neither value. Any
     * exception is printed and false is returned.
     */
    private boolean checkLaunch() {
        Logger.d(TAG, "checkLaunch");
        checkSKU();
        boolean bFromOOBEAPP = false;
        AppContext.isLaunchFromOOBE = false;
        try {
            if(getIntent().hasExtra("launch_from_notification_bar")){

                Logger.i(TAG, "launch_from_notification_bar");
                bFromOOBEAPP = true;
                return bFromOOBEAPP;
            }
            if(getIntent().hasExtra("launcher")) {
                String launcherValue = getIntent().getStringExtra("launcher");
                Logger.d(TAG, "launchValue: " + launcherValue);
                if (String.valueOf(launcherValue).equals(LAUNCH_OOBE)) {

                    AppContext.isLaunchFromOOBE = true;
                    AppContext.OOBE_TYPE = 0;

                } else if (String.valueOf(launcherValue).equals(LAUNCH_CNOOBE)) {
                    AppContext.isLaunchFromOOBE = true;
                    AppContext.OOBE_TYPE = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bFromOOBEAPP;
    }

    private void checkSKU() {
        AppContext.setSKU_WW(Utilities.isSKU_WW(getApplicationContext()));
        AppContext.setSKU_CN(Utilities.isSKU_CN(getApplicationContext()));
    }

    private void setWebClient() {
        Logger.d(TAG, "setWebClient");

        // Each capture cycle starts from an empty map and an unposted login message.
        AppContext.mMapConnectInfo.clear();
        bFindCookie = false;

        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                Logger.d(TAG, "onPageFinished:" + view.getOriginalUrl());
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                Logger.d(TAG, "requestUrl:" + requestUrl);

                // The else-if chain stores at most one service URL per request, and each key is
                // filled only by its first matching request; clientId, dsid and cookie are then
                // looked for in that same request.
                if (requestUrl.contains("contactsws.icloud.com") && !AppContext.mMapConnectInfo.containsKey(0)) {
                    String contactUrl = Utility.getContentUrl(requestUrl, "contactsws.icloud.com");
                    AppContext.mMapConnectInfo.put(0, contactUrl);
                    checkClientIDAndDSIDAndCookie(requestUrl);
                    Logger.d(TAG, "contactsws Url:" + contactUrl);
                } else if (requestUrl.contains("calendarws.icloud.com") && !AppContext.mMapConnectInfo.containsKey(1)) {
                    String calendarUrl = Utility.getContentUrl(requestUrl, "calendarws.icloud.com");
                    AppContext.mMapConnectInfo.put(1, calendarUrl);
                    checkClientIDAndDSIDAndCookie(requestUrl);
                    Logger.d(TAG, "calendarws Url:" + calendarUrl);
                } else if (requestUrl.contains("keyvalueservice.icloud.com") && !AppContext.mMapConnectInfo.containsKey(2)) {
                    String keyValueUrl = Utility.getContentUrl(requestUrl, "keyvalueservice.icloud.com");
                    AppContext.mMapConnectInfo.put(2, keyValueUrl);
                    checkClientIDAndDSIDAndCookie(requestUrl);
                    Logger.d(TAG, "keyvalueservice Url:" + keyValueUrl);
                } else if (requestUrl.contains("ckdatabasews.icloud.com") && !AppContext.mMapConnectInfo.containsKey(3)) {
                    String ckdatabase = Utility.getContentUrl(requestUrl, "ckdatabasews.icloud.com");
                    AppContext.mMapConnectInfo.put(3, ckdatabase);
                    checkClientIDAndDSIDAndCookie(requestUrl);
                    // Only the CloudKit database URL feeds updateUrl, rewriting the domain of
                    // AppContext.iCloudUrl to the one Util.getDoMain returns.
                    String strDomain = Util.getDoMain(ckdatabase);
                    updateUrl(strDomain);
                    Logger.d(TAG, "ckdatabasews Url:" + ckdatabase);
                }

                // 判斷連線資訊是否有抓全
                synchronized (AppContext.mMapConnectInfo) {
                    // Only keys 0–6 are put in this class, so a size of 7 means every value is
                    // present.
                    if (AppContext.mMapConnectInfo.size() == 7 && !bFindCookie) {
                        Logger.d(TAG, "find all necessary info");
                        bFindCookie = true;
                        sendMessage(MSG_LOGIN_DONE, null);
                    }
                }

                // No request is blocked or replaced; the default response lets the page load
                // normally.
                return super.shouldInterceptRequest(view, request);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                Logger.d(TAG, "message:" + progress);
            }
        });
        // Loading starts the request stream that the client above inspects.
        mWebView.loadUrl(AppContext.iCloudUrl);
    }

    /**
     * Fills keys 5, 6 and 4 at most once each from a captured request. A parameter matches only
     * when preceded by "&", and its value runs to the next "&" or the end: for
     * "...?a=1&clientId=ab&dsid=9" it stores "ab" and "9". A missing parameter leaves its key
     * unset for a later request to fill.
     */
    private void checkClientIDAndDSIDAndCookie(String requestUrl) {
        if (!AppContext.mMapConnectInfo.containsKey(5)) {
            // 找ClientID
            String strFind = "&clientId=";
            int startIndex = requestUrl.indexOf(strFind);
            if (startIndex > -1) {
                startIndex += strFind.length();
                int endIndex = requestUrl.indexOf("&", startIndex);
                if (endIndex <= -1)
                    endIndex = requestUrl.length();

                String strClientIDValue = requestUrl.substring(startIndex, endIndex);
                AppContext.mMapConnectInfo.put(5, strClientIDValue);
                Logger.d(TAG, "clientId= "+strClientIDValue);
            }
        }

        if (!AppContext.mMapConnectInfo.containsKey(6)) {
            // 找DSID
            String strFind = "&dsid=";
            int startIndex = requestUrl.indexOf(strFind);
            if (startIndex > -1) {
                startIndex += strFind.length();
                int endIndex = requestUrl.indexOf("&", startIndex);
                if (endIndex <= -1)
                    endIndex = requestUrl.length();

                String strDSIDValue = requestUrl.substring(startIndex, endIndex);
                AppContext.mMapConnectInfo.put(6, strDSIDValue);
                Logger.d(TAG, "dsid= "+strDSIDValue);
            }
        }

        if (!AppContext.mMapConnectInfo.containsKey(4)) {
            // 找Cookie
            String strCookie = CookieManager.getInstance().getCookie(requestUrl);
            Logger.d(TAG, "CookieStr:" + (strCookie == null ? "null" : "<hidden>"));
            if (strCookie != null && strCookie.contains("X-APPLE-WEBAUTH-PCS-Photos")) {
                Logger.d(TAG, "there is the Cookie that need");
                AppContext.mMapConnectInfo.put(4, strCookie);
            }
        }
    }

    private void startActivity() {
        // Marked as a user exit before leaving, as onFinish also does; the SelectICloudContent
        // result comes back through onActivityResult with request code 1.
        isExitByUser = true;
        Intent intent = new Intent(LoginICloud.this, SelectICloudContent.class);
        startActivityForResult(intent, 1);
    }

    private void showWifiSettingsActivity() {
        Logger.d(TAG, "showWifiSettingsActivity");
        // Reached from the Wi-Fi dialog's worker thread; its result is ignored in
        // onActivityResult.
        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(wifiSettingsIntent, Const.REQUEST_CODE.WIFI_SETTINGS.ordinal());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Logger.d(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onFinish() {
        Logger.d(TAG, "onFinish");
        isExitByUser = true;
        super.onFinish();
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // bBackgroundRun is set when the child reports ENTER_BACKGROUND, and in that case the
        // shared AppContext and web data are left in place.
        if (!bBackgroundRun) {
            AppContext.clear();
            mWebView.setWebViewClient(null);
            webClear();
        }

        super.onDestroy();
    }

    @Override
    protected void onBack() {
        Logger.d(TAG, "onBack");
        onFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult " + "requestCode " + String.valueOf(requestCode) + "resultCode " + String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from Wi-Fi settings changes nothing here.
        if (requestCode == Const.REQUEST_CODE.WIFI_SETTINGS.ordinal()) {
            return;
        }

        // ENTER_BACKGROUND is passed up as EXIT and marks background running, so onDestroy keeps
        // the shared state.
        if (resultCode == Const.RESULT_CODE.ENTER_BACKGROUND.ordinal()) {
            setResult(Const.RESULT_CODE.EXIT.ordinal(), null);
            bBackgroundRun = true;

            onFinish();
        } else if (resultCode == Const.RESULT_CODE.EXIT.ordinal()) {
            Logger.d(TAG, "EXIT");
            setResult(resultCode, null);
            onFinish();
        } else if (resultCode == Const.RESULT_CODE.TRANSFER_CANCEL.ordinal()) {
            Toast.makeText(getApplicationContext(), getString(R.string.transfer_uncompleted_0903), Toast.LENGTH_SHORT).show();
            webClear();
            mWebView.setWebViewClient(null);
            setWebClient();
        }  else{
            AppContext.mMapConnectInfo.clear();
            webClear();
            mWebView.setWebViewClient(null);
            setWebClient();
        }
    }

    /**
     * Builds the no-internet dialog; setCancelable(false) stops back and outside touches from
     * closing it, leaving only the buttons. Confirm opens Wi-Fi settings on a new thread, and each
     * button logs a tracking event.
     */
    private void createWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_setting_wifi);
        builder.setMessage(R.string.dialog_msg_setting_wifi);
        builder.setPositiveButton(R.string.confirm,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AdtApplication.trackActionEvent("Evt_BtnClick","Dialogue_WithoutInternet","BtnClick_SetUpInternet");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginICloud.this.showWifiSettingsActivity();
                    }
                }).start();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AdtApplication.trackActionEvent("Evt_BtnClick","Dialogue_WithoutInternet","BtnClick_Cancel");
            }
        });
        builder.setCancelable(false);

        mWifiDialog = builder.create();
        Utilities.tintDialog(mWifiDialog, getApplicationContext(), false);
    }

    /**
     * Empties cache and history and removes all cookies, then flushes so the removal is persisted
     * and the next capture does not see an earlier session's cookie.
     */
    private void webClear()
    {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        CookieManager cm = android.webkit.CookieManager.getInstance();
        cm.removeAllCookies(null);
        cm.flush();
    }
}
