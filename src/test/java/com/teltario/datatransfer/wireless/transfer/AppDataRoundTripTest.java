package com.teltario.datatransfer.wireless.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;

import com.quanonix.asusdatatransfer.PhoneSystem;
import com.quanonix.stubs.settings.AppDataBackupStandIn;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.appdata.AppDataInfoListener;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataManagerImpl;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.manager.AppManager;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.task.TaskParam;
import com.teltario.datatransfer.wireless.task.appdata.AppDataBackUp;
import com.teltario.datatransfer.wireless.task.appdata.BackupJob;
import com.teltario.datatransfer.wireless.task.appdata.BackupResult;
import com.teltario.datatransfer.wireless.task.runnable.AppDataRunnable;
import com.teltario.datatransfer.wireless.task.runnable.AppRunnable;
import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App data's round trip: the old phone's settings app backs up an app's data, the old phone sends
 * it, and the new phone's settings app restores it, each phone through its own backup service
 * (AppDataBackupStandIn) and its own app data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConnectToOldDeviceActivityTest.ShadowWifiController.class,
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class, TwoPhones.ShadowPhoneStorage.class,
        PhoneSystem.ShadowPendingSession.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class AppDataRoundTripTest {
    private static final String NOTES = "shared_prefs/notes.xml";
    private final TwoPhones phones = new TwoPhones();
    private final File oldPhoneData = phones.app.getDir("oldphone-appdata", 0);
    private final File newPhoneData = phones.app.getDir("newphone-appdata", 0);
    private ServiceController<AppDataBackupStandIn> oldPhoneSettings;
    private ServiceController<AppDataBackupStandIn> newPhoneSettings;

    @Before
    public void setUp() throws Exception {
        Intent bind = new Intent("com.teltario.TransferData").setPackage("com.android.settings");
        oldPhoneSettings = ServiceController.of(new AppDataBackupStandIn(oldPhoneData), bind).create();
        newPhoneSettings = ServiceController.of(new AppDataBackupStandIn(newPhoneData), bind).create();
        phones.transferData = newPhoneSettings.get().onBind(bind);
        phones.pair();
        // the old phone's storage has room for the backup
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        AppContext.appDataManager = new PerPhoneAppData(phones.app, new OldPhoneAppData(
                new PhoneSettings(phones.app, oldPhoneSettings.get().onBind(bind))), AppContext.appDataManager);
    }

    @After
    public void tearDown() {
        phones.close();
        oldPhoneSettings.destroy();
        newPhoneSettings.destroy();
    }

    @Test
    public void appDataRestoredWithItsApp() throws Exception {
        PhoneSystem.ShadowPendingSession.sStatusReceiver = null;
        String pkg = "org.example.notes";
        AppInfo app = appWithData(pkg);
        File apk = new File(Environment.getExternalStorageDirectory(), "app/" + pkg + "/base.apk");
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[]{3, 0, 8, 0});
            zip.closeEntry();
        }
        app.setAppName("Notes");
        app.setVersionCode("3");
        app.setPath(apk.getPath());
        app.setApkSize(apk.length());
        ModuleInfo apps = new AppManager(phones.app).getModuleInfo(null);
        ArrayList<AppInfo> list = new ArrayList<>();
        list.add(app);
        apps.setSubItemList(list);
        apps.setItemCount(1);
        apps.setChoose(true);
        AppContext.setWorkingMode(Const.WorkingMode.TARGET);
        AppContext.moduleInfoMap.clear();
        AppContext.moduleInfoMap.put(13, apps);
        phones.hub.notifyTargetDoTransfer(1, 1);
        TwoPhones.await(() -> phones.find(Const.HANDLER_MSG.MSG_DO_TRANSFER) != null);

        // the old phone's task manager (source mode) adds the app-data task, a copy of the apps
        // module, and holds each app's data backup state, which the app's sending waits for
        ModuleInfo appData = ModuleInfo.fromJSONString(apps.toJSON(true, true).toString());
        appData.setModuleType(15);
        appData.setRunnableClassName("AppDataRunnable");
        JSONObject backup = new JSONObject();
        backup.put("current_status", "NOT_RUN");
        backup.put("error_code", 0);
        phones.hub.getTaskManager().appDataStatusMap.put(pkg, backup);
        new AppDataRunnable(oldPhoneTask(appData)).run();
        new AppRunnable(oldPhoneTask(apps)).run();

        // the new phone restores the data once the system installer reports its app installed
        TwoPhones.await(() -> PhoneSystem.ShadowPendingSession.sStatusReceiver != null);
        PackageInstaller.SessionInfo session = phones.app.getPackageManager().getPackageInstaller().getAllSessions().get(0);
        PhoneSystem.answerInstall(PhoneSystem.ShadowPendingSession.sStatusReceiver, session.getSessionId(), pkg);

        TwoPhones.await(() -> "SUCCESS".equals(receivedApp().getAppDataRestoreStatus()));
        assertEquals("<map><string name=\"note\">buy milk</string></map>", restored(pkg));
    }

    @Test
    public void systemSettingsAppDataRestoredWithoutInstall() throws Exception {
        // a system-settings app of the phone maker's (ZenUI app), as ModuleManager publishes it
        ModuleInfo module = new ModuleInfo();
        module.setModuleType(999);
        module.setRunnableClassName("AppDataRunnable");
        module.setDataReady(true);
        module.setItemCount(1);
        AppInfo app = appWithData("com.teltario.weather");
        app.setOnlyRestoreAppData(true);
        ArrayList<AppInfo> list = new ArrayList<>();
        list.add(app);
        module.setSubItemList(list);
        module.setDataSize(app.getAppDataSize());

        phones.transfer(module);

        TwoPhones.await(() -> "DONE_SUCCESS".equals(phones.statusOnNewPhone(999)));
        assertEquals("<map><string name=\"note\">buy milk</string></map>", restored("com.teltario.weather"));
    }

    @Test
    public void appWithoutDataBackupDoesNotFailTheAppDataTask() throws Exception {
        AppInfo app = appWithData("org.example.notes");
        app.setAllowBackupAppData(false);
        ModuleInfo appData = new ModuleInfo();
        appData.setModuleType(15);
        appData.setRunnableClassName("AppDataRunnable");
        ArrayList<AppInfo> list = new ArrayList<>();
        list.add(app);
        appData.setSubItemList(list);
        appData.setItemCount(1);
        Task task = oldPhoneTask(appData);

        new AppDataRunnable(task).run();

        assertEquals("DONE_SUCCESS", task.getTaskStatus().getStatus());
    }

    @Test
    public void appsAreQueuedWhileAnotherAppsDataIsBackedUp() throws Exception {
        CountDownLatch backingUp = new CountDownLatch(1);
        AppDataInfoListener[] listener = new AppDataInfoListener[1];
        AppDataInfo noData = new AppDataInfo();
        noData.setPackageAction(AppDataInfo.ACTION_BACKUP);
        noData.setPackageStatus(AppDataInfo.STATUS_NO_DATA);
        // the first app's backup goes on until the test ends it; the others end at once
        AppContext.appDataManager = new AppDataManagerImpl(new PhoneSettings(phones.app, null)) {
            @Override
            public void setAppDataInfoListener(AppDataInfoListener appDataInfoListener) {
                listener[0] = appDataInfoListener;
            }

            @Override
            public void backupPackageData(String packageName) {
                if (backingUp.getCount() == 0) {
                    listener[0].appDataInfoChanged(noData);
                }
                backingUp.countDown();
            }
        };
        BackupJob job = new BackupJob();
        job.setSize(1);
        job.setBackupCallback(new BackupJob.BackupCallback() {
            public void onBackupCompleted(BackupResult backupResult) { }
            public void onBackupStart(String packageName) { }
            public void onBackupProgress(BackupResult backupResult) { }
        });
        AppDataBackUp backUp = new AppDataBackUp();
        backUp.start();
        backUp.addOnePackage("org.example.notes", job);
        assertTrue(backingUp.await(10, TimeUnit.SECONDS));

        Thread queueing = new Thread(() -> {
            backUp.addOnePackage("org.example.weather", job);
            SystemClock.sleep(500);
            backUp.addOnePackage("org.example.chess", job);
        });
        queueing.start();
        queueing.join(5000);
        boolean queued = !queueing.isAlive();
        listener[0].appDataInfoChanged(noData);
        backUp.stop();
        assertTrue(queued);
    }

    /** A chosen app whose data the old phone keeps. */
    private AppInfo appWithData(String pkg) throws Exception {
        File notes = new File(oldPhoneData, pkg + "/" + NOTES);
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "<map><string name=\"note\">buy milk</string></map>".getBytes(StandardCharsets.UTF_8));
        AppInfo app = new AppInfo();
        app.setPackageName(pkg);
        app.setAppDataSize(notes.length());
        app.setSize(notes.length());
        app.setChoose(true);
        return app;
    }

    private String restored(String pkg) throws Exception {
        return new String(Files.readAllBytes(new File(newPhoneData, pkg + "/" + NOTES).toPath()), StandardCharsets.UTF_8);
    }

    private Task oldPhoneTask(ModuleInfo module) {
        TaskParam param = new TaskParam();
        param.setWorkType(2);
        param.setContentType(module.getModuleType());
        param.setModuleInfo(module);
        return new Task(param, phones.hub.getTaskManager());
    }

    private static AppInfo receivedApp() {
        List<AppInfo> done = DBUtil.query3thTransferDoneApp();
        return done.isEmpty() ? null : done.get(0);
    }

    /** The old phone's context: its settings app's backup service answers its binding. */
    static class PhoneSettings extends ContextWrapper {
        private final IBinder mService;

        PhoneSettings(Context base, IBinder service) {
            super(base);
            mService = service;
        }

        @Override
        public boolean bindService(Intent service, ServiceConnection conn, int flags) {
            if (mService == null) {
                return false;
            }
            conn.onServiceConnected(new ComponentName("com.android.settings", "TransferData"), mService);
            return true;
        }

        @Override
        public void unbindService(ServiceConnection conn) {
        }
    }

    /** The old phone's app-data manager: its backups go to the old phone's storage. */
    static class OldPhoneAppData extends AppDataManagerImpl {
        OldPhoneAppData(Context context) {
            super(context);
        }

        @Override
        public String getBackupPath() {
            return TwoPhones.asOldPhone(super::getBackupPath);
        }
    }

    /**
     * AppContext keeps one app-data manager, which both phones in this process share: this one
     * hands the calls that use a phone's transport state and listener to the calling phone's.
     */
    static class PerPhoneAppData extends AppDataManagerImpl {
        private final AppDataManagerImpl mOldPhone;
        private final AppDataManagerImpl mNewPhone;

        PerPhoneAppData(Context context, AppDataManagerImpl oldPhone, AppDataManagerImpl newPhone) {
            super(new PhoneSettings(context, null));
            mOldPhone = oldPhone;
            mNewPhone = newPhone;
        }

        private AppDataManagerImpl phone() {
            return TwoPhones.onOldPhone() ? mOldPhone : mNewPhone;
        }

        @Override
        public boolean isListenerLocked() {
            return phone().isListenerLocked();
        }

        @Override
        public void setListenerLocked(boolean isLocked) {
            phone().setListenerLocked(isLocked);
        }

        @Override
        public void setAppDataInfoListener(AppDataInfoListener listener) {
            phone().setAppDataInfoListener(listener);
        }

        @Override
        public boolean resetTransport2() {
            return phone().resetTransport2();
        }

        @Override
        public void resetTransport() {
            phone().resetTransport();
        }

        @Override
        public int queryAPIVersion() {
            return phone().queryAPIVersion();
        }

        @Override
        public int getAPIVersion() {
            return phone().getAPIVersion();
        }

        @Override
        public void getNameAndDesc(String packageName) {
            phone().getNameAndDesc(packageName);
        }

        @Override
        public void getOnePackageSize(String packageName, boolean isZenUI) {
            phone().getOnePackageSize(packageName, isZenUI);
        }

        @Override
        public void backupPackageData(String packageName) {
            phone().backupPackageData(packageName);
        }

        @Override
        public void restorePackageData(String packageName) {
            phone().restorePackageData(packageName);
        }

        @Override
        public boolean isDeviceSupportBackup() {
            return phone().isDeviceSupportBackup();
        }

        @Override
        public boolean isGoogleBackupIsRunning() {
            return phone().isGoogleBackupIsRunning();
        }
    }
}
