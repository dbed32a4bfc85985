/*
 * Turns contact records that arrive as JSON text into inserts for the Android contacts provider,
 * and writes them in batches. For each item, addNewItemFromAndroid takes the JSON from the item's
 * field list under key 10000. It queues one raw-contact insert, then one data-row insert per name,
 * phone, email, address, group and so on. Each data row points back to that raw contact through
 * the list index saved in iOrder. WriteData sends the whole pending list with applyBatch. If the
 * batch is too large or fails, it retries shorter and shorter prefixes. It then empties the list
 * and returns 0 or 20019. The account type and name fields inherited from CPim label every raw
 * contact and new group, and they limit group lookups by title.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.TransactionTooLargeException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.text.format.Time;
import android.util.Base64;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.common.Field;
import com.quanonix.idevicecloud.common.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the pending operation list, the index of the current contact's raw-contact insert, and the
 * group IDs of the current contact. All of them live between calls, so items must be fed in one at
 * a time through addNewItemFromAndroid.
 */
public class G2Phonebook extends CPim {
    private final String TAG = "G2Phonebook";
    /**
     * Pending provider operations, appended by every put method and emptied only by WriteData.
     * Data rows point back by position in this list, so a contact's rows must stay in the same
     * list as its raw-contact insert.
     */
    private ArrayList<ContentProviderOperation> operations;

    /**
     * Position in operations of the current contact's raw-contact insert. Every put method except
     * the raw-contact one passes it to withValueBackReference.
     */
    private int  iOrder=0;
    /**
     * _ID of the first group row that SetAccount finds for the account; it stays empty when no
     * group matches.
     */
    private String sGroup = "";
    /**
     * Group row IDs gathered for the contact being added. It is cleared at the start of each
     * addNewItemFromAndroid, so memberships never carry over to the next contact.
     */
    private ArrayList<String> mGroups = new ArrayList<String>();


    /**
     * Flush threshold for the pending list. It is checked before a contact is queued and again
     * after, so a batch can run past it by one contact's operations. For example, 398 pending
     * operations plus a contact with 5 rows gives 403, and those are written together.
     */
    private static int MAX_APPLYBATCH_OP_SIZE = 400;
     public G2Phonebook(Context context) {
            super(context);
            operations = new ArrayList<ContentProviderOperation>();
            operations.clear();
     }
    /**
     * Returns the instance kept in the inherited m_pim field, creating a G2Phonebook from parent
     * on first use. The cast throws ClassCastException if m_pim already holds a different CPim
     * subclass.
     */
    public G2Phonebook getInstance(Context parent) {
        if( m_pim != null) {
            return (G2Phonebook)m_pim;
        }else {
            m_pim = new G2Phonebook(parent);
            return (G2Phonebook)m_pim;
        }
    }

