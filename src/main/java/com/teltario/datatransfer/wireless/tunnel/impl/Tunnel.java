/*
 * Runs a broadcast protocol with separate tunnel apps that back up and restore their own data.
 * installTunnel registers a receiver for response broadcasts. It then sends a started message to
 * every package that has a receiver for the request action. Those apps reply with register
 * messages, which processTunnelMsg routes to processAppRegister to fill package2App.
 * getLocalAppInfo serializes the registered apps as JSON for the peer. setRemoteAppInfo takes the
 * peer's JSON and starts backups for packages registered on both sides, and restoreOneApp hands a
 * restore to the matching app. Status broadcasts are forwarded to the TunnelApp by package name.
 * unInstallTunnel clears the map and unregisters the receiver, so it needs a prior installTunnel.
 */
package com.teltario.datatransfer.wireless.tunnel.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.tunnel.InterfaceManager;
import com.teltario.datatransfer.wireless.tunnel.InterfaceTunnel;
import com.quanonix.adtres.Logger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/*
 * This class is tunnel implementation layer.
 */
public class Tunnel implements InterfaceTunnel {
    public static final String TAG = "TUNNEL";

    // The action for sending msg to tunnel App.
    public static final String ACTION_TUNNEL_REQUEST =
        "com.quanonix.asusdatatransfer.action.TUNNEL_REQUEST";
    // The action for receiving msg from tunnel App.
    public static final String ACTION_TUNNEL_RESPONSE =
        "com.quanonix.asusdatatransfer.action.TUNNEL_RESPONSE";

    /**
     * Extra keys shared by request and response broadcasts; tunnel apps must send and read exactly
     * these names.
     */
    public static final String KEY_MSG_NAME = "msg_name";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_DESCR = "app_descr";
    public static final String KEY_STATUS = "status";
    public static final String KEY_PERCENT = "percent";
    public static final String KEY_DATA_DIR = "data_dir";
    public static final String KEY_FILE_PROVIDER = "file_provider";
    public static final String KEY_APP_VER = "app_ver";

    /**
     * Values of the KEY_MSG_NAME extra; incoming names are compared ignoring case, and unknown
     * names are dropped.
     */
    public static final String VAL_TUNNEL_STARTED = "tunnel_started";
    public static final String VAL_START_BACKUP = "start_backup";
    public static final String VAL_START_RESTORE = "start_restore";
    public static final String VAL_APP_REGISTER = "app_register";
    public static final String VAL_BACKUP_STATUS = "backup_status";
    public static final String VAL_RESTORE_STATUS = "restore_status";

    private Context context;

    /**
     * Registered apps keyed by package name; only processAppRegister adds to it, and the first
     * registration of a package wins because duplicates are refused.
     */
    private HashMap<String, TunnelApp> package2App = new HashMap<>();

    // Upper layer object interface.
    private InterfaceManager interfaceManager;

    // Broadcast receiver
    private TunnelMsgRecevier tunnelMsgRecevier;

    /**
     * Guards installTunnel so that a repeated call neither registers a second receiver nor wipes
     * the registered apps; it is not synchronized.
     */
    private boolean isTunnelInstalled = false;

    private void setIsTunnelInstalled(boolean b) {
        Logger.d(TAG, "setIsTunnelInstalled = " + b);
        isTunnelInstalled = b;
    }

    private boolean isTunnelInstalled() {
        Logger.d(TAG, "isTunnelInstalled = " + isTunnelInstalled);
        return isTunnelInstalled;
    }

