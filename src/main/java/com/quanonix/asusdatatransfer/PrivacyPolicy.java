/*
 * Shows the privacy policy web page in a WebView on top of the big-title activity base, and picks
 * the layout by platform level. Launch extras say how the screen was opened. When it is opened
 * from the oobe launcher, the navigation bar is made transparent. Pressing back sets a result code
 * of zero before finishing.
 */
package com.quanonix.asusdatatransfer;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quanonix.adtres.Logger;

public class PrivacyPolicy extends BaseActivityBigtitle {
    private static final String LOGTAG = "PrivacyPolicy";
    /**
     * Both fields stay "UNKNOWN" when the intent has no extras or lacks these keys.
     */
    private String appRole = "UNKNOWN";
    private String launcher = "UNKNOWN";
    public PrivacyPolicy() {
    }

    protected int getLayoutResourceID() {
        // Platform levels above R, that is 31 and later, get the big-title layout; R and below get
        // the plain one.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? R.layout.activity_privacy_policy_bigtitle: R.layout.activity_privacy_policy;
    }

    protected boolean displayHomeAsUpEnabled() {
        return true;
    }

    protected String getActionBarTitle() {
        return this.getString(R.string.asus_privacy_policy_url);
    }

    protected void createCTALicenseDialog() {
    }

    protected void initUIHandler() {
    }

    protected void turnOnApp(boolean shouldTurnOn) {
    }
    public static final String POLOCY_LINK = "https://privacy.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras =  getIntent().getExtras();
        if (extras != null) {
            appRole = extras.getString("appRole","UNKNOWN");
            launcher = extras.getString("launcher","UNKNOWN");
            Logger.d(LOGTAG, String.format("appRole is %s, launcher is %s", appRole, launcher));
        }
        super.onCreate(savedInstanceState);
        // The comparison ignores case, so both "OOBE" and "oobe" clear the navigation bar colour.
        if(launcher.equalsIgnoreCase("oobe")){
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        WebView mWeb = (WebView) findViewById(R.id.url_web);
        // Fixing text zoom at 100 percent keeps the page text from scaling with the system font
        // size setting.
        mWeb.getSettings().setTextZoom(100);
        com.quanonix.adtres.Utilities.setEdgeToEdge((LinearLayout)findViewById(R.id.lay));
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d(TAG, "onPageFinished:" + view.getOriginalUrl());
            }
        });
        mWeb.loadUrl("https://privacy.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/");
    }

    public int getActionBarHeight(){
       TypedValue typedValue = new TypedValue();
       // Resolves the theme's actionBarSize attribute and converts that dimension to pixels for
       // the current display. Returns 0 when the theme does not define it.
       if (getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)){
          return TypedValue.complexToDimensionPixelSize(typedValue.data,getApplicationContext().getResources().getDisplayMetrics());
       }
       return 0;
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Zero is Activity.RESULT_CANCELED, so the caller sees this screen as cancelled.
        this.setResult(0);
        this.finish();
        super.onBackPressed();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