    /**
     * Applies and then discards every pending operation. It returns 0 when all of them were
     * applied or none were pending, and 20019 otherwise. The iNumber argument does not affect the
     * result.
     */
    int WriteData(int iNumber) {

            boolean bRet = true;
            int Count = 0;
            try {

                // execute all changes in a batch
                if (operations.size() > 0) {
                    ContentProviderResult[] cpResults = null;
                    try {
                        Logger.d(TAG, "start applyBatch--" + System.currentTimeMillis());
                        cpResults = cr.applyBatch(ContactsContract.AUTHORITY, operations);
                        Logger.d(TAG, "end applyBatch--" + System.currentTimeMillis());
                        if (cpResults != null) {
                            Count = cpResults.length;
                            Logger.d(TAG, "end applyBatch-- Insert Data count = " + Count);
                        }
                        // A null or empty result array counts as failure, even though no exception
                        // was thrown.
                        if (cpResults == null || cpResults.length == 0) {
                            bRet = false;
                            Logger.w(TAG, "Insert Datas failed!");
                        }
                    } catch (android.os.TransactionTooLargeException e) {
                        Logger.d(TAG, "WriteData TransactionTooLargeException before size = " + operations.size());
                        bRet = false;
                        // Trace with 450 pending: the first try sends 350. If that works, 100
                        // remain, and the next size (250) is larger than the list, so 100 is sent.
                        // If the 350 fails, 250 is tried, then 150, then 50, which is the last
                        // try.
                        int size = operations.size();
                        do {
                            // When the shrunk size goes below zero or past the current list size,
                            // it is reset to the full remaining list. A failed prefix of 100 or
                            // fewer operations ends the retries instead.
                            size -= 100;
                            if (size < 0 || size > operations.size()) {
                                size = operations.size();
                            }
                            int realsize = 0;
                            // The prefix is copied out of a fresh copy of the list. That way
                            // removeAll on operations below cannot disturb the list being sent,
                            // and applyBatch gets the ArrayList it requires.
                            List<ContentProviderOperation> temp = new ArrayList<ContentProviderOperation>(operations).subList(0, size);
                            ArrayList<ContentProviderOperation> subops = new ArrayList<ContentProviderOperation>(temp);

                            try {
                                cpResults = cr.applyBatch(ContactsContract.AUTHORITY, subops);
                                if (cpResults != null) {
                                    realsize = cpResults.length;
                                    Logger.d(TAG, "end applyBatch-- Insert Data count = " + realsize);
                                }
                            }  catch (TransactionTooLargeException e1) {
                                Logger.e(TAG, "WriteData TransactionTooLargeException size = " + size);
                            } catch (OperationApplicationException e1) {
                                Logger.e(TAG, "WriteData OperationApplicationException size = " + size);
                            }

                            // A non-empty result means the prefix went through, so it is taken out
                            // and the next pass starts from what remains.
                            if (realsize > 0) {
                                operations.removeAll(subops);

                            } else if (size <= 100) {
                                break;
                            }

                        } while (operations.size() > 0);
                        // Success is restored only when every operation ended up in some applied
                        // prefix.
                        if (operations.size() == 0)
                            bRet = true;
                    } catch (OperationApplicationException e) {
                        Logger.e(TAG, "WriteData OperationApplicationException before size = " + operations.size());
                        int size = operations.size();
                        do {
                            size -= 100;
                            if (size < 0 || size > operations.size()) {
                                size = operations.size();
                            }
                            List<ContentProviderOperation> temp = new ArrayList<ContentProviderOperation>(operations).subList(0, size);
                            ArrayList<ContentProviderOperation> subops = new ArrayList<ContentProviderOperation>(temp);
                            int realsize = 0;
                            try {
                                cpResults = cr.applyBatch(ContactsContract.AUTHORITY, subops);
                                if (cpResults != null) {
                                    realsize = cpResults.length;
                                    Logger.d(TAG, "end applyBatch-- Insert Data count = " + realsize);
                                }
                            } catch (TransactionTooLargeException e1) {
                                Logger.e(TAG, "WriteData TransactionTooLargeException size = " + size);
                            } catch (OperationApplicationException e1) {
                                Logger.e(TAG, "WriteData OperationApplicationException size = " + size);
                            }
                            if (realsize > 0) {
                                operations.removeAll(subops);
                            } else if (size <= 100) {
                                // bRet is set to false only here in this branch, because bRet
                                // still holds its initial true. The loop otherwise ends only when
                                // the list is empty.
                                bRet = false;
                                break;
                            }
                        } while (operations.size() > 0);
                        if (operations.size() == 0)
                            bRet = true;
                    }//catch
                }//if (operations.size() > 0)
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "WriteData,Exception");
                bRet = false;
            }
            // The list is cleared whatever happened above, so operations that were never applied
            // are not retried by a later call.
            operations.clear();
            return bRet ? 0 : 20019;
    }//WriteData
    @Override
    public int DeleteAll() {
        return 0;
    }

    @Override
    protected Time String2Time(String str, String tz){
        // clear resets every field and sets the zone to tz. When tz is null, the default zone's
        // display name is passed to clear.
        Time time =  new Time("UTC");

        if(tz != null)
        {
            time.clear(tz);
        }
        else
            time.clear(TimeZone.getDefault().getDisplayName());
        // nine or more digits: milliseconds since the epoch
        if (Pattern.compile("\\d{9,}").matcher(str).find()) {
            long l =  Long.parseLong(str);
            time.set(l);
        }else{
            try {
                int year = Integer.valueOf(str.substring(0, 4));
                int month = Integer.valueOf(str.substring(4, 6));
                int day = Integer.valueOf(str.substring(6, 8));
                int hour=0,minute=0,second=0;
                // A string longer than 8 characters must reach index 15, with the time in
                // positions 9 to 14 and position 8 skipped. A length from 9 to 14 throws
                // StringIndexOutOfBoundsException, which is caught below.
                if(str.length()>8)
                {
                    hour=Integer.valueOf(str.substring(9, 11));
                    minute=Integer.valueOf(str.substring(11, 13));
                    second=Integer.valueOf(str.substring(13, 15));
                }
                // android.text.format.Time counts months from 0, so the parsed 1 to 12 is shifted
                // down by one.
                time.set(second,minute,hour,day,month-1,year);
            }catch(Exception ex){
                Logger.e("CPIM","parse starttime exception", ex);
            }
        }

        return time;
    }


    @Override
    public void SetAccount(String type, String name){
        Cursor c;
        String[] projection = {ContactsContract.Groups._ID, ContactsContract.Groups.ACCOUNT_NAME,ContactsContract.Groups.ACCOUNT_TYPE};
        String whereStr = ContactsContract.Groups.ACCOUNT_NAME + "=? and " + ContactsContract.Groups.ACCOUNT_TYPE +" = ?";
        String[] whereArgs = {String.valueOf(name), String.valueOf(type)};
        try {
            c = cr.query(ContactsContract.Groups.CONTENT_URI, projection, whereStr,  whereArgs, null);
            Logger.d(TAG, "Listing Selected Group ship Only");
            // The cursor is closed only on the path where a row was found.
            if (c != null && c.moveToFirst()) {
                sGroup = c.getString(c.getColumnIndex(ContactsContract.Groups._ID));
                c.close();
            }
            else{
                Logger.d(TAG, "No Accounts");
            }
        }catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        super.SetAccount(type,name);
    }

    /**
     * Queues the inserts for one contact and may flush. It returns 20019 when a flush fails and 0
     * when an item was processed. It returns 1 when the item has no field list under key 10000. A
     * null item means no more input: isDone is forced on, so everything pending is written, and 0
     * is returned if that succeeds.
     */
    public int addNewItemFromAndroid(Item obj, boolean isDone) {
        mGroups.clear();
        int iRet = 1;
        if (obj == null )
        {
            isDone = true;
            iRet = 0;
        }else{

            // Only the first field's buffer under key 10000 is read, and it must hold the JSON
            // object for one contact.
            ArrayList<Field> fArray =obj.m_objFieldArray.get(10000);
            if (fArray != null) {

                String Content = fArray.get(0).m_strBuffer;
                try {
                    JSONObject jsObj = new JSONObject(Content);


                    // Flushing before the raw-contact insert is queued keeps a contact's rows in
                    // one list. No flush happens between putRawContactFromAndroid and the last put
                    // call, so iOrder stays a valid back-reference index.
                    if (operations.size() >= MAX_APPLYBATCH_OP_SIZE) {
                        Logger.d(TAG, "operations.size =" + operations.size());
                        // On a failed flush, this contact is not queued at all.
                        if (WriteData(0) == 20019) {
                            return 20019;
                        }

                    }
                    // The raw-contact insert must be queued first, because every call after it
                    // back-references the index it records in iOrder.
                    putRawContactFromAndroid(jsObj);
                    putStructuredNameFromAndroid(jsObj);
                    putPhotoFromAndroid(jsObj);
                    putNumberFromAndroid(jsObj);
                    putEmailFromAndroid(jsObj);
                    putWebsiteFromAndroid(jsObj);
                    putStructuredPostalFromAndroid(jsObj);
                    putImFromAndroid(jsObj);
                    putOrganizationFromAndroid(jsObj);
                    putEventFromAndroid(jsObj);

                    putNoteFromAndroid(jsObj);
                    putRelationFromAndroid(jsObj);
                    putNickNameFromAndroid(jsObj);
                    putBirthdayFromAndroid(jsObj);
                    putGroupsFromAndroid(jsObj);
                    putSipaddressFromAndroid(jsObj);
                    System.gc();
                } catch (Exception e) {

                    Logger.e(TAG, "addNewItemFromAndroid,Exception");
                    e.printStackTrace();
                }
                iRet = 0;
            }

        }
        // The flush after queuing writes a full batch, or writes everything left when the caller
        // marks this as the last item.
        if (operations.size() >= MAX_APPLYBATCH_OP_SIZE || isDone) {
            if (WriteData(0) == 20019)
                return 20019;
        }
        return iRet;
    }

    @Override
    public int getCounts() {
        int iRet = 0;

        return iRet;
    }


    @Override
    public int addnewItem(Item objItem, boolean isDone) {
        return 0;
    }
    /**
     * Queues the raw contact insert for the current account and records its position in iOrder. If
     * "starred" is missing it defaults to "0". A value there is read as its text form.
     */
    private boolean putRawContactFromAndroid(JSONObject rootObj) {
        boolean bRet = false;
        try {

            String sStarred;
            if (rootObj.has("starred"))
                sStarred = rootObj.getString("starred");
            else sStarred = "0";
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI);
            builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, sAccountType)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, sAccountName)
                    .withValue(ContactsContract.RawContacts.STARRED, sStarred)
                    .withValue(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, "");
            // The index is taken before the add, so it is exactly where this insert lands. With 12
            // operations pending, the raw contact goes to index 12 and every data row of this
            // contact back-references 12.
            iOrder = operations.size();
            operations.add(builder.build());

            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Merges every entry of the "structuredname" array into one ContentValues, so a later entry
     * overwrites keys set by an earlier one. It queues exactly one name row when the key exists,
     * even for an empty array, which gives a row holding only the MIME type. A value that is not a
     * string causes a ClassCastException, which is caught so that no name row is queued, and the
     * method still returns true.
     */
    private boolean putStructuredNameFromAndroid(JSONObject rootObj){
        try{
            if (rootObj.has("structuredname")) {
                JSONArray arrayObj = rootObj.getJSONArray("structuredname");
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName
                        .CONTENT_ITEM_TYPE);
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    if (obj.has("data1")) {
                        String sDisplayName = (String) obj.get("data1");
                        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, sDisplayName);
                    }
                    if (obj.has("data2")) {
                        String given =  (String) obj.get("data2");
                        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,given);
                    }
                    if (obj.has("data3")) {
                        String family =  (String) obj.get("data3");
                        values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,family);
                    }
                    if (obj.has("data4")) {
                        String prefix =  (String) obj.get("data4");
                        values.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, prefix);
                    }
                    if (obj.has("data5")) {
                        String middle =  (String) obj.get("data5");
                        values.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middle);
                    }

                    if (obj.has("data6")) {
                        String suffix =  (String) obj.get("data6");
                        values.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix);
                    }
                    if (obj.has("data7")) {
                        String phonetic1 =  (String) obj.get("data7");
                        values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,phonetic1);
                    }
                    if (obj.has("data8")) {
                        String phonetic2 =  (String) obj.get("data8");
                        values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,phonetic2);
                    }
                    if (obj.has("data9")) {
                        String phonetic3 =  (String) obj.get("data9");
                        values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,phonetic3);
                    }
                }
                ContentProviderOperation.Builder builder =  ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, iOrder)
                        .withValues(values);
                operations.add(builder.build());
            }
        }catch(Exception e){
            Logger.e(TAG, "putStructuredNameFromAndroid,Exception");
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Queues one phone row per "number" entry. The type, label and number variables live outside
     * the loop, so an entry that lacks a key reuses the previous entry's value. For example,
     * [{"data1":"1","data2":2},{"data1":"2"}] gives the second row type 2 as well.
     */
    private boolean putNumberFromAndroid(JSONObject rootObj){
        boolean bRet = false;
        int nType = 0;
        String sLabel = "";
        String sNumber = "";
        try {
            if (rootObj.has("number")) {
                JSONArray arrayObj = rootObj.getJSONArray("number");
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    if (obj.has("data2")) {
                        // The cast needs a JSON value that unboxes as Integer. A long or a decimal
                        // value throws ClassCastException, which ends the loop and makes the
                        // method return false. Rows already queued for earlier entries stay.
                        nType = (Integer) obj.get("data2");
                    }
                    if (obj.has("data3")) {
                        sLabel = (String) obj.get("data3");
                    }
                    if (obj.has("data1")) {
                        sNumber = (String) obj.get("data1");
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);

                    builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                    builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    builder.withValue(Phone.NUMBER, sNumber);
                    builder.withValue(Phone.TYPE, nType);
                    builder.withValue(Phone.LABEL, sLabel);
                    operations.add(builder.build());
                }
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putNumberFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Queues one email row per "email" entry, with the same carry-over of address, type and label
     * from the previous entry when a key is missing.
     */
    private boolean putEmailFromAndroid(JSONObject rootObj){
        boolean bRet = false;
        String sLabel = "";
        String sValue = "";
        int nType = 0;
        try{
            if (rootObj.has("email")) {
                JSONArray arrayObj = rootObj.getJSONArray("email");

                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    if (obj.has("data2")) {
                        nType = (Integer) obj.get("data2");
                    }

                    if (obj.has("data1")) {
                        sValue = (String) obj.get("data1");
                    }
                    if (obj.has("data3")) {
                        sLabel = (String) obj.get("data3");
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                    builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                    builder.withValue(Email.DATA, sValue);
                    builder.withValue(Email.TYPE, nType);
                    builder.withValue(Email.LABEL, sLabel);
                    operations.add(builder.build());
                }
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putEmailFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Queues one website row per "website" entry; URL, type and label carry over from the previous
     * entry when a key is missing.
     */
    private  boolean putWebsiteFromAndroid(JSONObject rootObj){
        boolean bRet = false;
        int nType = 0;
        String sLabel = "";
        String sUrl = "";
        try{
            if (rootObj.has("website")) {
                JSONArray arrayObj = rootObj.getJSONArray("website");
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    if (obj.has("data2")) {
                        nType = (Integer) obj.get("data2");
                    }

                    if (obj.has("data1")) {
                        sUrl = (String) obj.get("data1");
                    }
                    if (obj.has("data3")) {
                        sLabel = (String) obj.get("data3");
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                    builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                    builder.withValue(Website.LABEL, sLabel);
                    builder.withValue(Website.URL, sUrl);
                    builder.withValue(Website.TYPE, nType);
                    operations.add(builder.build());
                }
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putWebsiteFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Queues one IM row per "im" entry. The handle and label are read with getString, so a
     * non-string value is stored as its text, while the two integer fields still require Integer
     * values. All five values carry over from the previous entry when a key is missing.
     */
    private  boolean putImFromAndroid(JSONObject rootObj){
        boolean bRet = false;
        int nType = 0;
        String sData1 = "";
        String sLabel = "";
        String sData6 = "";
        int nData5 = 0;
        try{
            if (rootObj.has("im")) {
                JSONArray arrayObj = rootObj.getJSONArray("im");
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    if (obj.has("data2")) {
                        nType = (Integer) obj.get("data2");
                    }
                    if (obj.has("data5")) {
                        nData5 = (Integer) obj.get("data5");
                    }

                    if (obj.has("data1")) {
                        sData1 = obj.getString("data1");
                    }
                    if (obj.has("data3")) {
                        sLabel = obj.getString("data3");
                    }
                    if(obj.has("data6"))
                        sData6=obj.getString("data6");
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                    builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
                    builder.withValue(Im.DATA, sData1);
                    builder.withValue(Im.TYPE, nType);
                    builder.withValue(Im.PROTOCOL, nData5);
                    builder.withValue(Im.CUSTOM_PROTOCOL, sData6);
                    builder.withValue(Im.LABEL, sLabel);
                    operations.add(builder.build());
                }
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putImFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Builds a single postal row from all entries of "structuredpostal". Later entries overwrite
     * fields set by earlier ones on the same builder. The row is queued even when the array is
     * empty.
     */
    private boolean putStructuredPostalFromAndroid(JSONObject rootObj){
        boolean bRet = false;

        try{
            if (rootObj.has("structuredpostal")) {
                JSONArray arrayObj = rootObj.getJSONArray("structuredpostal");

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    if (obj.has("data2")) {
                        Integer nType = (Integer) obj.get("data2");
                        builder.withValue(StructuredPostal.TYPE, nType);
                    }
                    if (obj.has("data3")) {
                        String sData3 = (String) obj.get("data3");
                        builder.withValue(StructuredPostal.LABEL,sData3);
                    }
                    if (obj.has("data4")) {
                        String sData4 = (String) obj.get("data4");
                        builder.withValue(StructuredPostal.STREET, sData4);
                    }
                    if (obj.has("data5")) {
                        String sData5 = (String) obj.get("data5");
                        builder.withValue(StructuredPostal.POBOX,sData5);
                    }
                    if (obj.has("data6")) {
                        String sData6 = (String) obj.get("data6");
                        builder.withValue(StructuredPostal.NEIGHBORHOOD, sData6);
                    }
                    if (obj.has("data7")) {
                        String sData7 = (String) obj.get("data7");
                        builder.withValue(StructuredPostal.CITY,sData7);
                    }
                    if (obj.has("data8")) {
                        String sData8 = (String) obj.get("data8");
                        builder.withValue(StructuredPostal.REGION, sData8);
                    }
                    if (obj.has("data9")) {
                        String sData9 = (String) obj.get("data9");
                        builder.withValue(StructuredPostal.POSTCODE,sData9);
                    }
                    if (obj.has("data10")) {
                        String sData10 = (String) obj.get("data10");
                        builder.withValue(StructuredPostal.COUNTRY, sData10);
                    }
                }
                operations.add(builder.build());
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putStructuredPostalFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Queues one organization row per "organization" entry, each built afresh, so nothing carries
     * over between entries. The type defaults to TYPE_WORK unless data2 replaces it, since the
     * later withValue for the same key overrides the earlier one.
     */
    private boolean putOrganizationFromAndroid(JSONObject rootObj){
        boolean bRet = false;

        int nType = Organization.TYPE_WORK;
        try{
            if (rootObj.has("organization")) {

                JSONArray arrayObj = rootObj.getJSONArray("organization");
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                    builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                    builder.withValue(Organization.TYPE, nType);
                    if (obj.has("data1")) {
                        String sData1 = (String) obj.get("data1");
                        builder.withValue(Organization.COMPANY, sData1);
                    }
                    if (obj.has("data2")) {
                        Integer sData2 = (Integer) obj.get("data2");
                        builder.withValue(Organization.TYPE, sData2);
                    }
                    if (obj.has("data3")) {
                        String sData3 = (String) obj.get("data3");
                        builder.withValue(Organization.LABEL, sData3);
                    }
                    if (obj.has("data4")) {
                        String sData4 = (String) obj.get("data4");
                        builder.withValue(Organization.TITLE, sData4);
                    }
                    if (obj.has("data5")) {
                        String sData5 = (String) obj.get("data5");
                        builder.withValue(Organization.DEPARTMENT, sData5);
                    }
                    if (obj.has("data6")) {
                        String sData6 = (String) obj.get("data6");
                        builder.withValue(Organization.JOB_DESCRIPTION, sData6);
                    }
                    if (obj.has("data7")) {
                        String sData7 = (String) obj.get("data7");
                        builder.withValue(Organization.SYMBOL, sData7);
                    }
                    if (obj.has("data8")) {
                        String sData8 = (String) obj.get("data8");
                        builder.withValue(Organization.PHONETIC_NAME, sData8);
                    }
                    if (obj.has("data9")) {
                        String sData9 = (String) obj.get("data9");
                        builder.withValue(Organization.OFFICE_LOCATION, sData9);
                    }
                    operations.add(builder.build());
                }
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putOrganizationFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Queues one event row per "event" entry. Date, label and type carry over from the previous
     * entry when a key is missing.
     */
    private boolean putEventFromAndroid(JSONObject rootObj){
        boolean bRet = false;

        String sData = "";
        String sLabel = "";
        int nType = 0;
        try{
            if (rootObj.has("event")) {
                JSONArray arrayObj = rootObj.getJSONArray("event");
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    if (obj.has("data2")) {
                        nType = (Integer) obj.get("data2");
                    }
                    if (obj.has("data1")) {
                        sData = (String) obj.get("data1");
                    }
                    if (obj.has("data3")) {
                        sLabel = (String) obj.get("data3");
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                    builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
                    builder.withValue(Event.START_DATE, sData);
                    builder.withValue(Event.LABEL, sLabel);
                    builder.withValue(Event.TYPE, nType);
                    operations.add(builder.build());
                }
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putEventFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Queues one SIP row per "sipaddress" entry, with carry-over of address, type and label
     * between entries. It returns true even when an exception stops the loop.
     */
    private  boolean putSipaddressFromAndroid(JSONObject rootObj){
        String sLabel = "";
        int nType = 0;
        String sSip = "";
        try{
            if (rootObj.has("sipaddress")) {
                JSONArray arrayObj = rootObj.getJSONArray("sipaddress");
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    if (obj.has("data2")) {
                        nType = (Integer) obj.get("data2");
                    }
                    if (obj.has("data3")) {
                        sLabel = (String) obj.get("data3");
                    }
                    if (obj.has("data1")) {
                        sSip = (String) obj.get("data1");
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                    builder.withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
                    builder.withValue(SipAddress.TYPE, nType);
                    builder.withValue(SipAddress.LABEL, sLabel);
                    builder.withValue(SipAddress.SIP_ADDRESS, sSip);
                    operations.add(builder.build());
                }
            }
        }catch(Exception e){
            Logger.e(TAG, "putSipaddressFromAndroid,Exception");
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Reads a single top-level "Note" string and queues one note row for it. A non-string value
     * throws ClassCastException, and the method then returns false.
     */
    private boolean putNoteFromAndroid(JSONObject rootObj){
        boolean bRet = false;
        String sNote = "";
        try{
            if (rootObj.has("Note")) {
                sNote = (String) rootObj.get("Note");
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
                builder.withValue(Note.NOTE, sNote);
                operations.add(builder.build());
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putNoteFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }


    /**
     * Queues one relation row per "relation" entry. Type and name carry over from the previous
     * entry when a key is missing.
     */
    private boolean putRelationFromAndroid(JSONObject rootObj){
        boolean bRet = false;

        int nType = 0;
        String sData = "";
        try{
            if (rootObj.has("relation")) {
                JSONArray arrayObj = rootObj.getJSONArray("relation");
                for (int i = 0; i < arrayObj.length(); i++) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                    builder.withValue(Data.MIMETYPE, Relation.CONTENT_ITEM_TYPE);
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    if (obj.has("data2")) {
                        nType = (Integer) obj.get("data2");
                    }
                    if (obj.has("data1")) {
                        sData = (String) obj.get("data1");
                    }
                    builder.withValue(Relation.TYPE, nType);
                    builder.withValue(Relation.NAME, sData);
                    operations.add(builder.build());
                }
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putRelationFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Queues one nickname row from the top-level "Nickname" string, always with type 0.
     */
    private boolean putNickNameFromAndroid(JSONObject rootObj){
        boolean bRet = false;

        String sData = "";
        try{
            if (rootObj.has("Nickname")) {
                sData = (String) rootObj.get("Nickname");
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                builder.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
                builder.withValue(Nickname.NAME, sData);
                builder.withValue(Nickname.TYPE, 0);
                operations.add(builder.build());
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putNickNameFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Queues an event row of type TYPE_BIRTHDAY from the top-level "Birthday" string. This is in
     * addition to any rows from the "event" array, so the same birthday can appear twice.
     */
    private boolean putBirthdayFromAndroid(JSONObject rootObj){
        boolean bRet = false;

        String sBirthday = "";
        try{
            if(rootObj.has("Birthday")){
                sBirthday =(String) rootObj.get("Birthday");

                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                builder.withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                builder.withValue(CommonDataKinds.Event.START_DATE, sBirthday);
                builder.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY);
                operations.add(builder.build());
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putNickNameFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Decodes the top-level "Photo" value from Base64 and queues a photo row marked as the
     * super-primary photo. Input that is not valid Base64 throws IllegalArgumentException, which
     * is caught and returns false. Input that decodes to zero bytes queues nothing.
     */
    private boolean putPhotoFromAndroid(JSONObject rootObj){
        boolean bRet = false;
        String sPhoto = "";
        byte[] data = {};
        try{
            if(rootObj.has("Photo")){
                sPhoto =(String) rootObj.get("Photo");
                data = Base64.decode(sPhoto, Base64.DEFAULT);

                if( data != null && data.length > 0){
                    ContentValues values = new ContentValues();
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                    values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                    values.put(Photo.IS_SUPER_PRIMARY, 1);
                    values.put(Photo.PHOTO, data);
                    builder.withValues(values);
                    operations.add(builder.build());
                }
            }
            bRet = true;
        }catch(Exception e){
            Logger.e(TAG, "putPhotoFromAndroid,Exception");
        }
        return bRet;
    }
    /**
     * Resolves each "groups" entry's title to a group row ID, creating the group when no match
     * exists, and adds one membership row per ID found. The title variable carries over between
     * entries, so an entry without "title" reuses the previous entry's title. A first entry
     * without a title is skipped. The same title listed twice gives two membership rows.
     */
    private boolean putGroupsFromAndroid(JSONObject rootObj){
        boolean bRet = false;
        String sTitle = "";
        String sGroupsID = "";
        try{
            if(rootObj.has("groups")){
                JSONArray arrayObj = rootObj.getJSONArray("groups");
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = (JSONObject) arrayObj.get(i);
                    if (obj.has("title")){
                        sTitle = (String) obj.get("title");
                    }
                    if(sTitle.length() == 0){
                        Logger.e(TAG, "putGroupsFromAndroid,cannot get the group's title");
                        continue;
                    }
                    // GetGroupID returns "" when no group matches, but null when its query throws.
                    // A null makes the length call below throw, and the outer catch then returns
                    // false with no membership rows queued.
                    sGroupsID = GetGroupID(sTitle);
                    if(sGroupsID.length() == 0 ){
                        // After creating the group, it is looked up again to get the new row ID.
                        // If the lookup still finds nothing, the title is left out of mGroups.
                        if(CreateGroup(sTitle ) )
                            sGroupsID = GetGroupID(sTitle);
                        else{
                            Logger.e(TAG, "putGroupsFromAndroid,create group id failed");
                        }
                    }
                    if(sGroupsID.length() > 0){
                        mGroups.add(sGroupsID);
                    }
                }
            }
            bRet = true;
            try {
                // Membership rows are queued only after every title is resolved. mGroups holds
                // just this contact's IDs, since it was cleared when the item started.
                for (int i = 0; i < mGroups.size() ; i++) {
                    sGroupsID = mGroups.get(i);
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
                    builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                    builder.withValue(GroupMembership.GROUP_ROW_ID, sGroupsID);
                    operations.add(builder.build());
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Returns the title of the group with the given _ID that is visible, not deleted, and belongs
     * to the current account type or "DeviceOnly". It returns null when no row matches, or when
     * the query fails or gives a null cursor.
     */
    private String GetGroupTitle(String Id) {
        try {
            Cursor csr;
            Uri uri = ContactsContract.Groups.CONTENT_URI;
            String[] projection = new String[] {ContactsContract.Groups.TITLE };
            String whereClause = ContactsContract.Groups._ID + "=? and " + ContactsContract.Groups.DELETED +"=? and "+ContactsContract.Groups.GROUP_VISIBLE +"=? and ("+ContactsContract.Groups.ACCOUNT_TYPE +
                    "=? or "+ContactsContract.Groups.ACCOUNT_TYPE +"=?)";
            String[] whereArg = new String[] { Id, "0", "1",sAccountType, "DeviceOnly"};
            csr = cr.query(uri, projection, whereClause, whereArg, null);
            String sTitle = null;
            if (csr.getCount() > 0){
                csr.moveToFirst();
                sTitle = csr.getString(0);
                csr.close();
            }
            System.gc();
            return sTitle;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the _ID of the first visible, non-deleted group with this exact title under the
     * current account type or "DeviceOnly". It returns "" when none matches and null when the
     * query throws.
     */
    private String GetGroupID(String sTitle) {
        try {

            Cursor csr;
            Uri uri = ContactsContract.Groups.CONTENT_URI;
            String[] projection = new String[] { ContactsContract.Groups._ID };
            String whereClause = ContactsContract.Groups.TITLE + "=? and " +
                    ContactsContract.Groups.DELETED +"=? and " +
                    ContactsContract.Groups.GROUP_VISIBLE +  "=? and ("+ContactsContract.Groups.ACCOUNT_TYPE + "=? or "+ContactsContract.Groups.ACCOUNT_TYPE +"=?)";
            String[] whereArg = new String[] { sTitle, "0", "1", this.sAccountType, "DeviceOnly"};
            csr = cr.query(uri, projection, whereClause, whereArg, null);
            String sGroupID = "";
            if (csr.getCount() > 0){
                csr.moveToFirst();
                sGroupID = csr.getString(0);
                csr.close();
            }
            System.gc();
            return sGroupID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Inserts a group for the current account, with the title also stored as its notes. It returns
     * true whenever insert returns without throwing, whatever Uri it gives back.
     */
    private boolean CreateGroup(String sTitle){
        try{
            Uri groupsUri = ContactsContract.Groups.CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Groups.ACCOUNT_NAME,this.sAccountName);
            values.put(ContactsContract.Groups.ACCOUNT_TYPE,this.sAccountType);
            values.put(ContactsContract.Groups.TITLE,sTitle);
            values.put(ContactsContract.Groups.NOTES,sTitle);
            cr.insert(groupsUri, values);

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

}
