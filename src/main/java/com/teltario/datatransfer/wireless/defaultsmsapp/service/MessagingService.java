/*
 * Stores incoming messages in the telephony provider, working on the IntentService worker thread.
 * For an intent with the SMS action, the "pdus" extra is decoded, joined into one body and
 * inserted into the SMS inbox. For the MMS action, the "data" bytes are parsed by a PduParser
 * built through reflection and persisted to the MMS inbox by PduPersister. Both paths then call
 * MessagingReceiver.completeWakefulIntent. The content resolver is fetched in onCreate, so storing
 * must not happen before that.
 */
package com.teltario.datatransfer.wireless.defaultsmsapp.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.teltario.datatransfer.wireless.defaultsmsapp.receiver.MessagingReceiver;
import com.quanonix.adtres.Logger;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduPersister;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Message Service, this housekeeps all incoming messages.
 *
 */
public class MessagingService extends IntentService {
    private static final String TAG = "MessagingService";

    /**
     * These are the two actions onHandleIntent dispatches on; intents carrying any other action
     * are ignored.
     */
    public final static String ACTION_MY_RECEIVE_SMS = "com.quanonix.RECEIVE_SMS";
    public final static String ACTION_MY_RECEIVE_MMS = "com.quanonix.RECEIVE_MMS";

    private final static Uri uriInbox=Telephony.Sms.Inbox.CONTENT_URI;

    /**
     * Null until onCreate sets it from the application context; storeIncomingMsg depends on it
     * being set.
     */
    private ContentResolver contentResolver = null;

    /**
     * Creates the service with a worker thread named "MessagingService".
     */
    public MessagingService() {
        super("MessagingService");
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

        String action = intent.getAction();
        Logger.i(TAG , "receive action " + action);
        if(ACTION_MY_RECEIVE_SMS.equals(action)) {
            // write incoming SMS to database
            storeIncomingMsg(intent.getExtras());

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            MessagingReceiver.completeWakefulIntent(intent);
        }
        else if(ACTION_MY_RECEIVE_MMS.equals(action)) {
            // write MMS to database
            storeIncomingMmsNotification(intent);

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            MessagingReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Returns true only when the provider insert yields a URI. A null bundle, a missing or empty
     * "pdus" array, or any decoding or insert failure is caught and gives false.
     */
    private boolean storeIncomingMsg(Bundle bundle) {
        Logger.i(TAG , "enter function storeIncomingMsg");
        boolean ret = false;

        if(bundle != null) {
            // get received message
            try {
                Logger.i(TAG , "bundle is " + bundle.toString());

                Object messages[] = (Object[]) bundle.get("pdus");
                int numPdu = messages.length;
                SmsMessage smsMessage[] = new SmsMessage[numPdu];
                for (int j = 0; j < messages.length; j++) {
                    smsMessage[j] = SmsMessage.createFromPdu((byte[]) messages[j]);
                }

                // Address, timestamp and the other header fields come from the first part only.
                // With an empty array this index throws, and the catch turns that into false.
                ContentValues values = extractContentValues(smsMessage[0]);
                if(numPdu == 1)
                    values.put("body", smsMessage[0].getDisplayMessageBody());
                else
                {
                    // Parts are concatenated in array order. For example, three parts of 153, 153
                    // and 40 characters give one 346-character body.
                    StringBuilder bodyText = new StringBuilder();
                    for (int i = 0; i < numPdu; i++) {
                        bodyText.append(smsMessage[i].getDisplayMessageBody());
                    }

                    values.put("body", bodyText.toString());
                }

                Uri messageUri = contentResolver.insert(uriInbox, values);
                Logger.i(TAG , "return uri is " + messageUri.toString());
                ret = (messageUri != null);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Logger.e(TAG , "storeIncomingMsg, Exception: " + e.toString());
            }
        }

        Logger.i(TAG , "exit function storeIncomingMsg, return " + String.valueOf(ret));
        return ret;
    }

    /**
     * Builds the parser through reflection from the first declared constructor, passing either the
     * raw bytes alone or the bytes plus false, depending on the constructor's parameter count. Any
     * other count leaves the parser null, so nothing is persisted and false is returned.
     * Reflection and cast failures land in the outer catch.
     */
    private boolean storeIncomingMmsNotification(Intent intent) {
        Logger.i(TAG , "enter function storeIncomingMmsNotification");
        boolean ret = false;

        try
        {
            byte[] pdu = intent.getByteArrayExtra("data");
            Class<?> pduParserClazz = Class.forName("com.google.android.mms.pdu.PduParser");
            Constructor<?> con = pduParserClazz.getDeclaredConstructors()[0];

            // the PduParser constructor takes one or two arguments depending on the platform version
            int arity = con.getParameterCount();
            Object pduParser = null;
            if(arity == 1) {
                pduParser = con.newInstance(pdu);
            }
            else if(arity == 2 ) {
                pduParser = con.newInstance(pdu, false);
            }

            if(pduParser != null) {
                // The result of parse is cast to GenericPdu for PduPersister. Persisting into the
                // MMS inbox yields the new row's URI; a null URI or an MmsException leaves the
                // result false.
                Method methodParse = pduParserClazz.getDeclaredMethod("parse");
                Object pduObj = methodParse.invoke(pduParser);

                PduPersister persister = PduPersister
                        .getPduPersister(getApplicationContext());
                try {
                    Uri uri = persister.persist((GenericPdu) pduObj, Telephony.Mms.Inbox.CONTENT_URI, false, false, null);
                    Logger.i(TAG , "uri = " + uri);
                    if(uri != null)
                        ret = true;
                } catch (MmsException e) {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Logger.e(TAG , "storeIncomingMmsNotification, Exception: " + e.toString());
        }

        Logger.i(TAG , "exit function storeIncomingMmsNotification, ret = " + ret);
        return ret;
    }

    /**
     * Builds the columns for an incoming SMS. read and seen are 0, so the message counts as
     * unread; reply_path_present is stored as 1 or 0; subject is added only when the pseudo
     * subject is non-empty. The body is not set here, because storeIncomingMsg adds it.
     */
    private ContentValues extractContentValues(SmsMessage sms) {
        Logger.i(TAG , "enter function extractContentValues");
        ContentValues values = new ContentValues();

        values.put("address", sms.getDisplayOriginatingAddress());
        values.put("date", Long.valueOf(sms.getTimestampMillis()));
        values.put("protocol", Integer.valueOf(sms.getProtocolIdentifier()));
        values.put("read", Integer.valueOf(0));
        values.put("seen", Integer.valueOf(0));
        if (sms.getPseudoSubject().length() > 0)
            values.put("subject", sms.getPseudoSubject());
        values.put("reply_path_present", Integer.valueOf(sms.isReplyPathPresent() ? 1 : 0));
        values.put("service_center", sms.getServiceCenterAddress());

        Logger.i(TAG , "exit function extractContentValues");
        return values;
    }
}
