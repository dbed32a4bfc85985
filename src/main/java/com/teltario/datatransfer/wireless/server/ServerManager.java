/*
 * Runs a TCP listener for the wireless transfer: startServerAccept binds a server socket, moving
 * to higher ports on failure, and starts a thread that accepts clients and forwards each accepted
 * Socket to the UI Handler as a message. The first non-loopback address to connect is kept in a
 * static field as the paired client. Later connections from that address are reported as
 * file-transfer clients, and any other address is closed at once. closeServerSocket ends the
 * session, which also makes the blocked accept fail and the accept thread exit.
 */
package com.teltario.datatransfer.wireless.server;

import android.os.Handler;
import android.os.Message;

import com.teltario.datatransfer.wireless.Const;
import com.quanonix.adtres.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerManager {
    public static final String TAG = "ServerManager";

    /**
     * Prefix of IPv4 loopback addresses; connections from them are skipped.
     */
    public static final String LOCAL_IP = "127."; 

    /**
     * Static, so every instance shares it; startServerAccept resets it to null on each call.
     */
    public static String sConnectedClientIPAddress; 

    public Handler mUIHandler = null;

    public ServerSocket mServerSocket = null;

    public int mPort = 8988;

    public boolean mbRunning = false;

    /**
     * Instances come only from startServerAccept, which fills in the fields.
     */
    private ServerManager() {
    }

    public void closeServerSocket() {
        Logger.d(TAG, "closeServerSocket");
        try {
            if (this.mServerSocket != null) {
                this.mServerSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "closeServerSocket Exception: " + e.toString());
        } finally {
            // Cleared in finally so the field is null even when close fails.
            this.mServerSocket = null;
        }
        this.mbRunning = false;
    }
    
    private Runnable mAcceptThread = new Runnable() {
        @Override
        public void run() {
        	try {
            	// Loops until accept or a later step throws, e.g. once closeServerSocket has
            	// closed the socket; the catch below is the only way out.
            	while (true) {
                	Logger.d(TAG, "ServerSocket is waiting for client to connect...");
                    Socket client = mServerSocket.accept();
					String remoteIP = client.getInetAddress().getHostAddress();
                    Logger.d(TAG, String.format(
                            "client [%s] connected",
                            client.getInetAddress().getHostAddress()));
                    // Loopback clients are passed over without being handed to the Handler.
                    if (remoteIP.startsWith(LOCAL_IP)) {
                        Logger.d(TAG, "continue accept...");
                        continue;
                    }
                    // The first outside client becomes the paired address, and its Socket goes to
                    // the Handler, which takes over the connection.
                    if (sConnectedClientIPAddress == null) {
                        sConnectedClientIPAddress = remoteIP;
                        if (mUIHandler != null) {
                            Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_CLIENT_CONNECTED.ordinal(), client).sendToTarget();
                        }
                    } else if (!sConnectedClientIPAddress.equals(remoteIP)) {
                        try {
                        	client.close();
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                    } else {
                        Logger.d(TAG, String.format(
                                "file transfer client [%s] connected",
                                client.getInetAddress().getHostAddress()));

                        if (mUIHandler != null) {
                            Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_FILE_TRANSFER_CLIENT_CONNECTED.ordinal(), client).sendToTarget();
                        }
                    }
                }
            } catch (Exception e) {
            	e.printStackTrace();
            	Logger.e(TAG, "mAcceptThread Exception : " + e.toString());
            }
        }
    };

    public static ServerManager startServerAccept(Handler uiHandler, int portNumber) {
        Logger.d(TAG, "startServerAccept");
        sConnectedClientIPAddress = null;
        ServerSocket serverSocket = null;
        ServerManager sm = null;
        final int MAX_TIMES = 10;
        // times runs 0 through 10, so up to 11 ports are tried: if 8988 is busy, the next tries
        // are 8989, 8990 and so on up to 8998.
        bind_loop: for (int times = 0; times <= MAX_TIMES; times++) {
            try {
                serverSocket = new ServerSocket();
                // Address reuse has to be set before bind to take effect, so a port that was just
                // closed can be bound again.
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(portNumber));
                sm = new ServerManager();
                sm.mUIHandler = uiHandler;
                sm.mbRunning = true;
                sm.mPort = portNumber;
                sm.mServerSocket = serverSocket;
                Thread localThread = new Thread(sm.mAcceptThread);
                localThread.start();
                // The UI learns the port actually bound, which may be above the one asked for.
                Message.obtain(sm.mUIHandler, Const.HANDLER_MSG.MSG_CALL_BACK_TCP_PORT.ordinal(), Integer.valueOf(sm.mPort)).sendToTarget();
                break bind_loop;
            } catch (Exception e) {
                Logger.d(TAG, "startServerAccept Exception: " + e.toString());
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                portNumber++;
                Logger.d(TAG, "startServerAccept retry: " + (times + 1));
                try {
                    // Waits half a second after each failure, so 11 failures take about 5.5 s and
                    // leave sm null.
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                continue;
            }
        }
        // Null when every attempt failed, so callers must check it.
        return sm;
    }
}
