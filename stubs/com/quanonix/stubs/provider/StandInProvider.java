/*
 * Stand-in for the phone's own data providers (contacts, calendar, call log, SMS, MMS,
 * mms-sms threads, browser bookmarks). Not part of the product: it only lets the app's
 * readers and writers run where those host providers do not exist (Robolectric tests).
 * Register it under each authority a job uses, e.g.
 *   Robolectric.buildContentProvider(StandInProvider.class).create("sms");
 * It keeps real rows in an in-memory SQLite database, one per registered authority, and
 * takes whatever columns it is given (a table or column is created when first named).
 * Path scheme: the first path segment names the table (no segment: the authority itself,
 * e.g. content://sms is table "sms"); a number as the last segment selects that row's _id;
 * "<table>/<n>/<child>" selects rows of table <child> whose parent column is n
 * (mms part: mid, mms addr: msg_id, contacts data: raw_contact_id, else parent_id);
 * the SMS/MMS box segments (sms/inbox, mms/sent, ...) select and set the box column;
 * mms-sms "conversations" are the rows of "threads", "canonical-address/n" one canonical address.
 * content://mms-sms/threadID?recipient=... finds or creates a thread as the phone does.
 * openFile keeps a row's file (e.g. an mms part's data) by table and _id, in a folder of this
 * provider's own, so content://mms/3/part/7 and content://mms/part/7 open the same file.
 */
