/*
 * Runs one client connection of the transfer protocol on the receiving side, using three threads.
 * The receive runnable splits the socket's byte stream into command packages and queues them in
 * requestCmdList. WorkThread takes them in order, runs each through handleCommand, and queues any
 * reply in responseCmdList. The send runnable writes those replies back to the socket. Either
 * socket thread stopping calls stop(), which ends all three. After a confirmed pairing, Wi-Fi
 * hotspot client changes are also watched, and losing the paired source device stops the process.
 */
package com.teltario.datatransfer.wireless.server;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.MacAddress;
import android.net.wifi.SoftApInfo;
import android.net.wifi.WifiClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.DropBoxManager;
import android.os.Handler;
import android.os.HandlerExecutor;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.DeviceInfo;
import com.teltario.datatransfer.wireless.content.manager.AppManager;
import com.teltario.datatransfer.wireless.content.manager.ZenUIAppManager;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.protocol.TPCommandBody;
import com.teltario.datatransfer.wireless.receiver.HotspotClientReceiver;
import com.teltario.datatransfer.wireless.resumetransfer.ResumeTransferManager;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.wifi.APManager;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.galmezo.service.DMIMsgParam;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each connection gets a fresh instance, and start() must be called once after construction. The
 * socket, the two queues and the hotspot callback objects belong to that one connection.
 */
public class ServerProcess {

    private static final String TAG = "ServerProcess";

    /**
     * The receive and send runnables share this socket. Whichever calls closeConnection first
     * closes it and sets it to null, so the other one finds null and skips the close.
     */
    private Socket mSocket;

    /**
     * Both lists are also used as monitors for wait/notifyAll. Items are appended with add and
     * taken with remove(0), so commands are handled and answered in arrival order. The receive
     * thread fills requestCmdList and WorkThread drains it. WorkThread fills responseCmdList and
     * the send thread drains it.
     */
    private List<TPCommand> requestCmdList = Collections.synchronizedList(new LinkedList<TPCommand>());
    private List<TPCommand> responseCmdList = Collections.synchronizedList(new LinkedList<TPCommand>());

    private Thread mRcvThread = null;
    private RecvCmdRunnable mRcvCmdRunnable = null;

    private Thread mSendThread = null;
    private SendCmdRunnable mSendCmdRunnable = null;

    private WorkThread mWorkThread = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object.
     * SoftApCallback events therefore arrive on that thread, and the constructing thread must have
     * a Looper.
     */
    private final HandlerExecutor executor = new HandlerExecutor(new Handler());
    private HotspotClientReceiver clientReceiver = null;
    /**
     * Holds a WifiManager.SoftApCallback only on API 33 and above. It is cast back to that type
     * only inside the API 33 branches of startMonitorClient and stopMonitorClient.
     */
    private Object softApCallbackObject = null;

    private Context mContext = null;

    private ScheduledExecutorService scheduledExecutorService = null;

    /**
     * The receive thread sets this from the socket's remote address before it queues any command.
     * It is therefore already set when WorkThread checks it for CMD_CONNECT_CONFIRM_REQUEST.
     */
    private String mClientIP;

    /**
     * Only builds the runnables and threads; nothing runs until start().
     */
    public ServerProcess(Socket socket) {
        this.mSocket = socket;
        mContext = AppContext.getContext();
        mRcvCmdRunnable = new RecvCmdRunnable();
        mRcvThread = new Thread(mRcvCmdRunnable);
        mSendCmdRunnable = new SendCmdRunnable();
        mSendThread = new Thread(mSendCmdRunnable);
        mWorkThread = new WorkThread();
    }

    /**
     * The hotspot callback objects are created first, because stop() and startMonitorClient use
     * them. The two consumer threads start before the receive thread, so they are already waiting
     * when the first command is queued.
     */
    public void start() {
        Logger.d(TAG, "start()");
        initHotspotClientCallback();
        mWorkThread.start();
        mSendThread.start();
        mRcvThread.start();
    }

    /**
     * This can run more than once for one connection, because both socket threads call it from
     * their finally blocks and hotspot loss calls it through onClientDisconnect. It first stops
     * the hotspot monitoring, then asks each thread to stop, and then tidies global app state.
     */
    public void stop() {
        Logger.d(TAG, "stop()");
        // This relies on initHotspotClientCallback having run in start(), since the receiver or
        // callback object is created there.
        stopMonitorClient();

        if (mRcvCmdRunnable != null) {
            mRcvCmdRunnable.stopWork();
        }
        if (mSendCmdRunnable != null) {
            mSendCmdRunnable.stopWork();
        }
        if (mWorkThread != null) {
            mWorkThread.stopWork();
        }
        // A failed overall transfer still gets its final notification text here, even though the
        // connection is closing.
        if (AppContext.dataComModule.getTaskManager().getTransferStatus().equals("DONE_FAIL")) {
            AppContext.dataComModule.get_service_handler().updateNotification("DONE_FAIL");
        }

        // Any transferring status other than 5 triggers the SMS default-app restore check. A
        // status of exactly 5 leaves it alone.
        if (AppContext.getTransferringStatus() != 5) {
            Util.restoreDefaultSmsAppIfNeed(mContext);
        }
        // The app-data transport state is reset only when the task manager has no app-data task.
        if (!AppContext.dataComModule.getTaskManager().hasAppDataTask()) {
            AppContext.resetAppDataTransport();
        }
    }

