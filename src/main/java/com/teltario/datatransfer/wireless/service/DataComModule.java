package com.teltario.datatransfer.wireless.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.DeviceInfo;
import com.teltario.datatransfer.wireless.bean.FileInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.manager.FileScanManager;
import com.teltario.datatransfer.wireless.content.manager.InstallManager2;
import com.teltario.datatransfer.wireless.content.manager.ModuleManager;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.net.RetrofitClient;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.protocol.TPCommandBody;
import com.teltario.datatransfer.wireless.resumetransfer.ResumeTransferManager;
import com.teltario.datatransfer.wireless.server.ConnectBase;
import com.teltario.datatransfer.wireless.server.ServerProcess;
import com.teltario.datatransfer.wireless.server.ServerSocketManager;
import com.teltario.datatransfer.wireless.server.SocketConnect;
import com.teltario.datatransfer.wireless.task.TaskManager;
import com.teltario.datatransfer.wireless.task.TaskStatus;
import com.teltario.datatransfer.wireless.transfer.TransferManager;
import com.teltario.datatransfer.wireless.tunnel.TunnelManager;
import com.teltario.datatransfer.wireless.wifi.APManager;
import com.teltario.datatransfer.wireless.wifi.WifiConnector;
import com.teltario.datatransfer.wireless.wifi.WifiController;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.galmezo.service.DMIFunctionModule;
import com.galmezo.service.DMIMsgParam;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The transfer hub: the only function module of DataMoverService. It owns the engine's managers
 * and the control connection, and drives a session on both phones.
 * <ul>
 * <li>Target (new phone): {@link #startTCPServer} listens on Const.SERVER_TCP_PORT (or the next
 * free port) and reports MSG_CALL_BACK_TCP_PORT (iData = bound port); the first client becomes the
 * control connection, served by a ServerProcess (MSG_CLIENT_CONNECTED, strData = client IP; the
 * ServerProcess itself posts MSG_DEVICE_CONNECTED on CONNECT_CONFIRM). Later sockets from that IP
 * go to the TransferManager as file connections.</li>
 * <li>Source (old phone): the requests below run one at a time on a worker thread and post their
 * result to the UI handler. A request whose reply never comes posts MSG_DEVICE_DISCONNECT.</li>
 * </ul>
 * Messages posted to the UI (obj is a DMIMsgParam unless said otherwise):
 * MSG_NEARBY_DEVICE_FOUND (strData = JSON {name, bssid, security_type} of the strongest hotspot
 * found), MSG_NEARBY_TIME_OUT_10S, MSG_FAILED_TO_FOUND_HOTSPOT, MSG_CHECK_HOTSPOT_SCAN_STATUS
 * (iData = 0 idle, 1 scanning, 2 found; strData = the found hotspot or ""), MSG_NETWORK_CONNECTED /
 * MSG_CONNECT_AP_FAIL / MSG_NETWORK_DISCONNECTED (from WifiConnector), MSG_PARING_SUCESS (strData = the target's confirm JSON, also kept as
 * AppContext.remoteDeviceInfo), MSG_CONNECT_REFUSE, MSG_GET_REMOTE_FREE_DISK_SIZE (strData =
 * free bytes), MSG_PREPARE_TARGET_FILE_LIST_DONE, MSG_CHECK_TARGET_ALL_PERMISSION (iData = 1 when
 * the target has every permission; strData = permission map JSON), MSG_DO_TRANSFER (the target
 * accepted the selection), MSG_RESUME_TRANSFER, MSG_ACTIVITY_STATUS (strData = saved transfer
 * status JSON or "").
 */
public class DataComModule extends DMIFunctionModule {

    /**
     * Hotspot scan states reported by checkHotspotScanStatus.
     */
    private static final int SCAN_IDLE = 0;
    private static final int SCAN_RUNNING = 1;
    private static final int SCAN_FOUND = 2;
    private static final long SCAN_TIME_OUT = 10 * 1000;

    private TaskManager mTaskManager = null;
    private InstallManager2 mInstallManager = null;
    private ModuleManager mModuleManager = null;
    private TunnelManager mTunnelManager = null;
    private TransferManager mTransferManager = null;
    private FileScanManager mFileScanManager = null;

    private String mPINCode = "";

    // target side
    private ServerSocketManager mServerSocketManager = null;
    private ServerProcess mServerProcess = null;

