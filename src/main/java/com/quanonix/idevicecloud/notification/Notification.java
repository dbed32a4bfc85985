/*
 * Turns a JSON status message from one of the app's screens into a notification builder, which the
 * caller then posts. showNotification reads activityName and extraData and gets a channel name
 * from getChannelName. It starts from the low-importance builder made by getNotificationBuilder,
 * then sets the title, text and progress for that screen and adds a tap action that reopens it.
 * For the transfer screen it may swap in the louder builder from
 * createNotificationBuilderOnTransferCompleted, and it draws progress through
 * setProgressAndBigText. It reads and writes shared flags in AppContext, so the result depends on
 * their state when it is called.
 */
package com.quanonix.idevicecloud.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.teltario.datatransfer.icloud.R;
import com.teltario.datatransfer.icloud.ui.ConnectICloud;
import com.teltario.datatransfer.icloud.ui.LoginICloud;
import com.teltario.datatransfer.icloud.ui.SelectICloudContent;
import com.teltario.datatransfer.icloud.ui.TransmissionActivity;
import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.teltario.datatransfer.icloud.ui.common.Const;
import com.teltario.datatransfer.icloud.ui.common.Util;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    public static final String TAG = "Notification";
    /**
     * Used for strings, resources, the notification service and the launch intents for the whole
     * life of the instance.
     */
    private Context mContext;

    public Notification(Context context) {
        this.mContext = context;
    }

    /**
     * Only the transfer screen launched from OOBE gets the OOBE channel name. Every other value
     * keeps the transfer name set before the switch, including an empty name left by a JSON
     * failure.
     */
    private String getChannelName(String activityName) {
        String channelName = mContext.getString(R.string.notification_channel_name_transfer);

        switch (activityName) {
            case "LoginICloud":
                channelName = mContext.getString(R.string.notification_channel_name_transfer);
                break;

            case "ConnectICloud":
                channelName = mContext.getString(R.string.notification_channel_name_transfer);
                break;

            case "SelectICloudContent":
                channelName = mContext.getString(R.string.notification_channel_name_transfer);
                break;

            case "TransmissionActivity":
                if (AppContext.isLaunchFromOOBE) {
                    channelName = mContext.getString(R.string.notification_channel_name_oobe);
                } else {
                    channelName = mContext.getString(R.string.notification_channel_name_transfer);
                }
                break;
        }
        return channelName;
    }

    /**
     * Registers the channel with vibration on. On API 26 and later, a builder's channel id must
     * name a registered channel.
     */
    private void createNotificationChannel(String channelId, final String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableVibration(true);
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    private NotificationCompat.Builder getNotificationBuilder(String channelId, String channelName, int importance) {
        NotificationCompat.Builder mBuilder;
        // Channels exist only from Android O, so older versions use the constructor that takes no
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, channelName, importance);
            mBuilder = new NotificationCompat.Builder(mContext, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(mContext);
        }
        // Base look shared by every message: app icons and the app name as title. setWhen stamps
        // the build time, but setShowWhen(false) keeps it hidden.
        mBuilder.setSmallIcon(R.drawable.datatransfer_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher_round))
                .setContentTitle(mContext.getString(R.string.app_name_npc))
                .setTicker(null)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(false);

        return mBuilder;
    }

    /**
     * OOBE launches get the default-importance channel and all others get the high one. Both add
     * sound, vibration and lights, unlike the low-importance progress builder.
     */
    private NotificationCompat.Builder createNotificationBuilderOnTransferCompleted(String channelName) {
        NotificationCompat.Builder mBuilder;
        if (AppContext.isLaunchFromOOBE) {
            mBuilder = getNotificationBuilder("NOTIF_CHANNEL_ID_SERVICE_DEFAULT", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        } else {
            mBuilder = getNotificationBuilder("NOTIF_CHANNEL_ID_SERVICE_HIGHT", channelName, NotificationManager.IMPORTANCE_HIGH);
        }
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        return mBuilder;
    }

    /**
     * Under the ghost theme, custom collapsed and expanded layouts each get a 0 to 100 bar;
     * otherwise the built-in bar is used. The int cast truncates, so 45.78 fills the bar to 45
     * while the text shows 45.78.
     */
    private void setProgressAndBigText(NotificationCompat.Builder mBuilder, double totalProgress, String contentTitle, String bigText) {
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        if (Utilities.isGhostTheme(mContext)) {
            RemoteViews contentViewSmall = new RemoteViews(mContext.getPackageName(), R.layout.notification_small);
            RemoteViews contentViewExpand = new RemoteViews(mContext.getPackageName(), R.layout.notification_expand);
            contentViewSmall.setTextViewText(R.id.notification_title, contentTitle);
            contentViewSmall.setProgressBar(R.id.notification_progress, 100, (int) totalProgress, false);

            contentViewExpand.setTextViewText(R.id.notification_title, contentTitle);
            contentViewExpand.setProgressBar(R.id.notification_progress, 100, (int) totalProgress, false);
            contentViewExpand.setTextViewText(R.id.notification_content, bigText);

            // This style replaces the BigTextStyle set above, so bigText is shown only through the
            // expanded layout's content view.
            mBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(contentViewSmall)
                    .setCustomBigContentView(contentViewExpand);
        } else {
            mBuilder.setProgress(100, (int) totalProgress, false);
        }
    }

    /**
     * Returns the builder without posting it. If the message is not valid JSON, activityName stays
     * empty, no case matches, and the base builder comes back with no tap action.
     */
    public NotificationCompat.Builder showNotification(String silentNotificationMessage, double totalProgress) {
        Logger.d(TAG, "showNotificationBarIcon: [" + silentNotificationMessage + "]");

        String bigText = "";
        String contentTitle = "";
        String sendingOrReceivingMsg = "";
        String extraData = "";
        // Two decimals in the default locale, so 45.678 becomes "45.68"; this is the percentage
        // shown in text.
        String sProgress = String.format("%.2f", totalProgress);

        String activityName = "";
        try {
            JSONObject obj = new JSONObject(silentNotificationMessage);
            if (obj.has("activityName")) {
                activityName = obj.getString("activityName");
            }
            if (obj.has("extraData")) {
                extraData = obj.getString("extraData");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String channelName = getChannelName(activityName);
        // Every message starts at low importance; the transfer case may replace this builder.
        NotificationCompat.Builder mBuilder = getNotificationBuilder("NOTIF_CHANNEL_ID_SERVICE_LOW", channelName, NotificationManager.IMPORTANCE_LOW);

        AppContext.canBeSwipeOff = false; //if canBeSwipeOff=false, then can't be dismiss by swipe

        try {
            Class targetActivityClass = null;
            int requestCode = -1;
            // The connect and transfer cases need extraData to be an integer. Otherwise
            // Integer.valueOf throws, the outer catch logs it, and the partly set builder is
            // returned without a tap action.
            switch (activityName) {
                case "LoginICloud":
                    contentTitle = mContext.getString(R.string.login_actionbar_title);
                    mBuilder.setContentTitle(contentTitle);
                    targetActivityClass = LoginICloud.class;
                    requestCode = Const.REQUEST_CODE.LOGIN_CLOUD.ordinal();
                    break;

                case "ConnectICloud":
                    contentTitle = mContext.getString(R.string.connecting);
                    // Only 5 and 4 change the title; any other number keeps the connecting title.
                    if (Integer.valueOf(extraData) == 5) {
                        contentTitle = mContext.getString(R.string.connect_succeed);
                    } else if (Integer.valueOf(extraData) == 4) {
                        contentTitle = mContext.getString(R.string.connect_failed_title);
                    }
                    mBuilder.setContentTitle(contentTitle);
                    targetActivityClass = ConnectICloud.class;
                    requestCode = Const.REQUEST_CODE.CONNECT_CLOUD.ordinal();
                    break;

                case "SelectICloudContent":
                    contentTitle = mContext.getString(R.string.select_content);
                    mBuilder.setContentTitle(contentTitle);
                    targetActivityClass = SelectICloudContent.class;
                    requestCode = Const.REQUEST_CODE.CHOOSE_CONTENT_MODULE.ordinal();
                    break;

                case "TransmissionActivity":
                    // For 11, 12 or 13, the louder builder is used only while the shared flag is
                    // set. Clearing the flag limits the sound and the wake call to one message
                    // until the flag is set again.
                    if ((Integer.valueOf(extraData) == 11) || (Integer.valueOf(extraData) == 12) || Integer.valueOf(extraData) == 13) {
                        if (AppContext.isNeedPlayNotificationSoundForTransferDone) {
                            mBuilder = createNotificationBuilderOnTransferCompleted(channelName);
                            AppContext.isNeedPlayNotificationSoundForTransferDone = false;

                            Util.wakeAndUnlock(mContext, true);
                        }
                    }
                    // 10 keeps the receiving message; every other value switches to the done
                    // message.
                    sendingOrReceivingMsg = mContext.getString(R.string.notification_receiving_content);
                    if (Integer.valueOf(extraData) != 10) {
                        sendingOrReceivingMsg = mContext.getString(R.string.target_transfer_done_0903);
                    }

                    // Only 11 makes the notification swipeable and shows no progress. 12 shows the
                    // not-received text followed by the percentage. Any other value, including 10
                    // and 13, appends the remaining minutes and shows only the percentage.
                    if (Integer.valueOf(extraData) == 11) {
                        mBuilder.setContentText(mContext.getResources().getString(R.string.notification_tap_to_view));
                        AppContext.canBeSwipeOff = true; //if canBeSwipeOff=true, then can be dismiss by swipe
                    } else if (Integer.valueOf(extraData) == 12) {
                        mBuilder.setContentText(mContext.getResources().getString(R.string.notification_tap_to_view));
                        bigText = mContext.getString(R.string.notification_not_received_successfully) + " " + sProgress + "%";
                    } else {
                        // With estimatedTimeMinutes 3, minutes_left is formatted with 3; with 1 or
                        // less, minute_left is used.
                        sendingOrReceivingMsg = sendingOrReceivingMsg.concat(AppContext.estimatedTimeMinutes > 1 ?
                                mContext.getString(R.string.minutes_left, AppContext.estimatedTimeMinutes) :
                                mContext.getString(R.string.minute_left, AppContext.estimatedTimeMinutes));
                        bigText = sProgress + "%";
                    }
                    if (Integer.valueOf(extraData) != 11) {
                        setProgressAndBigText(mBuilder, totalProgress, sendingOrReceivingMsg, bigText);
                    }
                    // The title reuses the same message passed to the custom layouts, so the
                    // collapsed title and the layouts match.
                    contentTitle = sendingOrReceivingMsg;
                    mBuilder.setContentTitle(contentTitle);
                    targetActivityClass = TransmissionActivity.class;
                    requestCode = Const.REQUEST_CODE.TRANSFER.ordinal();
                    break;
            }

            if (mBuilder != null && targetActivityClass != null) {
                Logger.d(TAG, "contentTitle: " + contentTitle);
                Logger.d(TAG, "WorkingStatus: " + AppContext.getWorkingStatus());

                // The tap on the notification and the View action both fire this one pending
                // intent.
                Intent intent = new Intent(mContext, targetActivityClass);
                intent.putExtra("launch_from_notification_bar", true);
                // Each screen has its own request code, which keeps its pending intent separate
                // from the others. FLAG_UPDATE_CURRENT refreshes the extras of an existing intent,
                // and FLAG_IMMUTABLE gives the mutability that Android 12 and later require.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                        R.drawable.datatransfer_notification_icon,
                        mContext.getString(R.string.notification_view),
                        resultPendingIntent).build();
                mBuilder.addAction(action);
                mBuilder.setContentIntent(resultPendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "showNotification Exception: " + e.toString());
        }

        return mBuilder;
    }

}
