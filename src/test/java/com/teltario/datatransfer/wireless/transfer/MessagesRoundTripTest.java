package com.teltario.datatransfer.wireless.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.quanonix.stubs.localbackup.LocalBackupStandIn;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.content.manager.SMSManager;
import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages from the old phone to the new one: restored by the app itself while it holds the SMS
 * role (which the settings app hands it and takes back), or handed to the local-backup app when
 * the new phone's permissions are missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConnectToOldDeviceActivityTest.ShadowWifiController.class,
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class, TwoPhones.ShadowPhoneStorage.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class MessagesRoundTripTest {
    private static final Uri SMS = Uri.parse("content://sms");

    private final TwoPhones phones = new TwoPhones();
    private ContentProvider oldPhone;
    private ContentProvider oldPhoneMms;

    @Before
    public void setUp() throws Exception {
        shadowOf(phones.app).grantPermissions(Util.permList);
        phones.pair();
        oldPhone = phones.providers("sms");
        oldPhoneMms = phones.providers("mms");
        phones.providers("mms-sms");
        oldPhone.insert(SMS, TwoPhones.sms());
    }

    @After
    public void tearDown() {
        phones.close();
    }

    @Test
    public void smsIsRestoredWhileTheSettingsAppLendsTheSmsRole() throws Exception {
        RoleManager roles = phones.app.getSystemService(RoleManager.class);
        List<String> handedBack = new ArrayList<>();
        TwoPhones.lendSmsRole(phones.app, handedBack);

        phones.transfer(new SMSManager(phones.app).getModuleInfo(m -> { }));

        TwoPhones.await(() -> !handedBack.isEmpty());
        assertFalse(roles.isRoleHeld(RoleManager.ROLE_SMS));
        try (Cursor restored = phones.newPhone("sms").query(SMS, null, null, null, null)) {
            assertEquals(1, restored.getCount());
            restored.moveToFirst();
            assertEquals("see you at noon", restored.getString(restored.getColumnIndex("body")));
            assertEquals("+15550001", restored.getString(restored.getColumnIndex("address")));
        }
        assertEquals("DONE_SUCCESS", AppContext.dataComModule.getTaskManager().getTaskById(3).getTaskStatus().getStatus());
    }

    @Test
    public void mmsArrivesWithItsTextAndImageParts() throws Exception {
        RoleManager roles = phones.app.getSystemService(RoleManager.class);
        List<String> handedBack = new ArrayList<>();
        TwoPhones.lendSmsRole(phones.app, handedBack);
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        String id = TwoPhones.addMms(oldPhoneMms, image);

        phones.transfer(new SMSManager(phones.app).getModuleInfo(m -> { }));

        TwoPhones.await(() -> !handedBack.isEmpty());
        assertFalse(roles.isRoleHeld(RoleManager.ROLE_SMS));
        assertEquals("DONE_SUCCESS", phones.statusOnNewPhone(3));
        ContentProvider newPhoneMms = phones.newPhone("mms");
        try (Cursor mms = newPhoneMms.query(Uri.parse("content://mms/inbox"), null, null, null, null)) {
            assertEquals(1, mms.getCount());
            mms.moveToFirst();
            assertEquals("beach", mms.getString(mms.getColumnIndex("sub")));
            id = mms.getString(mms.getColumnIndex("_id"));
        }
        try (Cursor parts = newPhoneMms.query(Uri.parse("content://mms/" + id + "/part"), null, null, null, "ct")) {
            assertEquals(2, parts.getCount());
            parts.moveToFirst();
            Uri data = Uri.parse("content://mms/part/" + parts.getString(parts.getColumnIndex("_id")));
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(newPhoneMms.openFile(data, "r"))) {
                assertArrayEquals(image, in.readAllBytes());
            }
            parts.moveToNext();
            assertEquals("see the sea", parts.getString(parts.getColumnIndex("text")));
        }
    }

    @Test
    public void mmsTextKeepsItsLineBreaks() throws Exception {
        List<String> handedBack = new ArrayList<>();
        TwoPhones.lendSmsRole(phones.app, handedBack);
        String id = TwoPhones.addMms(oldPhoneMms, new byte[]{1, 2, 3});
        ContentValues text = new ContentValues();
        text.put("text", "see the sea\nand the sand");
        oldPhoneMms.update(Uri.parse("content://mms/" + id + "/part"), text, "ct=?", new String[]{"text/plain"});

        phones.transfer(new SMSManager(phones.app).getModuleInfo(m -> { }));

        TwoPhones.await(() -> !handedBack.isEmpty());
        ContentProvider newPhoneMms = phones.newPhone("mms");
        try (Cursor mms = newPhoneMms.query(Uri.parse("content://mms/inbox"), null, null, null, null)) {
            mms.moveToFirst();
            id = mms.getString(mms.getColumnIndex("_id"));
        }
        try (Cursor parts = newPhoneMms.query(Uri.parse("content://mms/" + id + "/part"), null, "ct=?",
                new String[]{"text/plain"}, null)) {
            assertTrue(parts.moveToFirst());
            assertEquals("see the sea\nand the sand", parts.getString(parts.getColumnIndex("text")));
        }
    }

    @Test
    public void withoutAllPermissionsTheLocalBackupAppRestores() throws Exception {
        // the new phone lacks a permission the app asks for; its local-backup app is new enough
        // to take over
        shadowOf(phones.app).denyPermissions(android.Manifest.permission.RECEIVE_MMS);
        PackageInfo localBackup = new PackageInfo();
        localBackup.packageName = "com.quanonix.asuslocalbackup";
        localBackup.setLongVersionCode(441);
        shadowOf(phones.app.getPackageManager()).installPackage(localBackup);
        phones.app.registerReceiver(new LocalBackupStandIn(), new IntentFilter(LocalBackupStandIn.ACTION_RESTORE),
                Context.RECEIVER_EXPORTED);

        phones.transfer(new SMSManager(phones.app).getModuleInfo(m -> { }));

        TwoPhones.await(() -> "DONE_SUCCESS".equals(
                AppContext.dataComModule.getTaskManager().getTaskById(3).getTaskStatus().getStatus()));
        assertEquals(0, ContentRoundTripTest.count(phones.newPhone("sms"), SMS));
        assertTrue(shadowOf(phones.app).getBroadcastIntents().stream()
                .anyMatch(i -> LocalBackupStandIn.ACTION_RESTORE.equals(i.getAction())));
    }
}
