/*
 * Loads a sectioned text list into static lists and answers membership queries against them.
 * loadCDNConfigure reads a downloaded ADTBlack.lst from one of two storage paths, or the bundled
 * BlackList.txt asset if neither exists. It sorts each trimmed line into a list chosen by the last
 * section header seen. The query methods only scan those lists, so each of them returns false for
 * every input until a load has filled them.
 */
package com.teltario.datatransfer.wireless.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CDNConfig {

    public static final String BLACK_APP_RULE_STAR = "*";
    private static final String TAG = "CDNConfig";

    /**
     * Static lists shared by all callers; each holds the entries of one file section in file
     * order, duplicates included.
     */
    private static List<String> mBlackAppList = new ArrayList<>();
    private static List<String> mBlackAppDataList = new ArrayList<>();
    private static List<String> mBlackAppRuleList = new ArrayList<>();
    private static List<String> mBlackAppZenUIList = new ArrayList<>();
    private static List<String> mBlackAppDataDeviceList = new ArrayList<>();
    private static List<String> mWhiteAppDataDeviceList = new ArrayList<>();
    private Context mContext = null;

    /**
     * Parses line by line with a section index sp: a header line sets sp and is skipped, and any
     * other non-blank line goes to the list for the current sp. An exception stops parsing but
     * keeps the entries read so far.
     */
    public static void loadCDNConfigure(Context context) {
        Logger.d(TAG, "loadBlackAppList");

        // Cleared before the file is opened, so a permission return or read error leaves these
        // lists empty or only partly filled.
        mBlackAppList.clear();
        mBlackAppDataList.clear();
        mBlackAppRuleList.clear();
        mBlackAppZenUIList.clear();
        mBlackAppDataDeviceList.clear();

        InputStream is = null;

        try {
            // Starts at 0, so entries that appear before any header land in the app list.
            int sp = 0;
            // Primary location: getStoragePath(context, false) plus
            // /<package>/Download/ADTBlack.lst; for package com.x this gives
            // <path>/com.x/Download/ADTBlack.lst.
            String filename = Util.getStoragePath(context, false) + String.format("/%s/Download/", context.getPackageName()) + "ADTBlack.lst";
            File file = new File(filename);
            // If that file is absent, the same relative path under getStoragePath(context, true)
            // is tried; a null path keeps the first name, which still doesn't exist, so the asset
            // is read.
            if (!file.exists()) {
                String storagePath = Util.getStoragePath(context, true);
                if (storagePath != null){
                    filename = storagePath + String.format("/%s/Download/", context.getPackageName()) + "ADTBlack.lst";
                }
            }
            file = new File(filename);
            if (file.exists()) {
                // An existing downloaded file without READ_EXTERNAL_STORAGE ends the load instead
                // of falling back to the asset.
                if (!Util.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Logger.e(TAG, "Has no " + Manifest.permission.READ_EXTERNAL_STORAGE + "!");
                    return;
                }
                is = new FileInputStream(file);
            }
            else {
                is = context.getAssets().open("BlackList.txt");
            }
            InputStreamReader inputreader = new InputStreamReader(is);
            BufferedReader buffreader = new BufferedReader(inputreader);

            String line;
            while ((line = buffreader.readLine()) != null) {

                // Headers must match exactly after trimming, so an unrecognised bracketed line is
                // stored as an entry of the current section.
                line = line.trim();
                if (line.length() <= 0)
                    continue;

                if (line.equals("[black_app]")) {
                    sp = 0;
                    continue;
                }

                if (line.equals("[black_appdata]")) {
                    sp = 1;
                    continue;
                }

                if (line.equals("[black_app_rule]")) {
                    sp = 2;
                    continue;
                }

                if (line.equals("[black_app_zenui]")) {
                    sp = 3;
                    continue;
                }

                if (line.equals("[black_app_data_device]")) {
                    sp = 4;
                    continue;
                }

                if(line.equals("[app_data_white_list]")){
                    sp = 5;
                    continue;
                }

                if (sp == 0) {
                    mBlackAppList.add(line);
                    continue;
                }

                if (sp == 1) {
                    mBlackAppDataList.add(line);
                    continue;
                }

                // Keeps the text before the last '*', so "com.foo.*" becomes the prefix
                // "com.foo."; a line with no '*' makes lastIndexOf return -1, subSequence throws,
                // and the catch ends the whole load.
                if (sp == 2) {
                    mBlackAppRuleList.add(line.subSequence(0, line.lastIndexOf("*")).toString());
                    continue;
                }

                if (sp == 3) {
                    mBlackAppZenUIList.add(line);
                    continue;
                }

                if (sp == 4) {
                    mBlackAppDataDeviceList.add(line);
                    continue;
                }

                if(sp == 5){
                    mWhiteAppDataDeviceList.add(line);
                    continue;
                }
            }

        } catch (Exception eta) {
            Logger.e(TAG, "loadBlackAppList Exception!");
            eta.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.d(TAG, "loadBlackAppList return");
    }


    /**
     * Prefix match: with rule "com.foo.", "com.foo.bar" gives true and "com.foobar" gives false.
     */
    public static boolean isInHouseApp(String name) {
        boolean result = false;
        for (String rule : mBlackAppRuleList) {
            if (name.startsWith(rule)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match against the app section, stopping at the first hit.
     */
    public static boolean isBlackList(String name) {
        boolean result = false;
        for (String app : mBlackAppList) {
            if (name.equals(app)) {
                result = true;
                break;
            }
        }
        return result;

    }

    public static boolean isInBlackAppDataList(String name) {
        boolean result = false;
        for (String app : mBlackAppDataList) {
            if (name.equals(app)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Consulted only when the app data manager reports API version 5 or higher; below that every
     * name gives false, whatever the list holds.
     */
    public static boolean isInWhiteAppDataList(String name){
        if (AppContext.appDataManager.getAPIVersion() >= 5){
            for(String app : mWhiteAppDataDeviceList) {
                if(name.equals(app)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first entry whose part after ':' equals name decides the result through hasSystemFeature
     * on the part before it; for example, "feat.a:com.b" with name "com.b" returns
     * hasSystemFeature("feat.a"). An entry without ':' throws on index 1, which is caught, and the
     * scan continues.
     */
    public static boolean isBlackZenuiApp(Context context, String name) {

        boolean result = false;

        for (String line : mBlackAppZenUIList) {

            Logger.d(TAG, "lineInBlackList: " + line);

            try {
                // Each line is "<system feature>:<package name>"
                String[] zenAPP = line.split(":");

                if (name.equals(zenAPP[1])) {

                    PackageManager pm = context.getPackageManager();

                    result = pm.hasSystemFeature(zenAPP[0]);
                    break;
                }

            } catch (Exception eta) {
                eta.printStackTrace();
            }
        }

        Logger.d(TAG, String.format("isBlackZenuiApp [%s]: %s", name, String.valueOf(result)));
        return result;
    }

    /**
     * Upper-cases both sides, so model "abc1" matches the entry "ABC1".
     */
    public static boolean isBlackAppDataDevice(String model) {

        boolean result = false;

        for (String dev : mBlackAppDataDeviceList) {
            if (model.toUpperCase().equals(dev.toUpperCase())) {
                result = true;
                break;
            }
        }

        Logger.d(TAG, String.format("isBlackAppDataDevice [%s]: %s", model, String.valueOf(result)));
        return result;
    }
}