package com.quanonix.stubs.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInProvider extends ContentProvider {
    private static final Pattern NO_COLUMN = Pattern.compile("no such column: ([\\w.]+)");
    private static final Map<String, String> BOXES = new HashMap<>();
    private static final Map<String, String> CHILD_KEYS = new HashMap<>();
    private static final Map<String, String> ALIASES = new HashMap<>();

    static {
        String[] sms = {"inbox", "sent", "draft", "outbox", "failed", "queued"};
        for (int i = 0; i < sms.length; i++) BOXES.put("sms/" + sms[i], "type=" + (i + 1));
        String[] mms = {"inbox", "sent", "drafts", "outbox"};
        for (int i = 0; i < mms.length; i++) BOXES.put("mms/" + mms[i], "msg_box=" + (i + 1));
        CHILD_KEYS.put("part", "mid");
        CHILD_KEYS.put("addr", "msg_id");
        CHILD_KEYS.put("data", "raw_contact_id");
        ALIASES.put("canonical_address", "canonical_addresses");
        ALIASES.put("conversations", "threads");
    }

    private SQLiteDatabase mDb;
    /** This provider's own folder of row files, apart from another phone's provider. */
    private final String mFiles = java.util.UUID.randomUUID().toString();

    /** Table and the column=value pairs that the path itself fixes. */
    private static final class Target {
        String table;
        final List<String> cols = new ArrayList<>();
        final List<String> vals = new ArrayList<>();
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        return true;
    }

    private Target parse(Uri uri) {
        Target t = new Target();
        t.table = uri.getAuthority().replaceAll("\\W", "_");
        String parentId = null;
        List<String> segments = uri.getPathSegments();
        for (int i = 0; i < segments.size(); i++) {
            String s = segments.get(i);
            String box = BOXES.get(t.table + "/" + s);
            if (s.matches("\\d+")) {
                if (i == segments.size() - 1) {
                    t.cols.add("_id");
                    t.vals.add(s);
                } else {
                    parentId = s;
                }
            } else if (box != null) {
                String[] kv = box.split("=");
                t.cols.add(kv[0]);
                t.vals.add(kv[1]);
            } else {
                t.table = s.replaceAll("\\W", "_");
                t.table = ALIASES.getOrDefault(t.table, t.table);
                if (parentId != null) {
                    String key = CHILD_KEYS.get(t.table);
                    t.cols.add(key != null ? key : "parent_id");
                    t.vals.add(parentId);
                    parentId = null;
                }
            }
        }
        mDb.execSQL("CREATE TABLE IF NOT EXISTS \"" + t.table
                + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return t;
    }

    private String where(Target t, String selection) {
        StringBuilder sb = new StringBuilder();
        if (selection != null && selection.trim().length() > 0) sb.append('(').append(selection).append(')');
        for (String c : t.cols) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append('"').append(c).append("\"=?");
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static String[] args(Target t, String[] selectionArgs) {
        List<String> a = new ArrayList<>();
        if (selectionArgs != null) for (String s : selectionArgs) a.add(s);
        a.addAll(t.vals);
        return a.toArray(new String[0]);
    }

    private void addColumn(String table, String column, Object value) {
        String type = value instanceof Number
                ? (value instanceof Double || value instanceof Float ? " REAL" : " INTEGER")
                : value instanceof String ? " TEXT" : value instanceof byte[] ? " BLOB" : "";
        mDb.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\"" + type);
    }

    private void ensureColumns(String table, ContentValues values) {
        List<String> have = new ArrayList<>();
        try (Cursor c = mDb.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (c.moveToNext()) have.add(c.getString(1).toLowerCase());
        }
        for (String key : values.keySet()) {
            if (!have.contains(key.toLowerCase())) addColumn(table, key, values.get(key));
        }
    }

    /** Runs a statement; a column it names that is not there yet is added, then it runs again. */
    private <T> T withColumns(String table, SqlCall<T> call) {
        for (int tries = 0; ; tries++) {
            try {
                return call.run();
            } catch (SQLiteException e) {
                Matcher m = NO_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (tries > 50 || !m.find()) throw e;
                String col = m.group(1);
                addColumn(table, col.substring(col.lastIndexOf('.') + 1), null);
            }
        }
    }

    private interface SqlCall<T> {
        T run();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target t = parse(uri);
        if ("threadID".equals(t.table)) return threadId(uri.getQueryParameters("recipient"));
        StringBuilder sql = new StringBuilder("SELECT ");
        if (projection == null || projection.length == 0) {
            // the columns by name: a "SELECT *" once run keeps the columns the table had then
            try (Cursor c = mDb.rawQuery("PRAGMA table_info(\"" + t.table + "\")", null)) {
                while (c.moveToNext()) sql.append(c.isFirst() ? "\"" : ", \"").append(c.getString(1)).append('"');
            }
        } else {
            for (int i = 0; i < projection.length; i++) sql.append(i > 0 ? ", " : "").append(projection[i]);
        }
        sql.append(" FROM \"").append(t.table).append('"');
        String w = where(t, selection);
        if (w != null) sql.append(" WHERE ").append(w);
        if (sortOrder != null && sortOrder.trim().length() > 0) sql.append(" ORDER BY ").append(sortOrder);
        String[] a = args(t, selectionArgs);
        return withColumns(t.table, () -> {
            Cursor c = mDb.rawQuery(sql.toString(), a);
            c.getCount();
            return c;
        });
    }

    private Cursor threadId(List<String> recipients) {
        StringBuilder ids = new StringBuilder();
        for (String r : recipients) {
            ContentValues v = new ContentValues();
            v.put("address", r);
            long id = findOrInsert("canonical_addresses", v);
            ids.append(ids.length() > 0 ? " " : "").append(id);
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", ids.toString());
        long thread = findOrInsert("threads", v);
        return mDb.rawQuery("SELECT " + thread + " AS _id", null);
    }

    private long findOrInsert(String table, ContentValues v) {
        mDb.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        ensureColumns(table, v);
        String key = v.keySet().iterator().next();
        try (Cursor c = mDb.rawQuery("SELECT _id FROM \"" + table + "\" WHERE \"" + key + "\"=?",
                new String[] {v.getAsString(key)})) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        return mDb.insert(table, null, v);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = parse(uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        for (int i = 0; i < t.cols.size(); i++) {
            if (!"_id".equals(t.cols.get(i)) && !v.containsKey(t.cols.get(i))) v.put(t.cols.get(i), t.vals.get(i));
        }
        if (v.size() == 0) v.putNull("_id");
        ensureColumns(t.table, v);
        long id = mDb.insert(t.table, null, v);
        if (id < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        ensureColumns(t.table, values);
        String w = where(t, selection);
        String[] a = args(t, selectionArgs);
        int n = withColumns(t.table, () -> mDb.update(t.table, values, w, a));
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        String w = where(t, selection);
        String[] a = args(t, selectionArgs);
        int n = withColumns(t.table, () -> mDb.delete(t.table, w == null ? "1" : w, a));
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        mDb.beginTransaction();
        try {
            int n = super.bulkInsert(uri, values);
            mDb.setTransactionSuccessful();
            return n;
        } finally {
            mDb.endTransaction();
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws android.content.OperationApplicationException {
        mDb.beginTransaction();
        try {
            ContentProviderResult[] r = super.applyBatch(operations);
            mDb.setTransactionSuccessful();
            return r;
        } finally {
            mDb.endTransaction();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = parse(uri);
        File dir = new File(getContext().getFilesDir(), "standin/" + uri.getAuthority() + "/" + mFiles);
        dir.mkdirs();
        int row = t.cols.indexOf("_id");
        File f = new File(dir, t.table + "_" + (row >= 0 ? t.vals.get(row) : String.join("_", t.vals)));
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
    }
}
