/*
 * Turns contacts given as JSON objects, with label/field arrays using labels such as HOME, WORK or
 * IPHONE, into ContactsContract insert operations and applies them in batches.
 * addNewItemFromAndroid runs the put* builders for each contact and buffers its JSON in jsonArray.
 * The first builder appends one RawContacts insert and records its index in iOrder; every later
 * builder appends Data inserts that back-reference that index. WriteData applies the batch once
 * 200 operations pile up, when a null item arrives, or when the caller asks for it. If a buffered
 * batch fails, WriteDataWithMinApplyBatchSize rebuilds it from jsonArray in batches of about 50.
 * Because operations, iOrder and jsonArray are shared, a flush must never fall between one
 * contact's raw-contact insert and its data rows.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.format.Time;
import android.util.Base64;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;
import com.quanonix.idevicecloud.common.Item;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PhoneBook Sync
 */
public class G2PhonebookWS extends CPim {
    private final String TAG = "G2PhonebookWS";
    /**
     * Operation count that triggers a normal flush. Every contact adds at least three operations:
     * the raw contact, the structured name and the organization. With only minimal contacts, the
     * 67th brings the list to 201 and fills a batch.
     */
    private static int MAX_APPLYBATCH_OP_SIZE = 200;
    /**
     * Threshold for the smaller retry batches. At three operations per contact, 16 contacts give
     * 48, below 50, and the 17th brings 51. A retry batch can therefore pass 50 by up to one
     * contact's operations.
     */
    private static int MIN_APPLYBATCH_OP_SIZE = 50;

    /**
     * Index, within the current operations list, of the most recent RawContacts insert. Each data
     * builder hands it to withValueBackReference so the provider fills raw_contact_id from that
     * insert's result. It only means something while operations has not been cleared since
     * putRawContactFromAndroid last ran.
     */
    private int iOrder = 0;

    /**
     * _ID of the first group row matching the account in SetAccount; it stays "" when no row has
     * ever matched.
     */
    private String sGroup = "";

    private ArrayList<String> mGroups = new ArrayList<String>();

    /**
     * Pending batch for applyBatch. It is emptied at the end of every WriteData call and at the
     * start of a retry.
     */
    private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

    /**
     * JSON of each contact whose operations sit in the current normal batch, kept so a failed
     * batch can be rebuilt. Only WriteData calls with isGxFile true drain it.
     */
    private JSONArray jsonArray = new JSONArray();

    public G2PhonebookWS(Context context) {
        super(context);

        operations.clear();
    }

    /**
     * Returns the shared m_pim object, creating one from the given context only when none exists
     * yet. The cast assumes that m_pim, when set, holds this class.
     */
    public G2PhonebookWS getInstance(Context context) {
        if (m_pim != null) {
            return (G2PhonebookWS) m_pim;
        } else {
            m_pim = new G2PhonebookWS(context);
            return (G2PhonebookWS) m_pim;
        }
    }

