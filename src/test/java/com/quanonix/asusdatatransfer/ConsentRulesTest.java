package com.quanonix.asusdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The consents each SKU asks for: CN asks its own declarations (CTA), other SKUs do not. */
@RunWith(RobolectricTestRunner.class)
public class ConsentRulesTest {

    @Before
    public void setUp() {
        PhoneSystem.sku("CN");
    }

    private static String dialogTitle(Activity activity) {
        AlertDialog dialog = PhoneSystem.shownAlertDialog(activity);
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    private static String nextScreenName(Activity activity) {
        ShadowActivity.IntentForResult next = PhoneSystem.nextScreen(activity);
        return next == null ? null : next.intent.getComponent().getClassName();
    }

    @Test
    public void cnHomePageGoesToTheChoiceWithoutAskingForPermissions() {
        PhoneSystem.freshPhone();
        StartActivity home = PhoneSystem.open(StartActivity.class, new Intent(PhoneSystem.app(), StartActivity.class));
        assertTrue(PhoneSystem.tap(home, home.getString(R.string.agree)));

        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.teltario.datatransfer.wireless.ui.NearbyDeviceDiscoveryActivity", next.intent.getComponent().getClassName());
        assertNull(shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void cnDisagreeAsksForTheInternetDeclarationInstead() {
        PhoneSystem.freshPhone();
        StartActivity home = PhoneSystem.open(StartActivity.class, new Intent(PhoneSystem.app(), StartActivity.class));
        assertTrue(PhoneSystem.tap(home, home.getString(R.string.disagree)));
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.cn_cta_main_dialog_title), dialogTitle(home));
        assertTrue(PhoneSystem.tap(home, home.getString(R.string.cn_cta_main_dialog_exit_button)));
        assertTrue(home.isFinishing());
        assertFalse(new PrefManager(home).isLicenseAgreementAgreed());

        StartActivity again = PhoneSystem.open(StartActivity.class, new Intent(PhoneSystem.app(), StartActivity.class));
        assertTrue(PhoneSystem.tap(again, again.getString(R.string.disagree)));
        assertTrue(PhoneSystem.tap(again, again.getString(R.string.cn_cta_main_dialog_agree_button)));
        assertTrue(new PrefManager(again).isLicenseAgreementAgreed());
        assertEquals("com.teltario.datatransfer.wireless.ui.NearbyDeviceDiscoveryActivity", nextScreenName(again));
    }

    @Test
    public void cnOldPhoneAsksTheLocationDeclarationAndTheSourceLicenceFirst() {
        PhoneSystem.everythingGranted();
        shadowOf(PhoneSystem.app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ChooseRole role = PhoneSystem.open(ChooseRole.class, new Intent(PhoneSystem.app(), ChooseRole.class));
        PrefManager pref = new PrefManager(role);

        assertTrue(PhoneSystem.tap(role, role.getString(R.string.choose_role_old_phone)));
        assertEquals(role.getString(R.string.title_cn_cta_location_declaration), dialogTitle(role));
        assertTrue(PhoneSystem.tap(role, role.getString(R.string.agree)));
        assertTrue(pref.isAgreeCTASourceLocationPermission());
        assertEquals(12, PhoneSystem.answerPermissionRequest(role, true).requestCode);

        assertEquals(role.getString(R.string.cn_cta_main_dialog_title), dialogTitle(role));
        assertFalse(pref.isCTASourceLicenseAgreementAgreed());
        assertTrue(PhoneSystem.tap(role, role.getString(R.string.agree)));
        assertTrue(pref.isCTASourceLicenseAgreementAgreed());
        assertEquals("com.teltario.datatransfer.wireless.ui.NearbyDeviceDiscoveryActivity", nextScreenName(role));
    }

    @Test
    public void cnIPhoneNeedsItsOwnLicenceAndDecliningInSetupStillLetsSetupGoOn() {
        PhoneSystem.everythingGranted();
        ChooseOS os = PhoneSystem.open(ChooseOS.class, new Intent(PhoneSystem.app(), ChooseOS.class));
        PrefManager pref = new PrefManager(os);
        assertTrue(PhoneSystem.tap(os, os.getString(R.string.apple_platform_device)));
        assertEquals(os.getString(R.string.cn_cta_main_dialog_title), dialogTitle(os));
        assertTrue(PhoneSystem.tap(os, os.getString(R.string.agree)));
        assertTrue(pref.isCTAIOSLicenseAgreementAgreed());
        assertFalse(pref.isCTAAndroidLicenseAgreementAgreed());
        assertEquals("com.teltario.datatransfer.icloud.ui.LoginICloud", nextScreenName(os));

        pref.agreeCTAIOSLicenseAgreement(false);
        ChooseOS setup = PhoneSystem.open(ChooseOS.class, new Intent(PhoneSystem.app(), ChooseOS.class).putExtra("launcher", "oobe"));
        assertTrue(PhoneSystem.tap(setup, setup.getString(R.string.apple_platform_device)));
        assertTrue(PhoneSystem.tap(setup, setup.getString(R.string.disagree)));
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertNull(nextScreenName(setup));
    }
}
