/*
 * Reads the device's contacts one raw contact at a time and fills a caller-supplied JSONObject for
 * each. The constructor maps four keys to content-provider URIs and builds a selection that keeps
 * only non-deleted raw contacts of the configured phone account. InitRead opens a raw-contacts
 * cursor with that selection. Each ReadItem call reads the row under that cursor, queries the
 * row's Data entries and dispatches each entry by MIME type into per-kind arrays or direct keys,
 * adds a custom ringtone looked up by aggregate contact id, then advances the cursor. The per-kind
 * arrays and mJSONObject are instance state rebuilt per item, so reads must not overlap, and
 * UnInitRead closes the cursor when done.
 */
package com.galmezo.pim.read;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import com.quanonix.adtres.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contact reader built on BasePimRead's shared cursor, resolver, URI map, query condition and
 * bNoRecord flag; it fills those in for the phone book.
 */
public class FDPhoneBookRead extends BasePimRead {
    /**
     * Keys into mUriMap; the constructor binds each one to a ContactsContract URI, and the query
     * methods look URIs up only through these keys.
     */
    private final static String Uri_RawContacts      = "raw_contacts";
    private final static String Uri_ContactsData    = "contacts_data";
    private final static String Uri_Contacts        = "contacts"; //custom ringtone
    private final static String Uri_ContactsGroup   = "contacts_group"; //group title
    

    /**
     * Each array collects one JSONObject per Data row of its kind for the current contact.
     * ReadOneItem recreates all of them before every item, and ReadContactInfo adds each to
     * mJSONObject only when it is non-empty.
     */
    private JSONArray jsonArray_StructuredName      = null;
    private JSONArray jsonArray_email               = null;
    private JSONArray jsonArray_number              = null;
    private JSONArray jsonArray_im                  = null;
    private JSONArray jsonArray_website             = null;
    private JSONArray jsonArray_organization        = null;
    private JSONArray jsonArray_structuredPostal    = null;
    private JSONArray jsonArray_event               = null;
    private JSONArray jsonArray_sipaddress          = null;
    private JSONArray jsonArray_groups              = null;

    /**
     * Order matters here: the URI map and the native-contacts default condition are set before
     * account setup, so both stay in place even if that setup fails.
     */
    public FDPhoneBookRead(Context inContext) {
        super(inContext);
        TAG = "FDPhoneBookRead";
        mUriMap.put(Uri_RawContacts, RawContacts.CONTENT_URI);
        mUriMap.put(Uri_ContactsData, Data.CONTENT_URI);
        mUriMap.put(Uri_Contacts, Contacts.CONTENT_URI);
        mUriMap.put(Uri_ContactsGroup, Groups.CONTENT_URI);
        
        //By default the condition selects native contacts (no account type)
        mQueryCondition = mAccountUtil.GetPhoneBookAccountTypeTag() + " is null" + " and " + RawContacts.DELETED + " = "+ "0";
        
        // On failure the constructor returns early, keeping the default condition and leaving
        // sAccountName and sAccountType unassigned.
        if (true != mAccountUtil.InitPhoneAccount(inContext, 0)) {
            Logger.e(TAG, "Init phone account failed!");
            return;
        }
        sAccountName    = mAccountUtil.GetPhoneAccountName();
        sAccountType    = mAccountUtil.GetPhoneAccountType();
        //filter raw contacts by the phone account type unless it is the native one
        if(!mAccountUtil.GetPhoneAccountType().equalsIgnoreCase("native")) {
            // For a non-native account type T, the condition becomes "<type tag> = 'T' and deleted
            // = 0", replacing the "is null" test used for native contacts.
            mQueryCondition = mAccountUtil.GetPhoneBookAccountTypeTag() + " = '" 
                    + mAccountUtil.GetPhoneAccountType() + "'"
                    + " and " 
                    + RawContacts.DELETED + " = "+ "0";
        }
        Logger.d(TAG, "" + mQueryCondition);
    }

