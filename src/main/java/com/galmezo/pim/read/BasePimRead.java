package com.galmezo.pim.read;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galmezo.pim.FDAccountUtil;
import com.quanonix.adtres.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the readers that walk one provider cursor and write one record per ReadItem call into
 * the caller's JSON object. Subclasses register their URIs in mUriMap, open mCursor in InitRead
 * and set bNoRecord once the last row has been read.
 */
public abstract class BasePimRead {
    protected String TAG = "BasePimRead";
    protected Context mContext = null;
    protected ContentResolver mContentResolver = null;
    protected Cursor mCursor = null;
    protected JSONObject mJSONObject = null;
    protected Map<String, Uri> mUriMap = new HashMap<String, Uri>();
    protected String mQueryCondition = null;
    protected boolean bNoRecord = false;
    protected FDAccountUtil mAccountUtil = new FDAccountUtil();
    protected String sAccountName = null;
    protected String sAccountType = null;

    public BasePimRead(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    /** @return 0 on success, 1 on failure */
    public int InitRead() {
        return 0;
    }

    /**
     * Opens mCursor on the URI registered under key, selecting mQueryCondition; an empty cursor sets
     * bNoRecord. @return 0 on success, 1 on failure
     */
    protected int openCursor(String key) {
        try {
            mCursor = mContentResolver.query(mUriMap.get(key), null, mQueryCondition, null, null);
            if (!mCursor.moveToFirst()) {
                bNoRecord = true;
            }
            return 0;
        } catch (Exception e) {
            Logger.e(TAG, "InitRead failed.");
            return 1;
        }
    }

    /** Puts each of columns that the current row holds a value in into mJSONObject as a string. */
    protected void copyColumns(String[] columns) throws JSONException {
        for (String column : columns) {
            int index = mCursor.getColumnIndex(column);
            if (index != -1 && !mCursor.isNull(index)) {
                mJSONObject.put(column, mCursor.getString(index));
            }
        }
    }

    /** @return 0 */
    public int UnInitRead() {
        mUriMap.clear();
        if (mCursor != null) {
            if (!mCursor.isClosed()) {
                mCursor.close();
            }
            mCursor = null;
        }
        return 0;
    }

    /** Reads the current record into jsonObj. @return 0 on success, 1 for a null object */
    public int ReadItem(JSONObject jsonObj) {
        if (jsonObj == null) {
            return 1;
        }
        mJSONObject = jsonObj;
        ReadOneItem();
        return 0;
    }

    /** Writes the record at the cursor into mJSONObject and moves on. */
    protected int ReadOneItem() {
        return 0;
    }
}
