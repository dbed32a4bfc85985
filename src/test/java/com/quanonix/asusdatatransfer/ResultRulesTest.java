package com.quanonix.asusdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The result codes the screens hand back: for the setup wizard, and to unwind the chain. */
@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest {
    private static final String RESULT_TO_LAUNCHER = "com.quanonix.asusdatatransfer.action.ACTIVITY_RESULT_TO_LAUNCHER_ACTIVITY";

    private static int launcherResultFor(int childResult, Boolean permDeniedNotShow) {
        LauncherActivity launcher = PhoneSystem.open(LauncherActivity.class,
                new Intent(PhoneSystem.app(), LauncherActivity.class).putExtra("launcher", "oobe"));
        Intent result = new Intent(RESULT_TO_LAUNCHER).setPackage(PhoneSystem.app().getPackageName())
                .putExtra("activity_result_request_code", 4)
                .putExtra("activity_result_result_code", childResult);
        if (permDeniedNotShow != null) {
            Bundle data = new Bundle();
            data.putBoolean("perm_denied_not_show", permDeniedNotShow);
            result.putExtra("extra_data", data);
        }
        PhoneSystem.app().sendBroadcast(result);
        PhoneSystem.settle();
        return shadowOf(launcher).getResultCode();
    }

    @Test
    public void launcherTellsTheSetupWizardHowTheAppEnded() {
        PhoneSystem.freshPhone();
        assertEquals(Activity.RESULT_OK, launcherResultFor(Activity.RESULT_OK, null));
        assertEquals(3, launcherResultFor(1, null));
        assertEquals(3, launcherResultFor(Activity.RESULT_CANCELED, true));
        assertEquals(Activity.RESULT_OK, launcherResultFor(Activity.RESULT_CANCELED, false));
    }

    @Test
    public void exitFromALaterScreenUnwindsEveryScreen() {
        PhoneSystem.everythingGranted();
        ChooseRole role = PhoneSystem.open(ChooseRole.class, new Intent(PhoneSystem.app(), ChooseRole.class));
        PhoneSystem.returnResult(role, 0, 1, null);
        assertTrue(role.isFinishing());
        assertEquals(1, shadowOf(role).getResultCode());

        StartActivity home = PhoneSystem.open(StartActivity.class, new Intent(PhoneSystem.app(), StartActivity.class));
        PhoneSystem.returnResult(home, 5, 1, null);
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(home).getResultCode());
    }

    @Test
    public void aCancelledTransferCancelsThePlatformChoice() {
        PhoneSystem.everythingGranted();
        ChooseOS os = PhoneSystem.open(ChooseOS.class, new Intent(PhoneSystem.app(), ChooseOS.class));
        PhoneSystem.returnResult(os, 0, 10, null);
        assertTrue(os.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(os).getResultCode());

        ChooseOS stays = PhoneSystem.open(ChooseOS.class, new Intent(PhoneSystem.app(), ChooseOS.class));
        PhoneSystem.returnResult(stays, 0, Activity.RESULT_CANCELED, null);
        assertFalse(stays.isFinishing());
    }

    @Test
    public void refusingARequiredAccessEndsTheHomePage() {
        PhoneSystem.freshPhone();
        StartActivity home = PhoneSystem.open(StartActivity.class, new Intent(PhoneSystem.app(), StartActivity.class));
        assertTrue(PhoneSystem.tap(home, home.getString(R.string.agree)));
        assertTrue(PhoneSystem.tap(home, home.getString(R.string.cancel)));
        assertTrue("no modify-settings access", home.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(home).getResultCode());

        PhoneSystem.everythingGranted();
        PhoneSystem.setAllFilesAccess(false);
        StartActivity noFiles = PhoneSystem.open(StartActivity.class,
                new Intent(PhoneSystem.app(), StartActivity.class).putExtra("launcher", "target_only"));
        PhoneSystem.returnResult(noFiles, 9, Activity.RESULT_CANCELED, null);
        assertTrue("no all-files access", noFiles.isFinishing());
        assertEquals(1, shadowOf(noFiles).getResultCode());
    }
}
