package com.teltario.datatransfer.wireless.ui;

import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.ui.adapter.ChooseSystemSettingsViewAdapter;

/**
 * Old phone: picks the system settings (the vendor apps' data and the tunnel apps).
 */
public class ChooseSystemSettingsActivity extends ChooseSubPageActivity {
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.select_system_settings);
    }

    @Override
    protected void showList() {
        showList(new ChooseSystemSettingsViewAdapter(this, mUIHandler, mListView));
    }
}
