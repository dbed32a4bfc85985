package com.teltario.datatransfer.wireless.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.service.ServiceAgent;
import com.teltario.datatransfer.wireless.ui.adapter.AppListViewAdapter;
import com.teltario.datatransfer.wireless.ui.status.TransferStatus;
import com.teltario.datatransfer.wireless.ui.status.TransferStatusInfo;
import com.teltario.datatransfer.wireless.transfer.TwoPhones;
import com.teltario.datatransfer.wireless.task.TaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Map;

/**
 * The old phone's transfer screen, paired over the loopback interface with the new phone's side
 * of the same service: a failed transfer is retried (the new phone is told to take the failed
 * modules again), then the user stops it and leaves; a module that ended before the screen opened
 * shows as done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConnectToOldDeviceActivityTest.ShadowWifiController.class,
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class TransmissionActivityTest {
    private final TwoPhones phones = new TwoPhones();
    private ActivityController<TransmissionActivity> screen;

    @Before
    public void setUp() throws Exception {
        // both phones' hub sides pair in this one service
        phones.pair();

        AppContext.setWorkingMode(Const.WorkingMode.SOURCE);
        ModuleInfo contacts = new ModuleInfo();
        contacts.setModuleType(0);
        contacts.setItemCount(1);
        contacts.setChoose(true);
        AppContext.moduleInfoMap.put(0, contacts);
    }

    @After
    public void tearDown() {
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        phones.close();
    }

    @Test
    public void failedTransferIsRetriedThenStopped() throws Exception {
        // another screen's connection to the service, such as the one the screen below keeps
        ServiceAgent otherScreen = new ServiceAgent("Other", phones.app, null);
        otherScreen.registerCallback();
        screen = Robolectric.buildActivity(TransmissionActivity.class).setup();
        final TransmissionActivity activity = screen.get();
        final View stop = activity.findViewById(R.id.btn_stop);
        final View retry = activity.findViewById(R.id.btn_retry);
        final View done = activity.findViewById(R.id.btn_done);
        assertEquals(1, activity.mAdapter.getItemCount());
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());

        // the engine ends the transfer with a failed module
        AppContext.setWorkingStatus("DONE_FAIL");
        AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_SHOW_ERROR_PAGE.ordinal(), null);
        TwoPhones.await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.transfer_failed_0903),
                ((TextView) activity.findViewById(R.id.txt_transfer_title)).getText().toString());

        // retry: the new phone is told to take the failed modules again
        retry.performClick();
        TwoPhones.await(() -> has(Const.HANDLER_MSG.MSG_RETRY_FAILED_MODULE));
        assertEquals("DOING", AppContext.getWorkingStatus());
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());

        // stop, confirmed in the dialog: the connection to the new phone closes
        stop.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TwoPhones.await(() -> has(Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT));
        assertEquals(activity.getString(R.string.notification_transfer_stopped_0903),
                ((TextView) activity.findViewById(R.id.txt_transfer_title)).getText().toString());
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.GONE, stop.getVisibility());

        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Const.ResultCode.TRANSFER_INTERRUPT.ordinal(), shadowOf(activity).getResultCode());
        // Done ended the service: the other screen's next request starts it again
        shadowOf(phones.app).clearStartedServices();
        otherScreen.registerCallback();
        assertNotNull(shadowOf(phones.app).getNextStartedService());
    }

    @Test
    public void taskEndedBeforeTheScreenOpensShowsDone() throws Exception {
        // the contacts task ends while no transfer screen listens: its end message goes unseen
        TaskManager tasks = AppContext.dataComModule.getTaskManager();
        tasks.prepareTask();
        tasks.getTaskById(0).sendMessageDoneWithResult(0);
        TwoPhones.await(() -> has(Const.HANDLER_MSG.MSG_RW_END));

        screen = Robolectric.buildActivity(TransmissionActivity.class).setup();
        RecyclerView rows = screen.get().findViewById(R.id.listView_transmission);
        assertEquals(screen.get().getString(R.string.source_transfer_done) + " " + screen.get().getString(R.string.item_r, 1),
                ((TextView) rows.getChildAt(0).findViewById(R.id.txt_size)).getText().toString());
    }

    @Test
    public void stopStaysStoppedWhenTheLastModuleEndsAfterIt() throws Exception {
        screen = Robolectric.buildActivity(TransmissionActivity.class).setup();
        TransmissionActivity activity = screen.get();
        activity.findViewById(R.id.btn_stop).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the module that was ending ends well: the engine counts every task done
        AppContext.setWorkingStatus("DONE_SUCCESS");
        AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_SHOW_SUCCESS_PAGE.ordinal(), null);
        TwoPhones.await(() -> has(Const.HANDLER_MSG.MSG_SHOW_SUCCESS_PAGE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.notification_transfer_stopped_0903),
                ((TextView) activity.findViewById(R.id.txt_transfer_title)).getText().toString());
    }

    @Test
    public void appRowNamesTheAppAndReadsSentOnceTheAppsAreSent() {
        AppInfo notes = new AppInfo();
        notes.setPackageName("org.example.notes");
        notes.setName("Notes");
        ModuleInfo apps = new ModuleInfo();
        apps.setModuleType(13);
        ArrayList<AppInfo> list = new ArrayList<>();
        list.add(notes);
        apps.setSubItemList(list);
        TransmissionActivity.initTransferStatus(Map.of(13, apps));

        // the apps module ended before the screen bound: its result is redrawn for every row
        TransferStatus.saveFileModuleResultStatus(phones.app, 13, 0);
        TransferStatusInfo row = TransferStatus.mAppTransferStatus.get(0);
        assertEquals("Notes", row.getAppName());
        assertEquals(AppListViewAdapter.TRANSFERRED, row.getAppStatus());
    }

    @Test
    public void appRowKeepsAnAppDataSizeAbove2GB() {
        AppInfo game = new AppInfo();
        game.setPackageName("org.example.game");
        ModuleInfo apps = new ModuleInfo();
        apps.setModuleType(13);
        ArrayList<AppInfo> list = new ArrayList<>();
        list.add(game);
        apps.setSubItemList(list);
        TransmissionActivity.initTransferStatus(Map.of(13, apps));

        // the old phone reports 3 GB of app data for the game
        TransferStatus.updateAppInfo("{\"package_name\":\"org.example.game\",\"has_app_data\":1,\"app_data_size\":3000000000}", phones.app);
        assertEquals(3000000000L, TransferStatus.mAppTransferStatus.get(0).getDataSize());
    }

    private boolean has(Const.HANDLER_MSG what) {
        return phones.find(what) != null;
    }

}
