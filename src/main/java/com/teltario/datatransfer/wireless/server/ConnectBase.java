/*
 * Base for a command channel over an input and output stream pair, where subclasses supply the
 * connection and its validity check. frame lays out a TPCommand as a 9-byte header followed by the
 * payload, and sendCommand writes that frame. recvCommand collects reads until the declared length
 * has arrived and the stream is idle, then parses one TPCommand. sendRecv writes bytes that are
 * already framed and waits for the reply, trying again while the access point stays connected. The
 * send and receive methods are synchronized on the instance, so one sendRecv exchange is never
 * interleaved with another call on the same object.
 */
package com.teltario.datatransfer.wireless.server;

import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.wifi.APManager;
import com.quanonix.adtres.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public  abstract  class  ConnectBase
{
	public static  final  String  TAG ="ConnectBase";

	public boolean mbConnected = false;
	public OutputStream mOutputStream = null;
	public InputStream  mInputStream = null;
	/**
	 * One command byte plus two 4-byte ints, the length and the packet ID.
	 */
	public static final int HEAD_LENGTH = 9;

	/**
	 * 512 * 1024 = 524288 bytes, reused by every read. Receive calls do not run at the same time
	 * because they are synchronized.
	 */
	private byte [] tempByteArray = new byte[ 512 * 1024 ]; //存放接收的byte数组的缓存
	protected ArrayList<Byte> lastLeftByteArray = new ArrayList<Byte>();//存放上次没处理完的byte数组

    public abstract boolean isConnectValid();

    public abstract void closeConnection();

	/**
	 * Returns false when the connection is invalid or any write throws. True only means the bytes
	 * were flushed to the stream.
	 */
	public synchronized boolean sendCommand(  TPCommand  cmd )
	{
		boolean blRet = false;
		try
		{
			if (! isConnectValid() ) {
				Logger.d(TAG,  "Connect invalid");
				return  false;
			}
			byte  byteData[] = frame( cmd );

			mOutputStream.write(  byteData );
			mOutputStream.flush();
			blRet  =  true;

		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG,  "sendCommand Exception: " + e.toString());
		}

		return  blRet;
	}

	/**
	 * The frame of cmd: header, then payload.
	 */
	public static byte[] frame(  TPCommand  cmd ) throws IOException
	{
		// Example: a 20-byte payload gives a 29-byte frame; a null payload gives the bare 9-byte
		// header.
		int nDataSize = HEAD_LENGTH + ((cmd.mData != null)?cmd.mData.length:0);
		byte  byteData[] = new byte[nDataSize];

		byteData[0] = cmd.mCommand;
		int offset = 1;
		// writeInt returns the next offset, so the offset moves 1, then 5, then 9. Both ints go
		// through Util.switchEndian first. mLen is copied from the command and is not computed
		// here.
		offset =  Util.writeInt( byteData, offset, Util.switchEndian( cmd.mLen ) );
		offset =  Util.writeInt( byteData, offset, Util.switchEndian( cmd.mPacketID ) );
		if ( cmd.mData != null && cmd.mData.length > 0 ) {
			System.arraycopy( cmd.mData, 0, byteData, offset, cmd.mData.length );
		}
		return  byteData;
	}

	/**
	 * timeout is an idle limit: startTime is reset after each read that returns data, so a slow
	 * but steady stream can run longer than timeout in total.
	 */
	public synchronized TPCommand recvCommand(  long timeout  )
	{
		TPCommand  recvcmd = null;

		long  startTime = System.currentTimeMillis();
		int nDataLen = -1;
		byte[] out = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int  copyToDos = 0;
		try {
			while (System.currentTimeMillis() - startTime < timeout) {

				if (! isConnectValid() ) {
					Logger.d(TAG, "Connect invalid");
					break;
				}

				// Blocks until data arrives. A socket read timeout in the subclass surfaces as an
				// exception, which the catch below turns into a null result.
				int len = mInputStream.read( tempByteArray );
				if( len > 0)
				{
					copyToDos += len;
					startTime = System.currentTimeMillis();
					dos.write(tempByteArray, 0, len);
					dos.flush();

					// The whole buffer collected so far is copied on every read, so the header can
					// be parsed once 9 bytes are present, even across several reads.
					out = baos.toByteArray();
					if( (out.length >= HEAD_LENGTH) && (nDataLen < 0) )
					{
						// Parsed only once; later reads keep the first value.
						nDataLen = TPCommand.getDataLen( out );
					}
				}
				else
				{
					// A read returning zero or less ends the call with null right away, and
					// anything collected so far is dropped.
					Logger.e(TAG, "mInputStream.read return -1"  );
					return null;
				}

				// The loop stops only when the declared length is reached and no more input is
				// waiting; while the header is incomplete the length is not known yet.
				if( nDataLen >= 0 && nDataLen <= copyToDos )
				{
					if(  mInputStream.available() <= 0 )
					{
						break;
					}
				}
			}

			// out stays null when the time limit passes before any bytes arrive.
			if( out != null )
			{
				// Bytes that fail TPCommand.IsValidCommandPkg give null, just as a timeout does.
				if( TPCommand.IsValidCommandPkg( out) )
				{
					recvcmd = new TPCommand(  out );
				} else {
						Logger.e(TAG, "recved a error package!");
				}
			}
			else
			{
				Logger.e(TAG, "recved a error package!");
			}

	    	}catch (Exception e) {
    			e.printStackTrace();
			Logger.e(TAG, "recvCommand Exception: " + e.toString());
    		} finally{
		    	try {
		    	    	dos.close();
		    	    	baos.close();
		    	} catch (Exception e) {
		    	    	Logger.e(TAG, e.toString() );
		    	}
	    	}
 
		return  recvcmd;
	}

	/**
	 * Sends the first len bytes of data, which must already be framed because send adds nothing.
	 * It makes at most 4 attempts, and both a failed write and a missing reply use one of them. If
	 * APManager reports no access point connection, it gives up at once. Example: with the access
	 * point up and no reply ever arriving, there are 4 sends, each followed by a wait of up to
	 * timeout, and then null.
	 */
	public synchronized TPCommand sendRecv(  byte[] data,  int len,  long timeout  )
	{
		TPCommand  recvcmd = null;
		int  nSendRetry = 0;

		final  int nMaxSend = 4;
		while( nSendRetry < nMaxSend ) {
			boolean  blSendRet = send(  data,  len  );

			if( blSendRet ) {
        			recvcmd = recvCommand( timeout );//接收对方回发过来的命令
        			if ( recvcmd != null ) {
        				break;
        			}

				Logger.d(TAG, "recv fail" );
				if ( APManager.isAPConnected() ) {

    					try {
    						nSendRetry ++;
    						Logger.d(TAG, "retry send " + nSendRetry );
    					}
    					catch ( Exception e) {
    						e.printStackTrace();
    					}
				}else{
					break;
				}
			} else {
				Logger.d(TAG, "send fail");
				if ( APManager.isAPConnected() ) {

    					try {
    						nSendRetry ++;
    						Logger.d(TAG, "retry send " + nSendRetry );
    					}
    					catch ( Exception e) {
    						e.printStackTrace();
    					}
				}else{
					break;
				}
			}
    		}

    		return recvcmd;
	}

	/**
	 * Writes data as it is, without a header, and reports failure as false.
	 */
	private boolean send( byte[] data,  int len )
	{
		boolean blRet = false;

		try {
			mOutputStream.write(  data,  0,  len  );
			mOutputStream.flush();
			blRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "send Exception: " + e.toString());
		}

		return  blRet;
	}

    	private String  dumpByteArray( byte[]  data  )
    	{
    		byte  data16Hex = 0x00;
    		char   hexChar1  =  0x00;
    		char   hexChar2  =  0x00;
    		char  charArray  =  (char)0;
    		StringBuilder  strHex = new  StringBuilder();
    		StringBuilder  strText = new  StringBuilder();
    		StringBuilder  strRet = new  StringBuilder();

    		if (data == null) {
    			return strRet.toString();
    		}

    		 int len = ( data.length >  64 )?16: data.length;

    
    		 for (int i = 0; i < len; i++){

    	    		data16Hex   = (byte)((data[i] >> 4  ) & 0X0F);
    	    		hexChar1 =  0x00;
    	    		switch (data16Hex) {
    		    		case 0x00:hexChar1 = '0';
    		    			break;
    		    		case 0x01:hexChar1 = '1';
    		    			break;
    		    		case 0x02:hexChar1 = '2';
    		    			break;
    		    		case 0x03:hexChar1 = '3';
    		    			break;
    		    		case 0x04:hexChar1 = '4';
    		    			break;
    		    		case 0x05:hexChar1 = '5';
    		    			break;
    		    		case 0x06:hexChar1 = '6';
    		    			break;
    		    		case 0x07:hexChar1 = '7';
    		    			break;
    		    		case 0x08:hexChar1 = '8';
    		    			break;
    		    		case 0x09:hexChar1 = '9';
    		    			break;
    		    		case 0x0a:hexChar1 = 'A';
    		    			break;
    		    		case 0x0b:hexChar1 = 'B';
    		    			break;
    		    		case 0x0c:hexChar1 = 'C';
    		    			break;
    		    		case 0x0d:hexChar1 = 'D';
    		    			break;
    		    		case 0x0e:hexChar1 = 'E';
    		    			break;
    		    		case 0x0f:hexChar1 = 'F';
    		    			break;
    	    		}


    	    		data16Hex   = (byte)(data[i] & 0x0F);
    	    		hexChar2 =  0x00;
    	    		switch (data16Hex) {
    	    		case 0x00:hexChar2 = '0';
    	    			break;
    	    		case 0x01:hexChar2 = '1';
    	    			break;
    	    		case 0x02:hexChar2 = '2';
    	    			break;
    	    		case 0x03:hexChar2 = '3';
    	    			break;
    	    		case 0x04:hexChar2 = '4';
    	    			break;
    	    		case 0x05:hexChar2 = '5';
    	    			break;
    	    		case 0x06:hexChar2 = '6';
    	    			break;
    	    		case 0x07:hexChar2 = '7';
    	    			break;
    	    		case 0x08:hexChar2 = '8';
    	    			break;
    	    		case 0x09:hexChar2 = '9';
    	    			break;
    	    		case 0x0a:hexChar2 = 'A';
    	    			break;
    	    		case 0x0b:hexChar2 = 'B';
    	    			break;
    	    		case 0x0c:hexChar2 = 'C';
    	    			break;
    	    		case 0x0d:hexChar2 = 'D';
    	    			break;
    	    		case 0x0e:hexChar2 = 'E';
    	    			break;
    	    		case 0x0f:hexChar2 = 'F';
    	    			break;
    	    		}

    	    		strHex = strHex.append(  hexChar1 ).append( hexChar2 ).append(" ");

    	    		if( data[i] > 20 && data[i] < 127 ){
    	    			charArray = (char)data[i];
    	    		}else{
    	    			 charArray = '.';
    	    		}
    			strText.append( charArray );



    			int pairs =  ( i + 1 ) ;
    			if( pairs % 16 == 0 )
    			{
    		    		strRet.append( strHex ).append( strText );

    		    		strHex = new  StringBuilder();
    		    		strText = new  StringBuilder();
    		    		strRet = new  StringBuilder();
    			}


    	     }


    		 if( strHex.length() > 0 )
    		 {
	    		strRet.append( strHex ).append( strText );
	    		strRet = new  StringBuilder();
    		 }

    		 return strRet.toString();
    	}

}
