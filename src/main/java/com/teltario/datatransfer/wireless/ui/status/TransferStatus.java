/*
 * Tracks the progress shown for a transfer in three static lists of TransferStatusInfo rows, for
 * file categories, apps and system settings, and updates them from JSON messages and direct calls.
 * Each update walks a list and changes the first row whose item key matches: a package name for
 * apps, a content type read as an int otherwise. A row's transfer status holds a
 * TransferStatusInfo constant, a literal 0, or the done or important icon resource id, which the
 * counting queries compare against. App rows also carry a stage from 0 to 6 and an install status
 * string, and split circle progress into bands: data backup 0–10, transfer up to 80, 90 or 100,
 * restore 90–100.
 */
package com.teltario.datatransfer.wireless.ui.status;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.content.manager.AppManager;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferStatus {
    private static final String TAG = "TransferStatus";
    public static final int TRANSFER_WAITING = 0;
    public static final int TRANSFERRING = 1;
    public static final int TRANSFER_DONE = 2;
    /**
     * File category rows, keyed by content type; the file methods below match on getItemKeyToInt
     * and stop at the first hit, so a duplicated key leaves its later rows untouched. No locking
     * is done here; callers share these lists directly.
     */
    public static ArrayList<TransferStatusInfo> mFileTransferStatus = new ArrayList<>();
    /**
     * App rows, keyed by package name; every app method compares the incoming name with getItemKey
     * using equals on the incoming string.
     */
    public static ArrayList<TransferStatusInfo> mAppTransferStatus = new ArrayList<>();
    /**
     * System settings rows, keyed by content type like the file rows, and updated by the settings
     * and per-module progress methods further down.
     */
    public static ArrayList<TransferStatusInfo> mSettingsTransferStatus = new ArrayList<>();
    public static boolean mScreenLight = true;

    /**
     * Turns an app file offset from a JSON message into the matching row's circle progress and its
     * "sent/total" text. Messages without content_type return early; a missing or malformed field
     * elsewhere raises JSONException, which is printed and leaves the rows as they were.
     */
    public static void updateUI_ProgressApp(Context context, String jsonString) {

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.isNull("content_type")) return;
            int contentType = jsonObject.getInt("content_type");
            // Both current_file_offset and current_file_name must be present and non-null,
            // otherwise the message is ignored.
            if (contentType == Const.ContentType.APPLICATION &&
                    !jsonObject.isNull("current_file_offset") && !jsonObject.isNull("current_file_name")) {
                String conetnt_name = jsonObject.getString("current_file_name");

                for (int i = 0; i < mAppTransferStatus.size(); i++) {
                    TransferStatusInfo allstatus = mAppTransferStatus.get(i);
                    String packageName = allstatus.getItemKey();

                    int percent;
                    // The file name in the message is the package name used as the row key; the
                    // method returns right after the first matching row.
                    if (conetnt_name.equals(packageName)) {
                        long offset = jsonObject.getLong("current_file_offset");
                        float progress = 0F;

                        // The band depends on the working mode and on whether app data comes with
                        // the app. Example with offset 5 MB of a 10 MB size: mode 2 with data
                        // gives 10 + 45 = 55, mode 2 without data gives 50, any other mode gives
                        // 40.
                        if (AppContext.workingMode == 2) {
                            if (AppContext.appDataManager.getAPIVersion() > 0 && allstatus.getDataSize() > 0) {
                                // The first 10 points are left for appDataBackupProgress, which
                                // fills 0 to 10 before the file is sent.
                                progress = offset / (float) allstatus.getSize();
                                progress *= 90;
                                percent = 10 + (int) progress;
                            } else {
                                progress = offset / (float) allstatus.getSize();
                                progress *= 100;
                                percent = (int) progress;
                            }
                        } else {
                            // Outside mode 2 the transfer ends at 80, which is the value
                            // saveOneAppTransferCompletedStatus sets when the app arrives.
                            progress = offset / (float) allstatus.getSize();
                            progress *= 80;
                            percent = (int) progress;
                        }
                        allstatus.setCircleProgress(percent);
                        String transferSize = "\n" + Util.formatFileSize(offset) + "/" + Util.formatFileSize(allstatus.getSize());
                        // The stage is only raised to 2 from a lower stage and only once bytes
                        // have moved, so a row already at a later stage is never moved back.
                        if (offset > 0 && allstatus.getAppStatus() < 2) {
                            allstatus.setAppStatus(2);
                            allstatus.setTransferStatus(TransferStatusInfo.TRANSFER_DOING);
                        }
                        // The label is rebuilt on every message, so it always shows the latest
                        // offset against the row's total size.
                        if (allstatus.getDataSize() > 0) {
                            String strAppSize = context.getString(R.string.app_data_transfer_status_r) + transferSize;
                            allstatus.setCountPercent(strAppSize);
                        } else {
                            String strAppSize = context.getString(R.string.app_transfer_status_r) + transferSize;
                            allstatus.setCountPercent(strAppSize);
                        }
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks everything not finished as failed: apps through saveAllAppTransferCompletedStatus with
     * result 1, then file and settings rows.
     */
    public static void setAllFail() {
        saveAllAppTransferCompletedStatus(1);

        for (int i = 0; i < mFileTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mFileTransferStatus.get(i);
            // Rows already carrying the done icon keep it; in-progress, not-started and 0 statuses
            // all become the important icon.
            if (allstatus.getTransferStatus() != R.drawable.ic_asus_ic_done) {
                allstatus.setTransferStatus(R.drawable.ic_asus_ic_important);
            }
        }
        for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mSettingsTransferStatus.get(i);
            if (allstatus.getTransferStatus() != R.drawable.ic_asus_ic_done) {
                allstatus.setTransferStatus(R.drawable.ic_asus_ic_important);
            }
        }
    }

    /**
     * Records the final result of one content type, where result 0 means success; apps are handed
     * to saveAllAppTransferCompletedStatus, file and settings rows are found by content type.
     */
    public static void saveFileModuleResultStatus(Context context, int contentType, int result) {
        String countPercent = null;
        if (contentType == Const.ContentType.APPLICATION) {
            saveAllAppTransferCompletedStatus(result);
        } else if (Util.isFileModule(contentType)) {
            for (int i = 0; i < mFileTransferStatus.size(); i++) {
                TransferStatusInfo status = mFileTransferStatus.get(i);
                if (status.getItemKeyToInt() == contentType) {
                    if (result == 0) {
                        // For whole storage the text is set twice; only the last value, the row's
                        // total count followed by the storage label, stays on the row.
                        if (contentType == Const.ContentType.WHOLE_STORAGE) {
                            countPercent = status.getCountPercent();
                            status.setCountPercent(context.getString(R.string.whole_storage_0903));
                            countPercent = status.getTotalCount() + " " + context.getString(R.string.storage_data);
                            status.setCountPercent(countPercent);
                        } else {
                            // The plural item string is used above one item, so 0 or 1 uses the
                            // singular. Example: total count 5 and size 2 MB give the items string
                            // for 5, then "/" and the formatted 2 MB.
                            if (status.getTotalCount() > 1) {
                                countPercent = context.getString(R.string.items_r, status.getTotalCount()) + "/" + Util.formatFileSize(status.getSize());
                            } else {
                                countPercent = context.getString(R.string.item_r, status.getTotalCount()) + "/" + Util.formatFileSize(status.getSize());
                            }
                            status.setCountPercent(countPercent);
                        }
                        status.setTransferStatus(R.drawable.ic_asus_ic_done);
                    } else {
                        // A failed file row keeps its old count text and only switches to the
                        // important icon.
                        status.setTransferStatus(R.drawable.ic_asus_ic_important);
                    }
                    break;
                }
            }
        } else if (Util.isSystemSettingsModule(contentType)) {
            for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
                TransferStatusInfo status = mSettingsTransferStatus.get(i);
                if (status.getItemKeyToInt() == contentType) {
                    if (result == 0) {
                        status.setTransferStatus(R.drawable.ic_asus_ic_done);
                    } else {
                        status.setTransferStatus(R.drawable.ic_asus_ic_important);
                        // The first non-zero error is kept; a later failure for the same row does
                        // not overwrite it.
                        if (status.getErrorCode() == 0) {
                            status.setErrorCode(result);
                        }
                    }
                    break;
                }
            }
        } else if (contentType == Const.ContentType.APPLICATION) {
            saveAllAppTransferCompletedStatus(result);
        }
    }

    /**
     * Sets a file row's circle progress from a byte offset and returns it, or 0 when the type is
     * not a file module or no row matches. Example: offset 3 of size 4 gives 75.
     */
    public static int saveFileProgress(int contentType, long offset) {
        int progress = 0;
        if (Util.isFileModule(contentType)) {
            for (int i = 0; i < mFileTransferStatus.size(); i++) {
                TransferStatusInfo status = mFileTransferStatus.get(i);

                if (status.getItemKeyToInt() == contentType) {
                    // The float division makes a zero size give Infinity or NaN; the int cast
                    // turns these into Integer.MAX_VALUE or 0, and the clamp below brings the
                    // first back to 100.
                    progress = (int) ((float) offset / status.getSize() * 100);
                    if (progress > 100) {
                        progress = 100;
                    }
                    status.setCircleProgress(progress);
                    // An offset of 0 updates the circle but leaves the transfer status as it was.
                    if (offset > 0) {
                        status.setTransferStatus(TransferStatusInfo.TRANSFER_DOING);
                    }
                    break;
                }
            }
        }
        return progress;
    }

    /**
     * Updates a file row from a "count/total" string such as "3/12", which gives circle progress
     * 25 and the text "3/" plus the item string for 12.
     */
    public static void saveFileCount(Context context, int contentType, String percent) {
        if (Util.isFileModule(contentType)) {
            for (int i = 0; i < mFileTransferStatus.size(); i++) {
                TransferStatusInfo status = mFileTransferStatus.get(i);
                if (status.getItemKeyToInt() == contentType) {
                    String countPercent = null;
                    // This whole storage label is replaced below unless the row already shows the
                    // done or important icon.
                    if (contentType == Const.ContentType.WHOLE_STORAGE) {
                        countPercent = percent + " " + context.getString(R.string.storage_data);
                        status.setCountPercent(countPercent);
                    }
                    // Finished or failed rows are left alone, so a late count message cannot turn
                    // them back to in progress.
                    if (status.getTransferStatus() != R.drawable.ic_asus_ic_done
                            && status.getTransferStatus() != R.drawable.ic_asus_ic_important) {
                        // A string without "/" throws ArrayIndexOutOfBoundsException and a
                        // non-number throws NumberFormatException; neither is caught here.
                        Integer total = Integer.valueOf(percent.split("/")[1]);
                        int count = Integer.valueOf(percent.split("/")[0]);
                        // A total of 0 skips the circle update instead of dividing by zero; the
                        // text and status below are still written.
                        if (total > 0) {
                            int progress = count * 100 / total;
                            status.setCircleProgress(progress);
                        }

                        // Singular or plural follows the row's own total count, not the total
                        // parsed from the string.
                        if (status.getTotalCount() > 1) {
                            countPercent = count + "/" + context.getString(R.string.items_r, total);
                        } else {
                            countPercent = count + "/" + context.getString(R.string.item_r, total);
                        }
                        status.setCountPercent(countPercent);
                        status.setTransferStatus(TransferStatusInfo.TRANSFER_DOING);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Attaches an icon and file path to the first app row with this package name; setAppIcon
     * returns the row so the calls chain.
     */
    public static void saveAppIcon(String packageName, Drawable icon, String filePath) {
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            if (packageName.equals(appsStatus.getItemKey())) {
                appsStatus.setAppIcon(icon).setFilePath(filePath);
                break;
            }

        }

    }

    /**
     * Records that one app's package has arrived, parsing the AppInfo from the JSON and matching
     * its package name to a row.
     */
    public static void saveOneAppTransferCompletedStatus(Context context, int contentType, int result, String jsonString) {
        Logger.d(TAG, "saveOneAppTransferCompletedStatus" + jsonString);
        if (contentType == Const.ContentType.APPLICATION) {
            AppInfo info = AppInfo.fromJSONString(jsonString);
            String packageName = info.getPackageName();
            for (int i = 0; i < mAppTransferStatus.size(); i++) {
                TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
                if (packageName.equals(appsStatus.getItemKey())) {
                    // An AppManager is only built once a row matches, and is used below to read
                    // the icon from the received package.
                    AppManager appManager = new AppManager(context);
                    String countPercent = null;
                    // The finished label shows the full size alone, without the "sent/total" pair
                    // used during transfer.
                    String transferSize = "\n" + Util.formatFileSize(appsStatus.getSize());
                    info.getAppDataPath();
                    if (appsStatus.getDataSize() > 0) {
                        countPercent = context.getString(R.string.app_data_transfer_status_r) + transferSize;
                    } else {
                        countPercent = context.getString(R.string.app_transfer_status_r) + transferSize;
                    }
                    appsStatus.setCountPercent(countPercent);

                    // save icon
                    Drawable icon = appsStatus.getAppIcon();
                    // In target mode the icon is read from the package file named in the message;
                    // otherwise the icon already on the row is kept.
                    if (AppContext.isTargetMode()) {
                        String filePath = info.getPath();
                        icon = appManager.getApkIcon(filePath, packageName, false);
                    }

                    // Stage 3 and progress 80 are set whether the transfer worked or not, which
                    // ends the 0 to 80 band of the non-mode-2 path.
                    appsStatus.setAppStatus(3);
                    appsStatus.setCircleProgress(80);

                    if (result == 0) {
                        appsStatus.setFilePath(info.getPath())
                                .setCountPercent(countPercent)
                                .setAppIcon(icon)
                                .setTransferStatus(R.drawable.ic_asus_ic_done);
                    } else {
                        appsStatus.setFilePath(info.getPath()).setCountPercent(countPercent).setAppIcon(icon)
                                .setTransferStatus(R.drawable.ic_asus_ic_important);
                        // Unlike the settings rows, an app row's error code is overwritten by each
                        // failure.
                        appsStatus.setErrorCode(result);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Closes every app row still in progress or not started with result 0 as success; rows that
     * saveOneAppTransferCompletedStatus already marked done or important are skipped.
     */
    public static void saveAllAppTransferCompletedStatus(int result) {
        Logger.d(TAG, "saveAllAppTransferCompletedStatus:" + result);
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo status = mAppTransferStatus.get(i);

            if (status.getTransferStatus() == TransferStatusInfo.TRANSFER_DOING
                    || status.getTransferStatus() == TransferStatusInfo.TRANSFER_NOT_START) {
                if (result == 0) {
                    status.setTransferStatus(R.drawable.ic_asus_ic_done);
                    status.setCountPercent(Util.formatFileSize(status.getSize()));
                    // the row's text is drawn from the app status: sent (3), as
                    // saveOneAppTransferCompletedStatus sets it, unless an install moved it on
                    status.setAppStatus(Math.max(status.getAppStatus(), 3));
                } else {
                    // Failed rows are set to stage 3 outright, even if an install had moved them
                    // further.
                    status.setTransferStatus(R.drawable.ic_asus_ic_important);
                    status.setAppStatus(3);
                }
            }
        }

    }

    /**
     * Applies an install state string to an app row. With isChange the string is stored and
     * INSTALLED or INSTALL_FAIL set stage 6; any other string keeps the stage.
     */
    public static void saveAPKInstallStatus(Context context, String packageName, String status, int error_code, boolean isChange) {
        Logger.d(TAG, "saveAPKInstallStatus");
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            if (packageName.equals(appsStatus.getItemKey())) {
                Logger.d(TAG, "saveAPKInstallStatus" + appsStatus.getAppName() + ":" + appsStatus.getInstallStatus());
                if (isChange) {// change installStatus
                    appsStatus.setInstallStatus(status);
                    if (status.equals("INSTALLED")) {
                        appsStatus.setAppStatus(6);
                    } else if (status.equals("INSTALL_FAIL")) {
                        appsStatus.setAppStatus(6);
                        appsStatus.setTransferStatus(R.drawable.ic_asus_ic_important);
                    }

                } else {
                    // Without isChange, INSTALLED sets stage 4 without storing the string; WAITING
                    // stores it and sets stage 3; any other string stores it and sets stage 4, and
                    // INSTALL_FAIL also shows the important icon.
                    if (status.equals("INSTALLED")) {
                        appsStatus.setAppStatus(4);
                    } else {
                        appsStatus.setInstallStatus(status);
                        if (status.equals("WAITING")) {
                            appsStatus.setAppStatus(3);
                        } else {
                            appsStatus.setAppStatus(4);
                        }
                        if (status.equals("INSTALL_FAIL")) {
                            appsStatus.setTransferStatus(R.drawable.ic_asus_ic_important);
                        }
                    }
                }

                // Split apps get their icon read again from the stored file path once installed.
                if (status.equals("INSTALLED") && appsStatus.isSplitApp()) {
                    appsStatus.setAppIcon(new AppManager(context).getApkIcon(appsStatus.getFilePath(), packageName, true));
                }

                Logger.d(TAG, "saveAPKInstallStatus" + appsStatus.getAppName() + ":" + appsStatus.getInstallStatus());
                break;
            }
        }
    }


    /**
     * Returns the stage of the app row with this package name, or 0 when no row matches, which
     * cannot be told apart from a row reset to 0.
     */
    public static int getAPKInstallStatus(String packageName) {
        Logger.d(TAG, "getAPKInstallStatus");
        int ret = 0;
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);

            if (packageName.equals(appsStatus.getItemKey())) {
                ret = appsStatus.getAppStatus();
                break;
            }
        }
        return ret;
    }

    /**
     * Counts app rows that never got the done icon and never went past stage 3, meaning they did
     * not arrive and no install or restore step started.
     */
    public static int getFailAppCount() {
        Logger.d(TAG, "getFailAppCount");
        int ret = 0;
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            if (appsStatus.getTransferStatus() != R.drawable.ic_asus_ic_done && appsStatus.getAppStatus() <= 3) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Uses the same test as getFailAppCount, so the count should be read before this reset, after
     * which those rows show stage 0.
     */
    public static void resetAppStatus() {
        Logger.d(TAG, "resetAppStatus");
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            if (appsStatus.getTransferStatus() != R.drawable.ic_asus_ic_done && appsStatus.getAppStatus() <= 3) {
                appsStatus.setAppStatus(0);
            }
        }
    }

    /**
     * If any row is still in progress or not started, every app row, including finished ones, is
     * set to not started; with none pending nothing changes.
     */
    public static void setAllAppTransferStatusToNotTransfer() {
        Logger.d(TAG, "setAllAppTransferStatusToNotTransfer");
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            if (appsStatus.getTransferStatus() == TransferStatusInfo.TRANSFER_DOING
                    || appsStatus.getTransferStatus() == TransferStatusInfo.TRANSFER_NOT_START) {
                for (int j = 0; j < mAppTransferStatus.size(); j++) {
                    mAppTransferStatus.get(j).setTransferStatus(TransferStatusInfo.TRANSFER_NOT_START);
                }
                break;
            }
        }
    }

    /**
     * Counts rows whose install status string is INSTALL_FAIL, as set by saveAPKInstallStatus or
     * restoreAppDataFinish.
     */
    public static int getInstallFailAppCount() {
        Logger.d(TAG, "getInstallFailAppCount");
        int ret = 0;
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            if (appsStatus.getInstallStatus().equals("INSTALL_FAIL")) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Counts rows that arrived, by the done icon or a stage above 3, but whose install status is
     * not INSTALLED.
     */
    public static int getNotRestoredAppCount() {
        Logger.d(TAG, "getNotRestoredAppCount");
        int ret = 0;
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            Logger.d(TAG, appsStatus.getAppName() + ":" + appsStatus.getInstallStatus());
            if ((appsStatus.getTransferStatus() == R.drawable.ic_asus_ic_done || appsStatus.getAppStatus() > 3)
                    && !appsStatus.getInstallStatus().equals("INSTALLED")) {
                ret++;
            }
        }
        Logger.d(TAG, "getNotInstalledAppCount return " + ret);
        return ret;
    }

    /**
     * True when no row is both not INSTALLED and below stage 5; rows at stage 5 or 6 count as
     * handled, and an empty list gives true.
     */
    public static boolean isAllAppInstalled() {
        Logger.d(TAG, "isAllAppInstalled");
        int ret = 0;
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            if (!appsStatus.getInstallStatus().equals("INSTALLED")
                    && appsStatus.getAppStatus() < 5) {
                ret++;
            }
        }
        return ret <= 0;
    }

    /**
     * Same test as isAllAppInstalled, returning the number of rows instead of whether it is zero.
     */
    public static int installFailCount() {
        Logger.d(TAG, "installFailCount");
        int ret = 0;
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            if (!appsStatus.getInstallStatus().equals("INSTALLED")
                    && appsStatus.getAppStatus() < 5) {
                ret++;
            }
        }
        Logger.d(TAG, "installFailCount return " + ret);
        return ret;
    }

    /**
     * True when every app that arrived has a final install result, INSTALLED or INSTALL_FAIL; an
     * empty list or one with no arrived rows gives true.
     */
    public static boolean getAutoInstallCompleted() {
        Logger.d(TAG, "getAutoInstallCompleted");
        boolean ret = false;
        int count = 0;
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            if ((appsStatus.getTransferStatus() == R.drawable.ic_asus_ic_done || appsStatus.getAppStatus() > 3)
                    && !appsStatus.getInstallStatus().equals("INSTALLED")
                    && !appsStatus.getInstallStatus().equals("INSTALL_FAIL")) {
                count++;
            }
        }
        if (0 == count) {
            ret = true;
        }
        return ret;
    }

    /**
     * Counts file rows without the done icon, so rows still in progress count as failed along with
     * important ones, and puts the number into the failure string.
     */
    public static String getFileFailText(Context context) {
        Logger.d(TAG, "getFileFailText");

        int failCount = 0;
        for (int i = 0; i < mFileTransferStatus.size(); i++) {
            TransferStatusInfo status = mFileTransferStatus.get(i);
            if (status.getTransferStatus() != R.drawable.ic_asus_ic_done) {
                failCount++;
            }
        }

        return String.format(context.getString(R.string.transfer_file_fail_v2), failCount);
    }

    /**
     * Same count over the settings rows, formatted with the same string resource as the file text.
     */
    public static String getSystemSettingsFailText(Context context) {
        Logger.d(TAG, "getSystemSettingsFailText");

        int failCount = 0;
        for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
            TransferStatusInfo status = mSettingsTransferStatus.get(i);
            if (status.getTransferStatus() != R.drawable.ic_asus_ic_done) {
                failCount++;
            }
        }

        return String.format(context.getString(R.string.transfer_file_fail_v2), failCount);
    }

    /**
     * Sets stage 1 on the app whose package name is in the message; a parse failure is only
     * printed and the loop runs with the name as it stood.
     */
    public static void startBackAppData(String jsonString) {
        String packageName = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            packageName = jsonObject.getString("package_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mAppTransferStatus.get(i);
            if (packageName.equals(allstatus.getItemKey())) {
                allstatus.setAppStatus(1);
                break;
            }
        }
    }

    /**
     * Maps app data backup progress into the 0 to 10 band. Example: 3 of 4 bytes gives 7.5, cast
     * down to 7.
     */
    public static void appDataBackupProgress(String jsonString) {
        String packageName = "";
        long transferred = 0;
        long total_size = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            packageName = jsonObject.getString("package_name");
            transferred = jsonObject.getLong("transferred");
            total_size = jsonObject.getLong("total_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int percent = 0;
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mAppTransferStatus.get(i);
            if (packageName.equals(allstatus.getItemKey())) {
                // A total_size of 0 makes the float division give NaN or Infinity, which the int
                // cast turns into 0 or Integer.MAX_VALUE.
                float progress = transferred / (float) total_size;
                progress *= 10;
                percent = (int) progress;
                allstatus.setCircleProgress(percent);
                break;
            }
        }

    }

    /**
     * Sets stage 5 on the matching app row, the stage that hasAppDataRestoring looks for.
     */
    public static void startRestoreAppData(String jsonString) {
        String packageName = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            packageName = jsonObject.getString("package_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mAppTransferStatus.get(i);
            if (packageName.equals(allstatus.getItemKey())) {
                allstatus.setAppStatus(5);
                break;
            }
        }
    }

    /**
     * Maps app data restore progress into the 90 to 100 band. Example: 1 of 2 bytes gives 5, so
     * the circle shows 95.
     */
    public static void appDataRestoreProgress(String jsonString) {
        String packageName = "";
        long transferred = 0;
        long total_size = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            packageName = jsonObject.getString("package_name");
            transferred = jsonObject.getLong("transferred");
            total_size = jsonObject.getLong("total_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int percent = 0;
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mAppTransferStatus.get(i);
            if (packageName.equals(allstatus.getItemKey())) {
                float progress = transferred / (float) total_size;
                progress *= 10;
                percent = (int) progress;
                allstatus.setCircleProgress(90 + percent);
                break;
            }
        }
    }

    /**
     * Applies the final data restore result and sets stage 6. If package_name was read but result
     * is missing, result stays false and the row fails with the default error code 1.
     */
    public static void restoreAppDataFinish(String jsonString, Context context) {
        String packageName = "";
        boolean result = false;
        int error_code = 1;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            packageName = jsonObject.getString("package_name");
            result = jsonObject.getBoolean("result");
            if (jsonObject.has("error_code")) {
                error_code = jsonObject.getInt("error_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mAppTransferStatus.get(i);
            if (packageName.equals(allstatus.getItemKey())) {
                allstatus.setAppStatus(6);
                if (result) {
                    allstatus.setTransferStatus(R.drawable.ic_asus_ic_done);
                    allstatus.setInstallStatus("INSTALLED");
                    // The boolean passed to getApkIcon follows the row's split-app flag, so split
                    // and single packages are read differently.
                    if (allstatus.isSplitApp()) {
                        allstatus.setAppIcon(new AppManager(context).getApkIcon(allstatus.getFilePath(), packageName, true));
                    } else {
                        allstatus.setAppIcon(new AppManager(context).getApkIcon(allstatus.getFilePath(), packageName, false));
                    }
                } else {
                    allstatus.setErrorCode(error_code);
                    allstatus.setTransferStatus(R.drawable.ic_asus_ic_important);
                    allstatus.setInstallStatus("INSTALL_FAIL");
                }
                break;
            }
        }
    }

    /**
     * Brings an app row's data size in line with has_app_data from the message.
     */
    public static void updateAppInfo(String jsonString, Context context) {
        String packageName = "";
        int has_app_data = 0;
        long app_data_size = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            packageName = jsonObject.getString("package_name");
            has_app_data = jsonObject.getInt("has_app_data");
            // app_data_size is read only when has_app_data is positive, and through getLong, so
            // sizes beyond the int range are kept whole.
            if (has_app_data > 0) {
                app_data_size = jsonObject.getLong("app_data_size");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mAppTransferStatus.get(i);
            if (packageName.equals(allstatus.getItemKey())) {
                // Only zero and non-zero are switched: a row that already has a data size keeps it
                // even when the message carries a different one.
                if (has_app_data > 0 && allstatus.getDataSize() == 0) {
                    allstatus.setDataSize(app_data_size);
                } else if (has_app_data == 0 && allstatus.getDataSize() > 0) {
                    allstatus.setDataSize(0);
                }
                break;
            }
        }
    }

    /**
     * True when any app row is at a stage of 4 or more other than 6, which with the values set
     * here means 4 or 5.
     */
    public static boolean hasAppDataRestoring() {
        boolean hasRestoring = false;
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mAppTransferStatus.get(i);
            if (allstatus.getAppStatus() >= 4
                    && allstatus.getAppStatus() != 6) {
                hasRestoring = true;
                break;
            }
        }
        return hasRestoring;
    }

    /**
     * Puts a matching settings row of either module kind checked here back to status 0 as it
     * starts, whatever icon it held.
     */
    public static void systemSettingsStart(int contentType) {
        if (Util.isZenUIAppModule(contentType) || Util.isTunnelAppModule(contentType)) {
            for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
                TransferStatusInfo info = mSettingsTransferStatus.get(i);
                if (info.getItemKeyToInt() == contentType) {
                    info.setTransferStatus(0);
                    break;
                }
            }
        }
    }

    /**
     * Same start reset for file rows whose type passes the sub-page check.
     */
    public static void filesSubPageStart(int contentType) {
        if (Util.isFilesSubPageType(contentType)) {
            for (int i = 0; i < mFileTransferStatus.size(); i++) {
                TransferStatusInfo info = mFileTransferStatus.get(i);
                if (info.getItemKeyToInt() == contentType) {
                    info.setTransferStatus(0);
                    break;
                }
            }
        }
    }

    /**
     * Only INSTALL_FAIL is acted on here; any other status string leaves the settings row
     * unchanged.
     */
    public static void saveZenUIAPKInstallStatus(int contentType, String status) {
        Logger.d(TAG, "saveZenuiAPKInstallStatus");
        if (Util.isZenUIAppModule(contentType) && status.equals("INSTALL_FAIL")) {
            for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
                TransferStatusInfo info = mSettingsTransferStatus.get(i);
                if (info.getItemKeyToInt() == contentType) {
                    info.setTransferStatus(R.drawable.ic_asus_ic_important);
                    break;
                }
            }
        }
    }

    /**
     * Maps a module backup into the 0 to 10 band, as appDataBackupProgress does for apps, with the
     * same zero-total behavior.
     */
    public static void saveZenUIBackupProgress(String jsonString, int contentType) {
        if (Util.isZenUIAppModule(contentType)) {
            long transferred = 0;
            long total_size = 0;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                transferred = jsonObject.getLong("transferred");
                total_size = jsonObject.getLong("total_size");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int percent = 0;
            for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
                TransferStatusInfo info = mSettingsTransferStatus.get(i);
                if (info.getItemKeyToInt() == contentType) {
                    float progress = transferred / (float) total_size;
                    progress *= 10;
                    percent = (int) progress;
                    info.setCircleProgress(percent);
                    break;
                }
            }
        }
    }

    /**
     * Maps a module restore into the 90 to 100 band. Example: 3 of 10 bytes gives 3, so the circle
     * shows 93.
     */
    public static void saveZenUIRestoreProgress(String jsonString, int contentType) {
        if (Util.isZenUIAppModule(contentType)) {
            long transferred = 0;
            long total_size = 0;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                transferred = jsonObject.getLong("transferred");
                total_size = jsonObject.getLong("total_size");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int percent = 0;
            for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
                TransferStatusInfo info = mSettingsTransferStatus.get(i);
                if (info.getItemKeyToInt() == contentType) {
                    float progress = transferred / (float) total_size;
                    progress *= 10;
                    percent = (int) progress;
                    info.setCircleProgress(90 + percent);
                    break;
                }
            }
        }
    }

    /**
     * Sets the done or important icon from the result; a missing error_code falls back to 1 and,
     * unlike saveFileModuleResultStatus, overwrites any earlier code.
     */
    public static void saveZenUIRestoreFinishStatus(String jsonString, int contentType) {
        if (Util.isZenUIAppModule(contentType)) {
            boolean result = false;
            int error_code = 1;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                result = jsonObject.getBoolean("result");
                if (jsonObject.has("error_code")) {
                    error_code = jsonObject.getInt("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
                TransferStatusInfo info = mSettingsTransferStatus.get(i);
                if (info.getItemKeyToInt() == contentType) {
                    if (result) {
                        info.setTransferStatus(R.drawable.ic_asus_ic_done);
                    } else {
                        info.setErrorCode(error_code);
                        info.setTransferStatus(R.drawable.ic_asus_ic_important);
                    }
                    break;
                }
            }

        }
    }

    /**
     * Sets the circle progress straight from the message's percent, with no scaling or clamping; a
     * parse failure leaves it at 0.
     */
    public static void saveTunnelProgress(String jsonString, int contentType) {
        if (Util.isTunnelAppModule(contentType)) {
            int percent = 0;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                percent = jsonObject.getInt("percent");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
                TransferStatusInfo info = mSettingsTransferStatus.get(i);
                if (info.getItemKeyToInt() == contentType) {
                    // Any progress message sets the status back to 0, including on a row already
                    // showing the done or important icon.
                    if (info.getTransferStatus() != 0) {
                        info.setTransferStatus(0);
                    }
                    info.setCircleProgress(percent);
                    break;
                }
            }
        }
    }

    /**
     * Counts settings rows with the done icon; important rows are not counted.
     */
    public static int getSystemSettingsCompletedCounts() {
        int ret = 0;
        for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
            TransferStatusInfo info = mSettingsTransferStatus.get(i);
            if (info.getTransferStatus() == R.drawable.ic_asus_ic_done) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * True when every settings row shows the done or important icon, so failures count as
     * completed; an empty list gives true.
     */
    public static boolean allSystemSettingsCompleted() {
        boolean ret = true;
        for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
            TransferStatusInfo info = mSettingsTransferStatus.get(i);
            if (info.getTransferStatus() != R.drawable.ic_asus_ic_done
                    && info.getTransferStatus() != R.drawable.ic_asus_ic_important) {
                ret = false;
                break;
            }
            ret = true;
        }
        return ret;
    }


    /**
     * Same test as allSystemSettingsCompleted, over the same list.
     */
    public static boolean isSystemSettingsCompleted() {
        boolean ret = true;
        for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
            TransferStatusInfo info = mSettingsTransferStatus.get(i);

            if (info.getTransferStatus() != R.drawable.ic_asus_ic_done
                    && info.getTransferStatus() != R.drawable.ic_asus_ic_important) {
                ret = false;
                break;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * True when every file row shows the done or important icon; an empty list gives true.
     */
    public static boolean isFilesCompleted() {
        boolean ret = true;
        for (int i = 0; i < mFileTransferStatus.size(); i++) {
            TransferStatusInfo fileInfo = mFileTransferStatus.get(i);
            if (fileInfo.getTransferStatus() != R.drawable.ic_asus_ic_done
                    && fileInfo.getTransferStatus() != R.drawable.ic_asus_ic_important) {
                ret = false;
                break;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Largest content type among settings rows, or 0 when the list is empty or no key is above 0.
     */
    public static int getSystemSettingsMaxContentType() {
        int type = 0;
        for (int i = 0; i < mSettingsTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mSettingsTransferStatus.get(i);
            if (allstatus.getItemKeyToInt() > type) {
                type = allstatus.getItemKeyToInt();
            }
        }
        return type;
    }

    /**
     * Largest content type among file rows, with the same 0 result for an empty list.
     */
    public static int getFilesMaxContentType() {
        int type = 0;
        for (int i = 0; i < mFileTransferStatus.size(); i++) {
            TransferStatusInfo allstatus = mFileTransferStatus.get(i);
            if (allstatus.getItemKeyToInt() > type) {
                type = allstatus.getItemKeyToInt();
            }
        }
        return type;
    }

    /**
     * Counts file rows with the done icon; rows marked important are not counted.
     */
    public static int getFileCompletedCounts() {
        int fileCompletedCount = 0;
        for (int i = 0; i < mFileTransferStatus.size(); i++) {
            TransferStatusInfo fileInfo = mFileTransferStatus.get(i);
            if (fileInfo.getTransferStatus() == R.drawable.ic_asus_ic_done) {
                fileCompletedCount++;
            }
        }
        return fileCompletedCount;
    }


    /**
     * Same test as isFilesCompleted over the file rows.
     */
    public static boolean allFileCompleted() {
        boolean ret = true;
        for (int i = 0; i < mFileTransferStatus.size(); i++) {
            TransferStatusInfo fileInfo = mFileTransferStatus.get(i);
            if (fileInfo.getTransferStatus() != R.drawable.ic_asus_ic_done
                    && fileInfo.getTransferStatus() != R.drawable.ic_asus_ic_important) {
                ret = false;
                break;
            }
            ret = true;
        }
        return ret;
    }

    //=================== app size ======================

    public static void saveAppTransferredSize(String jsonString, Context context) {
        // Adds a message's offset to an app row's transferred byte total, so each message carries
        // the bytes sent since the last one.
        String packageName = "";
        long offset = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // total_size is read but not kept; if it is missing, getLong throws before
            // package_name is read and the rest of the parse is skipped.
            offset = jsonObject.getLong("offset");
            jsonObject.getLong("total_size");
            packageName = jsonObject.getString("package_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < mAppTransferStatus.size(); i++) {
            TransferStatusInfo appsStatus = mAppTransferStatus.get(i);
            if (packageName.equals(appsStatus.getItemKey())) {
                // Example: a stored 4 MB plus an offset of 1 MB gives 5 MB, shown as "5 MB/" and
                // the row's size.
                long transferedSize = getTransferredSize(appsStatus.getTransferredSize(), offset);
                appsStatus.setTransferredSize(transferedSize);
                String transferSize = "\n" + Util.formatFileSize(transferedSize) + "/" + Util.formatFileSize(appsStatus.getSize());

                // The label and stage are only set on the first message that moves a row from
                // below stage 2; later messages update the stored total but not the text.
                if (appsStatus.getAppStatus() < 2) {
                    appsStatus.setAppStatus(2);
                    appsStatus.setTransferStatus(TransferStatusInfo.TRANSFER_DOING);

                    if (appsStatus.getDataSize() > 0) {
                        String strAppSize = context.getString(R.string.app_data_transfer_status_r) + transferSize;
                        appsStatus.setCountPercent(strAppSize);
                    } else {
                        String strAppSize = context.getString(R.string.app_transfer_status_r) + transferSize;
                        appsStatus.setCountPercent(strAppSize);
                    }
                }
                break;
            }
        }
    }

    /**
     * Plain long addition; a sum beyond the long range wraps around with no check.
     */
    private static long getTransferredSize(long transferedSize, long offset) {
        return transferedSize + offset;
    }

}