    /**
     * Maps one parsed request to its reply, or to null when no reply should be sent. A null reply
     * means WorkThread queues nothing. This happens for a null request, for CMD_DISABLE_AP, and
     * when a JSON body fails to parse in the cases that build their reply inside the JSON try. Any
     * other exception is caught at the bottom. In that case resp keeps whatever value it had when
     * the exception was thrown.
     */
    protected TPCommand handleCommand(TPCommand req) {
        if (req == null) {
            return null;
        }

        TPCommand resp = null;
        try {
            switch (req.mCommand) {
                // Turns the access point off and restores Wi-Fi, and sends no reply because resp
                // stays null.
                case Const.ProtocolCmd.CMD_DISABLE_AP: {
                    Logger.i(TAG, "CMD_DISABLE_AP");
                    APManager.disableAP(mContext);
                    AppContext.restoreWifiForTarget();
                    break;
                }
                case Const.ProtocolCmd.CMD_START_TRANSFER_REQUEST: {
                    Logger.i(TAG, "CMD_START_TRANSFER_REQUEST");
                    resp=null;

                    String strContent = new String(req.mData);
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(strContent);

                        // If "module_type" is missing or null, the type stays 0, so task 0 is the
                        // one started.
                        int transferDataType = 0;
                        if(!jsonObj.isNull("module_type")){
                            transferDataType = jsonObj.getInt("module_type");
                        }

                        // The task is started before the reply is built. If getTaskById throws,
                        // the outer catch returns a null resp and no reply is sent.
                        AppContext.dataComModule.getTaskManager().getTaskById(transferDataType).sendMessageTaskStart();

                        resp = new TPCommand(Const.ProtocolCmd.CMD_START_TRANSFER_RESPONSE, req.mData);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    break;
                }
                // Replies with a JSON body holding the free storage, the backup API version, the
                // supported modules, the installed apps and the archived apps. If one put throws,
                // the fields after it are left out, but the body is still sent.
                case Const.ProtocolCmd.CMD_FREE_DISK_SIZE_REQUEST: {
                    Logger.i(TAG, "CMD_FREE_DISK_SIZE_REQUEST");
                    long freeSize = Util.getPhoneStorageAvailableSize(mContext);
                    Logger.d(TAG, "format size of free disk: " + Util.formatFileSize(freeSize));

                    int apiVersion = 0;
                    if (AppContext.appDataManager.isDeviceSupportBackup()) {
                        apiVersion = AppContext.appDataManager.queryAPIVersion();
                        // With API version 2 or higher, a background thread fills
                        // AppContext.zenUIAppDataInfoMap. The reply does not wait for it, so that
                        // map may still be unset after the reply goes out.
                        if (apiVersion >= 2) {
                            new Thread(new Runnable() {
                                public void run() {
                                    ZenUIAppManager zenUIAppManager = new ZenUIAppManager(mContext);
                                    AppContext.zenUIAppDataInfoMap = zenUIAppManager.queryZenUIAppNameAndDesc();
                                }
                            }).start();
                        }
                    }

                    AppManager appManager = new AppManager(mContext);
                    List<AppInfo> appList = appManager.getAppListOnTarget();
                    JSONArray appJSONArrayList = new JSONArray();
                    for (AppInfo appInfo : appList) {
                        appJSONArrayList.put(appInfo.toJSON());
                    }

                    List<AppInfo> archivedappList = appManager.getArchivedAppList(false);
                    JSONArray archivedJSONArrayList = new JSONArray ();
                    for (AppInfo appInfo : archivedappList) {
                        archivedJSONArrayList.put(appInfo.toJSON());
                    }

                    // free_disk_size is sent as a decimal string rather than a number. For
                    // example, 1073741824 bytes becomes "1073741824".
                    JSONObject objFreeDisk = new JSONObject();
                    try{
                        objFreeDisk.put("free_disk_size", String.valueOf(freeSize));
                        objFreeDisk.put("backup_service_api_version", apiVersion);
                        objFreeDisk.put("module_support_info", AppContext.dataComModule.getModuleManager().getSupportedModulesInfoAsJSONArray());
                        objFreeDisk.put("app_list", appJSONArrayList);
                        objFreeDisk.put("archivedapp_list", archivedJSONArrayList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    byte[] respContent = new TPCommandBody(objFreeDisk.toString()).toByteArray();
                    resp = new TPCommand(Const.ProtocolCmd.CMD_FREE_DISK_SIZE_RESPONSE, respContent);
                    break;
                }
                // This loop blocks WorkThread, checking every 500 ms until media collection leaves
                // status 0. Every later request waits in requestCmdList until it ends. An
                // interrupt here is caught by the outer catch and produces a null reply.
                case Const.ProtocolCmd.CMD_MEDIA_FILE_LIST_REQUEST: {
                    Logger.i(TAG, "CMD_MEDIA_FILE_LIST_REQUEST start");
                    while(AppContext.mediaFileListResultWrapper.getStatus() == 0) {
                        Logger.d(TAG, "mediaFileList is collecting...");
                        Thread.sleep(500);
                    }

                    JSONArray mfLArr = AppContext.mediaFileListResultWrapper.getMediaFileList();

                    byte[] respContent = new TPCommandBody(mfLArr.toString()).toByteArray();
                    resp = new TPCommand(Const.ProtocolCmd.CMD_MEDIA_FILE_LIST_RESPONSE, respContent);
                    Logger.d(TAG, "CMD_MEDIA_FILE_LIST_REQUEST finish");
                    break;
                }
                // The pairing handshake. Only the socket whose peer IP matches the address
                // ServerSocketManager recorded as the connected client is accepted.
                case Const.ProtocolCmd.CMD_CONNECT_CONFIRM_REQUEST: {
                    Logger.d(TAG, "CMD_CONNECT_CONFIRM_REQUEST: " + ServerSocketManager.sConnectedClientIPAddress + "<====>" + mClientIP);
                    if (ServerSocketManager.sConnectedClientIPAddress.equals(mClientIP)) {
                        String content = new String(req.mData);

                        AppContext.remoteDeviceInfo = DeviceInfo.fromJSONString(content);
                        Logger.d(TAG, "requestMsg: " + AppContext.remoteDeviceInfo.toString());

                        // The device-info broadcast, the DropBox entries and the tracking events
                        // are all skipped when Utilities.isSKU_CN reports true.
                        if (!(Utilities.isSKU_CN(mContext))) {
                            sendDeviceOInfoToAS();
                            sendDeviceInfoToDropbox();
                            sendFireBaseLog();
                        }
                        String confirmMsg = buildConfirmData();
                        Logger.d(TAG, "confirmMsg: " + confirmMsg);
                        byte[] resultBody = new TPCommandBody(confirmMsg).toByteArray();
                        resp = new TPCommand(Const.ProtocolCmd.CMD_CONNECT_CONFIRM_RESPONSE, resultBody);

                        // The raw request body is passed on unchanged to the MSG_DEVICE_CONNECTED
                        // handler. The working status then becomes PAIRING_SUCCESS, which
                        // onClientDisconnected later checks.
                        DMIMsgParam param = new DMIMsgParam();
                        param.strData = content;
                        AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_DEVICE_CONNECTED.ordinal(), param);
                        AppContext.setWorkingStatus("PAIRING_SUCCESS");
                        // Hotspot client monitoring begins only after a pairing is accepted, so
                        // hotspot changes before this point never stop the process.
                        startMonitorClient();
                    } else {
                        Logger.d(TAG, "Refuse request for " + mClientIP);
                        // A refusal sends the plain bytes "refuse", not a TPCommandBody.
                        // AppContext.remoteDeviceInfo is not updated in this branch.
                        resp = new TPCommand(Const.ProtocolCmd.CMD_CONNECT_CONFIRM_RESPONSE, "refuse".getBytes());
                    }
                    break;
                }
                case Const.ProtocolCmd.CMD_HEART_BEAT_REQUEST: {
                    // acknowledged with an empty reply
                    resp = new TPCommand(Const.ProtocolCmd.CMD_HEART_BEAT_RESPONSE, null);
                    break;
                }
                // Resets the stored transfer record to a single DOING entry. It then builds the
                // module info map from the source's body before prepareTask runs, and finally
                // tells the UI side to begin with MSG_DO_TRANSFER.
                case Const.ProtocolCmd.CMD_NOTIFY_DO_TRANSFER_REQUEST: {
                    Logger.i(TAG, "CMD_NOTIFY_DO_TRANSFER_REQUEST");
                    String strContent = new String(req.mData);
                    Logger.d(TAG, "get module info from source phone: " + strContent);

                    DBUtil.deleteTransferRecordTable();
                    // add transfer record
                    DBUtil.addOrUpdateTransferRecordToDB(1, "DOING", 0L);

                    AppContext.dataComModule.buildModuleInfoMap(strContent);

                    AppContext.setWorkingStatus("DOING");

                    AppContext.dataComModule.getTaskManager().prepareTask();

                    DMIMsgParam param = new DMIMsgParam();
                    AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_DO_TRANSFER.ordinal(), param);
                    resp = new TPCommand(Const.ProtocolCmd.CMD_NOTIFY_DO_TRANSFER_RESPONSE, null);
                    break;
                }
                // The reply echoes the request body, but only after the body parses and the task
                // has been notified.
                case Const.ProtocolCmd.CMD_END_TRANSFER_REQUEST: {
                    Logger.i(TAG, "CMD_END_TRANSFER_REQUEST");
                    String strContent = new String(req.mData);
                    resp=null;

                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(strContent);

                        int transferModuleType = 0;
                        if(!jsonObj.isNull("module_type")){
                            transferModuleType = jsonObj.getInt("module_type");
                        }

                        String fileOrPackagePath = null;
                        if (!jsonObj.isNull("file_path")) {
                            fileOrPackagePath = jsonObj.getString("file_path");
                        }

                        String transferResult = null;
                        if(!jsonObj.isNull("transfer_result")){
                            transferResult = jsonObj.getString("transfer_result");
                        }

                        // The outcome is decided from three fields. DONE_SUCCESS for a base-DB or
                        // tunnel-app module with a file_path marks the DB transfer done and starts
                        // a follow-up task on that path. DONE_SUCCESS for any other module, or
                        // with no path, finishes the task with result 0. Any other result, or a
                        // missing result, finishes it with result 1.
                        if (transferResult!=null && transferResult.equals("DONE_SUCCESS")) {
                            if ((Util.isBaseDBModule(transferModuleType) || Util.isTunnelAppModule(transferModuleType))
                                    && fileOrPackagePath != null) {
                                AppContext.dataComModule.getTaskManager().getTaskById(transferModuleType).sendMessageDBTransferDone();
                                AppContext.dataComModule.getTaskManager().startNewTask(transferModuleType, fileOrPackagePath);
                            } else {
                                AppContext.dataComModule.getTaskManager().getTaskById(transferModuleType).sendMessageDoneWithResult(0);//Successful Done
                            }
                        }else {
                            AppContext.dataComModule.getTaskManager().getTaskById(transferModuleType).sendMessageDoneWithResult(1);
                        }

                        resp = new TPCommand(Const.ProtocolCmd.CMD_END_TRANSFER_RESPONSE, req.mData);

                        // For app modules, installation is triggered whether this transfer
                        // succeeded or failed.
                        if (Util.isAppModule(transferModuleType)) {
                            Logger.d(TAG, "install after all transfer");
                            AppContext.dataComModule.getTaskManager().getTaskById(transferModuleType).installApp();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case Const.ProtocolCmd.CMD_INQUIRE_APP_DATA_STATUS_REQUEST:{
                    Logger.i(TAG, "CMD_INQUIRE_APP_DATA_STATUS_REQUEST");
                    String strContent = new String(req.mData);
                    int appDataStatus = AppContext.dataComModule.getInstallManager().inquireAppDataRestoreStatus(strContent);

                    TPCommandBody appDataStatusBody = new TPCommandBody(String.valueOf(appDataStatus));
                    resp = new TPCommand(Const.ProtocolCmd.CMD_INQUIRE_APP_DATA_STATUS_RESPONSE,appDataStatusBody.toByteArray());
                    break;
                }
                // Reports app data for one package. It either leads to a restore now, a hand-off
                // to task 13, or a failure or "no data" notice.
                case Const.ProtocolCmd.CMD_ONE_APPDATA_TRANSFERRED_REQUEST:{
                    String strContent = new String(req.mData);
                    Logger.i(TAG, "CMD_ONE_APPDATA_TRANSFERRED_REQUEST" + strContent);

                    resp=null;
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(strContent);
                        // The reply is created right after the body parses. A JSONException thrown
                        // later by a field lookup is caught inside this case, so the reply is
                        // still sent.
                        resp = new TPCommand(Const.ProtocolCmd.CMD_ONE_APPDATA_TRANSFERRED_RESPONSE, null);

                        int transferDataType = 0;
                        if(!jsonObj.isNull("module_type")){
                            transferDataType = jsonObj.getInt("module_type");
                        }

                        String transferResult = null;
                        if(!jsonObj.isNull("transfer_result")){
                            transferResult = jsonObj.getString("transfer_result");
                        }

                        String AppName = null;
                        if(!jsonObj.isNull("package_name")){
                            AppName = jsonObj.getString("package_name");
                        }

                        // Success needs both a package name and "DONE_SUCCESS". Two package-name
                        // substrings get special handling: the task is marked as having received
                        // its app data, and a task-manager restore check runs. Any other package
                        // is restored at once when the module is a ZenUI module or
                        // INSTALL_PACKAGES is granted. Otherwise it is handed to task 13.
                        if(AppName != null && transferResult!=null && transferResult.equals("DONE_SUCCESS")){

                            if(AppName.contains("com.teltario.launcher"))
                            {
                                AppContext.dataComModule.getTaskManager().getTaskById(transferDataType).getTaskStatus().setAppDataArrived(true);
                                AppContext.dataComModule.getTaskManager().checkLaunchRestore();
                            }
                            else if(AppName.contains("com.teltario.gamewidget"))
                            {
                                AppContext.dataComModule.getTaskManager().getTaskById(transferDataType).getTaskStatus().setAppDataArrived(true);
                                AppContext.dataComModule.getTaskManager().checkGameGenierestore();
                            }
                            else
                            {
                                if(Util.isZenUIAppModule(transferDataType) || Util.checkPermission(mContext, Manifest.permission.INSTALL_PACKAGES)){
                                    AppContext.dataComModule.getInstallManager().restoreAppData(transferDataType, AppName);
                                }else {
                                    AppContext.dataComModule.getTaskManager().getTaskById(13).appDataArrived(AppName);
                                }
                            }
                        }
                        else{
                            // On failure, a ZenUI module finishes its own task with result 1. Any
                            // other module reports the package to task 13 as having no app data,
                            // and the name may be null here.
                            if(Util.isZenUIAppModule(transferDataType))
                            {
                                AppContext.dataComModule.getTaskManager().getTaskById(transferDataType).sendMessageDoneWithResult(1);
                            }
                            else{
                                AppContext.dataComModule.getTaskManager().getTaskById(13).hasNoAppData(AppName);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                }
                // A missing app_info, or one with an empty path, counts as failure (result 1). The
                // percent string is passed on unchanged and may be null.
                case Const.ProtocolCmd.CMD_ONE_APP_TRANSFERRED_REQUEST:{
                    String strContent = new String(req.mData);
                    Logger.i(TAG, "CMD_ONE_APP_TRANSFERRED_REQUEST" + strContent);

                    resp=null;
                    JSONObject jsonObj;
                    try {

                        jsonObj = new JSONObject(strContent);
                        resp = new TPCommand(Const.ProtocolCmd.CMD_ONE_APP_TRANSFERRED_RESPONSE, null);
                        AppInfo appInfo = jsonObj.isNull("app_info") ? null : AppInfo.fromJSONString(jsonObj.getString("app_info"));
                        String percent = jsonObj.isNull("percent") ? null : jsonObj.getString("percent");

                        if (appInfo == null || StringUtils.isEmpty(appInfo.getPath())) {
                            //Fail
                            AppContext.dataComModule.getTaskManager().getTaskById(13).onOneAppTransferred(percent, appInfo, 1);
                        } else {
                            //Success
                            AppContext.dataComModule.getTaskManager().getTaskById(13).onOneAppTransferred(percent, appInfo, 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                // The source reported a backup failure for one module. The reply echoes the body,
                // then that module's task is finished with result 1.
                case Const.ProtocolCmd.CMD_BACKUP_FAIL_REQUEST: {
                    Logger.i(TAG, "CMD_BACKUP_FAIL_REQUEST");
                    String strContent = new String(req.mData);
                    resp=null;

                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(strContent);

                        int transferDataType = 0;
                        if(!jsonObj.isNull("module_type")){
                            transferDataType = jsonObj.getInt("module_type");
                        }

                        resp = new TPCommand(Const.ProtocolCmd.CMD_BACKUP_FAIL_RESPONSE, req.mData);

                        AppContext.dataComModule.getTaskManager().getTaskById(transferDataType).sendMessageDoneWithResult(1);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    break;
                }
                // If sendMessageAllTransferDone throws, resp stays null and no reply is sent.
                case Const.ProtocolCmd.CMD_ALL_END_TRANSFER_REQUEST: {
                    Logger.i(TAG, "CMD_ALL_END_TRANSFER_REQUEST");

                    try {
                        AppContext.dataComModule.getTaskManager().sendMessageAllTransferDone();
                        resp = new TPCommand(Const.ProtocolCmd.CMD_ALL_END_TRANSFER_RESPONSE, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // The UI message is sent before the failed tasks are retried, and the reply goes
                // out right after.
                case Const.ProtocolCmd.CMD_NOTIFY_RETRY_REQUEST: {
                    Logger.i(TAG, "CMD_NOTIFY_RETRY_REQUEST");

                    AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_RETRY_FAILED_MODULE.ordinal());
                    AppContext.dataComModule.getTaskManager().retryFailedTask();
                    resp = new TPCommand(Const.ProtocolCmd.CMD_NOTIFY_RETRY_RESPONSE, null);
                    break;
                }
                case Const.ProtocolCmd.CMD_PROGRESS_AND_LEFTTIME_REQUEST: {
                    // progress and left time sent by the source
                    String strContent = new String(req.mData);
                    try {
                        AppContext.dataComModule.getTaskManager().sendMessageProgressAndLeftTimeForTarget(strContent);
                        resp = new TPCommand(Const.ProtocolCmd.CMD_PROGRESS_AND_LEFTTIME_RESPONSE, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // The tunnel manager's bytes are sent as the reply body as they are, without a
                // TPCommandBody wrapper.
                case Const.ProtocolCmd.CMD_GET_TUNNEL_APP_REQUEST: {
                    Logger.i(TAG, "CMD_GET_TUNNEL_APP_REQUEST");

                    byte[] localAppInfo = AppContext.dataComModule.getTunnelManager().getLocalAppInfo();
                    Logger.d(TAG, "localAppInfo = " + new String(localAppInfo));
                    resp = new TPCommand(Const.ProtocolCmd.CMD_GET_TUNNEL_APP_RESPONSE, localAppInfo);
                    break;
                }
                // Reports every permission state under a "permission" key. This is the same map
                // that buildConfirmData includes during pairing.
                case Const.ProtocolCmd.CMD_CHECK_ALL_PERMISSION_REQUEST: {
                    Logger.i(TAG, "CMD_CHECK_ALL_PERMISSION_REQUEST");
                    Map<String, Boolean> listPermissons = Util.getAllPermissions(AppContext.getContext());
                    JSONObject obj = new JSONObject();
                    obj.put("permission", listPermissons);
                    byte[] resultBody = new TPCommandBody(obj.toString()).toByteArray();
                    resp = new TPCommand(Const.ProtocolCmd.CMD_CHECK_ALL_PERMISSION_RESPONSE, resultBody);
                    break;
                }
                case Const.ProtocolCmd.CMD_NOTIFY_TARGET_ALL_PERMISSION_DLG_REQUEST: {
                    // let the target check all of its permissions
                    AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_CHECK_TARGET_ALL_PERMISSION.ordinal());
                    resp = new TPCommand(Const.ProtocolCmd.CMD_NOTIFY_TARGET_ALL_PERMISSION_DLG_RESPONSE, null);
                    break;
                }
                // Unknown commands still get a reply, so the peer is never left without an answer.
                default: {
                    Logger.w(TAG, "Unsupported command: " + String.valueOf(req.mCommand));
                    resp = new TPCommand(Const.ProtocolCmd.CMD_UNSUPPORTED_COMMAND_RESPONSE, null);
                    break;
                }
            }
        } catch (Exception e) {
            // Reached by exceptions that no case catches itself, such as the interrupted sleep or
            // a failing JSONObject.put. The method still returns the current resp.
            e.printStackTrace();
            Logger.e(TAG, "Handle one command exception "+e.toString());
        }

        return resp;
    }

    /**
     * Called when the socket breaks. It moves the working status on, updates or suppresses the
     * notification, reports the disconnect, and fails every unfinished task.
     */
    private void onClientDisconnected() {
        Logger.d(TAG, "onClientDisconnected");
        try {
            // Both socket threads may call this for the same connection, and this early return
            // also covers the later calls.
            if (AppContext.getTransferringStatus() >= 5) { //Stopped, no need to do onclientdisconnected
                return;
            }

            // PAIRING_SUCCESS becomes CONNECTION_DISCONNECT, and DOING becomes DONE_STOP along
            // with a record update. DONE_SUCCESS and DONE_FAIL are left as they are. The outer
            // else-if only groups these states; only DOING changes anything.
            if (AppContext.getWorkingStatus().equals("PAIRING_SUCCESS")) {
                AppContext.setWorkingStatus("CONNECTION_DISCONNECT");
            } else if (AppContext.getWorkingStatus().equals("DOING")
                    || AppContext.getWorkingStatus().equals("DONE_SUCCESS")
                    || AppContext.getWorkingStatus().equals("DONE_FAIL")) {
                if (AppContext.getWorkingStatus().equals("DOING")) {
                    AppContext.setWorkingStatus("DONE_STOP", mContext);
                    DBUtil.updateTransferRecord_TransferStatus(0, "DONE_STOP");
                }
            }

            // When the service is not in the foreground, no notification is updated, and the
            // heads-up notification is turned off instead.
            if (!AppContext.getWorkingStatus().equals("UNKNOWN")) {
                if (AppContext.dataComModule.get_service_handler().isForegroundService()) {
                    AppContext.dataComModule.get_service_handler().updateNotification(AppContext.getWorkingStatus());
                } else {
                    AppContext.isNeedShowHeadsUpNotification = false;
                }
            }

            AppContext.dataComModule.sendMsg(Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT.ordinal(), null);
            // Tasks already in DONE_SUCCESS, DONE_FAIL or RESTORING keep their state. Every other
            // task is finished with result 1. For example, a task still in DOING becomes a
            // failure.
            for (Task task : AppContext.dataComModule.getTaskManager().getTaskList()) {
                Logger.e(TAG, String.format("task status [%d] : %s", task.getTaskParam().getContentType(), task.getTaskStatus().getStatus()));
                if (!task.getTaskStatus().getStatus().equals("DONE_SUCCESS")
                        && !task.getTaskStatus().getStatus().equals("DONE_FAIL")
                        && !task.getTaskStatus().getStatus().equals("RESTORING")) {
                    task.sendMessageDoneWithResult(1);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "onClientDisconnected Exception: "+e.toString());
        }
    }

    /**
     * The consumer of requestCmdList and producer of responseCmdList. All handleCommand calls run
     * here one after another, so a slow command delays every later one.
     */
    private class WorkThread extends Thread {
        private static final String TAG = "ServerProcess-WorkThread";
        private boolean stop = false;

        public WorkThread() {

        }

        /**
         * The interrupt wakes the thread from requestCmdList.wait(), so it sees the stop flag
         * without needing another request to arrive.
         */
        public void stopWork() {
            Logger.d(TAG, "stopWork()");
            stop = true;
            ServerProcess.this.mWorkThread.interrupt();
        }

        @Override
        public void run() {
            try {
                // After an interrupt, request stays null. handleCommand(null) then returns null,
                // nothing is queued, and the loop checks the stop flag again.
                while (!stop) {
                    TPCommand request = null;
                    // wait request
                    try {
                        // The emptiness check and remove(0) happen under the same lock that the
                        // receive thread holds while adding. A notifyAll is therefore never missed
                        // between the check and the wait.
                        synchronized (requestCmdList) {
                            while (requestCmdList.isEmpty()) {
                                requestCmdList.wait();
                            }
                            request = requestCmdList.remove(0);
                            if (request == null)
                                continue;
                        }
                    } catch (InterruptedException iex) {
                        Logger.e(TAG, "WorkThread was interrupted when waiting");
                    }

                    // handle request
                    TPCommand response = handleCommand(request);
                    // A null reply means the command needs no answer, or it failed, so nothing is
                    // sent back.
                    if (response != null) {
                        notifySendThread(response);
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "WorkThread Exception: "+e.toString());
            }
            Logger.d(TAG, "WorkThread exit!");
        }

        /**
         * Adds the reply and wakes the send thread while holding the list's monitor, matching the
         * wait in SendCmdRunnable.run.
         */
        private void notifySendThread(TPCommand cmd) {
            synchronized (responseCmdList) {
                responseCmdList.add(cmd);
                responseCmdList.notifyAll();
            }
        }
    }

    /**
     * The consumer of responseCmdList. It writes each reply to the socket through the output
     * stream inherited from ConnectBase, using that class's sendCommand.
     */
    private class SendCmdRunnable extends ConnectBase implements Runnable {
        private static final String TAG = "ServerProcess-SendCmdRunnable";


        private boolean mStop = false;

        public SendCmdRunnable() {

        }

        /**
         * Closing the socket ends any write in progress, and the interrupt wakes the thread from
         * responseCmdList.wait().
         */
        public void stopWork() {
            Logger.d(TAG, "stopWork()");
            mStop = true;
            closeConnection();
            ServerProcess.this.mSendThread.interrupt();
        }

        @Override
        public boolean isConnectValid() {
            return true;
        }

        /**
         * Closes the output stream and then the shared socket. Each step is guarded separately, so
         * a failure in the first does not stop the second.
         */
        @Override
        public void closeConnection() {
            Logger.d(TAG, "closeConnection");
            try {
                if(mOutputStream != null) {
                    Logger.d(TAG, "mOutputStream.close()");
                    mOutputStream.close();
                    mOutputStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(ServerProcess.this.mSocket != null) {
                    Logger.d(TAG, "mSocket.close()");
                    ServerProcess.this.mSocket.close();
                    ServerProcess.this.mSocket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * If the send loop ends for any reason, the finally block calls stop(), which also shuts
         * down the receive and work threads.
         */
        @Override
        public void run() {
            try {
                // If the receive thread has already closed the socket and cleared it, this throws.
                // The catch then treats that as a client disconnect.
                mOutputStream = new DataOutputStream(ServerProcess.this.mSocket.getOutputStream());
                while (!mStop) {
                    TPCommand response = null;
                    try {
                        synchronized (responseCmdList) {
                            // wait response
                            while (responseCmdList.isEmpty()) {
                                responseCmdList.wait();
                            }
                            response = responseCmdList.remove(0);
                            if (response == null)
                                continue;
                        }
                    } catch (InterruptedException iex) {
                        Logger.e(TAG, "SendCmdRunnable was interrupted when waiting");
                    }

                    // A failed write is treated as losing the client. The loop exits, and the
                    // finally block stops the whole process.
                    if (response != null && !sendCommand(response)) {
                        // send response fail
                        Logger.d(TAG, "send response to client fail!");
                        onClientDisconnected();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "Exception: "+e.toString());
                onClientDisconnected();
            } finally {
                Logger.d(TAG, "SendCmdRunnable stop");
                ServerProcess.this.stop();
            }
            Logger.d(TAG, "SendCmdRunnable exit!");
        }
    }

    /**
     * Splits the incoming byte stream into whole command packages and queues each valid one for
     * WorkThread. Bytes read past the end of one package are carried into the next round through
     * lastLeftByteArray, which comes from ConnectBase.
     */
    private class RecvCmdRunnable extends ConnectBase implements Runnable {
        private static final String TAG = "ServerProcess-RecvCmdRunnable";

        // 512K buffer to hold incoming data
        private final byte[] tempByteArray = new byte[512*1024];

        private boolean mStop = false;

        public RecvCmdRunnable() {

        }

        /**
         * Closing the socket makes a blocked read fail, so the run loop ends through its catch
         * block.
         */
        public void stopWork() {
            Logger.d(TAG, "stopWork()");
            mStop = true;
            closeConnection();
            ServerProcess.this.mRcvThread.interrupt();
        }

        @Override
        public boolean isConnectValid() {
            return true;
        }

        @Override
        public void closeConnection() {
            Logger.d(TAG, "closeConnection");
            try {
                if(mInputStream != null) {
                    Logger.d(TAG, "mInputStream.close()");
                    mInputStream.close();
                    mInputStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(ServerProcess.this.mSocket != null) {
                    Logger.d(TAG, "mSocket.close();");
                    ServerProcess.this.mSocket.close();
                    ServerProcess.this.mSocket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each loop round builds exactly one package: it starts with any leftover bytes, reads
         * until the header gives a length and that many bytes are buffered, and cuts off any extra
         * bytes for the next round. A read returning -1 ends the thread as a disconnect.
         */
        @Override
        public void run() {
            Logger.d(TAG, "RecvCmdRunnable run()...");
            try {
                // Recorded before any command is queued, because the CMD_CONNECT_CONFIRM_REQUEST
                // handling compares it with the paired client address.
                mClientIP = ServerProcess.this.mSocket.getInetAddress().getHostAddress();
                Logger.d(TAG, String.format("RecvCmdRunnable handle command for client IPAddress %s : port %d", mClientIP, ServerProcess.this.mSocket.getPort()));

                mInputStream = new DataInputStream(ServerProcess.this.mSocket.getInputStream());

                while (!mStop) {
                    DataOutputStream dos = null;
                    ByteArrayOutputStream baos = null;
                    boolean isHead = false;
                    int command_len = 0;
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);

                    //Add Last Left Byte Data
                    if(lastLeftByteArray.size() > 0){
                        // Leftover bytes from the previous round start the new buffer. If there
                        // are at least 9 of them, the length is known at once. For example, 50
                        // leftover bytes holding a 40-byte package skip the read loop completely.
                        byte[] leftbyte = new byte[lastLeftByteArray.size()];
                        for (int i = 0; i < lastLeftByteArray.size(); i++) {
                            leftbyte[i] = lastLeftByteArray.get(i).byteValue();
                        }
                        dos.write(leftbyte, 0, lastLeftByteArray.size());
                        dos.flush();

                        // 9 bytes are needed to read the command length
                        if (leftbyte.length >= 9) {
                            byte[] cmd = leftbyte;
                            isHead = true;
                            command_len = TPCommand.getDataLen(cmd);
                        }
                        lastLeftByteArray.clear();
                    }

                    // The loop reads until the header has been parsed and the buffer holds at
                    // least command_len bytes. The length from TPCommand.getDataLen is compared
                    // with the whole buffer, header included. For example, with command_len 100,
                    // reads of 60 and then 90 bytes give 150 bytes and end the loop.
                    int bytesRead = 0;
                    while ( !mStop && (!isHead || command_len > baos.toByteArray().length)) {
                        // read chunk data into tempByte
                        bytesRead = mInputStream.read(tempByteArray);

                        if (bytesRead == -1) {
                            Logger.e(TAG, "mInputStream.read return -1");
                            onClientDisconnected();
                            return;
                        }

                        if (bytesRead > 0) {
                            dos.write(tempByteArray, 0, bytesRead);
                            dos.flush();
                            byte[] cmd = baos.toByteArray();
                            if (cmd.length >= 9 && !isHead) {
                                isHead = true;
                                command_len = TPCommand.getDataLen(cmd);
                            }
                        }
                    }

                    // Continuing that example, bytes 100 to 149 (50 bytes) become the leftover and
                    // the first 100 bytes form the package. When command_len equals the buffer
                    // size, nothing is kept over.
                    byte[] received = baos.toByteArray();
                    if(command_len < received.length){
                        // keep the bytes of the next command for the next round
                        Logger.d(TAG, command_len + "<" + received.length);
                        lastLeftByteArray.clear();
                        for(int i = command_len; i < received.length; i++){
                            lastLeftByteArray.add(received[i]);
                        }
                        byte[] realdata = new byte[command_len];
                        for (int i = 0; i < command_len; i++) {
                            realdata[i] = received[i];
                        }
                        received = realdata;
                    }

                    // A package that fails TPCommand.IsValidCommandPkg is logged and dropped. The
                    // connection stays open, and the next round starts from the saved leftover
                    // bytes.
                    boolean isValidCMDPkg = TPCommand.IsValidCommandPkg(received);
                    if (isValidCMDPkg) {

                        try {
                            dos.close();
                            baos.close();
                        } catch (Exception eClose) {
                            Logger.e(TAG, eClose.toString());
                        }

                        notifyWorkThread(new TPCommand(received));
                    } else {
                        Logger.e(TAG, "Received a error command!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "Exception: "+e.toString());
                onClientDisconnected();
            } finally {
                Logger.d(TAG, "RecvCmdRunnable stopServerProcess");
                ServerProcess.this.stop();
            }
            Logger.d(TAG, "RecvCmdRunnable exit!");
        }

        /**
         * Adds the request and wakes WorkThread while holding the list's monitor, matching the
         * wait in WorkThread.run.
         */
        private void notifyWorkThread(TPCommand cmd) {
            synchronized (requestCmdList) {
                requestCmdList.add(cmd);
                requestCmdList.notifyAll();
            }
        }

    }

    /**
     * Only creates the listener for the running API level. Registering happens later, in
     * startMonitorClient. Below API 33, a HotspotClientReceiver passes MAC strings straight
     * through. From API 33, a SoftApCallback turns each WifiClient's MacAddress into its string
     * form before passing the list on.
     */
    private void initHotspotClientCallback(){
        Logger.d(TAG, "initHotspotClientCallback");
        if(Build.VERSION.SDK_INT < 33) {
            clientReceiver = new HotspotClientReceiver(mContext);
            clientReceiver.setOnOnClientChangeListener(new HotspotClientReceiver.OnClientChangeListener() {
                @Override
                public void onConnectedClientsChanged(List<String> clients) {
                    hotspotClientsChanged(clients);
                }
            });
        }else {
            //>= android 13 | API 33
            softApCallbackObject = new WifiManager.SoftApCallback() {
                @Override
                public void onStateChanged(int state, int failureReason) {

                }

                @Override
                public void onConnectedClientsChanged(SoftApInfo info, List<WifiClient> clients) {
                    Logger.d(TAG,"SoftApInfo.getWifiStandard(): "+info.getWifiStandard()
                            +", SoftApInfo.getFrequency(): "+info.getFrequency()
                            +", SoftApInfo.getBandwidth(): "+info.getBandwidth()
                            +", SoftApInfo.getBssid(): "+info.getBssid()
                    );

                    // The callback's client list is converted to MAC strings, so both API paths
                    // call hotspotClientsChanged with the same kind of input.
                    List<String> reconstruct_clients = new ArrayList<>();
                    for (WifiClient client : clients) {
                        MacAddress macAddress = client.getMacAddress();
                        Logger.d(TAG,"onConnectedClientsChanged=>onConnected: "+macAddress );
                        reconstruct_clients.add(macAddress.toString());
                    }
                    Logger.d(TAG,"onConnectedClientsChanged=>client count: "+reconstruct_clients.size());
                    hotspotClientsChanged(reconstruct_clients);
                }
            };
        }
    }

    /**
     * Stops the connection when the paired source device's MAC is no longer among the hotspot
     * clients. A null or empty list always counts as a disconnect.
     */
    public void hotspotClientsChanged(List<String> aps) {
        Logger.d(TAG, "hotspotClientChanged");
        if(aps != null && aps.size() > 0) {
            boolean isServerConnectionAlive = false;
            for (String mac : aps) {
                Logger.d(TAG,"client mac: " + mac.toLowerCase() );
                // The match uses contains against the lowercased stored MAC, while each client
                // string is used as it arrives. With an empty stored MAC, nothing ever matches,
                // and that case never triggers a stop.
                if (!StringUtils.isEmpty(AppContext.remoteDeviceInfo.getMacAddress())
                        && mac.contains(AppContext.remoteDeviceInfo.getMacAddress().toLowerCase())) {
                    Logger.e(TAG, "Data Transfer Source Device is alive: "+AppContext.remoteDeviceInfo.getMacAddress().toLowerCase());
                    isServerConnectionAlive = true;
                }
            }

            // A disconnect needs a known remote MAC that is absent from a non-empty list. If the
            // stored MAC is empty, a non-empty list never stops the process.
            if (!StringUtils.isEmpty(AppContext.remoteDeviceInfo.getMacAddress()) && !isServerConnectionAlive) {
                Logger.e(TAG, "source device disconnected!!!");
                onClientDisconnect();
            }

        }else{
            Logger.e(TAG, "all ap client disconnected!!!");
            onClientDisconnect();
        }
    }

    /**
     * A transfer already finished as DONE_SUCCESS or DONE_FAIL is not stopped by hotspot changes.
     * In any other working status, the whole process is stopped.
     */
    private void onClientDisconnect(){
        if (!(AppContext.getWorkingStatus().equals("DONE_SUCCESS"))
                && !(AppContext.getWorkingStatus().equals("DONE_FAIL"))) {
            Logger.d(TAG, "onClientDisconnect stop");
            stop();
        }
    }

    /**
     * Chooses the same API 33 split as initHotspotClientCallback. The cast is valid because the
     * callback object was created in that same branch.
     */
    private void startMonitorClient(){
        Logger.d(TAG, "startMonitorClient");
        if(Build.VERSION.SDK_INT < 33) {
            clientReceiver.register();
        }else{
            WifiManager mWifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiManager.registerLocalOnlyHotspotSoftApCallback(executor, (WifiManager.SoftApCallback) softApCallbackObject);
        }
    }

    /**
     * Uses the same WifiManager lookup and the same callback instance as the registration, so the
     * matching callback is the one removed.
     */
    private void stopMonitorClient(){
        Logger.d(TAG, "stopMonitorClient");
        if(Build.VERSION.SDK_INT < 33) {
            clientReceiver.unRegister();
        }else{
            WifiManager mWifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiManager.unregisterLocalOnlyHotspotSoftApCallback((WifiManager.SoftApCallback) softApCallbackObject);
        }
    }

    /**
     * Builds the CMD_CONNECT_CONFIRM_RESPONSE body that describes this device to the source. One
     * try covers every put, so an exception at any field leaves out that field and all later ones,
     * but the partial JSON is still returned.
     */
    private String buildConfirmData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("device_name", Util.getDeviceName(mContext));
            obj.put("model", android.os.Build.MODEL);
            obj.put("serial_no", Util.getSerialNo(mContext));

            obj.put("pin_code", AppContext.dataComModule.getPINCode());
            obj.put("is_zen_phone", Util.isZenfone(mContext));
            obj.put("is_system_app", Util.isSystemApp(mContext, mContext.getPackageName()));
            obj.put("version_code", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);

            obj.put("is_support_appdata_backup", AppContext.appDataManager.isDeviceSupportBackup());
            obj.put("is_support_resume_transfer", true);
            obj.put("is_need_resume_transfer", ResumeTransferManager.isNeedResumeTransferOnTarget());
            JSONObject resumeModuleArray = ResumeTransferManager.getResumeModulesInfoOnTarget(mContext);
            obj.put("resume_modules_info", resumeModuleArray);
            obj.put("sdk_int", android.os.Build.VERSION.SDK_INT);
            obj.put("is_support_task_order", true);
            obj.put("manufacturer", android.os.Build.MANUFACTURER);
            obj.put("android_version", android.os.Build.VERSION.RELEASE);
            obj.put("module_support_info", AppContext.dataComModule.getModuleManager().getSupportedModulesInfoAsJSONArray());
            obj.put("is_oobe", AppContext.isLaunchFromOOBE);
            obj.put("oobe_type", AppContext.OOBE_TYPE);

            // Unlike the free-disk reply, this asks for the backup API version even when
            // isDeviceSupportBackup is false.
            int apiVersion = 0;
            apiVersion = AppContext.appDataManager.queryAPIVersion();
            obj.put("backup_service_api_version", apiVersion);

            obj.put("sku", Utilities.getSKU(mContext));
            obj.put("is_support_check_file_list", true);

            Map<String, Boolean> listPermissons = Util.getAllPermissions(mContext);
            obj.put("permission", listPermissons);

            obj.put("is_support_abi32", Utilities.isSupportAbi32(mContext));

            obj.put("is_support_rcs", Util.isDeviceHasAPP(mContext, "com.gsma.rcs"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Sends an explicit-package broadcast with the old device's model, manufacturer and Android
     * version and the matching values for this device. This needs remoteDeviceInfo from the
     * pairing request to be set already.
     */
    private void sendDeviceOInfoToAS(){
        Intent intent = new Intent();
        intent.setPackage("com.teltario.as");
        intent.setAction("com.teltario.as.intent.action.DEVICE_TRANSFER");
        intent.putExtra("model_name_old", AppContext.remoteDeviceInfo.getModel());
        intent.putExtra("manufacturer_old", AppContext.remoteDeviceInfo.getManufacturer());
        // If the source sent no Android version string, one is derived from its SDK int through
        // Util.getAndroidVersionBySDKInt.
        if (StringUtils.isEmpty(AppContext.remoteDeviceInfo.getAndroidVersion()))
            intent.putExtra("android_version_old", Util.getAndroidVersionBySDKInt(AppContext.remoteDeviceInfo.getSdkInt()));
        else
            intent.putExtra("android_version_old", AppContext.remoteDeviceInfo.getAndroidVersion());
        intent.putExtra("model_name_new", android.os.Build.MODEL);
        intent.putExtra("manufacturer_new", android.os.Build.MANUFACTURER);
        intent.putExtra("android_version_new", android.os.Build.VERSION.RELEASE);

        mContext.sendBroadcast(intent);
    }

    /**
     * Adds two DropBoxManager text entries, one for the source device and one for this device.
     * Each has its own try, so a failure writing the first does not stop the second.
     */
    private void sendDeviceInfoToDropbox() {
        DropBoxManager dropbox = (DropBoxManager) mContext.getSystemService(Context.DROPBOX_SERVICE);
        //sender phone(old)
        JSONObject oldObj = new JSONObject();
        try {
            oldObj.put("model", AppContext.remoteDeviceInfo.getModel());
            oldObj.put("manufacturer", AppContext.remoteDeviceInfo.getManufacturer());

            if (StringUtils.isEmpty(AppContext.remoteDeviceInfo.getAndroidVersion()))
                oldObj.put("android_version", Util.getAndroidVersionBySDKInt(AppContext.remoteDeviceInfo.getSdkInt()));
            else
                oldObj.put("android_version", AppContext.remoteDeviceInfo.getAndroidVersion());
            Logger.d(TAG, String.format("addText [%s]:[%s]", "BuildConnectionSucceeded_Old_Device", oldObj.toString()));
            dropbox.addText("BuildConnectionSucceeded_Old_Device", oldObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //receiver phone(new)
        JSONObject newObj = new JSONObject();
        try {
            newObj.put("model", android.os.Build.MODEL);
            newObj.put("manufacturer", android.os.Build.MANUFACTURER);
            newObj.put("android_version", android.os.Build.VERSION.RELEASE);
            Logger.d(TAG, String.format("addText [%s]:[%s]", "BuildConnectionSucceeded_New_Device", newObj.toString()));
            dropbox.addText("BuildConnectionSucceeded_New_Device", newObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records three tracking events describing this device: manufacturer and model together, the
     * Android release, and this app's version code.
     */
    private void sendFireBaseLog() {
        AdtApplication.trackActionEvent("Evt_NewDeviceInfo", "User_NewModelName", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        AdtApplication.trackActionEvent("Evt_NewDeviceInfo", "User_NewAndroidVersion", android.os.Build.VERSION.RELEASE);
        AdtApplication.trackActionEvent("Evt_NewDeviceInfo", "User_NewAppVersion", Util.getAppVersionCode(mContext.getApplicationContext()));
    }

}
