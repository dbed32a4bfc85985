/*
 * Collects static helpers for a two-device transfer flow, along with some that read or change the
 * shared state held in AppContext. Module-type numbers are sorted into groups: file categories,
 * database-backed types, tunnel apps from 99 and ZenUI apps from 999. They are also mapped to
 * names, icons, status text and display order. The order helpers check AppContext.remoteDeviceInfo
 * to decide whether the peer's task order or a fixed local table applies. File helpers build,
 * copy, rename and delete content under the primary external storage path and add .nomedia markers
 * so copied folders stay out of media scans. The rest cover byte packing, size and percentage
 * formatting, permission and default-SMS checks, device and system-property queries, and dialogs,
 * one of which draws a ZXing QR code.
 */
package com.teltario.datatransfer.wireless;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.DropBoxManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.FormateSize;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.bean.ModuleSupportInfo;
import com.teltario.datatransfer.wireless.content.manager.AppManager;
import com.teltario.datatransfer.wireless.content.manager.BaseContentManager;
import com.teltario.datatransfer.wireless.content.manager.BookMarkManager;
import com.teltario.datatransfer.wireless.content.manager.CalendarManager;
import com.teltario.datatransfer.wireless.content.manager.CallLogManager;
import com.teltario.datatransfer.wireless.content.manager.ContactsManager;
import com.teltario.datatransfer.wireless.content.manager.FileManager;
import com.teltario.datatransfer.wireless.content.manager.SMSManager;
import com.teltario.datatransfer.wireless.content.manager.ZenUIAppManager;
import com.teltario.datatransfer.wireless.defaultsmsapp.SmsAppActivity;
import com.teltario.datatransfer.wireless.defaultsmsapp.Utils;
import com.teltario.datatransfer.wireless.service.DataMoverService;
import com.teltario.datatransfer.wireless.ui.status.TransferStatus;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * All members are static and the class keeps no per-instance state; state that must survive
 * between calls lives in AppContext or in files.
 */
public class Util {

    public static final String TAG = "Util";
    public static final Object createDirMutex = new Object();
    public static boolean isBackForKitKat;

