/*
 * Wraps one OkHttp client for JSON requests and file downloads. doPost, doPut and doGet build a
 * request through getRequest, which copies every key of a JSON object into headers, then run it
 * synchronously, log unexpected status codes and hand back the raw Response, or null when the call
 * throws. download streams a possibly resumed body into a file asynchronously and reports progress
 * through OnDownloadListener, while downFile copies a whole body synchronously. The okHttpClient
 * field is shared state: setHttpClient, test, downFile and close each replace it, and every later
 * request uses whatever client is current.
 */
package com.quanonix.idevicecloud.icloud;

import android.content.Context;

import com.quanonix.adtres.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/* iCloudHttpClient.java */
public class iCloudHttpClient {
    static final  String TAG =  "iCloudHttpClient";
    /**
     * Default client with a 180-second read timeout for long downloads, a 30-second connect
     * timeout and no cache; it is public and other methods reassign it.
     */
    public OkHttpClient okHttpClient= new OkHttpClient().newBuilder()
            .readTimeout(180, TimeUnit.SECONDS)//valid for downloading
            .connectTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Swaps in a client with the same timeouts plus a disk cache; the Context is used only to
     * locate the app's files directory.
     */
    public void setHttpClient(Context cx){
        // The cache lives in its own subdirectory of the app's files directory and is limited to
        // 1 MiB (1024 * 1024 bytes).
        File cacheDir = new File(cx.getFilesDir(), "okhttp-cache");
        int cacheSizeBytes = 1024 * 1024;
        Cache cache = new Cache( cacheDir, cacheSizeBytes );
        okHttpClient = new OkHttpClient().newBuilder()
                .cache( cache )
                .readTimeout(180, TimeUnit.SECONDS)//valid for downloading
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    //for test
    public void test(){
        // Replaces the client with one whose read and connect timeouts are 1 second, so slow
        // responses fail quickly as timeout IOExceptions.
        okHttpClient = new OkHttpClient().newBuilder()
                .readTimeout(1, TimeUnit.SECONDS)
                .connectTimeout(1, TimeUnit.SECONDS)
                .build();
    }


    //*********************************************************************************************/
    // 1: no error, 3: network timeout
    private int mLastError = 1;
    /**
     * Reports the code set by the most recent doGet only; doPost and doPut leave it unchanged.
     */
    public int getLastError(){
        return mLastError;
    }
    /**
     * Sends data as a UTF-8 JSON body and returns the response even for non-200 statuses, which
     * are only logged; returns null if execute throws. The caller owns the returned Response and
     * has to close it, and header must be non-null because getRequest iterates it.
     */
    public Response doPost(String url, JSONObject header, JSONObject data) {
        //***
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        //***
        Request request = getRequest( url, header, "POST",  RequestBody.create( data.toString(), JSON ) );
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            if (response != null) {
                int code = response.code();
                if (code != 200) {
                    Logger.e(TAG, "doPost status code: " + code + " Url:"+url);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same flow as doPost with the PUT method; it likewise returns null on IOException and leaves
     * the response open for the caller.
     */
    public Response doPut(String url, JSONObject header, JSONObject data) {
        //***
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        //***
        Request request = getRequest( url, header, "PUT",  RequestBody.create( data.toString(), JSON ) );
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            if (response != null) {
                int code = response.code();
                if (code != 200) {
                    Logger.e(TAG, "doPut status code: " + code + " Url:"+url);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    //***
    public Response doGet(String url, JSONObject header ) {
        // Cleared first so a code left by an earlier failed call does not carry over into this
        // one.
        mLastError = 1;
        Response response = null;
        Request request = getRequest( url, header, "GET",  null);
        //*****************
        try {
            response = okHttpClient.newCall(request).execute();//return headers
            if (response != null) {
                int code = response.code();
                // 206 Partial Content is accepted alongside 200 because ranged requests answer
                // with it.
                if ((code != 200 )&& (code != 206 )) {
                    Logger.e(TAG, "doGet status code: " + code+ " Url:"+url);
                }
            }
        } catch(IOException  e) {
            e.printStackTrace();
            // The lower-cased exception text is searched, so a SocketTimeoutException or any
            // message mentioning a timeout sets code 3; other I/O failures leave it at 1 while the
            // returned response stays null.
            String exceptinostr=e.toString().toLowerCase();
            if (exceptinostr.contains("timeout")) {
                mLastError = 3;
            }
        }
        return response;
    }

    /**
     * Builds a request with the given method and body (null for GET) and adds one header per key
     * of the JSON object, read with getString; addHeader keeps duplicate names instead of
     * replacing them.
     */
    private Request getRequest( String url, JSONObject header, String method, RequestBody body) {
        Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url( url )
                .method( method, body );
        Iterator<String> keyList = header.keys();
        while( keyList.hasNext() ) {
            String key = keyList.next();
            String value = null;
            try {
                value = header.getString( key );
            }  catch (JSONException e) {
                e.printStackTrace();
            }
            requestBuilder.addHeader( key, value );
        }
        return requestBuilder.build();
    }

    //*********************************************************************************************/
    //close the connection
    public void close() {
        // Drops the client reference; setHttpClient or test has to run before this instance can
        // send requests again.
        okHttpClient = null;
    }



    //for okhttp
    public  void download(final String url, final String destFileDir,final String destFileName,long startpos, final OnDownloadListener listener) {

        // The Range header asks for bytes from startpos to the end, e.g. startpos 1000 gives
        // "bytes=1000-", and startpos 0 requests the whole file.
        final Request request = new Request.Builder().url(url).addHeader("Range", String.format("bytes=%s-",startpos)).build();
        // enqueue returns at once, and the callbacks below run on an OkHttp background thread, so
        // listener methods are invoked off the caller's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //下载失败
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // 512 KiB read buffer; each chunk read triggers one progress callback.
                byte[] buf = new byte[524288];
                long total = 0;
                FileOutputStream fos = null;

                File file = new File(destFileDir);
                // Creates the destination directory tree if it is missing so the FileOutputStream
                // can open the file.
                if(!file.exists()) {
                    file.mkdirs();
                }

                final File fileout = new File(file, destFileName);

                try {
                    is = response.body().byteStream();
                    // A non-2xx status becomes an IOException so it reaches onDownloadFailed
                    // through the catch below, while finally still closes the stream.
                    if (!response.isSuccessful()) {
                        throw new IOException("download status code: " + response.code());
                    }
                    final long contentLength = response.body().contentLength();
                    // A partial response for a resumed download at startpos is appended to the
                    // earlier bytes; otherwise the file is written from the start.
                    fos = new FileOutputStream(fileout, startpos > 0 && response.code() == 206);
                    int progress =0;

                    while (true) {
                        int len = is.read(buf);
                        if (len != -1) {
                            fos.write(buf, 0, len);
                            total += len;
                            // contentLength is the length of this response body, so for a resumed
                            // download the percentage counts only the new bytes; e.g. 262144 of
                            // 1048576 bytes gives 25.
                            progress = (int) (total * 1.0f / contentLength * 100);
                            //下载中
                            listener.onDownloading(progress);
                        } else {
                            //receiving the end
                            break;
                        }
                    }

                    // Success is reported only after the whole body has been written and flushed.
                    fos.flush();
                    //下载完成
                    listener.onDownloadSuccess(fileout);
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    // Close errors are ignored because the outcome has already been reported to
                    // the listener.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Receives the outcome of download: onDownloading with percentages as chunks arrive, then
     * onDownloadSuccess or onDownloadFailed.
     */
    public interface OnDownloadListener{
        void onDownloadSuccess(File file);
        void onDownloading(int progress);
        void onDownloadFailed(Exception e);
    }

    /**
     * Blocking download of the full body to destFilePath, overwriting any existing file; returns
     * true only when the status is successful and the copy finishes, and false on any exception.
     */
    public boolean downFile(final String url, final String destFilePath) {

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            long t =  System.currentTimeMillis()/1000 ;

            // Replaces the shared client with a default-configured one, so this and every later
            // request through this instance runs without the cache and custom timeouts set
            // elsewhere.
            okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Response response = okHttpClient.newCall(request).execute();
            // The unsuccessful response is closed here because nothing else reads its body.
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            is = response.body().byteStream();
            fos = new FileOutputStream(destFilePath);

            byte[] buf = new byte[524288];
            while (true) {
                int len = is.read(buf);
                if (len != -1) {
                    fos.write(buf, 0, len);
                } else {
                    //receiving stops,  the end
                    break;
                }
            }

            fos.flush();
            is.close();
            fos.close();

            t =  System.currentTimeMillis()/1000 - t;
            //close all and return true
            return true;
        } catch (Exception e) {
        }
        //failed, return false
        return false;
    }
}
