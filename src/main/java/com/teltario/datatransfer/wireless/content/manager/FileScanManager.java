/*
 * Batches file paths for the Android media scanner: callers queue paths with addToScanQueue, and a
 * background ScanThread started by start() drains the queue about every two seconds and hands each
 * batch to MediaScannerConnection.scanFile. The synchronized list is the state shared between
 * caller threads and the scanner thread. stop() flags and interrupts the thread, and start()
 * clears pending paths but only creates a thread when none is held.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.quanonix.adtres.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileScanManager {
	private static final String TAG = "FileScanManager";
	private Context mContext = null;
	private ScanThread mScanThread = null;
	/**
	 * Wrapped by Collections.synchronizedList so callers can add while the scanner drains;
	 * compound steps such as snapshot-then-clear still lock the list itself, as doScan does.
	 */
	private List<String> mWaitingToScanList = Collections.synchronizedList(new LinkedList<String>());

	/**
	 * Number of paths handed to the scanner since the last start or stop; only the scanner thread
	 * increments it.
	 */
	private long totalScanFileCount = 0l;
	
	public FileScanManager(Context context) {
		super();
		this.mContext = context;
    }
	
	public void start() {
		// The clear runs even when a thread is already running, so paths queued before a repeated
		// start() are dropped.
		mWaitingToScanList.clear();
		if (mScanThread == null) {
			totalScanFileCount = 0l;
			mScanThread  = new ScanThread();
			mScanThread.start();
		}
	}
	
	public void stop() {
		if (mScanThread != null) {
			mScanThread.stopWork();
			// stopWork comes first so that when the thread is sleeping, the interrupt's exception
			// lands in the catch, which runs one more doScan before the loop sees the flag and
			// exits; paths queued just before stop are still submitted.
			mScanThread.interrupt();
			// Dropping the reference lets a later start() create a fresh thread.
			mScanThread = null;
			totalScanFileCount = 0l;
		}
	}
	
	public void addToScanQueue(String filePath) {
		mWaitingToScanList.add(filePath);
	}
	


	class ScanThread extends Thread {
		private boolean stop = false;
		
		@Override
		public void run() {
			Logger.d(TAG, "ScanThread running......");
			while (!stop) {
				try {
					doScan();
					// The pause sets the batch interval: paths added within the same two seconds
					// go out together in one scanFile call.
					Thread.sleep(2000);
				}
				catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Scanner Exception:  " + e.toString());
					doScan();
				}
			}
			Logger.d(TAG, "Scanner exit");
		}

		public void stopWork() {
			stop = true;
		}

		/**
		 * Snapshot then clear, both under the list's lock, so no path added meanwhile is dropped.
		 */
		private void doScan() {
			String[] tmpArray;
			synchronized (mWaitingToScanList) {
				tmpArray = mWaitingToScanList.toArray(new String[mWaitingToScanList.size()]);
				mWaitingToScanList.clear();
			}
			if (tmpArray != null && tmpArray.length > 0) {
				// Grows by the batch size, e.g. three queued paths add 3.
				totalScanFileCount += tmpArray.length;
				MediaScannerConnection.scanFile(mContext, tmpArray, null, 
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
		        	});
			}
		}
		
	}
}
