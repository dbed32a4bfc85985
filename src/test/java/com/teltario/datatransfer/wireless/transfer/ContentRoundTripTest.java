package com.teltario.datatransfer.wireless.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.manager.BookMarkManager;
import com.teltario.datatransfer.wireless.content.manager.FileManager;
import com.teltario.datatransfer.wireless.content.manager.WholeStorageManager;
import com.teltario.datatransfer.wireless.database.DBHelper;
import com.teltario.datatransfer.wireless.database.FilesConnection;
import com.teltario.datatransfer.wireless.database.FilesTable;
import com.teltario.datatransfer.wireless.content.manager.CalendarManager;
import com.teltario.datatransfer.wireless.content.manager.CallLogManager;
import com.teltario.datatransfer.wireless.content.manager.ContactsManager;
import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivityTest;

import org.junit.After;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class, TwoPhones.ShadowPhoneStorage.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class ContentRoundTripTest {
    private final TwoPhones phones = new TwoPhones();

    @Before
    public void setUp() throws Exception {
        shadowOf(phones.app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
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

    @Test
    public void calendarEventWithReminder() throws Exception {
        ContentProvider oldPhone = phones.providers(CalendarContract.AUTHORITY);
        ContentValues event = TwoPhones.event("Dentist", "Main St 1", "check-up", 1700000000000L, 1);
        long eventId = ContentUris.parseId(oldPhone.insert(CalendarContract.Events.CONTENT_URI, event));
        ContentValues reminder = new ContentValues();
        reminder.put("event_id", eventId);
        reminder.put("minutes", 15);
        oldPhone.insert(CalendarContract.Reminders.CONTENT_URI, reminder);

        phones.transfer(new CalendarManager(phones.app).getModuleInfo(m -> { }));

        ContentProvider newPhone = phones.newPhone(CalendarContract.AUTHORITY);
        TwoPhones.await(() -> count(newPhone, CalendarContract.Reminders.CONTENT_URI) == 1);
        try (Cursor restored = newPhone.query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, restored.getCount());
            restored.moveToFirst();
            assertEquals("Dentist", restored.getString(restored.getColumnIndex("title")));
            assertEquals(1700003600000L, restored.getLong(restored.getColumnIndex("dtend")));
            // the event lands in the phone calendar that the restore made on the new phone
            long calendarId = restored.getLong(restored.getColumnIndex("calendar_id"));
            try (Cursor calendar = newPhone.query(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId),
                    null, null, null, null)) {
                assertEquals(1, calendar.getCount());
            }
        }
    }

    @Test
    public void calendarEventMarkedWithAnAlarmButNoReminderDoesNotStopTheRestore() throws Exception {
        ContentProvider oldPhone = phones.providers(CalendarContract.AUTHORITY);
        oldPhone.insert(CalendarContract.Events.CONTENT_URI, TwoPhones.event("Dentist", "Main St 1", "check-up", 1700000000000L, 1));
        oldPhone.insert(CalendarContract.Events.CONTENT_URI, TwoPhones.event("Lunch", "Park Cafe", "with Ann", 1700100000000L, 0));

        ModuleInfo calendar = new CalendarManager(phones.app).getModuleInfo(m -> { });
        phones.transfer(calendar);

        TwoPhones.await(() -> phones.statusOnNewPhone(calendar.getModuleType()).startsWith("DONE_"));
        assertEquals("DONE_SUCCESS", phones.statusOnNewPhone(calendar.getModuleType()));
        assertEquals(2, count(phones.newPhone(CalendarContract.AUTHORITY), CalendarContract.Events.CONTENT_URI));
    }

    @Test
    public void browserBookmark() throws Exception {
        ContentProvider oldPhone = phones.providers("com.android.chrome.browser");
        phones.providers("com.android.chrome.ChromeBrowserProvider");
        ContentValues bookmark = new ContentValues();
        bookmark.put("url", "https://example.org/");
        bookmark.put("title", "Example");
        bookmark.put("bookmark", 1);
        bookmark.put("favicon", new byte[]{1, 2, 3});
        oldPhone.insert(Uri.parse("content://com.android.chrome.browser/bookmarks"), bookmark);

        phones.transfer(new BookMarkManager(phones.app).getModuleInfo(m -> { }));

        ContentProvider newPhone = phones.newPhone("com.android.chrome.ChromeBrowserProvider");
        Uri written = Uri.parse("content://com.android.chrome.ChromeBrowserProvider/bookmarks");
        TwoPhones.await(() -> count(newPhone, written) == 1);
        try (Cursor restored = newPhone.query(written, null, null, null, null)) {
            restored.moveToFirst();
            assertEquals("https://example.org/", restored.getString(restored.getColumnIndex("url")));
            assertEquals("Example", restored.getString(restored.getColumnIndex("title")));
            assertArrayEquals(new byte[]{1, 2, 3}, restored.getBlob(restored.getColumnIndex("favicon")));
        }
    }

    @Test
    public void bookmarkOfTheBuiltInBrowserAlone() throws Exception {
        phones.providers("com.android.chrome.browser");
        phones.providers("com.android.chrome.ChromeBrowserProvider");
        ContentProvider oldPhone = phones.providers("com.teltario.browser");
        ContentValues bookmark = new ContentValues();
        bookmark.put("url", "https://example.net/");
        bookmark.put("title", "Built-in");
        bookmark.put("folder", 0);
        bookmark.put("deleted", 0);
        oldPhone.insert(Uri.parse("content://com.teltario.browser/bookmarks"), bookmark);

        phones.transfer(new BookMarkManager(phones.app).getModuleInfo(m -> { }));

        ContentProvider newPhone = phones.newPhone("com.android.chrome.ChromeBrowserProvider");
        Uri written = Uri.parse("content://com.android.chrome.ChromeBrowserProvider/bookmarks");
        TwoPhones.await(() -> count(newPhone, written) == 1);
        try (Cursor restored = newPhone.query(written, null, null, null, null)) {
            restored.moveToFirst();
            assertEquals("https://example.net/", restored.getString(restored.getColumnIndex("url")));
        }
    }

    @Test
    public void contactWithPhoto() throws Exception {
        ContentProvider oldPhone = phones.providers(ContactsContract.AUTHORITY);
        long rawId = TwoPhones.addContact(phones.app.getContentResolver(), "Ada Lovelace");
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        ContentValues picture = new ContentValues();
        picture.put(Data.RAW_CONTACT_ID, rawId);
        picture.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        picture.put(Photo.PHOTO, photo);
        oldPhone.insert(Data.CONTENT_URI, picture);

        ModuleInfo contacts = new ContactsManager(phones.app).getModuleInfo(m -> { });
        assertEquals(1, contacts.getItemCount());
        phones.transfer(contacts);

        ContentProvider newPhone = phones.newPhone(ContactsContract.AUTHORITY);
        TwoPhones.await(() -> "DONE_SUCCESS".equals(phones.statusOnNewPhone(contacts.getModuleType()))
                && count(newPhone, Data.CONTENT_URI) == 2);
        try (Cursor restored = newPhone.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?",
                new String[] {StructuredName.CONTENT_ITEM_TYPE}, null)) {
            restored.moveToFirst();
            assertEquals("Ada Lovelace", restored.getString(restored.getColumnIndex(StructuredName.DISPLAY_NAME)));
        }
        // the photo travels beside the contact's JSON and lands on the new contact
        try (Cursor photos = newPhone.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?",
                new String[] {Photo.CONTENT_ITEM_TYPE}, null)) {
            photos.moveToFirst();
            assertArrayEquals(photo, photos.getBlob(photos.getColumnIndex(Photo.PHOTO)));
        }
        assertEquals(1, count(newPhone, RawContacts.CONTENT_URI));
    }

    @Test
    public void contactsNoteStaysItsNoteBesideANickname() throws Exception {
        ContentProvider oldPhone = phones.providers(ContactsContract.AUTHORITY);
        long rawId = TwoPhones.addContact(phones.app.getContentResolver(), "Ada Lovelace");
        ContentValues note = new ContentValues();
        note.put(Data.RAW_CONTACT_ID, rawId);
        note.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
        note.put(Note.NOTE, "first programmer");
        oldPhone.insert(Data.CONTENT_URI, note);
        ContentValues nickname = new ContentValues();
        nickname.put(Data.RAW_CONTACT_ID, rawId);
        nickname.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
        nickname.put(Nickname.NAME, "Countess");
        nickname.put(Nickname.TYPE, Nickname.TYPE_DEFAULT);
        oldPhone.insert(Data.CONTENT_URI, nickname);

        ModuleInfo contacts = new ContactsManager(phones.app).getModuleInfo(m -> { });
        phones.transfer(contacts);

        ContentProvider newPhone = phones.newPhone(ContactsContract.AUTHORITY);
        TwoPhones.await(() -> "DONE_SUCCESS".equals(phones.statusOnNewPhone(contacts.getModuleType()))
                && count(newPhone, Data.CONTENT_URI) == 2);
        try (Cursor notes = newPhone.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?",
                new String[] {Note.CONTENT_ITEM_TYPE}, null)) {
            notes.moveToFirst();
            assertEquals("first programmer", notes.getString(notes.getColumnIndex(Note.NOTE)));
        }
    }

    @Test
    public void contactJoinsTheNewPhonesGroupOfItsTitle() throws Exception {
        ContentProvider oldPhone = phones.providers(ContactsContract.AUTHORITY);
        long rawId = TwoPhones.addContact(phones.app.getContentResolver(), "Ada Lovelace");
        ContentValues group = new ContentValues();
        group.put(Groups.TITLE, "Family");
        group.put(Groups.DELETED, 0);
        group.put(Groups.GROUP_VISIBLE, 1);
        group.putNull(Groups.ACCOUNT_TYPE);
        long groupId = ContentUris.parseId(oldPhone.insert(Groups.CONTENT_URI, group));
        ContentProvider newPhone = phones.newPhone(ContactsContract.AUTHORITY);
        newPhone.insert(Groups.CONTENT_URI, group);
        ContentValues member = new ContentValues();
        member.put(Data.RAW_CONTACT_ID, rawId);
        member.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        member.put(GroupMembership.GROUP_ROW_ID, groupId);
        oldPhone.insert(Data.CONTENT_URI, member);

        ModuleInfo contacts = new ContactsManager(phones.app).getModuleInfo(m -> { });
        phones.transfer(contacts);

        TwoPhones.await(() -> "DONE_SUCCESS".equals(phones.statusOnNewPhone(contacts.getModuleType()))
                && count(newPhone, Data.CONTENT_URI) == 2);
        try (Cursor groups = newPhone.query(Groups.CONTENT_URI, null, null, null, null);
             Cursor members = newPhone.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?",
                new String[] {GroupMembership.CONTENT_ITEM_TYPE}, null)) {
            assertEquals(1, groups.getCount());
            assertEquals(1, members.getCount());
            groups.moveToFirst();
            members.moveToFirst();
            assertEquals(groups.getLong(groups.getColumnIndex(Groups._ID)),
                    members.getLong(members.getColumnIndex(GroupMembership.GROUP_ROW_ID)));
        }
    }

    @Test
    public void fileOfEachCategoryLandsInItsFolder() throws Exception {
        ContentProvider media = phones.providers(MediaStore.AUTHORITY);
        File storage = Environment.getExternalStorageDirectory();
        String[][] files = {
                // path, MIME type, media type
                {"DCIM/Camera/photo.jpg", "image/jpeg", "1"},
                {"Movies/clip.mp4", "video/mp4", "3"},
                {"Music/song.mp3", "audio/mpeg", "2"},
                {"Documents/notes.pdf", "application/pdf", "0"},
                {"Download/pack.zip", "application/zip", "0"},
                {"Download/tool.apk", "application/vnd.android.package-archive", "0"},
                {"Documents/plan.dwg", "application/octet-stream", "0"},
        };
        for (String[] file : files) {
            File f = write(new File(storage, file[0]), file[0]);
            media.insert(Uri.parse("content://media/external/file"), TwoPhones.mediaRow(f, file[1], Integer.parseInt(file[2])));
        }
        // a sound recording, found by walking the recorder's folder
        write(new File(storage, "Recordings/AsusSoundRecorder/memo.wav"), "memo");

        // the old phone lists its files as when it collects content, on a thread of its own that
        // the test waits for, and copies the list to file2 (ModuleManager.copyFileDB names the
        // phone's /data/data path, which this JVM lacks)
        AppContext.setWorkingMode(Const.WorkingMode.SOURCE);
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        TwoPhones.asOldPhone(() -> {
            new WholeStorageManager(phones.app).initFilesTable();
            return null;
        });
        for (Thread scan : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(scan)) {
                scan.join(30000);
            }
        }
        DBHelper.closeFile();
        DBHelper.closeFile2();
        java.nio.file.Files.copy(phones.app.getDatabasePath(FilesConnection.DB_FILE).toPath(),
                phones.app.getDatabasePath(FilesConnection.DB_FILE2).toPath(), StandardCopyOption.REPLACE_EXISTING);
        DBHelper.initFile(phones.app);
        DBHelper.initFile2(phones.app);
        FileManager fileManager = new FileManager(phones.app);
        List<ModuleInfo> modules = new ArrayList<>();
        for (int type : new int[]{5, 6, 7, 8, 9, 10, 11, 14}) {
            ModuleInfo module = fileManager.getModuleInfo(m -> { }, type);
            assertEquals("files of type " + type, 1, module.getItemCount());
            modules.add(module);
        }

        phones.transfer(modules.toArray(new ModuleInfo[0]));

        TwoPhones.await(() -> {
            for (ModuleInfo module : modules) {
                if (!"DONE_SUCCESS".equals(phones.statusOnNewPhone(module.getModuleType()))) {
                    return false;
                }
            }
            return true;
        });
        // each file keeps its folder on the new phone; the recording goes to the recordings folder
        File newPhone = new File(storage.getParentFile(), "newphone");
        for (String[] file : files) {
            assertEquals(file[0], read(new File(newPhone, file[0])));
        }
        assertEquals("memo", read(new File(newPhone, "Recordings/AsusSoundRecorder/memo.wav")));
    }

    @Test
    public void filesAreListedOnceAllFilesAccessIsGrantedAfterADenial() throws Exception {
        ContentProvider media = phones.providers(MediaStore.AUTHORITY);
        File photo = write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg"), "photo");
        media.insert(Uri.parse("content://media/external/file"), TwoPhones.mediaRow(photo, "image/jpeg", 1));
        AppOpsManager appOps = phones.app.getSystemService(AppOpsManager.class);
        int uid = phones.app.getApplicationInfo().uid;
        AppContext.setWorkingMode(Const.WorkingMode.SOURCE);

        // the user first denies all-files access, then grants it and the phone lists its files again
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, phones.app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        assertTrue(scanFiles());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, phones.app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        assertTrue("the second scan finishes", scanFiles());
        try (SQLiteDatabase files = SQLiteDatabase.openDatabase(phones.app.getDatabasePath(FilesConnection.DB_FILE).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
             Cursor listed = files.query(FilesTable.TNAME, null, FilesTable.FILE_PATH + "=?", new String[]{photo.getPath()},
                     null, null, null)) {
            assertEquals(1, listed.getCount());
        }
    }

    /** The old phone lists its files, as in fileOfEachCategoryLandsInItsFolder; false if the scan does not end. */
    private boolean scanFiles() throws Exception {
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        TwoPhones.asOldPhone(() -> {
            new WholeStorageManager(phones.app).initFilesTable();
            return null;
        });
        boolean ended = true;
        for (Thread scan : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(scan)) {
                scan.join(10000);
                ended &= !java.util.Arrays.toString(scan.getStackTrace()).contains(WholeStorageManager.class.getName());
            }
        }
        return ended;
    }

    private static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    static int count(ContentProvider provider, android.net.Uri uri) {
        try (Cursor cursor = provider.query(uri, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
