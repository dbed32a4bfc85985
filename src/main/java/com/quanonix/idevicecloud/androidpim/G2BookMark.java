/*
 * Copies bookmarks and bookmark folders, delivered as JSON text inside an Item, into up to three
 * on-device bookmark content providers, each enabled by a package-presence check made once in the
 * constructor. addNewItemFromAndroid pulls the JSON from the Item and passes it to
 * AddBookmarkToDevice, which branches on "type": 1 for a folder, 0 for a bookmark. Folder records
 * fill per-provider maps from the source folder id to the provider's own folder id, and bookmark
 * records look their parent up in those maps, so a folder must be processed before the bookmarks
 * inside it. The maps live as long as the instance. Bookmarks are written update-first, with an
 * insert only when no existing row matched.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;
import com.quanonix.idevicecloud.common.Field;
import com.quanonix.idevicecloud.common.Item;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class G2BookMark extends CPim {

    private static final String TAG = "G2BookMark";

    /**
     * Column names for the provider at uri_bookmark; TAG_PARENT and TAG_DELETED double as JSON
     * keys read from each incoming record.
     */
    private String TAG_ID = "_id";
    private String TAG_FOLDER = "folder";
    private String TAG_PARENT = "parent";
    private String TAG_DELETED = "deleted";
    /**
     * Provider written when misHtcSenseBrowserExist is set; getdefaultBrowserFolderId also queries
     * it to find existing folders.
     */
    Uri uri_bookmark = FDUri.getUri(2);
    /**
     * Only bookmark records go here, matched by title and url alone, with no folder or parent
     * handling.
     */
    Uri uriChrome = Uri.parse("content://com.android.chrome.browser/bookmarks");

    /**
     * Each flag is set once in the constructor and gates one provider branch in
     * AddBookmarkToDevice.
     */
    Boolean misChromeInstalled = false;
    Boolean misHtcSenseBrowserExist = false;
    Boolean misQQBrowserExist = false;

    /**
     * Acquired in the constructor only when the package check succeeds, and left null if
     * acquisition throws; every write path to this provider checks for null first.
     */
    private ContentProviderClient mQQBrowserProvider = null;

    /**
     * Key is a source folder id (JSON "id" or "parent"), value is the matching folder _id in the
     * provider at uri_bookmark; entries build up across calls and a re-sent folder overwrites its
     * entry.
     */
    HashMap<Integer, Integer> htcSenseBrowserMapsId = new HashMap<Integer, Integer>();
    HashMap<Integer, Integer> chromeMapsId = new HashMap<Integer, Integer>();
    /**
     * Same mapping for the provider behind mQQBrowserProvider, except that values are its integer
     * "uuid" column rather than a row id.
     */
    HashMap<Integer, Integer> QQrowserMapsId = new HashMap<Integer, Integer>();

    public G2BookMark(Context ctx) {
        super(ctx);

        misChromeInstalled = this.isAppInstalled("com.android.chrome");
        Logger.i(TAG, "G2BookMark : isChromeInstalled:" + misChromeInstalled);

        misHtcSenseBrowserExist = this.isAppInstalled("com.htc.sense.browser");
        Logger.i(TAG, "G2BookMark : isHtcSenseBrowserExist:" + misHtcSenseBrowserExist);

        misQQBrowserExist = this.isAppInstalled("com.android.browser");
        Logger.i(TAG, "G2BookMark : misQQBrowserExist:" + misQQBrowserExist);
        if (misQQBrowserExist) {
            try {
                // The authority taken from this URI is "browser"; the client is then used directly
                // instead of going through the ContentResolver.
                mQQBrowserProvider = ctx.getContentResolver().acquireContentProviderClient(Uri.parse("content://browser/bookmarks").getAuthority());
            }
            catch (Exception e) {
                Logger.e(TAG, "acquireContentProviderClient exception" + e.toString());
            }

        }

        // source root folder (0) maps to each browser's root folder
        htcSenseBrowserMapsId.clear();
        // The root target here is the fixed id 1, whereas the other provider's root is looked up
        // by query.
        htcSenseBrowserMapsId.put(0, 1);


        QQrowserMapsId.clear();
        // This runs after the client acquisition above; if the client is null the query throws
        // inside getQQBrowserRootFolderId, which catches it, so the root maps to -1, but the null
        // check in AddBookmarkToDevice then skips every write to that provider anyway.
        QQrowserMapsId.put(0, getQQBrowserRootFolderId());

    }

    /**
     * Returns the instance cached in m_pim, creating it on the first call; the cast assumes m_pim
     * already holds a G2BookMark.
     */
    public G2BookMark getInstance(Context ctx) {
        if (m_pim != null) {
            return (G2BookMark) m_pim;
        }
        else {
            m_pim = new G2BookMark(ctx);
            return (G2BookMark) m_pim;

        }
    }


    public int DeleteAll()
    {

        return 0;
    }

    public int getCounts()
    {

        return 0;
    }


    /**
     * Returns 1 for a null item or for any exception thrown before rc is reassigned, 0 when key
     * 10000 is absent, and otherwise AddBookmarkToDevice's result, which is always 0. Example:
     * malformed text in the field makes new JSONObject throw, the catch below runs and rc stays 1.
     */
    public int addNewItemFromAndroid(Item objItem, boolean update) {
        int rc = 1;
        if (objItem == null)
            return 1;

        try {
            // Only the first Field under key 10000 is read; its buffer must hold one JSON object
            // describing one folder or bookmark.
            ArrayList<Field> arrList = objItem.m_objFieldArray.get(10000);
            if (arrList != null) {
                Field field = arrList.get(0);
                String data = field.m_strBuffer;
                rc = AddBookmarkToDevice(new JSONObject(data));
            }
            else {
                Logger.w(TAG, "addNewItemFromAndroid, arrList == null");
                rc = 0;
            }

        }
        catch (Exception e) {
            Logger.e(TAG, "addNewItemFromAndroid, Exception");
            e.printStackTrace();
        }

        return rc;
    }

    @Override
    public int addnewItem(Item objItem, boolean update) {
        return 0;
    }

    /**
     * The argument is a package name; only NameNotFoundException maps to false, and any other
     * exception reaches the caller.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Returns the _id of the first folder row whose title and parent match exactly, or -1 when
     * there is no match, no _id column, or any exception, which is swallowed without logging.
     * Example: title "Reading List" under parent 1 queries with arguments {"Reading List", "1",
     * "1"}.
     */
    private int getdefaultBrowserFolderId(String title, int parent) {
        int ret = -1;
        try {
            String[] projection_masters = new String[]{TAG_ID};
            String selection_masters = String.format("%s = ? AND %s = ? AND %s = ?",
                    "title", TAG_PARENT, TAG_FOLDER);
            String[] selectionArgs_masters = new String[]{title, String.valueOf(parent), "1"};
            Cursor cursor = context.getContentResolver().query(uri_bookmark, projection_masters, selection_masters, selectionArgs_masters, null);
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(TAG_ID);

                if (-1 != idx) {
                    ret = cursor.getInt(idx);

                }

            }
            cursor.close();
        }

        catch (Exception e) {
        }

        return ret;
    }

    /**
     * Same lookup against the other provider, keyed on parent_uuid and returning uuid read as an
     * int; a null client throws inside the try, so the result is -1.
     */
    private int getQQBrowserFolderId(String title, int parent) {
        int ret = -1;
        try {
            String[] projection_masters = new String[]{"uuid"};
            String selection_masters = String.format("%s = ? AND %s = ? AND %s = ?",
                    "title", "parent_uuid", "folder");
            String[] selectionArgs_masters = new String[]{title, String.valueOf(parent), "1"};
            Cursor cursor = mQQBrowserProvider.query(QQBrowserBookmarks.CONTENT_URI, projection_masters, selection_masters, selectionArgs_masters, null);
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex("uuid");

                if (-1 != idx) {
                    ret = cursor.getInt(idx);

                }

            }
            cursor.close();
        }

        catch (Exception e) {
        }

        return ret;
    }

    /**
     * Reads uuid from the row addressed by the URI that insert returned, because folder links in
     * this provider use uuid rather than the row id in that URI; -1 when no row comes back or the
     * query throws.
     */
    private int getQQBrowserItemUUID(Uri uri) {
        int ret = -1;
        try {
            String[] projection_masters = new String[]{"uuid"};

            Cursor cursor = mQQBrowserProvider.query(uri, projection_masters, null, null, null);
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex("uuid");

                if (-1 != idx) {
                    ret = cursor.getInt(idx);

                }

            }
            cursor.close();
        }

        catch (Exception e) {
        }

        return ret;
    }

    /**
     * The root folder is the row titled "root" with parent_uuid 0; unlike its sibling lookups,
     * this one logs both a failure and its result.
     */
    private int getQQBrowserRootFolderId() {
        int ret = -1;
        try {
            String[] projection_masters = new String[]{"uuid"};
            String title = "root";
            int parent = 0;
            String selection_masters = String.format("%s = ? AND %s = ? AND %s = ?",
                    "title", "parent_uuid", "folder");
            String[] selectionArgs_masters = new String[]{title, String.valueOf(parent), "1"};
            Cursor cursor = mQQBrowserProvider.query(QQBrowserBookmarks.CONTENT_URI, projection_masters, selection_masters, selectionArgs_masters, null);
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex("uuid");

                if (-1 != idx) {
                    ret = cursor.getInt(idx);
                }
            }
            cursor.close();
        }
        catch (Exception e) {
            Logger.e(TAG, "getQQBrowserRootFolderId exception:" + e.toString());
        }
        Logger.i(TAG, "getQQBrowserRootFolderId ret:" + ret);
        return ret;
    }

    private static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; the thumbnail is always
        // stored as PNG bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Records without "type" are skipped; "parent", "title" and "id" are required, and a missing
     * one throws JSONException, which is logged below. Types other than 0 and 1 do nothing. The
     * result is always 0, and only JSONException is caught here, so other runtime exceptions
     * propagate up to addNewItemFromAndroid.
     */
    private int AddBookmarkToDevice(JSONObject bookmark) {
        try {
            if (bookmark.has("type")) {
                int type = bookmark.getInt("type");
                int parent = bookmark.getInt(TAG_PARENT);
                String title = bookmark.getString("title");
                int id = bookmark.getInt("id");

                if (type == 1) {
                    //folder
                    if (Utility.stringEqualsIgnoreCase(title, "com.apple.ReadingList")) {
                        // Renaming happens before the existence lookup, so an existing folder with
                        // the readable title is reused rather than duplicated.
                        title = "Reading List";
                    }
                    if (Utility.stringEqualsIgnoreCase(title, "com.apple.FrequentlyVisitedSites")) {
                        title = "Frequently Visited Sites";
                    }

                    if (misHtcSenseBrowserExist) {
                        // A parent with no map entry passes through unchanged. Example: parent 0
                        // becomes 1 from the constructor's root entry, and a parent 57 earlier
                        // mapped to 12 becomes 12.
                        int iparent = parent;
                        if (htcSenseBrowserMapsId.containsKey(iparent)) {
                            iparent = htcSenseBrowserMapsId.get(iparent);
                        }

                        int ret = getdefaultBrowserFolderId(title, iparent);
                        // Reusing a matching folder keeps repeated syncs from creating duplicates,
                        // and still records the id so that child records resolve.
                        if (ret != -1) {
                            Logger.i(TAG, "AddBookmarkToDevice hTC sense browser exist folder:" + id + "->" + ret);
                            htcSenseBrowserMapsId.put(id, ret);
                        }
                        else {
                            ContentValues values = new ContentValues();
                            values.put("created", 1287111783159L);
                            values.put("title", title);
                            values.put(TAG_FOLDER, 1);
                            values.put(TAG_PARENT, iparent);

                            Uri newBookmark = context.getContentResolver().insert(uri_bookmark, values);
                            // The new folder id is the numeric last path segment of the returned
                            // URI; this block has no catch of its own, so a null URI or
                            // non-numeric segment propagates out, skipping the second provider's
                            // folder write and leaving addNewItemFromAndroid's rc at 1.
                            String p = newBookmark.getLastPathSegment();
                            Logger.i(TAG, "AddBookmarkToDevice hTC sense browser add folder:" + id + "->" + Integer.valueOf(p));
                            htcSenseBrowserMapsId.put(id, Integer.valueOf(p));
                        }

                    }

                    if (misQQBrowserExist && mQQBrowserProvider != null) {
                        int iparent = parent;
                        if (QQrowserMapsId.containsKey(iparent)) {
                            iparent = QQrowserMapsId.get(iparent);
                        }

                        int ret = getQQBrowserFolderId(title, iparent);
                        if (ret != -1) {
                            Logger.i(TAG, "AddBookmarkToDevice QQbrowser exist folder:" + id + "->" + ret);
                            QQrowserMapsId.put(id, ret);
                        }
                        else {
                            ContentValues values = new ContentValues();
                            values.put("title", title);
                            values.put("folder", 1);
                            values.put("parent_uuid", iparent);
                            try {
                                Uri newBookmark = mQQBrowserProvider.insert(QQBrowserBookmarks.CONTENT_URI, values);
                                // The id that insert returns is not the uuid that children
                                // reference, so the new row is queried again.
                                int p = getQQBrowserItemUUID(newBookmark);
                                Logger.i(TAG, "AddBookmarkToDevice QQbrowser add folder:" + id + "->" + p);
                                QQrowserMapsId.put(id, p);
                            }
                            catch (Exception e) {
                                Logger.d(TAG, "AddBookmarkToDevice QQbrowser add folder: exception" + e.toString());

                            }

                        }
                    }
                }

                else if (type == 0) {
                    String url = bookmark.getString("url");
                    Bitmap image = null;
                    // isNull is true both for a missing "icon" key and for a JSON null; if the
                    // bytes do not decode to an image, decodeByteArray yields null and no
                    // thumbnail is written.
                    if (!bookmark.isNull("icon")) {
                        String str_image = bookmark.getString("icon");
                        byte imgBuff[] = Base64.decode(str_image, Base64.DEFAULT);
                        image = BitmapFactory.decodeByteArray(imgBuff, 0, imgBuff.length);
                    }

                    if (misHtcSenseBrowserExist) {
                        try {
                            int iparent = parent;
                            ContentValues values = new ContentValues();
                            values.put("title", title);
                            values.put("url", url);
                            values.put(TAG_FOLDER, 0);
                            // The deleted column is written only when the record carries it, so an
                            // update otherwise leaves that column as it was.
                            if (bookmark.has(TAG_DELETED) == true) {
                                values.put(TAG_DELETED, bookmark.getInt(TAG_DELETED));
                            }
                            if (image != null) {
                                values.put("thumbnail", bitmapToBytes(image));
                            }

                            // The parent column is set only for a mapped parent; an unmapped one
                            // leaves it out of the row, yet the raw id still goes into the match
                            // below.
                            if (htcSenseBrowserMapsId.containsKey(iparent)) {
                                iparent = htcSenseBrowserMapsId.get(iparent);
                                Logger.i(TAG, "AddBookmarkToDevice parent:" + iparent);
                                Logger.d(TAG, "AddBookmarkToDevice parent:" + iparent + ",title:" + title);
                                values.put(TAG_PARENT, iparent);
                            }
                            // Update-first upsert keyed on title, resolved parent and url.
                            // Example: sending the same bookmark twice updates the row written the
                            // first time, so update returns 1 and nothing is inserted.
                            String where = String.format(" %s=? AND %s=? AND %s=?",
                                    "title", TAG_PARENT, "url");
                            String whereNum[] = {title, String.valueOf(iparent), url};
                            //update
                            int num = context.getContentResolver().update(uri_bookmark, values,  where, whereNum);
                            Logger.i(TAG, "AddBookmarkToDevice effect:"+num);

                            if (num == 0)
                            {
                                Uri newBookmark = context.getContentResolver().insert(uri_bookmark, values);
                                Logger.i(TAG, "AddBookmarkToDevice parent:" + iparent + ", newBookmark:" + newBookmark.toString());
                            }

                            try {
                                // Each provider write is followed by a 200 ms pause, so a bookmark
                                // written to all three providers blocks this thread for about 600
                                // ms.
                                Thread.sleep(200);                 //1000 milliseconds is one second.
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        catch (Exception e) {
                            Logger.d(TAG, "AddBookmarkToDevice hTC sense browser exception:" + e.toString());
                        }

                    }

                    // Each provider block has its own catch, so a failure in the branch above does
                    // not stop this one.
                    if (misChromeInstalled) {
                        try {

                            ContentValues values = new ContentValues();
                            values.put("title", title);
                            values.put("url", url);
                            values.put("bookmark", 1);
                            Date time_now = new Date();
                            // The date is the current time in epoch milliseconds and is rewritten
                            // on every update, not only on insert.
                            values.put("date", time_now.getTime());
                            if (image != null) {
                                values.put("thumbnail", bitmapToBytes(image));
                            }
                            //update
                            String where = String.format(" %s=? AND %s=?",
                                    "title", "url");
                            String whereNum[] = {title, url};

                            int num = context.getContentResolver().update(uriChrome, values,  where, whereNum);
                            Logger.i(TAG, "AddBookmarkToDevice Chrome effect:"+num);
                            if (num == 0)
                            {
                                Uri newBookmark = context.getContentResolver().insert(uriChrome, values);
                                Logger.i(TAG, "AddBookmarkToDevice Chrome newBookmark:" + newBookmark.toString());
                            }


                            try {
                                Thread.sleep(200);                 //1000 milliseconds is one second.
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }

                        }
                        catch (Exception e) {
                            Logger.d(TAG, "AddBookmarkToDevice chrome exception:" + e.toString());
                        }

                    }

                    // Follows the same update-then-insert pattern as the first provider, but goes
                    // through the held client and uses parent_uuid for the parent link.
                    if (misQQBrowserExist && mQQBrowserProvider != null) {

                        try {
                            int iparent = parent;
                            ContentValues values = new ContentValues();
                            values.put("title", title);
                            values.put("url", url);
                            values.put("folder", 0);
                            if (bookmark.has(TAG_DELETED) == true) {
                                values.put("deleted", bookmark.getInt(TAG_DELETED));
                            }

                            if (QQrowserMapsId.containsKey(iparent)) {
                                iparent = QQrowserMapsId.get(iparent);
                                Logger.i(TAG, "AddBookmarkToDevice QQBrowser parent:" + iparent);
                                Logger.d(TAG, "AddBookmarkToDevice QQBrowser parent:" + iparent + ",title:" + title);
                                values.put("parent_uuid", iparent);
                            }

                            //update
                            String where = String.format(" %s=? AND %s=? AND %s=?",
                                    "title", "parent_uuid", "url");
                            String whereNum[] = {title, String.valueOf(iparent), url};

                            int num = mQQBrowserProvider.update(QQBrowserBookmarks.CONTENT_URI, values,  where, whereNum);
                            Logger.i(TAG, "AddBookmarkToDevice QQBrowser effect:"+num);
                            if (num == 0)
                            {
                                // A null result from insert throws when toString is called here,
                                // and the catch below logs it; the row may already have been
                                // written.
                                Logger.i(TAG, "AddBookmarkToDevice QQBrowser parent:" + iparent +  ", newBookmark:" + mQQBrowserProvider.insert(QQBrowserBookmarks.CONTENT_URI, values).toString());
                            }


                            try {
                                Thread.sleep(200);                 //1000 milliseconds is one second.
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        catch (Exception e) {
                            Logger.d(TAG, "AddBookmarkToDevice QQbrowser exception:" + e.toString());
                        }
                    }
                }

            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "AddBookmarkToDevice JSONException exception:" + e.toString());

        }

        return 0;
    }

}
