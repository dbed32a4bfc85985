/*
 * Opens a TCP server socket and hands the first accepted client socket to a UI Handler. It starts
 * at a requested port and moves to higher ports when binding fails. startServerAccept binds the
 * socket, stores it and the handler on a new instance, starts a thread running the accept loop,
 * and posts the bound port to the handler. The accept thread posts the client Socket and exits.
 * closeServerSocket closes the listening socket, which makes a pending accept throw and ends that
 * thread.
 */
package com.teltario.datatransfer.wireless.server;

import android.os.Handler;
import android.os.Message;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.config.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class WifiServerManager {
	public static final String TAG = "WifiServerManager";

	public Handler mUIHandler = null;
	public int mPort = 8988;
	public ServerSocket mServerSocket = null;
	public boolean mbRunning = false;
	public static String sClientIP;

	private WifiServerManager() {

	}

	public void closeServerSocket() {
		if (mServerSocket != null) {
			try {
				Logger.d(TAG, "closeServerSocket");
				mServerSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.d(TAG, "closeServerSocket Exception: " + e.toString());
			}
			mServerSocket = null;
		}

		mbRunning = false;
	}

	private Runnable mAcceptThread = new Runnable() {
		@Override
		public void run() {
			try {
				while (true) {
					Logger.d(TAG, "mServerSocket.accept()");
					Socket sc = mServerSocket.accept();
					Logger.d(TAG, "WifiServerManager accept one client");

					// With no handler, the accepted socket is not passed on and the loop waits for
					// another client. With a handler, only the first client is delivered before
					// the loop ends.
					if (mUIHandler == null) {
						continue;
					}
					Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_CLIENT_CONNECTED.ordinal(), sc).sendToTarget();
					break;
				}

				Logger.d(TAG, "mAcceptThread exit");
			} catch (Exception e) {
				Logger.e(TAG, "mAcceptThread Exception : " + e.toString());
			}
		}
	};

	public static WifiServerManager startServerAccept(Handler handler, int port) {
		Logger.d(TAG, "startServerAccept");

		WifiServerManager wsm = null;
		int retry = 0;

		int portTmp = port;
		int maxRetry = 10;
		ServerSocket ss = null;
		// Up to 11 binds are tried, with retry running from 0 to 10, each on the next port: if
		// 8988 is busy, 8989 is tried after a 500 ms pause. If all attempts fail, null is
		// returned.
		while (retry <= maxRetry) {
			try {
				ss = new ServerSocket();
				// This must be set before bind so a port left in TIME_WAIT can be bound again.
				ss.setReuseAddress(true);

				InetSocketAddress isa = new InetSocketAddress(portTmp);
				ss.bind(isa);

				wsm = new WifiServerManager();
				wsm.mUIHandler = handler;
				sClientIP = null;
				wsm.mbRunning = true;

				wsm.mPort = portTmp;
				wsm.mServerSocket = ss;

				Thread workThread = new Thread(wsm.mAcceptThread);
				workThread.start();
				// The port is posted because it may differ from the one requested.
				Message.obtain(wsm.mUIHandler, Const.HANDLER_MSG.MSG_CALL_BACK_TCP_PORT.ordinal(), wsm.mPort).sendToTarget();
				break;
			} catch (Exception e) {
				Logger.d(TAG, "startServerAccept Exception: " + e.toString());
				if (ss != null) {
					try {
						ss.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			portTmp++;
			retry++;
			Logger.d(TAG, "startServerAccept retry: " + retry);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		return wsm;
	}
}
