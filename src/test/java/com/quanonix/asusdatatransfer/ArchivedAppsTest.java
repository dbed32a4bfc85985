package com.quanonix.asusdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ExpandableListView;

import com.quanonix.asusdatatransfer.adapter.ArchiveAppListViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Archived apps (API 35) are listed before the choice; restoring one takes it off the list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArchivedAppIcon.class)
public class ArchivedAppsTest {
    private static final String NOTES = "com.example.notes";

    @Before
    public void setUp() {
        PhoneSystem.everythingGranted();
    }

    private static void install(String pkg, String label, boolean archived) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.isArchived = archived;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(PhoneSystem.app().getPackageManager()).installPackage(info);
    }

    private static StartActivity agreedHomePage() {
        StartActivity home = PhoneSystem.open(StartActivity.class, new Intent(PhoneSystem.app(), StartActivity.class));
        assertTrue(PhoneSystem.tap(home, home.getString(R.string.agree)));
        return home;
    }

    @Test
    public void archivedAppsAreListedAndContinueGoesOnToTheChoice() {
        install(NOTES, "Notes", true);
        install("com.example.maps", "Maps", false);
        StartActivity home = agreedHomePage();

        ShadowActivity.IntentForResult next = PhoneSystem.nextScreen(home);
        assertEquals(ArchivedAppListActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(14, next.requestCode);
        ArchivedAppListActivity list = PhoneSystem.open(ArchivedAppListActivity.class, next.intent);
        assertTrue(PhoneSystem.shownTexts(list.getWindow().getDecorView()).contains("Notes"));
        assertFalse(PhoneSystem.shownTexts(list.getWindow().getDecorView()).contains("Maps"));

        // A row opens the app's info page, where it can be restored.
        assertTrue(PhoneSystem.tap(list, "Notes"));
        ShadowActivity.IntentForResult page = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.intent.getAction());
        assertEquals(Uri.fromParts("package", NOTES, null), page.intent.getData());

        assertTrue(PhoneSystem.tap(list, list.getString(R.string.real_confirm)));
        assertTrue(list.isFinishing());
        assertEquals(5, shadowOf(list).getResultCode());
        PhoneSystem.returnResult(home, 14, 5, null);
        next = PhoneSystem.nextScreen(home);
        assertEquals("com.teltario.datatransfer.wireless.ui.NearbyDeviceDiscoveryActivity", next.intent.getComponent().getClassName());
    }

    @Test
    public void aRestoredAppLeavesTheList() {
        install(NOTES, "Notes", true);
        install("com.example.paint", "Paint", true);
        ActivityController<ArchivedAppListActivity> screen = Robolectric.buildActivity(ArchivedAppListActivity.class,
                new Intent(PhoneSystem.app(), ArchivedAppListActivity.class)).setup();
        ExpandableListView rows = screen.get().findViewById(R.id.list_archived_app);
        assertEquals(2, rows.getExpandableListAdapter().getGroupCount());

        // back from the app's info page, where Notes was restored
        screen.pause().stop();
        install(NOTES, "Notes", false);
        screen.restart().start().resume();

        assertEquals(1, rows.getExpandableListAdapter().getGroupCount());
        assertEquals("com.example.paint", ((ArchiveAppListViewAdapter) rows.getExpandableListAdapter()).getPackageName(0));
    }

    @Test
    public void noArchivedAppOrCnSkuGoesStraightToTheChoice() {
        StartActivity home = agreedHomePage();
        assertEquals("com.teltario.datatransfer.wireless.ui.NearbyDeviceDiscoveryActivity",
                PhoneSystem.nextScreen(home).intent.getComponent().getClassName());

        install(NOTES, "Notes", true);
        PhoneSystem.sku("CN");
        assertFalse(Utilities.existArchivedApp(PhoneSystem.app()));
    }
}