    public Tunnel(Context context) {
        this.context = context;
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void installTunnel(InterfaceManager interfaceManager) {
        Logger.d(TAG, "install tunnel");
        if (this.isTunnelInstalled()) {
            Logger.i(TAG, "tunnel is already installed");
            return;
        }

        // Apps from an earlier session are dropped before any new registration can arrive through
        // the receiver.
        this.package2App.clear();
        this.interfaceManager = interfaceManager;
        this.tunnelMsgRecevier = new TunnelMsgRecevier(this);
        IntentFilter filter = new IntentFilter(Tunnel.ACTION_TUNNEL_RESPONSE);
        // From API 34 a runtime receiver for non-system broadcasts must declare whether it is
        // exported; it is exported so that broadcasts from the separate tunnel apps can reach it.
        if (Build.VERSION.SDK_INT >= 34) {
            context.registerReceiver(this.tunnelMsgRecevier, filter, null, null,
                    Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this.tunnelMsgRecevier, filter, null, null);
        }
        // Send broadcast message to tunnel app.
        Intent intent = new Intent(ACTION_TUNNEL_REQUEST);
        intent.putExtra(KEY_MSG_NAME, VAL_TUNNEL_STARTED);
        // Tells tunnel apps that this side can pass data files through a content URI, which each
        // app answers with its own file_provider flag when it registers.
        intent.putExtra(KEY_FILE_PROVIDER, true);
        // Lets packages that are in the stopped state receive the request as well.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendImplicitBroadcast(this.context, intent);

        // Set right after sending; the registrations come back later and asynchronously through
        // the receiver.
        setIsTunnelInstalled(true);
    }

    @Override
    public void unInstallTunnel(InterfaceManager interfaceManager) {
        Logger.d(TAG, "uninstall tunnel");
        // Remove all registered tunnel apps
        this.package2App.clear();
        this.interfaceManager = null;

        // The receiver must have been registered by installTunnel, since unregisterReceiver throws
        // for a receiver that is not registered.
        context.unregisterReceiver(tunnelMsgRecevier);
        this.tunnelMsgRecevier = null;
        setIsTunnelInstalled(false);
    }

    @Override
    public byte[] getLocalAppInfo() {
        if (this.package2App != null) {
            try {
                Set<String> pkgSet = this.package2App.keySet();
                JSONObject rootObj = new JSONObject();
                // Builds one key per package whose value is the app's JSON as a string rather than
                // a nested object, e.g. {"pkg":"{\"appPackageName\":\"pkg\",...}"}; a null entry
                // becomes the text null.
                for (String item : pkgSet) {
                    TunnelApp app = this.package2App.get(item);
                    rootObj.put(item, (app != null) ? app.toJSONObject().toString() : "null");
                }
                Logger.d(TAG, "app info: " + rootObj.toString());
                return rootObj.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.d(TAG, "app info: {}");
        // When serialization fails, the two bytes of an empty JSON object are returned, so the
        // peer always gets parseable JSON.
        return new byte[]{'{', '}'};
    }

    @Override
    public void setRemoteAppInfo(byte[] appInfo) {
        Logger.d(TAG, "enter setRemoteAppInfo");
        boolean isEmpty = true;
        // Only the top-level keys of the peer's JSON are used and their values are ignored; the
        // result is the set of packages registered on both sides.
        if (this.package2App != null && appInfo != null && appInfo.length > 0) {
            try {
                String jsonString = new String(appInfo, 0, appInfo.length,
                    StandardCharsets.UTF_8);
                JSONObject rootObj = new JSONObject(jsonString);
                Iterator<String> keys = rootObj.keys();
                ArrayList<TunnelApp> tunnelAppList = new ArrayList<>();
                String key;
                TunnelApp tunnelApp;
                while (keys.hasNext()) {
                    key = keys.next();
                    if (this.package2App.containsKey(key)) {
                        tunnelApp = this.package2App.get(key);
                        Logger.d(TAG, "add app " + tunnelApp.appPackageName);
                        // Apps are reported to the manager in the iteration order of the JSON
                        // keys, and a key not registered here is skipped.
                        this.interfaceManager.addOneTunnelApp(tunnelApp);
                        tunnelAppList.add(tunnelApp);
                    }
                }

                // Example: the peer lists three packages and one of them is registered here, so
                // the list holds one app, isEmpty is false and one backup starts.
                isEmpty = tunnelAppList.size() < 1;

                // Start the backups only after all matching apps have been added.
                for (TunnelApp localApp : tunnelAppList) {
                    Logger.d(TAG, "start to backup " + localApp.appPackageName);
                    // Each app deletes and recreates its own subdirectory under this root before
                    // its request is sent.
                    localApp.backupAppData(this.interfaceManager.getDataRootDir());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Add a null app when no tunnel app was added.
        if (isEmpty) {
            // The null entry tells the manager that no backup will start. It happens on null or
            // empty input, malformed JSON, or no shared package. An exception thrown after isEmpty
            // was computed does not add it.
            this.interfaceManager.addOneTunnelApp(null);
        }

        Logger.d(TAG, "exit setRemoteAppInfo");
    }

    @Override
    public boolean restoreOneApp(
            String packageName, String appDataDir, String dataFileName) {
        Logger.d(TAG, String.format(Locale.ENGLISH,
                "restore [%s] with data under [%s], dataFileName:[%s]",
                packageName, appDataDir, dataFileName));
        // false means no restore request was sent; true only means the request broadcast went out,
        // not that the restore succeeded.
        if (this.package2App == null || !package2App.containsKey(packageName)) {
            Logger.d(TAG, "failed in restoring " + packageName);
            return false;
        }
        package2App.get(packageName).restoreAppData(appDataDir, dataFileName);
        return true;
    }

    public void processTunnelMsg(Intent intent) {
        try {
            String msgName = intent.getStringExtra(KEY_MSG_NAME);
            Logger.d(TAG, "process message: " + msgName);
            // A message without a name throws a NullPointerException here, which the catch below
            // logs.
            if (msgName.equalsIgnoreCase(VAL_APP_REGISTER)) {
                processAppRegister(intent);
            } else if (msgName.equalsIgnoreCase(VAL_BACKUP_STATUS)) {
                updateBackupStatus(intent);
            } else if (msgName.equalsIgnoreCase(VAL_RESTORE_STATUS)) {
                updateRestoreStatus(intent);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /*********************************************************************************************
     *  Private Methods
     ********************************************************************************************/
    private void processAppRegister(Intent intent) {
        String packageName = intent.getStringExtra(KEY_PACKAGE_NAME);
        String appName = intent.getStringExtra(KEY_APP_NAME);
        // A package is accepted only once, and only if it has a receiver for
        // ACTION_TUNNEL_REQUEST, since every later request is sent explicitly to that package.
        if (packageName != null && this.package2App != null &&
            !this.package2App.containsKey(packageName) &&
            isTunnelPackage(packageName)) {
            Logger.d(TAG, String.format("register app: %s:%s", packageName, appName));
            TunnelApp tunnelApp = new TunnelApp(context);
            tunnelApp.appPackageName = packageName;
            tunnelApp.appDisplayName = appName;

            // Shares the manager so that the app can report its own status changes and timeouts.
            tunnelApp.interfaceManager = this.interfaceManager;
            this.package2App.put(packageName, tunnelApp);

            String appDescr = intent.getStringExtra(KEY_APP_DESCR);
            if (appDescr != null) {
                tunnelApp.appDescription = appDescr;
            }
            // Determine whether to use file provider for data operation.
            tunnelApp.supportFileProvider = intent.getBooleanExtra(KEY_FILE_PROVIDER, false);
            Logger.d(TAG, String.format(
                    "register app: %s->supportFileProvider:%s",
                    packageName, tunnelApp.supportFileProvider));

            String appVer = intent.getStringExtra(KEY_APP_VER);
            if (appVer != null) {
                tunnelApp.appVersion = appVer;
            }
            Logger.d(TAG, String.format("register app: %s->appVersion:%s",
                packageName, tunnelApp.appVersion));

            Logger.d(TAG, String.format("AppContext.tunnelAppMap.put(%s, %s)",
                packageName, tunnelApp.toString()));
            // Also published to AppContext.tunnelAppMap, which the clear calls in install and
            // uninstall do not empty.
            AppContext.tunnelAppMap.put(packageName, tunnelApp);

        } else {
            Logger.d(TAG, "failed in registering app " + packageName);
        }
    }

    private void updateBackupStatus(Intent intent) {
        String packageName = intent.getStringExtra(KEY_PACKAGE_NAME);
        // Status for a package that never registered is dropped; TunnelApp further drops status
        // that does not match its current action.
        if (packageName != null && this.package2App != null &&
            this.package2App.containsKey(packageName)) {
            Logger.d(TAG, "update backup status for " + packageName);
            TunnelApp app = this.package2App.get(packageName);
            app.updateBackupStatus(intent);
        }
    }

    private void updateRestoreStatus(Intent intent) {
        String packageName = intent.getStringExtra(KEY_PACKAGE_NAME);
        if (packageName != null && this.package2App != null &&
            this.package2App.containsKey(packageName)) {
            Logger.d(TAG, "update restore status for " + packageName);
            TunnelApp app = this.package2App.get(packageName);
            app.updateRestoreStatus(intent);
        }
    }

    private boolean isTunnelPackage(String packageName) {
        // Only installed packages that receive tunnel requests can register.
        Intent query = new Intent(ACTION_TUNNEL_REQUEST);
        // Restricting the query to one package makes it resolve only that package's receivers.
        query.setPackage(packageName);
        List<ResolveInfo> matches = context.getPackageManager()
            .queryBroadcastReceivers(query, 0);
        return matches != null && !matches.isEmpty();
    }

    private void sendImplicitBroadcast(Context context, Intent intent) {
        // Find all matching receivers and send each of them an explicit broadcast.
        List<ResolveInfo> matches = context.getPackageManager()
            .queryBroadcastReceivers(intent, 0);

        Logger.d(TAG, "matches tunnel app count: " +
            ((matches != null) ? matches.size() : "null"));

        if (matches != null) {
            for (ResolveInfo re : matches) {
                String packageName = re.activityInfo.applicationInfo.packageName;
                Logger.d(TAG, "matches tunnel app packageName: " + packageName);
                // Build explicit intent
                intent = new Intent(intent);
                intent.setPackage(packageName);
                context.sendBroadcast(intent);
                Logger.d(TAG, "sendBroadcast to tunnel app, packageName: " + packageName);
            }
        }
    }
}
