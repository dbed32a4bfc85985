/*
 * Runs each accepted socket's FileServerProcess on a cached thread pool, which reuses idle threads
 * and creates new ones as needed, so every connection gets its own thread.
 */
package com.teltario.datatransfer.wireless.transfer.server;

import com.quanonix.adtres.Logger;

import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class ServerThreadPool {
	private static String TAG = "ServerThreadPool";
	
	private ThreadPoolExecutor mThreadPoolExecutor = null;
	public ServerThreadPool() {
		mThreadPoolExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				// The id in this name also ends up in each FileServerProcess log tag.
				t.setName("ServerThread-threadId:" + t.getId());
				return t;
			}
		});
	}
	
	public void execute(Socket s) {
		try {
			// Once the pool has been shut down, the task is rejected; the rejection is logged and
			// the call simply returns.
			mThreadPoolExecutor.execute(new FileServerProcess(s));
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
			Logger.d(TAG, String.format("RejectedExecutionException: %s While execute", e.toString()));
		}
	}
	
	/**
	 * Stops accepting new sockets, while connections that are already running carry on.
	 */
	public void shutdown() {
		Logger.d(TAG, "shutdown");
		try {
			mThreadPoolExecutor.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
