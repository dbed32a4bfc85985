package com.teltario.datatransfer.wireless.ui;

import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.ui.adapter.ChooseFileSubPageViewAdapter;

/**
 * Old phone: picks the storage data categories (documents, archives, installers, other files).
 */
public class ChooseStorageDataActivity extends ChooseSubPageActivity {
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.select_storage_data);
    }

    @Override
    protected void showList() {
        showList(new ChooseFileSubPageViewAdapter(this, mUIHandler, mListView));
    }
}
