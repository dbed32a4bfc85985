/*
 * Android service that hosts the data-transfer work and gives bound clients in the same process a
 * direct handle to itself. onCreate runs initService, which resets the static callback list,
 * initializes AppContext and DBHelper, builds the single DataComModule and wires it to this
 * service and to the shared UI handler, then creates the notification center. Most public methods
 * forward to that module. Messages the module posts reach the static handler, which broadcasts a
 * copy to every registered remote callback, or stores it in saveMsg while paused until
 * registerCallback replays it. exitService and onDestroy undo this setup and stop the periodic
 * notification refresh.
 */
package com.teltario.datatransfer.wireless.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.OnThermalStatusChangedListener;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.database.DBHelper;
import com.teltario.datatransfer.wireless.resumetransfer.ResumeTransferManager;
import com.teltario.datatransfer.wireless.ui.UIHandler;
import com.teltario.datatransfer.wireless.wifi.WifiController;
import com.quanonix.adtres.Logger;
import com.galmezo.service.DMIFunctionModule;
import com.galmezo.service.DMIMessage;
import com.galmezo.service.IRemoteServiceCallback;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMoverService extends Service {
    public static final String TAG = "DataMoverService";

    //For Binder
    private final IBinder mServiceBinder = new LocalBinder();
    /**
     * Binding returns this object, so a client in the same process gets the running service
     * instance itself from getService rather than a proxy.
     */
    public class LocalBinder extends Binder {
        public DataMoverService getService() {
            return DataMoverService.this;
        }
    }

    private PowerManager powerManager;
    /**
     * Static, so messages saved while no client is attached survive as long as the class stays
     * loaded; every access is guarded by synchronizing on the list itself.
     */
    private static final ArrayList<DMIMessage> saveMsg = new ArrayList<DMIMessage>();
    /**
     * One static handler serves every module. Each DMIMessage copy is taken inside handleMessage
     * because the looper recycles the incoming Message once this method returns.
     */
    private static final UIHandler mHandler = new UIHandler () {
        public void handleMessage(final Message msg) {
            // While paused, the message is stored under the saveMsg lock instead of being sent;
            // registerCallback later reposts the saved messages in the order they were added.
            if (m_bPause) {
                synchronized(saveMsg) {
                    DMIMessage tmp = new DMIMessage();
                    tmp.copyFrom(msg);
                    saveMsg.add(tmp);
                }
                return;
            }

            // beginBroadcast and finishBroadcast must always be paired, and getBroadcastItem is
            // valid only between them. Each callback receives its own copy, so one receiver cannot
            // change what the next one sees.
            int count = mCallbacks.beginBroadcast();

            for (int i = 0; i < count; i++)
            {
                // A RemoteException from one callback is ignored so the rest still get the
                // message; RemoteCallbackList drops callbacks whose process has died.
                try {
                    DMIMessage tmp = new DMIMessage();
                    tmp.copyFrom(msg);
                    mCallbacks.getBroadcastItem(i).valueChanged(tmp);
                } catch (RemoteException e) {
                    //if the service has died (your process crashed),
                    //you'll receive a DeadObjectException
                }
            }

            mCallbacks.finishBroadcast();
        }
    };


    private ArrayList<DMIFunctionModule> 	m_function_modules = new ArrayList<DMIFunctionModule>();
    private DataComModule					mDataComModule = null;
    private NotificationCenter				mNotificationCenter = null;
    private boolean 						mIsForegroundService = false;

    private Object 							mNotificationLockObject = new Object();
    private ScheduledExecutorService 		executor = null;
    private boolean							isStarted = false;

    /**
     * Package-visible and static, so the handler above can broadcast without a service instance;
     * initService replaces it on every onCreate.
     */
    static RemoteCallbackList<IRemoteServiceCallback> mCallbacks
            = new RemoteCallbackList<IRemoteServiceCallback>();


    /**
     * The platform calls this when a time-limited foreground service runs out of time, and the
     * service then shuts itself down through the same path as an explicit exit.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        Logger.d(TAG, "onTimeout");
        exitService();
    }

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate()");
        initService();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "onBind()  intent: " + intent);
        return mServiceBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand() startId " + startId + " : " + intent);
        // START_NOT_STICKY keeps the system from recreating the service after killing it unless
        // new start intents are pending; the service is driven mainly through binding.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(TAG, "onUnbind()  intent: " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        // All teardown steps share a single try block, so an exception in one skips the steps
        // after it, but super.onDestroy still runs.
        try {
            stopNotificationOnSchedule();
            finalize_function__modules();
            cancelForegroundNotification();
            mNotificationCenter.cancelNotification(2);
            AppContext.unInit(getApplicationContext());
            mCallbacks.kill();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * A null callback is ignored entirely, so the handler is not resumed and the saved messages
     * stay queued.
     */
    public void registerCallback(IRemoteServiceCallback cb) {
        Logger.d(TAG, "*** registerCallback ***");
        if(cb != null) {
            mCallbacks.register(cb);
            mHandler.continueHandle();
            // The saveMsg lock is held while reposting, so the handler cannot add to the list
            // during the replay. Each saved message is turned into a new Message for the same
            // handler, with its what, arg1, arg2, obj and data bundle, and the list is cleared
            // afterwards.
            synchronized(saveMsg) {
                for (DMIMessage message : saveMsg) {
                    Message tmp = mHandler.obtainMessage(message.what,
                            message.arg1,
                            message.arg2,
                            message.obj);
                    tmp.setData(message.getData());
                    tmp.sendToTarget();
                }
                saveMsg.clear();
            }
        }
    }

    public void unregisterCallback(IRemoteServiceCallback cb) {
        Logger.d(TAG, "*** unregisterCallback ***");
        // The handler is paused even when cb is null, so later messages go to saveMsg until a
        // callback is registered again.
        mHandler.pauseHandle();
        if(cb != null)
            mCallbacks.unregister(cb);
    }

    /**
     * Cache cleanup and the resume flag are set before unInitService tears down the module;
     * stopSelf then lets the system call onDestroy, which repeats the notification teardown.
     */
    public void exitService() {
        Logger.d(TAG, "*** exitService ***");
        Util.deleteCacheDir();
        ResumeTransferManager.setIsNeedResumeTransfer();
        unInitService();
        Logger.d(TAG, "*** DataMoverService.this.stopSelf() ***");
        DataMoverService.this.stopSelf();
    }

    /**
     * This method and the forwarding methods that follow dereference mDataComModule, which is
     * assigned only inside initService, so they must not be called before onCreate has run.
     */
    public void closeClientSocket() {
        mDataComModule.closeWifiClientConnection();
    }

    public void unInitComModule() {
        mDataComModule.unInit();
    }

    public void registerTunnel() {
        mDataComModule.getTunnelManager().registerTunnel();
    }

    public void connectToAP(String SSID, String Password, String Auth, int network_Id) {
        Logger.d(TAG, "*** connectToAP ***");
        mDataComModule.connectToAP(SSID, Password, Auth, network_Id);
    }

    public void requestPhoneInfo(int version_code){
        Logger.d(TAG, "*** requestPhoneInfo ***");
        mDataComModule.requestPhoneInfo(version_code);
    }

    public void startTCPServer(String message){
        Logger.d(TAG, "*** startTCPServer ***");
        mDataComModule.startTCPServer(message);
    }

    public void requestFreeDiskSize(){
        Logger.d(TAG, "*** requestFreeDiskSize ***");
        mDataComModule.requestFreeDiskSize();
    }

    public void prepareLocalData(){
        Logger.d(TAG, "*** prepareLocalData ***");
        mDataComModule.prepareLocalData();
    }

    public void getRemoteFileList(){
        Logger.d(TAG, "*** getRemoteFileList ***");
        mDataComModule.getRemoteFileList();
    }

    public void notifyTargetAllPermissionDlg() {
        Logger.d(TAG, "*** notifyTargetAllPermissionDlg ***");
        mDataComModule.notifyTargetAllPermissionDlg();
    }

    public void checkTargetAllPermission() {
        Logger.d(TAG, "*** checkTargetAllPermission ***");
        mDataComModule.checkTargetAllPermission();
    }

    public void notifyTargetDoTransfer(long sdcard_free_size, long system_free_size) {
        Logger.d(TAG, "*** notifyTargetDoTransfer ***");
        mDataComModule.notifyTargetDoTransfer(sdcard_free_size, system_free_size);
    }

    public void doTransfer(){
        Logger.d(TAG, "*** doTransfer ***");
        mDataComModule.doTransfer();
    }

    public void retryFailedModule(){
        Logger.d(TAG, "*** retryFailedModule ***");
        // The public retry entry point calls retryFailedModule2 on the module.
        mDataComModule.retryFailedModule2();
    }

    /**
     * data is a JSON object whose activityName and extraData keys are both optional. For example,
     * {"activityName":"X"} gives activityName "X" and extraData "". A missing key or malformed
     * JSON leaves the empty default, and the notification is still shown.
     */
    public void showNotificationIcon(String data) {
        Logger.d(TAG, "*** showNotificationIcon ***");
        String extraData = "";
        String activityName = "";

        //Read activityName and extraData
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("activityName"))
                activityName = jsonObject.getString("activityName");
            if (jsonObject.has("extraData"))
                extraData = jsonObject.getString("extraData");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mNotificationCenter.showNotification(activityName, extraData);
	}

    /**
     * isStarted makes repeated calls no-ops until stopNotificationOnSchedule clears it. A
     * single-thread pool runs the update first after 1 second and then every 2 seconds, at about 1
     * s, 3 s, 5 s and so on, each time pushing AppContext.getWorkingStatus into the notification.
     */
    public void startNotificationOnSchedule() {
        Logger.d(TAG, "*** startNotificationOnSchedule ***");
        if (isStarted) {
            Logger.d(TAG, "*** startNotificationOnSchedule isStarted return ***");
            return;
        }
        executor = Executors.newScheduledThreadPool(1);
        final Runnable beeper = new Runnable() {
            public void run() {
                mNotificationCenter.updateNotification(AppContext.getWorkingStatus());
            }
        };

        try {
            // isStarted is set before scheduling, so it stays true even if scheduleAtFixedRate
            // throws.
            isStarted = true;
            executor.scheduleAtFixedRate(beeper, 1, 2, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopNotificationOnSchedule() {
        Logger.d(TAG, "*** stopNotificationOnSchedule ***");
        try {
            if (executor != null) {
                // shutdownNow cancels the repeating task. The executor reference is kept, and the
                // next start replaces it with a new pool.
                executor.shutdownNow();
            }
            isStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopForeground() {
        Logger.d(TAG, "*** stopForeground ***");
        try {
            // This lock is the same object getNotificationLockObject returns, so code that
            // synchronizes on it cannot interleave with this cancellation. Failures are logged
            // rather than thrown.
            synchronized(mNotificationLockObject) {
                Logger.d(TAG, "get mNotificationLockObject1");
                cancelForegroundNotification();
            }
        } catch (Exception e) {
            Logger.e(TAG, "stopForeground Exception: " + e.toString());
        }
    }

	public void requestActivityStatus(String message){
		Logger.d(TAG, "*** requestActivityStatus ***");
		mDataComModule.requestActivityStatus(message);
	}

    public void downloadBlackAppList(){
        Logger.d(TAG, "*** downloadBlackAppList ***");
        mDataComModule.downloadBlackAppList();
    }

    public void scanExternalFilesDB() {
        Logger.d(TAG, "*** scanExternalFilesDB ***");
        mDataComModule.scanExternalFilesDB();
    }

    public void resumeTransfer() {
        Logger.d(TAG, "*** resumeTransfer ***");
        mDataComModule.resumeTransfer();
    }

    public void resumeTransferStatusForAppData() {
        Logger.d(TAG, "*** resumeTransferStatusForAppData ***");
        mDataComModule.resumeTransferStatusForAppData();
    }

    public void resumeInstallAppAndRestoreAppData() {
        Logger.d(TAG, "*** resumeInstallAppAndRestoreAppData ***");
        mDataComModule.resumeInstallAppAndRestoreAppData();
    }

    public void restoreAppData(String package_name) {
        Logger.d(TAG, "*** restoreAppData ***");
        mDataComModule.restoreAppData(package_name);
    }

    public void isInstalled(String pkgname) {
        Logger.d(TAG, "*** isInstalled ***");
        mDataComModule.isInstalled(pkgname);
    }

    public void manualInstalled(String pkgname) {
        Logger.d(TAG, "*** checkAppDataRestore ***");
        mDataComModule.manualInstalled(pkgname);
    }

    public void scanHotspot(boolean isStartScan) {
        Logger.d(TAG, "*** scanHotspot ***");
        mDataComModule.scanHotspot(isStartScan);
    }

    public void stopScanHotspot() {
        Logger.d(TAG, "*** stopScanHotspot ***");
        mDataComModule.stopScanHotspot();
    }

    public void checkHotspotScanStatus() {
        Logger.d(TAG, "*** checkHotspotScanStatus ***");
        mDataComModule.checkHotspotScanStatus();
    }

    public void setNotificationBindActivity(String activityName) {
        AppContext.getNotificationCenter().setBindActivity(activityName);
    }

    public void stopScanExternalFilesDB(){
        Logger.d(TAG, "*** stopScanExternalFilesDB ***");
        mDataComModule.stopScanExternalFilesDB();
    }

    public void stopRestore() {
        Logger.d(TAG, "*** stopRestore ***");
        mDataComModule.stopRestore();
    }

    public void stopTransfer() {
        Logger.d(TAG, "*** stopTransfer ***");
        mDataComModule.stopTransfer();
    }

    /**
     * The listener only logs the PowerManager thermal status level it receives (0 through 6) and
     * does not change transfer behavior; any value outside that range falls through silently.
     */
    private void addThermalListener () {
        try {
            final OnThermalStatusChangedListener thermalStatusListener = new OnThermalStatusChangedListener() {
                @Override
                public void onThermalStatusChanged(int status) {
                    switch (status) {
                        case 0:
                            Logger.d(TAG, "onThermalStatusChanged: THERMAL_STATUS_NONE");
                            break;
                        case 1:
                            Logger.d(TAG, "onThermalStatusChanged: THERMAL_STATUS_LIGHT");
                            break;
                        case 2:
                            Logger.d(TAG, "onThermalStatusChanged: THERMAL_STATUS_MODERATE");
                            break;
                        case 3:
                            Logger.d(TAG, "onThermalStatusChanged: THERMAL_STATUS_SEVERE");
                            break;
                        case 4:
                            Logger.d(TAG, "onThermalStatusChanged: THERMAL_STATUS_CRITICAL");
                            break;
                        case 5:
                            Logger.d(TAG, "onThermalStatusChanged: THERMAL_STATUS_EMERGENCY");
                            break;
                        case 6:
                            Logger.d(TAG, "onThermalStatusChanged: THERMAL_STATUS_SHUTDOWN");
                            break;
                    }
                }
            };
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            powerManager.addThermalStatusListener(thermalStatusListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void initService() {
        Logger.d(TAG, "*** initService ***");
        // Thermal status listeners exist only on API levels above P, which is why the registration
        // is gated here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            addThermalListener();
        }
        //Clean up all registered callbacks
        mCallbacks.kill();
        // kill unregisters every callback in the old list before it is replaced, so clients from
        // an earlier instance must register again.
        mCallbacks = null;
        mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();
        // AppContext and DBHelper are initialized before the modules are built. The notification
        // center is created only after module init, so AppContext has no new notification center
        // while init_module runs.
        AppContext.init(getApplicationContext());
        DBHelper.init(getApplicationContext());
        init_function_modules();
        mNotificationCenter = new NotificationCenter(getApplicationContext());
        AppContext.setNotificationCenter(mNotificationCenter);
    }

    protected void unInitService() {
        Logger.d(TAG, "*** unInitService ***");
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(null);
            }

            // In target mode the Wi-Fi state is restored only when AppContext.isNeedDisableAP is
            // set, and the pending install task is stopped before the module itself is
            // uninitialized.
            if (AppContext.isTargetMode()) {
                if (AppContext.isNeedDisableAP) {
                    WifiController.restoreWifiStatus(getApplicationContext());
                }
                mDataComModule.stopInstallTask();
            }
            // The file scan is stopped before the module's own unInit, then foreground state and
            // the periodic refresh are cleared, and AppContext is reset and uninitialized last.
            mDataComModule.getFileScanManager().stop();
            mDataComModule.unInit();
            cancelForegroundNotification();
            stopNotificationOnSchedule();
            AppContext.resetAppDataTransport();
            AppContext.unInit(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After clear, the list holds just the DataComModule created here, which is also published to
     * AppContext. Each module gets the service handler before init_module and the UI handler only
     * after it.
     */
    private void init_function_modules () {
        m_function_modules.clear();

        mDataComModule = new DataComModule(this);
        AppContext.dataComModule = mDataComModule;
        m_function_modules.add(mDataComModule);

        for (int i = 0; i < m_function_modules.size(); i++) {
            m_function_modules.get(i).set_service_handler(this);
            m_function_modules.get(i).init_module();
            m_function_modules.get(i).set_ui_handler(mHandler);
        }
    }

    /**
     * Calls finalize_module on each module still in the list; the list itself is not cleared here.
     */
    private void finalize_function__modules () {
        for (int i = 0; i < m_function_modules.size(); i++) {
            m_function_modules.get(i).finalize_module();
        }
    }

    public boolean isForegroundService() {
        Logger.i(TAG, "isForegroundService return: " + mIsForegroundService);
        return mIsForegroundService;
    }

    /**
     * The same flag is mirrored into AppContext.isRunningInBackground, so code reading that static
     * sees the value passed here.
     */
    public void setForegroundService(boolean isForegroundService) {
        Logger.i(TAG, "setForegroundService: " + isForegroundService);
        mIsForegroundService = isForegroundService;
        AppContext.isRunningInBackground = mIsForegroundService;
    }

    /**
     * stopForeground(true) also removes the foreground notification. The flag is then cleared and
     * the activity bound to the notification is released.
     */
    private void cancelForegroundNotification() {
        Logger.d(TAG, "cancelForegroundNotification");
        stopForeground(true);
        setForegroundService(false);
        mNotificationCenter.clearBindActivity();
    }

    public Object getNotificationLockObject() {
        return mNotificationLockObject;
    }

    public DataComModule getDataComModule() {
        return mDataComModule;
    }

    /**
     * Direct update that does not depend on the scheduled refresh; both write through the same
     * NotificationCenter.
     */
    public void updateNotification(String message) {
        mNotificationCenter.updateNotification(message);
    }
}
