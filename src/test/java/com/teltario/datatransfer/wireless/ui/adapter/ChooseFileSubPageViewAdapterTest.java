package com.teltario.datatransfer.wireless.ui.adapter;

import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage data sub-page: what the user unticks there leaves the main screen's row unticked. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFileSubPageViewAdapterTest {
    @Test
    public void untickingEveryCategoryUnticksTheMainRow() {
        ModuleInfo documents = new ModuleInfo();
        documents.setModuleType(9);
        documents.setItemCount(1);
        documents.setDataSize(28);
        documents.setChoose(true);
        AppContext.moduleInfoMap.put(9, documents);
        ChooseFileSubPageViewAdapter page = new ChooseFileSubPageViewAdapter(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()), null);
        page.initData(AppContext.moduleInfoMap, false);
        page.updateChooseStatus();

        // the user unticks the one category (its row's tick), then the page totals its choice
        documents.setChoose(false);
        page.updateChooseStatus();

        assertFalse(AppContext.isFilesChecked);
        AppContext.moduleInfoMap.remove(9);
    }
}
