package com.teltario.datatransfer.wireless.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.bean.APConnectionInfo;
import com.teltario.datatransfer.wireless.server.SocketConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);

    @After
    public void tearDown() {
        AppContext.unregisterNetworkCallback(context);
        AppContext.apConnectionInfo = new APConnectionInfo();
    }

    /**
     * The source asks for the target's hotspot; once the system hands it the network, the process
     * is bound to it, the control connection goes to the hotspot's address, and losing the
     * network unbinds it again. The screen hears of both.
     */
    @Test
    public void joinedHotspotCarriesTheControlConnectionUntilLost() throws Exception {
        List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));

        new WifiConnector(context).connect("DT_HOTSPOT", "hotspot-pass", "", 1, handler);
        ConnectivityManager.NetworkCallback callback = AppContext.networkCallbackWrapper.netWorkCallback;
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(callback));

        // The hotspot's DHCP server is this machine, so the control connection stays on loopback.
        Network hotspot = ShadowNetwork.newInstance(7);
        LinkProperties linkProperties = new LinkProperties();
        linkProperties.setDhcpServerAddress((Inet4Address) InetAddress.getByName("127.0.0.1"));
        shadowOf(cm).setLinkProperties(hotspot, linkProperties);
        callback.onAvailable(hotspot);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(hotspot, cm.getBoundNetworkForProcess());
        assertEquals("DT_HOTSPOT", WifiController.getSSID(context));
        try (ServerSocket target = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SocketConnect connect = SocketConnect.getClientSocketConnect(context, target.getLocalPort(), 1);
            assertNotNull(connect);
            connect.closeConnection();
        }

        callback.onLost(hotspot);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(cm.getBoundNetworkForProcess());
        assertNotEquals("DT_HOTSPOT", WifiController.getSSID(context));
        assertEquals(Arrays.asList(Const.HANDLER_MSG.MSG_NETWORK_CONNECTED.ordinal(),
                Const.HANDLER_MSG.MSG_NETWORK_DISCONNECTED.ordinal()), messages);
    }
}
