/*
 * Finds apps on this device that expose an activity for the com.teltario.datatransfer action and
 * category, filters them, and collects per-package data sizes or names and descriptions through
 * callbacks from AppContext.appDataManager. In the size flow, prepareZenUIAppAndData builds the
 * app list, seeds mAppDataInfoMap with one pending entry (status -1) per package, registers a
 * listener and sends one request per package. When no entry is still pending, zenUIAppPrepareDone
 * merges the results into AppContext.zenUIAppInfoMap and posts MSG_PREPARE_ZUI_APP_DONE.
 * queryZenUIAppNameAndDesc follows the same seed, listen and request pattern with action 4 on a
 * new thread, polling a flag until it is done. Both flows share mAppDataInfoMap, so each clears it
 * before seeding.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.appdata.AppDataInfoListener;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.config.BlackListConfig;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stream-style members (initRead, read, write, counts, module info) return fixed values; the
 * class is driven through prepareZenUIAppAndData and queryZenUIAppNameAndDesc instead.
 */
public class ZenUIAppManager extends com.teltario.datatransfer.wireless.content.manager.BaseContentManager {

    public static final String TAG = "ZenUIAppManager";
    public static final String BLACK_APP_RULE_STAR = "*";

    /**
     * Package names found by loadZenUIAppList; cleared and refilled on each load and read by both
     * the size flow and the name/description flow.
     */
    private List<String> mZenUIAppList = new ArrayList<>();
    /**
     * Stays null until prepareZenUIAppAndData passes its blacklist and API-version gate, which is
     * why zenUIAppPrepareDone checks it for null before use.
     */
    private ArrayList<AppInfo> mZenUIAppInfoList = null;
    /**
     * Set to true only by zenUIAppNameAndDescPrepareDone and reset by queryZenUIAppNameAndDesc,
     * whose loop polls it.
     */
    private boolean isZenUIAppNameAndDescPrepareDone = false;

    private Context mContext = null;
    /**
     * Receives MSG_PREPARE_ZUI_APP_DONE; while it is null, zenUIAppPrepareDone posts nothing.
     */
    private Handler mMsgHandler = null;

    /**
     * Keyed by package name. The synchronized wrapper covers single calls, but the listener also
     * locks on the map itself so that an entry update and the following all-done scan happen as
     * one step.
     */
    private Map<String, AppDataInfo> mAppDataInfoMap = Collections.synchronizedMap(new HashMap<String, AppDataInfo>());

    public ZenUIAppManager(Context context) {
        mContext = context;
    }

    @Override
    public boolean isSupport() {
        // Needs both the feature flag and a local backup API version of at least 2;
        // prepareZenUIAppAndData additionally checks the remote side's version.
        return AppContext.isZenUIAppEnabled() && (AppContext.appDataManager.queryAPIVersion() >= 2);
    }

    @Override
    public int initRead() {
        return 0;
    }

    @Override
    public Object read() {
        return null;
    }

    @Override
    public int unInitRead() {
        return 0;
    }

