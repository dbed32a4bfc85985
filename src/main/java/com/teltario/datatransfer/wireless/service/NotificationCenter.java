/*
 * Builds and posts the data-transfer service's status notification from a screen name, a status
 * string and global state held in AppContext. updateNotification and setBindActivity both end in
 * showNotification. showNotification picks a channel name and builder, fills in title, text and
 * progress, and attaches a PendingIntent to the screen returned by getActionClass. It then either
 * runs the service in the foreground under id 1, or stops the foreground and posts a swipeable
 * notification under id 2. mNotificationBindActivity remembers the screen the notification last
 * pointed at, and later updates reuse it. The AppContext flags isNeedShowRemovableNotification and
 * isNeedShowHeadsUpNotification are one-shot: they are read here and reset to false when used.
 */
package com.teltario.datatransfer.wireless.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.ui.ChooseApplicationActivity;
import com.teltario.datatransfer.wireless.ui.ChooseContentTypeActivity;
import com.teltario.datatransfer.wireless.ui.ChooseStorageDataActivity;
import com.teltario.datatransfer.wireless.ui.ChooseSystemSettingsActivity;
import com.teltario.datatransfer.wireless.ui.ConnectAndPairActivity;
import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivity;
import com.teltario.datatransfer.wireless.ui.ConnectedActivity;
import com.teltario.datatransfer.wireless.ui.TransmissionActivity;
import com.teltario.datatransfer.wireless.ui.TransmissionAppActivity;
import com.teltario.datatransfer.wireless.ui.TransmissionFileActivity;
import com.teltario.datatransfer.wireless.ui.TransmissionSettingsActivity;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

public class NotificationCenter {
    private static final String TAG = "NotificationCenter";
    /**
     * Id passed to the service handler's startForeground for the ongoing notification;
     * cancelNotification can take it.
     */
    public static final int NOTIFICATION_FOREGROUND_SERVICE = 1;
    /**
     * Id for the swipeable completion notification, posted with NotificationManager.notify after
     * the foreground is stopped.
     */
    public static final int NOTIFICATION_OTHER = 2;
    /**
     * The empty string means no screen is bound. showNotification overwrites this on every call
     * that reaches the intent step, and clearBindActivity resets it.
     */
    private String mNotificationBindActivity = "";
    private Context mContext;

    public NotificationCenter(Context context) {
        this.mContext = context;
    }

