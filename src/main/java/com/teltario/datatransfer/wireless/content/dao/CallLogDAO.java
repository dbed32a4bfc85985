package com.teltario.datatransfer.wireless.content.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CallLogDAO implements InterfaceDAO {
    private static final String TAG = "CallLogDAO";
    private static final String TELEPHONY_PHONE_ACCOUNT_HANDLE_COMPONENT_NAME = "com.android.phone/com.android.services.telephony.TelephonyConnectionService";
    private final Context mContext;
    private ContentResolver mContentResolver = null;
    private Cursor mCursor = null;
    private Map<String, Object> localRecordMap = null;
    private Map<Integer, String> mSubscriptionInfoMap = null;

    public CallLogDAO(Context context) {
        this.mContext = context;
        this.mContentResolver = context.getContentResolver();
    }

    /**
     * Returns 0 when the query fails or yields no cursor.
     */
    public int getCount() {
        int count = 0;
        try {
            Uri uri = CallLog.Calls.CONTENT_URI;
            Cursor cursor = this.mContentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "getCount:" + count);
        return count;
    }

    /**
     * Nothing to prepare; the cursor is opened lazily by readItem through initQuery.
     */
    public int initRead() {
        return 0;
    }

    /**
     * Safe to call repeatedly; always returns 0.
     */
    public int unInitRead() {
        Cursor cursor = this.mCursor;
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        this.mCursor.close();
        this.mCursor = null;
        return 0;
    }

    public int initQuery() {
        int uReturn = 0;
        try {
            Uri uri = CallLog.Calls.CONTENT_URI;
            if (uri != null) {
                this.mCursor = this.mContentResolver.query(uri, null, null, null, null);
                // An empty call log closes and drops the cursor and reports 1, yet the
                // subscription map is still built below.
                if (!this.mCursor.moveToFirst()) {
                    Cursor cursor = this.mCursor;
                    if (cursor != null && !cursor.isClosed()) {
                        this.mCursor.close();
                        this.mCursor = null;
                    }
                    uReturn = 1;
                }
            }
            if (Build.VERSION.SDK_INT >= 33) {
                SubscriptionManager subscriptionManager = this.mContext.getSystemService(SubscriptionManager.class);
                if (subscriptionManager != null) {
                    // Only created on API 33 and above, so readItem touches it only under the same
                    // version check.
                    this.mSubscriptionInfoMap = new HashMap<>();
                    boolean isPermissionGrantedToReadPhoneState = Util.checkPermission(this.mContext, "android.permission.READ_PHONE_STATE");
                    Logger.d(TAG, "Util.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE): " + isPermissionGrantedToReadPhoneState);
                    boolean isPermissionGrantedToReadPrivilegedPhoneState = Util.checkPermission(this.mContext, "android.permission.READ_PRIVILEGED_PHONE_STATE");
                    Logger.d(TAG, "Util.checkPermission(mContext, Manifest.permission.READ_PRIVILEGED_PHONE_STATE): " + isPermissionGrantedToReadPrivilegedPhoneState);
                    // Both permissions are required; without them the map stays empty, which makes
                    // readItem export a null subscription id.
                    if (isPermissionGrantedToReadPhoneState && isPermissionGrantedToReadPrivilegedPhoneState) {
                        // Map subscription id -> ICC id so records can be matched on the target device
                        for (SubscriptionInfo subscriptionInfo : subscriptionManager.getAllSubscriptionInfoList()) {
                            this.mSubscriptionInfoMap.put(subscriptionInfo.getSubscriptionId(), subscriptionInfo.getIccId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "initQuery Exception: " + e);
            e.printStackTrace();
            Cursor cursor2 = this.mCursor;
            if (cursor2 != null && !cursor2.isClosed()) {
                this.mCursor.close();
                this.mCursor = null;
            }
            uReturn = 1;
        }
        return uReturn;
    }

    /**
     * Loads existing records lazily on the first write so dedupe costs one full query per DAO.
     */
    private void initLocalRecordMap() {
        if (this.localRecordMap == null) {
            this.localRecordMap = new HashMap<>();
            getAllRecorde(this.localRecordMap);
        }
    }

    /**
     * Clearing does not null the map, so initLocalRecordMap will not reload it and later writes
     * see no existing records.
     */
    public void clearLocalRecordMap() {
        Map<String, Object> map = this.localRecordMap;
        if (map != null) {
            map.clear();
        }
    }

    public int readItem(JSONObject jsonData) {
        int uReturn = 0;
        Cursor cursor = this.mCursor;
        // An absent or empty cursor triggers a fresh query; if that still finds no rows, mCursor
        // stays null and the reads below fail into the catch, returning 1.
        if (cursor == null || cursor.getCount() <= 0) {
            initQuery();
        }
        try {
            jsonData.put("number", this.mCursor.getString(this.mCursor.getColumnIndex("number")));
            jsonData.put("name", this.mCursor.getString(this.mCursor.getColumnIndex("name")));
            jsonData.put("type", this.mCursor.getString(this.mCursor.getColumnIndex("type")));
            jsonData.put("new", this.mCursor.getString(this.mCursor.getColumnIndex("new")));
            String numberType = this.mCursor.getString(this.mCursor.getColumnIndex("numbertype"));
            if (numberType == null) {
                Logger.d(TAG, "numbertype is null");
                numberType = "0";
            }
            jsonData.put("numbertype", numberType);
            jsonData.put("duration", this.mCursor.getString(this.mCursor.getColumnIndex("duration")));
            String date = this.mCursor.getString(this.mCursor.getColumnIndex("date"));
            jsonData.put("date", date);
            String countryIso = this.mCursor.getString(this.mCursor.getColumnIndex("countryiso"));
            jsonData.put("countryiso", countryIso);
            jsonData.put("number_presentation", this.mCursor.getString(this.mCursor.getColumnIndex("presentation")));
            jsonData.put("features", this.mCursor.getInt(this.mCursor.getColumnIndex("features")));
            if (Build.VERSION.SDK_INT >= 24) {
                jsonData.put(CallLog.Calls.POST_DIAL_DIGITS, this.mCursor.getString(this.mCursor.getColumnIndex(CallLog.Calls.POST_DIAL_DIGITS)));
            }
            String subscriptionComponentName = this.mCursor.getString(this.mCursor.getColumnIndex("subscription_component_name"));
            jsonData.put("subscription_component_name", subscriptionComponentName);
            String subscriptionId = this.mCursor.getString(this.mCursor.getColumnIndex("subscription_id"));
            jsonData.put("subscription_id", subscriptionId);
            if (Build.VERSION.SDK_INT >= 33) {
                int isCallLogPhoneAccountMigrationPending = this.mCursor.getInt(this.mCursor.getColumnIndex("is_call_log_phone_account_migration_pending"));
                jsonData.put("is_call_log_phone_account_migration_pending", isCallLogPhoneAccountMigrationPending);
                jsonData.put("subscription_id", null);
                // On newer platforms the raw subscription id is never exported; it is replaced by
                // the ICC id only for telephony-owned accounts not already pending migration, and
                // the record is then flagged pending so the target resolves it.
                if (this.mSubscriptionInfoMap != null && !this.mSubscriptionInfoMap.isEmpty() && subscriptionComponentName != null && subscriptionComponentName.equals(TELEPHONY_PHONE_ACCOUNT_HANDLE_COMPONENT_NAME) && isCallLogPhoneAccountMigrationPending != 1) {
                    String iccId = null;
                    try {
                        // A null or non-numeric subscription id throws here and leaves iccId null,
                        // so the exported id stays null.
                        iccId = this.mSubscriptionInfoMap.get(Integer.parseInt(subscriptionId));
                    } catch (NullPointerException | NumberFormatException e) {
                        // no usable subscription id, leave the ICC id unset
                    }
                    if (iccId != null) {
                        jsonData.put("subscription_id", iccId);
                        jsonData.put("is_call_log_phone_account_migration_pending", 1);
                    }
                }
            }
        } catch (Exception e2) {
            uReturn = 1;
            Logger.e(TAG, "readItem Exception: " + e2);
            e2.printStackTrace();
        } catch (Throwable th) {
            Cursor cursor2 = this.mCursor;
            // Same advance-and-close step as below, run when a non-Exception Throwable escapes
            // before it is rethrown.
            if (!(cursor2 == null || cursor2.isClosed() || this.mCursor.moveToNext())) {
                this.mCursor.close();
                this.mCursor = null;
            }
            throw th;
        }
        Cursor cursor3 = this.mCursor;
        // Advances the shared cursor after every read, even a failed one; once it runs past the
        // last row the cursor is closed and nulled, so the next readItem re-queries from the first
        // row.
        if (!(cursor3 == null || cursor3.isClosed() || this.mCursor.moveToNext())) {
            this.mCursor.close();
            this.mCursor = null;
        }
        return uReturn;
    }

    public int writeItem(JSONObject jsonData) {
        initLocalRecordMap();
        ContentValues values = new ContentValues();
        try {
            Iterator<String> keys = jsonData.keys();
            boolean hasNumberType = false;
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonData.get(key);
                if ("number".compareToIgnoreCase(key) == 0) {
                    values.put("number", String.valueOf(jsonData.get("number")));
                } else if ("name".compareToIgnoreCase(key) == 0) {
                    values.put("name", String.valueOf(value));
                } else if ("date".compareToIgnoreCase(key) == 0) {
                    values.put("date", String.valueOf(value));
                } else if ("duration".compareToIgnoreCase(key) == 0) {
                    values.put("duration", String.valueOf(value));
                } else if ("new".compareToIgnoreCase(key) == 0) {
                    values.put("new", String.valueOf(value));
                } else if ("type".compareToIgnoreCase(key) == 0) {
                    values.put("type", String.valueOf(value));
                } else if ("numbertype".compareToIgnoreCase(key) == 0) {
                    values.put("numbertype", String.valueOf(value));
                    hasNumberType = true;
                } else if ("subscription_component_name".compareToIgnoreCase(key) == 0) {
                    // Empty strings are dropped so the provider keeps its default rather than
                    // storing an empty component name.
                    if (String.valueOf(value).length() > 0) {
                        values.put("subscription_component_name", String.valueOf(value));
                    }
                } else if ("subscription_id".compareToIgnoreCase(key) == 0) {
                    if (String.valueOf(value).length() > 0) {
                        values.put("subscription_id", String.valueOf(value));
                    }
                } else if ("is_call_log_phone_account_migration_pending".compareToIgnoreCase(key) == 0) {
                    // ignored, the flag is set below on newer platforms
                } else if ("countryiso".compareToIgnoreCase(key) == 0) {
                    values.put("countryiso", String.valueOf(value));
                } else if ("number_presentation".compareToIgnoreCase(key) == 0) {
                    values.put("presentation", String.valueOf(value));
                } else if ("features".compareToIgnoreCase(key) == 0) {
                    // The cast throws if features arrives as anything but an Integer; the whole
                    // record then fails with 20019.
                    values.put("features", (Integer) value);
                } else if ("post_dial_digits".compareToIgnoreCase(key) == 0 && Build.VERSION.SDK_INT >= 24) {
                    values.put("post_dial_digits", String.valueOf(value));
                }
            }
            // Rows without numbertype get 0, the same default readItem uses when exporting a null
            // value.
            if (!hasNumberType) {
                values.put("numbertype", 0);
            }
            if (Build.VERSION.SDK_INT >= 33) {
                // Every inserted row is marked pending so the platform remaps its phone account,
                // matching the ICC id exported in readItem.
                values.put("is_call_log_phone_account_migration_pending", 1);
            }
            // Duplicate key is number_type_date; this must match the format built in getAllRecorde
            // or every record would look new. A missing field formats as "null".
            String recordKey = String.format("%s_%s_%s", values.get("number"), values.get("type"), values.get("date"));
            // skip records that already exist on this device
            if (this.localRecordMap.containsKey(recordKey)) {
                return 0;
            }
            Uri uri = this.mContentResolver.insert(CallLog.Calls.CONTENT_URI, values);
            if (uri == null) {
                Logger.w(TAG, "writeItem failed");
                // 20019 is the failure code both for a rejected insert and for any exception while
                // building values.
                return 20019;
            }
            Logger.i(TAG, uri.toString());
            return 0;
        } catch (Exception e) {
            Logger.e(TAG, "writeItem exception!", e);
            return 20019;
        }
    }

    private void getAllRecorde(Map<String, Object> recordMap) {
        // A null argument gets a throwaway map, so the loaded keys are lost to the caller.
        if (recordMap == null) {
            recordMap = new HashMap<>();
        }
        Uri uri = CallLog.Calls.CONTENT_URI;
        Cursor cursor = this.mContentResolver.query(uri, null, null, null, null);
        // Values are ignored; only key presence is used for dedupe.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    recordMap.put(String.format("%s_%s_%s", cursor.getString(cursor.getColumnIndex("number")), cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("date"))), null);
                }
            } catch (Exception e) {
                Logger.e(TAG, "getAllRecorde failed.");
                e.printStackTrace();
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
