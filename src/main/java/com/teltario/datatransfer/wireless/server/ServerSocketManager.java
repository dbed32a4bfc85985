/*
 * Opens a listening TCP socket, moving to the next port when one cannot be bound, then accepts
 * clients on a background thread and passes each socket to a UI Handler. startServerAccept reports
 * the bound port through MSG_CALL_BACK_TCP_PORT. The accept loop stores the first non-loopback
 * client address in the static sConnectedClientIPAddress. Later sockets from that address are
 * reported as file transfer clients, and sockets from any other address are closed.
 * closeServerSocket closes the listening socket, which makes the blocked accept throw and ends the
 * loop.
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

public class ServerSocketManager {
	public static final String TAG = "ServerSocketManager";
	public static final String LOCAL_IP_PREFIX = "127.";
	/**
	 * Shared by every instance and cleared on each startServerAccept, so one session's first
	 * client decides which later connections are accepted.
	 */
	public static String sConnectedClientIPAddress = null;
	/**
	 * Address to listen on; null (the default) listens on every interface. A test points it at
	 * the loopback address.
	 */
	public static String sBindAddress = null;
	
	private  ServerSocketManager() {
	}
	
    	public Handler mUIHandler = null;
    	public ServerSocket mServerSocket = null;
    	public int mPort = 8988;
    	public boolean mbRunning = false;
    	
    	public void  closeServerSocket(){
    		Logger.d(TAG,  "closeServerSocket");
    		try {
    			if(  mServerSocket != null  ){
    				mServerSocket.close();
    			}
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    			Logger.d(TAG,  "closeServerSocket Exception: " + e.toString());
    		}finally{
    			mServerSocket = null;
    		}
    		mbRunning = false;
    	}
    	
        /**
         * retry runs from 0 to 10 inclusive, so there are up to 11 attempts on ports port through
         * port + 10, with a 500 ms pause after each failure. Example: if 8988 is taken, the next
         * attempt binds 8989. Returns null when no attempt succeeds.
         */
        public static ServerSocketManager startServerAccept( Handler uihandler, int port ){
    		Logger.d(TAG,  "startServerAccept");
		sConnectedClientIPAddress = null;
        	ServerSocketManager hAccept = null;
    		ServerSocket serverSocket = null; 
        	int  maxRetry = 10;
        	int  retry = 0; 
        	int  nPort = port;
        	
        	while( retry <= maxRetry ){
        		serverSocket = null; 
        		try{
	        		serverSocket = new ServerSocket();
	        		// Address reuse only takes effect if set before bind.
	        		serverSocket.setReuseAddress(true); 
	        		serverSocket.bind( sBindAddress == null ? new InetSocketAddress( nPort ) : new InetSocketAddress( sBindAddress, nPort ) );        		
	        		
				hAccept = new  ServerSocketManager();
				hAccept.mUIHandler = uihandler;
				hAccept.mbRunning = true;
				hAccept.mPort = nPort;
				hAccept.mServerSocket = serverSocket;
				
	    			Thread thrd = new  Thread(  hAccept.mAcceptThread  );
	    			thrd.start();
        			// The port is sent as the message object after the accept thread has started.
        			Message.obtain( hAccept.mUIHandler, Const.HANDLER_MSG.MSG_CALL_BACK_TCP_PORT.ordinal(), hAccept.mPort ).sendToTarget();
        			break;
        		}catch(Exception e){
        			Logger.d(TAG,  "startServerAccept Exception: " + e.toString());
        			// The failed socket is closed before the next port is tried, so it does not
        			// keep a half-open handle.
        			if( serverSocket != null)
					try {
						serverSocket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
        			nPort++;
        			retry++;  
        			Logger.d(TAG,  "startServerAccept retry: " + retry);
        			try {
					Thread.sleep( 500 );
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
        		}
        	}
            return hAccept;
        }
        
        private final Runnable mAcceptThread = new  Runnable() {
	    	    @Override
	    	    public void run() {

	    	    	Socket socket = null;
	    	    	try{
		    	    	while(true){
						// Blocks until a client connects; the loop has no exit other than an
						// exception, such as the one closeServerSocket causes.
						socket = mServerSocket.accept();
						String ip = socket.getInetAddress().getHostAddress();

						// Connections from 127.x addresses are skipped without a message.
						if ( ip.startsWith(LOCAL_IP_PREFIX) ) {
							Logger.d(TAG, "continue accept...");
							continue;
						}

						if (sConnectedClientIPAddress == null) {
							sConnectedClientIPAddress = ip;
							sendMessage(Const.HANDLER_MSG.MSG_CLIENT_CONNECTED.ordinal(), socket);
						} else if (sConnectedClientIPAddress.equals(ip)) {
							Logger.i(TAG, String.format("file transfer client [%s] connected", socket.getInetAddress().getHostAddress()));
							sendMessage(Const.HANDLER_MSG.MSG_FILE_TRANSFER_CLIENT_CONNECTED.ordinal(), socket);
						} else {
							Logger.w(TAG, String.format("client [%s] connected, is not [%s], refuse!", ip, sConnectedClientIPAddress));
							try {
								socket.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
		    	    	}
    	    	}
    	    	catch(Exception e){
    	    		e.printStackTrace();
    	    		Logger.e(TAG,  "mAcceptThread Exception : "+ e.toString() );
    	    	}
	    	    }

	    	    // The socket travels as the message object, and the message is dropped when no
	    	    // handler is set.
	    	    private void sendMessage(int msgType, Socket socket) {
		    	if( mUIHandler != null ){
					Message.obtain( mUIHandler, msgType, socket ).sendToTarget();
		    	}
	    	    }
    	};

}
