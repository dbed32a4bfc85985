package com.teltario.datatransfer.wireless.defaultsmsapp.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.quanonix.adtres.Logger;
import com.teltario.datatransfer.wireless.defaultsmsapp.Utils;
import com.teltario.datatransfer.wireless.defaultsmsapp.service.MessagingService;

/**
 * Receives incoming SMS and MMS while this app holds the default SMS role (during an SMS
 * restore) and hands each one to MessagingService under a wake lock, which the service releases
 * with completeWakefulIntent. The DELIVER broadcasts reach only the default SMS app; the older
 * RECEIVED broadcasts reach every app, so they are stored only before KitKat, when they were the
 * only ones.
 */
public class MessagingReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "MessagingReceiver";
    private static final String MMS_MIME_TYPE = "application/vnd.wap.mms-message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.i(TAG, "receive action: " + action);
        if (action == null) {
            return;
        }
        boolean deliver = Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)
                || Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(action);
        boolean legacy = Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)
                || Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(action);
        if (!deliver && !(legacy && !Utils.hasKitKat())) {
            return;
        }

        String serviceAction;
        if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)
                || Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            serviceAction = MessagingService.ACTION_MY_RECEIVE_SMS;
        } else if (MMS_MIME_TYPE.equals(intent.getType())) {
            serviceAction = MessagingService.ACTION_MY_RECEIVE_MMS;
        } else {
            return;
        }

        Intent service = new Intent(intent);
        service.setAction(serviceAction);
        service.setComponent(new ComponentName(context, MessagingService.class));
        startWakefulService(context, service);
    }
}