    /**
     * description : init PhoneBook read
     * @return int : 0/Success, 1/Failed.
     */
    @Override
    public int InitRead() {
        int iRet = 0;
        try {
            // ReadOneItem reads these three columns by name, so the projection must keep all of
            // them.
            String[] column = new String[] {RawContacts._ID, RawContacts.CONTACT_ID, Data.STARRED};
            Logger.d(TAG, "Cursor open.");
            mCursor = mContentResolver.query(mUriMap.get(Uri_RawContacts), column, mQueryCondition,
                    null, null);
            // Positions the cursor on the first raw contact so that the first ReadOneItem call
            // reads that row.
            mCursor.moveToFirst();
        } catch (Exception e) {
            Logger.e(TAG, "Query PhoneBook failed.");
            e.printStackTrace();
            if (mCursor != null) {
                if (!mCursor.isClosed()) {
                    mCursor.close();
                    mCursor = null;
                }
            }
            Logger.d(TAG, "Cursor close.");
            iRet = 1;
        }
        return iRet;
    }

    /**
     * description : uninit PhoneBook read
     * @return int : 0/Success,1/Failed.
     */
    @Override
    public int UnInitRead() {
        // The URI entries are added only in the constructor, so InitRead does not restore them
        // after this clear.
        mUriMap.clear();
        if (mCursor != null) {
            if (!mCursor.isClosed()) {
                mCursor.close();
                mCursor = null;
            }
        }
        Logger.d(TAG, "Cursor close.");
        // Always reports success, whether or not a cursor was open.
        return 0;
    }

    /**
     * description : read the current contact into the given object
     * @param inJSONObject
     * @return int : 0/Success,1/Failed.
     */
    @Override
    public int ReadItem(JSONObject inJSONObject) {
        // The caller's object becomes mJSONObject, which every parse method writes into directly.
        // Only a null argument gives 1; the result of ReadOneItem is not checked, so 0 is returned
        // even when the records have run out.
        Logger.d(TAG, "ReadItem in");
        int iRet = 0;
        if (inJSONObject != null) {
            mJSONObject = inJSONObject;
            ReadOneItem();
            iRet = 0;
        } else {
            iRet = 1;
        }
        Logger.d(TAG, "ReadItem out");
        return iRet;
    } // public int ReadItem()

