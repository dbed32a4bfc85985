package com.galmezo.pim;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quanonix.stubs.provider.StandInProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class G2SmsTest {
    private static final Uri SMS = Uri.parse("content://sms");
    private Context context;
    private ContentResolver cr;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(StandInProvider.class).create("sms");
        Robolectric.buildContentProvider(StandInProvider.class).create("mms-sms");
        context = RuntimeEnvironment.getApplication();
        cr = context.getContentResolver();
    }

    private void putSms(int type, String address, long date, String body, int read, int locked) {
        putSms(type, address, date, body, read, locked, null);
    }

    private void putSms(int type, String address, long date, String body, int read, int locked, Long thread) {
        ContentValues v = new ContentValues();
        v.put("thread_id", thread);
        v.put("type", type);
        v.put("address", address);
        v.put("date", date);
        v.put("body", body);
        v.put("read", read);
        v.put("locked", locked);
        cr.insert(SMS, v);
    }

    private List<JSONObject> readAll(G2Sms sms) {
        List<JSONObject> items = new ArrayList<>();
        int n = sms.getPhoneMemCounts();
        sms.InitRead();
        for (int i = 0; i < n; i++) {
            JSONObject o = new JSONObject();
            sms.ReadItem(o);
            items.add(o);
        }
        sms.UnInitRead();
        return items;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = cr.query(SMS, new String[] {"type", "address", "date", "body", "read", "locked"},
                null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|"
                        + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5));
            }
        }
        return rows;
    }

    private static JSONObject sms(String box, String telno, String time, String content, String status,
            String locked) throws Exception {
        return new JSONObject().put("boxtype", box).put("telno", telno).put("time", time)
                .put("content", content).put("status", status).put("locked", locked);
    }

    @Test
    public void boxTypePicksTheBoxAndLockedMarksOnlyItsMessage() throws Exception {
        G2Sms receiver = new G2Sms(context);
        for (int box = 1; box <= 5; box++) {
            String locked = box == 2 ? "1" : "0";
            assertEquals(0, receiver.addNewItem(sms("" + box, "+1555000" + box, "" + box, "m", "0", locked)));
        }
        assertEquals(20004, receiver.addNewItem(sms("0", "+15550009", "9", "m", "0", "0")));
        assertEquals(Arrays.asList("1|+15550001|1|m|0|0", "2|+15550002|2|m|1|1", "3|+15550003|3|m|1|0",
                "4|+15550004|4|m|1|0", "5|+15550005|5|m|1|0"), rows());
    }

    @Test
    public void skipsMessagesAlreadyOnThePhone() throws Exception {
        putSms(1, "+15550001", 1000L, "hello", 1, 0);
        G2Sms receiver = new G2Sms(context);
        assertEquals(0, receiver.addNewItem(sms("1", "+15550001", "1000", "hello", "1", "0")));
        assertEquals(0, receiver.addNewItem(sms("1", "+15550001", "1001", "hello", "1", "0")));
        assertEquals(0, receiver.addNewItem(sms("2", "+15550001", "1000", "hello", "1", "0")));
        assertEquals(3, rows().size());
    }

    @Test
    public void addressFallsBackToTheThreadRecipients() throws Exception {
        long thread = Telephony.Threads.getOrCreateThreadId(context,
                new LinkedHashSet<>(Arrays.asList("+15550001", "+15550002")));
        putSms(2, null, 1000L, "hi all", 1, 0, thread);
        assertEquals("+15550001;+15550002", readAll(new G2Sms(context)).get(0).getString("telno"));
    }
}
