/*
 * Screen that shows the privacy and permission statement, with the policy URL as a tappable link
 * that opens PrivacyPolicy. It turns off the base class's UI handler, auto-start and CTA dialog by
 * overriding them as empty. onCreate reads appRole and launcher before the inherited setup. The
 * screen then builds the message text from string resources. Any result from an activity it
 * started is returned to its own caller unchanged.
 */
package com.quanonix.asusdatatransfer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.Logger;

public class LicenseAgreement extends BaseActivityBigtitle {
    private static final String LOGTAG ="LicenseAgreement";

    public final static String POLOCY_LINK = "https://www.vendor.example/privacy-policy/";
    private AlertDialog continueHintDlg =null;

    @Override
    protected void initUIHandler() {
        // Do nothing
    }

    @Override
    protected void turnOnApp(boolean fromResume) {
        // Do nothing
    }

    @Override
    protected int getLayoutResourceID() {
        // Releases after R (API 30), that is API 31 and up, use the big-title layout; older ones
        // use the plain layout.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) ? R.layout.activity_license_agreement_bigtitle : R.layout.activity_license_agreement;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.cta_dialog_title_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the inherited fields hold the intent's values while the
        // base setup runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appRole = extras.getString("appRole", "UNKNOWN");
            launcher = extras.getString("launcher", "UNKNOWN");
            Logger.d(LOGTAG, String.format("appRole is %s, launcher is %s", appRole, launcher));
        }
        super.onCreate(savedInstanceState);

        // Only the oobe launcher gets a transparent navigation bar; cnoobe does not.
        if (launcher.equalsIgnoreCase("oobe")) {
            Window window = getWindow();
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        LinearLayout ll_eula = this.findViewById(R.id.ll_eula);
        com.quanonix.adtres.Utilities.setEdgeToEdge(ll_eula);

        TextView txt_eula = this.findViewById(R.id.txt_eula);
        txt_eula.setMovementMethod(ScrollingMovementMethod.getInstance());

        String app_name = getResources().getString(R.string.app_name_npc);
        String p1 = String.format(getResources().getString(R.string.privacy_policy_intro_p1), app_name);
        String p2 = getResources().getString(R.string.privacy_policy_intro_p2);
        String p3 = getResources().getString(R.string.privacy_policy_perm_1);
        String p4 = getResources().getString(R.string.privacy_policy_perm_2);
        String p5 = getResources().getString(R.string.privacy_policy_perm_3);
        String p6 = getResources().getString(R.string.privacy_policy_perm_4);
        String p7 = String.format(getResources().getString(R.string.privacy_policy_declaration_1), getResources().getString(R.string.asus_privacy_policy_url));
        // Layout: p1, a blank line, p2 to p6 each on its own line, a blank line, then p7, the
        // declaration with the policy URL filled in.
        String message = String.format("%s\n\n%s\n%s\n%s\n%s\n%s\n\n%s", p1, p2, p3, p4, p5, p6, p7);
        // The URL string is passed as the text to make clickable; tapping it opens PrivacyPolicy
        // with launcher forwarded so that screen knows the flow.
        txt_eula.setText(Utilities.getClickableSpan(getApplicationContext(), message, getResources().getString(R.string.asus_privacy_policy_url), true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LicenseAgreement.this, PrivacyPolicy.class);
                intent.putExtra("launcher", launcher);
                startActivity(intent);
            }
        }));
        // Replaces the scrolling method set above; LinkMovementMethod extends
        // ScrollingMovementMethod, so the text still scrolls and the link also responds to taps.
        txt_eula.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Outside the OOBE launchers the view is logged as EULA; oobe and cnoobe log O_EULA.
        AdtApplication.trackViewScreen(this, !launcher.equalsIgnoreCase("oobe") && !"cnoobe".equalsIgnoreCase(launcher) ? "EULA" : "O_EULA");
    }

    @Override
    public void onBackPressed() {
        // Track the back button press
        AdtApplication.trackActionEvent("Evt_BtnClick", "O_NavBar", "BtnClick_NB_Next");
        // Back reports 0, which is RESULT_CANCELED, to the caller.
        setResult(0);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(LOGTAG, String.format("onActivityResult: requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the child's result code as is and closes, so this screen never stays behind a
        // finished child.
        setResult(resultCode);
        finish();
    }

    @Override
    protected void createCTALicenseDialog() {
        // Do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still held so it does not outlive the activity's window.
        if (continueHintDlg !=null)
            continueHintDlg.dismiss();
    }
}