    /**
     * description : read the contact at the cursor position and advance the cursor
     * @return int : 0
     */
    @Override
    protected int ReadOneItem() {
        // Reads the raw contact under mCursor into mJSONObject and then moves one row forward. The
        // starred flag, id and Data-row fields are taken from the current row, and the ringtone
        // comes from its aggregate contact.
        Logger.d(TAG, "ReadOneItem in");
        String strUId = null;
        String strStarred = null;
        try {
            // Fresh arrays for every item keep one contact's rows out of the next contact's
            // output.
            jsonArray_StructuredName    = new JSONArray();
            jsonArray_email             = new JSONArray();
            jsonArray_number            = new JSONArray();
            jsonArray_im                = new JSONArray();
            jsonArray_website           = new JSONArray();
            jsonArray_organization      = new JSONArray();
            jsonArray_structuredPostal  = new JSONArray();
            jsonArray_event             = new JSONArray();
            jsonArray_sipaddress        = new JSONArray();
            jsonArray_groups            = new JSONArray();
            // bNoRecord is set once moveToNext runs past the last row. Returning 0 here still runs
            // the finally block, which calls moveToNext again and leaves bNoRecord true.
            if (!bNoRecord) {
                strUId = mCursor.getString(mCursor.getColumnIndex(RawContacts._ID));
                strStarred = mCursor.getString(mCursor.getColumnIndex(Data.STARRED));
                // The starred value is stored as a string, for example "1", and only when it is
                // non-empty.
                if(strStarred.length() > 0) {
                    mJSONObject.put("starred", strStarred);
                }
                Logger.d(TAG, "read current Contact ID : " + strUId);
                // ReadContactInfo is keyed by the raw contact's _ID, and ParseRingtone by its
                // CONTACT_ID, because the custom ringtone lives on the aggregate contact.
                if (null != strUId) {
                    mJSONObject.put("id", strUId);
                    ReadContactInfo(strUId);
                    //parse ringtone
                    ParseRingtone(mCursor.getString(mCursor.getColumnIndex(RawContacts.CONTACT_ID)));
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            Logger.e(TAG, "ReadOneItem(),Exception");
            e.printStackTrace();
        } finally {
            // The cursor advances in finally, so every call consumes exactly one row even when
            // reading that row throws.
            if(!mCursor.moveToNext()) {
                bNoRecord = true;
            }
        }
        Logger.d(TAG, "ReadOneItem out");
        return 0;
    } // protected int ReadOneItem()

    /**
     * description :
     * @param   strUId raw contact id, such as "1"
     * @return int : 0/Success,1/Failed.
     */
    private int ReadContactInfo(String strUId) {
        // Loads every Data row of one raw contact and turns each row into JSON. The per-kind
        // arrays are then attached to mJSONObject under fixed keys.
        Logger.d(TAG, "strUid : " + strUId);
        Logger.d(TAG, "ReadContactInfo in");
        // The id comes straight from the raw-contacts _ID column, so the selection reads like
        // "raw_contact_id = 1".
        String selection = Data.RAW_CONTACT_ID + " = " + strUId;
        Cursor inCursor = null;
        int iRet = 0;
        try {
            Logger.d(TAG, "Cursor(Contact data) open");
            // A null projection returns all columns, which the parse methods need because they
            // read MIMETYPE and DATA1 to DATA15 by name.
            inCursor = mContentResolver.query(mUriMap.get(Uri_ContactsData), null, selection, null, null);
            // Results from ParseCursor are ignored, so one bad row does not stop the remaining
            // rows from being parsed.
            if (inCursor != null && inCursor.moveToFirst()) {
                do {
                    ParseCursor(inCursor);
                } while (inCursor.moveToNext());
            }
            // Only non-empty arrays are attached. A contact with no rows of a kind gets no key at
            // all, rather than an empty array.
            if(jsonArray_StructuredName.length() > 0 ) {
                mJSONObject.put("structuredname", jsonArray_StructuredName);
            }
            if(jsonArray_number.length() > 0 ) {
                mJSONObject.put("number", jsonArray_number);
            }
            if(jsonArray_structuredPostal.length() > 0 ) {
                mJSONObject.put("structuredpostal", jsonArray_structuredPostal);
            }
            if(jsonArray_email.length() > 0 ) {
                mJSONObject.put("email", jsonArray_email);
            }
            if(jsonArray_website.length() > 0 ) {
                mJSONObject.put("website", jsonArray_website);
            }
            if(jsonArray_im.length() > 0 ) {
                mJSONObject.put("im", jsonArray_im);
            }
            if(jsonArray_organization.length() > 0 ) {
                mJSONObject.put("organization", jsonArray_organization);
            }
            if(jsonArray_event.length() > 0 ) {
                mJSONObject.put("event", jsonArray_event);
            }
            if(jsonArray_sipaddress.length() > 0 ) {
                mJSONObject.put("sipaddress", jsonArray_sipaddress);
            }
            if(jsonArray_groups.length() > 0) {
                mJSONObject.put("groups", jsonArray_groups);
            }
        } catch (Exception e) {
            Logger.e(TAG, "ReadContactInfo exception.");
            e.printStackTrace();
            iRet = 1;
        } finally {
            // Closing in finally releases the Data cursor on both the success path and the failure
            // path.
            if (inCursor != null) {
                if (!inCursor.isClosed()) {
                    inCursor.close();
                }
            }
            Logger.d(TAG, "Cursor(Contact data) close");
        }
        Logger.d(TAG, "ReadContactInfo out");
        return iRet;
    }// private int ReadContactInfo(String strUId)

    /**
     * description :
     * @param strUId contact id used to look up the custom ringtone
     * @return int : 0/Success,1/Failed.
     */
    private int ParseRingtone(String strUId) {
        // Looks up the aggregate contact's CUSTOM_RINGTONE. The value is stored under
        // "custom_ringtone" only when it exists and is non-empty.
        Logger.d(TAG, "ParseRingtone in");
        String[] projection = new String[] {
            Contacts.CUSTOM_RINGTONE,
        };
        // The aggregate contact id of the raw contact read from the raw_contacts cursor is matched
        // here against the Contacts table's _ID.
        String selection = Contacts._ID + "=" + strUId;
        Cursor inCursor = null;
        try {
            Logger.d(TAG, "Cursor(Ringtone) open");
            inCursor = mContentResolver.query(mUriMap.get(Uri_Contacts), projection, selection, null, null);
            // The empty default means that no match adds nothing. The null check covers a matching
            // contact whose ringtone column is NULL.
            String title = "";
            if (inCursor != null && inCursor.moveToFirst()) {
                title = inCursor.getString(0);
            }
            if (title != null && title.length() > 0) {
                Logger.d(TAG, "ParseRingtone(),custom_ringtone," + title);
                mJSONObject.put("custom_ringtone", title);
            }
        } catch (Exception e) {
            Logger.e(TAG, "ParseRingtone(),Exception");
            e.printStackTrace();
            // Returning from catch still runs the finally block below, so the cursor is closed on
            // this path too.
            return 1;
        } finally {
            if (inCursor != null) {
                if (!inCursor.isClosed()) {
                    inCursor.close();
                }
            }
            Logger.d(TAG, "Cursor(Ringtone) close");
        }
        return 0;
    }//private int ParseRingtone(String strUId)

    /**
     * description :
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParseCursor(Cursor inCursor) {
        // Routes one Data row to its parser by MIME type. Rows of any unlisted type are skipped
        // with result 0, and a null cursor also returns 0.
        Logger.d(TAG, "ParseCursor in.");
        int iResultCode = 0;
        if (inCursor == null) {
            return 0;
        }
        // The placeholder only reaches the exit log, and only when reading the MIME type throws.
        String strMimeType = "default";
        try {

            // A NULL MIME type makes the equals call below throw. The catch turns that into result
            // 1 for this row only.
            strMimeType = inCursor.getString(inCursor.getColumnIndex(Data.MIMETYPE));

            // The literals match the CONTENT_ITEM_TYPE values of ContactsContract.CommonDataKinds,
            // so each branch handles the row layout of that data kind.
            if (strMimeType.equals("vnd.android.cursor.item/name")) {
                iResultCode = ParseStructuredName(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/postal-address_v2")) {
                iResultCode = ParseStructuredPostal(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/nickname")) {
                iResultCode = ParseNickname(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/note")) {
                iResultCode = ParseNote(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/email_v2")) {
                iResultCode = ParseEmail(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/website")) {
                iResultCode = ParseWebsite(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/phone_v2")) {
                iResultCode = ParseNumber(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/im")) {
                iResultCode = ParseIM(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/organization")) {
                iResultCode = ParseOrganization(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/contact_event")) {
                iResultCode = ParseEvent(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/photo")) {
                // The photo, nickname and note are written straight into mJSONObject rather than
                // into an array, so a later row of the same type replaces the earlier value; the
                // nickname goes under its own "nickname" key, the note under "data1".
                iResultCode = ParsePhoto(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/sip_address")) {
                iResultCode = ParseSipAddress(inCursor);
            } else if (strMimeType.equals("vnd.android.cursor.item/group_membership")) {
                iResultCode = ParseGroups(inCursor);
            }
        } catch (Exception e) {
            Logger.e(TAG, "ParseCursor failed.");
            e.printStackTrace();
            iResultCode = 1;
        }
        Logger.d(TAG, "ParseCursor out, MimeType: " + strMimeType);
        return iResultCode;
    }// private int ParseCursor(Cursor in)

    /**
     * description :
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParseStructuredName(Cursor inCursor) {
        // Copies DATA1 to DATA9 of a name row as strings into one object, which is appended to the
        // structured-name array; the keys mirror the column names.
        Logger.d(TAG, "ParseStructuredName in");
        int iRet = 0;
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put with a null value removes the key, so NULL columns are simply absent
            // from the object instead of being stored as null.
            jsonObject.put("data1", inCursor.getString(inCursor.getColumnIndex(Data.DATA1)));
            jsonObject.put("data2", inCursor.getString(inCursor.getColumnIndex(Data.DATA2)));
            jsonObject.put("data3", inCursor.getString(inCursor.getColumnIndex(Data.DATA3)));
            jsonObject.put("data4", inCursor.getString(inCursor.getColumnIndex(Data.DATA4)));
            jsonObject.put("data5", inCursor.getString(inCursor.getColumnIndex(Data.DATA5)));
            jsonObject.put("data6", inCursor.getString(inCursor.getColumnIndex(Data.DATA6)));
            jsonObject.put("data7", inCursor.getString(inCursor.getColumnIndex(Data.DATA7)));
            jsonObject.put("data8", inCursor.getString(inCursor.getColumnIndex(Data.DATA8)));
            jsonObject.put("data9", inCursor.getString(inCursor.getColumnIndex(Data.DATA9)));
            jsonArray_StructuredName.put(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, "ParseStructuredName failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseStructuredName out");
        return iRet;
    }// private int ParseStructuredName(Cursor in)

    /**
     * description :
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParseNickname(Cursor inCursor) {
        // Unlike most kinds, the nickname object is put directly under "nickname". DATA2 is read
        // with getInt, so it is stored as a number rather than a string.
        Logger.d(TAG, "ParseNickname in");
        int iRet = 0;
        try {
            String data1 = inCursor.getString(inCursor.getColumnIndex(Data.DATA1));
            int data2 = inCursor.getInt(inCursor.getColumnIndex(Data.DATA2));
            String data3 = inCursor.getString(inCursor.getColumnIndex(Data.DATA3));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data1", data1);
            jsonObject.put("data2", data2);
            jsonObject.put("data3", data3);
            mJSONObject.put("nickname", jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, "ParseNickname failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseNickname out");
        return iRet;
    }// private int ParseNickname(Cursor in)

    /**
     * description :
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParseNumber(Cursor inCursor) {
        // Uses the common ContactsContract layout: DATA1 is the value, DATA2 the type code (read
        // as int) and DATA3 the custom label. The row is appended to the number array.
        Logger.d(TAG, "ParseNumber in");
        int iRet = 0;
        try {
            int data2 = inCursor.getInt(inCursor.getColumnIndex(Data.DATA2));
            String data1 = inCursor.getString(inCursor.getColumnIndex(Data.DATA1));
            String data3 = inCursor.getString(inCursor.getColumnIndex(Data.DATA3));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data2", data2);
            jsonObject.put("data1", data1);
            jsonObject.put("data3", data3);
            jsonArray_number.put(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, "ParseNumber failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseNumber out");
        return iRet;
    }// private int ParseNumber(Cursor in)

    /**
     * description :
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParseEmail(Cursor inCursor) {
        // Same three-column layout as ParseNumber, with value, int type and label; each email row
        // is appended to the email array.
        Logger.d(TAG, "ParseEmail in");
        int iRet = 0;
        try {
            int data2 = inCursor.getInt(inCursor.getColumnIndex(Data.DATA2));
            String data1 = inCursor.getString(inCursor.getColumnIndex(Data.DATA1));
            String data3 = inCursor.getString(inCursor.getColumnIndex(Data.DATA3));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data2", data2);
            jsonObject.put("data1", data1);
            jsonObject.put("data3", data3);
            jsonArray_email.put(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, "ParseEmail failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseEmail out");
        return iRet;
    }// private int ParseEmail(Cursor in)

    /**
     * description :
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParseIM(Cursor inCursor) {
        // Uses the three-column layout plus DATA5, the protocol code read as int, and DATA6, the
        // custom protocol name.
        Logger.d(TAG, "ParseIM in");
        int iRet = 0;
        try {
            int data5 = inCursor.getInt(inCursor.getColumnIndex(Data.DATA5));
            String data1 = inCursor.getString(inCursor.getColumnIndex(Data.DATA1));
            int data2 = inCursor.getInt(inCursor.getColumnIndex(Data.DATA2));
            String data3 = inCursor.getString(inCursor.getColumnIndex(Data.DATA3));
            String data6 = inCursor.getString(inCursor.getColumnIndex(Data.DATA6));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data5", data5);
            jsonObject.put("data1", data1);
            jsonObject.put("data2", data2);
            jsonObject.put("data3", data3);
            jsonObject.put("data6", data6);
            jsonArray_im.put(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, "ParseIM failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseIM out");
        return iRet;
    }// private int ParseIM(Cursor in)

    /**
     * description :
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParseWebsite(Cursor inCursor) {
        // Same value, int type and label layout as the other typed kinds; each website row is
        // appended to the website array.
        Logger.d(TAG, "ParseWebsite in");
        int iRet = 0;
        try {
            int data2 = inCursor.getInt(inCursor.getColumnIndex(Data.DATA2));
            String data1 = inCursor.getString(inCursor.getColumnIndex(Data.DATA1));
            String data3 = inCursor.getString(inCursor.getColumnIndex(Data.DATA3));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data2", data2);
            jsonObject.put("data1", data1);
            jsonObject.put("data3", data3);
            jsonArray_website.put(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, "ParseWebsite failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseWebsite out");
        return iRet;
    }// private int ParseWebsite(Cursor in)

    /**
     * description :
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParseOrganization(Cursor inCursor) {
        // Copies DATA1 to DATA10 of an organization row. DATA2, the type, is read as int and the
        // rest as strings, and the result is appended to the organization array.
        Logger.d(TAG, "ParseOrganization in");
        int iRet = 0;
        try {
            String data1  = inCursor.getString(inCursor.getColumnIndex(Data.DATA1));
            int data2     = inCursor.getInt(inCursor.getColumnIndex(Data.DATA2));
            String data3  = inCursor.getString(inCursor.getColumnIndex(Data.DATA3));
            String data4  = inCursor.getString(inCursor.getColumnIndex(Data.DATA4));
            String data5  = inCursor.getString(inCursor.getColumnIndex(Data.DATA5));
            String data6  = inCursor.getString(inCursor.getColumnIndex(Data.DATA6));
            String data7  = inCursor.getString(inCursor.getColumnIndex(Data.DATA7));
            String data8  = inCursor.getString(inCursor.getColumnIndex(Data.DATA8));
            String data9  = inCursor.getString(inCursor.getColumnIndex(Data.DATA9));
            String data10 = inCursor.getString(inCursor.getColumnIndex(Data.DATA10));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data1", data1);
            jsonObject.put("data2", data2);
            jsonObject.put("data3", data3);
            jsonObject.put("data4", data4);
            jsonObject.put("data5", data5);
            jsonObject.put("data6", data6);
            jsonObject.put("data7", data7);
            jsonObject.put("data8", data8);
            jsonObject.put("data9", data9);
            jsonObject.put("data10", data10);

            jsonArray_organization.put(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, "ParseOrganization failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseOrganization out");
        return iRet;
    }// private int ParseOrganization(Cursor in)

    /**
     * description :
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParseStructuredPostal(Cursor inCursor) {
        // Copies DATA2 to DATA10 of a postal row. DATA2 is read as int, and DATA1 is not read, so
        // the JSON object has no "data1" key.
        Logger.d(TAG, "ParseStructuredPostal in");
        int iRet = 0;
        try {
            int data2 = inCursor.getInt(inCursor.getColumnIndex(Data.DATA2));
            String data3 = inCursor.getString(inCursor.getColumnIndex(Data.DATA3));
            String data4 = inCursor.getString(inCursor.getColumnIndex(Data.DATA4));
            String data5 = inCursor.getString(inCursor.getColumnIndex(Data.DATA5));
            String data6 = inCursor.getString(inCursor.getColumnIndex(Data.DATA6));
            String data7 = inCursor.getString(inCursor.getColumnIndex(Data.DATA7));
            String data8 = inCursor.getString(inCursor.getColumnIndex(Data.DATA8));
            String data9 = inCursor.getString(inCursor.getColumnIndex(Data.DATA9));
            String data10 = inCursor.getString(inCursor.getColumnIndex(Data.DATA10));

            JSONObject jsonObject   = new JSONObject();
            jsonObject.put("data2", data2);
            jsonObject.put("data3", data3);
            jsonObject.put("data4", data4);
            jsonObject.put("data5", data5);
            jsonObject.put("data6", data6);
            jsonObject.put("data7", data7);
            jsonObject.put("data8", data8);
            jsonObject.put("data9", data9);
            jsonObject.put("data10", data10);

            jsonArray_structuredPostal.put(jsonObject);

        } catch (Exception e) {
            Logger.e(TAG, "ParseStructuredPostal failed.");
            e.printStackTrace();
            iRet = 1;
        }//try
        Logger.d(TAG, "ParseStructuredPostal out");
        return iRet;
    }//private int ParseStructuredPostal(Cursor in)

    /**
     * description :
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParseEvent(Cursor inCursor) {
        // Same value, int type and label layout; each event row is appended to the event array.
        Logger.d(TAG, "ParseEvent in");
        int iRet = 0;
        try {
            int data2     = inCursor.getInt(inCursor.getColumnIndex(Data.DATA2));
            String data1  = inCursor.getString(inCursor.getColumnIndex(Data.DATA1));
            String data3  = inCursor.getString(inCursor.getColumnIndex(Data.DATA3));
            JSONObject jsonObject   = new JSONObject();
            jsonObject.put("data2", data2);
            jsonObject.put("data1", data1);
            jsonObject.put("data3", data3);
            jsonArray_event.put(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, "ParseEvent failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseEvent out");
        return iRet;
    }// private int ParseEvent(Cursor in)

    /**
     * description : store the photo as Base64 text
     * @param inCursor
     * @return int : 0/Success,1/Failed.
     */
    private int ParsePhoto(Cursor inCursor) {
        // Takes the photo blob from DATA15 and stores it as Base64 text under the top-level
        // "data15" key. A null or zero-length blob adds nothing.
        Logger.d(TAG, "ParsePhoto in");
        int iRet = 0;
        try {
            String photoValue = null;
            byte[] bytes = null;
            bytes = inCursor.getBlob(inCursor.getColumnIndex(Data.DATA15));
            if (bytes != null) {
                if (bytes.length > 0) {
                    // Base64.DEFAULT inserts line breaks into long output, so the stored string
                    // contains newlines.
                    photoValue = Base64.encodeToString(bytes, Base64.DEFAULT);
                    mJSONObject.put("data15", photoValue);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "ParsePhoto failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParsePhoto out");
        return iRet;
    }

    /**
     * description:
     * @param inCursor
     * @return int : 0 for normal
     */
    private int ParseSipAddress(Cursor inCursor) {
        // Same value, int type and label layout; each SIP address row is appended to the
        // sipaddress array.
        Logger.d(TAG, "ParseSipAddress in");
        int iRet = 0;
        try {
            int data2 = inCursor.getInt(inCursor.getColumnIndex(Data.DATA2));
            String data3 = inCursor.getString(inCursor.getColumnIndex(Data.DATA3));
            String data1 = inCursor.getString(inCursor.getColumnIndex(Data.DATA1));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data2", data2);
            jsonObject.put("data3", data3);
            jsonObject.put("data1", data1);
            jsonArray_sipaddress.put(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, "ParseSipAddress failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseSipAddress out");
        return iRet;
    }

    /**
     * description:
     * @param inCursor
     * @return int : 0 for normal
     */
    private int ParseNote(Cursor inCursor) {
        // A null or empty note is skipped. It therefore neither adds a key nor clears a note
        // stored from an earlier row.
        Logger.d(TAG, "ParseNote in");
        int iRet = 0;
        try {
            String data1 = inCursor.getString(inCursor.getColumnIndex(Data.DATA1));
            if(data1 != null && data1.length() > 0) {
                mJSONObject.put("data1", data1);
            }
        } catch (Exception e) {
            Logger.e(TAG, "ParseNote failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseNote out");
        return iRet;
    }

    /**
     * description:
     * @param inCursor
     * @return int : 0 for normal
     */
    private int ParseGroups(Cursor inCursor) {
        // A group-membership row holds the group's row id in DATA1. Each row costs one Groups
        // query to turn that id into a title, which is appended as {"title": ...}.
        Logger.d(TAG, "ParseGroups in");
        int iRet = 0;
        try {
            String data1 = inCursor.getString(inCursor.getColumnIndex(Data.DATA1));
            if(data1 != null && data1.length() > 0) {
                String title = this.GetGroupTitle(data1);
                if(title != null && title.length() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", title);
                    jsonArray_groups.put(jsonObject);
                } else {
                    // Memberships whose group cannot be resolved, whether missing, deleted, hidden
                    // or from another account type, are logged and left out.
                    Logger.e(TAG, "ParseGroups,cannot get title");
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "ParseGroups failed.");
            e.printStackTrace();
            iRet = 1;
        }
        Logger.d(TAG, "ParseGroups out");
        return iRet;
    }

    /**
     * description:
     * @param strGID group id
     * @return String : group title, or null
     */
    private String GetGroupTitle(String strGID) {
        // Returns the title of the first group matching the id, not deleted, visible and of the
        // phone account type. It returns null when there is no match or the query throws.
        Logger.d(TAG, "GetGroupTitle in");
        String title = null;
        Cursor inCursor = null;
        try {
            String projection[] = new String[] {
                    Groups.TITLE
            };
            // The arguments bind in order to _id, deleted = 0, group_visible = 1 and the phone
            // account type; native (or unknown) groups store no account type, so it is matched as
            // null.
            String args[] = new String[] {
                    strGID,
                    "0",
                    "1",
                    mAccountUtil.GetPhoneAccountType(),
            };
            String typeCondition = Groups.ACCOUNT_TYPE + "=?";
            // The swap keeps the argument count equal to the number of "?" placeholders: four when
            // the type is bound, three when it is tested with "is null".
            if (args[3] == null || "native".equalsIgnoreCase(args[3])) {
                args = new String[] {strGID, "0", "1"};
                typeCondition = Groups.ACCOUNT_TYPE + " is null";
            }
            Logger.d(TAG, "Cursor(Contact group title) open");
            // For a typed account the selection reads "_id=? and deleted=? and group_visible=? and
            // account_type=?" with args {id, "0", "1", type}.
            inCursor = mContentResolver.query(mUriMap.get(Uri_ContactsGroup), projection, "_id=?" + " and " + Groups.DELETED + "=?" +  " and " +  Groups.GROUP_VISIBLE + "=?" + " and " + typeCondition, args, null);
            if(inCursor != null && inCursor.moveToFirst()) {
                title = inCursor.getString(0); 
            }
        } catch (Exception e) {
            Logger.e(TAG, "GetGroupTitle failed.");
            e.printStackTrace();
        } finally {
            if(inCursor != null && !inCursor.isClosed()) {
                inCursor.close();
            }
            Logger.d(TAG, "Cursor(Contact group title) closed");
        }
        // Runs after every lookup, including failed ones, so it is requested once per
        // group-membership row.
        System.gc();
        Logger.d(TAG, "GetGroupTitle out");
        return title;
    }
}
