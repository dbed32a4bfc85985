/*
 * Connects as a client to the TCP server at the hotspot address reported by WifiController,
 * retrying until it succeeds. It wraps the socket in data streams and stores them in the stream
 * and connection fields inherited from ConnectBase. getClientSocketConnect is the only way to
 * build an instance. isConnectValid reports whether the socket is still usable, and
 * closeConnection tears the connection down.
 */
package com.teltario.datatransfer.wireless.server;

import android.content.Context;

import com.teltario.datatransfer.wireless.config.Logger;
import com.teltario.datatransfer.wireless.wifi.WifiController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WifiSocketConnect extends ConnectBase {
	public static final String TAG = "WifiSocketConnect";

	public Socket mSocket = null;

	String mIP = "";
	int mPort = 8988;

	private WifiSocketConnect() {

	}

	@Override
	public void closeConnection() {
		Logger.d(TAG, "closeConnection");
		// Runs on a new thread so the caller does not wait, which matters because SO_LINGER can
		// make the socket close block for up to 5 seconds. The streams are closed before the
		// socket, and each close is tried separately so a failure in one still lets the next run.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mbConnected = false;

				try {

					if (mOutputStream != null) {
						mOutputStream.close();
						mOutputStream = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {

					if (mInputStream != null) {
						mInputStream.close();
						mInputStream = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (mSocket != null) {
						mSocket.shutdownInput();
						mSocket.shutdownOutput();
						mSocket.close();
						mSocket = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	@Override
	public boolean isConnectValid() {
		boolean bClient = false;
		try {
			if (mSocket != null) {
				// The socket counts as usable only when it is connected, not closed and neither
				// direction is shut down. A null socket or any exception yields false.
				bClient = mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isInputShutdown() && !mSocket.isOutputShutdown();
				if (!bClient) {
					Logger.d(TAG, "isConnectValid bClient return false");
				}
				return bClient;
			}
		} catch (Exception e) {
			Logger.e(TAG, "isConnectValid Exception: " + e.toString());
		}

		return false;
	}

	public static WifiSocketConnect getClientSocketConnect(Context context, int port) {

		WifiSocketConnect wsc = null;
		Socket socket;

		int retry = 0;
		int maxRetry = 20;
		// Makes up to 20 attempts, each rereading the hotspot IP, waiting at most 3000 ms to
		// connect and sleeping 1000 ms after a failure. A server that is never reached therefore
		// takes roughly 80 seconds before null is returned.
		while (retry < maxRetry) {

			retry++;
			try {

				String ips = WifiController.getHotspotIpAddress(context);

				Logger.d(TAG, "getClientSocketConnect: " + ips + ":" + port);
				InetSocketAddress isa = new InetSocketAddress(ips, port);

				socket = new Socket();
				// With linger on for 5 seconds, close waits up to that long for unsent data to be
				// delivered.
				socket.setSoLinger(true, 5);
				socket.connect(isa, 3000);

				DataInputStream dis = new DataInputStream(socket.getInputStream());
				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

				wsc = new WifiSocketConnect();
				wsc.mbConnected = true;
				wsc.mSocket = socket;
				wsc.mInputStream = dis;
				wsc.mOutputStream = dos;
				wsc.mIP = ips;
				wsc.mPort = port;

				break;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "getClientSocketConnect Exception: " + e.toString());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

			}
		}

		return wsc;

	}

}
