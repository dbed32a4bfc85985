package com.teltario.datatransfer.wireless.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.MediaStore;

import com.quanonix.stubs.tunnel.TunnelPlugInStandIn;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A tunnel app's round trip: the settings app on each phone is a tunnel plug-in; the old phone's
 * backs up its data when the new phone lists it (GET_TUNNEL_APP), the data and the ringtones go
 * over, and the new phone's settings app restores the data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConnectToOldDeviceActivityTest.ShadowWifiController.class,
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class, TwoPhones.ShadowPhoneStorage.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class TunnelAppsRoundTripTest {
    private static final String SETTINGS = "com.android.settings";
    private final TwoPhones phones = new TwoPhones();

    @After
    public void tearDown() {
        phones.close();
    }

    @Test
    public void settingsDataRestoredAndRingtoneArrives() throws Exception {
        // both are the maker's phones, and each has the settings app as a tunnel plug-in
        ShadowPackageManager pm = shadowOf(phones.app.getPackageManager());
        pm.setSystemFeature("asus.software.zenui", true);
        PackageInfo settings = new PackageInfo();
        settings.packageName = SETTINGS;
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = SETTINGS;
        pm.installPackage(settings);
        ComponentName receiver = new ComponentName(SETTINGS, SETTINGS + ".TunnelReceiver");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(TunnelPlugInStandIn.ACTION_REQUEST));
        File storage = Environment.getExternalStorageDirectory();
        File newPhoneStorage = new File(storage.getParentFile(), "newphone");
        File oldData = new File(storage.getParentFile(), "settings-old");
        File newData = new File(storage.getParentFile(), "settings-new");
        oldData.mkdirs();
        Files.write(new File(oldData, "sound.conf").toPath(), "vibrate=on".getBytes(StandardCharsets.UTF_8));
        TunnelPlugInStandIn oldPlugIn = new TunnelPlugInStandIn(SETTINGS, "Settings", oldData, false);
        TunnelPlugInStandIn newPlugIn = new TunnelPlugInStandIn(SETTINGS, "Settings", newData, false);
        // a request's folder tells which phone's plug-in it is for (both run in this process)
        phones.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dir = intent.getStringExtra("data_dir");
                boolean newPhone = dir != null && dir.startsWith(newPhoneStorage.getPath());
                (newPhone ? newPlugIn : oldPlugIn).onReceive(context, intent);
            }
        }, new IntentFilter(TunnelPlugInStandIn.ACTION_REQUEST), Context.RECEIVER_EXPORTED);
        // a ringtone on the old phone, which the settings app carries
        File ringtone = new File(storage, "Ringtones/bells.ogg");
        ringtone.getParentFile().mkdirs();
        Files.write(ringtone.toPath(), new byte[]{'O', 'g', 'g', 'S', 1});
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, ringtone.getPath());
        row.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        row.put(MediaStore.Audio.Media.IS_NOTIFICATION, 0);
        row.put(MediaStore.Audio.Media.IS_ALARM, 0);
        phones.providers(MediaStore.AUTHORITY).insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        phones.pair();
        // the screens register the tunnel on both phones (one hub here)
        phones.service.get().registerTunnel();
        TwoPhones.await(() -> AppContext.tunnelAppMap.containsKey(SETTINGS));

        phones.hub.getModuleManager().prepareLocalData();
        TwoPhones.await(() -> phones.find(Const.HANDLER_MSG.MSG_PREPARE_SETTINGS_DONE) != null);
        ModuleInfo module = AppContext.moduleInfoMap.get(99);
        assertEquals(SETTINGS, module.getTunnelAppPackageName());
        phones.transfer(module);

        TwoPhones.await(() -> "DONE_SUCCESS".equals(phones.statusOnNewPhone(99)));
        assertEquals("vibrate=on", new String(Files.readAllBytes(new File(newData, "sound.conf").toPath()),
                StandardCharsets.UTF_8));
        assertTrue(new File(newPhoneStorage, "Ringtones/bells.ogg").exists());
    }
}
