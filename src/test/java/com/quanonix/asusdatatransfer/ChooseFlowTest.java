package com.quanonix.asusdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivity;
import com.teltario.datatransfer.wireless.ui.NearbyDeviceDiscoveryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * From the home page to the wireless and iCloud screens: the permission chain, the role choice on
 * the maker's phones and the old phone's platform.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseFlowTest {

    /** The home page after Agree, with whatever the system asks answered as a granting user. */
    private static ShadowActivity.IntentForResult agreeOnHomePage(String launcher) {
        StartActivity home = PhoneSystem.open(StartActivity.class,
                new Intent(PhoneSystem.app(), StartActivity.class).putExtra("launcher", launcher));
        String button = "oobe".equals(launcher) ? home.getString(R.string.oobe_get_start) : home.getString(R.string.agree);
        assertTrue(PhoneSystem.tap(home, button));
        ShadowActivity.IntentForResult next = PhoneSystem.nextScreen(home);
        if (next == null) {
            // the location notice of the permission chain
            assertTrue(PhoneSystem.tap(home, home.getString(R.string.agree)));
            next = PhoneSystem.nextScreen(home);
        }
        assertNotNull(next);
        return next;
    }

    /** The screen started next; the wireless and iCloud screens are only checked, not run. */
    private static Intent assertNext(ShadowActivity.IntentForResult next, Class<? extends Activity> expected, int requestCode) {
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private static <T extends Activity> T openNext(ShadowActivity.IntentForResult next, Class<T> expected, int requestCode) {
        return PhoneSystem.open(expected, assertNext(next, expected, requestCode));
    }

    @Test
    public void permissionChainAsksForEachAccessInTurnThenOffersTheRoles() {
        PhoneSystem.freshPhone();
        PhoneSystem.asusPhone();
        StartActivity home = PhoneSystem.open(StartActivity.class, new Intent(PhoneSystem.app(), StartActivity.class));
        assertTrue(PhoneSystem.tap(home, home.getString(R.string.agree)));

        // modify system settings: the dialog sends the user to the settings page (request 7)
        assertTrue(PhoneSystem.tap(home, home.getString(R.string.do_setting)));
        ShadowActivity.IntentForResult page = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(7, page.requestCode);
        PhoneSystem.playSettingsPage(page.intent);
        PhoneSystem.returnResult(home, 7, Activity.RESULT_CANCELED, null);

        // location notice, then the runtime prompts (12: location, 1: the rest)
        assertTrue(PhoneSystem.tap(home, home.getString(R.string.agree)));
        assertEquals(12, PhoneSystem.answerPermissionRequest(home, true).requestCode);
        assertEquals(1, PhoneSystem.answerPermissionRequest(home, true).requestCode);

        // all files access (request 9), and then the role choice
        page = shadowOf(home).getNextStartedActivityForResult();
        while (page.requestCode < 0) {
            page = shadowOf(home).getNextStartedActivityForResult();
        }
        assertEquals(9, page.requestCode);
        PhoneSystem.playSettingsPage(page.intent);
        PhoneSystem.returnResult(home, 9, Activity.RESULT_CANCELED, null);
        openNext(PhoneSystem.nextScreen(home), ChooseRole.class, 5);
    }

    @Test
    public void newPhoneFromAndroidReachesTheHotspotScreen() {
        PhoneSystem.everythingGranted();
        PhoneSystem.asusPhone();
        ChooseRole role = openNext(agreeOnHomePage("desktop"), ChooseRole.class, 5);

        assertTrue(PhoneSystem.tap(role, role.getString(R.string.choose_role_new_phone)));
        ChooseOS os = openNext(PhoneSystem.nextScreen(role), ChooseOS.class, 0);
        assertTrue(PhoneSystem.tap(os, os.getString(R.string.android_platform_device)));
        Intent connect = assertNext(PhoneSystem.nextScreen(os), ConnectToOldDeviceActivity.class, 0);
        assertEquals("desktop", connect.getStringExtra("launcher"));
    }

    @Test
    public void oldPhoneReachesTheSearchForTheNewPhone() {
        PhoneSystem.everythingGranted();
        PhoneSystem.asusPhone();
        ChooseRole role = openNext(agreeOnHomePage("desktop"), ChooseRole.class, 5);

        assertTrue(PhoneSystem.tap(role, role.getString(R.string.choose_role_old_phone)));
        assertNext(PhoneSystem.nextScreen(role), NearbyDeviceDiscoveryActivity.class, 1);
    }

    @Test
    public void otherMakersPhoneIsTheOldPhone() {
        PhoneSystem.everythingGranted();
        assertNext(agreeOnHomePage("desktop"), NearbyDeviceDiscoveryActivity.class, 1);
    }

    @Test
    public void setupWizardAsksOnlyForTheOldPhonesPlatform() {
        PhoneSystem.everythingGranted();
        PhoneSystem.asusPhone();
        ChooseOS os = openNext(agreeOnHomePage("oobe"), ChooseOS.class, 0);
        assertEquals("oobe", os.getIntent().getStringExtra("launcher"));
    }

    @Test
    public void permissionListScreenAnswersTheHomePage() {
        PhoneSystem.everythingGranted();
        ApplyPermission list = PhoneSystem.open(ApplyPermission.class, new Intent(PhoneSystem.app(), ApplyPermission.class));
        List<String> texts = PhoneSystem.shownTexts(list.getWindow().getDecorView());
        assertTrue(texts.contains(list.getString(R.string.perm_name_contacts)));
        assertTrue(texts.contains(list.getString(R.string.nearby_device_name)));
        assertFalse("no storage permission from Android 11", texts.contains(list.getString(R.string.perm_name_storage)));

        assertTrue(PhoneSystem.tap(list, list.getString(R.string.agree)));
        assertTrue(list.isFinishing());
        assertEquals(4, shadowOf(list).getResultCode());

        StartActivity home = PhoneSystem.open(StartActivity.class, new Intent(PhoneSystem.app(), StartActivity.class));
        PhoneSystem.returnResult(home, 3, 4, null);
        assertTrue(new PrefManager(home).isAgreePermission());
        assertNext(PhoneSystem.nextScreen(home), NearbyDeviceDiscoveryActivity.class, 1);
    }
}
