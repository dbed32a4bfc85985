/*
 * Moves RCS chat records between the device's RCS content provider and JSON objects, for backup
 * and restore. For reading, initRead opens one cursor on the text_message table and one on the
 * file_transfer table. Each readItem call then turns one row into a JSON object, draining all text
 * rows before any file rows, and unInitRead closes whatever is still open. File rows also copy
 * their attachment into a backup folder under the app's storage path and record a relative path to
 * it. For writing, writeItem skips items whose direction_contact_date key matches a local record,
 * finds or creates the conversation thread, and inserts the row. For file rows it then copies the
 * backed-up attachment to a destination URI from the file provider and points the row's file
 * column at that URI.
 */
package com.teltario.datatransfer.wireless.content.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.androidpim.SqliteWrapper;
import com.galmezo.pim.Telephony;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first writeItem call runs a full read pass through the same cursor and counter fields, so it
 * must not be made while a caller's own initRead/readItem pass is still open.
 */
public class RcsMsgDAO implements InterfaceDAO {

    private static final String TAG = "RcsMsgDAO";

    private ContentResolver mContentResolver = null;

    private Context mContext;

    /**
     * Opened by initRead and advanced one row per readItem call. Each is set to null once its last
     * row is consumed or unInitRead runs.
     */
    private Cursor mCursorTextMessage = null;
    private Cursor mCursorFileTransfer = null;

    /**
     * Rows still to be read from each table, decremented per readItem call; text rows are read
     * while mTextMessageRecords is above zero, and only then file rows.
     */
    private int mTextMessageRecords = 0;
    private int mFileTransferRecords = 0;

    /**
     * Queried by writeItem with a file's name, MIME type and direction to obtain the destination
     * URI for a restored attachment.
     */
    private static final String URI_RCS_FILE_PROVIDER = "content://com.gsma.services.rcs.provider.filetransfer/rcs_file_uri";
    private static final String URI_TEXT_MESSAGE = "content://rcs/text_message";
    private static final String URI_FILE_TRANSFER = "content://rcs/file_transfer";

    private static final String CATEGORY_RCS_TEXT = "rcs_text";
    private static final String CATEGORY_RCS_FILE = "rcs_file";

    /**
     * Columns left out of the backup JSON; the thread is rebuilt on restore from the
     * conversation's canonical address instead.
     */
    private static final List<String> TEXT_TABLE_FILTER_FIELDS = new ArrayList<>(
            Arrays.asList("_id", "thread_id", "contribution_id"));

    /**
     * Left out of file backups; writeItem sets retry_count back to 0 when it inserts the row.
     */
    private static final List<String> FILE_TRANSFER_TABLE_FILTER_FIELDS = new ArrayList<>(
            Arrays.asList("_id", "thread_id", "retry_count"));

    /**
     * Appended to mBackupRootPath as the attachment folder, and also used as the prefix of the
     * relative file_local_path stored in the JSON.
     */
    private static final String RCS_FILE_BACKUP_PATH = "/Message/Parts";
    private String mBackupRootPath;

    private static final String FILENAME = "filename";
    private static final String MIME_TYPE = "mime_type";
    private static final String DIRECTION = "direction";
    private static final String FT_ID = "ft_id";

