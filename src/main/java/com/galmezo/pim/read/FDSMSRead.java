package com.galmezo.pim.read;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.quanonix.adtres.Logger;

import java.util.Vector;

import org.json.JSONObject;

public class FDSMSRead extends BasePimRead {
    private final static String Uri_SMS             = "sms";
    private final static String Uri_SMSDraftBox     = "sms_draft";
    private final static String Uri_SMSOutBox       = "sms_out";
    private final static String Uri_Conversation    = "conversation";
    private final static String Uri_Canonical       = "canonical";
    private boolean bNoRecord       = false;
    private boolean bReadInBox      = false;
    private boolean bReadDraftBox   = false;
    private boolean bReadOutBox     = false;
    private Vector<String> mArrAddressTo = new Vector<String>();
    private String[] projection = null;

    public FDSMSRead(Context context) {
        super(context);
        TAG = "FDSMSRead";
        mUriMap.put(Uri_SMS, Telephony.Sms.CONTENT_URI);
        mUriMap.put(Uri_SMSDraftBox, Telephony.Sms.Draft.CONTENT_URI);
        mUriMap.put(Uri_SMSOutBox, Telephony.Sms.Outbox.CONTENT_URI);
        mUriMap.put(Uri_Conversation, Telephony.MmsSms.CONTENT_CONVERSATIONS_URI);
        mUriMap.put(Uri_Canonical, Uri.parse("content://mms-sms/canonical-addresses"));
        // Excludes message types 5 and 6 from every box query.
        mQueryCondition = "type<>5 and type<>6";
    }

    @Override
    public int InitRead() {
        return 0;
    }

    /**
     * Clears the URI map, so this reader cannot be reused for queries afterwards.
     */
    @Override
    public int UnInitRead() {
        mUriMap.clear();
        if (mCursor != null) {
            if (!mCursor.isClosed()) {
                mCursor.close();
                mCursor = null;
            }
        }
        return 0;
    }

    /**
     * Returns 1 only for a null target object; the result of reading the row itself is not passed
     * back.
     */
    @Override
    public int ReadItem(JSONObject jsonObj) {
        int iRet = 1;
        if (jsonObj != null) {
            mJSONObject = jsonObj;
            iRet = 0;
            ReadOneItem();
        }
        return iRet;
    }

