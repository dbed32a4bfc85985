package com.quanonix.asusdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The licence gate of the home page (StartActivity) and the notice pages it links to. */
@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {

    @Before
    public void setUp() {
        PhoneSystem.freshPhone();
    }

    private static StartActivity homePage(String launcher) {
        Intent intent = new Intent(PhoneSystem.app(), StartActivity.class)
                .putExtra("launcher", launcher).putExtra("appRole", "UNKNOWN");
        return PhoneSystem.open(StartActivity.class, intent);
    }

    @Test
    public void agreeStoresTheConsentAndGoesOnToThePermissions() {
        StartActivity home = homePage("desktop");
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_not_agree).getVisibility());
        assertFalse(new PrefManager(home).isLicenseAgreementAgreed());

        assertTrue(PhoneSystem.tap(home, home.getString(R.string.agree)));

        assertTrue(new PrefManager(home).isLicenseAgreementAgreed());
        assertEquals(View.GONE, home.findViewById(R.id.lay_not_agree).getVisibility());
        AlertDialog writeSettings = PhoneSystem.shownAlertDialog(home);
        assertNotNull(writeSettings);
        assertEquals(home.getString(R.string.perm_request_title), shadowOf(writeSettings).getTitle().toString());
        assertFalse(home.isFinishing());
    }

    @Test
    public void disagreeEndsTheAppWithoutConsent() {
        StartActivity home = homePage("desktop");

        assertTrue(PhoneSystem.tap(home, home.getString(R.string.disagree)));

        assertTrue(home.isFinishing());
        assertFalse(new PrefManager(home).isLicenseAgreementAgreed());
        assertNull(PhoneSystem.nextScreen(home));
    }

    @Test
    public void agreedConsentIsNotAskedAgain() {
        new PrefManager(PhoneSystem.app()).agreeLicenseAgreement(true);
        StartActivity home = homePage("target_only");

        assertEquals(View.GONE, home.findViewById(R.id.lay_not_agree).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lay_lic_info).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_agree).getVisibility());
    }

    @Test
    public void noticeLinksToThePrivacyNoticeAndItsPolicyPage() {
        StartActivity home = homePage("desktop");

        assertTrue(PhoneSystem.tap(home, home.getString(R.string.cn_cta_dialog_title)));
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LicenseAgreement.class.getName(), next.intent.getComponent().getClassName());

        LicenseAgreement notice = PhoneSystem.open(LicenseAgreement.class, next.intent);
        assertTrue(PhoneSystem.tap(notice, notice.getString(R.string.asus_privacy_policy_url)));
        next = shadowOf(notice).getNextStartedActivityForResult();
        assertEquals(PrivacyPolicy.class.getName(), next.intent.getComponent().getClassName());

        PrivacyPolicy policy = PhoneSystem.open(PrivacyPolicy.class, next.intent);
        WebView web = policy.findViewById(R.id.url_web);
        assertEquals(PrivacyPolicy.POLOCY_LINK, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void setupWizardHidesTheGateAndItsFooterSkipsOrGoesOn() {
        StartActivity home = homePage("oobe");
        assertEquals(View.GONE, home.findViewById(R.id.lay_not_agree).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.navi_bar).getVisibility());

        assertTrue(PhoneSystem.tap(home, home.getString(R.string.oobe_get_start)));
        assertNotNull("the permission chain starts", PhoneSystem.shownAlertDialog(home));

        StartActivity skipped = homePage("oobe");
        assertTrue(PhoneSystem.tap(skipped, skipped.getString(R.string.oobe_skip)));
        assertTrue(skipped.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(skipped).getResultCode());
    }
}
