/*
 * Makes the app findable in the system settings search through a SearchIndexablesProvider. Only
 * queryRawData returns a row: one entry titled with the app name, which launches LauncherActivity
 * with the MAIN action. The XML and non-indexable key queries return empty cursors that carry the
 * contract's columns.
 */
package com.quanonix.asusdatatransfer;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

public class DTSearchIndexablesProvider extends SearchIndexablesProvider {

    private static final String TAG = "DTSearchIndexablesProvider";
    private static final String INTENT_ACTION_MAIN = "android.intent.action.MAIN";
    private static final String DT_CLZ = LauncherActivity.class.getName();

    @Override
    public Cursor queryXmlResources(String[] projection) {
        // Has no rows but carries the contract's column set, so callers still see the expected
        // layout.
        return new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
    }

    @Override
    public Cursor queryRawData(String[] strings) {
        Context context = getContext();
        String dataTransfer = context.getResources().getString(R.string.app_name_npc);
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        // Title, keywords, key and screen title all use the same app-name string; each column name
        // must match one in INDEXABLES_RAW_COLUMNS, since RowBuilder.add by name skips names it
        // doesn't find.
        cursor.newRow()
                .add("rank",0)
                .add("title",dataTransfer)
                .add("keywords",dataTransfer)
                .add("key",dataTransfer)
                .add("iconResId",R.mipmap.ic_launcher_round)
                .add("screenTitle",dataTransfer)
                .add("intentAction",INTENT_ACTION_MAIN)
                .add("intentTargetPackage",context.getApplicationContext().getPackageName())
                .add("intentTargetClass",DT_CLZ);
        return cursor;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        return new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; there is no state to set up.
        return true;
    }
}
