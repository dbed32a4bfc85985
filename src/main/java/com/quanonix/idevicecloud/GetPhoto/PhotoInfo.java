/*
 * Carries one cloud download request from PhotoThreadPool to PhotoRunnable: the source url, the
 * target path, the photoType that selects how it is fetched, size and rank counters, and the
 * callback the worker reports through.
 */
package com.quanonix.idevicecloud.GetPhoto;

import org.json.JSONArray;

public class PhotoInfo {
    public String url = "";
    public String filePath = "";
    public String fixName = "";
    public String fileName = "";
    public String mSN = "";
    public String mUUID = "";
    public long currentRank = 0;
    public long rank = 0;
    public long fileLen = 0;
    public long endRank = 0;
    public int photoType = 0;//0:contact, 1: media, 3:photo
    public int contentType = 5;
    private PhotoInfo.Callback mCallback = null;

    /**
     * A worker calls completed once after each run, passing false when the fetch threw.
     */
    public interface Callback {
        void updateMedia(JSONArray contentArray);
        void completed(boolean result);
        void downloadProgress(int status,long fileLen);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Callback getTransferCallback() {
            return mCallback;
    }
}
