package com.quanonix.idevicecloud.icloud;

import android.content.Context;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.GetPhoto.PhotoInfo;
import com.teltario.datatransfer.icloud.ui.common.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

/**
 * Every call to the iCloud web services. The session (service origins, cookie, clientId and dsid)
 * is the one the web sign-in page left in AppContext.mMapConnectInfo.
 */
public class iCloudManager {

    private static final String TAG = "iCloudManager";

    /** The records of the Photos library, one CPLMaster per photo or video. */
    private static final String PHOTOS_DATABASE = "/database/1/com.apple.photos.cloud/production/private";
    private static final String MEDIA_RECORD_TYPE = "CPLAssetAndMasterByAssetDateWithoutHiddenOrDeleted";
    private static final String MASTER_RECORD_TYPE = "CPLMaster";
    private static final int MEDIA_PAGE_SIZE = 100;
    /** Each calendar page covers one year; page 0 runs from a year back to a year ahead. */
    private static final int CALENDAR_PAGE_YEARS = 1;

    private final Context mContext;
    private final iCloudHttpClient mHttpClient = new iCloudHttpClient();
    private final iCloudInfo mInfo = new iCloudInfo();
    private String mClientId = "";
    private volatile boolean mStopDownload = false;

    public iCloudManager(Context context) {
        mContext = context;
    }

    public void setAccount(String username, String password) {
        mInfo.setAccount(username, password);
    }

    /**
     * Takes over the session of the web sign-in and checks it against the key-value service.
     *
     * @return 0 when the session works, otherwise the HTTP status (401 when the sign-in is
     * incomplete) or the client's error code
     */
    public int login() {
        synchronized (AppContext.mMapConnectInfo) {
            for (int key = 0; key <= 6; key++) {
                if (!AppContext.mMapConnectInfo.containsKey(key)) {
                    Logger.w(TAG, "login: sign-in value " + key + " missing");
                    mInfo.setLogin(false);
                    return HttpURLConnection.HTTP_UNAUTHORIZED;
                }
            }
            mInfo.setUrl(AppContext.mMapConnectInfo.get(0), AppContext.mMapConnectInfo.get(1),
                    AppContext.mMapConnectInfo.get(2), AppContext.mMapConnectInfo.get(3));
            setCookie(AppContext.mMapConnectInfo.get(4));
            mClientId = AppContext.mMapConnectInfo.get(5);
            mInfo.setDSID(AppContext.mMapConnectInfo.get(6));
        }
        Response response = mHttpClient.doGet(mInfo.getKeyValueWSUrl()
                + iCloudConfig.getiCloudWSTimeZoneUrl(mClientId, mInfo.getDSID()), getHeaders());
        if (response == null) {
            mInfo.setLogin(false);
            return mHttpClient.getLastError();
        }
        int code = response.code();
        response.close();
        mInfo.setLogin(code == HttpURLConnection.HTTP_OK);
        return code == HttpURLConnection.HTTP_OK ? 0 : code;
    }

    /**
     * The verification code is asked for and entered on the web sign-in page; a code can only be
     * sent again for a session that the native sign-in opened.
     */
    public boolean sendVerifyCode() {
        if (mInfo.getSessID() == null) {
            Logger.w(TAG, "sendVerifyCode: the web sign-in handles verification codes");
            return false;
        }
        try {
            JSONObject headers = getHeaders();
            headers.put("X-Apple-ID-Session-Id", mInfo.getSessID());
            headers.put("scnt", mInfo.getScnt());
            Response response = mHttpClient.doPut(iCloudConfig.getiCloudAppleAuthUrl() + "/verify/phone", headers,
                    new JSONObject().put("phoneNumber", new JSONObject().put("id", 1)).put("mode", "sms"));
            if (response == null) {
                return false;
            }
            boolean ok = response.isSuccessful();
            response.close();
            return ok;
        } catch (Exception e) {
            Logger.e(TAG, "sendVerifyCode Exception: " + e.toString());
            return false;
        }
    }

    /** A fresh cookie from the web page replaces the session cookie, for photos too. */
    public void setCookie(String cookie) {
        mInfo.setCookie(cookie);
        mInfo.setCookiePhoto(cookie);
    }

    public void stopDownload() {
        mStopDownload = true;
    }

