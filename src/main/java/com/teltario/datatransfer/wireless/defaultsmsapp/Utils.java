/*
 * Static helpers for taking and returning the default SMS role around a message transfer. Before a
 * takeover, the package that holds the role is saved to a file in the app's files directory, and
 * getOriginalSmsAppPackage reads it back for the restore paths, falling back to MESSAGE_APP_NAME
 * when the file is missing. Role changes go either through the system change-default prompt or as
 * broadcasts to the settings package. Two process-wide static flags record whether this app set
 * itself as default and whether an SMS transfer is running; both start false in each new process.
 */
package com.teltario.datatransfer.wireless.defaultsmsapp;

import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.Telephony;

import com.quanonix.adtres.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class Utils {
    private final static String TAG = "Utils";
    private static final String ORIGINAL_SMS_APP_FILE_NAME = "originalfilename";
    private static boolean TRANSFERRING_SMS = false;

    private static boolean isSetAsDefaultSMSAppBySelf = false;

    public static boolean isSetAsDefaultSMSAppBySelf() {
        Logger.d(TAG, "isIsSetAsDefaultSMSAppBySelf: " + Utils.isSetAsDefaultSMSAppBySelf);
        return Utils.isSetAsDefaultSMSAppBySelf;
    }

    public static void setAsDefaultSMSAppBySelf(boolean isSetAsDefaultSMSAppBySelf) {
        Logger.d(TAG, "setIsSetAsDefaultSMSAppBySelf: " + isSetAsDefaultSMSAppBySelf);
        Utils.isSetAsDefaultSMSAppBySelf = isSetAsDefaultSMSAppBySelf;
    }

    public static final String SETTINGS_PACKAGE = "com.android.settings";
    public static final String MESSAGE_APP_NAME = "com.teltario.message";

    public static final String ACTION_SET_AS_DEFAULT_MESSAGING_APP =
            "com.quanonix.datatransfer.ACTION_SET_AS_DEFAULT_MESSAGING_APP";

    public static final String ACTION_RESTORE_DEFAULT_MESSAGING_APP =
            "com.quanonix.datatransfer.ACTION_RESTORE_DEFAULT_MESSAGING_APP";

    /**
     * Saves the current default first, so a later restore can read it back. The broadcast is
     * limited to the settings package and names this app as sender.
     */
    public static void seAsDefaultMessagingAppByASUSSettings(Context context) {
        Logger.d(TAG, "seAsDefaultMessagingAppByASUSSettings");
        saveOriginalSmsAppPackage(context);
        Intent settingIntent = new Intent(ACTION_SET_AS_DEFAULT_MESSAGING_APP);
        settingIntent.setPackage(SETTINGS_PACKAGE);
        settingIntent.putExtra("sender", context.getPackageName());
        context.sendBroadcast(settingIntent);
    }

    /**
     * Sends the saved original package, or MESSAGE_APP_NAME when none was saved, for the settings
     * package to restore.
     */
    public static void restoreDefaultMessagingAppByASUSSettings(Context context) {
        Logger.d(TAG, "restoreDefaultMessagingAppByASUSSettings");
        Intent intent = new Intent(ACTION_RESTORE_DEFAULT_MESSAGING_APP);
        intent.setPackage(SETTINGS_PACKAGE);
        intent.putExtra("sender", context.getPackageName());
        intent.putExtra("original_messaging_app_package", getOriginalSmsAppPackage(context));
        context.sendBroadcast(intent);
    }

    /**
     * Both version checks always return true, so every branch they guard runs on any device.
     */
    public static boolean hasKitKat() {
        return true;
    }

    public static boolean hasJellyBeanMR2() {
        return true;
    }

    /**
     * Falls back to MESSAGE_APP_NAME when the saved name is empty or not installed. For example, a
     * saved package that has since been uninstalled fails checkPackage, and the fallback is
     * requested instead.
     */
    public static void resetDefaultSmsApp(Context context) {
        Logger.i(TAG, "enter function resetDefaultSmsApp");

        String originalSMSAppName = getOriginalSmsAppPackage(context);
        if (originalSMSAppName == null || originalSMSAppName.isEmpty()
                || !Utils.checkPackage(context, originalSMSAppName)) {
            originalSMSAppName = Utils.MESSAGE_APP_NAME;
        }
        Logger.i(TAG, "original sms app name is " + originalSMSAppName);
        Utils.setDefaultSmsApp(context, originalSMSAppName);

        Logger.i(TAG, "exit function resetDefaultSmsApp");
    }


    /**
     * On Android 10 and later the answer comes from the SMS role; earlier versions compare the
     * system default package with this app's package. An exception, such as a missing role
     * service, returns true.
     */
    public static boolean isDefaultSmsApp(Context mContext) {
        try {
            if (hasKitKat()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    RoleManager roleManager;
                    roleManager = (RoleManager) mContext.getApplicationContext().getSystemService(Context.ROLE_SERVICE);
                    Logger.d(TAG, "is RoleHeld[ROLE_SMS]: "
                            + roleManager.isRoleHeld(RoleManager.ROLE_SMS));
                    return roleManager.isRoleHeld(RoleManager.ROLE_SMS);
                } else {
                    String myPackageName = mContext.getPackageName();
                    String defaultPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
                    Logger.d(TAG, "getDefaultSmsPackage: " + defaultPackage);
                    return myPackageName.equals(defaultPackage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("isDefaultSmsApp", "Exception: " + e.toString());
            return true;
        }
        return true;
    }

    /**
     * Only opens the system prompt asking the user to make this app the default; the role changes
     * once the user confirms, so isDefaultSmsApp can still return false right after this call.
     */
    public static void setDefaultSmsApp(Context mContext) {
        if (hasKitKat()) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    mContext.getPackageName());
            // FLAG_ACTIVITY_NEW_TASK lets the prompt start from a non-activity context such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the same prompt for any named package, which is how the role is handed back.
     */
    public static void setDefaultSmsApp(Context mContext, String defaultSmsPackage) {
        if (hasKitKat()) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    defaultSmsPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Overwrites any earlier record with the package that is default now, so it has to run before
     * this app takes the role.
     */
    public static void saveOriginalSmsAppPackage(Context context) {
        String original = Telephony.Sms.getDefaultSmsPackage(context);
        Logger.d(TAG, "getDefaultSmsPackage as originalSmsApp:" + original);
        File filesDir = context.getFilesDir();
        String readName = original;
        File out = new File(filesDir, ORIGINAL_SMS_APP_FILE_NAME);
        try {
            if (out.exists()) {
                out.delete();
            }
            out.createNewFile();
            FileWriter raf = new FileWriter(out);
            raf.write(readName);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads at most 256 characters in a single read call and keeps whatever that call returned.
     * With no file, or on a read error, MESSAGE_APP_NAME is returned.
     */
    public static String getOriginalSmsAppPackage(Context context) {
        String readName = new String(MESSAGE_APP_NAME);
        File filesDir = context.getFilesDir();
        File out = new File(filesDir, ORIGINAL_SMS_APP_FILE_NAME);
        if (out.exists()) {
            try {
                FileReader raf = new FileReader(out);
                char[] chars = new char[256];
                int count = raf.read(chars);
                readName = new String(chars, 0, count);
                raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return readName;
    }

    /**
     * An uninstalled package makes getPackageInfo throw, the exception is caught, and the result
     * is false.
     */
    public static boolean checkPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info != null;
    }

    public static final int NOTIFICATION_ID = 100;
    public static final String ACTION_SMS_NOTIFICATION_CLICKED = "com.futureidal.SMS.NOTIFICATION_CLICKED";

    /**
     * Cancels this app's notification posted with id 100 and no tag.
     */
    public static void removeSmsNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Counts unread (read=0) rows in the SMS inbox and in the MMS inbox and adds the two; a
     * provider that returns null contributes 0. For example, 3 unread SMS and 1 unread MMS give 4.
     */
    public static int getUnreadMsgCount(Context context, String tag) {
        Logger.i(tag, "enter function getUnreadSmsCount");
        int count = 0;

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{"_id"}, "read=0", null, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }

        cursor = contentResolver.query(Telephony.Mms.Inbox.CONTENT_URI, new String[]{"_id"}, "read=0", null, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }

        Logger.i(tag, "exit function getUnreadSmsCount, count = " + count);
        return count;
    }

    /**
     * Sets the flag that isTransferringSms reports until endOfTransferringSms clears it; the tag
     * only labels the log lines.
     */
    public static void beginToTransferSms(String tag) {
        Logger.i(tag, "enter function beginToTransferSms");
        TRANSFERRING_SMS = true;
        Logger.i(tag, "exit function beginToTransferSms");
    }

    public static void endOfTransferringSms(String tag) {
        Logger.i(tag, "enter function endOfTransferringSms");
        TRANSFERRING_SMS = false;
        Logger.i(tag, "exit function endOfTransferringSms");
    }

    public static boolean isTransferringSms(String tag) {
        Logger.i(tag, "isTransferringSms return " + String.valueOf(TRANSFERRING_SMS));
        return TRANSFERRING_SMS;
    }
}
