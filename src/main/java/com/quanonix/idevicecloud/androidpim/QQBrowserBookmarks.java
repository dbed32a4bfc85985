/*
 * Holds the column names and content URI of a bookmark table served by the com.android.browser
 * provider, so code reading or writing that table can use these constants instead of literal
 * strings.
 */
package com.quanonix.idevicecloud.androidpim;

import android.net.Uri;

public final class QQBrowserBookmarks {

    public final static String LEGACY_AUTHORITY = "browser";

    public static final String BATCH_OPERATION_KEY = "batch_operation_key";

    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_URL = "url";
    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_UUID = "uuid";
    public final static String COLUMN_PARENT = "parent_uuid";
    public final static String COLUMN_FOLDER = "folder";
    public final static String COLUMN_CREATED = "created";
    public final static String COLUMN_MODIFIED = "modified";
    public final static String COLUMN_DELETED = "deleted";
    public final static String COLUMN_DIRTY = "dirty";
    public final static String COLUMN_ORDER_INDEX = "order_index";
    public final static String COLUMN_EXT2 = "ext2";
    public final static String COLUMN_EXT3 = "ext3";
    public final static String COLUMN_EXT4 = "ext4";
    public final static String COLUMN_IS_TMS_BOOK_MARK = "is_tms_book_mark";

    /**
     * Combines the com.android.browser authority with the qqbrowser_bookmark path;
     * LEGACY_AUTHORITY is not part of it.
     */
    public final static Uri CONTENT_URI =
        Uri.parse("content://com.android.browser/qqbrowser_bookmark");
}
