/*
 * Keeps one lazily created Retrofit instance with a 60-second read timeout and uses it to download
 * a black app list. The download is queued asynchronously. A 200 response is copied on a new
 * thread into a .tmp file in the caller's folder, and failures are only logged.
 */
package com.teltario.datatransfer.wireless.net;

import android.os.Environment;

import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RetrofitClient {
    private static final String TAG = "RetrofitClient";
    public static final String debug_flg_file = "enable_debug_ADT";

    public static final String SERVER_URL_DEBUG = "https://cdn-test.example/DataTransfer/";
    public static final String SERVER_URL_RELEASE = "https://cdn.example/Rel/App/DataTransfer/";
    public static final String SERVER_URL_RELEASE_CN = "https://cdn-cn.example/Rel/App/DataTransfer/";
    public static final String SERVER_URL_FD_TEST = "http://10.1.5.7/dl/DTConfig/";
    public static final String SERVER_API_SEC_BLACK_APP_LIST = "ADTBlack-sec2203dt.lst";

    private OkHttpClient mOkHttpClient;
    /**
     * Static, but assigned in the private constructor, so it is set once when the singleton is
     * first built.
     */
    private static Retrofit mRetrofit;

    /**
     * The holder class is initialized on the first getInstance call, so the client is built lazily
     * and, by JVM class-initialization rules, only once even across threads.
     */
    private static class SingletonHolder {
        private final static RetrofitClient INSTANCE = new RetrofitClient();
    }

    public static RetrofitClient getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private RetrofitClient(){
        mOkHttpClient = new OkHttpClient().newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // The base URL, and with it the debug-flag check, is fixed at construction; creating the
        // flag file later does not change it.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(getServerUrl())
                .client(mOkHttpClient)
                .build();
    }

    /**
     * Chooses the debug URL only while debug_flg_file exists at the root of external storage.
     */
    private static String getServerUrl() {
        String path = Environment.getExternalStorageDirectory().getPath();
        String flagPath = path + "/" + debug_flg_file;
        File debugFlg = new File(flagPath);
        String serverUrl = debugFlg.exists() ? SERVER_URL_DEBUG : SERVER_URL_RELEASE;

        return serverUrl;
    }

    public void downloadBlackAppList(String serverUrl, String subProdModel, String targetFolder) {
        NetworkAPIService mApiService = mRetrofit.create(NetworkAPIService.class);
        String fullUrl;
        if(StringUtils.isEmpty(serverUrl))
            fullUrl = getServerUrl() + subProdModel;
        else
            fullUrl = serverUrl + subProdModel;

        Call<ResponseBody> call = mApiService.downloadBlackAppList(com.quanonix.adtres.ServerUrl.of(fullUrl));
        // enqueue returns immediately. On Android, Retrofit delivers callbacks on the main thread,
        // so the body is copied on a separate thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                Logger.d(TAG, "onResponse: " + response.code());
                // Any status other than 200, including other 2xx codes, is dropped without writing
                // a file.
                if(response.code() != 200) {
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.body() != null) {
                            // targetFolder is joined without a separator, so it must end with one;
                            // for example, "/x/dl/" gives "/x/dl/ADTBlack.lst.tmp". The file name
                            // stays the same whatever file was requested, and this class never
                            // renames it.
                            String targetPath = targetFolder + "ADTBlack.lst.tmp";
                            saveToTempFile(response.body().byteStream(), targetPath);
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d(TAG, "onFailure: " + t);
            }
        });
    }

    /**
     * Replaces any existing file and copies in 4 KB chunks until end of stream. The output is
     * closed by try-with-resources and the input afterwards. Failures are only logged, and the
     * caller gets no result.
     */
    private void saveToTempFile(InputStream iStr,String cachePath){
        byte[] buffer = new byte[1024*4];

        File file = new File(cachePath);
        if (file.exists())
            file.delete();

        if (!Util.createFile(cachePath)) {
            Logger.e(TAG,"saveToTempFile => createFile(cacheFile) failed!");
        }

        try (OutputStream out = new FileOutputStream(file)) {
            int c = 0;
            while ((c = iStr.read(buffer)) > 0) {
                out.write(buffer, 0, c);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG,"saveToTempFile Exception: "+e.toString());
        }

        if(iStr != null) {
            try {
                iStr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