    @Override
    public byte write(byte[] data) {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void setCount(int count) {
    }

    @Override
    public ModuleInfo getModuleInfo(InterfaceModuleManager impl) {
        return null;
    }

    /**
     * Registers a listener on the shared appDataManager that routes each callback by its action
     * code, updates the matching seeded entry, and fires the matching completion step once nothing
     * of that action is still pending.
     */
    private void initAppDataCallback() {
        AppContext.appDataManager.setAppDataInfoListener(new AppDataInfoListener() {
            @Override
            public void appDataInfoChanged(AppDataInfo appDataInfo) {
                // action 1: data size query, action 4: name and description query
                if (appDataInfo.getPackageAction() == 1) {
                    try {
                        synchronized (mAppDataInfoMap) {
                            // A callback for a package that was never seeded finds no entry and
                            // changes nothing, but the completion check below still runs.
                            AppDataInfo currAppDataInfo = mAppDataInfoMap.get(appDataInfo.getPackageName());
                            if (currAppDataInfo != null) {
                                // AppDataInfo.clone receives the callback object and the stored
                                // entry, and the entry is then put back under its own package
                                // name.
                                AppDataInfo.clone(appDataInfo, currAppDataInfo);
                                mAppDataInfoMap.put(currAppDataInfo.getPackageName(), currAppDataInfo);
                            }

                            // For example, with three packages seeded, this stays false until the
                            // callback for the third changes that entry's status from -1.
                            if (isAllAppGetSizeCallBackEnd()) {
                                // Releases the listener lock claimed in asyncGetZenUIAppData, so
                                // another caller waiting there can take over appDataManager.
                                AppContext.appDataManager.setListenerLocked(false);
                                zenUIAppPrepareDone();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d(TAG, "setAppDataSizeCallBack Exception: " + e.toString());
                    }
                } else if (appDataInfo.getPackageAction() == 4) {
                    try {
                        synchronized (mAppDataInfoMap) {
                            AppDataInfo currAppDataInfo = mAppDataInfoMap.get(appDataInfo.getPackageName());
                            if (currAppDataInfo != null) {
                                AppDataInfo.clone(appDataInfo, currAppDataInfo);
                                mAppDataInfoMap.put(currAppDataInfo.getPackageName(), currAppDataInfo);
                            }
                            // The name/description flow never claims the listener lock, so there
                            // is nothing to release here; it only sets the flag that
                            // queryZenUIAppNameAndDesc is waiting on.
                            if (isAllAppGetNameAndDescCallBackEnd()) zenUIAppNameAndDescPrepareDone();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d(TAG, "setAppNameAndDescCallBack Exception: " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Blocks the caller until every name/description callback has arrived, then returns the shared
     * map itself rather than a copy, so a later query or prepare that clears the map also changes
     * what the caller holds.
     */
    public Map<String, AppDataInfo> queryZenUIAppNameAndDesc() {
        loadZenUIAppList();
        mAppDataInfoMap.clear();
        // Reset before the worker thread starts so the loop below cannot see a true left over from
        // an earlier query.
        isZenUIAppNameAndDescPrepareDone = false;

        (new Thread(new Runnable() {
            @Override
            public void run() {
                asyncGetZenUIAppNameAndDesc();
            }
        })).start();

        // Checks every 200 ms. An interrupt is logged and the loop keeps going, so the method
        // returns only once the flag is set.
        while (!isZenUIAppNameAndDescPrepareDone) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return mAppDataInfoMap;
    }

    /**
     * Entry point of the size flow. Completion is always reported through zenUIAppPrepareDone,
     * either right here or later from the listener, and that step posts to msgHandler.
     */
    public void prepareZenUIAppAndData(Handler msgHandler) {
        mMsgHandler = msgHandler;

        // If either device's model is blacklisted or either side's backup API is below 2, the flow
        // finishes at once. On a first call mZenUIAppInfoList is still null, so an empty
        // zenUIAppInfoMap is published.
        if (BlackListConfig.isBlackAppDataDevice(Build.MODEL)
                || BlackListConfig.isBlackAppDataDevice(AppContext.remoteDeviceInfo.getModel())
                || (AppContext.appDataManager.queryAPIVersion() < 2)
                || (AppContext.remoteDeviceInfo.getBackupServiceAPIVersion() < 2)) {
            zenUIAppPrepareDone();
        } else {
            mZenUIAppInfoList = getZenUIAppInfoList();
            if (mZenUIAppInfoList.size() > 0) {
                asyncGetZenUIAppData(mZenUIAppInfoList);
            } else {
                zenUIAppPrepareDone();
            }
        }
    }

    /**
     * Seeds one pending entry per non-blacklisted package with action 1 and status -1, claims the
     * listener lock, registers the callback and requests one size per package.
     */
    private void asyncGetZenUIAppData(ArrayList<AppInfo> appInfoList) {
        mAppDataInfoMap.clear();
        AppDataInfo appDataInfo;

        for (AppInfo appInfo : appInfoList) {
            if (!BlackListConfig.isInBlackAppDataList(appInfo.getPackageName())) {
                appDataInfo = new AppDataInfo();
                appDataInfo.setPackageName(appInfo.getPackageName());
                appDataInfo.setPackageStatus(-1);
                appDataInfo.setPackageAction(1);
                mAppDataInfoMap.put(appInfo.getPackageName(), appDataInfo);
            } else {
                Logger.d(TAG, String.format("package [%s] is in Black App List!", appInfo.getPackageName()));
            }
        }

        // If every package was blacklisted there is nothing to wait for, so the flow completes
        // directly.
        if (mAppDataInfoMap.size() > 0) {
            // While holding listenerLockedMutex, checks every 500 ms until the listener lock is
            // free and then claims it, so the check and the claim happen under the same monitor.
            synchronized (AppContext.appDataManager.listenerLockedMutex) {
                while (AppContext.appDataManager.isListenerLocked()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                AppContext.appDataManager.setListenerLocked(true);
            }

            // The listener is registered after the map is seeded and before any request is sent,
            // so every reply finds its pending entry.
            initAppDataCallback();

            for (AppDataInfo temp : mAppDataInfoMap.values()) {
                AppContext.appDataManager.getOnePackageSize(temp.getPackageName(), true);
            }
        } else {
            zenUIAppPrepareDone();
        }
    }

    /**
     * Name/description counterpart of asyncGetZenUIAppData, run on the thread started by
     * queryZenUIAppNameAndDesc. It does not apply the app-data blacklist and does not take the
     * listener lock.
     */
    private void asyncGetZenUIAppNameAndDesc() {
        mAppDataInfoMap.clear();
        AppDataInfo appDataInfo;
        for (String packageName : mZenUIAppList) {
            appDataInfo = new AppDataInfo();
            appDataInfo.setPackageName(packageName);
            appDataInfo.setPackageStatus(-1);
            appDataInfo.setPackageAction(4);
            mAppDataInfoMap.put(packageName, appDataInfo);
        }

        if (mAppDataInfoMap.size() > 0) {
            initAppDataCallback();
            for (AppDataInfo temp : mAppDataInfoMap.values()) {
                AppContext.appDataManager.getNameAndDesc(temp.getPackageName());
            }
        }
        else zenUIAppNameAndDescPrepareDone();
    }

    private void zenUIAppNameAndDescPrepareDone() {
        isZenUIAppNameAndDescPrepareDone = true;
    }

    /**
     * Resets the app data transport and rebuilds AppContext.zenUIAppInfoMap from the collected
     * sizes, names and descriptions, keeping only apps that the remote device holds at the same or
     * a newer version.
     */
    private void zenUIAppPrepareDone() {
        AppContext.resetAppDataTransport();
        AppInfo appInfo;
        AppDataInfo appDataInfo;
        // Cleared on every run so the map holds only apps that qualify in this run.
        AppContext.zenUIAppInfoMap.clear();
        if (mZenUIAppInfoList != null) {
            for (int index = 0; index < mZenUIAppInfoList.size(); index++) {
                appInfo = mZenUIAppInfoList.get(index);
                appDataInfo = mAppDataInfoMap.get(appInfo.getPackageName());
                // Apps that have no entry, such as those skipped by the app-data blacklist, are
                // left out.
                if (appDataInfo != null) {
                    appInfo.setAppDataSize(appDataInfo.getPackageSize());
                    appInfo.setAppName(appDataInfo.getAppName());
                    appInfo.setAppDescription(appDataInfo.getAppDesc());

                    // Reloads the icon; if the package has since disappeared, the error is logged
                    // and the icon set in getZenUIAppInfoList is kept.
                    try {
                        PackageManager pm = mContext.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(appInfo.getPackageName(), 0);
                        appInfo.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // An empty string means the remote device does not list the package, and such
                    // apps are not added.
                    String remoteAppVersionCode = getRemoteAppVersionCode(appInfo.getPackageName());
                    if (!remoteAppVersionCode.isEmpty()) {
                        Logger.d(TAG, String.format("compare version for %s => [%s] : [%s]",
                                appInfo.getPackageName(), appInfo.getVersionCode(), remoteAppVersionCode));

                        // Version codes are stored as decimal strings and parsed here. For
                        // example, local "120" against remote "125" passes because 120 <= 125,
                        // while local "130" would not.
                        if (Integer.valueOf(appInfo.getVersionCode()) <= Integer.valueOf(remoteAppVersionCode)) {
                            // weather apps only qualify when both versions are on the same side of 1800000000
                            if (!appInfo.getPackageName().contains("weather")
                                    || ((Integer.valueOf(appInfo.getVersionCode()) < 1800000000
                                    && Integer.valueOf(remoteAppVersionCode) < 1800000000)
                                    || (Integer.valueOf(appInfo.getVersionCode()) > 1800000000
                                    && Integer.valueOf(remoteAppVersionCode) > 1800000000))) {
                                // Reached for non-weather packages, and for weather packages whose
                                // two versions lie on the same side of 1800000000. For example,
                                // local 1799999999 against remote 1800000001 is excluded, and a
                                // value of exactly 1800000000 falls on neither side, so it
                                // excludes the app too.
                                appInfo.setOnlyRestoreAppData(true);
                                AppContext.zenUIAppInfoMap.put(appInfo.getPackageName(), appInfo);
                            }
                        }
                    }
                }
            }
        }

        if (mMsgHandler != null) {
            Message.obtain(mMsgHandler, Const.HANDLER_MSG.MSG_PREPARE_ZUI_APP_DONE.ordinal()).sendToTarget();
        }
    }

    /**
     * Returns true for an empty map and ignores entries of other actions, so only pending size
     * requests (action 1, status -1) hold completion back.
     */
    private boolean isAllAppGetSizeCallBackEnd() {
        for (AppDataInfo temp : mAppDataInfoMap.values()) {
            if (temp.getPackageAction() == 1
                    && temp.getPackageStatus() == -1) return false;
        }
        return true;
    }

    /**
     * Same check for name/description requests (action 4); an empty map counts as done.
     */
    private boolean isAllAppGetNameAndDescCallBackEnd() {
        for (AppDataInfo temp : mAppDataInfoMap.values()) {
            if (temp.getPackageAction() == 4
                    && temp.getPackageStatus() == -1) return false;
        }
        return true;
    }

    /**
     * Returns the first non-null component among activity, service and provider, or null, which
     * makes the caller skip that entry.
     */
    private ComponentInfo getComponentInfo(ResolveInfo resolveInfo) {
        if (resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo;
        }
        if (resolveInfo.serviceInfo != null) {
            return resolveInfo.serviceInfo;
        }
        if (resolveInfo.providerInfo != null) {
            return resolveInfo.providerInfo;
        }
        return null;
    }

    /*
          get zen UI App List
     */
    private void loadZenUIAppList() {
        // Cleared first so repeated loads do not pile up names; within one load, a package
        // exposing several matching activities is added once per activity.
        mZenUIAppList.clear();
        Intent zuiListIntent = new Intent("com.teltario.datatransfer", null);
        zuiListIntent.addCategory("com.teltario.datatransfer");
        PackageManager pckManager = mContext.getPackageManager();
        // A ZenUI app is any package that exposes an activity for the com.teltario.datatransfer action
        // and category.
        List<ResolveInfo> resolveInfoList = pckManager.queryIntentActivities(zuiListIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            ComponentInfo componentInfo = getComponentInfo(resolveInfo);
            if (componentInfo != null) {
                Logger.d(TAG, "One ZenUI APP: " + componentInfo.packageName);
                // Uses the context-based ZenUI blacklist, which is separate from the
                // isInBlackAppList check applied later in getZenUIAppInfoList.
                if (!BlackListConfig.isBlackZenuiApp(mContext, componentInfo.packageName)) {
                    mZenUIAppList.add(componentInfo.packageName);
                }
            }
        }
    }

    /**
     * Builds an AppInfo for each listed package that passes the filters below. The blacklist
     * configuration is loaded first, so the blacklist checks in loadZenUIAppList and in this loop
     * use it.
     */
    private ArrayList<AppInfo> getZenUIAppInfoList() {
        ArrayList<AppInfo> appInfoList = new ArrayList<>();
        BlackListConfig.loadBlackListConfigure(mContext);

        loadZenUIAppList();

        PackageManager pm = mContext.getPackageManager();
        // One try block covers the whole loop, so an exception such as NameNotFoundException for a
        // package removed meanwhile ends the scan and returns the apps gathered up to that point.
        try {
            for (String zuiPackageName : mZenUIAppList) {
                ApplicationInfo info = pm.getApplicationInfo(zuiPackageName, 0);

                //ignore this app itself
                if (info.packageName.equals(mContext.getPackageName())) {
                    continue;
                }

                //ignore black list apps
                boolean isBlackApp = BlackListConfig.isInBlackAppList(info.packageName);
                if (isBlackApp) {
                    Logger.d(TAG, info.packageName + " is Black List App, ignore!");
                    continue;
                }

                //ignore tunnel apps
                if (AppContext.tunnelAppMap.get(info.packageName) != null) {
                    Logger.d(TAG, info.packageName + " is Tunnel App, ignore!");
                    continue;
                }

                if (mZenUIAppList.contains(info.packageName)) {
                    Logger.d(TAG, info.packageName + " is ZenUIApp");
                    int flag = pm.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES).applicationInfo.flags;
                    // FLAG_STOPPED marks an app in the stopped state, and such apps are skipped.
                    boolean isForceStopped = (flag & ApplicationInfo.FLAG_STOPPED) != 0;
                    Logger.d(TAG, String.format("%s App is force stopped: %s ", info.packageName, isForceStopped));
                    if (isForceStopped) continue;

                    // Skipping apps the remote device does not report means every listed app has a
                    // remote version code for the later comparison in zenUIAppPrepareDone.
                    if (getRemoteAppVersionCode(info.packageName).isEmpty()) {
                        Logger.d(TAG, info.packageName + " is not exist in Target Device, ignore it!");
                        continue;
                    }

                    // String.valueOf turns a null installer into the text "null", so the equals
                    // checks below do not throw.
                    String installedPakcage = String.valueOf(pm.getInstallerPackageName(info.packageName));
                    boolean isInstalledByGooglePlay = installedPakcage.equals("com.android.vending") || installedPakcage.equals("com.google.android.feedback");
                    boolean isSystemApp = Util.isSystemApp(mContext, info.packageName);
                    PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
                    AppInfo appInfo = new AppInfo();

                    appInfo.setPackageName(info.packageName);
                    appInfo.setName(info.loadLabel(pm).toString());
                    appInfo.setPath(info.sourceDir);
                    appInfo.setSize(new File(info.sourceDir).length());
                    appInfo.setVersionName(packageInfo.versionName);
                    // Stored as a decimal string, which zenUIAppPrepareDone parses back with
                    // Integer.valueOf.
                    appInfo.setVersionCode(String.valueOf(packageInfo.versionCode));
                    appInfo.setIcon(info.loadIcon(pm));
                    appInfo.setSystemApp(isSystemApp);
                    // Always false here, because blacklisted apps were skipped earlier in the
                    // loop.
                    appInfo.setBlackListApp(isBlackApp);
                    appInfo.setInstalledByGooglePlay(isInstalledByGooglePlay);
                    appInfoList.add(appInfo);
                    Logger.d(TAG, "get Zen UI App [" + info.packageName + "] info : " + appInfo.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getZenUIAppInfoList Exception" + e.toString());
        }

        Logger.d(TAG, "getZenUIAppInfoList, count = " + appInfoList.size());
        return appInfoList;
    }

    /**
     * Looks the package up in the remote device's app map; both callers treat the empty string as
     * "not on the remote device".
     */
    private String getRemoteAppVersionCode(String packageName) {
        AppInfo appInfo = AppContext.remoteDeviceInfo.getAppInfoMap().get(packageName);
        return (appInfo != null) ? appInfo.getVersionCode() : "";
    }
}
