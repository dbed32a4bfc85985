package com.teltario.datatransfer.wireless.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quanonix.stubs.provider.StandInProvider;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.transfer.TwoPhones;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The old phone choosing content, paired over the loopback interface with the new phone's side of
 * the same service: its one contact is collected and chosen, and sending hands the selection to the
 * new phone and opens the transfer screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConnectToOldDeviceActivityTest.ShadowWifiController.class,
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class ChooseContentTypeActivityTest {
    private final TwoPhones phones = new TwoPhones();
    private ActivityController<ChooseContentTypeActivity> screen;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone's id, which the transfer record keeps
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        // the old phone's one contact; the users let the app read it there and write it on the
        // new phone
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        Robolectric.buildContentProvider(StandInProvider.class).create(ContactsContract.AUTHORITY);
        TwoPhones.addContact(app.getContentResolver(), "Ada Lovelace");

        phones.pair();
        // the new phone's storage has room (about 2 GB)
        ShadowStatFs.registerStats(Util.getStoragePath(app, false), 1000000, 500000, 500000);
        // the new phone's side has its (empty) list of media files ready; the old phone's side
        // takes over this process from here
        AppContext.mediaFileListResultWrapper.setStatus(1);
        AppContext.setWorkingMode(Const.WorkingMode.SOURCE);
        AppContext.moduleInfoMap.clear();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        phones.close();
    }

    @Test
    public void collectsTheContactAndSendsTheSelection() throws Exception {
        screen = Robolectric.buildActivity(ChooseContentTypeActivity.class).setup();
        final ChooseContentTypeActivity activity = screen.get();
        final View send = activity.findViewById(R.id.btn_bottom);

        final ExpandableListView list = activity.findViewById(R.id.list_choose_content);
        // the contact is collected and comes chosen, which enables Send
        TwoPhones.await(() -> {
            ModuleInfo contacts = AppContext.moduleInfoMap.get(0);
            return contacts != null && contacts.isDataReady() && send.isEnabled();
        });
        assertEquals(1, AppContext.moduleInfoMap.get(0).getItemCount());
        assertTrue(AppContext.moduleInfoMap.get(0).isChoose());
        assertTrue(((CheckBox) rowOf(list, activity.getString(R.string.contacts))
                .findViewById(R.id.cbx_content_type)).isChecked());

        send.performClick();
        final ShadowActivity shadow = shadowOf(activity);
        TwoPhones.await(() -> shadow.peekNextStartedActivityForResult() != null);
        assertEquals(TransmissionActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static View rowOf(ExpandableListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.txt_content_name);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

}
