package com.teltario.datatransfer.wireless.transfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog;

import com.teltario.datatransfer.wireless.content.manager.CallLogManager;
import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each content type's round trip: read on the old phone, sent over the loopback connections,
 * restored by the new phone's engine into its own providers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConnectToOldDeviceActivityTest.ShadowWifiController.class,
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class ContentRoundTripTest {
    private final TwoPhones phones = new TwoPhones();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(phones.app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_SMS);
        phones.pair();
    }

    @After
    public void tearDown() {
        phones.close();
    }

    @Test
    public void callLog() throws Exception {
        ContentProvider oldPhone = phones.providers(CallLog.AUTHORITY);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+15550100");
        call.put(CallLog.Calls.DATE, 1700000000000L);
        call.put(CallLog.Calls.DURATION, 42);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        for (String column : new String[]{"countryiso", "features", "is_call_log_phone_account_migration_pending",
                "name", "new", "numbertype", "presentation", "number_presentation",
                "subscription_component_name", "subscription_id", CallLog.Calls.POST_DIAL_DIGITS}) {
            call.putNull(column);
        }
        oldPhone.insert(CallLog.Calls.CONTENT_URI, call);

        phones.transfer(new CallLogManager(phones.app).getModuleInfo(m -> { }));

        TwoPhones.await(() -> count(phones.newPhone(CallLog.AUTHORITY), CallLog.Calls.CONTENT_URI) == 1);
        try (Cursor restored = phones.newPhone(CallLog.AUTHORITY).query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            restored.moveToFirst();
            assertEquals("+15550100", restored.getString(restored.getColumnIndex(CallLog.Calls.NUMBER)));
            assertEquals(42, restored.getInt(restored.getColumnIndex(CallLog.Calls.DURATION)));
        }
    }

    static int count(ContentProvider provider, android.net.Uri uri) {
        try (Cursor cursor = provider.query(uri, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