    @Override
    protected int ReadOneItem() {
        try {
            if (bNoRecord) {
                return 0;
            }
            if (mCursor != null && mCursor.getCount() > 0) {
            } else {
                // Open the next box that has records
                do {
                    // All three boxes opened means none is left to try, so the loop stops instead
                    // of spinning.
                    if (bReadInBox && bReadDraftBox && bReadOutBox)
                        break;
                    // InitQuery returns 0 when the box it opened has a first row, or when no box
                    // remains; otherwise the loop moves on to the next box.
                    if (InitQuery() == 0)
                        break;
                } while (true);
            }
            // Reaching here with no cursor (all three boxes already opened and empty) makes
            // mCursor null, so the next line throws, the catch logs and 1 is returned.
            String boxType = mCursor.getString(mCursor.getColumnIndex(Telephony.Sms.TYPE));
            mJSONObject.put("boxtype", boxType);

            String sDBID = mCursor.getString(mCursor.getColumnIndex(Telephony.Sms._ID));
            String sAddress = mCursor.getString(mCursor.getColumnIndex(Telephony.Sms.ADDRESS));
            // Falls back to resolving the recipients through the thread when the row has no
            // address of its own.
            if (sAddress == null || sAddress.length() <= 0) {
                sAddress = acquireSmsAddressV2(mCursor);
            }
            // Second fallback, reached only when the thread lookup yields nothing.
            if (sAddress == null || sAddress.length() <= 0) {
                sAddress = acquireSmsAddress(sDBID);
            }
            mJSONObject.put("telno", sAddress);

            String sTime = mCursor.getString(mCursor.getColumnIndex(Telephony.Sms.DATE));
            mJSONObject.put("time", sTime);

            String sContent = mCursor.getString(mCursor.getColumnIndex(Telephony.Sms.BODY));
            mJSONObject.put("content", sContent);

            String sReadFlag = mCursor.getString(mCursor.getColumnIndex(Telephony.Sms.READ));
            mJSONObject.put("status", sReadFlag);

            String sLocked = mCursor.getString(mCursor.getColumnIndex(Telephony.Sms.LOCKED));
            mJSONObject.put("locked", sLocked);
        } catch (Exception e) {
            Logger.e(TAG, "ReadOneItem failed.");
            e.printStackTrace();
            return 1;
        } finally {
            // Runs even after an early return or exception; advancing here means each call
            // consumes exactly one row, and an exhausted cursor is closed so the next call opens
            // the following box.
            if (mCursor != null && !mCursor.moveToNext()) {
                // Only once the outbox, the last of the three boxes, runs dry does every later
                // call return 0 without touching the cursor.
                if (bReadOutBox)
                    bNoRecord = true;
                if (mCursor != null) {
                    if (!mCursor.isClosed()) {
                        mCursor.close();
                        mCursor = null;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Joins the canonical addresses of every recipient in the row's thread with ";", e.g. two
     * recipients give "a;b". Returns "" when the cursor is not on a row, lacks THREAD_ID, or the
     * lookup fails.
     */
    private String acquireSmsAddressV2(Cursor cur) {
        String results = "";
        if (cur == null || cur.isBeforeFirst() || cur.isAfterLast()) {
            Logger.d(TAG, "cur is invalid.");
            return results;
        }
        int thread_id_column = cur.getColumnIndex(Telephony.Sms.THREAD_ID);
        if (-1 == thread_id_column) {
            Logger.d(TAG, "cur does not have THREAD_ID column");
            return results;
        }
        String threadId = cur.getString(thread_id_column);
        Cursor conversationCursor = null;
        Cursor addressCursor = null;
        try {
            conversationCursor = mContentResolver.query(Uri.parse("content://mms-sms/conversations?simple=true"), new String[]{"recipient_ids"}, "_id=?", new String[]{threadId}, null);
            if (conversationCursor != null && conversationCursor.moveToFirst()) {
                // recipient_ids is a space-separated list of canonical address ids, so a thread
                // may yield several addresses.
                String[] cans = conversationCursor.getString(conversationCursor.getColumnIndex("recipient_ids")).split(" ");//可能有复数地址
                for (String id : cans) {
                    addressCursor = mContentResolver.query(Uri.parse("content://mms-sms/canonical-address/" + id), null, null, null, null);
                    if (addressCursor != null) {
                        if (addressCursor.moveToFirst()) {
                            String address = addressCursor.getString(addressCursor.getColumnIndex("address"));
                            // The separator goes only between entries, so a single recipient has
                            // no trailing ";".
                            if (!results.isEmpty())
                                results += ";";
                            results += address;
                        }
                        addressCursor.close();
                        addressCursor = null;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conversationCursor != null) {
                if (!conversationCursor.isClosed()) {
                    conversationCursor.close();
                    conversationCursor = null;
                }
            }
            if (addressCursor != null) {
                if (!addressCursor.isClosed()) {
                    addressCursor.close();
                    addressCursor = null;
                }
            }
        }
        return results;
    }

    /**
     * Older lookup path: message id to thread id, then the conversation's recipient_ids, then each
     * canonical address. Returns null when a query yields no cursor, otherwise the addresses
     * joined with ";".
     */
    private String acquireSmsAddress(String sSmsID) {
        Cursor cursor = null;
        String sThreadID = null;
        String sAddresses = null;

        mArrAddressTo.clear();
        try {
            cursor = mContentResolver.query(mUriMap.get(Uri_SMS), null, Telephony.Sms._ID + "=" + sSmsID, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sThreadID = cursor.getString(cursor.getColumnIndex(Telephony.Sms.THREAD_ID));
                }
                cursor.close();
                cursor = null;
            } else {
                return null;
            }
            if (sThreadID != null && !sThreadID.isEmpty()) {
                // This query takes the first conversation row without filtering on sThreadID.
                cursor = mContentResolver.query(mUriMap.get(Uri_Conversation), null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        sAddresses = cursor.getString(cursor.getColumnIndex("recipient_ids"));
                    }
                    cursor.close();
                    cursor = null;
                } else {
                    return null;
                }
            }
            if (sAddresses != null && sAddresses.length() > 0) {
                for (String id : sAddresses.split(" ")) {
                    // Each id's cursor is replaced by the next query; only the last one is closed
                    // after the loop or in finally.
                    cursor = mContentResolver.query(mUriMap.get(Uri_Canonical), null, "_id=" + id, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String address = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Addr.ADDRESS));
                            if (address != null && address.length() > 0) {
                                mArrAddressTo.add(address);
                            }
                        }
                    } else {
                        return null;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, "acquireSmsAddress Exception...");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        int s = mArrAddressTo.size();
        sAddresses = "";
        // One-based loop so the ";" separator is skipped after the last address, e.g. three
        // addresses give "a;b;c".
        for (int i = 1; i <= s; i++) {
            sAddresses += mArrAddressTo.get(i - 1);
            if (i != s)
                sAddresses += ";";
        }
        return sAddresses;
    }

    /**
     * Opens the boxes strictly in the order inbox URI, draft, outbox, marking each as read before
     * querying so an empty or failing box is never queried again.
     */
    private int InitQuery() {
        Uri mContentUri = null;
        int iRet = 1;
        try {
            if (!bReadInBox) {
                mContentUri = mUriMap.get(Uri_SMS);
                bReadInBox = true;
            } else if (!bReadDraftBox) {
                mContentUri = mUriMap.get(Uri_SMSDraftBox);
                bReadDraftBox = true;
            } else if (!bReadOutBox) {
                mContentUri = mUriMap.get(Uri_SMSOutBox);
                bReadOutBox = true;
            }
            if (null != mContentUri) {
                mCursor = mContentResolver.query(mContentUri, projection, mQueryCondition, null, null);
                // A null cursor from the resolver throws here and is handled by the catch, which
                // leaves iRet at 1 so the caller tries the next box.
                if (mCursor.moveToFirst()) {
                    iRet = 0;
                } else {
                    if (mCursor != null) {
                        if (!mCursor.isClosed()) {
                            mCursor.close();
                            mCursor = null;
                        }
                    }

                }
            } else {
                iRet = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mCursor != null) {
                if (!mCursor.isClosed()) {
                    mCursor.close();
                    mCursor = null;
                }
            }
        }
        return iRet;
    }

}
