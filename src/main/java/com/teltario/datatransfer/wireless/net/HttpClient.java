/*
 * Picks a debug or release server according to whether a flag file exists in app storage, and
 * starts downloads of the black app list through NetworkAsyncTask, which receives the context and
 * handler given to the constructor. saveToFile writes a stream to a .tmp file, logs its non-blank
 * lines, then renames the file by dropping the .tmp suffix.
 */
package com.teltario.datatransfer.wireless.net;

import android.content.Context;
import android.os.Handler;

import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class HttpClient {
    private static final String TAG = "HttpClient";
    public static final String debug_flg_file = "enable_debug_ADT";

    public static final String SERVER_URL_DEBUG = "https://cdn-test.example/DataTransfer/";
    public static final String SERVER_URL_RELEASE = "https://cdn.example/Rel/App/DataTransfer/";
    public static final String SERVER_API_BLACK_APP_LIST = "ADTBlack.lst";

    private Context mContext;
    private Handler mHandler;

    public HttpClient(Context context, Handler msgHandler) {
        mContext = context;
        mHandler = msgHandler;
    }

    /**
     * The debug URL is used only while a file named by debug_flg_file exists in the directory from
     * Util.getStoragePath(mContext, false); otherwise the release URL is used.
     */
    public String getServerUrl() {
        String flagPath = Util.getStoragePath(mContext,false) + "/" + debug_flg_file;
        File debugFlg = new File(flagPath);
        String serverUrl = debugFlg.exists() ? SERVER_URL_DEBUG : SERVER_URL_RELEASE;
        return serverUrl;
    }

    public void downloadBlackAppList() {
        String surl = getServerUrl() + SERVER_API_BLACK_APP_LIST;
        String path = Util.getStoragePath(mContext,false);
        // The base directory falls back from getStoragePath(false) to getStoragePath(true) and
        // then to "/SDCARD". For example, a base of "/base" and package "a.b" give
        // "/base/a.b/Download/ADTBlack.lst.tmp".
        if (path == null) {
            path = Util.getStoragePath(mContext,true);
        }
        if (path == null) {
            path = "/SDCARD";
        }
        path = (String.format("%s/%s/Download/",path,mContext.getPackageName())+SERVER_API_BLACK_APP_LIST+".tmp");
        downloadFile(surl,path);
    }

    /**
     * Returns at once. The three strings (operation name, URL and destination path) go to execute
     * on a new NetworkAsyncTask, so the download itself happens there.
     */
    public void downloadFile(String urlStr, String cachePath) {
        Logger.d(TAG, String.format("urlStrL: %s cachePath: %s",urlStr,cachePath));

        String[] paths = new String[3];
        paths[0] = "NETWORK_GET";
        paths[1] = urlStr;
        paths[2] = cachePath;
        NetworkAsyncTask mAsyncTask = new NetworkAsyncTask(mContext,mHandler);
        mAsyncTask.execute(paths);
    }

    /**
     * Deletes any existing file at cachePath, copies the stream in 4 KB chunks until read signals
     * end of stream, and closes both streams whatever happens. Returns true only when the copy and
     * flush finished; the rename result is only logged and does not affect it.
     */
    private boolean saveToFile(InputStream iStr,String cachePath){
        boolean ret = false;
        byte[] buffer = new byte[1024*4];
        int c = 0;

        File cacheFile = new File(cachePath);
        if (cacheFile.exists())
            cacheFile.delete();

        if (!Util.createFile(cachePath)){
            Logger.e(TAG,"saveToFile => createFile(cacheFile) failed!");
        }
        OutputStream oStr = null;
        FileInputStream mInput = null;
        try {
            oStr = new FileOutputStream(cacheFile);
            while ((c = iStr.read(buffer)) > 0) {
                oStr.write(buffer, 0, c);
            }
            oStr.flush();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG,"saveToFile Exception: "+e.toString());
        }finally {
            if(oStr != null){
                try {
                    oStr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                iStr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(ret){
            // log the downloaded content line by line
            try {
                mInput = new FileInputStream(cacheFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(mInput));
                String mline = null;
                while((mline = reader.readLine()) != null){
                    if(mline.trim().length()>0){
                        Logger.d(TAG,""+mline.trim());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(mInput!= null){
                    try {
                        mInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Removing ".tmp" gives the final name; for example, ".../ADTBlack.lst.tmp" becomes
            // ".../ADTBlack.lst". replace drops every occurrence, so the path must not contain
            // ".tmp" anywhere else. The old target is deleted first because File.renameTo may fail
            // when the destination exists.
            String targetPath = cachePath.replace(".tmp","");
            File f = new File(targetPath);
            if (f.exists()){
                f.delete();
            }
            Logger.d(TAG,String.format("%s rename to %s = %s",cachePath,f,cacheFile.renameTo(f)));
        }
        return ret;
    }
}
