/*
 * Collects static helpers for the transfer screens: file-name and path handling, recursive file
 * walking and deletion, storage capacity queries through StatFs, byte-size formatting,
 * properties-file caching in the app files directory, transfer time estimates, and small UI
 * helpers for dialogs, tints and brightness. Module and content types are plain ints shared by
 * many methods here (0 contacts, 2 calendar, 5 photo, 6 video and so on, as getModuleName lists
 * them), so a number added to one mapping usually needs matching cases in the others. The only
 * shared state lives in AppContext: the working status, the launch flag, the measured file speed
 * and the minutes estimate, which these methods read or write.
 */
package com.teltario.datatransfer.icloud.ui.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.icloud.R;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Util {
    /**
     * HTTP status codes, kept here for comparison with server response codes.
     */
    public static int SC_ACCEPTED = 202;
    public static int SC_BAD_GATEWAY = 502;
    public static int SC_BAD_REQUEST = 400;
    public static int SC_CONFLICT = 409;
    public static int SC_INTERNAL_SERVER_ERROR = 500;
    public static int SC_OK = 200;
    public static int SC_UNAUTHORIZED = 401;
    public static final String TAG = "Util";



    /**
     * Reads a properties file into a new Properties object. Any failure, such as a missing file,
     * is only printed, and an empty or partly filled object is returned, so callers never get
     * null.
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
     * Rewrites the file from scratch, since append is false, with the given properties;
     * Properties.store also writes a timestamp comment line above them. Failures are only printed,
     * so the caller cannot tell whether the write happened.
     */
    public static void saveConfig(String fileName, Properties properties) {
        try {
            FileOutputStream s = new FileOutputStream(fileName, false);
            properties.store(s, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a module type number to the name used in logs. The exact matches are tested before the
     * range tests, which keeps 8888 as STORAGE_DATA instead of letting it fall into the 999-and-up
     * branch; reordering the tests would change that. Numbers with no match, such as 14 to 20, 24
     * to 98 or any negative, give an empty string.
     */
    public static String getModuleName(int curType) {
        if (curType == 7) {
            return "MUSIC";
        } else if (curType == 5) {
            return "PHOTO";
        } else if (curType == 6) {
            return "VIDEO";
        } else if (curType == 21) {
            return "SETTINGS";
        } else if (curType == 23) {
            return "ALARM_CLOCK";
        } else if (curType == 1) {
            return "CALL_LOG";
        } else if (curType == 4) {
            return "BOOK_MARK";
        } else if (curType == 2) {
            return "CALENDAR";
        } else if (curType == 3) {
            return "SMS";
        } else if (curType == 22) {
            return "MMS";
        } else if (curType == 0) {
            return "CONTACTS";
        } else if (curType == 13) {
            return "APPLICATION";
        } else if (curType == 8888) {
            return "STORAGE_DATA";
        } else if (curType == 9) {
            return "DOCUMENT";
        } else if (curType == 11) {
            return "INSTALL_PACKAGE";
        } else if (curType == 10) {
            return "COMPRESSED";
        } else if (curType == 8) {
            return "SOUND_RECORDING";
        } else if (curType == 12) {
            return "WHOLE_STORAGE";
        } else if (curType >= 99 && curType < 999) { // 99 - 998 are tunnel apps
            return "TUNNEL_APP";
        } else if (curType >= 999){
            return "ZENUI_APP";
        }

        return "";
    }

    /**
     * Returns the string resource for a module's display name, or 0 when the type has none, for
     * example 12, 21, 22, 23 or 8888. A 0 result is not a valid resource id, so callers check for
     * it before passing it to getString.
     */
    public static int getModuleDisplayNameRsID(int curType){
        if (curType == 7) {
            return R.string.music;
        } else if (curType == 5) {
            return R.string.photo;
        } else if (curType == 6) {
            return R.string.video;
        } else if((curType == 9)){
            return R.string.document;
        } else if((curType == 10)){
            return R.string.compressed;
        }  else if((curType == 11)){
            return R.string.install_package;
        } else if(curType == 0){
            return R.string.contacts;
        } else if(curType == 3){
            return R.string.messages;
        } else if(curType == 1){
            return R.string.call_log;
        } else if(curType == 4){
            return R.string.book_mark_v2;
        } else if(curType == 2){
            return R.string.calendar;
        } else if(curType == 13){
            return R.string.application_r;
        } else if(curType == 8){
            return R.string.sound_recording;
        }

        return 0;
    }




    /**
     * Drops the text from the last dot on: "song.mp3" gives "song", "a.b.c" gives "a.b" and
     * ".nomedia" gives an empty string. Null, empty and dot-less names come back unchanged.
     */
    public static String trimExtension(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int index = filename.lastIndexOf('.');
            if ((index > -1) && (index < filename.length())) {
                return filename.substring(0, index);
            }
        }

        return filename;
    }

    /**
     * Returns what follows the last dot, without the dot and with its case kept, or defExt when
     * there is no dot or the dot is the last character: "a.JPG" gives "JPG", while "a." and "a"
     * give defExt.
     */
    public static String getExtension(String filename, String defExt) {
        if ((filename != null) && (filename.length() > 0)) {
            int i = filename.lastIndexOf('.');

            if ((i > -1) && (i < (filename.length() - 1))) {
                return filename.substring(i + 1);
            }
        }
        return defExt;
    }

    /**
     * Formats the current time as 14 digits, year through seconds, in the default time zone. A new
     * SimpleDateFormat is built on each call, so calls never share a formatter, which is not
     * thread-safe.
     */
    public static String getTimeStamp() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }

    /**
     * Matches zero or more ASCII digits across the whole string, so an empty string counts as
     * numeric while a sign or decimal point does not; a null argument throws.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Builds a free name for a copy of filePath inside the directory path, trying candidates until
     * no file of that name exists there. Only the name is returned, not the joined path, except
     * when an exception occurs, in which case the full filePath plus "_" and a timestamp comes
     * back.
     */
    public static String renameFile(String filePath, String path){
        Logger.d(TAG, "renameFile() exist file path : "+filePath);
        String newFileName = "";
        try{
            File file = new File(filePath);
            String oldName = file.getName();
            String fileNameExceptExt = trimExtension(oldName);
            // The extension is what remains after removing the base name, dot included, so
            // "clip.mp4" gives ".mp4" and a name without a dot gives an empty extension.
            String fileExt = oldName.replace(fileNameExceptExt, "");
            // A base ending in a one-digit counter such as "(2)" is bumped: "photo(2).jpg" tries
            // "photo(3).jpg", then "photo(4).jpg" and so on. Any other base, including one with a
            // two-digit counter such as "photo(12)", gets "(1)" appended first, giving
            // "photo(1).jpg" or "photo(12)(1).jpg". Bases shorter than three characters skip the
            // counter test.
            if(fileNameExceptExt.length() >= 3){
                String[] nameCompo = {fileNameExceptExt.substring(fileNameExceptExt.length()-3, fileNameExceptExt.length()-2),
                        fileNameExceptExt.substring(fileNameExceptExt.length()-2, fileNameExceptExt.length()-1),
                        fileNameExceptExt.substring(fileNameExceptExt.length()-1, fileNameExceptExt.length())};
                if(nameCompo[0].equals("(") && nameCompo[2].equals(")") && isNumeric(nameCompo[1])){
                    int number = Integer.parseInt(nameCompo[1]);
                    String newFileNameExceptExt = fileNameExceptExt.substring(0, fileNameExceptExt.length()-3);
                    number = number + 1;
                    // Loops until a candidate is free, with one exists() check on disk per round.
                    while(true){
                        if(fileExt.isEmpty()){
                            newFileName = newFileNameExceptExt+"("+number+")";
                        }else{
                            newFileName = newFileNameExceptExt+"("+number+")"+fileExt;
                        }
                        String tempFileName = path+"/"+newFileName;
                        File tempFile = new File(tempFileName);
                        if(!tempFile.exists()){
                            break;
                        }else{
                            number++;
                        }
                    }
                }else{
                    int num = 1;
                    while(true){
                        if(fileExt.isEmpty()){
                            newFileName = fileNameExceptExt+"("+num+")";
                        }else{
                            newFileName = fileNameExceptExt+"("+num+")"+fileExt;
                        }
                        String tempFileName = path+"/"+newFileName;
                        File tempFile = new File(tempFileName);
                        if(!tempFile.exists()){
                            break;
                        }else{
                            num++;
                        }
                    }
                }
            }else{
                int num = 1;
                while(true){
                    if(fileExt.isEmpty()){
                        newFileName = fileNameExceptExt+"("+num+")";
                    }else{
                        newFileName = fileNameExceptExt+"("+num+")"+fileExt;
                    }
                    String tempFileName = path+"/"+newFileName;
                    File tempFile = new File(tempFileName);
                    if(!tempFile.exists()){
                        break;
                    }else{
                        num++;
                    }
                }
            }
        }catch(Exception e){
            Logger.d(TAG, "renameFile Exception: "+e.toString());
            newFileName = filePath+"_"+getTimeStamp();
        }
        Logger.d(TAG, "renameFile() new file name : "+newFileName);
        return newFileName;
    }


    /**
     * Returns a JSON string such as {"storageType":0,"path":"..."}, where 0 means checkPath
     * contains the path returned for the removable request and 1 means the other branch was taken.
     * If anything throws, including a null checkPath once the first path is non-null, the bare
     * path is returned instead of JSON and may still be null, so callers that parse the result
     * must handle both forms.
     */
    public static String getStorageVolumePath2(Context context, String checkPath) {

        int storageType = 1;
        String path = null;
        try {
            //get sd card path
            String sdcardPath = getStoragePath(context, true);
            if (sdcardPath != null && checkPath.indexOf(sdcardPath) != -1) {
                storageType = 0;
                path = sdcardPath;
            } else {
                path = getStoragePath(context, false);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("storageType", storageType);
            jsonObject.put("path", path);

            return jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Returns the path of Environment's primary external storage directory; every storage-size
     * method below measures the volume at this path.
     */
    public static String getStoragePath(Context mContext, boolean is_removale) {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Free bytes on the volume, computed as StatFs available blocks times block size: 1,000,000
     * free blocks of 4096 bytes give 4,096,000,000 bytes, logged as "3.81 GB". Returns 0 only when
     * the path is null.
     */
    public static long getSDCardAvailableSize(Context context) {
        Logger.d(TAG, "getSDCardAvailableSize" );
        long blockSize = 0;
        long availCount = 0;
        long totalCount = 0;
        long availableSize = 0;
        String path = getStoragePath(context, true);

        if (path != null) {
            File file = new File(path);
            Logger.d(TAG, "path " + file.getAbsolutePath());
            StatFs stat = new StatFs(file.getPath());
            blockSize = stat.getBlockSizeLong();
            totalCount = stat.getBlockCountLong();
            availCount = stat.getAvailableBlocksLong();
            availableSize = availCount * blockSize;
            Logger.d(TAG, "getSDCardAvailableSize total "
                    + formatFileSize(totalCount * blockSize));
            Logger.d(TAG, "getSDCardAvailableSize available "
                    + formatFileSize(availableSize));
        }
        return availableSize;
    }

    /**
     * Same StatFs product of available blocks and block size as getSDCardAvailableSize, but with
     * no null check on the path, so a null path would throw from new File.
     */
    public static long getPhoneStorageAvailableSize(Context context) {
        long blockSize = 0;
        long availCount = 0;
        long totalCount = 0;
        long availableSize = 0;
        String path = getStoragePath(context, false);
        File file = new File(path);
        StatFs stat = new StatFs(file.getPath());
        blockSize = stat.getBlockSizeLong();

        totalCount = stat.getBlockCountLong();
        availCount = stat.getAvailableBlocksLong();
        availableSize = availCount * blockSize;
        String availablePhoneSize = formatFileSize(availableSize) ;
        String totalhmoneSize =   formatFileSize(totalCount * blockSize);

        return availableSize;
    }




    /**
     * Sums file lengths in the tree recursively. A directory that cannot be listed and a path that
     * does not exist both add 0, since listFiles returns null in both cases.
     */
    public static long getTotalSizeInDir(File file) {
        if (file.isFile()) {
            return file.length();
        } else {
            long allSize = 0;
            final File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    allSize += getTotalSizeInDir(child);
                }
            }
            return allSize;
        }
    }

    /**
     * Appends every regular file under file to fileList, depth first. The caller owns the list,
     * which may already hold entries, and nothing is deduplicated.
     */
    public static void fetchFileListInDir(File file, List<File> fileList) {
        if (file.isFile()) {
            fileList.add(file);
        } else {
            final File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    fetchFileListInDir(child, fileList);
                }
            }
        }
    }

    /**
     * Like the two-argument form, but only adds files whose extension equals extension, ignoring
     * case and given without the dot, so "jpg" matches "A.JPG". A file with another extension
     * falls into the else branch, where listFiles returns null and nothing happens.
     */
    public static void fetchFileListInDir(File file, List<File> fileList, String extension) {
        if (file.isFile() && getExtension(file.getName(), "").toLowerCase()
                .equals(extension.toLowerCase())) {
            fileList.add(file);
        } else {
            final File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    fetchFileListInDir(child, fileList, extension);
                }
            }
        }
    }

    /**
     * Scales by powers of 1024 and keeps two decimals through "#.00": 512 gives "512.00 B", 1536
     * gives "1.50 KB" and 5,242,880 gives "5.00 MB". Zero and negative sizes give "0 B", without
     * decimals.
     */
    public static String formatFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize <= 0) {
            return "0 B";
        }
        if (fileSize < 1024L) {
            fileSizeString = df.format((double) fileSize) + " B";

        } else if (fileSize < 1048576L) {
            fileSizeString = df.format((double) fileSize / 1024) + " KB";

        } else if (fileSize < 1073741824L) {
            fileSizeString = df.format((double) fileSize / 1048576) + " MB";

        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + " GB";
        }
        return fileSizeString;
    }


    /**
     * Uses the same unit bands as formatFileSize but returns {"size":...,"unit":...}, so the
     * number and the unit can be shown separately; 1536 gives size "1.50" and unit "KB". Only an
     * exact 0 gets the short "0", and a negative size falls into the bytes band.
     */
    public static String getFormatFileSizeJson(long size) {
        JSONObject jsObject = new JSONObject();
        try {
            DecimalFormat df = new DecimalFormat("#.00");

            if (size == 0) {
                jsObject.put("size", "0");
                jsObject.put("unit", "B");
            } else if (size < 1024L) {
                jsObject.put("size", df.format((double) size));
                jsObject.put("unit", "B");
            } else if (size < 1048576L) {
                jsObject.put("size", df.format((double) size / 1024));
                jsObject.put("unit", "KB");

            } else if (size < 1073741824L) {
                jsObject.put("size", df.format((double) size / 1048576));
                jsObject.put("unit", "MB");

            } else {
                jsObject.put("size", df.format((double) size / 1073741824));
                jsObject.put("unit", "GB");
            }

        } catch (Exception e) {
            e.toString();
        }

        return jsObject.toString();
    }

    /**
     * Walks the tree and deletes each regular file it reaches; directories are listed and recursed
     * into, but delete is not called on them here. Exceptions are swallowed with no log.
     */
    public static void deleteDir(File dir) {
        try {
            if (dir.isFile()) {
                dir.delete();
            } else {
                final File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteDir(child);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes one file if it exists. An empty path is ignored, and a null path throws inside the
     * try and is only logged.
     */
    public static void deleteFile(String filePath) {
        try {
            if (filePath.isEmpty()) {
                return;
            }

            File file = new File(filePath);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            Logger.d(TAG, "deleteFile Exception: " + filePath + " : " + e.toString());
        }
    }

    /**
     * Returns true when something already exists at the path, file or directory, or when mkdirs
     * creates it along with any missing parents; returns false when mkdirs fails or anything
     * throws.
     */
    public static boolean createDir(String filePath) {
        boolean result = false;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                result = true;
            } else {
                file.setExecutable(true, false);
                file.setReadable(true, false);
                file.setWritable(true, false);
                result = file.mkdirs();
            }

        } catch (Exception e) {
            Logger.d(TAG, "createDir Exception: " + e.toString());
        }
        return result;
    }

    /**
     * Creates an empty file after making sure its parent directory exists through createDir, and
     * returns true at once if the file already exists. A path with no parent makes new File throw
     * on the null parent, and that, like any I/O failure, ends in false.
     */
    public static boolean createFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }

            if (createDir(file.getParent()) == true)
                return file.createNewFile();
        } catch (Exception e) {
            Logger.d(TAG, "createFile Exception: " + e.toString());
        }

        return false;
    }


    /**
     * Adds up the bytes of text in the platform default charset. Java bytes are signed, so
     * characters outside ASCII can lower the sum; "ab" gives 97 + 98 = 195. Null or empty text
     * gives 0.
     */
    public static int calASCSum(String text) {
        int sum = 0;
        if (text != null) {
            if (!"".equals(text)) {
                byte[] byteArray = text.getBytes();
                for (int i = 0; i < byteArray.length; i++) {
                    sum += (int) byteArray[i];
                }
            }
        }
        return sum;
    }


    /**
     * Appends a fixed suffix to text, sums the bytes with calASCSum and compares the decimal sum
     * to checkSum as text, so a checkSum with a leading zero or spaces never matches even when the
     * number is equal.
     */
    public static boolean validateCheckSum(String text, String checkSum) {
        String validateStr = text + "quanonix";

        int sum = calASCSum(validateStr);

        if (String.valueOf(sum).equals(checkSum))
            return true;
        else
            return false;
    }

    /**
     * Builds a dialog from the loading layout with tipStr as its text. It is made non-cancelable
     * on the builder and again on the created Dialog, so back presses and outside touches do not
     * close it and the caller must dismiss it. The dialog is returned without being shown.
     */
    public static Dialog createLoadingDialog(Context context, String tipStr) {
        AlertDialog.Builder loading = new AlertDialog.Builder(context);
        LayoutInflater inflater;

        inflater = LayoutInflater.from(context);
        View dlgView = inflater.inflate(R.layout.icloud_loading_dialog, null);
        LinearLayout dlgLayout = (LinearLayout) dlgView.findViewById(R.id.dialog_view);
        TextView tip = (TextView) dlgView.findViewById(R.id.tipTextView);
        ProgressBar progressBar = (ProgressBar) dlgView.findViewById(R.id.waiting);

        tip.setText(tipStr);
        loading.setView(dlgView);
        loading.setCancelable(false);// page can't cancele by clicking back-btn or
        // touching outside of dialog
        Dialog _loadingDialog = loading.create();
        _loadingDialog.setCancelable(false);
        return _loadingDialog;
    }


    /**
     * Converts dp to pixels with the display density and truncates: 10 dp at density 2.625 is
     * 26.25, returned as 26.
     */
    public static int dip2px(Context context, float dipValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, dm);
    }

    /**
     * Writes one key into a properties file in the app's private files directory, first creating
     * the file empty through openFileOutput if it is missing. saveConfig then rewrites the file
     * with a Properties that holds only this tag, so keys saved earlier in the same file are not
     * kept.
     */
    public static void saveValueToCacheFile(Context context, String cacheFileName, String tag, String value) {
        String fullPathName = context.getFilesDir() + "/" + cacheFileName;
        try {
            File f = new File(fullPathName);
            if (!f.exists()) {
                OutputStream os = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (f.exists()) {
                Properties p = new Properties();
                p.put(tag, value);
                Logger.d(TAG, "call saveConfig: " + fullPathName);
                saveConfig(fullPathName, p);
            } else {
                Logger.d(TAG, fullPathName + " not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "saveValueToCacheFile Exception: " + e.toString());
        }
    }

    /**
     * Reads tag from the same private properties file. A missing file, a missing key and a read
     * failure all give an empty string, never null.
     */
    public static String getValueFromCacheFile(Context context, String cacheFileName, String tag) {
        String fullPathName = context.getFilesDir() + "/" + cacheFileName;
        String value = "";

        try {
            File f = new File(fullPathName);

            String tempValue = "";
            if (f.exists()) {
                Properties pt = loadConfig(fullPathName);
                tempValue = (String) pt.get(tag);
            } else {
                Logger.d(TAG, fullPathName + " not exists");
            }

            if (tempValue != null)
                value = tempValue;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getValueFromCacheFile Exception: " + e.toString());
        }

        Logger.d(TAG, "getValueFromCacheFile return " + value);
        return value;
    }

    /**
     * Free bytes of the volume from getStoragePath, computed and logged the same way as in
     * getSDCardAvailableSize.
     */
    public static long getStorageAvailableSize(Context context) {
        Logger.d(TAG, "getStorageAvailableSize");
        long blockSize = 0;
        long availCount = 0;
        long totalCount = 0;
        long availableSize = 0;
        String path = getStoragePath(context, false);

        if (path != null) {
            File file = new File(path);
            Logger.d(TAG, "path " + file.getAbsolutePath());
            StatFs stat = new StatFs(file.getPath());
            blockSize = stat.getBlockSizeLong();
            totalCount = stat.getBlockCountLong();
            availCount = stat.getAvailableBlocksLong();
            availableSize = availCount * blockSize;
            Logger.d(TAG, "getStorageAvailableSize total "
                    + formatFileSize(totalCount * blockSize));
            Logger.d(TAG, "getStorageAvailableSize available "
                    + formatFileSize(availableSize));
        }
        return availableSize;
    }


    /**
     * Used bytes, computed as total blocks minus available blocks, each times the block size:
     * 2,000,000 total and 500,000 available blocks of 4096 bytes give 6,144,000,000. The second
     * log line prints this used figure, and the method returns 0 only when the path is null.
     */
    public static long getStorageUsedSize(Context context, boolean isSDCard) {
        Logger.d(TAG, "getStorageUsedSize");
        long blockSize = 0;
        long availCount = 0;
        long totalCount = 0;
        long usedSize = 0;
        String path = getStoragePath(context, isSDCard);

        if (path != null) {
            File file = new File(path);
            Logger.d(TAG, "path " + file.getAbsolutePath());
            StatFs stat = new StatFs(file.getPath());
            blockSize = stat.getBlockSizeLong();
            totalCount = stat.getBlockCountLong();
            availCount = stat.getAvailableBlocksLong();
            usedSize = totalCount * blockSize - availCount * blockSize;
            Logger.d(TAG, "getStorageUsedSize total "
                    + formatFileSize(totalCount * blockSize));
            Logger.d(TAG, "getStorageUsedSize available "
                    + formatFileSize(usedSize));
        }
        return usedSize;
    }

    /**
     * Acts only when enabled is true. The wake lock carries ACQUIRE_CAUSES_WAKEUP, so acquiring it
     * turns the display on; it is released at once, so it does not hold the screen on afterwards.
     * With enabled false nothing happens.
     */
    @SuppressWarnings("deprecation")
    public static void wakeAndUnlock(Context context, boolean enabled) {
        // wake up the screen
        if (enabled) {
            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
                    "bright");
            // ...turn the screen on
            mWakeLock.acquire();
            // release the wake lock
            mWakeLock.release();
        }
    }

    // Html.fromHtml with a flag parameter is only available from sdk24
    public static Spanned fromHtml(String source, int flag) {
        Spanned spanned = null;
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(source, flag);// flag = Html.FROM_HTML_MODE_LEGACY
        } else {
            spanned = Html.fromHtml(source);
        }

        return spanned;
    }


    /**
     * Linear estimate inside one band of a piecewise table, between (fromVal, nFromSeconds) and
     * (nToVal, nToSeconds), in integer arithmetic. For example, (350, 200, 15, 500, 30) gives
     * (350-200)*15/300 + 15 = 22. A band with no width returns just nFromSeconds.
     */
    public static int getEstimatedTimeForRegion(int currentCount, int fromVal, int nFromSeconds, int nToVal, int nToSeconds) {

        int estimatedTime = 0;

        int width = nToVal - fromVal;

        // The multiply runs before the divide to keep precision: dividing (350 - 200) by 300 first
        // would truncate to 0.
        if (width > 0)
            estimatedTime = (currentCount - fromVal) * (nToSeconds - nFromSeconds) / width + nFromSeconds;
        else
            estimatedTime = nFromSeconds;

        Logger.d(TAG, String.format("getEstimatedTimeForRegion: %d, %d, %d, %d, %d => %d S",
                currentCount, fromVal, nFromSeconds, nToVal, nToSeconds, estimatedTime
        ));

        return estimatedTime;
    }


    //Time Evaluate
    public static long getEstimatedTime(int moduleType, int totalItemCount, long totalDataSize) {


        // Returns an estimate in seconds for one module. Contacts (0), types 1, 2 and 4, and SMS
        // (3) use item-count bands, each interpolated by getEstimatedTimeForRegion between its end
        // points; every other type divides totalDataSize by a speed in bytes per second.
        long estimatedTime = 0;

        // Contacts: 150 items give 150 / 2 = 75; 350 items fall in the 200 to 500 band and give
        // (350 - 200) * 298 / 300 + 72 = 221; above 3000 items the estimate is one second per
        // item.
        if (moduleType == 0) {
            if (totalItemCount <= 0)
                estimatedTime = 0;
            else if (totalItemCount > 0 && totalItemCount <= 200)
                estimatedTime = totalItemCount / 2;
            else if (totalItemCount > 200 && totalItemCount <= 500)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 200, 72, 500, 370);
            else if (totalItemCount > 500 && totalItemCount <= 1000)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 500, 370, 1000, 549);
            else if (totalItemCount > 1000 && totalItemCount <= 1200)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 1000, 549, 1200, 738 ) ;
            else if (totalItemCount > 1200 && totalItemCount <= 1500)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 1200, 738, 1500, 928);
            else if (totalItemCount > 1500 && totalItemCount <= 2000)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 1500, 928, 2000, 1140);
            else if (totalItemCount > 2000 && totalItemCount <= 2500)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 2000, 1140, 2500, 1530);
            else if (totalItemCount > 2500 && totalItemCount <= 3000)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 2500, 1530, 3000, 1910);
            else
                estimatedTime = totalItemCount;
        } else if (moduleType == 1 || moduleType == 2 || moduleType == 4) {
            // For types 1, 2 and 4, 100 items give 100 / 13 = 7 and 4000 items give 4000 / 16 =
            // 250.
            if (totalItemCount <= 0)
                estimatedTime = 0;
            else if (totalItemCount > 0 && totalItemCount <= 200)
                estimatedTime = totalItemCount / 13;
            else if (totalItemCount > 200 && totalItemCount <= 500)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 200, 15, 500, 30);
            else if (totalItemCount > 500 && totalItemCount <= 1000)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 500, 30, 1000, 50);
            else if (totalItemCount > 1000 && totalItemCount <= 1200)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 1000, 50, 1200, 70);
            else if (totalItemCount > 1200 && totalItemCount <= 1500)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 1200, 70, 1500, 100);
            else if (totalItemCount > 1500 && totalItemCount <= 2000)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 1500, 100, 2000, 120);
            else if (totalItemCount > 2000 && totalItemCount <= 2500)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 2000, 120, 2500, 150);
            else if (totalItemCount > 2500 && totalItemCount <= 3000)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 2500, 150, 3000, 180);
            else
                estimatedTime = totalItemCount / 16;
        }
        //SMS
        else if (moduleType == 3) {
            // SMS: up to 200 messages take one second each, and 750 messages give (750 - 500) *
            // 285 / 500 + 270 = 412.
            if (totalItemCount <= 0)
                estimatedTime = 0;
            else if (totalItemCount > 0 && totalItemCount <= 200)
                estimatedTime = totalItemCount;
            else if (totalItemCount > 200 && totalItemCount <= 500)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 200, 160, 500, 270);
            else if (totalItemCount > 500 && totalItemCount <= 1000)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 500, 270, 1000, 555);
            else if (totalItemCount > 1000 && totalItemCount <= 1200)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 1000, 555, 1200, 660) ;
            else if (totalItemCount > 1200 && totalItemCount <= 1500)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 1200, 660, 1500, 900);
            else if (totalItemCount > 1500 && totalItemCount <= 2000)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 1500, 900, 2000, 1210);
            else if (totalItemCount > 2000 && totalItemCount <= 2500)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 2000, 1210, 2500, 1470);
            else if (totalItemCount > 2500 && totalItemCount <= 3000)
                estimatedTime = getEstimatedTimeForRegion(totalItemCount, 2500, 1470, 3000, 1690);
            else
                estimatedTime = totalItemCount;
        } else {
            //take data size as average to be caculated
            double speed = 3670016;//3.5M
            // A measured speed in AppContext, in megabytes, replaces the default, so 2 becomes
            // 2,097,152 bytes. A size up to one second's worth gives 1, and 10,485,760 bytes at
            // the default speed give 10485760 / 3670016 = 2.86, truncated to 2.
            if (AppContext.speedOfTransferFile > 0) {
                speed = AppContext.speedOfTransferFile * 1024 * 1024;
            }

            if (totalDataSize <= 0)
                estimatedTime = 0;
            else if (totalDataSize > 0 && totalDataSize <= speed)
                estimatedTime = 1;
            else
                estimatedTime = (int) ((double) totalDataSize / speed);
        }

        // Any non-empty input is reported as at least one second, for example a single contact,
        // whose 1 / 2 rounds down to 0.
        if ((totalItemCount > 0 || totalDataSize > 0) && estimatedTime == 0)
            estimatedTime = 1;

        Logger.d(TAG, String.format("getEstimatedTime: [%s], %d, %d => %dS",
                Util.getModuleName(moduleType), totalItemCount, totalDataSize,
                estimatedTime));
        return estimatedTime;
    }


    /**
     * Rounds seconds up to whole minutes: 1 to 59 give 1, 60 gives 1, 61 gives 2 and 125 gives 3;
     * zero and negative values give 0.
     */
    public static long secondsToMinutes(long seconds){

        long minutes = 0;

        if(seconds > 0) {
            if(seconds > 0 && seconds < 60){
                minutes = 1;
            }
            else{
                minutes = seconds/60;

                if(seconds%60 > 0)
                    minutes += 1;
            }
        }

        Logger.d(TAG, String.format("secondsToMinutes %dS to %dMins", seconds, minutes));


        return minutes;
    }



    /**
     * Enables or disables btn. The theme text color is applied only when enabling, so a disabled
     * button keeps whatever color it already had.
     */
    public static void setButtonStatus(Context context, Button btn, boolean enabled) {

        btn.setEnabled(enabled);
        if (enabled)
            btn.setTextColor(context.getResources().getColor(R.color.asusres_button_text_color));
    }

    /**
     * return the screen name for the given activity and the current working status
     */
    public static String getScreenName(String fromActivity, boolean isTFAError) {
        String screenName = "";
        // Switching on a String throws NullPointerException when fromActivity is null. Each screen
        // name has an O_ prefixed variant, chosen when AppContext.isLaunchFromOOBE is set. An
        // unknown activity, or a working status with no branch, gives an empty string.
        switch (fromActivity) {
            case "LoginICloud":
                if (AppContext.isLaunchFromOOBE)
                    screenName = "O_T_iCloudLogin";
                else
                    screenName = "T_iCloudLogin";
                break;
            case "ConnectICloud":
                // Status 4 selects an error screen whose name depends on isTFAError, and status 5
                // selects the connected screen.
                if (AppContext.getWorkingStatus() == 4) {
                    if (isTFAError) {
                        if (AppContext.isLaunchFromOOBE)
                            screenName = "O_T_iCloudErrorTFA";
                        else
                            screenName = "T_iCloudErrorTFA";
                    } else {
                        if (AppContext.isLaunchFromOOBE)
                            screenName = "O_T_iCloudErrorInfo";
                        else
                            screenName = "T_iCloudErrorInfo";
                    }
                } else if (AppContext.getWorkingStatus() == 5) {
                    if (AppContext.isLaunchFromOOBE)
                        screenName = "O_T_iCloudConnected";
                    else
                        screenName = "T_iCloudConnected";
                } else if (AppContext.getWorkingStatus() == 5) {
                    if (AppContext.isLaunchFromOOBE)
                        screenName = "O_T_iCloudTFA";
                    else
                        screenName = "T_iCloudTFA";
                }
                break;
            case "SelectICloudContent":
                if (AppContext.getWorkingStatus() == 8 || AppContext.getWorkingStatus() == 7) {
                    if (AppContext.isLaunchFromOOBE)
                        screenName = "O_T_iCloudDisconnection";
                    else
                        screenName = "T_iCloudDisconnection";
                } else if (AppContext.getWorkingStatus() == 9) {
                    if (AppContext.isLaunchFromOOBE)
                        screenName = "O_T_SelectiCloudContent";
                    else
                        screenName = "T_SelectiCloudContent";
                }
                break;
            case "TransmissionActivity":
                if (AppContext.getWorkingStatus() == 10) {
                    if (AppContext.isLaunchFromOOBE)
                        screenName = "O_T_iCloudReceiving";
                    else
                        screenName = "T_iCloudReceiving";
                } else if (AppContext.getWorkingStatus() == 11 || AppContext.getWorkingStatus() == 12) {
                    if (AppContext.isLaunchFromOOBE)
                        screenName = "O_T_iCloudTransferCompleted";
                    else
                        screenName = "T_iCloudTransferCompleted";
                }
                break;
        }

        Logger.d(TAG, String.format("getScreenNameForActivityOnCreate %s => %s", fromActivity, screenName));
        return screenName;
    }


    /**
     * Returns the largest getModuleType among the values, starting from 0, so a null or empty map,
     * or one whose types are all negative, gives 0. The map keys are not consulted.
     */
    public static int getMaxContentType(Map<Integer, ModuleInfo> moduleList) {
        if (moduleList == null || moduleList.size() == 0)
            return 0;

        int maxCT = 0;

        for (ModuleInfo mi : moduleList.values()) {
            if (mi.getModuleType() > maxCT)
                maxCT = mi.getModuleType();
        }

        return maxCT;
    }

    /**
     * Two system-property names for the SKU, one in the vendor namespace and one in the build
     * namespace. They are compile-time constants, reachable as Util.AsusPropName.SKU_1 without
     * creating an instance.
     */
    public final class AsusPropName {
        public final static String SKU_1 = "ro.vendor.build.asus.sku";
        public final static String SKU_2 = "ro.build.asus.sku";
    }

    /**
     * Sets the drawable and, when tintEnabled is true, tints it with the single app color for the
     * given theme. With tinting off, any existing tint list on the view is left as it is.
     */
    public static void setCompatVectorDrawable(Context context, ImageView iv, int drawableId, boolean tintEnabled, boolean lightTheme) {

        iv.setImageResource(drawableId);
        if (tintEnabled)
            iv.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(context, lightTheme)));
    }


    /**
     * Maps an error type to its localized message. Types 4 and 7 share the same text, and unlisted
     * types such as 6, 8 or 13 give an empty string, which callers can test before showing a
     * toast.
     */
    public static String getErrorToastDescription(Context context, int errorType) {
        Logger.d(TAG, "getErrorToastDescription: " + errorType);
        String errorlDesp = "";
        switch (errorType) {
            case 1:
                errorlDesp = context.getString(R.string.err_unknown);
                break;
            case 2:
                errorlDesp = context.getString(R.string.network_unavailable_content);
                break;
            case 3:
                errorlDesp = context.getString(R.string.wrong_user_password);
                break;
            case 4:
                errorlDesp = context.getString(R.string.service_not_available);
                break;
            case 5:
                errorlDesp = context.getString(R.string.no_content);
                break;
            case 7:
                errorlDesp = context.getString(R.string.service_not_available);
                break;
            case 10:
                errorlDesp = context.getString(R.string.not_enough_battery_content);
                break;
            case 12:
                errorlDesp = context.getString(R.string.turnOffTwoStepsVerification);
                break;
            case 14:
                errorlDesp = context.getString(R.string.permission_not_granted);
                break;
            case 15:
                errorlDesp = context.getString(R.string.turnOffTwoFactorAuthentication);
                break;
            default:
                break;

        }

        return errorlDesp;
    }


    /**
     * Checks only the Wi-Fi network's state, through the older NetworkInfo API. The result starts
     * as true, and any state other than CONNECTED, including CONNECTING, gives false.
     */
    public static boolean isWifiConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConnected = true;
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED)
            isWifiConnected = false;

        Logger.d(TAG, "isWifiConnected return " + isWifiConnected);

        return isWifiConnected;
    }


    /**
     * Estimates minutes for the whole selection by looking up keys 0 through 6 only and keeping
     * the largest per-module figure rather than the sum; entries under other keys are ignored. The
     * result is also stored in AppContext.estimatedTimeMinutes, so a call changes shared state.
     */
    public static int getEstimatedTime2(Map<Integer, ModuleInfo> itemList) {

        int retTime = 0;
        //evaluate the time by File data transfer & Data base
        for (int i = 0; i <= 6; i++) {

            ModuleInfo mi = itemList.get(i);

            if (mi != null && mi.isChoose()) {
                int tempTime = 0;
                // Database modules are timed by items per minute and all other modules by bytes
                // per minute. The pre-increment adds one minute to each chosen module: 2500
                // contacts give 2500 / 1000 = 2, then 3, and a 1,288,490,188-byte photo set gives
                // 2, then 3, so the result is 3. With nothing chosen the result is 0.
                if (isBaseDBModule(mi.getModuleType())) {
                    tempTime = mi.getItemCount() / BASE_TYPE_SPEED;
                } else {
                    tempTime = (int) (mi.getDataSize() / FILE_TYPE_SPEED);
                }

                if (retTime < ++tempTime)
                    retTime = tempTime;
            }
        }

        AppContext.estimatedTimeMinutes = retTime;

        return retTime;
    }


    /**
     * Used in this class only by getEstimatedTime2. The file rate works out to 524,288,000 bytes,
     * and its int product fits without overflow.
     */
    public static final int BASE_TYPE_SPEED = 1000; //db module recods count / minute;
    public static final long FILE_TYPE_SPEED = 500 * 1024 * 1024;//fiel type transfer byte / minute;


    public static boolean isRog(Context context,boolean isNeedCheck){
        return AsusResUtils.shouldApplyRogTheme(context, isNeedCheck);
    }

    /**
     * Formats the light-theme app color as #rrggbb by dropping the first two hex digits, which are
     * the alpha byte: an opaque 0xFF1A73E8 gives "ff1a73e8" and then "#1a73e8".
     */
    public static String getAppColorString(Context context,boolean isSettings){
        int color = (Utilities.getAppColor(context,true));
        return "#"+  Integer.toHexString(color).substring(2);
    }

    /**
     * Key strings for the checked state of content types 0, 2, 5 and 6, the same set that
     * isCloudModule accepts; any other type gives an empty key.
     */
    public static String getCheckedKeyByType(int type) {
        String key = "";
        switch (type) {
            case 0:
                key = "Checked_Contacts";
                break;
            case 2:
                key = "Checked_Calendar";
                break;
            case 5:
                key = "Checked_Images";
                break;
            case 6:
                key = "Checked_Videos";
                break;
        }
        return key;
    }

    /**
     * Keys for the selected item count of the same four types; any other type gives an empty key.
     */
    public static String getSelectedCountKeyByType(int type) {
        String key = "";
        switch (type) {
            case 0:
                key = "Select_Contacts_Items";
                break;
            case 2:
                key = "Select_Calendar_Items";
                break;
            case 5:
                key = "Select_Picture_Items";
                break;
            case 6:
                key = "Select_Video_Items";
                break;
        }
        return key;
    }


    /**
     * Only photos (5) and videos (6) have a selected-size key; every other type, contacts and
     * calendar included, gives an empty string.
     */
    public static String getSelectedSizeKeyByType(int type) {
        String key = "";
        switch (type) {
            case 5:
                key = "Select_Pictures_Size";
                break;
            case 6:
                key = "Select_Video_Size";
                break;
        }
        return key;
    }

    /**
     * True while the working status is any of 10 through 13. The status is read from AppContext
     * again for each comparison.
     */
    public static boolean isStartIOSTransferPage(Context context) {
        boolean isTransfering = false;
        if (AppContext.getWorkingStatus() == 12 ||
                AppContext.getWorkingStatus() == 11 ||
                AppContext.getWorkingStatus() == 10 ||
                AppContext.getWorkingStatus() == 13) {
            isTransfering = true;
        }

        Logger.d(TAG, "isStartIOSTransferPage return " + isTransfering);

        return isTransfering;
    }

    /**
     * 格式化音视频文件名
     */
    public static String fixedMediaName(String album, String realName, ArrayList<String> fileNameList) {
        // Inserts "-" and album before the extension, after limiting the base name to 200 UTF-8
        // bytes, then makes the name unique against fileNameList: "song.mp3" with album "Live"
        // gives "song-Live.mp3", or "song-Live1.mp3" if that name is taken. A name with no dot
        // makes substring throw, and realName is returned unchanged. The list is only read, never
        // updated.
        String newName = realName;
        try {
            int extendIndex = realName.lastIndexOf(".");
            String curFileName = limitFileName(realName.substring(0, extendIndex));
            String fileExt = realName.substring(extendIndex);
            newName = String.format("%s-%s%s", curFileName, album, fileExt);
            newName = checkAndReName(newName, fileNameList);
        } catch (Exception ex) {
            Logger.e(TAG, "fixedMediaName ex:" + ex.toString());
        }
        return newName;
    }

    /**
     * 限制文件名长度
     */
    public static String limitFileName(String fileName) {
        // Removes one char at a time from the end until the UTF-8 encoding fits in 200 bytes, so
        // 100 three-byte characters (300 bytes) shrink to 66 characters (198 bytes). The string is
        // re-encoded on every pass.
        try {
            while (true) {
                if (fileName.getBytes("utf-8").length <= 200) {
                    break;
                }
                fileName = fileName.substring(0, fileName.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * 替换非法字符
     */
    public static String matchesFileName(String str) {
        // Removes whitespace and each of \ / : * ? " < > |, so "a b:c" becomes "abc".
        Pattern p = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]");
        Matcher m = p.matcher(str);
        str = m.replaceAll("");
        return str;
    }

    /**
     * 替换掉非法字符,用数字8来代替
     */
    public static String matchesFixName(String str) {
        // Uses the same character class as matchesFileName, but each match becomes "8", so "a b:c"
        // becomes "a8b8c".
        Pattern p = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]");
        Matcher m = p.matcher(str);
        str = m.replaceAll("8");
        return str;
    }

    /**
     * 检查文件名是否已存在，如果存在文件名加1,如sbb.exe变成sbb1.exe
     */
    public static String checkAndReName(String realName, ArrayList<String> fileNameList) {
        // Each candidate is rebuilt from realName, not from the previous try, so the counter
        // replaces the last number instead of stacking: with "a.txt" and "a1.txt" both taken,
        // "a.txt" becomes "a2.txt". If realName is taken and has no dot, substring throws and
        // realName is returned as is.
        String newName = realName;
        try {
            int i = 1;
            while (fileNameList.contains(newName)) {
                int extendIndex = realName.lastIndexOf(".");
                String curFileName = limitFileName(realName.substring(0, extendIndex));
                String fileExt = realName.substring(extendIndex);
                newName = String.format("%s%d%s", curFileName, i++, fileExt);
            }
        } catch (Exception ex) {
            Logger.e(TAG, "checkName ex:" + ex.toString());
        }
        return newName;
    }

    /**
     * Appends, for each "%" found, the index just after it, then -1 once no more are found, and
     * compares the result to "147-1". For "%e4%b8%ad" the indexes are 1, 4 and 7, then -1, so it
     * returns true; this requires exactly three escapes spaced three characters apart, starting
     * with %e. Input that does not start with "%e" leaves the string empty and gives false.
     */
    public static boolean Utf8codeCheck(String sign) {
        String sign2 = "";
        int pos = 0;
        if (sign.startsWith("%e")) {
            while (pos != -1) {
                pos = sign.indexOf("%", pos);
                if (pos != -1)
                    pos += 1;
                sign2 += pos;
            }
        }
        return sign2.equals("147-1");
    }

    /**
     * Lowercases the input, then takes the 9 characters starting at the first "%" when more than 9
     * characters remain from there, otherwise the whole string, and passes that to Utf8codeCheck.
     * "x%E4%B8%AD%E5" yields "%e4%b8%ad" and true; "%E4%B8%AD" alone is exactly 9 long, so the
     * whole string is checked, and it also passes.
     */
    public static final boolean isUtf8Url(String sign) {
        boolean isUtf8Url = false;
        String subSign = "";
        sign = sign.toLowerCase();
        int pos = sign.indexOf("%");
        if (pos != -1 && sign.length() - pos > 9) {
            subSign = sign.substring(pos, pos + 9);
        } else {
            subSign = sign;
        }
        isUtf8Url = Utf8codeCheck(subSign);
        return isUtf8Url;
    }

    /**
     * A loose test: true whenever both "@" and "." appear anywhere, in any order, so "a.b@c"
     * passes; a null value throws.
     */
    public static boolean isEmail(String value) {
        if (value.contains("@") && value.contains(".")) {
            return true;
        }
        return false;
    }


    /**
     * A prefix test only: "+86", "86" or any leading "1" returns true, whatever the length or the
     * remaining characters.
     */
    public static boolean isChinesePhoneNumber(String phoneName) {
        if (phoneName.startsWith("+86") || phoneName.startsWith("86") || phoneName.startsWith("1")) {
            return true;
        }

        return false;
    }

    /**
     * Accepts ten digits starting with 7, 8 or 9. They may be preceded by 91, itself optionally
     * preceded by "+", "0" or "00" and followed by an optional hyphen with spaces around it, or by
     * a single 0. "+91-9000000000" and "09000000000" match; "6000000000" does not.
     */
    public static boolean isIndiaPhoneNumber(String phoneName) {
        String regex = "^(?:(?:\\+|0{0,2})91(\\s*[\\-]\\s*)?|[0]?)?[789]\\d{9}$";
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(phoneName).matches();
    }

    /**
     * Returns the placeholder drawable for a content type, or 0 when the type has none, for
     * example 4, 9 to 12 or any tunnel app type.
     */
    public static int getPlaceHolderIcon(int contentType) {
        int resID = 0;
        if (contentType == 0) {
            resID = R.drawable.ic_contact;
        } else if (contentType == 1) {
            resID = R.drawable.ic_calllog;
        } else if (contentType == 2) {
            resID = R.drawable.ic_calendar;
        } else if (contentType == 3) {
            resID = R.drawable.ic_message;
        } else if (contentType == 5) {
            resID = R.drawable.ic_image2;
        } else if (contentType == 6) {
            resID = R.drawable.ic_video2;
        } else if (contentType == 7) {
            resID = R.drawable.ic_music2;
        } else if (contentType == 8) {
            resID = R.drawable.ic_soundrecord;
        } else if (contentType == 13) {
            resID = R.drawable.ic_application;
        } else if (contentType == 8888) {
            resID = R.drawable.ic_files;
        }
        return resID;
    }


    /**
     * Keeps the app color's RGB and replaces its alpha by masking: an opaque color gets alpha
     * 0x33, about 20 percent, on a light theme and 0x1A, about 10 percent, on a dark one. A color
     * whose own alpha is lower ends up lower still.
     */
    public static void setProgressBar(ProgressBar pb, Context cx){
        boolean light = Utilities.isLightTheme(cx);
        if(light){
            pb.setProgressTintList(ColorStateList.valueOf(0x33FFFFFF & Utilities.getAppColor(cx,true)));
        }else{
            pb.setProgressTintList(ColorStateList.valueOf(0x1AFFFFFF & Utilities.getAppColor(cx,true)));
        }
    }

    /**
     * Sets this window's brightness override from a value in 0 to 255: 128 gives 128 / 255, about
     * 0.50. Only the activity's window changes; the system setting is left alone.
     */
    public static void setLight(Activity context, int progress) {
        WindowManager.LayoutParams localLayoutParams = context.getWindow().getAttributes();
        localLayoutParams.screenBrightness = Float.valueOf(progress)*(1f/255f);
        context.getWindow().setAttributes(localLayoutParams);
    }

    /**
     * A negative screenBrightness clears the window override, so after setLight the window follows
     * the system brightness again.
     */
    public static void setSystemLight(Activity context){
        Logger.d(TAG, "setSystemLight");
        WindowManager.LayoutParams attr = context.getWindow().getAttributes();
        attr.screenBrightness = -1;
        context.getWindow().setAttributes(attr);
    }

    /**
     * Reads the system brightness setting; when the setting is not found the error is printed and
     * 0 is returned.
     */
    public static int getSystemBrightness(Context context) {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * Checks contacts write permission for type 1 and calendar write permission for type 4, the
     * values getCloudTypeFromContentType returns for contact content (0) and calendar content (2).
     * Any other type returns true without a check.
     */
    public static boolean hasWritePermission(int contentType, Context cx){
        if(1 == contentType){
            return ContextCompat.checkSelfPermission(cx, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        }else if(4 == contentType){
            return ContextCompat.checkSelfPermission(cx, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    /**
     * Picks the light or dark speed color from resources. When dynamic color is supported, a
     * dynamic neutral tone for the same theme replaces it.
     */
    public static int getSpeedColor(Context cx){
        boolean lightTheme = Utilities.isLightTheme(cx);
        int speedColor = lightTheme
                ? cx.getResources().getColor(R.color.speed_color_light)
                : cx.getResources().getColor(R.color.speed_color_dark);

        // Overwrite the color by the dynamic color when it is supported.
        if(Utilities.isSupportDynamicColor()){
            speedColor = lightTheme ? cx.getResources().getColor(R.color.commonres_palette_dynamic_neutral10) : cx.getResources().getColor(R.color.commonres_palette_dynamic_neutral95);
        }
        return speedColor;
    }


	/**
	 * True only for language zh with country CN, compared case-insensitively, so zh_TW and en_CN
	 * give false. It reads the configuration's primary locale field.
	 */
	public static boolean isCNSystem(Context context){
		String language;
		String country;
		Locale locale = context.getResources().getConfiguration().locale;
		language = locale.getLanguage();
		country = locale.getCountry();
		
		if("zh".equals(language.toLowerCase()) && "CN".equals(country.toUpperCase())){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns host from the first occurrence of "com" to the end, so "a.example.com" gives "com";
	 * a host without "com" gives an empty string.
	 */
	public static String getDoMain(String host){
		String domain = "";
		int comIndex = host.indexOf("com") ;
		if(comIndex > -1){
			domain = host.substring(comIndex, host.length());
		}
		
		return domain;
	}
	
	
	/**
	 * Maps content types to cloud types: 0 to 1, 2 to 4, 5 to 5 and 6 to 6, with -1 for anything
	 * else. getContentTypeFromCloudType inverts these and also maps cloud types 2, 3 and 9, so
	 * content types 4, 3 and 9 do not round-trip.
	 */
	public static int getCloudTypeFromContentType(int contentType){
		int cloudType = -1;
		switch(contentType){
			case 0:
				cloudType = 1;
				break;
			case 5:
				cloudType = 5;
				break;
			case 6:
				cloudType = 6;
				break;
			case 2:
				cloudType = 4;
				break;
		}
		
		return cloudType;
    }
	
	public static int getContentTypeFromCloudType(int cloudType){
		int contentType = -1;

        switch (cloudType){
            case 1:
                contentType = 0;
                break;
            case 2:
                contentType = 4;
                break;
            case 3:
                contentType = 3;
                break;
            case 4:
                contentType = 2;
                break;
            case 5:
                contentType = 5;
                break;
            case 6:
                contentType = 6;
                break;
            case 9:
                contentType = 9;
                break;
        }

		
		return contentType;
	}

	/**
	 * Types 0 to 4 count as database modules; getEstimatedTime2 divides their item count, not
	 * their data size.
	 */
	public static boolean isBaseDBModule(int moduleType){
        if (moduleType == 0
                || moduleType == 1
                || moduleType == 2
                || moduleType == 3
                || moduleType == 4) {
            return true;
        }

		return false;
	}

    /**
     * Accepts 0, 2, 5 and 6, exactly the content types for which getCloudTypeFromContentType
     * returns a value other than -1.
     */
    public static boolean isCloudModule(int moduleType){
        if (moduleType == 0
                || moduleType == 2
                || moduleType == 5
                || moduleType == 6) {
            return true;
        }

        return false;
    }

    /**
     * File-based types are 5 through 13. Types 0 to 4 are database modules, and higher values such
     * as 8888 or tunnel app types are neither.
     */
    public static boolean isFileModule(int moduleType){
        switch(moduleType){
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true for every context.
     */
    public static boolean showEnterBackgroundButton(Context mContext) {
        return true;
    }
}
