/*
 * Handles intents on an IntentService worker thread and acts only on the respond-via-message
 * action, and only when Utils.hasKitKat and Utils.isDefaultSmsApp both hold. In that case it
 * passes the package from Utils.getOriginalSmsAppPackage to Utils.setDefaultSmsApp.
 */
package com.teltario.datatransfer.wireless.defaultsmsapp.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.teltario.datatransfer.wireless.defaultsmsapp.Utils;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;

/**
 * Respond Message Service
 *
 */
public class RespondService extends IntentService {
    private static final String TAG = "RespondService";

    private final static Uri uriSent = Telephony.Sms.Sent.CONTENT_URI;
    /**
     * Set in onCreate; storeSentMsg needs it before inserting.
     */
    private ContentResolver contentResolver = null;

    /**
     * Creates the service with a worker thread named "RespondService".
     */
    public RespondService() {
        super("RespondService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // retrieve content resolver to write sms
        contentResolver = getApplicationContext().getContentResolver();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null)
            return;

        if(Utils.hasKitKat() && Utils.isDefaultSmsApp(this)) {
            String action = intent.getAction();
            if(action == null)
                return;

            if (android.telephony.TelephonyManager.ACTION_RESPOND_VIA_MESSAGE.equals(action))
                Utils.setDefaultSmsApp(this, Utils.getOriginalSmsAppPackage(this));
        }
    }

    /**
     * Splits the text with divideMessage, so a long message goes out as several parts, and sends
     * them without sent or delivery intents. It then records the whole unsplit text as one row in
     * the Sent box.
     */
    private void sendTextMessage(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> sms = smsManager.divideMessage(message);
        smsManager.sendMultipartTextMessage(phoneNumber, null, sms, null, null);

        storeSentMsg(phoneNumber, message);
    }

    /**
     * Stores the row as already read and seen (both 1), stamped with the device's current time.
     */
    private void storeSentMsg(String phoneNumber, String body) {
        ContentValues values = new ContentValues();
        values.put("address", phoneNumber);
        values.put("date", new Long(System.currentTimeMillis()));
        values.put("read", new Integer(1));
        values.put("seen", new Integer(1));
        values.put("body", body);

        Uri messageUri = contentResolver.insert(uriSent, values);
        Logger.d(TAG , "return uri is " + messageUri.toString());
    }
}
