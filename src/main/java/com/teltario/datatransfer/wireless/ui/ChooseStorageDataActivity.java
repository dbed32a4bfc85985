package com.teltario.datatransfer.wireless.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.ui.adapter.ChooseFileSubPageViewAdapter;

/**
 * Old phone: picks the storage data categories (documents, archives, installers, other files).
 */
public class ChooseStorageDataActivity extends ChooseSubPageActivity {
    private ChooseFileSubPageViewAdapter mAdapter = null;

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.select_storage_data);
    }

    @Override
    protected void showList() {
        mAdapter = new ChooseFileSubPageViewAdapter(this, mUIHandler, mListView);
        mAdapter.initData(AppContext.moduleInfoMap, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                mAdapter.onGroupClick(parent, v, groupPosition, id);
                return true;
            }
        });
        mAdapter.updateChooseStatus();
    }
}
