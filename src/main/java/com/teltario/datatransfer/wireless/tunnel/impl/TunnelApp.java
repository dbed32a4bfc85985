/*
 * Holds one tunnel app's identity and the state of its current backup or restore, and sends that
 * app its request broadcasts. backupAppData and restoreAppData prepare the data file, grant a
 * content URI when the app uses the file provider and send the request. They then set the action
 * to backup or restore with status continue and start a watchdog thread. Tunnel forwards the app's
 * status broadcasts to updateBackupStatus or updateRestoreStatus. These accept a broadcast only
 * while the matching action is still in progress, refresh the message timestamp and notify the
 * InterfaceManager. The watchdog polls every half second and marks the app failed after 30 seconds
 * without a status message. appStatus and lastMsgTimeStamp are shared by both threads and guarded
 * by this object's monitor in the status handlers and the checker.
 */
package com.teltario.datatransfer.wireless.tunnel.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.tunnel.InterfaceManager;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************************************************
 * A tunnel app registered through the tunnel, with its backup and restore state.
 ********************************************************************************************/
public class TunnelApp {
    /*********************************************************************************************
     *  Private Static Fields
     ********************************************************************************************/
    private static final String TAG = "TunnelApp";

    /**
     * Authority passed to FileProvider.getUriForFile; it must match a provider declared in the app
     * manifest, or getUriForFile throws.
     */
    public static final String FILE_PROVIDER =
        "com.quanonix.asusdatatransfer.fileprovider";

    /**
     * Name of the data file for a package and whether its empty placeholder is written as a zip
     * archive.
     */
    static class DataFileInfo {
        public String fileName;
        public boolean isZip;
        public DataFileInfo(String fileName, boolean isZip) {
            this.fileName = fileName;
            this.isZip = isZip;
        }
        @NonNull
        @Override
        public String toString() {
            return "DataFileInfo{"
                + "fileName='" + fileName + '\''
                + ", isZip=" + isZip
                + '}';
        }
    }

    /**
     * Four packages use fixed file names instead of the default <package>.zip, with plain empty
     * placeholders. A restore without a file name looks up its file only through this map.
     */
    private static final Map<String, DataFileInfo> dataFileNameMap = new HashMap<String, DataFileInfo>(){
        {
            put("com.android.phone", new DataFileInfo("Telephony.dat", false));
            put("com.android.systemui", new DataFileInfo("AsusSystemUI.dat", false));
            put("com.teltario.dialer", new DataFileInfo("file_app_data.dat", false));
            put("com.teltario.contacts", new DataFileInfo("contacts_file_app_data.dat", false));
        }
    };

    /*********************************************************************************************
     *  Public Static Fields
     ********************************************************************************************/
    public static final String APP_STATUS_DONE = "done";
    /**
     * Any status other than continue, including values sent by the app, ends the watchdog and
     * makes later status broadcasts for the action ignored.
     */
    public static final String APP_STATUS_CONTINUE = "continue";
    public static final String APP_STATUS_FAILED = "failed";

    // App actions
    public static final String APP_ACTION_BACKUP = "backup";
    /**
     * Only backupAppData and restoreAppData change the action; it is never set back to idle.
     */
    public static final String APP_ACTION_RESTORE = "restore";
    public static final String APP_ACTION_IDLE = "idle";

    /*********************************************************************************************
     *  Public Fields
     ********************************************************************************************/
    // App ID
    public String appPackageName;
    public String appDisplayName;
    // App description
    public String appDescription;

    // Data directory reported by the app
    public String appDataDir;
    /**
     * Path of the placeholder file handed to the app through the file provider; it stays empty
     * when the provider is not used.
     */
    public String zipDataFullPath = "";

    /**
     * Stays empty unless the registration carries an app_ver extra.
     */
    public String appVersion = "";

    // Support the file provider capability for data operation
    // False: data operation is done by the app
    // True: data operation is done by the framework through the file provider
    public boolean supportFileProvider;

    // Action on the app being backed up, restored...etc
    public String appAction = APP_ACTION_IDLE;
    // Status of the app. (done, continue, failed)
    public String appStatus;

    // Percentage of action
    public int appPercent;

    /*********************************************************************************************
     *  Private Fields
     ********************************************************************************************/
    private Calendar lastMsgTimeStamp;
    private Context context;

    // Upper layer object interface.
    InterfaceManager interfaceManager;

    /*********************************************************************************************
     *  Constructor
     ********************************************************************************************/
    TunnelApp(Context context) {
        this.context = context;
    }