    /**
     * Runtime permissions that checkAllPermissions and getAllPermissions walk in this order. Those
     * two methods skip some entries by SDK level, so a new entry is required on every level unless
     * a matching skip is added there.
     */
    public static String[] permList = {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.CAMERA",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.RECEIVE_MMS",
            "android.permission.POST_NOTIFICATIONS",
            "android.permission.NEARBY_WIFI_DEVICES",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    // module type -> write permission needed on the target
    public static final Map<Integer, String> writePermissionMap = new HashMap<Integer, String>() {
        {
            // Keys 0, 1 and 2 are the contacts, call-log and calendar types, by the managers
            // isSelfModuleSupport builds for them. isTargetHasPerm treats any type missing here as
            // needing no check.
            put(0, "android.permission.WRITE_CONTACTS");
            put(2, "android.permission.WRITE_CALENDAR");
            put(1, "android.permission.WRITE_CALL_LOG");
        }
    };

    /**
     * Writes v big-endian, most significant byte first, into four bytes from offset and returns
     * the next free offset so calls can be chained. Writing 0x01020304 at offset 2 fills ret[2..5]
     * with 01 02 03 04 and returns 6. Fewer than four remaining bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int writeInt(byte[] ret, int offset, int v) throws IOException {
        ret[offset] = (byte) ((v >>> 24) & 0xFF);
        ret[offset + 1] = (byte) ((v >>> 16) & 0xFF);
        ret[offset + 2] = (byte) ((v >>> 8) & 0xFF);
        ret[offset + 3] = (byte) ((v >>> 0) & 0xFF);
        return offset + 4;
    }

    /**
     * Little-endian, the reverse of writeInt: 0x01020304 becomes {04, 03, 02, 01}. byte4ToInt
     * reads this layout back, so pair those two and don't mix them with writeInt.
     */
    public static byte[] intToBytes4(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value & 0xFF00) >> 8);
        src[2] = (byte) ((value & 0xFF0000) >> 16);
        // The mask keeps the top byte and the signed shift brings it down. The byte cast then
        // drops any sign-extended bits, so negative values still come out right.
        src[3] = (byte) ((value & 0xFF000000) >> 24);
        return src;
    }

    /**
     * Reads the first four bytes as a little-endian int, the inverse of intToBytes4; {04, 03, 02,
     * 01} gives 0x01020304. Only an empty array gets -1, which looks the same as a real decode of
     * FF FF FF FF. A non-empty array shorter than four bytes throws, and bytes past index 3 are
     * ignored.
     */
    public static int byte4ToInt(byte[] result) {
        if (result.length == 0)
            return -1;
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF first stops a negative byte from sign-extending over the higher
            // bytes already set in ret.
            ret = ret | ((result[i] & 0xFF) << (i * 8));
        }
        return ret;
    }

    /**
     * Returns an empty Properties when the file is missing or can't be parsed, so a missing file
     * looks like a file without the key. The error is only printed.
     */
    public static Properties loadConfig(String file) {
        Properties properties = new Properties();
        try {
            FileInputStream s = new FileInputStream(file);
            properties.load(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return properties;
    }

    /**
     * Overwrites the file, since append is false, with exactly the given properties, so any key
     * not in properties is gone afterwards. Failures are printed and otherwise ignored.
     */
    public static void saveConfig(String file, Properties properties) {
        try {
            FileOutputStream s = new FileOutputStream(file, false);
            properties.store(s, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh random version-4 UUID in its 36-character hyphenated form, different on every call.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Counts preinstalled apps and updated preinstalled apps as system. An unknown package prints
     * the lookup error and returns false.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        boolean isSystem = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (isSystemApp(packageInfo) || isSystemUpdateApp(packageInfo)) {
                isSystem = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isSystem;
    }

    public static boolean isSystemApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isSystemUpdateApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * Checks the grant for this app's own package through PackageManager and logs every result.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean isGranted = context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
        Logger.d(TAG, String.format("checkPermission [%s] result: %b", permission, isGranted));
        return isGranted;
    }

    /**
     * True for the single APPLICATION type or for any type in the open-ended ZenUI range from 999.
     */
    public static boolean isAppOrZenUIModule(int moduleType) {
        return isAppModule(moduleType) || isZenUIAppModule(moduleType);
    }

    public static boolean isAppModule(int moduleType) {
        return moduleType == Const.ContentType.APPLICATION;
    }

    /**
     * Pairs APPLICATION with APP_DATA, unlike isAppOrZenUIModule, which pairs it with the ZenUI
     * range.
     */
    public static boolean isAppOrAppdataFor3APP(int moduleType) {
        return moduleType == Const.ContentType.APPLICATION || moduleType == Const.ContentType.APP_DATA;
    }

    /**
     * Covers every per-category file type plus WHOLE_STORAGE and APPLICATION, so it is wider than
     * isCategoryFilesType. Decide which of the two a caller needs before adding a type to either.
     */
    public static boolean isFileModule(int moduleType) {
        return moduleType == Const.ContentType.PHOTO
                || moduleType == Const.ContentType.MUSIC
                || moduleType == Const.ContentType.VIDEO
                || moduleType == Const.ContentType.DOCUMENT
                || moduleType == Const.ContentType.COMPRESSED
                || moduleType == Const.ContentType.INSTALL_PACKAGE
                || moduleType == Const.ContentType.OTHER_CATEGORY_FILES
                || moduleType == Const.ContentType.SOUND_RECORDING
                || moduleType == Const.ContentType.WHOLE_STORAGE
                || moduleType == Const.ContentType.APPLICATION
                ;
    }

    /**
     * The eight per-category file types. isMainPageFilesType and isFilesSubPageType split exactly
     * these eight into two groups of four, so a new category must be added to one of those as
     * well.
     */
    public static boolean isCategoryFilesType(int moduleType) {
        return moduleType == Const.ContentType.PHOTO
                || moduleType == Const.ContentType.MUSIC
                || moduleType == Const.ContentType.VIDEO
                || moduleType == Const.ContentType.DOCUMENT
                || moduleType == Const.ContentType.COMPRESSED
                || moduleType == Const.ContentType.INSTALL_PACKAGE
                || moduleType == Const.ContentType.OTHER_CATEGORY_FILES
                || moduleType == Const.ContentType.SOUND_RECORDING
                ;
    }

    /**
     * The four categories shown on the files sub-page; the other four are in isMainPageFilesType.
     */
    public static boolean isFilesSubPageType(int moduleType) {
        return moduleType == Const.ContentType.DOCUMENT
                || moduleType == Const.ContentType.COMPRESSED
                || moduleType == Const.ContentType.INSTALL_PACKAGE
                || moduleType == Const.ContentType.OTHER_CATEGORY_FILES;
    }

    public static boolean isMainPageFilesType(int moduleType) {
        return moduleType == Const.ContentType.PHOTO
                || moduleType == Const.ContentType.VIDEO
                || moduleType == Const.ContentType.MUSIC
                || moduleType == Const.ContentType.SOUND_RECORDING;
    }

    /**
     * Matches only WHOLE_STORAGE; isFileModule also includes it.
     */
    public static boolean isWholeStorageDataType(int moduleType) {
        return moduleType == Const.ContentType.WHOLE_STORAGE;
    }

    /**
     * True for every type from 99 upward, which covers the tunnel range 99 to 998 and the ZenUI
     * range from 999.
     */
    public static boolean isSystemSettingsModule(int moduleType) {
        return isTunnelAppModule(moduleType) || isZenUIAppModule(moduleType);
    }

    /**
     * Database-backed content types. The status helpers below show waiting or restoring text for
     * these instead of the per-file sending and receiving text.
     */
    public static boolean isBaseDBModule(int moduleType) {
        return moduleType == Const.ContentType.CONTACTS ||
                moduleType == Const.ContentType.CALL_LOG ||
                moduleType == Const.ContentType.CALENDAR ||
                moduleType == Const.ContentType.SMS ||
                moduleType == Const.ContentType.BROWSER_BOOK_MARK;
    }

    /**
     * Half-open range from 99 up to 998. Type 999 already belongs to isZenUIAppModule, so the two
     * ranges never overlap.
     */
    public static boolean isTunnelAppModule(int moduleType) {
        int min = 99;
        int max = 999;
        return moduleType >= min && moduleType < max;
    }

    /**
     * No upper bound: every type of 999 or more is a ZenUI app module, and getZenUIAppModuleType
     * reads one app from each such module.
     */
    public static boolean isZenUIAppModule(int moduleType) {
        return moduleType >= 999;
    }

    /**
     * Returns a label for logs and tags. Exact constants are tested before the two range checks,
     * and a type matching none of them gives an empty string.
     */
    public static String getModuleName(int moduleType) {
        String module = "";
        if (moduleType == Const.ContentType.MUSIC) {
            module = "MUSIC";
        } else if (moduleType == Const.ContentType.PHOTO) {
            module = "PHOTO";
        } else if (moduleType == Const.ContentType.VIDEO) {
            module = "VIDEO";
        } else if (moduleType == Const.ContentType.SETTINGS) {
            module = "SETTINGS";
        } else if (moduleType == Const.ContentType.ALARM_CLOCK) {
            module = "ALARM_CLOCK";
        } else if (moduleType == Const.ContentType.CALL_LOG) {
            module = "CALL_LOG";
        } else if (moduleType == Const.ContentType.BROWSER_BOOK_MARK) {
            module = "BOOK_MARK";
        } else if (moduleType == Const.ContentType.CALENDAR) {
            module = "CALENDAR";
        } else if (moduleType == Const.ContentType.SMS) {
            module = "SMS";
        } else if (moduleType == Const.ContentType.MMS) {
            module = "MMS";
        } else if (moduleType == Const.ContentType.CONTACTS) {
            module = "CONTACTS";
        } else if (moduleType == Const.ContentType.APPLICATION) {
            module = "APPLICATION";
        } else if (moduleType == Const.ContentType.STORAGE_DATA) {
            module = "STORAGE_DATA";
        } else if (moduleType == Const.ContentType.DOCUMENT) {
            module = "DOCUMENT";
        } else if (moduleType == Const.ContentType.INSTALL_PACKAGE) {
            module = "INSTALL_PACKAGE";
        } else if (moduleType == Const.ContentType.COMPRESSED) {
            module = "COMPRESSED";
        } else if (moduleType == Const.ContentType.SOUND_RECORDING) {
            module = "SOUND_RECORDING";
        } else if (moduleType == Const.ContentType.OTHER_CATEGORY_FILES) {
            module = "OTHER";
        } else if (moduleType == Const.ContentType.WHOLE_STORAGE) {
            module = "WHOLE_STORAGE";
        } else if (moduleType == Const.ContentType.APP_DATA) {
            module = "APP_DATA";
        } else if (isTunnelAppModule(moduleType)) {
            module = "TUNNEL_APP";
        } else if (isZenUIAppModule(moduleType)) {
            module = "ZENUI_APP";
        }
        return module;
    }

    /**
     * Returns 0, which is not a valid resource id, for any type not listed, including the tunnel
     * and ZenUI ranges. Test for 0 before passing the result to getString.
     */
    public static int getModuleDisplayNameRsID(int moduleType) {
        int rsID = 0;
        if (moduleType == Const.ContentType.MUSIC) {
            rsID = R.string.music;
        } else if (moduleType == Const.ContentType.PHOTO) {
            rsID = R.string.photo;
        } else if (moduleType == Const.ContentType.VIDEO) {
            rsID = R.string.video;
        } else if (moduleType == Const.ContentType.DOCUMENT) {
            rsID = R.string.document;
        } else if (moduleType == Const.ContentType.COMPRESSED) {
            rsID = R.string.compressed;
        } else if (moduleType == Const.ContentType.INSTALL_PACKAGE) {
            rsID = R.string.install_package;
        } else if (moduleType == Const.ContentType.OTHER_CATEGORY_FILES) {
            rsID = R.string.other;
        } else if (moduleType == Const.ContentType.CONTACTS) {
            rsID = R.string.contacts;
        } else if (moduleType == Const.ContentType.SMS) {
            rsID = R.string.messages;
        } else if (moduleType == Const.ContentType.CALL_LOG) {
            rsID = R.string.call_log;
        } else if (moduleType == Const.ContentType.BROWSER_BOOK_MARK) {
            rsID = R.string.book_mark_v2;
        } else if (moduleType == Const.ContentType.CALENDAR) {
            rsID = R.string.calendar;
        } else if (moduleType == Const.ContentType.APPLICATION) {
            rsID = R.string.content_3rd_party_apps;
        } else if (moduleType == Const.ContentType.SOUND_RECORDING) {
            rsID = R.string.sound_recording;
        } else if (moduleType == Const.ContentType.WHOLE_STORAGE) {
            rsID = R.string.whole_storage_0903;
        } else if (moduleType == Const.ContentType.SYSTEM_SETTINGS) {
            rsID = R.string.system_app_settings_name;
        }

        return rsID;
    }

    /**
     * Strips only the last extension: "a.b.txt" gives "a.b". A name without a dot comes back
     * unchanged, and null or empty input is returned as is.
     */
    public static String trimExtension(String displayName) {
        String name = displayName;
        if (name != null && name.length() > 0) {
            int dot = name.lastIndexOf('.');
            if ((dot > -1) && (dot < (name.length()))) {
                return name.substring(0, dot);
            }
        }
        return name;
    }

    /**
     * Returns the text after the last dot, without the dot: "a.tar.gz" gives "gz". No dot, a dot
     * as the last character as in "a.", null and empty all return defaultExt.
     */
    public static String getFileExtension(String fileName, String defaultExt) {
        if (fileName == null || fileName.length() <= 0) {
            return defaultExt;
        }

        int indexOfExtension = fileName.lastIndexOf('.');
        if (indexOfExtension <= -1 || indexOfExtension >= fileName.length() - 1) {
            return defaultExt;
        }

        return fileName.substring(indexOfExtension + 1);
    }

    /**
     * Fourteen digits from year down to second in the default time zone, with no separators, so
     * results compare in time order as plain strings.
     */
    public static String getFormatDateToSec() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(date);
    }

    /**
     * Adds milliseconds and uses only dashes and one underscore as separators, so the result can
     * go straight into a file name.
     */
    public static String getFormatDateToMill() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
        return formatter.format(date);
    }

    /**
     * Formats an epoch-millisecond time for display, with a space and colons, in the default time
     * zone.
     */
    public static String getFormatDateToSec(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(time);
    }

    /**
     * Whole seconds since the epoch, truncated, as a decimal string.
     */
    public static String getSecond() {
        long currentTime = new Date().getTime() / 1000;
        return String.valueOf(currentTime);
    }

    /**
     * matches() requires the whole string to be digits, so "12a" and "-1" are false. An empty
     * string is true because the pattern allows zero digits.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Extracts the digits of a trailing "(n)": "photo(12)" gives "12". Returns an empty string
     * when the text doesn't end with ')', has no '(' or holds non-digits between them. renameFile
     * reads that empty result as no sequence number.
     */
    public static String getMiddleNumInParentheses(String str) {
        String res = "";
        if (str.endsWith(")")) {
            int right = str.lastIndexOf(")");
            int left = str.lastIndexOf("(");
            if (left != -1) {
                String tmp = str.substring(left + 1, right);
                if (isNumeric(tmp)) {
                    res = tmp;
                }
            }
        }
        return res;
    }

    /**
     * Builds a JSON string {storageType, path}. storageType is 0 when filePath contains the path
     * getStoragePath returns for true; otherwise it is 1, paired with the path for false. If
     * building the JSON throws, the bare path is returned instead, so callers must accept both
     * shapes.
     */
    public static String getStorageVolumePath2(Context context, String filePath) {
        String path = null;
        int type = 1;

        try {
            String storagePath = getStoragePath(context, true);
            if (storagePath != null && (filePath.indexOf(storagePath) != -1)) {
                type = 0;
                path = storagePath;
            } else {
                type = 1;
                path = getStoragePath(context, false);
            }

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("storageType", type);
            jsonObj.put("path", path);
            return jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Returns the primary external storage directory for every argument value, so the removable
     * and internal choices elsewhere in this class measure and write the same volume.
     */
    public static String getStoragePath(Context context, boolean is_removale) {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Free bytes are available blocks times block size on the volume at the path; the total is
     * logged but not returned.
     */
    public static long getSDCardAvailableSize(Context context) {
        long bytes = 0;

        String path = getStoragePath(context, true);
        if (path != null) {
            File file = new File(path);
            StatFs stat = new StatFs(file.getPath());

            long blockSize = stat.getBlockSizeLong();
            long blockCount = stat.getBlockCountLong();
            bytes = stat.getAvailableBlocksLong() * blockSize;
            Logger.i(TAG, "getSDCardAvailableSize total " + Util.formatFileSize(blockCount * blockSize));
            Logger.i(TAG, "getSDCardAvailableSize available " + Util.formatFileSize(bytes));
        }
        return bytes;
    }

    /**
     * Same block arithmetic as getSDCardAvailableSize, using the path getStoragePath returns for
     * false.
     */
    public static long getPhoneStorageAvailableSize(Context context) {
        long bytes = 0;

        String path = getStoragePath(context, false);
        File file = new File(path);
        StatFs stat = new StatFs(file.getPath());

        long blockSize = stat.getBlockSizeLong();
        long blockCount = stat.getBlockCountLong();
        bytes = stat.getAvailableBlocksLong() * blockSize;
        Logger.i(TAG, "getPhoneStorageAvailableSize total " + Util.formatFileSize(blockCount * blockSize));
        Logger.i(TAG, "getPhoneStorageAvailableSize available " + Util.formatFileSize(bytes));

        return bytes;
    }

    /**
     * Adds the bytes of str in the platform default charset as signed values, so characters
     * outside ASCII add negative amounts. "ab" gives 97 + 98 = 195, and null or empty gives 0.
     */
    public static int calASCSum(String str) {
        int sum = 0;
        if (StringUtils.isEmpty(str)) {
            return sum;
        }
        byte[] ascBytes = str.getBytes();
        for (int i = 0; i < ascBytes.length; i++) {
            sum += ascBytes[i];
        }
        return sum;
    }

    /**
     * Appends a fixed suffix to md5Password, sums the result with calASCSum and compares the
     * decimal string with checksum. Both sides must use the same suffix and charset to match.
     */
    public static boolean validateCheckSum(String md5Password, String checksum) {
        String key = md5Password + "CHECKSUM_SALT";
        return String.valueOf(calASCSum(key)).equals(checksum);
    }

    /**
     * Builds a dialog from the loading_dialog layout that shows msg. Non-cancelable is set on both
     * the builder and the created dialog, so neither back nor an outside touch closes it and the
     * caller must dismiss it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        AlertDialog alert = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.waiting);

        tipTextView.setText(msg);// 设置加载信息

        builder.setView(v);
        builder.setCancelable(false);
        alert = builder.create();
        alert.setCancelable(false);

        return alert;
    }

    /**
     * Draws a download link as a QR code into the qr_code_scan image and wraps it in a tinted,
     * non-cancelable dialog with a title, a message and a confirm button.
     */
    public static Dialog createQRCodeDialog(Context context) {
        AlertDialog alert = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.qrcode_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.qrcode_view);// 加载布局

        ImageView qr_code_scan = (ImageView) v.findViewById(R.id.qr_code_scan);
        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // The highest error-correction level keeps the code readable when part of it is
            // obscured. A margin of 0 removes the quiet zone the writer would otherwise add, so
            // the code fills the bitmap.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);

            // 153 dp converted to pixels for the current density. It is used for both the matrix
            // size and the bitmap size, so each matrix cell maps to exactly one pixel.
            final int qrcodeSize = dip2px(context, 153.0F);
            // Utilities.isSKU_CN decides which of the two links is encoded, so both builds share
            // this dialog.
            final String playStoreUrl = Utilities.isSKU_CN(context)
                    ? "http://download.example/datatransfer/DataTransfer_APK_download_page.html"
                    : "https://play.google.com/store/apps/details?id=com.quanonix.asusdatatransfer";
            BitMatrix bitMatrix = qrCodeWriter.encode(playStoreUrl,
                    BarcodeFormat.QR_CODE, qrcodeSize, qrcodeSize, hints);

            // RGB_565 has no alpha channel, which is enough for pure black and white; the nested
            // loops copy each matrix cell as one black or white pixel.
            Bitmap bitmap = Bitmap.createBitmap(qrcodeSize, qrcodeSize, Bitmap.Config.RGB_565);
            for (int x = 0; x < qrcodeSize; x++) {
                for (int y = 0; y < qrcodeSize; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            if (bitmap != null) {
                qr_code_scan.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        builder.setView(v);
        builder.setCancelable(false);
        builder.setTitle(String.format(context.getString(R.string.qrcode_dialog_title),
                context.getString(R.string.app_name_npc)));
        builder.setMessage(context.getString(R.string.notification_to_scan_qrcode_npc,
                context.getString(R.string.app_name_npc)));
        // The listener does nothing; the button closes the dialog through AlertDialog's standard
        // dismiss after a button click.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        alert = builder.create();
        // Tinting runs on the created dialog, so it has to come after create.
        Utilities.tintDialog(alert, context, false);

        return alert;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates: 153 dp at density
     * 2.625 is 401.625 px, returned as 401.
     */
    public static int dip2px(Context context, float dipValue) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * Launches a viewer for the file with FLAG_ACTIVITY_NEW_TASK, so a non-activity context also
     * works. The MIME type comes from the extension through MimeTypeMap and is null for unknown
     * extensions. Any launch failure, such as no matching app, is only logged.
     */
    public static void openFileWithDefaultApp(Context context, File path) {
        Intent newIntent = new Intent();
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.setAction(Intent.ACTION_VIEW);
        // 取得文件名后缀
        String ext = Util.getFileExtension(path.getName(), "");
        // 取得文件的MimeType
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // 设置DataAndType
        newIntent.setDataAndType(Uri.fromFile(path), mimeType);
        try {
            context.startActivity(newIntent);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
    }

    /**
     * Sets the dialog's showing flag back to true by reflection before dismiss, which undoes
     * preventDismissDialog so the dialog really closes. The field is looked up on the direct
     * superclass of the dialog's class. A lookup failure is ignored and dismiss still runs.
     */
    public static void dismissDialog(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // false can't dismiss,true can dismiss
            field.set(dialog, true);
        } catch (Exception e) {
            // no handle
        }
        dialog.dismiss();
    }

    /**
     * Sets the same flag to false so the dialog stays open after a button press; call
     * dismissDialog later to close it. If the reflection fails, it is printed and the dialog
     * behaves normally.
     */
    public static void preventDismissDialog(AlertDialog dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // false can't dismiss,true can dismiss
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This app's versionCode as a string, or an empty string when the lookup fails; the int
     * overload below returns 0 on failure instead.
     */
    public static String getAppVersionCode(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = String.valueOf(pi.versionCode);
        } catch (Exception e) {
            Logger.e(TAG, "getAppVersionCode Exception", e);
        }
        Logger.d(TAG, "getAppVersionCode return " + version);
        return version;
    }

    /**
     * Version code of any installed package, or 0 when the package is missing or the lookup fails.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            Logger.e(TAG, "getAppVersionCode Exception", e);
        }
        Logger.d(TAG, String.format("getAppVersionCode %s return %d", packageName, versionCode));
        return versionCode;
    }

    /**
     * Compares clsName with each running service's fully qualified class name, so pass
     * Class.getName() and not a simple name. On newer Android getRunningServices lists only the
     * caller's own services, which still covers this app's DataMoverService.
     */
    public static boolean isServiceRunning(Context context, String clsName) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList != null && serviceList.size() > 0) {
            for (ActivityManager.RunningServiceInfo service : serviceList) {
                if (clsName.equals(service.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        }
        // Only the negative result is logged.
        if (!isRunning) {
            Logger.d(TAG, "isServiceRunning: " + isRunning);
        }
        return isRunning;
    }

    /**
     * Stores one key in a private file under getFilesDir. Each save writes a fresh Properties
     * holding only this key, so the file keeps just the last key written and any other key in the
     * same file is lost.
     */
    public static void saveValueToCacheFile(Context context, String fileName, String key, String value) {
        String cacheFilePath = context.getFilesDir() + "/" + fileName;
        try {
            File file = new File(cacheFilePath);
            // openFileOutput with MODE_PRIVATE creates the file readable only by this app. The
            // stream is closed at once, and saveConfig writes the content afterwards.
            if (!file.exists()) {
                FileOutputStream fous = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    fous.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (file.exists()) {
                Properties prop = new Properties();
                prop.put(key, value);
                saveConfig(cacheFilePath, prop);
            } else {
                Logger.d(TAG, cacheFilePath + " not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "saveValueToCacheFile Exception: " + e.toString());
        }
    }

    /**
     * Reads key from the private file that saveValueToCacheFile writes. A missing file, a missing
     * key or a read error gives an empty string, never null.
     */
    public static String getValueFromCacheFile(Context context, String fileName, String key) {
        String cacheFilePath = context.getFilesDir() + "/" + fileName;

        String value = "";
        try {
            String tmpValue = "";

            File file = new File(cacheFilePath);
            if (file.exists()) {
                Properties prop = loadConfig(cacheFilePath);
                tmpValue = (String) prop.get(key);
            } else {
                Logger.d(TAG, cacheFilePath + " not exists");
            }

            if (tmpValue != null) {
                value = tmpValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getValueFromCacheFile Exception: " + e.toString());
        }
        return value;
    }

    /**
     * Same as getValueFromCacheFile but takes a full path; a missing file, a missing key or an
     * error gives an empty string.
     */
    public static String getValueFromPropFile(String filePath, String key) {
        String value = "";
        try {
            String tmpValue = "";

            File file = new File(filePath);
            if (file.exists()) {
                Properties prop = loadConfig(filePath);
                tmpValue = (String) prop.get(key);
            } else {
                Logger.d(TAG, filePath + " not exists");
            }

            if (tmpValue != null) {
                value = tmpValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getValueFromPropFile Exception: " + e.toString());
        }
        return value;
    }

    /**
     * Free bytes on the volume getStoragePath(context, false) returns, computed as in
     * getPhoneStorageAvailableSize but without its logging.
     */
    public static long getStorageAvailableSize(Context context) {
        long bytes = 0;

        String path = getStoragePath(context, false);
        if (path != null) {
            File file = new File(path);
            StatFs stat = new StatFs(file.getPath());

            long blockSize = stat.getBlockSizeLong();
            bytes = stat.getAvailableBlocksLong() * blockSize;
        }
        return bytes;
    }

    /**
     * Used bytes are total blocks minus available blocks, times block size. For example, 1,000
     * blocks of 4,096 bytes with 250 available gives 750 × 4,096 = 3,072,000 bytes.
     */
    public static long getStorageUsedSize(Context context, boolean isFromSDCard) {
        long used = 0;

        String path = getStoragePath(context, isFromSDCard);
        if (path != null) {
            File file = new File(path);
            StatFs stat = new StatFs(file.getPath());

            long blockSize = stat.getBlockSizeLong();
            long blockCount = stat.getBlockCountLong();
            long available = stat.getAvailableBlocksLong();
            used = blockCount * blockSize - available * blockSize;
            Logger.d(TAG, String.format("getStorageUsedSize total %s,  available %s",
                    Util.formatFileSize(blockCount * blockSize),
                    Util.formatFileSize(used)));
        }
        return used;
    }

    /**
     * Shares one wake lock through AppContext.wakeLock, created on first use. With unlock false
     * the method only makes sure the lock exists.
     */
    public static void wakeAndUnlock(Context context, boolean unlock) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            if (AppContext.wakeLock == null) {
                //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
                //ACQUIRE_CAUSES_WAKEUP:Turns the screen on when the wake lock is acquired
                //SCREEN_BRIGHT_WAKE_LOCK:Ensures that the screen is on at full brightness
                AppContext.wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            }
            if (unlock) {
                // Without reference counting, one release frees the lock however many acquires
                // came before. ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and the
                // release right after means the lock is not kept held.
                AppContext.wakeLock.setReferenceCounted(false);
                AppContext.wakeLock.acquire();
                AppContext.wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "wakeAndUnlock Exception: " + e.toString());
        }
    }

    /**
     * Html.fromHtml(String, int) exists only from Android N; older versions ignore flags and use
     * the one-argument form.
     */
    public static Spanned fromHtml(String text, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, flags);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * True only when DataMoverService is running, the app is in target mode and AppContext's
     * working status is one of the four listed states. Any other status, pairing for example,
     * returns false.
     */
    public static boolean isStartNewDevicePage(Context context) {
        boolean isStartNow = false;
        boolean isRunning = isServiceRunning(context, DataMoverService.class.getName());

        if (isRunning && AppContext.isTargetMode()) {
            String workingStatus = AppContext.getWorkingStatus();
            if (workingStatus.equals("DONE_SUCCESS")
                    || workingStatus.equals("DONE_FAIL")
                    || workingStatus.equals("DOING")
                    || workingStatus.equals("DONE_STOP")
            ) {
                isStartNow = true;
            }
        }

        Logger.d(TAG, "isStartNewDevicePage return " + isStartNow);
        return isStartNow;
    }

    /**
     * Only the first character of each version name is parsed, and only the remote one decides the
     * result: a remote name starting with "3" counts as old and one starting with "5" does not. A
     * parse failure on either name, including an empty name or a non-digit first character,
     * returns false.
     */
    public static boolean isOldVersionOfConnectedDevice(String appVerName, String remoteVerName) {
        boolean isOld = false;

        try {
            int oldVersion = Integer.valueOf(appVerName.substring(0, 1));
            int newVersion = Integer.valueOf(remoteVerName.substring(0, 1));

            isOld = newVersion < 4 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOld;
    }

    /**
     * When the peer lacks task-order support, the fixed source table applies. Otherwise the order
     * is looked up as a string key in AppContext.taskOrderMap, and a missing key gives -1.
     */
    public static int getModuleByOrderForTarget(int taskSortOrder) {
        if (!AppContext.remoteDeviceInfo.isSupportTaskOrder()) {
            return getModuleByOrderForSource(taskSortOrder);
        } else {
            return AppContext.taskOrderMap.containsKey(String.valueOf(taskSortOrder)) ?
                    AppContext.taskOrderMap.get(String.valueOf(taskSortOrder)) : -1;
        }
    }

    /**
     * Fixed table from display order to module type. By the type numbers in isSelfModuleSupport,
     * order 1 shows SMS (3), order 2 call log (1) and order 3 calendar (2), while orders 6 and 7
     * swap types 6 and 7. Every other order from 0 to 14 maps to itself, and anything else gives
     * -1.
     */
    public static int getModuleByOrderForSource(int contentOrder) {
        switch (contentOrder) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 7;
            case 7:
                return 6;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            case 14:
                return 14;
            default:
                return -1;
        }
    }

    public static boolean hasNotInstalledAppOrUnrestoredAppData(Context context) {
        return false;
    }

    /**
     * Source mode always uses the fixed table; target mode goes to getModuleByOrderForTarget,
     * which may use the peer's order.
     */
    public static int getDisplayModuleByOrder(int contentOrder) {
        if (AppContext.isSourceMode()) {
            return getModuleByOrderForSource(contentOrder);
        } else {
            return getModuleByOrderForTarget(contentOrder);
        }
    }

    /**
     * Identity mapping for 0 to 14 and -1 outside that range; used when the peer has no task-order
     * support.
     */
    public static int getTaskByOrderForOldRule(int taskSortOrder) {
        switch (taskSortOrder) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            case 14:
                return 14;
            default:
                return -1;
        }
    }

    /**
     * A peer without task-order support gets the identity mapping. Otherwise the result comes from
     * getDisplayModuleByOrder, so it also depends on this device's mode.
     */
    public static int getTaskModuleByOrder(int taskSortOrder) {
        if (!AppContext.remoteDeviceInfo.isSupportTaskOrder()) {
            return getTaskByOrderForOldRule(taskSortOrder);
        } else {
            return getDisplayModuleByOrder(taskSortOrder);
        }
    }

    /**
     * Matches by substring and the first listed fragment wins. A package name containing none of
     * the fragments comes back unchanged as its own label.
     */
    public static String getZenUIAppNameFromRes(Context context, String pkgName) {
        int appNameID = -1;
        if (pkgName.contains("com.teltario.launcher")) {
            appNameID = R.string.home_screen;
        } else if (pkgName.contains("com.teltario.deskclock")) {
            appNameID = R.string.clock;
        } else if (pkgName.contains("com.teltario.gallery")) {
            appNameID = R.string.gallery;
        } else if (pkgName.contains("com.teltario.calculator")) {
            appNameID = R.string.calculator;
        } else if (pkgName.contains("com.teltario.filemanager")) {
            appNameID = R.string.file_manager;
        } else if (pkgName.contains("com.teltario.weathertime")) {
            appNameID = R.string.weather;
        }

        if (appNameID != -1) return context.getString(appNameID);
        return pkgName;
    }

    /**
     * Same substring matching as getZenUIAppNameFromRes, but an unmatched package gives an empty
     * string instead of its name.
     */
    public static String getZenUIAppDescriptionFromRes(Context context, String pkgName) {
        int appDescID = -1;
        if (pkgName.contains("com.teltario.launcher")) {
            appDescID = R.string.home_screen_note;
        } else if (pkgName.contains("com.teltario.deskclock")) {
            appDescID = R.string.clock_note;
        } else if (pkgName.contains("com.teltario.gallery")) {
            appDescID = R.string.gallery_note;
        } else if (pkgName.contains("com.teltario.calculator")) {
            appDescID = R.string.calculator_note;
        } else if (pkgName.contains("com.teltario.filemanager")) {
            appDescID = R.string.file_manager_note;
        } else if (pkgName.contains("com.teltario.weathertime")) {
            appDescID = R.string.weather_note;
        }

        if (appDescID != -1) return context.getString(appDescID);
        return "";
    }

    /**
     * The app name stored in AppContext.zenUIAppDataInfoMap for pkgName replaces the appName
     * passed in. If the result is empty, the label or package name from getZenUIAppNameFromRes is
     * used.
     */
    public static String getZenUIAppNameFromAppDataInfoMap(Context context, String pkgName, String appName) {
        AppDataInfo appDataInfo = AppContext.zenUIAppDataInfoMap.get(pkgName);
        if (appDataInfo != null) {
            appName = appDataInfo.getAppName();
        }

        if (appName.isEmpty()) {
            appName = getZenUIAppNameFromRes(context, pkgName);
        }

        return appName;
    }

    /**
     * Same precedence as getZenUIAppNameFromAppDataInfoMap, applied to descriptions; it ends in an
     * empty string when nothing matches.
     */
    public static String getZenUIAppDescriptionFromAppDataInfoMap(Context context, String pkgName, String appDesc) {
        AppDataInfo appDataInfo = AppContext.zenUIAppDataInfoMap.get(pkgName);
        if (appDataInfo != null) {
            appDesc = appDataInfo.getAppDesc();
        }

        if (appDesc.isEmpty()) {
            appDesc = getZenUIAppDescriptionFromRes(context, pkgName);
        }

        return appDesc;
    }

    /**
     * Rounds up to whole minutes: 59 s gives 1, 60 s gives 1 and 61 s gives 2. Zero and negative
     * input give 0.
     */
    public static long secondsToMinutes(long seconds) {
        long minutes = 0;
        if (seconds > 0) {
            if (seconds > 0 && seconds < 60) {
                minutes = 1;
            } else {
                minutes = seconds / 60;
                if (seconds % 60 > 0) {
                    minutes++;
                }
            }
        }
        return minutes;
    }

    /**
     * Maps an activity's simple class name to a screen tag that also encodes role and state. The
     * prefix is S_ in source mode and T_ in target mode, and O_T_ in target mode when
     * AppContext.isLaunchFromOOBE is set. Unknown names get an empty string, as does
     * ConnectAndPairActivity in any status other than the three it tests.
     */
    public static String getScreenName(String className) {
        switch (className) {
            case "TransmissionFileActivity":
            // Both transmission screens share one tag, chosen by whether TransferStatus reports
            // the system settings step as completed.
            case "TransmissionSettingsActivity": {
                if (AppContext.isSourceMode()) {
                    if (TransferStatus.isSystemSettingsCompleted())
                        return "S_TransferZenUIDataList";
                    return "S_SendingZenUIData";
                } else {
                    if (TransferStatus.isSystemSettingsCompleted()) {
                        if (AppContext.isLaunchFromOOBE) return "O_T_TransferZenUIDataList";
                        return "T_TransferZenUIDataList";
                    } else {
                        if (AppContext.isLaunchFromOOBE) return "O_T_ReceivingZenUIDataList";
                        return "T_ReceivingZenUIDataList";
                    }
                }
            }
            case "ChooseStorageDataActivity": {
                return "S_SelectDocumentList";
            }
            case "ChooseSystemSettingsActivity":
                return "S_SelectingZenUIDataList";
            case "ChooseContentTypeActivity": {
                return "S_SelectContent";
            }
            case "ChooseApplicationActivity": {
                return "S_SelectApps";
            }
            // The status decides between the connected tag and the QR tag, and the OOBE flag adds
            // the O_ prefix.
            case "ConnectToOldDeviceActivity": {
                String status = AppContext.getWorkingStatus();
                if (AppContext.isLaunchFromOOBE) {
                    if (status.equals("PAIRING_SUCCESS")) {
                        return "O_T_Connected";
                    } else {
                        return "O_T_QR";
                    }
                } else {
                    if (status.equals("PAIRING_SUCCESS")) {
                        return "T_Connected";
                    } else {
                        return "T_QR";
                    }
                }
            }
            case "ConnectAndPairActivity": {
                String status = AppContext.getWorkingStatus();
                if (status.equals("CONNECT_AP_FAIL") || status.equals("PAIRING_FAIL")) {
                    return "S_PairFailed";
                } else if (status.equals("PAIRING_SUCCESS")) {
                    return "S_Connected";
                }
                // Leaves the switch and reaches the empty-string return below.
                break;
            }
            case "TransmissionActivity": {
                if (AppContext.isSourceMode()) {
                    if (AppContext.getWorkingStatus().equals("DONE_SUCCESS"))
                        return "S_DeliveryCompleted";
                    return "S_SendingContent";
                } else {
                    if (AppContext.getWorkingStatus().equals("DONE_SUCCESS")) {
                        if (AppContext.isLaunchFromOOBE) return "O_T_TransferCompleted";
                        return "T_TransferCompleted";
                    } else if (AppContext.getWorkingStatus().equals("DONE_STOP")) {
                        if (AppContext.isLaunchFromOOBE) return "O_T_TransferStopped";
                        return "T_TransferStopped";
                    } else {
                        if (AppContext.isLaunchFromOOBE) return "O_T_ReceivingContent";
                        return "T_ReceivingContent";
                    }
                }
            }
            case "TransmissionAppActivity": {
                if (AppContext.isSourceMode()) {
                    return "S_TransferAppList";
                } else {
                    if (AppContext.isLaunchFromOOBE) return "O_T_TransferAppList";
                    return "T_TransferAppList";
                }
            }
            case "NearbyDeviceDiscoveryActivity": {
                return "S_AutoConn_Waiting";
            }
            case "StartTargetActivity": {
                if (AppContext.isLaunchFromOOBE) return "O_T_DownloadDT";
                return "T_DownloadDT";
            }
            case "ScanQRCodeActivity": {
                return "S_ScanQR";
            }
            case "ManualConnectActivity": {
                return "S_InputWifi";
            }
        }

        return "";
    }

    /**
     * Largest module type among non-null entries, raised to at least 15 when the map has entries.
     * For example, types {0, 5} give 15 and {0, 5, 999} give 999. A null or empty map gives 0.
     */
    public static int getMaxContentType(Map<Integer, ModuleInfo> moduleInfoMap) {
        int contentType = 0;
        if (moduleInfoMap != null && !moduleInfoMap.isEmpty()) {
            for (ModuleInfo moduleInfo : moduleInfoMap.values()) {
                if (moduleInfo != null) {
                    if (moduleInfo.getModuleType() > contentType) {
                        contentType = moduleInfo.getModuleType();
                    }
                }
            }

            if (contentType < 15) {
                contentType = 15;
            }
        }
        return contentType;
    }

    /**
     * alpha runs from 0 (transparent) to 1 (opaque) and applies to the whole ImageView, not just
     * the drawable.
     */
    public static void setCompatVectorDrawable(Context context, ImageView view, int resId, float alpha) {
        view.setImageResource(resId);
        view.setAlpha(alpha);
    }

    public static void setCompatVectorDrawable(Context context, ImageView view, int resId) {
        view.setImageResource(resId);
    }

    /**
     * Overrides brightness for this activity's window only. The 0–255 system scale is converted to
     * the 0–1 window scale, so 128 becomes about 0.502; setSystemLight undoes the override.
     */
    public static void setLight(Activity context, int brightness) {
        Logger.d(TAG, "setLight :" + brightness);

        //获取当前的Activity的Window对象
        Window localWindow = context.getWindow();
        //获取该Activity所在window的布局参数
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        //将自定义亮度值赋给该布局参数中的屏幕亮度
        localLayoutParams.screenBrightness = brightness * (1f / 255f);
        //将该布局参数重新赋给Activity所在的窗口
        context.getWindow().setAttributes(localLayoutParams);
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE hands this window's brightness back to the system setting.
     */
    public static void setSystemLight(Activity context) {
        //获取当前的Activity的Window对象
        Window localWindow = context.getWindow();
        //获取该Activity所在window的布局参数
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        //恢复使用系统亮度
        localLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        //将该布局参数重新赋给Activity所在的窗口
        context.getWindow().setAttributes(localLayoutParams);
    }

    /**
     * Raw SCREEN_BRIGHTNESS setting value, or 0 when the setting is missing.
     */
    public static int getSystemBrightness(Context context) {
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * Finds the ZenUI module holding a package by scanning AppContext.moduleInfoMap for keys of
     * 999 or more and comparing the first sub item's package name. No match leaves -1. An empty
     * sub-item list or a non-AppInfo item throws; the exception is printed and the result stays -1
     * unless an earlier module already matched.
     */
    public static int getZenUIAppModuleType(String pkgName) {
        int moduleType = -1;
        try {
            for (Map.Entry<Integer, ModuleInfo> element : AppContext.moduleInfoMap.entrySet()) {
                int key = element.getKey();
                ModuleInfo moduleInfo = element.getValue();
                if (isZenUIAppModule(key)) {
                    AppInfo appInfo = (AppInfo) (moduleInfo.getSubItemList().get(0));
                    if (appInfo.getPackageName().equals(pkgName)) {
                        moduleType = key;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moduleType;
    }

    /**
     * True when some ZenUI module holds the package; the -1 from a failed lookup fails the range
     * test.
     */
    public static boolean isZenUIApp(String pkgName) {
        int moduleType = getZenUIAppModuleType(pkgName);
        return isZenUIAppModule(moduleType);
    }

    /**
     * Returns the ANDROID_ID secure setting, not a hardware serial number; a null context gives an
     * empty string.
     */
    public static String getSerialNo(Context context) {
        String serialNo = "";
        if (context != null) {
            serialNo = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        return serialNo;
    }

    /**
     * Produces text like "<items text> / 1.50 KB". The plural string items_r is used only for more
     * than one item, so 0 and 1 both use item_r. Any failure returns an empty string.
     */
    public static String getDisplayItemsSizeUnit(Context context, int items, long sizeInByte) {
        String result = "";
        try {
            FormateSize size = Util.getFormatFileSize(sizeInByte);
            String itemStr;
            if (items > 1) {
                itemStr = context.getString(R.string.items_r, items);
            } else {
                itemStr = context.getString(R.string.item_r, items);
            }

            result = String.format("%s / %s %s", itemStr, size.getSize(), size.getUnit());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Estimates a database module's size as one mebibyte per started batch of records: 20 for
     * contacts and calendar, 50 for SMS, 100 for call log and bookmarks. For 45 contacts, 45 / 20
     * = 2.25, giving 2 MiB plus 1 for the fraction, or 3,145,728 bytes. Zero items and other types
     * give 0.
     */
    public static long getDBContentSize(int moduleType, int items) {
        long size = 0;
        long b = 1048576L;
        if (moduleType == Const.ContentType.CONTACTS) {
            double res = (double) items / (double) 20;
            // The whole-batch count plus one for any remainder is the ceiling of the division;
            // this branch repeats the division inline, but the value matches res.
            size = (int) ((double) items / (double) 20) * b + (res - (int) res > 0.0 ? 1 : 0) * b;
        } else if (moduleType == Const.ContentType.CALL_LOG) {
            double res = (double) items / (double) 100;
            size = (int) (res) * b + (res - (int) res > 0.0 ? 1 : 0) * b;
        } else if (moduleType == Const.ContentType.CALENDAR) {
            double res = (double) items / (double) 20;
            size = (int) (res) * b + (res - (int) res > 0.0 ? 1 : 0) * b;
        } else if (moduleType == Const.ContentType.SMS) {
            double res = (double) items / (double) 50;
            size = (int) (res) * b + (res - (int) res > 0.0 ? 1 : 0) * b;
        } else if (moduleType == Const.ContentType.BROWSER_BOOK_MARK) {
            double res = (double) items / (double) 100;
            size = (int) (res) * b + (res - (int) res > 0.0 ? 1 : 0) * b;
        } else {
            return size;
        }

        return size;
    }

    /**
     * Valid names start with the fixed prefix and, when split on underscores, have a third part of
     * exactly 4 or 6 characters. The prefix itself supplies the first two parts, so the text after
     * it, up to any next underscore, must be 4 or 6 long: the prefix plus "1234" passes and the
     * prefix plus "12345" fails. Null or empty names are invalid.
     */
    public static boolean validateHotspotName(String apName) {
        boolean isValid = false;
        if (!StringUtils.isEmpty(apName)) {
            if (apName.startsWith("ASUS_DT_")) {
                String[] condArr = apName.split("_");
                if (condArr.length >= 3) {
                    if (condArr[2].length() == 4 || condArr[2].length() == 6) {
                        isValid = true;
                    }
                }
            }
        }
        Logger.d(TAG, String.format("validateHotspotName [%s] return %s", String.valueOf(apName), String.valueOf(isValid)));
        return isValid;
    }

    /**
     * Tests for a named system feature through PackageManager and logs the result on every call.
     */
    public static boolean isZenfone(Context context) {
        boolean res = context.getPackageManager().hasSystemFeature("asus.software.zenui");
        Logger.d(TAG, String.format("isZenfone %b", res));
        return res;
    }

    /**
     * Prefers the user-set device name from Settings.Global. The finally block falls back to
     * Build.MODEL when that name is null or empty, or when reading it throws.
     */
    public static String getDeviceName(Context context) {
        String deviceName = "";
        try {
            deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (StringUtils.isEmpty(deviceName)) {
                deviceName = Build.MODEL;
            }
        }
        return deviceName;
    }

    /**
     * Returns the absolute primary storage path only when its free space is strictly greater than
     * the given byte count; otherwise returns an empty string.
     */
    public static String getAvailableStoragePath(long checkMinusByteAvailableSize) {
        String folderPath = "";
        if (Util.getPhoneStorageAvailableSize(AppContext.getContext()) > checkMinusByteAvailableSize) {
            try {
                folderPath = Util.getStoragePath(AppContext.getContext(), false);
                folderPath = new File(folderPath).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "getAvailableStoragePath Exception: " + e.toString());
            }
        }

        return folderPath;
    }

    public static String getModuleTips(Context context, int moduleType) {
        String tip = "";
        return tip;
    }

    /**
     * status is compared with 0 for in progress and with the done drawable's resource id for
     * finished, so callers pass the icon id they display; any other value means waiting. A
     * trailing space is always appended, so outside both modes the result is a single space.
     */
    public static String getTransferSubFileStatusInit(Context context, int status) {
        String tip = "";
        if (AppContext.isSourceMode()) {
            if (status == 0) {
                tip = context.getString(R.string.sending);
            } else if (status == R.drawable.ic_asus_ic_done) {
                tip = context.getString(R.string.source_transfer_done);
            } else {
                tip = context.getString(R.string.waiting_delivery_status);
            }
        } else if (AppContext.isTargetMode()) {
            if (status == 0) {
                tip = context.getString(R.string.receiving);
            } else if (status == R.drawable.ic_asus_ic_done) {
                tip = context.getString(R.string.target_transfer_done_0903);
            } else {
                tip = context.getString(R.string.waiting_receive_status);
            }
        } else {
            tip = "";
        }
        tip += " ";
        return tip;
    }

    /**
     * Waiting text for the current role, plus the trailing space the other status helpers also
     * add.
     */
    public static String getTransferStatusInit(Context context) {
        String tip = "";

        if (AppContext.isSourceMode()) {
            tip = context.getString(R.string.waiting_delivery_status);
        } else if (AppContext.isTargetMode()) {
            tip = context.getString(R.string.waiting_receive_status);
        } else {
            tip = "";
        }

        tip += " ";
        return tip;
    }

    /**
     * While counts update, database-backed modules show waiting on the source and restoring on the
     * target; every other type shows sending or receiving.
     */
    public static String getTransferStatusForUpdateCount(Context context, int moduleType) {
        String tip = "";

        if (AppContext.isSourceMode()) {
            if (isBaseDBModule(moduleType)) {
                tip = context.getString(R.string.waiting_delivery_status);
            } else {
                tip = context.getString(R.string.sending);
            }
        } else if (AppContext.isTargetMode()) {
            if (isBaseDBModule(moduleType)) {
                tip = context.getString(R.string.restoring_status);
            } else {
                tip = context.getString(R.string.receiving);
            }
        } else {
            tip = "";
        }

        tip += " ";
        return tip;
    }

    /**
     * Sending or receiving, chosen by role alone.
     */
    public static String getTransferStatusForTaskStart(Context context, int moduleType) {
        String tip = "";

        if (AppContext.isSourceMode()) {
            tip = context.getString(R.string.sending);
        } else if (AppContext.isTargetMode()) {
            tip = context.getString(R.string.receiving);
        } else {
            tip = "";
        }

        tip += " ";
        return tip;
    }

    /**
     * On the target, database modules and APPLICATION report restore completed and every other
     * type reports transfer done. The source always reports transfer done.
     */
    public static String getTransferStatusForSuccess(Context context, int moduleType) {
        String tip = "";

        if (AppContext.isSourceMode()) {
            tip = context.getString(R.string.source_transfer_done);
        } else if (AppContext.isTargetMode()) {
            if (isBaseDBModule(moduleType) || moduleType == Const.ContentType.APPLICATION) {
                tip = context.getString(R.string.restore_completed);
            } else {
                tip = context.getString(R.string.target_transfer_done_0903);
            }
        } else {
            tip = "";
        }

        tip += " ";
        return tip;
    }

    /**
     * A result of 2 means in progress and 3 means done. The target treats any value from 3 up as
     * done, while the source accepts only exactly 3 and shows waiting for 4 and above. Outside
     * both modes the result is a single space.
     */
    public static String getAppTransferStatus(Context context, int result) {
        String statusStr = "";
        if (AppContext.isSourceMode()) {
            if (result == 2) {
                statusStr = context.getString(R.string.sending);
            } else if (result == 3) {//3 is success
                statusStr = context.getString(R.string.source_transfer_done);
            } else {
                statusStr = context.getString(R.string.waiting_delivery_status);
            }
        } else if (AppContext.isTargetMode()) {
            if (result == 2) {
                statusStr = context.getString(R.string.receiving);
            } else if (result >= 3) {
                statusStr = context.getString(R.string.target_transfer_done_0903);
            } else {
                statusStr = context.getString(R.string.waiting_receive_status);
            }
        }

        statusStr += " ";
        return statusStr;
    }

    /**
     * Sorts a byte count into a label using inclusive upper bounds in binary units: exactly 500
     * MiB is "0-500MB" and one byte more is "500MB-1GB". Negative sizes match no bucket and give
     * an empty string.
     */
    public static String getRegionBySize(long size) {
        String region = "";
        if (size >= 0 && size <= 500L * 1024 * 1024) {
            region = "0-500MB";
        } else if (size > 500L * 1024 * 1024 && size <= 1024L * 1024 * 1024) {
            region = "500MB-1GB";
        } else if (size > 1024L * 1024 * 1024 && size <= 2L * 1024 * 1024 * 1024) {
            region = "1GB-2GB";
        } else if (size > 2L * 1024 * 1024 * 1024 && size <= 3L * 1024 * 1024 * 1024) {
            region = "2GB-3GB";
        } else if (size > 3L * 1024 * 1024 * 1024 && size <= 5L * 1024 * 1024 * 1024) {
            region = "3GB-5GB";
        } else if (size > 5L * 1024 * 1024 * 1024 && size <= 10L * 1024 * 1024 * 1024) {
            region = "5GB-10GB";
        } else if (size > 10L * 1024 * 1024 * 1024 && size <= 20L * 1024 * 1024 * 1024) {
            region = "10GB-20GB";
        } else if (size > 20L * 1024 * 1024 * 1024 && size <= 50L * 1024 * 1024 * 1024) {
            region = "20GB-50GB";
        } else if (size > 50L * 1024 * 1024 * 1024 && size <= 100L * 1024 * 1024 * 1024) {
            region = "50GB-100GB";
        } else if (size > 100L * 1024 * 1024 * 1024) {
            region = "100GB more";
        }

        return region;
    }

    /**
     * The ZenUI module type when a module holds the package, otherwise 13, the type
     * isSelfModuleSupport checks with AppManager.
     */
    public static int getModuleTypeByPkgName(String pkgName) {
        int moduleType = getZenUIAppModuleType(pkgName);
        if (!isZenUIAppModule(moduleType)) {
            moduleType = 13;
        }
        return moduleType;
    }

    /**
     * Reads the peer's support entry for moduleType from AppContext.remoteDeviceInfo; a missing
     * entry counts as unsupported.
     */
    public static boolean isRemoteSupport(int moduleType) {
        boolean isSupport = false;

        ModuleSupportInfo moduleSupportInfo = AppContext.remoteDeviceInfo.getModuleSupportList().get(moduleType);
        if (moduleSupportInfo != null) {
            isSupport = moduleSupportInfo.isSupport();
        }

        return isSupport;
    }

    /**
     * Returns null when the peer sent no entry for the type.
     */
    public static ModuleSupportInfo getRemoteSupportIno(int moduleType) {
        return AppContext.remoteDeviceInfo.getModuleSupportList().get(moduleType);
    }

    /**
     * All four conditions must hold: tunnel apps are enabled locally, this device and the peer
     * both pass the isZenfone test, and the peer supports type 99, the first tunnel module type.
     */
    public static boolean isSupportTunnelApp(Context context) {
        boolean isSupport = false;
        if (AppContext.isTunnelAppEnabled()
                && isZenfone(context)
                && AppContext.remoteDeviceInfo.isZenfone()
                && isRemoteSupport(99)) {
            isSupport = true;
        }

        return isSupport;
    }

    /**
     * 999 is the first ZenUI module type. A new ZenUIAppManager is created on each call to check
     * local support.
     */
    public static boolean isSupportZenUIApp(Context context) {
        boolean isSupport = false;

        ZenUIAppManager zAppManager = new ZenUIAppManager(context);
        if (AppContext.isZenUIAppEnabled()
                && zAppManager.isSupport()
                && isRemoteSupport(999)) {
            isSupport = true;
        }

        return isSupport;
    }

    /**
     * Keeps the app color's RGB and replaces its alpha with 0x33 (about 20%) on a light theme or
     * 0x1A (about 10%) on a dark one, then uses it as the progress tint.
     */
    public static void setProgressBar(ProgressBar progressBar, Context context) {
        if (Utilities.isLightTheme(context)) {
            progressBar.setProgressTintList(ColorStateList.valueOf(Utilities.getAppColor(context, true)
                    & 0x33FFFFFF));
        } else {
            progressBar.setProgressTintList(ColorStateList.valueOf(Utilities.getAppColor(context, true)
                    & 0x1AFFFFFF));
        }
    }

    /**
     * Tints the indeterminate animation with a fixed color resource per theme, not with the app
     * color.
     */
    public static void setProgressBar2(ProgressBar progressBar, Context context) {
        if (Utilities.isLightTheme(context)) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(context.getColor(R.color.progressbar_color_light)));
        } else {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(context.getColor(R.color.progressbar_color_dark)));
        }
    }

    /**
     * Returns this app's icon as a bitmap, or null for a null context, a failed lookup or an
     * unsupported drawable type. From Android O an adaptive icon is drawn into a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    public static Bitmap getAppIcon(Context context) {
        if (context == null) {
            return null;
        }
        try {
            Drawable drawable = context.getApplicationContext().getPackageManager()
                    .getApplicationIcon(context.getApplicationContext().getPackageName());
            // Before O the icon is cast straight to BitmapDrawable; if the cast fails, the catch
            // below turns it into null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof AdaptiveIconDrawable) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds must be set before draw; a drawable's bounds start out empty, so it would
                // draw nothing.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends model, manufacturer and Android release as one JSON text entry to the system
     * DropBoxManager under tag. A JSON or DropBox failure is only printed.
     */
    public static void sendDeviceInfoToDropBox(Context context, String tag) {
        DropBoxManager dropBoxManager = (DropBoxManager) context.getSystemService(Context.DROPBOX_SERVICE);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("model", Build.MODEL);
            jsonObj.put("manufacturer", Build.MANUFACTURER);
            jsonObj.put("android_version", Build.VERSION.RELEASE);
            Logger.d(TAG, String.format("addText [%s]:[%s]", tag, jsonObj.toString()));
            dropBoxManager.addText(tag, jsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps SDK levels 23 to 33 to release names. Any other level, older or newer, gives an empty
     * string, so each new release needs its own case here.
     */
    public static String getAndroidVersionBySDKInt(int sdkInt) {
        String androidVersion = "";
        switch (sdkInt) {
            case 23:
                androidVersion = "6";
                break;
            case 24:
                androidVersion = "7";
                break;
            case 25:
                androidVersion = "7.1.1";
                break;
            case 26:
                androidVersion = "8";
                break;
            case 27:
                androidVersion = "8.1";
                break;
            case 28:
                androidVersion = "9";
                break;
            case 29:
                androidVersion = "10";
                break;
            case 30:
                androidVersion = "11";
                break;
            case 31:
                androidVersion = "12";
                break;
            case 32:
                androidVersion = "12L";
                break;
            case 33:
                androidVersion = "13";
                break;
            default:
                break;
        }

        return androidVersion;
    }

    /**
     * Defaults to supported. The listed database and app types ask their content manager's
     * isSupport. Sound recordings (8) are checked against local files only in source mode and
     * count as supported on a target; every other type stays true.
     */
    public static boolean isSelfModuleSupport(int moduleType, Context context) {
        boolean support = true;
        BaseContentManager contentManager = null;
        switch (moduleType) {
            case 13:
                contentManager = new AppManager(context);
                break;
            case 8:
                if (AppContext.isSourceMode()) {
                    FileManager fManager = new FileManager(context);
                    support = fManager.hasSoundRecordingFromLocal();
                }
                break;
            case 0:
                contentManager = new ContactsManager(context);
                break;
            case 1:
                contentManager = new CallLogManager(context);
                break;
            case 4:
                contentManager = new BookMarkManager(context);
                break;
            case 2:
                contentManager = new CalendarManager(context);
                break;
            case 3:
                contentManager = new SMSManager(context);
                break;
        }

        if (contentManager != null) {
            support = contentManager.isSupport();
        }

        return support;
    }

    /**
     * Reads enable_config from config.properties inside the package-named folder on primary
     * storage. Only the exact value "1" enables it; a missing file or key leaves it off.
     */
    public static boolean isConfigEnabled() {
        boolean isEnabled = false;

        Context context = AppContext.getContext();
        String configPath = Util.getStoragePath(context, false) + "/com.quanonix.asusdatatransfer/config.properties";

        String value = Util.getValueFromPropFile(configPath, "enable_config");
        Logger.i(TAG, String.format("get enable_config from config %s", value));

        if (!value.isEmpty()) {
            isEnabled = value.equals("1");
        }

        Logger.d(TAG, "isConfigEnabled: " + isEnabled);
        return isEnabled;
    }

    /**
     * Builds the same "_asdt" name as renameFile2, so "a.txt" becomes "a_asdt.txt", and reports
     * whether that name already exists in targetPath.
     */
    public static boolean isFileRenamed(String backupSDCardPath, String targetPath) {
        boolean result = false;

        File backupFile = new File(backupSDCardPath);
        String trimExt = trimExtension(backupFile.getName());
        String ext = backupFile.getName().replace(trimExt, "");

        String newName = trimExt + "_asdt";
        if (!ext.isEmpty()) newName += ext;
        String newPath = targetPath + "/" + newName;

        File newFile = new File(newPath);
        result = isFileExists(newFile);

        Logger.d(TAG, String.format("isFileRenamed: %s => %b", newFile.getAbsolutePath(), result));
        return result;
    }

    /**
     * Inserts "_asdt" before the extension: "a.txt" gives "a_asdt.txt" and "notes" gives
     * "notes_asdt". Only the new name is returned, not a path, and nothing is renamed on disk.
     */
    public static String renameFile2(String backupSDCardPath, String targetPath) {
        String newName = "";

        File backupFile = new File(backupSDCardPath);
        String trimExt = trimExtension(backupFile.getName());
        String ext = backupFile.getName().replace(trimExt, "");

        newName = trimExt + "_asdt";
        if (!ext.isEmpty()) newName += ext;
        Logger.d(TAG, String.format("renameFile2: %s => %s", backupSDCardPath, newName));

        return newName;
    }

    /**
     * Chooses the next free "name(n).ext" in targetPath for a name that already exists there. A
     * base already ending in "(n)" continues from n + 1 with the old suffix removed, so
     * "IMG(3).jpg" tries "IMG(4).jpg" first. Bases shorter than three characters, or without a
     * numeric suffix, start at (1). Only the name is returned.
     */
    public static String renameFile(String backupSDCardPath, String targetPath) {
        String newName = "";

        Logger.d(TAG, "renameFile() exist file path : " + backupSDCardPath);

        File backupFile = new File(backupSDCardPath);
        String trimExt = trimExtension(backupFile.getName());
        String ext = backupFile.getName().replace(trimExt, "");

        // Three characters is the shortest text that can hold a suffix such as "(1)".
        if (trimExt.length() >= 3) {
            String temp = getMiddleNumInParentheses(trimExt);
            if (temp.length() > 0) {
                int next_seq = Integer.parseInt(temp) + 1;
                // Cuts at the last '(', the one getMiddleNumInParentheses read, so "a(1)(2)" keeps
                // "a(1)" as the base and continues with "a(1)(3)".
                String copyTrimExt = trimExt.substring(0, trimExt.lastIndexOf("("));
                newName = findNotExistsFileName(next_seq, ext, copyTrimExt, targetPath);
            } else {
                newName = findNotExistsFileName(1, ext, trimExt, targetPath);
            }
        } else {
            newName = findNotExistsFileName(1, ext, trimExt, targetPath);
        }
        Logger.d(TAG, "renameFile() find new file name : " + newName);

        return newName;
    }

    /**
     * Tries seq, seq + 1 and so on until the candidate name is free in targetPath; the loop ends
     * only when it finds a free name. ext keeps its leading dot, so ".jpg" gives "name(1).jpg".
     */
    public static String findNotExistsFileName(int seq, String ext, String trimExt, String targetPath) {
        String fileName = "";
        while (true) {
            if (ext.isEmpty())
                fileName = trimExt + "(" + seq + ")";
            else
                fileName = trimExt + "(" + seq + ")" + ext;
            String path = targetPath + "/" + fileName;
            File file = new File(path);
            if (!isFileExists(file)) {
                return fileName;
            } else {
                ++seq;
                Logger.i(TAG, "renameFile() seq++ = " + seq);
            }
        }
    }

    /**
     * Recursive byte total: a plain file gives its length and a directory gives the sum of its
     * children. Unlistable directories and paths that don't exist add 0.
     */
    public static long getTotalSizeInDir(File dir) {
        if (dir.isFile()) {
            return dir.length();
        } else {
            long size = 0;
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files)
                    size += getTotalSizeInDir(f);
            }
            return size;
        }
    }

    /**
     * Collects readable files depth-first into listFiles, which the caller owns and which may
     * already hold entries. Unreadable files are logged and skipped, and unlistable directories
     * are skipped without a log.
     */
    public static void fetchFileListInDir(File dir, List<File> listFiles) {
        if (dir.isFile()) {
            boolean canRead = false;
            try {
                canRead = dir.canRead();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (canRead) {
                listFiles.add(dir);
            } else {
                Logger.d(TAG, String.format("%s can not read, skip.", dir.getAbsolutePath()));
            }

        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    fetchFileListInDir(f, listFiles);
                }
            }
        }
    }

    /**
     * Returns true at the first file ending in .wav, .amr, .3gpp or .aac, in any letter case, and
     * stops searching there. Readability only affects logging, so a sound file counts even when it
     * can't be read.
     */
    public static boolean hasSoundFileInDir(File dir) {
        boolean hasFile = false;
        if (dir.isFile()) {
            if (dir.getName().toLowerCase().endsWith(".wav") ||
                    dir.getName().toLowerCase().endsWith(".amr") ||
                    dir.getName().toLowerCase().endsWith(".3gpp") ||
                    dir.getName().toLowerCase().endsWith(".aac")) {
                return true;
            } else {
                boolean canRead = false;
                try {
                    canRead = dir.canRead();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!canRead) {
                    Logger.d(TAG, String.format("%s can not read, skip.", dir.getAbsolutePath()));
                }
            }

        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    hasFile = hasSoundFileInDir(f);
                    if (hasFile) {
                        return hasFile;
                    }
                }
            }
        }

        return hasFile;
    }

    /**
     * Collects files whose extension, without the dot, equals rule ignoring case, so "jpg" matches
     * "A.JPG". A non-matching file falls into the else branch, where listFiles returns null for a
     * plain file and nothing is added.
     */
    public static void fetchFileListInDir(File dir, List<File> listFiles, String rule) {
        if (dir.isFile() && getFileExtension(dir.getName(), "").toLowerCase().equals(rule.toLowerCase())) {
            listFiles.add(dir);
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    fetchFileListInDir(f, listFiles, rule);
                }
            }
        }
    }

    /**
     * Human-readable size with two decimals in binary units; for example, 1,536 gives "1.50 KB".
     * Zero gets the special "0 B", and negative values fall into the bytes branch.
     */
    public static String formatFileSize(long size) {
        String result = "";

        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            result = "0 B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size);
            result = fileSizeString + " B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024);
            result = fileSizeString + " KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576);
            result = fileSizeString + " MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824);
            result = fileSizeString + " GB";
        }

        return result;
    }

    /**
     * Same units as formatFileSize, but returns the number and the unit separately so they can be
     * styled apart. Zero and negative sizes give "0" and "B".
     */
    public static FormateSize getFormatFileSize(long size) {
        FormateSize formateSize = new FormateSize();
        try {
            DecimalFormat df = new DecimalFormat("#.00");

            if (size <= 0) {
                formateSize.setSize("0");
                formateSize.setUnit("B");
            } else if (size < 1024) {
                formateSize.setSize(df.format((double) size));
                formateSize.setUnit("B");
            } else if (size < 1048576) {
                formateSize.setSize(df.format((double) size / 1024));
                formateSize.setUnit("KB");
            } else if (size < 1073741824) {
                formateSize.setSize(df.format((double) size / 1048576));
                formateSize.setUnit("MB");
            } else {
                formateSize.setSize(df.format((double) size / 1073741824));
                formateSize.setUnit("GB");
            }
        } catch (Exception e) {
            e.toString();
        }

        return formateSize;
    }

    public static boolean isFileExists(File file) {
        boolean isFileExists = false;
        isFileExists = file.exists();
        return isFileExists;
    }

    /**
     * Creates the directory and any missing parents, returning true when it exists afterwards or
     * already did. static synchronized locks on the Util class, so concurrent calls can't
     * interleave between the exists check and mkdirs. A .nomedia marker is added only when the
     * directory is newly made.
     */
    public static synchronized boolean createDir(String filePath) {
        boolean createDirRet = false;

        try {
            File file = new File(filePath);
            if (!isFileExists(file)) {
                file.setReadable(true, false);
                file.setWritable(true, false);
                createDirRet = mkdirs(file);
                if (createDirRet) {
                    createNomedia(filePath, file);
                }
            } else {
                createDirRet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "createDir Exception: " + e.toString());
        }
        return createDirRet;
    }

    /**
     * Adds .nomedia markers so media scanners skip a folder. Inside the package-named app folder
     * the marker goes in the new directory itself. Under one of the four listed media trees it
     * goes at the root of that tree, and only when missing.
     */
    public static void createNomedia(String filePath, File file) {
        String nomediafile = file.getPath() + "/.nomedia";
        String path = "";
        if (filePath.contains("/com.quanonix.asusdatatransfer")) {
            try {
                File newfile = new File(nomediafile);
                createNewFile(newfile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (filePath.contains("/tencent/MicroMsg")
                || filePath.contains("/com.tencent.mm/MicroMsg")
                || filePath.contains("/WhatsApp/Media")
                || filePath.contains("/com.whatsapp/WhatsApp/Media/")) {
            // Each match overwrites path, so when several markers occur the last one tested wins.
            // The prefix is kept up to and including the marker, which gives the tree's root
            // folder.
            int num1 = filePath.indexOf("/tencent/MicroMsg");
            if (num1 != -1)
                path = filePath.substring(0, num1) + "/tencent/MicroMsg";

            int num2 = filePath.indexOf("/com.tencent.mm/MicroMsg");
            if (num2 != -1)
                path = filePath.substring(0, num2) + "/com.tencent.mm/MicroMsg";

            int num3 = filePath.indexOf("/WhatsApp/Media");
            if (num3 != -1)
                path = filePath.substring(0, num3) + "/WhatsApp/Media";

            int num4 = filePath.indexOf("/com.whatsapp/WhatsApp/Media");
            if (num4 != -1)
                path = filePath.substring(0, num4) + "/com.whatsapp/WhatsApp/Media";

            if (!path.isEmpty()) {
                try {
                    File nomediaWeChatfile = new File(path, ".nomedia");
                    if (!nomediaWeChatfile.exists()) {
                        createNewFile(nomediaWeChatfile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the file along with its parent directories, returning true when the file exists
     * afterwards. If createDir fails, the result stays false and no file is attempted.
     */
    public static boolean createFile(String filePath) {
        boolean createRet = false;

        try {
            File file = new File(filePath);
            if (!isFileExists(file)) {
                boolean createDir = createDir(file.getParent());
                if (createDir) {
                    createRet = createNewFile(file);
                }
            } else {
                createRet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "createFile Exception: " + e.toString());
        }
        return createRet;
    }

    /**
     * File.createNewFile returns false, which is logged here, when the file already exists; IO
     * errors propagate to the caller.
     */
    public static boolean createNewFile(File file) throws IOException {
        boolean isCreated = file.createNewFile();
        if (!isCreated) {
            Logger.d(TAG, String.format("createNewFile (%s) return %s", file.getAbsolutePath(), String.valueOf(isCreated)));
        }
        return isCreated;
    }

    /**
     * Ignores an empty path and a missing file. A failed delete is logged, and any exception,
     * including the one a null path causes, is caught.
     */
    public static void deleteFile(String filePath) {
        try {
            if (!filePath.isEmpty()) {
                File file = new File(filePath);
                if (file.exists()) {
                    boolean isDeleted = file.delete();
                    if (!isDeleted) {
                        Logger.d(TAG, String.format("deleteFile (%s) return %s", file.getAbsolutePath(), String.valueOf(isDeleted)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "deleteFile Exception: " + filePath + " : " + e.toString());
        }
    }

    /**
     * No existence check here; File.delete returns false for a missing file or a non-empty
     * directory, and that result is logged.
     */
    public static boolean deleteFile(File file) {
        boolean isDeleted = false;

        isDeleted = file.delete();
        if (!isDeleted) {
            Logger.d(TAG, String.format("deleteFile (%s) return %s", file.getAbsolutePath(), String.valueOf(isDeleted)));
        }

        return isDeleted;
    }

    /**
     * A null documentFile gives false without attempting a delete.
     */
    public static boolean deleteFile(DocumentFile documentFile) {
        boolean isDeleted = false;

        if (documentFile == null) {
            Logger.d(TAG, "documentFile is null");
            return isDeleted;
        }

        isDeleted = documentFile.delete();
        if (!isDeleted) {
            Logger.d(TAG, "deleteFile return " + isDeleted);
        }

        return isDeleted;
    }

    /**
     * Wraps dir as a file-backed DocumentFile so the delete goes through deleteFile(DocumentFile);
     * exceptions are logged.
     */
    public static void deleteDir(File dir) {
        try {
            DocumentFile documentDir = DocumentFile.fromFile(dir);
            Util.deleteFile(documentDir);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "deleteDir Exception: " + e.toString());
        }
    }

    /**
     * File.mkdirs also returns false when the directory already exists, so check existence first,
     * as createDir does.
     */
    public static boolean mkdirs(File file) {
        boolean isCreated = file.mkdirs();
        if (!isCreated) {
            Logger.d(TAG, String.format("mkdirs (%s) return %s", file.getAbsolutePath(), String.valueOf(isCreated)));
        }
        return isCreated;
    }

    /**
     * Checks only the last path segment, after the last '/' or '\', and rejects it when it
     * contains any of / : * ? " < > |. For example, "dir/a:b.txt" is invalid and "dir/ab.txt" is
     * valid. A replaceAll result that differs from the input means at least one forbidden
     * character matched.
     */
    public static boolean isValidFileName(String fileAbsolutePath) {
        boolean result = true;
        String temp = fileAbsolutePath;
        int lastIndex1 = temp.lastIndexOf("\\");
        int lastIndex2 = temp.lastIndexOf("/");
        lastIndex1 = lastIndex1 > lastIndex2 ? lastIndex1 : lastIndex2;
        temp = temp.substring(lastIndex1 + 1);
        Pattern p = Pattern.compile("[\\/:*?\\\"<>|]");
        Matcher m = p.matcher(temp);

        // replaceAll() returns a new String with all of the contained
        // substrings of this String that match the given regular
        // expression
        // with the given replacement
        if (!m.replaceAll("").equals(temp)) {
            Logger.d(TAG, temp + " is InValid FileName");
            result = false;
        }
        return result;
    }

    /**
     * Copies sourcePath into targetPath under its own name, so copying /a/b into /c gives /c/b.
     * Directories recurse entry by entry, and .nomedia is created directly instead of copied. A
     * file is written only when the target does not exist yet, because createNewFile returns false
     * otherwise; existing files are never overwritten.
     */
    public static void recurCopy(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        File target = new File(targetPath);

        if (source.isDirectory()) {
            // Create a new directory.
            String newDirPath = targetPath + File.separator + source.getName();
            File newDir = new File(newDirPath);
            createDir(newDirPath);

            File nomedia = new File(source.getPath(), ".nomedia");
            if (nomedia.exists()) {
                File newnomedia = new File(newDir.getPath(), ".nomedia");
                try {
                    createNewFile(newnomedia);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Get a list of the files and folders in the current
            // directory.
            String[] fileList = source.list();

            // Handle each file and folder in the current folder.
            if (fileList != null && fileList.length > 0) {
                for (String entry : fileList) {
                    String path = source.getPath() + File.separator + entry;
                    File sourceFile = new File(source.getPath() + File.separator + entry);
                    // Skips a .nomedia file because the marker was already created above; a
                    // directory with that name is still copied.
                    if (!(sourceFile.isFile() && sourceFile.getName().equalsIgnoreCase(".nomedia"))) {
                        recurCopy(path, newDir.getPath());
                    }
                }
            }
        } else {
            // Copy a file.
            File newFile = new File(target.getPath() + File.separator + source.getName());
            try {
                // Before copy must check the file exists or not
                // Otherwise,it will create a empty file in target
                // folder.
                if (source.exists()) {
                    if (createNewFile(newFile)) {
                        copyFileUsingFileChannels(source.getPath(), newFile.getPath());
                        // Keeps the source's modification time so the copy carries the original's
                        // date.
                        newFile.setLastModified(source.lastModified());
                    }
                } else {
                    Logger.d(TAG, String.format("isExists: %s [%b]", source.getPath(), source.exists()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies with one FileChannel.transferFrom call sized to the source, then force(true) writes
     * data and metadata to storage before the channels close. IO errors propagate after the
     * finally block closes everything that was opened.
     */
    public static void copyFileUsingFileChannels(String sourcePath, String targetPath) throws Exception {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);
        try {
            // read file channels
            fileInputStream = new FileInputStream(sourceFile);
            fileOutputStream = new FileOutputStream(targetFile);
            inputChannel = fileInputStream.getChannel();
            outputChannel = fileOutputStream.getChannel();

            // A zero-byte transfer is only logged as a warning; it is not treated as an error.
            long transferredSize = outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            if (transferredSize == 0) {
                Logger.w(TAG, String.format("source=%s, transferredSize=%d", sourcePath, transferredSize));
            }

            outputChannel.force(true);
        } finally {
            // close the channel
            if (inputChannel != null)
                inputChannel.close();
            if (outputChannel != null)
                outputChannel.close();
            if (fileInputStream != null)
                fileInputStream.close();
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
    }

    /**
     * Uses the same numbers as isSelfModuleSupport for the database and app types. 5, 6, 7 and 8
     * select the image, video, music and sound-recording icons, and the two four-digit codes
     * select the files and settings icons. Unknown types give 0, which is not a drawable.
     */
    public static int getPlaceHolderIcon(int moduleType) {
        int placeHolderIcon = 0;
        switch (moduleType) {
            case 0:
                placeHolderIcon = R.drawable.ic_contact;
                break;
            case 3:
                placeHolderIcon = R.drawable.ic_message;
                break;
            case 1:
                placeHolderIcon = R.drawable.ic_calllog;
                break;
            case 4:
                placeHolderIcon = R.drawable.ic_bookmark;
                break;
            case 2:
                placeHolderIcon = R.drawable.ic_calendar;
                break;
            case 13:
                placeHolderIcon = R.drawable.ic_application;
                break;
            case 5:
                placeHolderIcon = R.drawable.ic_image2;
                break;
            case 6:
                placeHolderIcon = R.drawable.ic_video2;
                break;
            case 7:
                placeHolderIcon = R.drawable.ic_music2;
                break;
            case 8888:
                placeHolderIcon = R.drawable.ic_files;
                break;
            case 8889:
                placeHolderIcon = R.drawable.ic_settings;
                break;
            case 8:
                placeHolderIcon = R.drawable.ic_soundrecord;
                break;
            default:
                placeHolderIcon = 0;
                break;
        }

        return placeHolderIcon;
    }

    /**
     * Whole-number percentage as a string without grouping. A total of 0 gives "100" and a value
     * of 0 gives "0". A non-zero value that rounds below 1 is raised to "1", and anything above
     * 100 is capped: 1 of 1,000 gives "1" and 5 of 3 gives "100".
     */
    public static String getPercent(long value, long total) {
        String percent = "100";
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);// no point
        numberFormat.setGroupingUsed(false);

        if (total != 0) {
            percent = numberFormat.format((float) value / (float) total * 100);

            if (value != 0) {
                if (Integer.parseInt(percent) < 1) {
                    return "1";
                } else if (Integer.parseInt(percent) > 100) {
                    return "100";
                }
            }
        }
        return percent;
    }

    /**
     * Reads the SSID from the same private file and key that saveLatestConnectedSSID writes, or an
     * empty string if none was saved.
     */
    public static String getLastConnectedSSID(Context context) {
        final String ap_name_key = "last_ap_name";
        final String filename = "tempInfo.temp";
        return getValueFromCacheFile(context, filename, ap_name_key);
    }

    /**
     * saveValueToCacheFile replaces the whole file, so anything else stored in tempInfo.temp would
     * be lost by this call.
     */
    public static void saveLatestConnectedSSID(String ssid, Context context) {
        final String apNameKey = "last_ap_name";
        final String filename = "tempInfo.temp";
        saveValueToCacheFile(context, filename, apNameKey, ssid);
    }

    /**
     * OOBE launches always use 2.4 GHz. On SDK 36 and later only devices that isJPMobile accepts
     * do; everything else returns false.
     */
    public static boolean useBand2Ghz() {
        if (AppContext.isLaunchFromOOBE) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 36) {
            return isJPMobile();
        } else {
            return false;
        }
    }

    /**
     * 依電信國碼判斷，國碼尚未就緒時改用SKU判斷
     *
     * @return 判斷為JP時回傳true
     */
    public static boolean isJPMobile() {

        // The value may hold several comma-separated country codes. An empty value or a lone comma
        // counts as not ready, and the SKU property decides instead; otherwise "tw,jp" becomes
        // "TW,JP" and matches.
        String gsmCountry = android.os.SystemProperties.get("gsm.operator.iso-country", "");
        Log.d(TAG, "gsm.operator.iso-country : " + gsmCountry);
        if (TextUtils.isEmpty(gsmCountry) || ",".equals(gsmCountry)) {
            Log.d(TAG, "gsm is not ready, gsm: " + gsmCountry);
            return isJPSku();
        }

        return gsmCountry.toUpperCase().contains("JP");
    }

    /**
     * Reads the same property key as isJPSku, but through a getprop process, returning "N/A" when
     * that fails.
     */
    public static String getVersatility() {
        final String SYSTEM_PROPERTY_VERSATILITY = "ro.vendor.config.versatility";

        return getSystemProperty(SYSTEM_PROPERTY_VERSATILITY, "N/A");
    }

    /**
     * @return 機台版本為JP時回傳true
     */
    public static boolean isJPVersatility() {
        // Exact match ignoring case, so "jp" passes here while isJPSku requires uppercase "JP".
        String versatility = getVersatility();
        return versatility != null && versatility.toUpperCase().equals("JP");
    }

    /**
     * Runs getprop in a child process and returns the first output line, trimmed. Any failure,
     * including no output line at all, returns defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Process myProcess = Runtime.getRuntime().exec("getprop " + key);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(myProcess.getInputStream()));
            defaultValue = myReader.readLine().trim();
            myReader.close();
            Logger.w(TAG, "getprop return : " + defaultValue);
        } catch (Exception e) {
            Logger.w(TAG, "getprop failed, e: " + e);
        }
        return defaultValue;
    }

    public static boolean showEnterBackgroundButton(Context context) {
        return true;
    }

    /**
     * Reverses the byte order of an int: 0x11223344 becomes 0x44332211. Each term moves one byte
     * to its new position, and the mask on each right shift drops the sign extension that negative
     * inputs would bring.
     */
    public static int switchEndian(int tmp) {
        int res = 0;
        int b1 = (tmp >> 24) & 0xff;
        int b2 = (tmp >> 8) & 0xff00;
        int b3 = (tmp << 8) & 0xff0000;
        res = (tmp << 24 & 0xff000000) | (b1 | b2 | b3);
        return res;
    }

    //檢查當前app是否有指定權限
    public static boolean hasPermission(String permission){
        // Uses the application context from AppContext, so no Context parameter is needed.
        return ContextCompat.checkSelfPermission(AppContext.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    //檢查當前app是否有需要的權限
    public static boolean checkAllPermissions(Context context) {
        // Starts from the write-settings grant, then requires every remaining permList entry,
        // stopping at the first denial. Notification and nearby-Wi-Fi permissions count only from
        // Android 13, and WRITE_EXTERNAL_STORAGE only before Android 11. From Android 11 all-files
        // access is required as well.
        boolean res = true;
        res = checkPermWriteSettings(context);
        for (String perm : permList) {
            if((perm.equals(Manifest.permission.POST_NOTIFICATIONS)
                        || perm.equals(Manifest.permission.NEARBY_WIFI_DEVICES))
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {
                continue;
            }
            if((perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R))){
                continue;
            }
            int state = ContextCompat.checkSelfPermission(context, perm);
            if (state != PackageManager.PERMISSION_GRANTED) {
                res = false;
                break;
            }
        }

        if (!isExternalStorageManager()) {
            res = false;
        }

        Logger.d(TAG, String.format("permissions are all granted: %b", res));
        return res;
    }

    //檢查當前app權限狀態
    public static Map<String,Boolean> getAllPermissions(Context context) {
        // Reports each checked permList entry under its own name and the overall result under
        // "all". Entries skipped for the SDK level are absent from the map, and write-settings and
        // all-files access appear only through "all".
        Map<String,Boolean> resMap = new HashMap<>();
        boolean res = true;
        res = checkPermWriteSettings(context);
        for (String perm : permList) {
            if((perm.equals(Manifest.permission.POST_NOTIFICATIONS)
                        || perm.equals(Manifest.permission.NEARBY_WIFI_DEVICES))
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {
                continue;
            }
            if((perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R))){
                continue;
            }
            int state = ContextCompat.checkSelfPermission(context, perm);
            boolean b = true;
            if (state != PackageManager.PERMISSION_GRANTED) {
                res = false;
                b = false;
            }
            resMap.put(perm,b);
        }

        if (!isExternalStorageManager()) {
            res = false;
        }

        Logger.d(TAG, String.format("permissions are all granted: %b", res));
        resMap.put("all",res);
        return resMap;
    }

    /**
     * Settings.System.canWrite reports the special write-settings grant, which is not a normal
     * runtime permission.
     */
    public static boolean checkPermWriteSettings(Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * Returns false only when the peer sent a non-empty permission map that lists this module's
     * write permission as denied. An empty map, a type with no entry in writePermissionMap or a
     * permission the peer didn't list all count as granted.
     */
    public static boolean isTargetHasPerm(int moduleType){
        boolean isPm=true;//是否有權限
        if(!AppContext.remoteDeviceInfo.permissionMap.isEmpty()) {
            String perm = writePermissionMap.get(moduleType);
            if(perm!=null && AppContext.remoteDeviceInfo.permissionMap.containsKey(perm)
                    && !AppContext.remoteDeviceInfo.permissionMap.get(perm)){
                //沒有權限
                isPm=false;

            }
        }
        return isPm;
    }

    /**
     * Before Android 11 there is no all-files access mode, so the check passes.
     */
    public static boolean isExternalStorageManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Logger.d(TAG, "is not ExternalStorageManager");
                return false;
            }
        }
        return true;
    }

    /**
     * If this app is the default SMS app, gives the role back: through Utils.resetDefaultSmsApp
     * when the app took it itself, otherwise through the settings-based restore. The SMS activity
     * component is then disabled in every case.
     */
    public static void restoreDefaultSmsAppIfNeed(Context context) {
        if (Utils.isDefaultSmsApp(context)) {
            if (Utils.isSetAsDefaultSMSAppBySelf()) {
                Utils.resetDefaultSmsApp(context);
            } else {
                Utils.restoreDefaultMessagingAppByASUSSettings(context);
            }
        }
        SmsAppActivity.setActivityEnabled(context, false);
    }

    /**
     * Judges bitness from path strings: a 64-bit marker ends the scan with false, and 32-bit
     * markers alone give true. The 64-bit tests come first because "lib/arm" and "lib/x86" are
     * also substrings of "lib/arm64" and "lib/x86_64". Null, empty and marker-free lists give
     * false.
     */
    public static boolean isApk32Bit(List<String> apkPathList) {
        boolean is32BitApk = false;
        boolean has64BitFlag = false;
        boolean has32BitFlag = false;

        for (String apkPath : apkPathList) {
            if (apkPath == null || apkPath.length() <= 0) {
                continue;
            }
            if (apkPath.contains("lib/arm64") || apkPath.contains("lib/x86_64") || apkPath.contains("/lib64")) {
                has64BitFlag = true;
                break;
            } else if (apkPath.contains("lib/arm") || apkPath.contains("lib/x86")) {
                has32BitFlag = true;
            }
        }

        if (!has64BitFlag && has32BitFlag) {
            is32BitApk = true;
        }
        return is32BitApk;
    }

    /**
     * Applies the same rule to entry names inside each APK archive. break leaves only the current
     * archive's entry loop, but the 64-bit flag stays set, so the final result is still false.
     * Archives that can't be opened are printed and skipped.
     */
    public static boolean isApkFile32bit(List<String> apkPathList) {
        boolean is32BitApk = false;
        boolean has64BitFlag = false;
        boolean has32BitFlag = false;

        for (String apkPath : apkPathList) {
            try {
                try (ZipFile zipFile = new ZipFile(apkPath)) {
                    for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                        ZipEntry entry = entries.nextElement();
                        if (entry.getName().contains("lib/")) {
                            if (entry.getName().contains("lib/arm64") || entry.getName().contains("lib/x86_64")) {
                                has64BitFlag = true;
                                break;
                            } else if (entry.getName().contains("lib/arm") || entry.getName().contains("lib/x86")) {
                                has32BitFlag = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!has64BitFlag && has32BitFlag) {
            is32BitApk = true;
        }
        return is32BitApk;
    }

    /**
     * Hashes the salt bytes followed by the password bytes with SHA-1 and returns the first 12
     * lowercase hex characters, 48 of the digest's 160 bits. Returns null when SHA-1 is
     * unavailable.
     */
    public static String get_SHA_1_SecurePassword(String passwordToHash, String salt)
    {
        String generatedPassword = null;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(salt.getBytes());
                byte[] bytes = md.digest(passwordToHash.getBytes());
                StringBuilder sb = new StringBuilder();
                for(int i=0; i< bytes.length ;i++)
                {
                    // Adding 0x100 forces three hex digits, so substring(1) keeps any leading
                    // zero: byte 0x0a gives "10a" and then "0a".
                    sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
                }
                generatedPassword = sb.toString();
                if(generatedPassword.length()>12){
                    generatedPassword=generatedPassword.substring(0,12);
                }

            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        return generatedPassword;
    }
    /**
     * On a new thread, clears app data and then deletes the Restore, Backup and Message folders
     * under the package-named folder on primary storage, in that order. The call returns at once
     * and gives no completion signal.
     */
    public static void deleteCacheDir() {
        new Thread(new Runnable() {
            public void run() {
                AppContext.appDataManager.clearAppdataDir();
                Logger.d(TAG, "delete Restore dir start...");
                File file = new File(Environment.getExternalStorageDirectory().getPath(), AppContext.getContext().getPackageName() + "/Restore");
                Util.deleteDir(file);
                Logger.d(TAG, "delete Restore dir completed");

                Logger.d(TAG, "delete Backup dir start...");
                file = new File(Environment.getExternalStorageDirectory().getPath(), AppContext.getContext().getPackageName() + "/Backup");
                Util.deleteDir(file);
                Logger.d(TAG, "delete Backup dir completed");

                Logger.d(TAG, "delete Message dir start...");
                file = new File(Environment.getExternalStorageDirectory().getPath(), AppContext.getContext().getPackageName() + "/Message");
                Util.deleteDir(file);
                Logger.d(TAG, "delete Message dir completed");
            }
        }).start();
    }

    /**
     * Scans every installed application for an exact package-name match; returns true when found
     * and logs that app's source path.
     */
    public static boolean isDeviceHasAPP(Context context, String pakName) {
        boolean isRet = false;
        String appName = null;

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> applications = packageManager
                .getInstalledApplications(0);

        try {
            for (ApplicationInfo info : applications) {
                if (info.packageName.equals(pakName)) {
                    appName = info.sourceDir;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
        }

        Logger.d(TAG, String.format("isDeviceHasAPP(%s): %s", pakName, appName));
        if (appName != null) {
            isRet = true;
        }

        return isRet;
    }

    /**
     * Opens the system app-details screen for packageName. No FLAG_ACTIVITY_NEW_TASK is added, so
     * the context should be an Activity.
     */
    public static void showAppDetailPage(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        context.startActivity(intent);
    }

    /**
     * 去呼叫系統設定預設訊息APP畫面，回傳設定是否成功
     *
     * @param context
     * @return 設定成功回傳true
     */
    public static boolean setAsSmsManager(Context context){
        // Enables the SMS activity. On KitKat and later, if the app isn't already default, asks
        // for the role through settings and then polls every 100 ms up to 100 times, about ten
        // seconds, blocking the calling thread. Returns false only when the final check still
        // fails; an app that is already default, or a pre-KitKat device, returns true.
        boolean res=true;
        SmsAppActivity.setActivityEnabled(context, true);
        if (Utils.hasKitKat()) {
            if (!Utils.isDefaultSmsApp(context)) {
                // Records that the role came through the settings path, so resetDefaultSmsApp
                // later restores through settings too.
                Utils.setAsDefaultSMSAppBySelf(false);
                Utils.seAsDefaultMessagingAppByASUSSettings(context);
                int waitCnt=0;
                while (!Utils.isDefaultSmsApp(context)) {
                    if(waitCnt < 100){
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        waitCnt++;
                    }else{
                        break;
                    }

                }
                // The final check catches the case where the role arrives at the last moment,
                // after the poll limit was reached.
                if (Utils.isDefaultSmsApp(context)) {//最終確認
                    Utils.setAsDefaultSMSAppBySelf(false);
                }else{
                    res=false;
                }
            }
        }
        return res;
    }

    /**
     * 將app設定回系統原本狀態
     *
     * @param context
     */
    public static void resetDefaultSmsApp(Context context) {
        // Same steps as restoreDefaultSmsAppIfNeed, except that the component is disabled through
        // AppContext's context instead of the one passed in.
        if (Utils.isDefaultSmsApp(context)) {
            if (Utils.isSetAsDefaultSMSAppBySelf()) {
                Utils.resetDefaultSmsApp(context);
            } else {
                Utils.restoreDefaultMessagingAppByASUSSettings(context);
            }
        }
        SmsAppActivity.setActivityEnabled(AppContext.getContext(), false);
    }

    /**
     * Chooses one of two release download base URLs with Utilities.isSKU_CN; both end in a slash
     * so a file name can be appended.
     */
    public static String getServerReleaseUrlBySKU(Context context){
        final String urlTemplateRel_CN = "https://dlcdn-cn.example/Rel/App/DataTransfer/";
        final String urlTemplateRel_US = "https://dlcdn.example/Rel/App/DataTransfer/";
        if (Utilities.isSKU_CN(context)){
            return urlTemplateRel_CN;
        }
        else{
            return urlTemplateRel_US;
        }
    }
    public static final String JP_SKU = "JP";
    public static final String SYSTEM_PROPERTY_SKU = "ro.vendor.config.versatility";

    /**
     * Exact, case-sensitive comparison with JP_SKU; isJPVersatility reads the same key but ignores
     * case.
     */
    public static boolean isJPSku() {
        String sku = SystemProperties.get(SYSTEM_PROPERTY_SKU);
        Log.d(TAG,"versatility: "+sku);
        return JP_SKU.equals(sku);
    }

}
