package com.quanonix.asusdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.SearchIndexablesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** What the system reaches without a screen: the launcher icon's receivers and Settings search. */
@RunWith(RobolectricTestRunner.class)
public class SystemEntriesTest {

    private static boolean iconInAppList() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(PhoneSystem.app().getPackageName());
        List<ResolveInfo> found = PhoneSystem.app().getPackageManager().queryIntentActivities(main, 0);
        return !found.isEmpty() && found.get(0).activityInfo.targetActivity.equals(LauncherActivity.class.getName());
    }

    @Test
    public void receiversBringTheLauncherIconBack() {
        PackageManager pm = PhoneSystem.app().getPackageManager();
        ComponentName alias = new ComponentName(PhoneSystem.app(), "com.quanonix.asusdatatransfer.DefaultLauncherActivity");
        String[][] entries = {
                {Intent.ACTION_MY_PACKAGE_REPLACED, PackageReplacedReceiver.class.getName()},
                {Intent.ACTION_BOOT_COMPLETED, HideLauncherIcon.class.getName()}};
        for (String[] entry : entries) {
            Utilities.enableLauncherInAllApps(PhoneSystem.app(), false);
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));

            Intent broadcast = new Intent(entry[0]).setPackage(PhoneSystem.app().getPackageName());
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(broadcast, 0);
            assertEquals(1, receivers.size());
            assertEquals(entry[1], receivers.get(0).activityInfo.name);
            newReceiver(entry[1]).onReceive(PhoneSystem.app(), broadcast);

            assertEquals(entry[1], PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
            assertTrue(iconInAppList());
        }
    }

    private static BroadcastReceiver newReceiver(String name) {
        try {
            return (BroadcastReceiver) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void settingsSearchRowOpensTheApp() {
        // As declared in the manifest: exported, readable with READ_SEARCH_INDEXABLES only.
        DTSearchIndexablesProvider provider = Robolectric.buildContentProvider(DTSearchIndexablesProvider.class).create().get();
        Cursor row = provider.queryRawData(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        String appName = PhoneSystem.app().getString(R.string.app_name_npc);
        assertEquals(appName, row.getString(row.getColumnIndexOrThrow("title")));
        assertEquals(appName, row.getString(row.getColumnIndexOrThrow("keywords")));

        Intent open = new Intent(row.getString(row.getColumnIndexOrThrow("intentAction")))
                .setClassName(row.getString(row.getColumnIndexOrThrow("intentTargetPackage")),
                        row.getString(row.getColumnIndexOrThrow("intentTargetClass")));
        ResolveInfo target = PhoneSystem.app().getPackageManager().resolveActivity(open, 0);
        assertEquals(LauncherActivity.class.getName(), target.activityInfo.name);
        assertEquals(0, provider.queryXmlResources(null).getCount());
        assertEquals(0, provider.queryNonIndexableKeys(null).getCount());
    }
}