    /**
     * Only the transfer and connect-to-old-device screens can change the label. A finished working
     * status (DONE_SUCCESS, DONE_FAIL or DONE_STOP) gives the done name; otherwise an OOBE launch
     * gives the OOBE name. Every other screen keeps the transfer name. This is only the
     * user-visible label; callers choose the channel id separately.
     */
    private String getChannelName(String activityName) {
        String channelName = mContext.getString(R.string.notification_channel_name_transfer);
        switch (activityName){
            case "TransmissionActivity":
            case "ConnectToOldDeviceActivity":
                // equals is called on the returned working status, so a null status throws here.
                if (AppContext.getWorkingStatus().equals("DONE_SUCCESS")
                    || AppContext.getWorkingStatus().equals("DONE_FAIL")
                    || AppContext.getWorkingStatus().equals("DONE_STOP")){
                    channelName = mContext.getString(R.string.notification_channel_name_done);
                } else if (AppContext.isLaunchFromOOBE){
                    channelName = mContext.getString(R.string.notification_channel_name_oobe);
                }
                break;
            default:
                break;
        }
        return channelName;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance)
    {
        NotificationChannel notifcationChannel = new NotificationChannel(channelId, channelName, importance);

        notifcationChannel.enableVibration(true);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists updates its name but keeps its original
        // importance. So the same id can be relabelled by later calls to getChannelName.
        notificationManager.createNotificationChannel(notifcationChannel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationCompat.Builder createNotificationBuilder(String channelId, String channelName, int importance) {
        NotificationCompat.Builder builder;
        // Channels exist only on API 26 and later. Older builders ignore the channel id and rely
        // on the priority set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, channelName, importance);
            builder = new NotificationCompat.Builder(mContext, channelId);
        } else {
            builder = new NotificationCompat.Builder(mContext);
        }

        // setShowWhen(false) hides the timestamp even though setWhen is filled in.
        builder.setSmallIcon(R.drawable.datatransfer_notification_icon)
                .setContentTitle(mContext.getString(R.string.app_name_npc))
                .setTicker(null)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(false);
        // The large icon source depends on API level: an app icon from Util on API 26 and later,
        // the round launcher mipmap before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setLargeIcon(Util.getAppIcon(mContext));
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher_round));
        }

        return builder;
    }

    /**
     * An OOBE launch uses the default-importance channel id, so no heads-up is shown. Otherwise a
     * separate high-importance id is used so the completion can pop up. Priority 1 is
     * NotificationCompat.PRIORITY_HIGH for pre-O devices, and the defaults add sound, vibration
     * and lights.
     */
    private NotificationCompat.Builder createNotificationBuilderOnTransferCompleted(String channelName){
        NotificationCompat.Builder builder;
        if(AppContext.isLaunchFromOOBE){
            builder = createNotificationBuilder("NOTIF_CHANNEL_ID_SERVICE_DEFAULT", channelName, NotificationManager.IMPORTANCE_DEFAULT);
        } else {
            builder = createNotificationBuilder("NOTIF_CHANNEL_ID_SERVICE_HIGHT", channelName, NotificationManager.IMPORTANCE_HIGH);
        }
        builder.setPriority(1);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        return builder;
    }

    /**
     * progress is a percentage out of 100 and is truncated to int for the bar, so 42.87 shows as
     * 42. Under the ghost theme, the big text style set first is replaced by a decorated custom
     * view. The custom views carry their own title, bar and content. Otherwise the standard
     * progress bar sits under the big text.
     */
    private void setProgressAndBigText(NotificationCompat.Builder builder, String title, double progress, String content){
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        if (Utilities.isGhostTheme(mContext)) {
            RemoteViews smallView = new RemoteViews(mContext.getPackageName(), R.layout.notification_small);
            RemoteViews bigView = new RemoteViews(mContext.getPackageName(), R.layout.notification_expand);
            smallView.setTextViewText(R.id.notification_title, title);
            smallView.setProgressBar(R.id.notification_progress, 100, (int) progress, false);
            bigView.setTextViewText(R.id.notification_title, title);
            bigView.setProgressBar(R.id.notification_progress, 100, (int) progress, false);
            bigView.setTextViewText(R.id.notification_content, content);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(smallView).setCustomBigContentView(bigView);
        } else {
            builder.setProgress(100, (int)progress, false);
        }
    }

    /**
     * Maps a screen name to the activity opened from the notification. Any unknown name, including
     * the empty string, falls back to TransmissionActivity, so the result is never null.
     */
    private Class getActionClass(String activity){
        Class actionClass = TransmissionActivity.class;
        switch (activity){
            case "ChooseStorageDataActivity":
                actionClass = ChooseStorageDataActivity.class;
                break;
            case "ChooseSystemSettingsActivity":
                actionClass = ChooseSystemSettingsActivity.class;
                break;
            case "ChooseApplicationActivity":
                actionClass = ChooseApplicationActivity.class;
                break;
            case "ChooseContentTypeActivity":
                actionClass = ChooseContentTypeActivity.class;
                break;
            case "ConnectAndPairActivity":
                actionClass = ConnectAndPairActivity.class;
                break;
            case "ConnectToOldDeviceActivity":
                actionClass = ConnectToOldDeviceActivity.class;
                break;
            case "ConnectedActivity":
                actionClass = ConnectedActivity.class;
                break;
            case "TransmissionSettingsActivity":
                actionClass = TransmissionSettingsActivity.class;
                break;
            case "TransmissionAppActivity":
                actionClass = TransmissionAppActivity.class;
                break;
            case "TransmissionFileActivity":
                actionClass = TransmissionFileActivity.class;
                break;
            case "TransmissionActivity":
                break;
            default:
                break;
        }
        return actionClass;
    }

    /**
     * Starts from a low-importance builder. The first switch sets a fixed title and request code
     * for setup and connection screens and clears checkDoneStatus. Transfer screens, and the
     * connect screens with transfer statuses, keep checkDoneStatus so the live working status
     * decides the content. The final step either starts the foreground or posts a swipeable
     * notification.
     */
    public void showNotification(String activity, String status) {
        Logger.d(TAG, String.format("showNotificationBarIcon: [%s: %s]", activity, status));
        String channelName = getChannelName(activity);
        NotificationCompat.Builder builder;
        Class actionClass;
        builder = createNotificationBuilder("NOTIF_CHANNEL_ID_SERVICE_LOW", channelName, NotificationManager.IMPORTANCE_LOW);
        try {
            String title = "";
            // The request code is the ordinal of a Const.RequestCode phase, so each phase gets its
            // own PendingIntent. Paths that match nothing keep -1.
            int requestCode = -1;
            boolean checkDoneStatus = true;
            // Set only on the one-shot completion paths below. It switches the final step from
            // startForeground to a swipeable notification.
            boolean removableNotification = false;
            switch (activity){
                case "ConnectAndPairActivity":
                    switch (status){
                        case "CONNECTING_AP":
                        case "PAIRING":
                            title = mContext.getString(R.string.connecting);
                            break;
                        case "PAIRING_FAIL":
                        case "CONNECT_AP_FAIL":
                            title = mContext.getString(R.string.connect_failed_title);
                            break;
                        case "PAIRING_SUCCESS":
                            title = mContext.getString(R.string.connect_succeed);
                            break;
                        default:
                            break;
                    }
                    // Unlisted statuses leave title empty, so the notification shows an empty
                    // title rather than the app name.
                    builder.setContentTitle(title);
                    checkDoneStatus = false;
                    requestCode = Const.RequestCode.CONNECT_AND_PAIR.ordinal();
                    break;
                case "ChooseSystemSettingsActivity":
                    title = mContext.getString(R.string.select_system_settings);
                    builder.setContentTitle(title);
                    checkDoneStatus = false;
                    requestCode = Const.RequestCode.CHOOSE_SYSTEM_SETTINGS.ordinal();
                    break;
                case "ChooseApplicationActivity":
                    title = mContext.getString(R.string.select_applications);
                    builder.setContentTitle(title);
                    checkDoneStatus = false;
                    requestCode = Const.RequestCode.CHOOSE_APPLICATION.ordinal();
                    break;
                case "ChooseContentTypeActivity":
                    title = mContext.getString(R.string.select_content);
                    builder.setContentTitle(title);
                    requestCode = Const.RequestCode.CHOOSE_CONTENT_MODULE.ordinal();
                    checkDoneStatus = false;
                    break;
                case "ChooseStorageDataActivity":
                    title = mContext.getString(R.string.select_storage_data);
                    builder.setContentTitle(title);
                    checkDoneStatus = false;
                    requestCode = Const.RequestCode.CHOOSE_STORAGE_DATA.ordinal();
                    break;
                case "TransmissionSettingsActivity":
                case "TransmissionAppActivity":
                case "TransmissionFileActivity":
                case "TransmissionActivity":
                    break;
                case "ConnectToOldDeviceActivity":
                case "ConnectedActivity":
                    switch (status) {
                        case "CRATING_AP":
                        case "WAITING_CONNECTION":
                            title = mContext.getString(R.string.waiting_to_connect);
                            builder.setContentTitle(title);
                            checkDoneStatus = false;
                            requestCode = Const.RequestCode.CONNECT_TO_OLD_DEVICE.ordinal();
                            break;
                        case "PAIRING_SUCCESS":
                            title = mContext.getString(R.string.connect_succeed);
                            builder.setContentTitle(title);
                            checkDoneStatus = false;
                            requestCode = Const.RequestCode.CONNECT_TO_OLD_DEVICE.ordinal();
                            break;
                        case "CONNECTION_DISCONNECT":
                            // Reads the remote model from AppContext. If remoteDeviceInfo is null,
                            // the outer catch swallows the exception and nothing is posted.
                            title = mContext.getString(R.string.device_disconnected_v2, AppContext.remoteDeviceInfo.getModel());
                            builder.setContentTitle(title);
                            checkDoneStatus = false;
                            requestCode = Const.RequestCode.CONNECT_TO_OLD_DEVICE.ordinal();
                            break;
                        case "DOING":
                        case "DONE_SUCCESS":
                        case "DONE_FAIL":
                        case "INSTALLED":
                        case "INSTALL_FAIL":
                        case "DONE_STOP":
                            // These statuses keep checkDoneStatus true, so the live-status block
                            // below builds the content instead of the status argument.
                            break;
                        default:
                            checkDoneStatus = false;
                            break;
                    }
                    break;
                default:
                    // An unknown screen keeps the app-name title set by createNotificationBuilder
                    // and request code -1, and it still opens TransmissionActivity.
                    checkDoneStatus = false;
                    break;
            }
            if (checkDoneStatus){
                // Uses the current working status rather than the status argument, so a caller
                // passing an older status still gets the current state.
                final String realTimeWorkingStatus = AppContext.getWorkingStatus();
                Logger.d(TAG, "get real time working status: " + realTimeWorkingStatus);
                if(realTimeWorkingStatus.equals("DONE_SUCCESS")
                        || realTimeWorkingStatus.equals("DONE_FAIL")
                        || realTimeWorkingStatus.equals("DONE_STOP")){
                    if(realTimeWorkingStatus.equals("DONE_FAIL")
                            || realTimeWorkingStatus.equals("DONE_STOP")) {
                        // A failed or stopped transfer may switch to the heads-up builder. That
                        // builder is fresh, so title, text and progress must be applied after this
                        // point.
                        builder = createHeadsUpBuilderIfNeed(builder, channelName);
                    }
                    if (realTimeWorkingStatus.equals("DONE_SUCCESS")) {
                        // A successful transfer counts as finished for the source side, and for a
                        // target without INSTALL_PACKAGES. A target holding that permission
                        // depends on the transferring status instead: 5 shows the restoring title,
                        // and 6 shows the done title once. Any other value leaves the title empty.
                        if (AppContext.isSourceMode() || (AppContext.isTargetMode() && !Util.checkPermission(mContext, Manifest.permission.INSTALL_PACKAGES))) {
                            // The heads-up flag is consumed before the removable check, so it is
                            // spent even when the method returns just below.
                            builder = createHeadsUpBuilderIfNeed(builder, channelName);
                            title = mContext.getString(R.string.source_transfer_done);
                            builder.setContentText(mContext.getResources().getString(R.string.notification_tap_to_view));
                            Logger.d(TAG, "AppContext.isNeedShowCanBeSwipeOffNotification: "+AppContext.isNeedShowRemovableNotification);
                            // The removable completion notice is shown only once per arming by
                            // setBindActivity. Once used, later calls return here without posting,
                            // leaving the current notification as it is.
                            if(AppContext.isNeedShowRemovableNotification == false){
                                return;
                            } else {
                                removableNotification = true;
                                AppContext.isNeedShowRemovableNotification = false;
                            }
                        } else if(Util.checkPermission(mContext, Manifest.permission.INSTALL_PACKAGES)) {
                            if(AppContext.getTransferringStatus() == 5){
                                title = mContext.getResources().getString(R.string.restoring);
                            } else if(AppContext.getTransferringStatus() == 6){
                                builder = createHeadsUpBuilderIfNeed(builder, channelName);
                                title = mContext.getResources().getString(R.string.target_transfer_done_0903);
                                Logger.d(TAG, "AppContext.isNeedShowCanBeSwipeOffNotification: "+AppContext.isNeedShowRemovableNotification);
                                if (AppContext.isNeedShowRemovableNotification == false) {
                                    return;
                                } else {
                                    removableNotification = true;
                                    AppContext.isNeedShowRemovableNotification = false;
                                }
                            }
                        }
                    } else if (realTimeWorkingStatus.equals("DONE_FAIL")) {
                        title = AppContext.isSourceMode() ? mContext.getString(R.string.source_transfer_done) : mContext.getString(R.string.target_transfer_done_0903);
                        builder.setContentText(mContext.getResources().getString(R.string.notification_tap_to_view));
                        String content = (AppContext.isSourceMode()) ?
                                mContext.getString(R.string.notification_not_he_sent_successfully) : mContext.getString(R.string.notification_not_received_successfully);
                        // Appends the raw total percent with two decimals, formatted by the
                        // default locale. For example, 37.456 gives the content string followed by
                        // four spaces and "37.46%". The same raw value, uncapped, drives the bar.
                        content = content + "    " + String.format("%.2f", AppContext.dataComModule.getTaskManager().getCurrentTotalPercent()) + "%";
                        setProgressAndBigText(builder, title, AppContext.dataComModule.getTaskManager().getCurrentTotalPercent(), content);
                    } else {
                        title = AppContext.isSourceMode() ? mContext.getString(R.string.notification_transfer_stopped_0903) : mContext.getString(R.string.notification_transfer_stopped_0903);
                        builder.setContentText(mContext.getResources().getString(R.string.notification_tap_to_view));
                        String content = AppContext.isSourceMode() ?
                                mContext.getString(R.string.notification_not_he_sent_successfully) : mContext.getString(R.string.notification_not_received_successfully);
                        content = content + "    " + String.format("%.2f", AppContext.dataComModule.getTaskManager().getCurrentTotalPercent()) + "%";
                        setProgressAndBigText(builder, title, AppContext.dataComModule.getTaskManager().getCurrentTotalPercent(), content);
                    }
                } else if(realTimeWorkingStatus.equals("DOING")){
                    String timeLeft;
                    long min = AppContext.dataComModule.getTaskManager().getLeftTimeMinutes();
                    // Only more than one minute uses the plural string. For example, 5 gives
                    // minutes_left, while 1 or 0 gives minute_left.
                    if(min > 1) {
                        timeLeft = mContext.getString(R.string.minutes_left, min);
                    } else {
                        timeLeft = mContext.getString(R.string.minute_left, min);
                    }
                    String content = "";
                    // getProgress caps the value at 99, so an in-progress notification never shows
                    // 100 percent.
                    double progress = getProgress();
                    String value = String.format("%.2f", progress);
                    if (AppContext.isSourceMode()) {
                        // In the waiting states (status 1 on the source side, 3 on the target
                        // side) content stays empty and only the title changes. The bar still
                        // shows progress.
                        if (AppContext.getTransferringStatus() == 1) {
                            title = mContext.getResources().getString(R.string.waiting_delivery_status);
                        } else {
                            title = mContext.getString(R.string.notification_sending_content).concat(timeLeft);
                            content = value + "%";
                        }
                    } else {
                        if (AppContext.getTransferringStatus() == 3) {
                            title = mContext.getResources().getString(R.string.waiting_receive_status);
                        } else if (AppContext.getTransferringStatus() == 4) {
                            title = mContext.getString(R.string.notification_receiving_content).concat(timeLeft);
                            content = value + "%";
                        } else if (AppContext.getTransferringStatus() == 5) {
                            title = mContext.getResources().getString(R.string.restoring);
                        }
                    }
                    setProgressAndBigText(builder, title, progress, content);
                }
                builder.setContentTitle(title);
                // Every live-status path shares the TRANSFER request code, so its PendingIntent is
                // reused and refreshed across progress updates.
                requestCode = Const.RequestCode.TRANSFER.ordinal();
            }

            actionClass = getActionClass(activity);
            if (actionClass != null){
                // Binds whatever screen name was passed, including the empty string.
                // updateNotification then reuses this binding for disconnect and pairing statuses.
                mNotificationBindActivity = activity;
                Logger.d(TAG, "set mNotificationBindActivity = " + mNotificationBindActivity);
                Intent in = new Intent(mContext, actionClass);
                in.putExtra("launch_from_notification_bar", true);
                if(removableNotification){
                    in.putExtra("launch_from_removable_notification", true);
                }
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
                // same request code and intent. A later call therefore overwrites the removable
                // extra. Android 12 and later require a mutability flag, which FLAG_IMMUTABLE
                // supplies.
                PendingIntent pi = PendingIntent.getActivity(mContext, requestCode, in, (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

                // The "view" action button and a tap on the notification body fire the same
                // PendingIntent.
                builder.addAction(new NotificationCompat.Action.Builder(R.drawable.datatransfer_notification_icon,
                        mContext.getString(R.string.notification_view), pi).build());
                builder.setContentIntent(pi);
            }

            // Stops the foreground first, so the swipeable notification under id 2 is not tied to
            // the service. The 500 ms sleep blocks the calling thread. When reached from
            // updateNotification, it runs while that method holds the notification lock.
            if(removableNotification){
                Logger.d(TAG, "stopForeground");
                builder.setOngoing(false);
                AppContext.dataComModule.get_service_handler().stopForeground();
                try {
                    Thread.sleep(500);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Logger.d(TAG, "Show removable notification");
                Notification notification = builder.build();
                NotificationManager notificationManager  = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                Logger.d(TAG, "areNotificationsEnabled="+notificationManager.areNotificationsEnabled());
                // If notifications are disabled, nothing is posted, even though the foreground was
                // already stopped above.
                if(notificationManager.areNotificationsEnabled()){
                    notificationManager.notify(NOTIFICATION_OTHER, notification);
                }
            } else {
                Logger.d(TAG, "Make this service run in the foreground!");
                builder.setOngoing(true);
                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                Logger.d(TAG, "areNotificationsEnabled=" + notificationManager.areNotificationsEnabled());
                if (notificationManager.areNotificationsEnabled()) {
                    // startForeground is called only when notifications are enabled.
                    // setForegroundService(true) runs either way, so updateNotification keeps
                    // routing updates here even while notifications are off.
                    AppContext.dataComModule.get_service_handler().startForeground(NOTIFICATION_FOREGROUND_SERVICE, notification);
                }
                AppContext.dataComModule.get_service_handler().setForegroundService(true);
            }
        } catch (Exception e){
            e.printStackTrace();
            Logger.e(TAG,"showNotification Exception: " + e.toString());
        }
    }

    /**
     * When the one-shot heads-up flag is set, the passed builder is discarded in favour of a fresh
     * completion builder. The flag is then reset and the screen is woken and unlocked. Otherwise
     * the same builder is returned unchanged, so callers must always use the return value.
     */
    private NotificationCompat.Builder createHeadsUpBuilderIfNeed(NotificationCompat.Builder builder, String channelName){
        Logger.d(TAG, "createHeadsUpBuilderIfNeed: "+AppContext.isNeedShowHeadsUpNotification);
        Logger.d(TAG, "AppContext.isNeedShowHeadsUpNotification: "+AppContext.isNeedShowHeadsUpNotification);
        if (AppContext.isNeedShowHeadsUpNotification){
            builder = createNotificationBuilderOnTransferCompleted(channelName);
            AppContext.isNeedShowHeadsUpNotification = false;
            Util.wakeAndUnlock(mContext, true);
        }
        return builder;
    }

    /**
     * Caps the task manager's total percent at 99. For example, 99.7 becomes 99, while 45.2 passes
     * through unchanged.
     */
    private double getProgress(){
        double progress = AppContext.dataComModule.getTaskManager().getCurrentTotalPercent();
        if(progress>99){
            progress = 99;
        }
        return progress;
    }

    /**
     * A bound connect-to-old-device or connected screen is kept, and so is any transfer screen.
     * Anything else falls back to TransmissionActivity. For example, a bound
     * "ChooseApplicationActivity" or "" gives "TransmissionActivity".
     */
    private String getTransferActivityName(){
        String result;
        String activity = "TransmissionActivity";
        if(mNotificationBindActivity.equals("ConnectToOldDeviceActivity") ||
                mNotificationBindActivity.equals("ConnectedActivity")){
            result = mNotificationBindActivity;
        } else {
            if(mNotificationBindActivity.equals("TransmissionActivity") ||
                    mNotificationBindActivity.equals("TransmissionAppActivity") ||
                    mNotificationBindActivity.equals("TransmissionFileActivity") ||
                    mNotificationBindActivity.equals("TransmissionSettingsActivity")){
                activity = mNotificationBindActivity;
            }
            result = activity;
        }
        Logger.d(TAG, "getTransferActivityName return: " + result);
        return result;
    }

    public void updateNotification(String status) {
        try {
            // The service handler's lock serialises updates, so concurrent status changes cannot
            // interleave builds. Updates are dropped unless the foreground path of
            // showNotification has marked the service as foreground.
            synchronized (AppContext.dataComModule.get_service_handler().getNotificationLockObject()) {
                if(AppContext.dataComModule.get_service_handler().isForegroundService()) {
                    // Statuses not listed leave the screen empty. showNotification then shows the
                    // app-name title, opens TransmissionActivity and rebinds to "".
                    String activity = "";
                    switch (status){
                        case "CONNECTION_DISCONNECT":
                            activity = mNotificationBindActivity;
                            break;
                        case "PAIRING_SUCCESS":
                            activity = mNotificationBindActivity;
                            break;
                        case "DOING":
                        case "DONE_SUCCESS":
                        case "DONE_FAIL":
                        case "INSTALLED":
                        case "INSTALL_FAIL":
                            activity = getTransferActivityName();
                            break;
                        case "DONE_STOP":
                            // When workingMode is 2, a stop always points at TransmissionActivity.
                            // Otherwise it keeps the bound screen.
                            if(AppContext.workingMode == 2){
                                activity = "TransmissionActivity";
                            } else {
                                activity = mNotificationBindActivity;
                            }
                            break;
                        default:
                            break;
                    }
                    showNotification(activity, status);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            Logger.e(TAG,"updateNotification Exception: " + e.toString());
        }
    }

    /**
     * After this, disconnect and pairing updates pass an empty screen name to showNotification.
     */
    public void clearBindActivity(){
        Logger.d(TAG, "clearBindActivity");
        mNotificationBindActivity = "";
    }

    /**
     * Arms the one-shot removable flag before rendering. If the live working status is already
     * finished, this call itself can post the swipeable completion notification.
     */
    public void setBindActivity(String activity) {
        Logger.d(TAG, "set setBindActivity = " + activity);
        mNotificationBindActivity = activity;
        AppContext.isNeedShowRemovableNotification = true;
        showNotification(mNotificationBindActivity, AppContext.getWorkingStatus());
    }

    /**
     * Cancels by id, and any exception from the notification manager is only printed.
     */
    public void cancelNotification(int id){
        Logger.d(TAG, "cancelNotification");
        try {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
