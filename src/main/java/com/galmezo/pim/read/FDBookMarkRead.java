package com.galmezo.pim.read;

import android.content.Context;
import android.util.Base64;

import com.galmezo.pim.FDUri;
import com.quanonix.adtres.Logger;

/**
 * Reads the browser bookmarks (rows with bookmark = '1', folders left out) one at a time into
 * title, url and a Base64 favicon, the keys G2BookMark writes back.
 */
public class FDBookMarkRead extends BasePimRead {
    private static final String Uri_BookMark = "bookmark";

    public FDBookMarkRead(Context context) {
        super(context);
        TAG = "FDBookMarkRead";
        mUriMap.put(Uri_BookMark, FDUri.getUri(FDUri.URI_BOOKMARK));
        mQueryCondition = "bookmark='1'";
    }

    @Override
    public int InitRead() {
        return openCursor(Uri_BookMark);
    }

    @Override
    protected int ReadOneItem() {
        if (bNoRecord) {
            return 0;
        }
        try {
            int folder = mCursor.getColumnIndex("folder");
            while (folder != -1 && mCursor.getInt(folder) == 1) {
                if (!mCursor.moveToNext()) {
                    bNoRecord = true;
                    return 0;
                }
            }
            mJSONObject.put("title", mCursor.getString(mCursor.getColumnIndex("title")));
            mJSONObject.put("url", mCursor.getString(mCursor.getColumnIndex("url")));
            int favicon = mCursor.getColumnIndex("favicon");
            if (favicon != -1 && mCursor.getBlob(favicon) != null) {
                mJSONObject.put("favicon", Base64.encodeToString(mCursor.getBlob(favicon), Base64.DEFAULT));
            }
        } catch (Exception e) {
            Logger.e(TAG, "ReadOneItem failed.");
        } finally {
            if (!bNoRecord && !mCursor.moveToNext()) {
                bNoRecord = true;
            }
        }
        return 0;
    }
}
