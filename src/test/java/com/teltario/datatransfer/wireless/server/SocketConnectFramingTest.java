package com.teltario.datatransfer.wireless.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.protocol.TPCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * The source's control link to the target: frames on the wire and replies that arrive in pieces.
 * The hotspot's gateway (the phone's DHCP information) is this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketConnectFramingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ServerSocket target;
    private SocketConnect source;
    private Socket peer;

    @Before
    public void setUp() throws Exception {
        DhcpInfo dhcpInfo = new DhcpInfo();
        // 127.0.0.1, first octet in the lowest byte
        dhcpInfo.gateway = 0x0100007F;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        AppContext.setWorkingMode(Const.WorkingMode.SOURCE);
        target = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        source = SocketConnect.getClientSocketConnect(context, target.getLocalPort(), 1);
        assertNotNull(source);
        peer = target.accept();
    }

    @After
    public void tearDown() throws Exception {
        source.closeConnection();
        peer.close();
        target.close();
        AppContext.setWorkingMode(Const.WorkingMode.UNKNOWN);
    }

    private static byte[] frame(byte command, int packetId, byte[] body) {
        int len = 9 + body.length;
        byte[] frame = new byte[len];
        frame[0] = command;
        for (int i = 0; i < 4; i++) {
            frame[1 + i] = (byte) (len >> (8 * i));
            frame[5 + i] = (byte) (packetId >> (8 * i));
        }
        System.arraycopy(body, 0, frame, 9, body.length);
        return frame;
    }

    @Test
    public void requestLeavesAsOneLittleEndianFrameAndAReplyInPiecesIsJoined() throws Exception {
        // The source answers with the packet id the target used last.
        TPCommand.g_RemoteDevicePacketID = 0x0A0B0C0D;
        assertTrue(source.sendCommand(new TPCommand(Const.ProtocolCmd.CMD_HEART_BEAT_REQUEST, "ping".getBytes())));
        byte[] sent = new byte[13];
        new DataInputStream(peer.getInputStream()).readFully(sent);
        assertArrayEquals(frame(Const.ProtocolCmd.CMD_HEART_BEAT_REQUEST, 0x0A0B0C0D, "ping".getBytes()), sent);

        final byte[] body = new byte[3000];
        Arrays.fill(body, (byte) 'x');
        final byte[] reply = frame(Const.ProtocolCmd.CMD_HEART_BEAT_RESPONSE, 7, body);
        final OutputStream out = peer.getOutputStream();
        Thread writer = new Thread(() -> {
            try {
                // part of the header, then the rest of it and the first bytes of the body, then
                // the rest
                out.write(reply, 0, 5);
                out.flush();
                Thread.sleep(200);
                out.write(reply, 5, 95);
                out.flush();
                Thread.sleep(200);
                out.write(reply, 100, reply.length - 100);
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        TPCommand received = source.recvCommand(5000);
        writer.join();

        assertNotNull(received);
        assertEquals(Const.ProtocolCmd.CMD_HEART_BEAT_RESPONSE, received.mCommand);
        assertEquals(reply.length, received.mLen);
        assertArrayEquals(body, received.mData);
        // the next request carries the reply's packet id
        assertEquals(7, new TPCommand(Const.ProtocolCmd.CMD_HEART_BEAT_REQUEST, null).mPacketID);
    }

    @Test
    public void replyCutOffByTheTargetGivesNoCommand() throws Exception {
        byte[] reply = frame(Const.ProtocolCmd.CMD_HEART_BEAT_RESPONSE, 3, new byte[50]);
        peer.getOutputStream().write(reply, 0, 30);
        peer.getOutputStream().flush();
        peer.shutdownOutput();

        assertNull(source.recvCommand(5000));
    }
}
