package com.teltario.datatransfer.wireless.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.galmezo.service.DMIMessage;
import com.galmezo.service.DMIMsgParam;
import com.galmezo.service.IRemoteServiceCallback;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.server.ConnectBase;
import com.teltario.datatransfer.wireless.server.ServerSocketManager;
import com.teltario.datatransfer.wireless.server.SocketConnect;
import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pairing through the hub over the loopback interface: one service plays both phones. The
 * server listens on ::1 only, and the source's "hotspot gateway" is ::1 (the server skips
 * 127.x clients).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConnectToOldDeviceActivityTest.ShadowWifiController.class,
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class DataComModuleTest {
    private static final String LOOPBACK = "::1";

    private ServiceController<DataMoverService> controller;
    private DataComModule hub;
    private final List<DMIMessage> received = new ArrayList<>();

    @Before
    public void setUp() {
        ServerSocketManager.sBindAddress = LOOPBACK;
        // AppContext keeps its app-data manager across services; each test starts afresh
        AppContext.appDataManager = null;
        AppContext.setWorkingMode(Const.WorkingMode.TARGET);
        // a shared storage volume, which the target's permission check reads
        ShadowEnvironment.addExternalDir("emulated/0");
        // No vendor app-data backup service on this phone; and, as on a device, unbinding does not
        // call onServiceDisconnected (the app-data binding would rebind from there forever).
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.declareActionUnbindable("com.teltario.TransferData");
        app.setUnbindServiceCallsOnServiceDisconnected(false);
        controller = Robolectric.buildService(DataMoverService.class).create();
        controller.get().registerCallback(new IRemoteServiceCallback.Stub() {
            @Override
            public void valueChanged(DMIMessage msg) {
                synchronized (received) {
                    received.add(msg);
                }
            }
        });
        hub = controller.get().getDataComModule();
    }

    @After
    public void tearDown() {
        ServerSocketManager.sBindAddress = null;
        controller.destroy();
    }

    @Test
    public void pairsOverLoopbackAndTargetNoticesTheSourceLeaving() throws Exception {
        startServerAndPair("4321");

        // target side: the source's description arrived
        DMIMsgParam sourceInfo = (DMIMsgParam) await(Const.HANDLER_MSG.MSG_DEVICE_CONNECTED).obj;
        assertEquals(android.os.Build.MODEL, new JSONObject(sourceInfo.strData).getString("model"));
        await(Const.HANDLER_MSG.MSG_CLIENT_CONNECTED);
        // source side: the target's confirm data, with the target's PIN, is kept
        DMIMsgParam targetInfo = (DMIMsgParam) await(Const.HANDLER_MSG.MSG_PARING_SUCESS).obj;
        assertEquals("4321", new JSONObject(targetInfo.strData).getString("pin_code"));
        // only the target's answer carries its permissions
        assertTrue(AppContext.remoteDeviceInfo.permissionMap.containsKey("all"));
        assertEquals(Const.WorkingStatus.PAIRING_SUCCESS, AppContext.getWorkingStatus());

        hub.closeWifiClientConnection();

        await(Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT);
        assertEquals(Const.WorkingStatus.CONNECTION_DISCONNECT, AppContext.getWorkingStatus());
    }

    @Test
    public void sourceLearnsTheTargetsFreeSpace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Util.getStoragePath(context, false), 1000, 900, 800);
        long targetFreeSize = Util.getPhoneStorageAvailableSize(context);
        assertTrue(targetFreeSize > 0);
        startServerAndPair("1111");
        await(Const.HANDLER_MSG.MSG_PARING_SUCESS);

        hub.requestFreeDiskSize();

        DMIMsgParam reply = (DMIMsgParam) await(Const.HANDLER_MSG.MSG_GET_REMOTE_FREE_DISK_SIZE).obj;
        assertEquals(targetFreeSize, Long.parseLong(reply.strData));
        assertEquals(targetFreeSize, AppContext.remoteDeviceInfo.getAvailableDiskSize());
    }

    @Test
    public void twoRequestsArrivingTogetherAreBothAnswered() throws Exception {
        startServerAndPair("2222");
        await(Const.HANDLER_MSG.MSG_PARING_SUCESS);
        Field field = DataComModule.class.getDeclaredField("mSocketConnect");
        field.setAccessible(true);
        SocketConnect connect = (SocketConnect) field.get(hub);

        // two heart beats in one write: the target answers both without waiting for more data
        byte[] ping = ConnectBase.frame(new TPCommand(Const.ProtocolCmd.CMD_HEART_BEAT_REQUEST, null));
        byte[] both = new byte[ping.length * 2];
        System.arraycopy(ping, 0, both, 0, ping.length);
        System.arraycopy(ping, 0, both, ping.length, ping.length);
        connect.mOutputStream.write(both);
        connect.mOutputStream.flush();

        long end = System.currentTimeMillis() + 5000;
        while (connect.mInputStream.available() < 2 * 9 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        byte[] replies = new byte[2 * 9];
        assertEquals(replies.length, connect.mInputStream.available());
        new DataInputStream(connect.mInputStream).readFully(replies);
        assertEquals(Const.ProtocolCmd.CMD_HEART_BEAT_RESPONSE, replies[0]);
        assertEquals(Const.ProtocolCmd.CMD_HEART_BEAT_RESPONSE, replies[9]);
    }

    private void startServerAndPair(String pinCode) throws Exception {
        hub.startTCPServer(pinCode);
        int port = ((DMIMsgParam) await(Const.HANDLER_MSG.MSG_CALL_BACK_TCP_PORT).obj).iData;
        hub.requestPhoneInfo(port);
    }

    @Test
    public void refusedConnectionIsReportedAndLaterRequestsSeeNoTarget() throws Exception {
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(LOOPBACK))) {
            closedPort = probe.getLocalPort();
        }

        hub.requestPhoneInfo(closedPort);
        await(Const.HANDLER_MSG.MSG_CONNECT_REFUSE);

        hub.requestFreeDiskSize();
        await(Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT);
        assertFalse(hasMessage(Const.HANDLER_MSG.MSG_GET_REMOTE_FREE_DISK_SIZE));
    }

    @Test
    public void scanFindsTheStrongestHotspotNamedLikeTheNewPhones() throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult("HomeWifi", "00:11:22:33:44:55", -30),
                scanResult(Const.HOTSPOT_PREFIX + "ab12", "02:00:00:00:00:01", -70),
                scanResult(Const.HOTSPOT_PREFIX + "cd34", "02:00:00:00:00:02", -40),
                scanResult(Const.HOTSPOT_PREFIX + "toolong", "02:00:00:00:00:03", -20)));

        hub.scanHotspot(false);

        JSONObject found = new JSONObject(((DMIMsgParam) await(Const.HANDLER_MSG.MSG_NEARBY_DEVICE_FOUND).obj).strData);
        assertEquals(Const.HOTSPOT_PREFIX + "cd34", found.getString("name"));
        assertEquals("02:00:00:00:00:02", found.getString("bssid"));
    }

    private static ScanResult scanResult(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = level;
        return result;
    }

    private DMIMessage await(Const.HANDLER_MSG what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (received) {
                for (DMIMessage msg : received) {
                    if (msg.what == what.ordinal()) {
                        return msg;
                    }
                }
            }
            Thread.sleep(50);
        }
        fail("no " + what);
        return null;
    }

    private boolean hasMessage(Const.HANDLER_MSG what) {
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (received) {
            for (DMIMessage msg : received) {
                if (msg.what == what.ordinal()) {
                    return true;
                }
            }
        }
        return false;
    }
}
