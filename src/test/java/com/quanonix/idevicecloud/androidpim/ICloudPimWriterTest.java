package com.quanonix.idevicecloud.androidpim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.quanonix.stubs.provider.StandInProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/** The iCloud contact and calendar writers: iCloud web JSON in, provider rows out. */
@RunWith(RobolectricTestRunner.class)
public class ICloudPimWriterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALENDAR);
        Robolectric.buildContentProvider(StandInProvider.class).create("com.android.contacts");
        Robolectric.buildContentProvider(StandInProvider.class).create("com.android.calendar");
    }

    /** The columns of the rows the selection picks, "|"-joined per row, rows ", "-joined. */
    private String rows(Uri uri, String[] columns, String selection, String... args) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(uri, columns, selection, args, null)) {
            while (c.moveToNext()) {
                sb.append(sb.length() > 0 ? ", " : "");
                for (int i = 0; i < columns.length; i++) {
                    sb.append(i > 0 ? "|" : "").append(c.getString(i));
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void contactBecomesARawContactWithItsDataRows() throws Exception {
        G2PhonebookWS writer = new G2PhonebookWS(app);
        writer.SetAccount("asus.local.phone", "Device");
        JSONObject contact = new JSONObject("{\"contactId\":\"C7\",\"firstName\":\"Ann\",\"lastName\":\"Lee\","
                + "\"companyName\":\"Lee Bakery\",\"phones\":[{\"label\":\"MOBILE\",\"field\":\"+1 555 0100\"},"
                + "{\"label\":\"HOME FAX\",\"field\":\"+1 555 0101\"}],"
                + "\"emailAddresses\":[{\"label\":\"WORK\",\"field\":\"ann@lee.example\"}]}");

        assertEquals(0, writer.addNewItemFromAndroid(contact, false));
        assertEquals(0, writer.addNewItemFromAndroid(null, true));

        String id = rows(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, null);
        assertEquals("asus.local.phone|Device", rows(RawContacts.CONTENT_URI,
                new String[]{RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME}, null));
        String byKind = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
        assertEquals("Ann|Lee", rows(Data.CONTENT_URI, new String[]{StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME},
                byKind, id, StructuredName.CONTENT_ITEM_TYPE));
        assertEquals("+1 555 0100|" + Phone.TYPE_MOBILE + ", +1 555 0101|" + Phone.TYPE_FAX_HOME,
                rows(Data.CONTENT_URI, new String[]{Phone.NUMBER, Phone.TYPE}, byKind, id, Phone.CONTENT_ITEM_TYPE));
        assertEquals("ann@lee.example|" + Email.TYPE_WORK,
                rows(Data.CONTENT_URI, new String[]{Email.DATA, Email.TYPE}, byKind, id, Email.CONTENT_ITEM_TYPE));
        assertEquals("Lee Bakery", rows(Data.CONTENT_URI, new String[]{Organization.COMPANY}, byKind, id,
                Organization.CONTENT_ITEM_TYPE));
    }

    @Test
    public void eventBecomesAnEventRowWithItsReminder() throws Exception {
        JSONObject event = new JSONObject("{\"Event\":[{\"title\":\"Dentist\",\"location\":\"Main St 5\","
                + "\"description\":\"Check-up\",\"tz\":\"Europe/Berlin\",\"allDay\":false,"
                + "\"startDate\":[20260310,2026,3,10,9,30,570],\"endDate\":[20260310,2026,3,10,10,30,630]}],"
                + "\"Alarm\":[{\"measurement\":{\"before\":true,\"weeks\":0,\"days\":1,\"hours\":2,\"minutes\":5}}]}");

        assertEquals(0, new G2CalendarWS(app).addnewItem(event));

        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        start.clear();
        start.set(2026, Calendar.MARCH, 10, 9, 30, 0);
        String calendarId = rows(Uri.parse("content://com.android.calendar/calendars"), new String[]{"_id"}, null);
        assertEquals("Dentist|Main St 5|Check-up|" + start.getTimeInMillis() + "|" + (start.getTimeInMillis() + 3600000)
                        + "|Europe/Berlin|1|" + calendarId,
                rows(Events.CONTENT_URI, new String[]{Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION,
                        Events.DTSTART, Events.DTEND, Events.EVENT_TIMEZONE, Events.HAS_ALARM, Events.CALENDAR_ID}, null));
        String eventId = rows(Events.CONTENT_URI, new String[]{Events._ID}, null);
        assertEquals(eventId + "|" + (24 * 60 + 2 * 60 + 5),
                rows(Reminders.CONTENT_URI, new String[]{Reminders.EVENT_ID, Reminders.MINUTES}, null));
    }

    @Test
    public void eventWithAnEmptyDurationIsWrittenWithItsEnd() throws Exception {
        JSONObject event = new JSONObject("{\"Event\":[{\"title\":\"Lunch\",\"tz\":\"UTC\",\"duration\":\"\","
                + "\"startDate\":[20260310,2026,3,10,12,0,720],\"endDate\":[20260310,2026,3,10,13,0,780]}]}");

        assertEquals(0, new G2CalendarWS(app).addnewItem(event));

        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.clear();
        start.set(2026, Calendar.MARCH, 10, 12, 0, 0);
        assertEquals("Lunch|" + (start.getTimeInMillis() + 3600000),
                rows(Events.CONTENT_URI, new String[]{Events.TITLE, Events.DTEND}, null));
    }

    private String rruleOf(String recurrence) throws Exception {
        JSONObject event = new JSONObject("{\"Event\":[{\"title\":\"r\",\"tz\":\"UTC\","
                + "\"startDate\":[20260105,2026,1,5,8,0,480],\"endDate\":[20260105,2026,1,5,9,0,540]}],"
                + "\"Recurrence\":[" + recurrence + "]}");
        assertEquals(0, new G2CalendarWS(app).addnewItem(event));
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, new String[]{Events.RRULE}, null, null,
                Events._ID + " DESC")) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void recurrenceBecomesAnRrule() throws Exception {
        assertEquals("FREQ=WEEKLY;COUNT=4;INTERVAL=2;BYDAY=TU,TH;",
                rruleOf("{\"freq\":\"weekly\",\"count\":4,\"interval\":2,\"weekDays\":[\"TU\",\"TH\"]}"));
        assertEquals("WKST=MO;FREQ=MONTHLY;INTERVAL=1;BYDAY=-1FR;",
                rruleOf("{\"weekStart\":\"mo\",\"freq\":\"monthly\",\"interval\":1,\"frequencyDays\":\"last\",\"weekDays\":[\"FR\"]}"));
        assertEquals("FREQ=MONTHLY;BYDAY=2MO;",
                rruleOf("{\"freq\":\"monthly\",\"frequencyDays\":\"2\",\"weekDays\":[\"MO\"]}"));
        assertEquals("FREQ=YEARLY;BYMONTHDAY=10;BYMONTH=3;UNTIL=20300310T000000;",
                rruleOf("{\"freq\":\"yearly\",\"byDay\":[10],\"byMonth\":[3],\"until\":[20300310,2030,3,10,0,0,0]}"));
    }
}
