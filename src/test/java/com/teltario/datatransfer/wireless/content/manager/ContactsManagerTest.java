package com.teltario.datatransfer.wireless.content.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.teltario.datatransfer.wireless.bean.AddressBookBin;
import com.quanonix.stubs.provider.StandInProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactsManagerTest {

    /**
     * A contact read for transfer carries its photo as bytes beside the JSON (the photo files of
     * the contacts backup), and writing it back puts the same photo on the new contact.
     */
    @Test
    public void photoTravelsBesideTheContactAndComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(StandInProvider.class).create(ContactsContract.AUTHORITY);
        ContentResolver resolver = context.getContentResolver();
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};

        ContentValues raw = new ContentValues();
        raw.put(RawContacts.DELETED, 0);
        raw.put(RawContacts.STARRED, 0);
        raw.putNull(RawContacts.ACCOUNT_TYPE);
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw));
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, rawId);
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.DISPLAY_NAME, "Ada Lovelace");
        name.put(StructuredName.GIVEN_NAME, "Ada");
        name.put(StructuredName.FAMILY_NAME, "Lovelace");
        // The phone's data table has every data column; the name row names the rest.
        for (int i = 4; i <= 9; i++) {
            name.putNull("data" + i);
        }
        resolver.insert(Data.CONTENT_URI, name);
        ContentValues picture = new ContentValues();
        picture.put(Data.RAW_CONTACT_ID, rawId);
        picture.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        picture.put(Photo.PHOTO, photo);
        resolver.insert(Data.CONTENT_URI, picture);

        ContactsManager manager = new ContactsManager(context);
        manager.initRead();
        AddressBookBin contact = manager.read();
        assertNull(manager.read());
        manager.unInitRead();

        assertNotNull(contact);
        JSONObject json = new JSONObject(new String(contact.mJSon));
        assertFalse(json.has(Photo.PHOTO));
        assertTrue(json.toString().contains("Ada Lovelace"));
        assertArrayEquals(photo, contact.mBin);

        assertEquals(0, manager.batchWrite(Collections.singletonList(contact)));

        try (Cursor photos = resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?",
                new String[] {Photo.CONTENT_ITEM_TYPE}, null)) {
            assertEquals(2, photos.getCount());
            while (photos.moveToNext()) {
                assertArrayEquals(photo, photos.getBlob(photos.getColumnIndex(Photo.PHOTO)));
            }
        }
    }
}
