/*
 * Loads package-name filter lists from a line-based config into static lists and answers lookups
 * against them. loadBlackListConfigure must run first: it clears all nine lists, prefers a
 * decrypted copy of a downloaded file in external storage, falls back to the bundled BlackList.txt
 * asset, and routes each line to the list named by the last [section] header. The is... methods
 * then scan one list each. All state is static and shared, so a reload replaces what every caller
 * sees, and a reload that returns early or throws leaves the lists empty or partly filled.
 */
package com.teltario.datatransfer.wireless.config;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.teltario.configupdater.util.Encrypter;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BlackListConfig {
    private static final String TAG = "BlackListConfig";
    /**
     * A rule line keeps only the text before its last occurrence of this marker, which
     * isInBlackAppRuleList then treats as a package prefix.
     */
    public static final String BLACK_APP_RULE_STAR = "*";
    private static List<String> mBlackAppList = new ArrayList<>();
    private static List<String> mBlackAppDataList = new ArrayList<>();
    private static List<String> mBlackAppRuleList = new ArrayList<>();
    private static List<String> mBlackAppZenUIList = new ArrayList<>();
    private static List<String> mBlackAppDataDeviceList = new ArrayList<>();
    private static List<String> mWhiteAppDataDeviceList = new ArrayList<>();
    private static List<String> mAppDataOnlyList = new ArrayList<>();
    private static List<String> mAppSkipList = new ArrayList<>();
    private static List<String> mWhiteAppList = new ArrayList<>();

    public static void loadBlackListConfigure(Context context) {
        InputStream inStream = null;

        // Clearing first means the lists hold only this load's lines, even when the read below
        // fails or returns early without permission.
        mBlackAppList.clear();
        mBlackAppDataList.clear();
        mBlackAppRuleList.clear();
        mBlackAppZenUIList.clear();
        mBlackAppDataDeviceList.clear();
        mWhiteAppDataDeviceList.clear();
        mAppDataOnlyList.clear();
        mAppSkipList.clear();
        mWhiteAppList.clear();

        try {
            // check config file is exist in storage
            String otaFileName = Environment.getExternalStorageDirectory().getPath() +
                    String.format("/%s/Download/", context.getPackageName()) + "ADTBlack.lst.tmp";
            // The downloaded file ends in .tmp and is encrypted; its decrypted copy goes beside it
            // under the same name without .tmp.
            String decryptFilePath = otaFileName.replace(".tmp", "");
            File encryptFile = new File(otaFileName);
            if (encryptFile.exists()) {
                File decryptFile = new File(decryptFilePath);
                if (decryptFile.exists()) {
                    decryptFile.delete();
                }

                if (!Util.createFile(decryptFilePath)) {
                    Logger.e(TAG, "saveToFile => createFile(decryptFilePath) failed!");
                } else {
                    try {
                        Encrypter encrypter = new Encrypter();
                        encrypter.decrypt(encryptFile, decryptFile);
                    } catch (Exception e) {
                        Logger.e(TAG, "decrypt Exception: " + e.toString());
                        // On a failed decrypt both files are removed, so the check below finds no
                        // decrypted copy and the asset is read instead. After a successful decrypt
                        // the encrypted file is kept, so each load decrypts it again.
                        if (decryptFile.exists()) {
                            decryptFile.delete();
                        }
                        encryptFile.delete();
                    }
                }
            }

            File tempFile = new File(decryptFilePath);
            // An existing but empty decrypted file counts as absent and the asset is used.
            if (tempFile.exists() && tempFile.length() > 0) {
                // Above Android 10 (SDK_INT > Q) reading this path needs all-files access; on
                // older versions the READ_EXTERNAL_STORAGE runtime permission is checked instead.
                // Without it the method returns with every list still empty and does not fall back
                // to the asset.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (Environment.isExternalStorageManager()){
                        inStream = new FileInputStream(decryptFilePath);
                    } else {
                        Logger.e(TAG, "Has no android.permission.READ_EXTERNAL_STORAGE!");
                        return;
                    }
                } else {
                    if (Util.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        inStream = new FileInputStream(decryptFilePath);
                    } else {
                        Logger.e(TAG, "Has no android.permission.READ_EXTERNAL_STORAGE!");
                        return;
                    }
                }
            } else {
                inStream = context.getAssets().open("BlackList.txt");
            }
            // lines before any section header belong to the black app list
            int nowList = 0;
            InputStreamReader inputReader = new InputStreamReader(inStream);
            BufferedReader bufReader = new BufferedReader(inputReader);

            //read a line at a time
            String strLine;
            while ((strLine = bufReader.readLine()) != null) {
                strLine = strLine.trim();
                if (strLine.isEmpty())
                    continue;
                // A header switches the target list for the lines after it; a section may appear
                // more than once and its lines are appended. An unknown header sets -1, so its
                // lines are logged and dropped until the next known header.
                if (strLine.startsWith("[") && strLine.endsWith("]")) {
                    switch (strLine) {
                        case "[black_app]":
                            nowList = 0;
                            break;
                        case "[black_appdata]":
                            nowList = 1;
                            break;
                        case "[black_app_rule]":
                            nowList = 2;
                            break;
                        case "[black_app_zenui]":
                            nowList = 3;
                            break;
                        case "[black_app_data_device]":
                            nowList = 4;
                            break;
                        case "[app_data_white_list]":
                            nowList = 5;
                            break;
                        case "[app_data_only]":
                            nowList = 6;
                            break;
                        case "[app_skip_rules]":
                            nowList = 7;
                            break;
                        case "[app_white_list]":
                            nowList = 8;
                            break;
                        default:
                            nowList = -1;
                            Logger.d(TAG, "unsupported section: " + strLine);
                            break;
                    }
                } else if (nowList == -1) {
                    Logger.d(TAG, "unsupported content: " + strLine);
                } else if (nowList == 0) {
                    mBlackAppList.add(strLine);
                } else if (nowList == 1) {
                    mBlackAppDataList.add(strLine);
                } else if (nowList == 2) {
                    // Example: "com.example.*" keeps "com.example.", while a line with no star
                    // (index -1) or with its star at position 0 is dropped.
                    int indexStar = strLine.lastIndexOf(BLACK_APP_RULE_STAR);
                    if (indexStar > 0) {
                        mBlackAppRuleList.add(strLine.subSequence(0, indexStar).toString());
                    }
                } else if (nowList == 3) {
                    mBlackAppZenUIList.add(strLine);
                } else if (nowList == 4) {
                    mBlackAppDataDeviceList.add(strLine);
                } else if (nowList == 5) {
                    mWhiteAppDataDeviceList.add(strLine);
                } else if (nowList == 6) {
                    mAppDataOnlyList.add(strLine);
                } else if (nowList == 7) {
                    mAppSkipList.add(strLine);
                } else if (nowList == 8) {
                    mWhiteAppList.add(strLine);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "loadBlackAppList Exception!");
            e.printStackTrace();
        } finally {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Matches by prefix. With the rule "com.example." both "com.example.app" and
     * "com.example.app.x" match, but "com.example" without the dot does not. A null package name
     * throws.
     */
    public static boolean isInBlackAppRuleList(String strPackageName) {
        for (String strRule : mBlackAppRuleList) {
            if (strPackageName.startsWith(strRule)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInBlackAppList(String strPackageName) {
        for (String strBlackApp : mBlackAppList) {
            if (strPackageName.equals(strBlackApp)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInBlackAppDataList(String strPackageName) {
        for (String strBlackApp : mBlackAppDataList) {
            if (strPackageName.equals(strBlackApp)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInWhiteAppList(String strPackageName) {
        for (String strWhiteApp : mWhiteAppList) {
            if (strPackageName.equals(strWhiteApp)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInWhiteAppDataList(String strPackageName) {
        // Lines from the app_data_white_list section count only when the app-data manager reports
        // API version 5 or higher; below that this returns false whatever the config says.
        if (AppContext.appDataManager.getAPIVersion() >= 5) {
            for (String strWhiteApp : mWhiteAppDataDeviceList) {
                if (strPackageName.equals(strWhiteApp)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each entry has the form feature:package. The first entry whose package part equals the name
     * decides the answer: true only if the device has that system feature. An entry without a
     * colon throws on blackApp[1]; that is caught and the scan moves on.
     */
    public static boolean isBlackZenuiApp(Context context, String strPackageName) {
        for (String strBlackApp : mBlackAppZenUIList) {
            try {
                String[] blackApp = strBlackApp.split(":");
                if (strPackageName.equals(blackApp[1])) {
                    return context.getPackageManager().hasSystemFeature(blackApp[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isBlackAppDataDevice(String deviceString) {
        for (String strBlackApp : mBlackAppDataDeviceList) {
            // Compares after upper-casing both sides, so "abc" and "ABC" match; a null
            // deviceString throws.
            if (deviceString.toUpperCase().equals(strBlackApp.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInAppDataOnlyList(String strPackageName) {
        for (String appDataOnly : mAppDataOnlyList) {
            if (strPackageName.equals(appDataOnly)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInAppSkipList(String strPackageName) {
        for (String appSkip : mAppSkipList) {
            // Because equals is called on the list entry, a null package name returns false here,
            // while the other lookups call methods on the argument and throw.
            if (appSkip.equals(strPackageName)) {
                return true;
            }
        }
        return false;
    }
}
