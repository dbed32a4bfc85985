package com.teltario.datatransfer.icloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quanonix.adtres.view.CapsuleButton;

import com.teltario.datatransfer.icloud.ui.LoginICloud;
import com.teltario.datatransfer.icloud.ui.SelectICloudContent;
import com.teltario.datatransfer.icloud.ui.TransmissionActivity;
import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.teltario.datatransfer.icloud.ui.common.Util;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The iCloud transfer through its screens and service, against the stand-in iCloud server. */
@RunWith(RobolectricTestRunner.class)
public class ICloudTransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ICloudTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ICloudTestEnv(tmp.newFolder("icloud"));
    }

    @After
    public void tearDown() {
        env.close();
    }

    @Test
    public void signInRecordsTheSessionAndOpensTheContentChoice() throws Exception {
        LoginICloud login = Robolectric.buildActivity(LoginICloud.class).setup().get();

        Intent next = env.signIn(login, "correct horse");

        assertNotNull(next);
        assertEquals(SelectICloudContent.class.getName(), next.getComponent().getClassName());
        String origin = AppContext.iCloudUrl.substring(0, AppContext.iCloudUrl.length() - 1);
        for (int key = 0; key <= 3; key++) {
            assertEquals(origin, AppContext.mMapConnectInfo.get(key));
        }
        assertTrue(AppContext.mMapConnectInfo.get(4).contains("X-APPLE-WEBAUTH-PCS-Photos="));
        assertEquals(36, AppContext.mMapConnectInfo.get(5).length());
        assertEquals("10203040", AppContext.mMapConnectInfo.get(6));
    }

    /** Signs in and shows the content choice once the service has listed the account. */
    private SelectICloudContent chooseContent() throws Exception {
        LoginICloud login = Robolectric.buildActivity(LoginICloud.class).setup().get();
        Intent next = env.signIn(login, "correct horse");
        SelectICloudContent select = Robolectric.buildActivity(SelectICloudContent.class, next).setup().get();
        CapsuleButton send = select.findViewById(R.id.btn_bottom);
        env.pump(() -> AppContext.getWorkingStatus() == 9 && send.isEnabled());
        return select;
    }

    private static String rowText(SelectICloudContent select, String moduleName) {
        ExpandableListView list = select.findViewById(R.id.listView_choose_content);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            if (moduleName.equals(((TextView) row.findViewById(R.id.txt_content_name)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.txt_item_size)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void contentChoiceShowsTheAccountsCountsAndSizes() throws Exception {
        SelectICloudContent select = chooseContent();

        assertEquals(select.getString(R.string.items_r, 2), rowText(select, select.getString(R.string.contacts)));
        assertEquals(select.getString(R.string.item_r, 1), rowText(select, select.getString(R.string.calendar)));
        JSONObject photoSize = new JSONObject(Util.getFormatFileSizeJson(3000));
        assertEquals(select.getString(R.string.item_r, 1) + " / " + photoSize.getString("size") + " " + photoSize.getString("unit"),
                rowText(select, select.getString(R.string.photo)));
        JSONObject videoSize = new JSONObject(Util.getFormatFileSizeJson(5000));
        assertEquals(select.getString(R.string.item_r, 1) + " / " + videoSize.getString("size") + " " + videoSize.getString("unit"),
                rowText(select, select.getString(R.string.video)));
    }

    /** Starts the transfer of everything chosen, with the screen in the background. */
    private TransmissionActivity transfer(SelectICloudContent select) {
        select.findViewById(R.id.btn_bottom).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        ActivityController<TransmissionActivity> controller = Robolectric.buildActivity(TransmissionActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        return controller.get();
    }

    private static String shortChecksum(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 3) + hex.substring(hex.length() - 3);
    }

    private List<String> column(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = env.app.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    @Test
    public void transferStoresFilesWritesContactsAndEventsAndEndsDone() throws Exception {
        File photo = new File(env.data, "photos/IMG_0001.jpg");
        File video = new File(env.data, "videos/MOV_0002.mov");
        transfer(chooseContent());

        env.pump(() -> AppContext.getWorkingStatus() == 11);

        File roll = new File(Environment.getExternalStorageDirectory(), "iCloudTransfer/CameraRoll");
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(roll, "IMG_0001-" + shortChecksum(photo) + ".jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                Files.readAllBytes(new File(roll, "MOV_0002-" + shortChecksum(video) + ".mov").toPath()));
        assertEquals(Arrays.asList("+1 555 0100", "+1 555 0199"), column(ContactsContract.Data.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.MIMETYPE + "=?",
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("Dentist"), column(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, null));
        Notification done = shadowOf((NotificationManager) env.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals(env.app.getString(R.string.target_transfer_done_0903), done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(env.app.getString(R.string.notification_tap_to_view), done.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aMediaFileThatCannotBeDownloadedEndsTheTransferWithRetry() throws Exception {
        new File(env.data, "videos/MOV_0002.mov").delete();
        SelectICloudContent select = chooseContent();
        new File(env.data, "photos/IMG_0001.jpg").delete();
        TransmissionActivity transmission = transfer(select);
        View retry = transmission.findViewById(R.id.btn_retry);

        env.pump(() -> AppContext.getWorkingStatus() == 12 && retry.getVisibility() == View.VISIBLE);

        assertTrue(new File(Environment.getExternalStorageDirectory(), "iCloudTransfer/CameraRoll").list().length == 0);
        Notification notification = shadowOf(env.service).getLastForegroundNotification();
        assertEquals(env.app.getString(R.string.notification_tap_to_view), notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
                .startsWith(env.app.getString(R.string.notification_not_received_successfully)));
    }
}
