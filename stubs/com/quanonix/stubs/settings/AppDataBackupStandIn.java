/*
 * Stand-in for the app-data backup service of the phone's settings app (the host's part, not part
 * of the product): the service that appdata/Impl/AppDataImpl binds with the action
 * com.teltario.TransferData in package com.android.settings and drives with Messenger messages.
 * The phone keeps each app's data in a folder named after the package, under the folder this
 * stand-in is given. A backup packs that folder into one zip, which MSG_MOVE_TO_EXTERNAL puts in
 * the folder the app named (MSG_CHANGE_FILE_DESTINATION) as <folder>/<package>; a restore takes
 * <folder>/<package> back (MSG_MOVE_TO_INTERNAL) and unpacks it into the package's folder in place
 * of what was there. Each request is answered on its replyTo with its own what (a backup ends with
 * MSG_FINISH_BACKUP_PACKAGE, a restore with MSG_FINISH_RESTORE), the status in arg1 (0 done,
 * -1002 no data to back up, 1 failed) and the package in "pkgName". API version 2: app data and
 * the names and descriptions of the system-settings apps (read from the package manager).
 * Serve onBind's binder for that intent, e.g. in a test:
 *   shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name,
 *       ServiceController.of(new AppDataBackupStandIn(folder), intent).create().get().onBind(intent));
 */
package com.quanonix.stubs.settings;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class AppDataBackupStandIn extends Service {
    private static final int INIT_TRANSPORT = 1;
    private static final int CHANGE_FILE_DESTINATION = 2;
    private static final int BACKUP_PACKAGE = 3;
    private static final int FULL_BACKUP_PACKAGE = 4;
    private static final int FINISH_BACKUP_PACKAGE = 5;
    private static final int RESTORE_PACKAGE = 6;
    private static final int FINISH_RESTORE = 7;
    private static final int RESET_BACKUPMANAGER = 8;
    private static final int MOVE_TO_EXTERNAL = 9;
    private static final int MOVE_TO_INTERNAL = 10;
    private static final int GET_BACKUP_SIZE = 11;
    private static final int GET_API_VERSION = 12;
    private static final int GET_APP_NAME = 15;
    private static final int GET_APP_DESCRIPTION = 16;
    private static final int NO_DATA = -1002;

    private final File mAppDataRoot;
    /** Each package's zip between its backup and MSG_MOVE_TO_EXTERNAL, or MSG_MOVE_TO_INTERNAL and its restore. */
    private final Map<String, File> mTransport = new HashMap<>();
    private File mDestination;
    private HandlerThread mThread;
    private Messenger mMessenger;

    public AppDataBackupStandIn(File appDataRoot) {
        mAppDataRoot = appDataRoot;
    }

    @Override
    public void onCreate() {
        mThread = new HandlerThread("AppDataBackupStandIn");
        mThread.start();
        mMessenger = new Messenger(new Handler(mThread.getLooper(), this::handle));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        mThread.quit();
    }

    private boolean handle(Message msg) {
        if (msg.what > GET_APP_DESCRIPTION) {
            // the app doesn't ask for the rest: cancel restore (API 3 on), temperature, Wi-Fi
            return false;
        }
        String pkg = msg.getData().getString("pkgName");
        Bundle answer = new Bundle();
        answer.putString("pkgName", pkg);
        int status;
        try {
            status = serve(msg, pkg, answer);
        } catch (IOException | RuntimeException e) {
            status = 1;
        }
        if (msg.what == BACKUP_PACKAGE || msg.what == FULL_BACKUP_PACKAGE) {
            reply(msg, msg.what, 0, answer);
            reply(msg, FINISH_BACKUP_PACKAGE, status, answer);
        } else if (msg.what == RESTORE_PACKAGE) {
            reply(msg, RESTORE_PACKAGE, 0, answer);
            reply(msg, FINISH_RESTORE, status, answer);
        } else if (msg.what != RESET_BACKUPMANAGER) {
            reply(msg, msg.what, status, answer);
        }
        return true;
    }

    /** Does what the message asks; returns its status and puts the answer's values in answer. */
    private int serve(Message msg, String pkg, Bundle answer) throws IOException {
        switch (msg.what) {
            case CHANGE_FILE_DESTINATION:
                mDestination = new File(msg.getData().getString("path"));
                return mDestination.isDirectory() || mDestination.mkdirs() ? 0 : 1;
            case BACKUP_PACKAGE:
            case FULL_BACKUP_PACKAGE:
                File dir = new File(mAppDataRoot, pkg);
                if (size(dir) == 0) {
                    return NO_DATA;
                }
                File zip = File.createTempFile(pkg, ".zip", getCacheDir());
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    pack(dir, "", out);
                }
                mTransport.put(pkg, zip);
                return 0;
            case MOVE_TO_EXTERNAL:
                Files.move(mTransport.remove(pkg).toPath(), new File(mDestination, pkg).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                return 0;
            case MOVE_TO_INTERNAL:
                File copy = File.createTempFile(pkg, ".zip", getCacheDir());
                Files.copy(new File(mDestination, pkg).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                mTransport.put(pkg, copy);
                return 0;
            case RESTORE_PACKAGE:
                return restore(pkg, mTransport.remove(pkg));
            case RESET_BACKUPMANAGER:
                for (File file : mTransport.values()) {
                    file.delete();
                }
                mTransport.clear();
                mDestination = null;
                return 0;
            case GET_BACKUP_SIZE:
                answer.putLong("dataByte", size(new File(mAppDataRoot, pkg)));
                return 0;
            case GET_API_VERSION:
                answer.putInt("version", 2);
                return 0;
            case GET_APP_NAME:
            case GET_APP_DESCRIPTION:
                answer.putString("data", describe(pkg, msg.what == GET_APP_NAME));
                return 0;
            case INIT_TRANSPORT: // the transport needs no setup
            default:
                return 0;
        }
    }

    private int restore(String pkg, File zip) throws IOException {
        if (zip == null) {
            return 1;
        }
        File dir = new File(mAppDataRoot, pkg);
        delete(dir);
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath());
            }
        } finally {
            zip.delete();
        }
        return 0;
    }

    private void reply(Message request, int what, int status, Bundle answer) {
        Message reply = Message.obtain(null, what, status, 0);
        reply.setData(new Bundle(answer));
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            // the app is gone
        }
    }

    private String describe(String pkg, boolean name) {
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            CharSequence text = name ? info.loadLabel(pm) : info.loadDescription(pm);
            return text == null ? "" : text.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static void pack(File dir, String prefix, ZipOutputStream out) throws IOException {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                pack(file, prefix + file.getName() + "/", out);
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
    }

    private static long size(File file) {
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += size(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
