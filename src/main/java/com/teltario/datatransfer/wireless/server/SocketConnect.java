/*
 * Client side of ConnectBase over TCP to the Wi-Fi hotspot's address. getClientSocketConnect
 * connects with retries and sets up the streams that ConnectBase reads and writes. isConnectValid
 * is checked before each send and receive in the base class, and closeConnection shuts the socket
 * down so that later checks fail.
 */
package com.teltario.datatransfer.wireless.server;

import android.content.Context;

import com.teltario.datatransfer.wireless.wifi.WifiController;
import com.quanonix.adtres.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public   class  SocketConnect  extends  ConnectBase {
	public static final String TAG = "SocketConnect";

    	String mIP = "";
    	int mPort = 8988;
    	
    	public Socket mSocket = null;

	private  SocketConnect() {
	}

    	public void  closeConnection() {
    		// Cleared before any socket call, so the flag is false even if closing throws.
    		mbConnected = false;
            try {
    			if ( mSocket != null ) {
					// Shutting down both directions makes isConnectValid return false; a shutdown
					// error still leads to the close in finally.
					mSocket.shutdownInput();
					mSocket.shutdownOutput();
    			}
    		}catch (IOException e) {
    			e.printStackTrace();			
    		}   finally {
    			try {
    			if(  mSocket != null  ){
        			mSocket.close();
        			mSocket = null;
    			}}catch (IOException e) {
        			e.printStackTrace();			
        		}
    		}    		
    	}
    	 
	/**
	 * Makes up to connectRetryCount attempts, each with a 5 s connect timeout and a 1 s pause
	 * after a failure. Returns null if every attempt fails or if connectRetryCount is zero or
	 * less.
	 */
	public static SocketConnect getClientSocketConnect( Context context, int port, int connectRetryCount ){
		SocketConnect hSocket = null;
		int count = 0;
		while ( count < connectRetryCount ) {
			count++;
			try {			
				// The hotspot address is looked up again on each attempt.
				String ipAddr = WifiController.getHotspotIpAddress(context);					
	
				InetSocketAddress socketAddress = new InetSocketAddress(ipAddr, port);
				Socket socket = new Socket();
				socket.connect(socketAddress,  5000);
				// A 30 s read timeout makes a blocked read in recvCommand throw rather than wait
				// forever.
				socket.setSoTimeout( 30000 );
	
				hSocket = new SocketConnect();
				hSocket.mbConnected = true;
				hSocket.mSocket = socket;
				hSocket.mInputStream = new DataInputStream(socket.getInputStream());
				hSocket.mOutputStream = new DataOutputStream(socket.getOutputStream());
				hSocket.mIP = ipAddr;
				hSocket.mPort = port;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "getClientSocketConnect Exception: " + e.toString());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}
			break;
		}
		return  hSocket;
	}
	
	@Override
	public String toString() {
		
		return String.valueOf( mSocket );
	}
	
	public boolean isConnectValid() 
	{
		try{
			if(mSocket != null)
			{
				// True only when the socket is connected, not closed, and neither direction is
				// shut down. A null socket or any exception gives false.
				boolean bClient = ( mSocket.isConnected() && !mSocket.isClosed() ) && ( !mSocket.isInputShutdown() && !mSocket.isOutputShutdown() );
				if(bClient == false)
				{
					Logger.d(TAG, "isConnectValid " + "bClient return false" );
				}
				return bClient;
			}
		}catch(Exception e){
			Logger.e(TAG, "isConnectValid Exception: " + e.toString());
		}
	 	
		return false; 
	}
}