    // source side
    private volatile SocketConnect mSocketConnect = null;
    private WifiConnector mWifiConnector = null;
    private BroadcastReceiver mScanReceiver = null;
    private volatile int mScanStatus = SCAN_IDLE;
    private volatile boolean mIsLastScan = false;
    private volatile String mFoundHotspot = "";

    // Both are touched only on the worker: the transfer starts once the target has taken the
    // selection and the screen has asked for it, in whichever order the two requests come.
    private boolean mTargetReady = false;
    private boolean mTransferRequested = false;

    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private ExecutorService mWorker = null;

    public DataComModule(DataMoverService service) {
        TAG = "DataComModule";
        set_service_handler(service);
    }

    @Override
    public void init_module() {
        Logger.d(TAG, "init_module");
        Context context = m_service.getApplicationContext();

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleServerMessage(msg);
            }
        };
        mWorker = Executors.newSingleThreadExecutor();

        mTaskManager = new TaskManager(context);
        mModuleManager = new ModuleManager(context);
        mTunnelManager = new TunnelManager(context, mModuleManager);
        mInstallManager = new InstallManager2(context);
        mInstallManager.start();
        mTransferManager = new TransferManager();
        mFileScanManager = new FileScanManager(context);
    }

    @Override
    public void finalize_module() {
        Logger.d(TAG, "finalize_module");
        unInit();
        if (mWorker != null) {
            mWorker.shutdownNow();
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    public TaskManager getTaskManager() {
        return mTaskManager;
    }

    public InstallManager2 getInstallManager() {
        return mInstallManager;
    }

    public ModuleManager getModuleManager() {
        return mModuleManager;
    }

    public TunnelManager getTunnelManager() {
        return mTunnelManager;
    }

    public TransferManager getTransferManager() {
        return mTransferManager;
    }

    public FileScanManager getFileScanManager() {
        return mFileScanManager;
    }

    /**
     * The PIN handed to startTCPServer; the target sends it back in its confirm data.
     */
    public String getPINCode() {
        return mPINCode;
    }

    // ------------------------------------------------------------------ control connection

    /**
     * Sends one command on the control connection without waiting for a reply.
     */
    public boolean sendCommand(TPCommand cmd) {
        SocketConnect connect = mSocketConnect;
        if (connect == null) {
            Logger.w(TAG, "sendCommand: no control connection");
            return false;
        }
        return connect.sendCommand(cmd);
    }

    /**
     * Sends one command on the control connection and waits up to timeout ms for the reply. Returns
     * null when there is no connection or no reply.
     */
    public TPCommand sendRecv(TPCommand cmd, long timeout) {
        SocketConnect connect = mSocketConnect;
        if (connect == null) {
            Logger.w(TAG, "sendRecv: no control connection");
            return null;
        }
        byte[] frame;
        try {
            frame = ConnectBase.frame(cmd);
        } catch (Exception e) {
            Logger.e(TAG, "sendRecv: " + e);
            return null;
        }
        return connect.sendRecv(frame, frame.length, timeout);
    }

    public void buildModuleInfoMap(String strData) {
        mTaskManager.buildModuleInfoMap(strData);
    }

    /**
     * Source: asks the target for its tunnel apps and hands the answer (or nothing) to the tunnel,
     * which then reports each matching app, or the end of the list, to the ModuleManager.
     */
    public void requestRemoteTunnelAppInfo() {
        TPCommand cmdRecv = sendRecv(new TPCommand(Const.ProtocolCmd.CMD_GET_TUNNEL_APP_REQUEST, null),
                Const.CMD_RECV_TIME_OUT);
        byte[] remoteInfo = null;
        if (cmdRecv != null && cmdRecv.mCommand == Const.ProtocolCmd.CMD_GET_TUNNEL_APP_RESPONSE) {
            remoteInfo = cmdRecv.mData;
        } else {
            Logger.w(TAG, "requestRemoteTunnelAppInfo: no reply");
        }
        mTunnelManager.setRemoteAppInfo(remoteInfo);
    }

    // ------------------------------------------------------------------ target

    /**
     * Target: starts listening for the source. The hotspot itself is started by the screen
     * through APManager.enableAP.
     */
    public void startTCPServer(String pinCode) {
        Logger.d(TAG, "startTCPServer");
        mPINCode = pinCode == null ? "" : pinCode;
        // Binding may retry for a few seconds, so it runs on the module's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stopServer();
                mFileScanManager.start();
                ServerSocketManager server = ServerSocketManager.startServerAccept(mHandler, Const.SERVER_TCP_PORT);
                if (server == null) {
                    Logger.e(TAG, "startTCPServer: no port could be bound");
                }
                synchronized (DataComModule.this) {
                    mServerSocketManager = server;
                }
            }
        });
    }

    /**
     * Runs on the module's own looper thread, which also gives each ServerProcess the looper its
     * hotspot-client callback needs.
     */
    private void handleServerMessage(Message msg) {
        switch (Const.HANDLER_MSG.values()[msg.what]) {
            case MSG_CALL_BACK_TCP_PORT: {
                int port = (Integer) msg.obj;
                Logger.d(TAG, "server listens on port " + port);
                DMIMsgParam param = new DMIMsgParam();
                param.iData = port;
                sendMsg(Const.HANDLER_MSG.MSG_CALL_BACK_TCP_PORT.ordinal(), param);
                break;
            }
            case MSG_CLIENT_CONNECTED: {
                Socket socket = (Socket) msg.obj;
                Logger.d(TAG, "control client connected: " + socket.getInetAddress().getHostAddress());
                synchronized (this) {
                    stopServerProcess();
                    mServerProcess = new ServerProcess(socket);
                    mServerProcess.start();
                }
                DMIMsgParam param = new DMIMsgParam();
                param.strData = socket.getInetAddress().getHostAddress();
                sendMsg(Const.HANDLER_MSG.MSG_CLIENT_CONNECTED.ordinal(), param);
                break;
            }
            case MSG_FILE_TRANSFER_CLIENT_CONNECTED:
                mTransferManager.handleClientConnected((Socket) msg.obj);
                break;
            case MSG_NEARBY_TIME_OUT_10S:
                onScanTimeout();
                break;
            default:
                break;
        }
    }

    private synchronized void stopServerProcess() {
        if (mServerProcess != null) {
            try {
                mServerProcess.stop();
            } catch (Exception e) {
                Logger.e(TAG, "stopServerProcess: " + e);
            }
            mServerProcess = null;
        }
    }

    private synchronized void stopServer() {
        stopServerProcess();
        if (mServerSocketManager != null) {
            mServerSocketManager.closeServerSocket();
            mServerSocketManager = null;
        }
    }

    // ------------------------------------------------------------------ source: discovery

    /**
     * Source: looks for the new phone's hotspot (a name of the Const.HOTSPOT_PREFIX form) in the
     * Wi-Fi scan results, for 10 seconds. When this is the last try, a miss is also reported as
     * MSG_FAILED_TO_FOUND_HOTSPOT.
     */
    public void scanHotspot(boolean isTheLastTime) {
        Logger.d(TAG, "scanHotspot, last time: " + isTheLastTime);
        mIsLastScan = isTheLastTime;
        mScanStatus = SCAN_RUNNING;
        final WifiManager wifiManager = getWifiManager();
        if (mScanReceiver == null) {
            mScanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    checkScanResults(wifiManager);
                }
            };
            registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        mHandler.removeMessages(Const.HANDLER_MSG.MSG_NEARBY_TIME_OUT_10S.ordinal());
        mHandler.sendEmptyMessageDelayed(Const.HANDLER_MSG.MSG_NEARBY_TIME_OUT_10S.ordinal(), SCAN_TIME_OUT);
        // Results already cached by the system may hold the hotspot; scans are throttled.
        checkScanResults(wifiManager);
        if (mScanStatus == SCAN_RUNNING && !wifiManager.startScan()) {
            Logger.w(TAG, "startScan refused");
        }
    }

    public void stopScanHotspot() {
        Logger.d(TAG, "stopScanHotspot");
        mHandler.removeMessages(Const.HANDLER_MSG.MSG_NEARBY_TIME_OUT_10S.ordinal());
        if (mScanReceiver != null) {
            try {
                unregisterReceiver(mScanReceiver);
            } catch (Exception e) {
                Logger.w(TAG, "unregister scan receiver: " + e);
            }
            mScanReceiver = null;
        }
        if (mScanStatus == SCAN_RUNNING) {
            mScanStatus = SCAN_IDLE;
        }
    }

    public void checkHotspotScanStatus() {
        DMIMsgParam param = new DMIMsgParam();
        param.iData = mScanStatus;
        param.strData = mFoundHotspot;
        sendMsg(Const.HANDLER_MSG.MSG_CHECK_HOTSPOT_SCAN_STATUS.ordinal(), param);
    }

    private synchronized void checkScanResults(WifiManager wifiManager) {
        if (mScanStatus != SCAN_RUNNING) {
            return;
        }
        List<ScanResult> results = null;
        try {
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            Logger.e(TAG, "getScanResults: " + e);
        }
        if (results == null) {
            return;
        }
        // the strongest of the new phone's hotspots
        ScanResult best = null;
        for (ScanResult result : results) {
            if (Util.validateHotspotName(result.SSID) && (best == null || result.level > best.level)) {
                best = result;
            }
        }
        if (best == null) {
            return;
        }
        JSONObject found = new JSONObject();
        try {
            found.put("name", best.SSID);
            found.put("bssid", best.BSSID);
            // a WPA3-only hotspot needs SAE; any other is joined with a WPA2 passphrase
            boolean saeOnly = best.capabilities != null && best.capabilities.contains("SAE")
                    && !best.capabilities.contains("PSK");
            found.put("security_type", saeOnly ? SoftApConfiguration.SECURITY_TYPE_WPA3_SAE
                    : SoftApConfiguration.SECURITY_TYPE_WPA2_PSK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFoundHotspot = found.toString();
        stopScanHotspot();
        mScanStatus = SCAN_FOUND;
        DMIMsgParam param = new DMIMsgParam();
        param.strData = mFoundHotspot;
        sendMsg(Const.HANDLER_MSG.MSG_NEARBY_DEVICE_FOUND.ordinal(), param);
    }

    private void onScanTimeout() {
        if (mScanStatus != SCAN_RUNNING) {
            return;
        }
        Logger.d(TAG, "hotspot scan timed out");
        stopScanHotspot();
        sendMsg(Const.HANDLER_MSG.MSG_NEARBY_TIME_OUT_10S.ordinal(), null);
        if (mIsLastScan) {
            sendMsg(Const.HANDLER_MSG.MSG_FAILED_TO_FOUND_HOTSPOT.ordinal(), null);
        }
    }

    private WifiManager getWifiManager() {
        return (WifiManager) m_service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // ------------------------------------------------------------------ source: pairing

    /**
     * Source: joins the new phone's hotspot. WifiConnector reports the outcome to the UI
     * (MSG_NETWORK_CONNECTED or MSG_CONNECT_AP_FAIL).
     */
    public void connectToAP(String ssid, String password, String bssid, int securityType) {
        Logger.d(TAG, "connectToAP: " + ssid);
        AppContext.apConnectionInfo.setApName(ssid);
        AppContext.apConnectionInfo.setPassWord(password);
        AppContext.apConnectionInfo.setBssid(bssid);
        AppContext.apConnectionInfo.setSecurityType(securityType);
        if (mWifiConnector == null) {
            mWifiConnector = new WifiConnector(m_service.getApplicationContext());
        }
        mWifiConnector.connect(ssid, password, bssid, securityType, m_uiHandler);
    }

    /**
     * Source: opens the control connection to the hotspot's gateway on the given port and sends
     * CONNECT_CONFIRM with this phone's description. The target's answer becomes
     * AppContext.remoteDeviceInfo and MSG_PARING_SUCESS is posted; a refused or failed connection
     * posts MSG_CONNECT_REFUSE.
     */
    public void requestPhoneInfo(final int port) {
        Logger.d(TAG, "requestPhoneInfo, port " + port);
        AppContext.apConnectionInfo.setSocketPort(port);
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                closeWifiClientConnection();
                Context context = m_service.getApplicationContext();
                SocketConnect connect = SocketConnect.getClientSocketConnect(context, port, 3);
                if (connect == null) {
                    Logger.e(TAG, "requestPhoneInfo: cannot connect");
                    sendMsg(Const.HANDLER_MSG.MSG_CONNECT_REFUSE.ordinal(), null);
                    return;
                }
                mSocketConnect = connect;
                byte[] body = new TPCommandBody(buildLocalDeviceInfo(context)).toByteArray();
                TPCommand cmdRecv = sendRecv(new TPCommand(Const.ProtocolCmd.CMD_CONNECT_CONFIRM_REQUEST, body),
                        Const.CMD_RECV_TIME_OUT);
                String content = (cmdRecv == null || cmdRecv.mData == null) ? null : new String(cmdRecv.mData);
                if (cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_CONNECT_CONFIRM_RESPONSE
                        || content == null || content.equals("refuse")) {
                    Logger.e(TAG, "requestPhoneInfo: refused, reply " + content);
                    closeWifiClientConnection();
                    sendMsg(Const.HANDLER_MSG.MSG_CONNECT_REFUSE.ordinal(), null);
                    return;
                }
                AppContext.remoteDeviceInfo = DeviceInfo.fromJSONString(content);
                AppContext.remoteDeviceInfo.setNeedResumeTransfer(ResumeTransferManager.isNeedResumeTransferOnSource());
                DMIMsgParam param = new DMIMsgParam();
                param.strData = content;
                sendMsg(Const.HANDLER_MSG.MSG_PARING_SUCESS.ordinal(), param);
            }
        });
    }

    /**
     * This phone's description for CONNECT_CONFIRM, in the keys DeviceInfo.fromJSONString reads.
     */
    private String buildLocalDeviceInfo(Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("device_name", Util.getDeviceName(context));
            obj.put("model", android.os.Build.MODEL);
            obj.put("serial_no", Util.getSerialNo(context));
            obj.put("mac_address", WifiController.getAddressMAC(context));
            obj.put("is_zen_phone", Util.isZenfone(context));
            obj.put("is_system_app", Util.isSystemApp(context, context.getPackageName()));
            obj.put("version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            obj.put("is_support_appdata_backup", AppContext.appDataManager.isDeviceSupportBackup());
            obj.put("is_support_resume_transfer", true);
            obj.put("sdk_int", android.os.Build.VERSION.SDK_INT);
            obj.put("is_support_task_order", true);
            obj.put("manufacturer", android.os.Build.MANUFACTURER);
            obj.put("android_version", android.os.Build.VERSION.RELEASE);
            obj.put("module_support_info", mModuleManager.getSupportedModulesInfoAsJSONArray());
            obj.put("backup_service_api_version", AppContext.appDataManager.queryAPIVersion());
            obj.put("sku", Utilities.getSKU(context));
            obj.put("is_support_check_file_list", true);
            obj.put("is_support_abi32", Utilities.isSupportAbi32(context));
            obj.put("is_support_rcs", Util.isDeviceHasAPP(context, "com.gsma.rcs"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Source: closes the control connection.
     */
    public void closeWifiClientConnection() {
        SocketConnect connect = mSocketConnect;
        mSocketConnect = null;
        if (connect != null) {
            Logger.d(TAG, "closeWifiClientConnection");
            connect.closeConnection();
        }
    }

    // ------------------------------------------------------------------ source: preparation

    public void requestFreeDiskSize() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                TPCommand cmdRecv = sendRecv(new TPCommand(Const.ProtocolCmd.CMD_FREE_DISK_SIZE_REQUEST, null),
                        Const.TIME_OUT_60S);
                if (!isReply(cmdRecv, Const.ProtocolCmd.CMD_FREE_DISK_SIZE_RESPONSE)) {
                    return;
                }
                String freeSize = "0";
                try {
                    JSONObject json = new JSONObject(new String(cmdRecv.mData));
                    DeviceInfo remote = AppContext.remoteDeviceInfo;
                    freeSize = json.optString("free_disk_size", "0");
                    remote.setAvailableDiskSize(Long.parseLong(freeSize));
                    remote.setBackupServiceAPIVersion(json.optInt("backup_service_api_version",
                            remote.getBackupServiceAPIVersion()));
                    readAppList(json.optJSONArray("app_list"), remote.getAppInfoMap());
                    readAppList(json.optJSONArray("archivedapp_list"), remote.getArchivedAppMap());
                    if (json.has("module_support_info")) {
                        JSONObject support = new JSONObject();
                        support.put("module_support_info", json.getJSONArray("module_support_info"));
                        remote.getModuleSupportList().clear();
                        remote.getModuleSupportList().putAll(
                                DeviceInfo.fromJSONString(support.toString()).getModuleSupportList());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "requestFreeDiskSize: " + e);
                }
                DMIMsgParam param = new DMIMsgParam();
                param.strData = freeSize;
                sendMsg(Const.HANDLER_MSG.MSG_GET_REMOTE_FREE_DISK_SIZE.ordinal(), param);
            }
        });
    }

    private static void readAppList(JSONArray array, Map<String, AppInfo> map) throws Exception {
        if (array == null) {
            return;
        }
        map.clear();
        for (int i = 0; i < array.length(); i++) {
            AppInfo appInfo = AppInfo.fromJSONString(array.getJSONObject(i).toString());
            map.put(appInfo.getPackageName(), appInfo);
        }
    }

    /**
     * Source: fetches the target's media list, so that files it already holds can be skipped.
     */
    public void getRemoteFileList() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                AppContext.remoteDeviceInfo.fileListMap.clear();
                if (AppContext.remoteDeviceInfo.isSupportCheckFileList()) {
                    TPCommand cmdRecv = sendRecv(new TPCommand(Const.ProtocolCmd.CMD_MEDIA_FILE_LIST_REQUEST, null),
                            Const.TIME_OUT_10MINS);
                    if (!isReply(cmdRecv, Const.ProtocolCmd.CMD_MEDIA_FILE_LIST_RESPONSE)) {
                        return;
                    }
                    try {
                        JSONArray modules = new JSONArray(new String(cmdRecv.mData));
                        for (int i = 0; i < modules.length(); i++) {
                            JSONObject module = modules.getJSONObject(i);
                            JSONArray list = module.getJSONArray("list");
                            List<FileInfo> files = new ArrayList<>();
                            for (int j = 0; j < list.length(); j++) {
                                files.add(FileInfo.fromJSONString(list.getJSONObject(j).toString()));
                            }
                            AppContext.remoteDeviceInfo.fileListMap.put(module.getInt("module_id"), files);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(TAG, "getRemoteFileList: " + e);
                    }
                }
                sendMsg(Const.HANDLER_MSG.MSG_PREPARE_TARGET_FILE_LIST_DONE.ordinal(), null);
            }
        });
    }

    public void prepareLocalData() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                mModuleManager.prepareLocalData();
            }
        });
    }

    public void checkTargetAllPermission() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                TPCommand cmdRecv = sendRecv(new TPCommand(Const.ProtocolCmd.CMD_CHECK_ALL_PERMISSION_REQUEST, null),
                        Const.CMD_RECV_TIME_OUT);
                if (!isReply(cmdRecv, Const.ProtocolCmd.CMD_CHECK_ALL_PERMISSION_RESPONSE)) {
                    return;
                }
                DMIMsgParam param = new DMIMsgParam();
                try {
                    JSONObject json = new JSONObject(new String(cmdRecv.mData));
                    JSONObject permissions = new JSONObject(json.getString("permission"));
                    Iterator<String> keys = permissions.keys();
                    while (keys.hasNext()) {
                        String permission = keys.next();
                        boolean granted = permissions.getBoolean(permission);
                        AppContext.remoteDeviceInfo.permissionMap.put(permission, granted);
                        if (permission.equals("all")) {
                            AppContext.remoteDeviceInfo.setHasAllPermission(granted);
                        }
                    }
                    param.strData = permissions.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                param.iData = AppContext.remoteDeviceInfo.isHasAllPermission() ? 1 : 0;
                sendMsg(Const.HANDLER_MSG.MSG_CHECK_TARGET_ALL_PERMISSION.ordinal(), param);
            }
        });
    }

    /**
     * Source: asks the target to show its own permission dialog.
     */
    public void notifyTargetAllPermissionDlg() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                TPCommand cmdRecv = sendRecv(new TPCommand(Const.ProtocolCmd.CMD_NOTIFY_TARGET_ALL_PERMISSION_DLG_REQUEST, null),
                        Const.CMD_RECV_TIME_OUT);
                isReply(cmdRecv, Const.ProtocolCmd.CMD_NOTIFY_TARGET_ALL_PERMISSION_DLG_RESPONSE);
            }
        });
    }

    /**
     * Source: sends the selected modules to the target, which builds its tasks from them
     * (TaskManager.buildModuleInfoMap reads these keys). MSG_DO_TRANSFER tells the screen that
     * the target is ready.
     */
    public void notifyTargetDoTransfer(final long estimatedTimeMinutes, final long selectContentSize) {
        Logger.d(TAG, String.format("notifyTargetDoTransfer: %d min, %d bytes", estimatedTimeMinutes, selectContentSize));
        AppContext.estimatedTimeMinutes = estimatedTimeMinutes;
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                mTargetReady = false;
                JSONObject json = new JSONObject();
                try {
                    JSONArray moduleList = new JSONArray();
                    for (ModuleInfo moduleInfo : AppContext.selectedModuleMap().values()) {
                        moduleList.put(moduleInfo.toJSON(true, true));
                    }
                    json.put("module_list", moduleList);
                    json.put("estimated_time", String.valueOf(estimatedTimeMinutes));
                    json.put("is_resume_transfer", AppContext.isResumeTransfer);
                    if (AppContext.isResumeTransfer) {
                        JSONArray taskStatusList = new JSONArray();
                        for (TaskStatus taskStatus : mTaskManager.mTaskStatusMap.values()) {
                            taskStatusList.put(taskStatus.toJSONObject());
                        }
                        json.put("task_status_list", taskStatusList);
                    }
                    JSONObject taskOrder = new JSONObject();
                    for (int order = 0; order < Const.ContentType.MAX_BASE_CONTENT; order++) {
                        int module = Util.getModuleByOrderForSource(order);
                        if (module >= 0) {
                            taskOrder.put(String.valueOf(order), module);
                        }
                    }
                    json.put("task_order", taskOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TPCommand cmdRecv = sendRecv(new TPCommand(Const.ProtocolCmd.CMD_NOTIFY_DO_TRANSFER_REQUEST,
                        new TPCommandBody(json.toString()).toByteArray()), Const.TIME_OUT_60S);
                if (isReply(cmdRecv, Const.ProtocolCmd.CMD_NOTIFY_DO_TRANSFER_RESPONSE)) {
                    mTargetReady = true;
                    sendMsg(Const.HANDLER_MSG.MSG_DO_TRANSFER.ordinal(), new DMIMsgParam());
                    if (mTransferRequested) {
                        startTransfer();
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ transfer and restore

    /**
     * Source: records the session, builds the tasks from the selection and starts them, as soon
     * as the target has taken the selection (notifyTargetDoTransfer).
     */
    public void doTransfer() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (mTargetReady) {
                    startTransfer();
                } else {
                    mTransferRequested = true;
                }
            }
        });
    }

    private void startTransfer() {
        mTransferRequested = false;
        mTargetReady = false;
        if (!AppContext.isResumeTransfer) {
            DBUtil.deleteTransferRecordTable();
            DBUtil.addOrUpdateTransferRecordToDB(Const.WorkingMode.SOURCE, Const.TRANSFER_STATUS.DOING, 0L);
            mModuleManager.updateModulesSelectStatusToDB();
        }
        mTaskManager.prepareTask();
        mTaskManager.doAllTask();
    }

    /**
     * Source: tells the target to retry, then runs the failed tasks again.
     */
    public void retryFailedModule2() {
        if (!AppContext.isSourceMode()) {
            // the target runs its failed tasks again when the source asks (NOTIFY_RETRY)
            Logger.d(TAG, "retryFailedModule2: only the source starts a retry");
            return;
        }
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                TPCommand cmdRecv = sendRecv(new TPCommand(Const.ProtocolCmd.CMD_NOTIFY_RETRY_REQUEST, null),
                        Const.CMD_RECV_TIME_OUT);
                if (isReply(cmdRecv, Const.ProtocolCmd.CMD_NOTIFY_RETRY_RESPONSE)) {
                    mTaskManager.retryFailedTask();
                }
            }
        });
    }

    /**
     * Source: takes up the interrupted session: the modules and task states come back from the
     * database and the target is asked to run its unfinished modules again.
     */
    public void resumeTransfer() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                AppContext.isResumeTransfer = true;
                mTaskManager.queryTransferredModulesAndTaskStatus(AppContext.moduleInfoMap);
                ResumeTransferManager.resetResumeModule();
                sendMsg(Const.HANDLER_MSG.MSG_RESUME_TRANSFER.ordinal(), null);
            }
        });
    }

    public void resumeTransferStatusForAppData() {
        mTaskManager.resumeTransferStatusForAppData();
    }

    public void resumeInstallAppAndRestoreAppData() {
        mInstallManager.init();
        mInstallManager.installAndRestoreUnCompletedApp();
    }

    public void restoreAppData(String packageName) {
        mInstallManager.manualRestoreAppData(packageName);
    }

    public void isInstalled(String packageName) {
        mInstallManager.isInstalled(packageName);
    }

    public void manualInstalled(String packageName) {
        mTaskManager.manualInstalled(packageName);
    }

    /**
     * Source: stops sending and closes the control connection, the only sign the target gets (no
     * command tells it of a Stop): its engine marks a transfer still running stopped
     * (ServerProcess.onClientDisconnected), and its screen shows the devices disconnected.
     */
    public void stopTransfer() {
        Logger.d(TAG, "stopTransfer");
        AppContext.setWorkingStatus(Const.WorkingStatus.TRANSFER_STOP, m_service.getApplicationContext());
        DBUtil.updateTransferRecord_TransferStatus(Const.ExitCode.USER_CONFIRM_EXIT, Const.TRANSFER_STATUS.DONE_STOP);
        mTaskManager.stopTask();
        closeWifiClientConnection();
    }

    /**
     * Target: stops receiving and restoring; the hotspot is closed with the stopped status.
     */
    public void stopRestore() {
        Logger.d(TAG, "stopRestore");
        AppContext.setWorkingStatus(Const.WorkingStatus.TRANSFER_STOP, m_service.getApplicationContext());
        mTaskManager.stopTask();
        stopServerProcess();
    }

    public void stopInstallTask() {
        mInstallManager.stop();
    }

    /**
     * Posts MSG_ACTIVITY_STATUS with the saved transfer status of that screen, or "".
     */
    public void requestActivityStatus(String activityName) {
        DMIMsgParam param = new DMIMsgParam();
        param.strData = "";
        try {
            String saved = Util.getValueFromCacheFile(m_service.getApplicationContext(),
                    Const.CacheFileName.TRANSFER_STATUS_FILE, Const.CacheFileKey.ACTIVITY_STATUS_TRANSFER);
            if (saved != null && !saved.isEmpty()
                    && new JSONObject(saved).optString("activityName").equals(activityName)) {
                param.strData = saved;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMsg(Const.HANDLER_MSG.MSG_ACTIVITY_STATUS.ordinal(), param);
    }

    // ------------------------------------------------------------------ configuration and storage

    /**
     * Fetches the black list into <storage>/<package>/Download/, where BlackListConfig reads it.
     */
    public void downloadBlackAppList() {
        Context context = m_service.getApplicationContext();
        String folder = Environment.getExternalStorageDirectory().getPath()
                + String.format("/%s/Download/", context.getPackageName());
        RetrofitClient.getInstance().downloadBlackAppList(Util.getServerReleaseUrlBySKU(context),
                RetrofitClient.SERVER_API_SEC_BLACK_APP_LIST, folder);
    }

    public void scanExternalFilesDB() {
        mModuleManager.scanExternalFilesDB();
    }

    public void stopScanExternalFilesDB() {
        mModuleManager.stopScanExternalFilesDB();
    }

    /**
     * Ends the session on either side: scan, connections, server and tunnel stop; the target also
     * closes its hotspot.
     */
    public void unInit() {
        Logger.d(TAG, "unInit");
        if (mHandler != null) {
            stopScanHotspot();
        }
        mScanStatus = SCAN_IDLE;
        mFoundHotspot = "";
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                mTargetReady = false;
                mTransferRequested = false;
            }
        });
        closeWifiClientConnection();
        stopServer();
        if (mTunnelManager != null) {
            mTunnelManager.unRegisterTunnel();
        }
        if (AppContext.isTargetMode() && m_service != null) {
            APManager.disableAP(m_service.getApplicationContext());
        }
    }

    // ------------------------------------------------------------------ helpers

    private void runOnWorker(Runnable runnable) {
        try {
            mWorker.execute(runnable);
        } catch (Exception e) {
            Logger.e(TAG, "runOnWorker: " + e);
        }
    }

    /**
     * True when the reply is the expected one. A missing reply means the target is gone and is
     * reported as MSG_DEVICE_DISCONNECT.
     */
    private boolean isReply(TPCommand cmdRecv, byte expected) {
        if (cmdRecv == null) {
            Logger.e(TAG, "no reply, expected " + expected);
            sendMsg(Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT.ordinal(), null);
            return false;
        }
        if (cmdRecv.mCommand != expected) {
            Logger.e(TAG, "unexpected reply " + cmdRecv.mCommand + ", expected " + expected);
            return false;
        }
        return true;
    }
}
