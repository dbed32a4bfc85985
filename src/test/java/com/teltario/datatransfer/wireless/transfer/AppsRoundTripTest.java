package com.teltario.datatransfer.wireless.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.quanonix.asusdatatransfer.PhoneSystem;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.manager.AppManager;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.task.TaskParam;
import com.teltario.datatransfer.wireless.task.runnable.AppRunnable;
import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An app's round trip: the old phone sends its APK, the new phone installs it through
 * InstallManager2, by a PackageInstaller session when it holds INSTALL_PACKAGES, else by the
 * manual install path (the package installer's screen, opened from the app list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConnectToOldDeviceActivityTest.ShadowWifiController.class,
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class, TwoPhones.ShadowPhoneStorage.class,
        PhoneSystem.ShadowPendingSession.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class AppsRoundTripTest {
    private static final String PACKAGE = "org.example.notes";
    private final TwoPhones phones = new TwoPhones();

    @After
    public void tearDown() {
        phones.close();
    }

    @Test
    public void appInstalledBySession() throws Exception {
        PhoneSystem.ShadowPendingSession.sStatusReceiver = null;
        phones.pair();

        File received = sendApp();

        PackageInstaller installer = phones.app.getPackageManager().getPackageInstaller();
        TwoPhones.await(() -> installer.getAllSessions().size() == 1);
        PackageInstaller.SessionInfo session = installer.getAllSessions().get(0);
        assertEquals(PACKAGE, session.getAppPackageName());
        assertTrue(received.getPath(), received.exists());
        TwoPhones.await(() -> PhoneSystem.ShadowPendingSession.sStatusReceiver != null);
        // the system installer reports the package installed
        PhoneSystem.answerInstall(PhoneSystem.ShadowPendingSession.sStatusReceiver, session.getSessionId(), PACKAGE);
        TwoPhones.await(() -> {
            AppInfo app = receivedApp();
            return app != null && "INSTALLED".equals(app.getInstallStatus());
        });
    }

    @Test
    public void withoutInstallPermissionTheUserInstallsByHand() throws Exception {
        PackageInfo self = shadowOf(phones.app.getPackageManager()).getInternalMutablePackageInfo(phones.app.getPackageName());
        for (int i = 0; i < self.requestedPermissions.length; i++) {
            if ("android.permission.INSTALL_PACKAGES".equals(self.requestedPermissions[i])) {
                // Robolectric grants whatever the manifest asks for, so the app no longer asks for it
                self.requestedPermissions[i] = "android.permission.REQUEST_INSTALL_PACKAGES";
            }
        }
        assertEquals(PackageManager.PERMISSION_DENIED, phones.app.getPackageManager()
                .checkPermission("android.permission.INSTALL_PACKAGES", phones.app.getPackageName()));
        phones.pair();

        File received = sendApp();

        // no session: the app waits in the list until the user taps it
        Thread.sleep(500);
        assertTrue(phones.app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        // the user taps the app in the new phone's list, which starts the install off the UI thread
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        Thread tap = new Thread(() -> new AppManager(screen).installAPK(received.getPath()));
        tap.start();
        tap.join();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("content", view.getData().getScheme());
    }

    /** The old phone sends the app; returns the copy that arrived on the new phone. */
    private File sendApp() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "app/" + PACKAGE + "/base.apk");
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[]{3, 0, 8, 0});
            zip.closeEntry();
        }
        AppInfo app = new AppInfo();
        app.setPackageName(PACKAGE);
        app.setAppName("Notes");
        app.setVersionCode("3");
        app.setPath(apk.getPath());
        app.setSize(apk.length());
        app.setApkSize(apk.length());
        app.setChoose(true);
        ModuleInfo module = new AppManager(phones.app).getModuleInfo(null);
        ArrayList<AppInfo> apps = new ArrayList<>();
        apps.add(app);
        module.setSubItemList(apps);
        module.setItemCount(1);
        module.setChoose(true);

        AppContext.setWorkingMode(Const.WorkingMode.TARGET);
        AppContext.moduleInfoMap.clear();
        AppContext.moduleInfoMap.put(13, module);
        phones.hub.notifyTargetDoTransfer(1, 1);
        TwoPhones.await(() -> phones.find(Const.HANDLER_MSG.MSG_DO_TRANSFER) != null);
        // the old phone's task manager (source mode) holds the app's data backup state; this
        // app has no data, so its backup is done at once
        JSONObject noData = new JSONObject();
        noData.put("current_status", "NOT_RUN");
        noData.put("error_code", 0);
        phones.hub.getTaskManager().appDataStatusMap.put(PACKAGE, noData);
        phones.hub.getTaskManager().appDataTransferred(PACKAGE, "DONE_SUCCESS", 0);

        TaskParam param = new TaskParam();
        param.setWorkType(2);
        param.setContentType(13);
        param.setModuleInfo(module);
        new AppRunnable(new Task(param, phones.hub.getTaskManager())).run();

        // both phones record the app in the one apps table this process shares, so the received
        // copy is found in the new phone's storage
        File newPhone = new File(Environment.getExternalStorageDirectory().getParentFile(), "newphone");
        TwoPhones.await(() -> receivedApp() != null && received(newPhone) != null);
        return received(newPhone);
    }

    private static File received(File newPhone) throws Exception {
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(newPhone.toPath())) {
            return files.map(java.nio.file.Path::toFile).filter(f -> f.isFile() && f.getPath().contains(PACKAGE))
                    .findFirst().orElse(null);
        }
    }

    private static AppInfo receivedApp() {
        List<AppInfo> done = DBUtil.query3thTransferDoneApp();
        return done.isEmpty() ? null : done.get(0);
    }
}