    public RcsMsgDAO(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    @Override
    public int getCount() {
        // A null cursor adds nothing to the count, and an exception returns whatever was counted
        // before it.
        int count = 0;
        try {
            Cursor cursorTextMessage = mContentResolver.query(Uri.parse(URI_TEXT_MESSAGE), null,
                    null, null, null);
            if (cursorTextMessage != null) {
                count = cursorTextMessage.getCount();
                cursorTextMessage.close();
                Logger.d(TAG, "records of table text_message: " + count);
            }

            Cursor cursorFileTransfer = mContentResolver.query(Uri.parse(URI_FILE_TRANSFER), null,
                    null, null, null);
            if (cursorFileTransfer != null) {
                int c = cursorFileTransfer.getCount();
                Logger.d(TAG, "records of table file_transfer: " + c);
                count += c;
                cursorFileTransfer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "getCount:" + count);
        return count;
    }

    @Override
    public int initRead() {
        // Stays 1 if a query throws. Otherwise it is 1 when either non-null cursor is empty: with
        // 3 text rows and 0 file rows, fileRet becomes 1. A null cursor does not change the
        // result.
        int ret = 1;
        try {

            mCursorTextMessage = mContentResolver.query(Uri.parse(URI_TEXT_MESSAGE), null,
                    null, null, null);
            int textRet = 0;
            if (mCursorTextMessage != null) {
                mTextMessageRecords = mCursorTextMessage.getCount();

                // moveToFirst positions the cursor for the first readItem call; an empty cursor is
                // closed and nulled here so readItem never touches it.
                if (!mCursorTextMessage.moveToFirst()) {
                    textRet = 1;
                    if (mCursorTextMessage != null && !mCursorTextMessage.isClosed()) {
                        mCursorTextMessage.close();
                        mCursorTextMessage = null;
                    }
                }
            }

            mCursorFileTransfer = mContentResolver.query(Uri.parse(URI_FILE_TRANSFER), null,
                    null, null, null);
            int fileRet = textRet;
            if (mCursorFileTransfer != null) {
                mFileTransferRecords = mCursorFileTransfer.getCount();

                if (!mCursorFileTransfer.moveToFirst()) {
                    fileRet = 1;
                    if (mCursorFileTransfer != null && !mCursorFileTransfer.isClosed()) {
                        mCursorFileTransfer.close();
                        mCursorFileTransfer = null;
                    }
                }
            }
            ret = fileRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Computed even after an exception, because saveFile builds the attachment folder from it.
        mBackupRootPath = Util.getStoragePath(mContext, false) + "/"
                + mContext.getPackageName();
        return ret;
    }

    @Override
    public int unInitRead() {
        // Safe to call repeatedly; the row counters are not reset here.
        if (mCursorTextMessage != null && !mCursorTextMessage.isClosed()) {
            mCursorTextMessage.close();
            mCursorTextMessage = null;
        }
        if (mCursorFileTransfer != null && !mCursorFileTransfer.isClosed()) {
            mCursorFileTransfer.close();
            mCursorFileTransfer = null;
        }
        return 0;
    }

    @Override
    public int readItem(JSONObject jsonObject) {
        // Returns 0 on success and 1 on an exception. Either way the row is consumed in the
        // finally block, so a failing row is skipped, not retried.
        int ret = 0;

        if (mTextMessageRecords > 0) {
            try {
                jsonObject.put("category", CATEGORY_RCS_TEXT);

                // Every column is read as a string; columns whose value is null are left out along
                // with the filtered ones.
                String[] columns = mCursorTextMessage.getColumnNames();
                for (String column : columns) {
                    String value = mCursorTextMessage.getString(mCursorTextMessage
                            .getColumnIndex(column));
                    if (!TEXT_TABLE_FILTER_FIELDS.contains(column) && value != null) {
                        jsonObject.put(column, value);
                    }
                }

                // thread_id is read directly even though it is filtered from the JSON, only to
                // look up the canonical address that writeItem uses to rebuild the thread.
                long thread_id = mCursorTextMessage.getLong(mCursorTextMessage
                        .getColumnIndex("thread_id"));
                String canonical_addresses = getCanonicalAddresses(thread_id);
                if (!StringUtils.isEmpty(canonical_addresses)) {
                    jsonObject.put("canonical_addresses", canonical_addresses);
                }
            } catch (Exception e) {
                ret = 1;
                Logger.e(TAG, "readItem Exception: " + e);
                e.printStackTrace();
            } finally {
                // Runs even after an exception. Once the cursor moves past its last row it is
                // closed and nulled, while the counter reaching zero moves the next call on to the
                // file table.
                mTextMessageRecords--;
                if (mCursorTextMessage != null && !mCursorTextMessage.isClosed()) {
                    if (!mCursorTextMessage.moveToNext()) {
                        mCursorTextMessage.close();
                        mCursorTextMessage = null;
                        Logger.d(TAG, "mCursorTextMessage close.");
                    }
                }
            }
        } else if (mFileTransferRecords > 0) {
            try {
                jsonObject.put("category", CATEGORY_RCS_FILE);

                String[] columns = mCursorFileTransfer.getColumnNames();
                // Captured during the column copy; both stay "" when the column is null.
                String filename = "";
                String file_uri = "";
                for (String column : columns) {
                    String value = mCursorFileTransfer.getString(mCursorFileTransfer
                            .getColumnIndex(column));
                    if (!FILE_TRANSFER_TABLE_FILTER_FIELDS.contains(column) && value != null) {
                        jsonObject.put(column, value);
                        if (column.equals(FILENAME)) {
                            filename = value;
                        } else if (column.equals("file")) {
                            file_uri = value;
                        }
                    }
                }

                long thread_id = mCursorFileTransfer.getLong(mCursorFileTransfer
                        .getColumnIndex("thread_id"));
                String canonical_addresses = getCanonicalAddresses(thread_id);
                if (!StringUtils.isEmpty(canonical_addresses)) {
                    jsonObject.put("canonical_addresses", canonical_addresses);
                }

                // With copying skipped, or when saveFile returns "", the file name is "" and
                // file_local_path becomes just "/Message/Parts". A saved "a.jpg" gives
                // "/Message/Parts/a.jpg".
                String filePath = mSkipFileCopy ? "" : saveFile(filename, file_uri);
                File file = new File(filePath);
                jsonObject.put("file_local_path",
                        new File(RCS_FILE_BACKUP_PATH, file.getName()).getPath());

            } catch (Exception e) {
                ret = 1;
                e.printStackTrace();
                Logger.e(TAG, "readItem Exception: " + e);
            } finally {
                mFileTransferRecords--;
                if (mCursorFileTransfer != null && !mCursorFileTransfer.isClosed()) {
                    if (!mCursorFileTransfer.moveToNext()) {
                        mCursorFileTransfer.close();
                        mCursorFileTransfer = null;
                        Logger.d(TAG, "mCursorFileTransfer close.");
                    }
                }
            }
        }
        return ret;
    }

    /**
     * save received rcs files to local directory
     * @param filename filename of rcs sms attachment
     * @param uri uri of rcs sms attachment
     * @return the local path of rcs sms attachment
     */
    private String saveFile(String filename, String uri) {
        // Returns the absolute path of the copy, or "" when the name or URI is empty, the target
        // falls outside the folder, or the file can't be created.
        String ret = "";

        if (StringUtils.isEmpty(filename) || StringUtils.isEmpty(uri)) {
            return ret;
        }

        String folderPath = mBackupRootPath + RCS_FILE_BACKUP_PATH;
        Util.createDir(folderPath);

        File file = new File(folderPath, filename);
        try {
            // The name comes from the provider row. A name such as "../x" resolves above the Parts
            // folder, so the canonical check rejects it and nothing is written.
            if (!isInsideFolder(new File(folderPath), file)) {
                return ret;
            }
        } catch (IOException e) {
            return ret;
        }
        // An older copy is deleted first so createNewFile can succeed; if createNewFile still
        // returns false, ret stays "".
        if (file.exists()) {
            file.delete();
        }

        try {
            if (file.createNewFile()) {
                // Errors here are logged and rethrown. IO errors end in the outer catch with ""
                // returned, and unchecked ones reach readItem's catch.
                try (InputStream is = mContentResolver.openInputStream(Uri.parse(uri))) {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int count = 0;
                        byte[] buffer = new byte[256];
                        while ((count = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                    } catch (Exception e) {
                        // A read or write error inside the loop is only logged, so the path is
                        // still returned for whatever bytes were copied.
                        Logger.e(TAG, "saveFile, Exception: " + e.toString());
                    } finally {
                        fos.flush();
                        fos.close();
                        if (is != null)
                            is.close();
                    }
                    ret = file.getAbsolutePath();
                } catch (Exception e) {
                    Logger.e(TAG, "read rcs file Exception: " + e.toString());
                    throw e;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int writeItem(JSONObject jsonObject) {
        // Returns 0 after an insert or a skip, and 1 on any exception. A missing direction,
        // contact, date or category makes getString throw, which counts as a failure.
        int ret = 0;
        try {
            // The first call loads a key for every local record. The key joins direction, contact
            // and date, so direction "2", contact "5551234" and date "1000" give "2_5551234_1000".
            initLocalRecordMap();
            String local_direction = jsonObject.getString("direction");
            String local_address = jsonObject.getString("contact");
            String local_date = jsonObject.getString("date");
            String localRecordKey = String.format("%s_%s_%s", local_direction, local_address,
                    local_date);
            if (localRecordMap.containsKey(localRecordKey)) {
                Logger.i(TAG, "item is exists, skip");
                return ret;
            }

            // category and canonical_addresses are removed so they are not inserted as columns.
            String category = jsonObject.getString("category");
            jsonObject.remove("category");

            String addrs = jsonObject.getString("contact");
            // The canonical address from the backup is preferred over contact when choosing the
            // thread.
            if (jsonObject.has("canonical_addresses")) {
                addrs = jsonObject.getString("canonical_addresses");
                jsonObject.remove("canonical_addresses");
            }

            String[] aadrs = new String[] {
                    addrs
            };
            long thread_id = getOrCreateThreadId(mContext, aadrs);
            Logger.i(TAG, ">>>>>>> thread_id:  " + thread_id);

            ContentValues values = new ContentValues();

            // thread_id is set first; the backup JSON carries none, because readItem filtered it
            // out.
            values.put("thread_id", thread_id);
            if (category.equals(CATEGORY_RCS_TEXT)) {
                // Each remaining key, including contact, date and direction, is stored as a string
                // column.
                Iterator<String> keys = jsonObject.keys();

                try {
                    while (keys.hasNext()) {
                        String key = String.valueOf(keys.next());
                        String value = String.valueOf(jsonObject.get(key));
                        values.put(key, value);
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "JSONException: " + e);
                    e.printStackTrace();
                }
                Uri uri = null;
                uri = mContext.getContentResolver().insert(Uri.parse(URI_TEXT_MESSAGE),
                        values);
                Logger.i(TAG, ">>>>>>>rcs text saved at: " + uri);

            } else if (category.equals(CATEGORY_RCS_FILE)) {
                Iterator<String> keys = jsonObject.keys();
                String file_local_path = "";
                try {
                    while (keys.hasNext()) {
                        String key = String.valueOf(keys.next());
                        String value = String.valueOf(jsonObject.get(key));
                        // file_local_path is held aside as a backup path, not a provider column.
                        if (key.equals("file_local_path")) {
                            file_local_path = value;
                        } else {
                            values.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "JSONException: " + e);
                    e.printStackTrace();
                }

                // file starts empty and is set by the update below, once the attachment has been
                // written to its destination URI.
                values.put("file", "");
                values.put("retry_count", 0);
                Uri uri = mContext.getContentResolver().insert(Uri.parse(URI_FILE_TRANSFER),
                        values);
                Logger.i(TAG, ">>>>>>>rcs file saved at: " + uri);
                // The root is still null when this instance never ran initRead, which happens when
                // the local tables were empty during initLocalRecordMap.
                if (mBackupRootPath == null) {
                    mBackupRootPath = Util.getStoragePath(mContext, false) + "/"
                            + mContext.getPackageName();
                }
                // The relative path, such as "/Message/Parts/a.jpg", is joined under the backup
                // root. isInsideFolder then rejects any path that resolves outside it.
                File file = new File(mBackupRootPath, file_local_path);
                // The last path segment of the inserted row's URI is its id; "-1" is treated as a
                // failed insert.
                String last_file_transfer_id = uri.getLastPathSegment();
                File backupRoot = new File(mBackupRootPath != null ? mBackupRootPath : "");
                if (!last_file_transfer_id.equals("-1") && isInsideFolder(backupRoot, file)
                        && Util.isFileExists(file)) {
                    String[] projection = null;
                    // direction is always present, because getString("direction") above would
                    // otherwise have thrown; any value other than "1" is treated as incoming and
                    // adds ft_id.
                    if (values.get(DIRECTION).equals("1")) {
                        // direction 1 is outgoing
                        projection = new String[] {
                                FILENAME, MIME_TYPE, DIRECTION
                        };
                    } else {
                        projection = new String[] {
                                FILENAME, MIME_TYPE, DIRECTION, FT_ID
                        };
                    }
                    String[] selectionArgs = null;
                    if (values.get(DIRECTION).equals("1")) {
                        selectionArgs = new String[] {
                                String.valueOf(values.get(FILENAME)),
                                String.valueOf(values.get(MIME_TYPE)),
                                "OUTGOING"
                        };
                    } else {
                        selectionArgs = new String[] {
                                String.valueOf(values.get(FILENAME)),
                                String.valueOf(values.get(MIME_TYPE)),
                                "INCOMING",
                                String.valueOf(values.get(FT_ID))
                        };
                    }
                    // Only the first returned row is used, and its rcs_file_uri column is taken as
                    // the destination.
                    Cursor cursor = mContentResolver.query(Uri.parse(URI_RCS_FILE_PROVIDER),
                            projection, null, selectionArgs, null);
                    if (cursor != null && cursor.moveToNext()) {
                        String file_uri = cursor.getString(cursor.getColumnIndex("rcs_file_uri"));
                        Logger.i(TAG, "rcs_file_uri: " + file_uri);
                        cursor.close();
                        if (StringUtils.isEmpty(file_uri) == false) {
                            // The content is written before the row's file column is pointed at
                            // the URI.
                            writeFileToUri(Uri.parse(file_uri), file);

                            ContentValues updateValues = new ContentValues();
                            updateValues.put("file", file_uri);
                            int count = mContentResolver.update(
                                    Uri.parse(URI_FILE_TRANSFER),
                                    updateValues,
                                    "_id=?",
                                    new String[] {
                                            last_file_transfer_id
                                    });
                            Logger.i(TAG, ">>>>>>>rcs file update: " + count);
                        }
                    }
                }
            }

        } catch (Exception e) {
            ret = 1;
            Logger.e(TAG, "writeItem Exception: ", e);
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links. The trailing separator stops
        // "/a/Parts2/x" matching the base "/a/Parts", and the folder itself does not count as
        // inside.
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    private void writeFileToUri(Uri uri, File file) {
        // Returns silently on a null URI or a missing file. Copy errors are logged only, so
        // writeItem still updates the row.
        if (uri == null || !file.exists()) {
            return;
        }
        try (FileInputStream is = new FileInputStream(file);
                OutputStream os = mContentResolver.openOutputStream(uri)) {
            int count = 0;
            byte[] buffer = new byte[256];
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "writeFileToUri(), Exception: " + e.toString());
        }
    }

    /**
     * Get thread id by address list
     * @param context the context
     * @param recipients address list
     * @return thread id
     */
    private long getOrCreateThreadId(Context context, String[] recipients) {
        // Duplicate addresses collapse in the set before the lookup.
        Set<String> recipientSet = new HashSet<String>(Arrays.asList(recipients));
        return Telephony.Threads.getOrCreateThreadId(context, recipientSet);
    }

    /**
     * Get address by thread id
     * @param threadId the thread id
     * @return the canonical address of the conversation corresponding to thread id
     */
    private String getCanonicalAddresses(long threadId) {
        return getCanonicalAddresses(getRecipientsId(threadId));
    }

    /**
     * Returns the thread's recipient_ids from the simple conversations view, or "" when no row or
     * cursor comes back.
     */
    private String getRecipientsId(long threadId) {
        String str = "";

        Cursor c = SqliteWrapper.query(mContentResolver,
                Uri.parse("content://mms-sms/conversations?simple=true"), null,
                "_id=" + threadId, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                str = c.getString(c.getColumnIndex("recipient_ids"));
            }
            c.close();
        }

        return str;
    }

    /**
     * ids is placed directly into the selection. An empty ids, or several space-separated ids,
     * gives "" without a query.
     */
    private String getCanonicalAddresses(String ids) {
        String str = "";
        if (StringUtils.isEmpty(ids) || ids.trim().isEmpty() || ids.trim().contains(" ")) {
            return str;
        }
        // A single id is trimmed and placed in the selection, so " 7 " queries "_id=7". A group
        // thread such as "3 5" returns "", and writeItem then falls back to contact.
        ids = ids.trim();
        Cursor c = mContentResolver.query(Uri.parse("content://mms-sms/canonical-addresses"), null,
                "_id=" + ids, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                str = c.getString(c.getColumnIndex("address"));
            }
            c.close();
        }

        return str;
    }

    /**
     * Holds keys only, with null values. It stays null until the first writeItem call, and it is
     * not updated with the records that writeItem inserts.
     */
    private Map<String, Object> localRecordMap = null;

    /**
     * True only while initLocalRecordMap reads local records, so readItem builds keys without
     * copying attachments.
     */
    private boolean mSkipFileCopy = false;

    /**
     * Clears but does not null the map, so the next writeItem sees a non-null map, does not reload
     * it, and no incoming item is treated as a duplicate.
     */
    public void clearLocalRecordMap() {
        if (null != localRecordMap) {
            localRecordMap.clear();
        }
    }

    private void initLocalRecordMap() {
        if (null == localRecordMap) {
            localRecordMap = new HashMap<String, Object>();
            // Exactly getCount() readItem calls are made, one per local row across both tables.
            int localDataCount = getCount();
            if (localDataCount > 0) {
                this.initRead();
                mSkipFileCopy = true;
                for (int i = 0; i < localDataCount; i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {

                        // readItem does not copy local file-transfer attachments into the backup
                        // folder while the map is built.
                        this.readItem(jsonObject);

                        if (null == jsonObject || jsonObject.length() < 0) {
                            Logger.w(TAG, "read null == jsonObject || jsonObject.length() < 0");
                            continue;
                        }
                        // A local row lacking direction, contact or date throws here and is left
                        // out of the map.
                        String localDirection = jsonObject.getString("direction");
                        String localAddress = jsonObject.getString("contact");
                        String localDate = jsonObject.getString("date");
                        String localRecordKey = String.format("%s_%s_%s", localDirection,
                                localAddress, localDate);
                        localRecordMap.put(localRecordKey, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                // Reset before unInitRead, so later reads copy attachments again.
                mSkipFileCopy = false;
                this.unInitRead();
            }
        }
    }

}