    /**
     * Retry path. It discards the failed operations and rebuilds them from jsonArray contact by
     * contact, applying a batch at 50 or more operations or after the last buffered contact. It
     * passes isGxFile false to WriteData, so those calls neither come back here nor drain
     * jsonArray while this loop reads it. The first failing batch ends the loop and its 20019 is
     * returned; batches applied before it stay written.
     */
    int WriteDataWithMinApplyBatchSize() {
        operations.clear();
        Logger.d(TAG, "start WriteDataWithMinApplyBatchSize--");
        int iRet = 0;
        for (int loop = 0; loop < jsonArray.length(); loop++) {
            try {
                JSONObject jsonobj = (JSONObject) jsonArray.get(loop);
                // The builders run in the same order as in addNewItemFromAndroid.
                // putRawContactFromAndroid must run first because it resets iOrder to the index
                // that every later back reference in this contact uses.
                putRawContactFromAndroid(jsonobj);
                putStructuredNameFromAndroid(jsonobj);
                putPhotoFromAndroid(jsonobj);
                putNumberFromAndroid(jsonobj);
                putEmailFromAndroid(jsonobj);
                putWebsiteFromAndroid(jsonobj);
                putStructuredPostalFromAndroid(jsonobj);
                putImFromAndroid(jsonobj);
                putOrganizationFromAndroid(jsonobj);
                putEventFromAndroid(jsonobj);
                putNoteFromAndroid(jsonobj);
                putRelationFromAndroid(jsonobj);
                putNickNameFromAndroid(jsonobj);
                putBirthdayFromAndroid(jsonobj);
                // Flushing only here, after all of one contact's builders have run, keeps each
                // raw-contact insert in the same batch as its data rows. The back-reference index
                // therefore stays valid when WriteData clears the list.
                if (operations.size() >= MIN_APPLYBATCH_OP_SIZE || loop == jsonArray.length() - 1) {
                    iRet = WriteData(1,false);
                    if (iRet != 0) {
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG, "end WriteDataWithMinApplyBatchSize--");
        // Returns 0 when every batch applied or jsonArray was empty, otherwise the 20019 of the
        // batch that failed.
        return iRet;
    }

    /**
     * Applies the pending operations. On failure with isGxFile set, the
     * buffered items are written again in smaller batches.
     */
    int WriteData(int mode, boolean isGxFile) {
        // Result codes: 0 when the batch applied or there was nothing to apply, 20019 on any
        // failure, including a null or empty results array.
        int iRet = 0;
        try {
            if (operations.size() > 0) {
                try {
                    // All pending inserts go to the provider as one batch under
                    // ContactsContract.AUTHORITY. The back-reference indices inside them are
                    // positions in this list, which is why the list is always applied whole and
                    // then cleared.
                    ContentProviderResult[] results = this.cr.applyBatch(ContactsContract.AUTHORITY, operations);
                    if (results == null || results.length == 0) {
                        Logger.w(TAG, "Insert Datas failed!");
                        iRet = 20019;
                    }
                } catch (TransactionTooLargeException te) {
                    // TransactionTooLargeException is a RemoteException subclass, so it is caught
                    // here first and logged with the batch size. Other RemoteExceptions pass this
                    // inner try and reach the outer handler.
                    Logger.d(TAG, "WriteData TransactionTooLargeException before size = " + operations.size());
                    iRet = 20019;
                } catch (OperationApplicationException oe) {
                    Logger.e(TAG, "WriteData OperationApplicationException before size = " + operations.size());
                    iRet = 20019;
                }
            }
        } catch (RemoteException rm) {
            Logger.e(TAG, "RemoteException ");
            rm.printStackTrace();
            iRet = 20019;
        } catch (Exception e) {
            Logger.e(TAG, "Exception ");
            e.printStackTrace();
            iRet = 20019;
        }
        // Only the normal path retries with smaller batches. The retry calls back in with isGxFile
        // false, so this check cannot recurse. The retry's result replaces 20019, so a fully
        // successful rebuild reports 0.
        if (iRet == 20019 && isGxFile) {
            iRet = this.WriteDataWithMinApplyBatchSize();
        }
        //clean the operation list and jsonArray list
        if (isGxFile) {
            // Drains the buffer from the front so the next batch starts with no stale contacts.
            // This runs after the retry, which needed the buffer intact.
            while (jsonArray.length() > 0) {
                try {
                    jsonArray.get(0);
                    jsonArray.remove(0);
                    System.gc();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // After this, iOrder points into a list that no longer exists until the next
        // putRawContactFromAndroid call sets it again.
        operations.clear();

        return iRet;
    }

    @Override
    protected Time String2Time(String strDate, String timeZone) {
        // The Time starts in UTC, then clear resets every field and switches it to timeZone. When
        // timeZone is null, it uses the display name of the default TimeZone instead.
        Time time = new Time(Time.TIMEZONE_UTC);
        if (timeZone != null) {
            time.clear(timeZone);
        } else {
            time.clear(TimeZone.getDefault().getDisplayName());
        }
        // Any run of nine or more digits makes the whole string be read as epoch milliseconds. A
        // fourteen-digit yyyyMMddHHmmss string with no separator also takes this branch.
        // Long.parseLong runs outside the try below, so a string with such a run plus other
        // characters throws NumberFormatException to the caller.
        Pattern p = Pattern.compile("\\d{9,}");
        Matcher m = p.matcher(strDate);
        if (m.find()) {
            time.set(Long.parseLong(strDate));
        } else {
            try {
                int iYear = 0;
                int iMonth = 0;
                int iDay = 0;
                int iHour = 0;
                int iMiu = 0;
                int iSecond = 0;

                // Otherwise the layout is yyyyMMdd with an optional time part. Index 8 is skipped
                // as a separator; indices 9-10 hold the hour, 11-12 the minute and 13-14 the
                // second. An eight-digit date has no nine-digit run, lands here and keeps
                // 00:00:00.
                iYear = Integer.valueOf(strDate.substring(0, 4));
                iMonth = Integer.valueOf(strDate.substring(4, 6));
                iDay = Integer.valueOf(strDate.substring(6, 8));

                // A string of nine to fourteen characters makes one of these substring calls
                // throw. The catch logs it and the cleared Time is returned without a date.
                if (strDate.length() > 8) {
                    iHour = Integer.valueOf(strDate.substring(9, 11));
                    iMiu = Integer.valueOf(strDate.substring(11, 13));
                    iSecond = Integer.valueOf(strDate.substring(13, 15));
                }

                // Time months are zero-based, hence iMonth - 1: a month field of 03 is stored as
                // 2.
                time.set(iSecond, iMiu, iHour, iDay, iMonth - 1, iYear);

            } catch (Exception e) {
                Logger.e("CPIM", "parse starttime exception", e);
            }
        }
        return time;
    }

    @Override
    public void SetAccount(String accountType, String accountName) {
        String[] projection = new String[]{
                Groups._ID,        // 0
                Groups.ACCOUNT_NAME,        // 1
                Groups.ACCOUNT_TYPE
        };
        // A group must match both the account name and the account type; only the first matching
        // row's _ID is kept.
        String where = Groups.ACCOUNT_NAME + "=?" +
                " and " + Groups.ACCOUNT_TYPE + " = ?";
        String[] whereArgs = new String[]{accountName, accountType};
        Cursor cursor = null;
        try {
            cursor = this.cr.query(Groups.CONTENT_URI, projection, where, whereArgs, null);

            Logger.d(TAG, "Listing Selected Group ship Only");
            // When no row matches, sGroup keeps whatever value it held before.
            if (cursor != null && cursor.moveToFirst()) {
                sGroup = cursor.getString(cursor.getColumnIndex(Groups._ID));
                cursor.close();
            } else {
                Logger.d(TAG, "No Accounts");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The base SetAccount runs whether or not a group was found, and also after an
        // IllegalArgumentException from the query.
        super.SetAccount(accountType, accountName);
    }

    /**
     * put iphone 's info to Android
     */
    public int addNewItemFromAndroid(JSONObject jsonObj, boolean isGxFile) {
        mGroups.clear();

        int iRet = 0;
        // A null item signals the end of input. Nothing is built, but isGxFile is forced true so
        // the check at the end flushes whatever is still pending, even fewer than 200 operations.
        if (jsonObj == null) {
            isGxFile = true;
        } else {
            try {
                // A full batch is flushed before this contact is built, so its back references
                // index into a fresh list. A failure here returns 20019 without adding the item.
                if (operations.size() >= MAX_APPLYBATCH_OP_SIZE) {
                    Logger.d(TAG, "operations.size =" + operations.size());
                    iRet = WriteData(0,true);
                    if (iRet == 20019) {
                        return iRet;
                    }
                }

                // putRawContactFromAndroid sets iOrder and the rest append Data rows that point at
                // it. Each builder catches its own errors, so a bad field usually drops only that
                // part of the contact. Their return values are ignored here.
                putRawContactFromAndroid(jsonObj);
                putStructuredNameFromAndroid(jsonObj);
                putPhotoFromAndroid(jsonObj);
                putNumberFromAndroid(jsonObj);
                putEmailFromAndroid(jsonObj);
                putWebsiteFromAndroid(jsonObj);
                putStructuredPostalFromAndroid(jsonObj);
                putImFromAndroid(jsonObj);
                putOrganizationFromAndroid(jsonObj);
                putEventFromAndroid(jsonObj);
                putNoteFromAndroid(jsonObj);
                putRelationFromAndroid(jsonObj);
                putNickNameFromAndroid(jsonObj);
                putBirthdayFromAndroid(jsonObj);

                // The JSON is buffered after its operations are queued so a retry in WriteData can
                // rebuild them. It stays in the buffer until a flush with isGxFile true drains it.
                jsonArray.put(jsonObj);
                System.gc();
            } catch (Exception e) {
                // An exception that escapes the builders gives 1, and the flush check below still
                // runs.
                iRet = 1;
                Logger.e(TAG, "addNewItemFromAndroid,Exception");
                e.printStackTrace();
            }
        }
        // A caller passing true flushes after every item; otherwise flushing waits for 200
        // operations. A flush that returns 0, including after a successful retry, leaves iRet
        // unchanged.
        if (operations.size() >= MAX_APPLYBATCH_OP_SIZE || isGxFile == true) {
            if (WriteData(0,true) == 20019) {
                return 20019;
            }
        }

        return iRet;
    }

    /**
     * put contact row
     */
    private boolean putRawContactFromAndroid(JSONObject jsonobj) {
        // Returns false, having added nothing, when starred is not a String, because the cast
        // throws. A missing starred key stores "0".
        boolean bRet = true;
        try {
            String strStarred = "0";

            if (jsonobj.has("starred")) {
                strStarred = (String) jsonobj.get("starred");
            }

            ContentProviderOperation.Builder builder1 = ContentProviderOperation
                    .newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, sAccountType)
                    .withValue(RawContacts.ACCOUNT_NAME, sAccountName)
                    .withValue(RawContacts.STARRED, strStarred)
                    .withValue("display_name", "");

            // withYieldAllowed lets the provider yield between operations of a long batch; every
            // builder in this class sets it.
            builder1.withYieldAllowed(true);
            // The index is taken before add, so iOrder is this insert's own position. For example,
            // with 48 operations already queued, iOrder becomes 48 and this contact's Data inserts
            // reference result 48.
            iOrder = operations.size();
            operations.add(builder1.build());

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * contact name
     */
    private boolean putStructuredNameFromAndroid(JSONObject jsonobj) {
        // Always queues one name row, even when none of the name keys is present. It returns true
        // even when building fails.
        try {
            ContentValues values = new ContentValues();

            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            // Each key is copied only when present. A non-String value makes its cast throw, and
            // the whole name row is then skipped.
            if (jsonobj.has("prefix")) {
                values.put(StructuredName.PREFIX, (String) jsonobj.get("prefix"));
            }
            if (jsonobj.has("suffix")) {
                values.put(StructuredName.SUFFIX, (String) jsonobj.get("suffix"));
            }
            if (jsonobj.has("firstName")) {
                values.put(StructuredName.GIVEN_NAME, (String) jsonobj.get("firstName"));
            }
            if (jsonobj.has("middleName")) {
                values.put(StructuredName.MIDDLE_NAME, (String) jsonobj.get("middleName"));
            }
            if (jsonobj.has("lastName")) {
                values.put(StructuredName.FAMILY_NAME, (String) jsonobj.get("lastName"));
            }
            //Phonetic First Name
            if (jsonobj.has("phoneticFirstName")) {
                values.put(StructuredName.PHONETIC_GIVEN_NAME,
                        (String) jsonobj.get("phoneticFirstName"));
            }

            //Phonetic Middle Name
            if (jsonobj.has("phoneticMiddleName")) {
                values.put(StructuredName.PHONETIC_MIDDLE_NAME,
                        (String) jsonobj.get("phoneticMiddleName"));
            }

            //Phonetic Last Name
            if (jsonobj.has("phoneticLastName")) {
                values.put(StructuredName.PHONETIC_FAMILY_NAME,
                        (String) jsonobj.get("phoneticLastName"));
            }

            ContentProviderOperation.Builder builder2 = ContentProviderOperation
                    .newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, iOrder)
                    .withValues(values)
                    .withYieldAllowed(true);

            operations.add(builder2.build());

        } catch (Exception e) {
            Logger.e(TAG, "putStructuredNameFromAndroid,Exception");
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Phone NUmbers
     */
    private boolean putNumberFromAndroid(JSONObject jsonobj) {
        // Returns true after queuing one Phone row per entry in phones, or when there is no phones
        // key at all. It returns false when a JSONException or a cast fails partway; rows already
        // queued for this contact stay.
        boolean bRet = false;
        try {
            int iType = 0;
            if (jsonobj.has("phones")) {
                JSONArray PhoneArray = jsonobj.getJSONArray("phones");
                String sLabel = "";
                String sNumber = "";
                for (int j = 0; j < PhoneArray.length(); j++) {
                    JSONObject jsonobj1 = (JSONObject) PhoneArray.get(j);
                    if (jsonobj1.has("label")) {
                        sLabel = jsonobj1.getString("label");
                        // The raw label goes into Phone.LABEL beside the mapped type. A label with
                        // no match therefore keeps its text while its type becomes TYPE_OTHER.
                        iType = convertiOSPhoneLabelToPhoneType(sLabel);
                    }
                    if (jsonobj1.has("field")) {
                        sNumber = (String) jsonobj1.get("field");
                    }

                    ContentProviderOperation.Builder builder3 = ContentProviderOperation
                            .newInsert(Data.CONTENT_URI);
                    builder3.withValueBackReference(Phone.RAW_CONTACT_ID, iOrder);
                    builder3.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    builder3.withValue(Phone.NUMBER, sNumber);
                    builder3.withValue(Phone.TYPE, iType);
                    builder3.withValue(Phone.LABEL, sLabel);
                    builder3.withYieldAllowed(true);

                    operations.add(builder3.build());
                }
            }
            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putNumberFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Compares the label against fixed names through Utility.stringEqualsIgnoreCase; for example,
     * MOBILE gives TYPE_MOBILE and WORK FAX gives TYPE_FAX_WORK. Any label that matches none of
     * them falls back to TYPE_OTHER.
     */
    private int convertiOSPhoneLabelToPhoneType(String sIPhoneLabel) {
        int iRet = Phone.TYPE_OTHER;
        if (Utility.stringEqualsIgnoreCase(sIPhoneLabel, "OTHER")) {
            iRet = Phone.TYPE_OTHER;
        } else if (Utility.stringEqualsIgnoreCase(sIPhoneLabel, "HOME FAX")) {
            iRet = Phone.TYPE_FAX_HOME;
        } else if (Utility.stringEqualsIgnoreCase(sIPhoneLabel, "PAGER")) {
            iRet = Phone.TYPE_PAGER;
        } else if (Utility.stringEqualsIgnoreCase(sIPhoneLabel, "IPHONE")) {
            // the iPhone label stays TYPE_OTHER
        } else if (Utility.stringEqualsIgnoreCase(sIPhoneLabel, "WORK FAX")) {
            iRet = Phone.TYPE_FAX_WORK;
        } else if (Utility.stringEqualsIgnoreCase(sIPhoneLabel, "HOME")) {
            iRet = Phone.TYPE_HOME;
        } else if (Utility.stringEqualsIgnoreCase(sIPhoneLabel, "WORK")) {
            iRet = Phone.TYPE_WORK;
        } else if (Utility.stringEqualsIgnoreCase(sIPhoneLabel, "MAIN")) {
            iRet = Phone.TYPE_MAIN;
        } else if (Utility.stringEqualsIgnoreCase(sIPhoneLabel, "MOBILE")) {
            iRet = Phone.TYPE_MOBILE;
        }
        return iRet;
    }

    /**
     * put email addresses
     */
    private boolean putEmailFromAndroid(JSONObject jsonobj) {
        boolean bRet = false;
        try {
            int iType = 0;
            if (jsonobj.has("emailAddresses")) {
                JSONArray Array = jsonobj.getJSONArray("emailAddresses");
                String sLabel = "";
                String sEmail = "";
                for (int j = 0; j < Array.length(); j++) {
                    JSONObject jsonobj1 = (JSONObject) Array.get(j);
                    if (jsonobj1.has("label")) {
                        sLabel = jsonobj1.getString("label");
                        iType = convertiOSEmailLabelToEmailType(sLabel);
                    }
                    if (jsonobj1.has("field")) {
                        sEmail = (String) jsonobj1.get("field");
                    }
                    ContentProviderOperation.Builder builder4 = ContentProviderOperation
                            .newInsert(Data.CONTENT_URI);
                    builder4.withValueBackReference(Email.RAW_CONTACT_ID, iOrder);
                    builder4.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                    // Email.DATA is the column that holds the address itself; the label text is
                    // kept next to the mapped type.
                    builder4.withValue(Email.DATA, sEmail);
                    builder4.withValue(Email.TYPE, iType);
                    builder4.withValue(Email.LABEL, sLabel);
                    builder4.withYieldAllowed(true);

                    operations.add(builder4.build());
                }
            }
            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putEmailFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Only OTHER, HOME and WORK are recognised. Any other label becomes TYPE_OTHER, with its text
     * still stored in Email.LABEL by the caller.
     */
    private int convertiOSEmailLabelToEmailType(String sIOSEmailLabel) {
        int iRet = Email.TYPE_OTHER;

        if (Utility.stringEqualsIgnoreCase(sIOSEmailLabel, "OTHER")) {
            iRet = Email.TYPE_OTHER;
        } else if (Utility.stringEqualsIgnoreCase(sIOSEmailLabel, "HOME")) {
            iRet = Email.TYPE_HOME;
        } else if (Utility.stringEqualsIgnoreCase(sIOSEmailLabel, "WORK")) {
            iRet = Email.TYPE_WORK;
        }
        return iRet;
    }

    /**
     * put website
     */
    private boolean putWebsiteFromAndroid(JSONObject jsonobj) {
        boolean bRet = false;

        try {
            int iType = 0;

            if (jsonobj.has("urls")) {
                JSONArray ary = jsonobj.getJSONArray("urls");
                String sLabel = "";
                String sUrl = "";
                for (int j = 0; j < ary.length(); j++) {
                    JSONObject jsonobj1 = (JSONObject) ary.get(j);
                    if (jsonobj1.has("label")) {
                        sLabel = jsonobj1.getString("label");
                        iType = convertiOSUrlLabelToWebsiteType(sLabel);
                    }
                    if (jsonobj1.has("field")) {
                        sUrl = (String) jsonobj1.get("field");
                    }
                    ContentProviderOperation.Builder builder4 = ContentProviderOperation
                            .newInsert(Data.CONTENT_URI);
                    // The back reference is keyed by Email.RAW_CONTACT_ID. Every data kind shares
                    // the same raw_contact_id column, so this names the column that Website's own
                    // constant would.
                    builder4.withValueBackReference(Email.RAW_CONTACT_ID, iOrder);
                    builder4.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                    builder4.withValue(Website.LABEL, sLabel);
                    builder4.withValue(Website.URL, sUrl);
                    builder4.withValue(Website.TYPE, iType);
                    builder4.withYieldAllowed(true);

                    operations.add(builder4.build());
                }
            }

            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putWebsiteFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * HOMEPAGE is tested before HOME, but both are whole-label comparisons, so the order does not
     * change the result. Unmatched labels give TYPE_OTHER.
     */
    private int convertiOSUrlLabelToWebsiteType(String sIOSUrlLabel) {
        int iRet = Website.TYPE_OTHER;

        if (Utility.stringEqualsIgnoreCase(sIOSUrlLabel, "OTHER")) {
            iRet = Website.TYPE_OTHER;
        } else if (Utility.stringEqualsIgnoreCase(sIOSUrlLabel, "HOMEPAGE")) {
            iRet = Website.TYPE_HOMEPAGE;
        } else if (Utility.stringEqualsIgnoreCase(sIOSUrlLabel, "HOME")) {
            iRet = Website.TYPE_HOME;
        } else if (Utility.stringEqualsIgnoreCase(sIOSUrlLabel, "WORK")) {
            iRet = Website.TYPE_WORK;
        } else if (Utility.stringEqualsIgnoreCase(sIOSUrlLabel, "BLOG")) {
            iRet = Website.TYPE_BLOG;
        }
        return iRet;
    }

    /**
     * put IMs
     */
    private boolean putImFromAndroid(JSONObject jsonobj) {
        boolean bRet = false;
        try {
            int iType = 0;
            if (jsonobj.has("IMs")) {
                JSONArray ary = jsonobj.getJSONArray("IMs");
                String sLabel = "", sUsername = "", sProtocolLabel = "";
                int iProtocol = 0;
                for (int j = 0; j < ary.length(); j++) {
                    JSONObject jsonobj1 = (JSONObject) ary.get(j);
                    if (jsonobj1.has("field")) {
                        // field must be an object holding IMService and userName. getString throws
                        // if either is missing, which aborts this method, keeping IM rows already
                        // queued and skipping the rest.
                        JSONObject object2 = jsonobj1.getJSONObject("field");
                        iProtocol = convertiOSIMServiceToProtocol(object2.getString("IMService"));
                        // -1 is Im.PROTOCOL_CUSTOM, so the service name is stored in
                        // CUSTOM_PROTOCOL in place of a built-in protocol.
                        if (iProtocol == -1) {
                            sProtocolLabel = object2.getString("IMService");
                        }
                        sUsername = object2.getString("userName");
                    }
                    if (jsonobj1.has("label")) {
                        sLabel = jsonobj1.getString("label");
                        iType = convertiOSLabelToIMType(jsonobj1.getString("label"));
                    }

                    ContentProviderOperation.Builder builder5 = ContentProviderOperation
                            .newInsert(Data.CONTENT_URI);
                    builder5.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, iOrder);
                    builder5.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
                    builder5.withValue(Im.DATA, sUsername);
                    builder5.withValue(Im.TYPE, iType);
                    builder5.withValue(Im.PROTOCOL, iProtocol);
                    builder5.withValue(Im.CUSTOM_PROTOCOL, sProtocolLabel);
                    builder5.withValue(Im.LABEL, sLabel);
                    builder5.withYieldAllowed(true);

                    operations.add(builder5.build());
                }
            }
            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putImFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Unmatched labels give TYPE_OTHER, the same as an explicit OTHER.
     */
    private int convertiOSLabelToIMType(String sLabel) {
        int iType = Im.TYPE_OTHER;
        if (Utility.stringEqualsIgnoreCase(sLabel, "HOME")) {
            iType = Im.TYPE_HOME;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "WORK")) {
            iType = Im.TYPE_WORK;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "OTHER")) {
            iType = Im.TYPE_OTHER;
        }

        return iType;
    }

    /**
     * Returns -1 for facebook, for gadugadu and for any unknown service. putImFromAndroid then
     * keeps the service text as a custom protocol label.
     */
    private int convertiOSIMServiceToProtocol(String sIMService) {
        int iProtocol = -1;
        if (Utility.stringEqualsIgnoreCase(sIMService, "skype")) {
            iProtocol = Im.PROTOCOL_SKYPE;
        } else if (Utility.stringEqualsIgnoreCase(sIMService, "facebook")) {
            iProtocol = -1;
        } else if (Utility.stringEqualsIgnoreCase(sIMService, "googletalk")) {
            iProtocol = Im.PROTOCOL_GOOGLE_TALK;
        } else if (Utility.stringEqualsIgnoreCase(sIMService, "aim")) {
            iProtocol = Im.PROTOCOL_AIM;
        } else if (Utility.stringEqualsIgnoreCase(sIMService, "gadugadu")) {
            iProtocol = -1;
        } else if (Utility.stringEqualsIgnoreCase(sIMService, "icq")) {
            iProtocol = Im.PROTOCOL_ICQ;
        } else if (Utility.stringEqualsIgnoreCase(sIMService, "jabber")) {
            iProtocol = Im.PROTOCOL_JABBER;
        } else if (Utility.stringEqualsIgnoreCase(sIMService, "msn")) {
            iProtocol = Im.PROTOCOL_MSN;
        } else if (Utility.stringEqualsIgnoreCase(sIMService, "qq")) {
            iProtocol = Im.PROTOCOL_QQ;
        } else if (Utility.stringEqualsIgnoreCase(sIMService, "yahoo")) {
            iProtocol = Im.PROTOCOL_YAHOO;
        }
        return iProtocol;
    }

    /**
     * put address
     */
    private boolean putStructuredPostalFromAndroid(JSONObject jsonobj) {
        boolean bRet = false;
        try {
            int iType = 0;

            if (jsonobj.has("streetAddresses")) {
                JSONArray ary = jsonobj.getJSONArray("streetAddresses");
                String sLabel = "";

                for (int j = 0; j < ary.length(); j++) {
                    // The builder is created before the entry is read, so label, type and each
                    // address part are added only when present. An entry with no field still
                    // yields a row carrying only the link and the mimetype.
                    ContentProviderOperation.Builder builder6 = ContentProviderOperation
                            .newInsert(Data.CONTENT_URI);
                    builder6.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, iOrder);
                    builder6.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

                    JSONObject jsonobj1 = (JSONObject) ary.get(j);
                    if (jsonobj1.has("label")) {
                        sLabel = (String) jsonobj1.get("label");

                        iType = convertiOSLabelToStructuredPostalType(sLabel);

                        builder6.withValue(StructuredPostal.LABEL, sLabel);
                        builder6.withValue(StructuredPostal.TYPE, iType);

                    }

                    if (jsonobj1.has("field")) {
                        JSONObject jsonobjAddress = jsonobj1.getJSONObject("field");
                        // The JSON state key feeds REGION and postalCode feeds POSTCODE; the other
                        // parts match their columns by name.
                        if (jsonobjAddress.has("street")) {
                            builder6.withValue(StructuredPostal.STREET,
                                    (String) jsonobjAddress.get("street"));
                        }
                        if (jsonobjAddress.has("city")) {
                            builder6.withValue(StructuredPostal.CITY,
                                    (String) jsonobjAddress.get("city"));
                        }
                        if (jsonobjAddress.has("country")) {
                            builder6.withValue(StructuredPostal.COUNTRY,
                                    (String) jsonobjAddress.get("country"));
                        }
                        if (jsonobjAddress.has("postalCode")) {
                            builder6.withValue(StructuredPostal.POSTCODE,
                                    (String) jsonobjAddress.get("postalCode"));
                        }
                        if (jsonobjAddress.has("state")) {
                            builder6.withValue(StructuredPostal.REGION,
                                    (String) jsonobjAddress.get("state"));
                        }
                    }

                    builder6.withYieldAllowed(true);

                    operations.add(builder6.build());
                }
            }

            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putStructuredPostalFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * HOME and WORK map to their types; OTHER and every unmatched label give TYPE_OTHER.
     */
    private int convertiOSLabelToStructuredPostalType(String sIOSLabel) {
        int iReturn = StructuredPostal.TYPE_OTHER;

        if (Utility.stringEqualsIgnoreCase(sIOSLabel, "HOME")) {
            iReturn = StructuredPostal.TYPE_HOME;
        } else if (Utility.stringEqualsIgnoreCase(sIOSLabel, "WORK")) {
            iReturn = StructuredPostal.TYPE_WORK;
        } else if (Utility.stringEqualsIgnoreCase(sIOSLabel, "OTHER")) {
            iReturn = StructuredPostal.TYPE_OTHER;
        }

        return iReturn;
    }

    /**
     * organization
     */
    private boolean putOrganizationFromAndroid(JSONObject jsonobj) {
        boolean bRet = false;
        try {
            // Queued for every contact, even with no company, department or title keys, and always
            // typed TYPE_WORK. This is one of the three rows that every contact contributes.
            ContentProviderOperation.Builder builder6 = ContentProviderOperation
                    .newInsert(Data.CONTENT_URI);
            builder6.withValueBackReference(Organization.RAW_CONTACT_ID, iOrder);
            builder6.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
            builder6.withValue(Organization.TYPE, Organization.TYPE_WORK);

            if (jsonobj.has("companyName")) {
                builder6.withValue(Organization.COMPANY, (String) jsonobj.get("companyName"));
            }
            if (jsonobj.has("department")) {
                builder6.withValue(Organization.DEPARTMENT, (String) jsonobj.get("department"));
            }
            if (jsonobj.has("jobTitle")) {
                builder6.withValue(Organization.TITLE, (String) jsonobj.get("jobTitle"));
            }

            builder6.withYieldAllowed(true);

            operations.add(builder6.build());

            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putOrganizationFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * put event
     */
    private boolean putEventFromAndroid(JSONObject jsonobj) {
        boolean bRet = false;
        try {
            int iType = 0;

            // Each date string goes into START_DATE exactly as received; String2Time is not
            // applied to it.
            if (jsonobj.has("dates")) {
                JSONArray ary = jsonobj.getJSONArray("dates");
                String sDate = "";
                String sLabel = "";
                for (int j = 0; j < ary.length(); j++) {
                    JSONObject jsonobj1 = (JSONObject) ary.get(j);
                    if (jsonobj1.has("field")) {
                        sDate = (String) jsonobj1.get("field");
                    }
                    if (jsonobj1.has("label")) {
                        sLabel = (String) jsonobj1.get("label");
                        iType = convertiOSLabelToEventType(sLabel);
                    }

                    ContentProviderOperation.Builder builder6 = ContentProviderOperation
                            .newInsert(Data.CONTENT_URI);
                    builder6.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, iOrder);
                    builder6.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
                    builder6.withValue(Event.START_DATE, sDate);
                    builder6.withValue(Event.LABEL, sLabel);
                    builder6.withValue(Event.TYPE, iType);
                    builder6.withYieldAllowed(true);

                    operations.add(builder6.build());
                }
            }
            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putEventFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    private int convertiOSLabelToEventType(String sIOSLabel) {
        // The default is TYPE_ANNIVERSARY, so an unmatched or custom label is stored as an
        // anniversary rather than TYPE_OTHER.
        int iType = Event.TYPE_ANNIVERSARY;
        if (Utility.stringEqualsIgnoreCase(sIOSLabel, "ANNIVERSARY")) {
            iType = Event.TYPE_ANNIVERSARY;
        } else if (Utility.stringEqualsIgnoreCase(sIOSLabel, "OTHER")) {
            iType = Event.TYPE_OTHER;
        } else if (Utility.stringEqualsIgnoreCase(sIOSLabel, "BIRTHDAY")) {
            iType = Event.TYPE_BIRTHDAY;
        }
        return iType;
    }

    private boolean putNoteFromAndroid(JSONObject jsonobj) {
        boolean bRet = false;
        try {
            // At most one Note row is queued, taken from the top-level notes string.
            if (jsonobj.has("notes")) {
                String sNotes = (String) jsonobj.get("notes");

                ContentProviderOperation.Builder builder6 = ContentProviderOperation
                        .newInsert(Data.CONTENT_URI);
                builder6.withValueBackReference(Note.RAW_CONTACT_ID, iOrder);
                builder6.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
                builder6.withValue(Note.NOTE, sNotes);
                builder6.withYieldAllowed(true);

                operations.add(builder6.build());
            }
            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putNoteFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    private boolean putRelationFromAndroid(JSONObject jsonobj) {
        boolean bRet = false;
        try {
            int iRelation = 0;
            String sName = "";
            // One Relation row per relatedNames entry, holding the mapped type and the field as
            // NAME; the label text itself is not stored.
            if (jsonobj.has("relatedNames")) {
                JSONArray ary = jsonobj.getJSONArray("relatedNames");
                for (int j = 0; j < ary.length(); j++) {
                    ContentProviderOperation.Builder builder6 = ContentProviderOperation
                            .newInsert(Data.CONTENT_URI);
                    builder6.withValueBackReference(Relation.RAW_CONTACT_ID, iOrder);
                    builder6.withValue(Data.MIMETYPE, Relation.CONTENT_ITEM_TYPE);

                    JSONObject jsonobj1 = (JSONObject) ary.get(j);
                    if (jsonobj1.has("label")) {
                        iRelation = convertiOSLabelToRelationType(jsonobj1.getString("label"));
                    }
                    if (jsonobj1.has("field")) {
                        sName = jsonobj1.getString("field");
                    }
                    builder6.withValue(Relation.TYPE, iRelation);
                    builder6.withValue(Relation.NAME, sName);
                    builder6.withYieldAllowed(true);

                    operations.add(builder6.build());
                }
            }
            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putRelationFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    private int convertiOSLabelToRelationType(String sLabel) {
        // MOTHER through MANAGER map to their own types. OTHER and every unmatched label give
        // TYPE_CUSTOM.
        int iRelation = Relation.TYPE_CUSTOM;
        if (Utility.stringEqualsIgnoreCase(sLabel, "MOTHER")) {
            iRelation = Relation.TYPE_MOTHER;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "FATHER")) {
            iRelation = Relation.TYPE_FATHER;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "PARENT")) {
            iRelation = Relation.TYPE_PARENT;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "BROTHER")) {
            iRelation = Relation.TYPE_BROTHER;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "SISTER")) {
            iRelation = Relation.TYPE_SISTER;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "CHILD")) {
            iRelation = Relation.TYPE_CHILD;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "FRIEND")) {
            iRelation = Relation.TYPE_FRIEND;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "SPOUSE")) {
            iRelation = Relation.TYPE_SPOUSE;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "PARTNER")) {
            iRelation = Relation.TYPE_PARTNER;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "ASSISTANT")) {
            iRelation = Relation.TYPE_ASSISTANT;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "MANAGER")) {
            iRelation = Relation.TYPE_MANAGER;
        } else if (Utility.stringEqualsIgnoreCase(sLabel, "OTHER")) {
            iRelation = Relation.TYPE_CUSTOM;
        }
        return iRelation;
    }

    private boolean putNickNameFromAndroid(JSONObject jsonobj) {
        boolean bRet = false;
        try {
            // At most one nickname row is queued, always with TYPE_CUSTOM and no LABEL.
            if (jsonobj.has("nickName")) {
                String sNickName = (String) jsonobj.get("nickName");

                ContentProviderOperation.Builder builder6 = ContentProviderOperation
                        .newInsert(Data.CONTENT_URI);
                builder6.withValueBackReference(Nickname.RAW_CONTACT_ID, iOrder);
                builder6.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
                builder6.withValue(Nickname.NAME, sNickName);
                builder6.withValue(Nickname.TYPE, Nickname.TYPE_CUSTOM);
                builder6.withYieldAllowed(true);

                operations.add(builder6.build());
            }
            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putNickNameFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    private boolean putBirthdayFromAndroid(JSONObject jsonObj) {
        boolean bRet = false;
        try {
            // The top-level birthday key becomes an Event row of TYPE_BIRTHDAY, separate from the
            // dates array. A contact with both a birthday key and a dates entry labelled BIRTHDAY
            // gets two birthday events.
            if (jsonObj.has("birthday")) {
                String sBirthday = (String) jsonObj.get("birthday");

                ContentProviderOperation.Builder builder6 = ContentProviderOperation
                        .newInsert(Data.CONTENT_URI);
                // Nickname.RAW_CONTACT_ID is the shared raw_contact_id column, so it links the
                // event just as Event's own constant would.
                builder6.withValueBackReference(Nickname.RAW_CONTACT_ID, iOrder);
                builder6.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
                builder6.withValue(Event.START_DATE, sBirthday);
                builder6.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
                builder6.withYieldAllowed(true);

                operations.add(builder6.build());
            }
            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putNickNameFromAndroid,Exception");
            e.printStackTrace();
        }
        return bRet;
    }

    private boolean putPhotoFromAndroid(JSONObject jsonobj) {
        boolean bRet = false;
        try {
            // Base64 decoding with DEFAULT flags throws IllegalArgumentException on malformed
            // input. That is caught, so the method returns false and queues no row. An empty
            // string decodes to zero bytes and adds nothing, yet returns true.
            if (jsonobj.has("encodedPhotoString")) {
                String sPhotoEncoded = (String) jsonobj.get("encodedPhotoString");
                byte[] bEncode = Base64.decode(sPhotoEncoded, Base64.DEFAULT);
                if (bEncode != null) {
                    if (bEncode.length > 0) {
                        ContentProviderOperation.Builder builder11 = ContentProviderOperation
                                .newInsert(Data.CONTENT_URI);
                        builder11.withValueBackReference(Photo.RAW_CONTACT_ID, iOrder);

                        ContentValues values = new ContentValues();
                        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                        // IS_SUPER_PRIMARY set to 1 marks this photo as the primary one for the
                        // aggregated contact.
                        values.put(Photo.IS_SUPER_PRIMARY, 1);
                        values.put(Photo.PHOTO, bEncode);
                        builder11.withValues(values).withYieldAllowed(true);

                        operations.add(builder11.build());
                    }
                }
            }
            bRet = true;
        } catch (Exception e) {
            Logger.e(TAG, "putPhotoFromAndroid,Exception:" + e.toString());
        }
        return bRet;
    }

    @Override
    public int addnewItem(Item item, boolean bFinish) {
        return 0;
    }

    @Override
    public int DeleteAll() {
        return 0;
    }

    @Override
    public int getCounts() {
        return 0;
    }
}
