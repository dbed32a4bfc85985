package com.teltario.datatransfer.wireless.ui.adapter;

import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The system settings sub-page: what the user unticks there leaves the main screen's row unticked. */
@RunWith(RobolectricTestRunner.class)
public class ChooseSystemSettingsViewAdapterTest {
    @Test
    public void untickingEverySettingUnticksTheMainRow() {
        ModuleInfo settings = new ModuleInfo();
        settings.setModuleType(99);
        settings.setItemCount(1);
        settings.setDataSize(10);
        settings.setChoose(true);
        ArrayList<AppInfo> items = new ArrayList<>();
        items.add(new AppInfo());
        settings.setSubItemList(items);
        AppContext.moduleInfoMap.put(99, settings);
        AppContext.isSystemSettingsChecked = true;
        ChooseSystemSettingsViewAdapter page = new ChooseSystemSettingsViewAdapter(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()), null);
        page.initData(AppContext.moduleInfoMap, true);

        // the user unticks the one setting (its row's tick), then the page totals its choice
        settings.setChoose(false);
        page.updateChooseStatus();

        assertFalse(AppContext.isSystemSettingsChecked);
        AppContext.moduleInfoMap.remove(99);
    }
}