    public boolean isStopDownload() {
        return mStopDownload;
    }

    public void resetDownloadStatus() {
        mStopDownload = false;
    }

    public JSONObject getStartupiCloudWSContactList() {
        return getJson(mInfo.getContactWSUrl()
                + iCloudConfig.getiCloudWSStartupContactListUrl(mClientId, mInfo.getDSID()));
    }

    public JSONObject getAlliCloudWSContactList(String prefToken, String syncToken) {
        return getJson(mInfo.getContactWSUrl()
                + iCloudConfig.getiCloudWSAllContactListUrl(mClientId, mInfo.getDSID(), prefToken, syncToken));
    }

    public boolean getiCloudWSContactPhoto(String url, String path) {
        Response response = mHttpClient.doGet(url, getHeaders());
        if (response == null) {
            return false;
        }
        try {
            if (!response.isSuccessful()) {
                return false;
            }
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(response.body().bytes());
            fos.close();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "getiCloudWSContactPhoto Exception: " + e.toString());
            return false;
        } finally {
            response.close();
        }
    }

    public JSONObject getStartupiCloudWSCalendarList() {
        return getCalendarPage(0);
    }

    public JSONObject getStartupiCloudWSMoreCalendarList(int page) {
        return getCalendarPage(page);
    }

    /** @param guid the parent guid and the event guid, as "pGuid/guid" */
    public JSONObject getiCloudWSCalendarDetail(String guid) {
        return getJson(mInfo.getCalendarWSUrl()
                + iCloudConfig.getiCloudWSCalendarDetailUrl(guid, mClientId, mInfo.getDSID(), userTimeZone()));
    }

    /** Page 0 spans a year back to a year ahead; page n the year that ends n years back. */
    private JSONObject getCalendarPage(int page) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        if (page == 0) {
            start.add(Calendar.YEAR, -CALENDAR_PAGE_YEARS);
            end.add(Calendar.YEAR, CALENDAR_PAGE_YEARS);
        } else {
            start.add(Calendar.YEAR, -(page + 1) * CALENDAR_PAGE_YEARS);
            end.add(Calendar.YEAR, -page * CALENDAR_PAGE_YEARS);
        }
        return getJson(mInfo.getCalendarWSUrl() + iCloudConfig.getiCloudWSStartupCalendarListUrl(mClientId,
                mInfo.getDSID(), format.format(end.getTime()), format.format(start.getTime()), userTimeZone()));
    }

    /** The number of photos and videos in the library, 0 when it can't be read. */
    public int getiCloudWSMediaCount() {
        try {
            JSONObject query = new JSONObject()
                    .put("recordType", "HyperionIndexCountLookup")
                    .put("filterBy", new JSONObject()
                            .put("fieldName", "indexCountID")
                            .put("comparator", "IN")
                            .put("fieldValue", new JSONObject().put("type", "STRING_LIST")
                                    .put("value", new JSONArray().put(MEDIA_RECORD_TYPE))));
            JSONObject body = new JSONObject().put("batch", new JSONArray().put(new JSONObject()
                    .put("resultsLimit", 1)
                    .put("query", query)
                    .put("zoneWide", true)
                    .put("zoneID", new JSONObject().put("zoneName", "PrimarySync"))));
            JSONObject result = postJson(mInfo.getDatabaseWSUrl() + PHOTOS_DATABASE
                    + "/internal/records/query/batch?" + queryParameters(), body);
            if (result == null) {
                return 0;
            }
            return result.getJSONArray("batch").getJSONObject(0).getJSONArray("records").getJSONObject(0)
                    .getJSONObject("fields").getJSONObject("itemCount").getInt("value");
        } catch (Exception e) {
            Logger.e(TAG, "getiCloudWSMediaCount Exception: " + e.toString());
            return 0;
        }
    }

    /**
     * Lists the media of ranks currentRank up to endRank (0: to the end) page by page and hands
     * each page's master records, with their rank, to the callback.
     */
    public void getAlliCloudWSMediaList2(PhotoInfo photoInfo) {
        long rank = photoInfo.currentRank;
        while (photoInfo.endRank == 0 || rank < photoInfo.endRank) {
            int limit = MEDIA_PAGE_SIZE;
            if (photoInfo.endRank != 0) {
                limit = (int) Math.min(MEDIA_PAGE_SIZE, photoInfo.endRank - rank);
            }
            try {
                JSONObject query = new JSONObject().put("recordType", MEDIA_RECORD_TYPE)
                        .put("filterBy", new JSONArray()
                                .put(filter("startRank", "INT64", rank))
                                .put(filter("direction", "STRING", "ASCENDING")));
                JSONObject body = new JSONObject().put("query", query)
                        .put("resultsLimit", limit)
                        .put("zoneID", new JSONObject().put("zoneName", "PrimarySync"));
                JSONObject result = postJson(mInfo.getDatabaseWSUrl() + PHOTOS_DATABASE
                        + "/records/query?" + queryParameters(), body);
                if (result == null || !result.has("records")) {
                    return;
                }
                JSONArray records = result.getJSONArray("records");
                JSONArray masters = new JSONArray();
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    if (MASTER_RECORD_TYPE.equals(record.optString("recordType"))) {
                        record.put("rank", rank + masters.length());
                        masters.put(record);
                    }
                }
                if (masters.length() == 0) {
                    return;
                }
                photoInfo.getTransferCallback().updateMedia(masters);
                rank += masters.length();
            } catch (Exception e) {
                Logger.e(TAG, "getAlliCloudWSMediaList2 Exception: " + e.toString());
                return;
            }
        }
    }

    /**
     * Downloads photoInfo.url to photoInfo.filePath, going on from a part already on disk, and
     * reports the percentage and the bytes of each chunk.
     */
    public boolean getiCloudPhoto(PhotoInfo photoInfo) {
        File file = new File(photoInfo.filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        long done = file.exists() ? file.length() : 0;
        if (photoInfo.fileLen > 0 && done >= photoInfo.fileLen) {
            done = 0;
        }
        JSONObject headers = getHeaders();
        try {
            if (done > 0) {
                headers.put("Range", "bytes=" + done + "-");
            }
        } catch (Exception e) {
            return false;
        }
        Response response = mHttpClient.doGet(photoInfo.url, headers);
        if (response == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            int code = response.code();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return false;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            long total = photoInfo.fileLen > 0 ? photoInfo.fileLen : done + response.body().contentLength();
            fos = new FileOutputStream(file, done > 0);
            InputStream is = response.body().byteStream();
            byte[] buffer = new byte[65536];
            int len;
            while ((len = is.read(buffer)) != -1) {
                if (mStopDownload) {
                    return false;
                }
                fos.write(buffer, 0, len);
                done += len;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                photoInfo.getTransferCallback().downloadProgress(percent, len);
            }
            fos.flush();
            return total <= 0 || done >= total;
        } catch (Exception e) {
            Logger.e(TAG, "getiCloudPhoto Exception: " + e.toString());
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
            response.close();
        }
    }

    private JSONObject filter(String fieldName, String type, Object value) throws Exception {
        return new JSONObject().put("fieldName", fieldName).put("comparator", "EQUALS")
                .put("fieldValue", new JSONObject().put("type", type).put("value", value));
    }

    private String queryParameters() {
        return "remapEnums=true&getCurrentSyncToken=true&clientId=" + mClientId + "&dsid=" + mInfo.getDSID();
    }

    private String userTimeZone() {
        return TimeZone.getDefault().getID();
    }

    private JSONObject getHeaders() {
        JSONObject headers = new JSONObject();
        try {
            headers.put("Cookie", mInfo.getCookie());
            headers.put("Origin", origin(AppContext.iCloudUrl));
        } catch (Exception e) {
            Logger.e(TAG, "getHeaders Exception: " + e.toString());
        }
        return headers;
    }

    private static String origin(String url) {
        int slash = url.indexOf('/', url.indexOf("//") + 2);
        return slash > 0 ? url.substring(0, slash) : url;
    }

    private JSONObject getJson(String url) {
        return readJson(mHttpClient.doGet(url, getHeaders()));
    }

    private JSONObject postJson(String url, JSONObject body) {
        return readJson(mHttpClient.doPost(url, getHeaders(), body));
    }

    private JSONObject readJson(Response response) {
        if (response == null) {
            return null;
        }
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            Logger.e(TAG, "readJson Exception: " + e.toString());
            return null;
        } finally {
            response.close();
        }
    }
}
