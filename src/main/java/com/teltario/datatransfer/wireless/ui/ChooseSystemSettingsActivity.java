package com.teltario.datatransfer.wireless.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.ui.adapter.ChooseSystemSettingsViewAdapter;

/**
 * Old phone: picks the system settings (the vendor apps' data and the tunnel apps).
 */
public class ChooseSystemSettingsActivity extends ChooseSubPageActivity {
    private ChooseSystemSettingsViewAdapter mAdapter = null;

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.select_system_settings);
    }

    @Override
    protected void showList() {
        mAdapter = new ChooseSystemSettingsViewAdapter(this, mUIHandler, mListView);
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
