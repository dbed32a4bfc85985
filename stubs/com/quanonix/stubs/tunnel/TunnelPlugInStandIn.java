/*
 * Stand-in for a tunnel plug-in app on the phone (the host's part, not this product): an app such
 * as the settings app that backs up and restores its own data when the transfer app's tunnel asks
 * (broadcast com.quanonix.asusdatatransfer.action.TUNNEL_REQUEST, extra msg_name):
 * - tunnel_started: it registers with app_register (package_name, app_name, app_descr: what it
 *   carries, as the transfer app shows it, file_provider: true when both the transfer app and
 *   this plug-in use the FileProvider).
 * - start_backup: it zips the files of its data folder into the content URI it is granted, or else
 *   into <data_dir>/<package>.zip, and answers backup_status "done", 100, with data_dir.
 * - start_restore: it unzips the URI it is granted, or else <data_dir>/<package>.zip, into its data
 *   folder and answers restore_status "done", 100.
 * A backup or restore that can't be done answers "failed", 0. Answers go to the transfer app as
 * com.quanonix.asusdatatransfer.action.TUNNEL_RESPONSE. The transfer app finds plug-ins through the
 * package manager (a receiver of that package for TUNNEL_REQUEST), then register this as the receiver.
 */
package com.quanonix.stubs.tunnel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class TunnelPlugInStandIn extends BroadcastReceiver {
    public static final String ACTION_REQUEST = "com.quanonix.asusdatatransfer.action.TUNNEL_REQUEST";
    public static final String ACTION_RESPONSE = "com.quanonix.asusdatatransfer.action.TUNNEL_RESPONSE";

    private final String packageName;
    private final String appName;
    private final File dataFolder;
    private final boolean fileProvider;
    private final String description;

    public TunnelPlugInStandIn(String packageName, String appName, File dataFolder, boolean fileProvider) {
        this(packageName, appName, null, dataFolder, fileProvider);
    }

    public TunnelPlugInStandIn(String packageName, String appName, String description, File dataFolder, boolean fileProvider) {
        this.packageName = packageName;
        this.appName = appName;
        this.description = description;
        this.dataFolder = dataFolder;
        this.fileProvider = fileProvider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!packageName.equals(intent.getPackage())) {
            return;
        }
        String msgName = intent.getStringExtra("msg_name");
        String dataDir = intent.getStringExtra("data_dir");
        Intent answer = new Intent(ACTION_RESPONSE).setPackage(context.getPackageName())
                .putExtra("package_name", packageName).putExtra("app_name", appName);
        boolean done;
        if ("tunnel_started".equals(msgName)) {
            context.sendBroadcast(answer.putExtra("msg_name", "app_register").putExtra("app_descr", description)
                    .putExtra("file_provider", fileProvider && intent.getBooleanExtra("file_provider", false)));
            return;
        } else if ("start_backup".equals(msgName)) {
            done = backup(context, intent.getData(), dataDir);
            answer.putExtra("msg_name", "backup_status").putExtra("data_dir", dataDir);
        } else if ("start_restore".equals(msgName)) {
            done = restore(context, intent.getData(), dataDir);
            answer.putExtra("msg_name", "restore_status");
        } else {
            return;
        }
        context.sendBroadcast(answer.putExtra("status", done ? "done" : "failed").putExtra("percent", done ? 100 : 0));
    }

    private boolean backup(Context context, Uri uri, String dataDir) {
        File[] files = dataFolder.listFiles();
        try (OutputStream out = uri != null ? context.getContentResolver().openOutputStream(uri)
                : new FileOutputStream(new File(dataDir, packageName + ".zip"));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    Files.copy(file.toPath(), zip);
                    zip.closeEntry();
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private boolean restore(Context context, Uri uri, String dataDir) {
        try (InputStream in = uri != null ? context.getContentResolver().openInputStream(uri)
                : new FileInputStream(new File(dataDir, packageName + ".zip"));
             ZipInputStream zip = new ZipInputStream(in)) {
            dataFolder.mkdirs();
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                Files.copy(zip, new File(dataFolder, new File(entry.getName()).getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