    // It just serializes the following 5 variables
    public JSONObject toJSONObject() {
        // Only identity fields go out, no progress state. JSONObject.put with a null value removes
        // the key, so a missing description is simply absent.
        JSONObject result = new JSONObject();
        try {
            result.put("appPackageName", this.appPackageName);
            result.put("appDisplayName", this.appDisplayName);
            result.put("appDescription", this.appDescription);
            result.put("supportFileProvider", this.supportFileProvider);
            result.put("appVersion", this.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d(TAG, "toJSONObject Exception: " + e.toString());
        }

        return result;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("appPackageName:%s, ", this.appPackageName));
        builder.append(String.format("appDisplayName:%s, ", this.appDisplayName));
        builder.append(String.format("appDescription:%s, ", this.appDescription));
        builder.append(String.format("appAction:%s, ", this.appAction));
        builder.append(String.format("appPercent:%d", this.appPercent));
        builder.append(String.format("supportFileProvider:%s", this.supportFileProvider));
        builder.append(String.format("zipDataFullPath:%s", this.zipDataFullPath));
        builder.append(String.format("appVersion:%s", this.appVersion));

        return builder.toString();
    }

    /*********************************************************************************************
     *  Private Methods
     ********************************************************************************************/
    // Check status timeout.
    private void timeoutChecker(String checkAction) {
        // Each call starts its own thread; a checker from an earlier action keeps running until
        // its own loop condition fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, String.format("begin to check action %s for %s",
                    checkAction, appPackageName));
                boolean toBeUpdated;
                Calendar tmpLastMsgTimeStamp = Calendar.getInstance();
                // Resetting the shared timestamp makes the 30-second window count from the start
                // of this action.
                lastMsgTimeStamp = Calendar.getInstance();
                // Reads appAction and appStatus without the lock, so a status broadcast that sets
                // a different status ends the loop on the next pass.
                while (appAction.equals(checkAction) &&
                    appStatus.equals(APP_STATUS_CONTINUE)) {
                    toBeUpdated = false;
                    try {
                        // An interrupt is only printed; the loop keeps polling every 500 ms.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    synchronized (TunnelApp.this) {
                        // A changed timestamp means a status broadcast arrived since the last
                        // poll; it is remembered and the manager is notified again.
                        if (tmpLastMsgTimeStamp.compareTo(lastMsgTimeStamp) != 0) {
                            tmpLastMsgTimeStamp = lastMsgTimeStamp;
                            toBeUpdated = true;
                        } else {
                            Calendar now = Calendar.getInstance();
                            // Example: the last message came at 10:00:00. At 10:00:31, now minus
                            // 30 s is 10:00:01, which is later, so the status becomes failed and
                            // the loop exits on its next check.
                            now.add(Calendar.SECOND, -30);
                            if (now.compareTo(lastMsgTimeStamp) > 0) {
                                Logger.d(TAG, checkAction + " is timeout, package name is " +
                                        appPackageName);
                                appStatus = APP_STATUS_FAILED;
                                toBeUpdated = true;
                            }
                        }
                    }
                    if (toBeUpdated) {
                        // Called outside the synchronized block, so the manager callback runs
                        // without holding this object's monitor.
                        interfaceManager.updateTunnelAppStatus(TunnelApp.this);
                    }
                }

                Logger.d(TAG, String.format("end of checking action %s for %s",
                    checkAction, appPackageName));
            }
        }).start();
    }

    /*********************************************************************************************
     *  Package Methods
     ********************************************************************************************/
    // request remote app to backup
    void backupAppData(String dataRootDir) {
        Intent intent = new Intent(Tunnel.ACTION_TUNNEL_REQUEST);
        intent.putExtra(Tunnel.KEY_MSG_NAME, Tunnel.VAL_START_BACKUP);
        intent.putExtra(Tunnel.KEY_PACKAGE_NAME, appPackageName);
        // Send the request to this app only.
        intent.setPackage(this.appPackageName);

        Logger.d(TAG, String.format("backup [%s] and save data under dataRootDir [%s]",
                appPackageName, dataRootDir));
        // create data dir for saving backup file
        File appDataDir = getDataDir(dataRootDir);

        // In file provider mode the app writes through the granted URI set as the intent data,
        // instead of writing to the path itself.
        if (this.supportFileProvider) {
            File zipFile = createEmptyDataFile(appDataDir.getPath());
            intent.setData(getGrantedPermUriForFile(zipFile));
            this.zipDataFullPath = zipFile.getPath();
            Logger.d(TAG, String.format("backup [%s] zipDataFullPath for file provider: [%s]",
                    appPackageName, zipDataFullPath));
        }

        // Data path send to tunnel app.
        String fullDataDir = appDataDir.getPath() + "/";
        // The directory path, with a trailing slash, is sent in both modes.
        intent.putExtra(Tunnel.KEY_DATA_DIR, fullDataDir);
        Logger.d(TAG, String.format(
                "backup [%s] intent.putExtra(Tunnel.KEY_DATA_DIR, [%s])",
                appPackageName, fullDataDir));

        this.context.sendBroadcast(intent);

        // These must read backup and continue before timeoutChecker starts, or its loop would end
        // at once.
        this.appAction = APP_ACTION_BACKUP;
        this.appStatus = APP_STATUS_CONTINUE;
        this.appPercent = 0;

        timeoutChecker(APP_ACTION_BACKUP);
    }

    // app replied with backup status
    void updateBackupStatus(Intent intent) {
        synchronized (this) {
            // While idle, the first test returns before appStatus, which starts null, is read;
            // status after completion, timeout or for the other action is ignored.
            if (!this.appAction.equals(APP_ACTION_BACKUP) ||
                    !this.appStatus.equals(APP_STATUS_CONTINUE)) {
                return;
            }

            this.appDisplayName = intent.getStringExtra(Tunnel.KEY_APP_NAME);
            // A broadcast without a status extra leaves appStatus null.
            this.appStatus = intent.getStringExtra(Tunnel.KEY_STATUS);
            // Progress defaults to 0 when the extra is missing.
            this.appPercent = intent.getIntExtra(Tunnel.KEY_PERCENT, 0);
            this.appDataDir = intent.getStringExtra(Tunnel.KEY_DATA_DIR);
            // The new timestamp is what the watchdog compares to restart its 30-second window.
            this.lastMsgTimeStamp = Calendar.getInstance();

            String appDescr = intent.getStringExtra(Tunnel.KEY_APP_DESCR);
            if (appDescr != null) {
                this.appDescription = appDescr;
            }
            Logger.d(TAG, String.format(
                    "update backup status: appPackageName[%s], appStatus[%s], appPercent[%s], " +
                    "appDataDir[%s]",
                    this.appPackageName, this.appStatus, this.appPercent, this.appDataDir));
            // The manager is notified while this object's monitor is still held.
            interfaceManager.updateTunnelAppStatus(this);
        }
    }

    // request remote app to restore
    void restoreAppData(String appDataDir, String dataFileName) {
        Logger.d(TAG, String.format("restoreAppData [%s] appDataDir:[%s], dataFileName:[%s], " +
                                    "supportFileProvider:[%s]",
                appPackageName, appDataDir, dataFileName, supportFileProvider));
        Intent intent = new Intent(Tunnel.ACTION_TUNNEL_REQUEST);
        intent.putExtra(Tunnel.KEY_MSG_NAME, Tunnel.VAL_START_RESTORE);
        intent.putExtra(Tunnel.KEY_PACKAGE_NAME, appPackageName);
        // The directory is passed as given, without the trailing slash that backupAppData appends.
        intent.putExtra(Tunnel.KEY_DATA_DIR, appDataDir);
        // Send the request to this app only.
        intent.setPackage(this.appPackageName);

        if (supportFileProvider) {
            // With an explicit name, the file is granted only if it exists; otherwise the intent
            // carries just the directory path.
            if (!StringUtils.isEmpty(dataFileName)) {
                File file = new File(appDataDir, dataFileName);
                if (file.exists()) {
                    Uri uri = getGrantedPermUriForFile(file);
                    intent.setData(uri);
                    Logger.d(TAG, String.format(
                            "restore [%s] intent.setData([%s])",
                            appPackageName, uri.toString()));
                }
            } else {
                // Without a name, only a package listed in dataFileNameMap gets a file: the first
                // listed file whose name matches ignoring case.
                DataFileInfo dataFileInfo = dataFileNameMap.get(appPackageName);
                if (dataFileInfo != null) {
                    Logger.d(TAG, String.format("[%s] is belongs to 4Apps", appPackageName));
                    Logger.d(TAG,String.format("[%s] ------tunnel data list start-----",
                            appPackageName));
                    List<File> fileList = new ArrayList<>();
                    File dataDir = new File(appDataDir);
                    Util.fetchFileListInDir(dataDir, fileList);
                    for (File file : fileList) {
                        Logger.d(TAG,String.format("[%s]---------[%s]---------",
                            appPackageName, file.getPath()));
                        if (file.getName().equalsIgnoreCase(dataFileInfo.fileName)) {
                            Uri uri = getGrantedPermUriForFile(file);
                            intent.setData(uri);
                            Logger.d(TAG,
                                    String.format("restore [%s] intent.setData([%s])",
                                            appPackageName, uri.toString()));
                            break;
                        }
                    }
                } else {
                    Logger.d(TAG, String.format("[%s] is not belongs to 4Apps", appPackageName));
                }
            }
        }

        Logger.d(TAG, String.format(
            "restore [%s] with data under [%s]", appPackageName, appDataDir));
        this.context.sendBroadcast(intent);

        // Same order as in backupAppData: the state must read restore and continue before the
        // checker starts.
        this.appAction = APP_ACTION_RESTORE;
        this.appStatus = APP_STATUS_CONTINUE;
        this.appPercent = 0;

        timeoutChecker(APP_ACTION_RESTORE);
    }

    // app replied with restore status
    void updateRestoreStatus(Intent intent) {
        synchronized (this) {
            // Drops status that arrives after completion or timeout, or while a backup is the
            // current action.
            if (!this.appAction.equals(APP_ACTION_RESTORE) ||
                    !this.appStatus.equals(APP_STATUS_CONTINUE)) {
                return;
            }

            // Unlike a backup status, a restore status does not update appDataDir.
            this.appDisplayName = intent.getStringExtra(Tunnel.KEY_APP_NAME);
            this.appStatus = intent.getStringExtra(Tunnel.KEY_STATUS);
            this.appPercent = intent.getIntExtra(Tunnel.KEY_PERCENT, 0);
            this.lastMsgTimeStamp = Calendar.getInstance();

            String appDescr = intent.getStringExtra(Tunnel.KEY_APP_DESCR);
            if (appDescr != null) {
                this.appDescription = appDescr;
            }
            Logger.d(TAG, String.format(
                    "update restoring status: appPackageName[%s], appStatus[%s], appPercent[%s]",
                    this.appPackageName, this.appStatus, this.appPercent));
            interfaceManager.updateTunnelAppStatus(this);
        }
    }

    /*********************************************************************************************
     *  Private Methods
     ********************************************************************************************/
    private DataFileInfo getDataFile() {
        // Default is <package>.zip written as a zip; a map entry replaces both the name and the
        // zip flag.
        boolean isZip = true;
        String fileName = String.format(Locale.ENGLISH, "%s.zip", appPackageName);
        DataFileInfo dataFileInfo = new DataFileInfo(fileName, isZip);
        if (dataFileNameMap.get(appPackageName) != null) {
            dataFileInfo = dataFileNameMap.get(appPackageName);
        }
        Logger.d(TAG, String.format("getDataFile [%s]:[%s]", appPackageName,
                dataFileInfo.toString()));
        return dataFileInfo;
    }

    private Uri getGrantedPermUriForFile(File file) {
        // Provider both read and write priviledges for the file.
        Uri uri = FileProvider.getUriForFile(this.context, FILE_PROVIDER, file);
        // The grant is needed because the request intent sets no grant flags; it goes only to this
        // app's package, with read and write access.
        this.context.grantUriPermission(this.appPackageName, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Logger.d(TAG, String.format("getGrantedPermUriForFile return:%s", uri.toString()));
        return uri;
    }

    private File getDataDir(String dataRootDir) {
        // Delete the existing directory of this package first.
        String oldDirName = String.format(Locale.ENGLISH, "%s", this.appPackageName);
        File dir = new File(dataRootDir, oldDirName);
        if (dir.exists()) {
            Util.deleteDir(dir);
        }
        // Gives <root>/<package>/<time to the second>; after the deletion above, this directory
        // normally does not exist yet.
        String dirName = String.format(Locale.ENGLISH, "%s/%s",
            this.appPackageName, Util.getFormatDateToSec());
        dir = new File(dataRootDir, dirName);
        if (dir.exists()) {
            Util.deleteDir(dir);
        }
        if (!dir.exists()) {
            Util.createDir(dir.getPath());
        }
        return dir;
    }

    private File createEmptyDataFile(String appDataDir) {
        Logger.d(TAG, "createEmptyDataFile");
        DataFileInfo dataFileInfo = getDataFile();
        File dataFile = new File(appDataDir, dataFileInfo.fileName);
        // Any existing file is removed first, so the app always starts from an empty placeholder.
        if (dataFile.exists()) {
            Util.deleteFile(dataFile);
        }

        if (!dataFile.exists()) {
            Util.createFile(dataFile.getPath());
            Logger.d(TAG, "create data file:" + dataFile.getPath());
            // Closing a ZipOutputStream with no entries writes an empty but valid zip archive;
            // fixed non-zip names stay zero-length files.
            if (dataFileInfo.isZip) {
                ZipOutputStream zipOutputStream = null;
                try {
                    // If opening the stream fails, zipOutputStream stays null, the error is only
                    // printed and the plain empty file is still returned.
                    FileOutputStream fos = new FileOutputStream(dataFile);
                    zipOutputStream = new ZipOutputStream(fos);
                    zipOutputStream.closeEntry();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (zipOutputStream != null) {
                            zipOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dataFile;
    }
}
