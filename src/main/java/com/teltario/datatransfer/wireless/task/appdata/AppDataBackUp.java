/*
 * Backs up app data one package at a time, using two long-running worker threads that hand
 * packages to each other through shared lists. addOnePackage appends a package name to the waiting
 * queue and records its BackupJob. BackupDispatcher moves the oldest queued name into mBackUpList,
 * a single-slot list, whenever that list is empty; Backup takes the name, checks the data size,
 * runs the backup and then empties the slot. The size check and the backup each run on a helper
 * thread that registers a listener with AppContext.appDataManager and polls once per second until
 * the listener marks it done, while the Backup worker joins it. Outcomes are reported through each
 * job's BackupCallback.
 */
package com.teltario.datatransfer.wireless.task.appdata;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.appdata.AppDataInfoListener;
import com.teltario.datatransfer.wireless.appdata.Impl.AppDataInfo;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.task.TaskParam;
import com.quanonix.adtres.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AppDataBackUp {
	private static final String	TAG							= "AppDataBackUp";

	private TaskParam			mTaskParam					= null;								//当前的任务
	public Task				mTask						= null;

	//保存当前job的map
	public Map<String, BackupJob>	appBackupMap				= new HashMap<String, BackupJob>();	//backup的package的列表 (waiting to backup)+(backup)
	private BackupDispatcher	mAppDataDispatcher			= new BackupDispatcher();
	private Backup		mBackup					= new Backup();

	/**
	 * FIFO queue of package names waiting to be backed up; its monitor is also the signal the
	 * dispatcher waits on.
	 */
	private List<String> mWaitingToBackupList;
	/**
	 * Holds at most one package, the one currently being backed up: only the dispatcher adds to
	 * it, only when it is empty, and Backup clears it when done.
	 */
	private List<String> mBackUpList;
	/**
	 * Static, so the latest helper thread of each kind is shared by every instance of this class.
	 */
	private static BackupAppDataThread backupAppDataThread;				//备份app数据的线程
	private static GetAppDataSizeThread getAppDataSizeThread;			//获取app数据大小的线程

	public AppDataBackUp() {
		// Both lists are synchronized wrappers, yet the code also locks them explicitly, because
		// wait and notifyAll need the list's own monitor.
		mWaitingToBackupList = Collections.synchronizedList(new LinkedList<String>());
		mBackUpList = Collections.synchronizedList(new LinkedList<String>());
	}

	/**
	 * Can run only once per instance, since a second Thread.start throws
	 * IllegalThreadStateException; packages added before start are discarded by these clears.
	 */
	public void start() {
		appBackupMap.clear();
		mWaitingToBackupList.clear();
		mBackUpList.clear();
		mAppDataDispatcher.start();
		mBackup.start();
	}

	/**
	 * Only sets the stop flags, which each worker reads at the top of its loop, so a worker parked
	 * in wait() leaves only after its next wake-up.
	 */
	public void stop() {
		mBackup.stopWork();
		mAppDataDispatcher.stopWork();
	}

	public void reset() {
		mBackup.resetWork();
		mAppDataDispatcher.resetWork();
	}

	/**
	 * Adding the same name twice queues it twice, but the map keeps only the later job, so both
	 * runs report to that job's callback.
	 */
	public void addOnePackage(String packageName, BackupJob appEventHandler) {
		Logger.i(TAG, "addOnePackage :" + packageName);
		try{
			synchronized (mWaitingToBackupList) {
				mWaitingToBackupList.add(packageName);
				appBackupMap.put(packageName, appEventHandler);
				Logger.i(TAG, String.format("addOnePackage => mWaitingToBackupList.size: %d", mWaitingToBackupList.size()));
				// Wakes the dispatcher if it is waiting for a non-empty queue.
				mWaitingToBackupList.notifyAll();
			}
		}catch(Exception e){
			e.printStackTrace();
			Logger.d(TAG, "addOnePackage :err");
		}
		Logger.i(TAG, "addOnePackage out :" + packageName);
	}

	/**
	 * 获取备份数据的大小
	 * @param packageName    包名
	 * @return 能获取到数据大小时返回true
	 */
	public boolean getAppDataSize(String packageName) {
		// Requires a job for packageName in appBackupMap. A job size above zero returns true at
		// once; otherwise the size is queried on a helper thread that this thread joins. If the
		// reported size is zero or the join is interrupted, the job's callback gets a
		// BACKUP_NO_DATA completion and false is returned, so Backup skips backupAppData for that
		// package.
		BackupJob backupJob = appBackupMap.get(packageName);
		if(backupJob.getSize() > 0 )
		{
			return true;
		}

		AppInfo appInfo = new AppInfo();
		appInfo.setPackageName(packageName);

		try {
			//验证是否能够获取到包的大小
			getAppDataSizeThread = new GetAppDataSizeThread(appInfo);
			getAppDataSizeThread.start();
			// Blocks until the helper thread sees a size event for the package.
			getAppDataSizeThread.join();
			
			if(appInfo.getAppDataSize() > 0)
			{
				return true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		//如果没有拿到数据，发送不是成功的包完成
		BackupResult result = new BackupResult();
		result.packageName = packageName;
		result.errorCode = BackupResult.BACKUP_NO_DATA;
		backupJob.getBackupCallback().onBackupCompleted(result);
		return false;
	}

	/**
	 * 备份包的数据
	 * @param packageName
	 * @return 备份结果值，BackupResult中定义
	 */
	public int backupAppData(String packageName) {
		// Runs the backup on BackupAppDataThread and joins it, so normally this returns only after
		// that thread's listener has delivered onBackupCompleted; the returned code is the
		// BACKUP_NO_DATA constant, and Backup.run does not use it.
		Logger.i(TAG,"backupAppData: "+packageName);
		
		try {
			//开始备份包的数据
			Logger.i(TAG,"backupAppDataThread.join()");
			backupAppDataThread = new BackupAppDataThread(packageName);
			backupAppDataThread.start();
			backupAppDataThread.join();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "backupAppData Exception: "+e.toString());
		}
		int errorCode = BackupResult.BACKUP_NO_DATA;
		Logger.i(TAG,"backupAppData return: "+errorCode);
		return errorCode;
	}


	/**
	 * Moves one package at a time from the waiting queue into the empty slot and wakes Backup; it
	 * does not fill the slot while Backup still holds a package.
	 */
	class BackupDispatcher extends Thread {
		private boolean	stop	= false;

		public BackupDispatcher() {
		}

		public void stopWork() {
			stop = true;
		}

		public void resetWork() {
			stop = false;
		}

		@Override
		public void run() {
			while (!stop) {
				try {
					// 从队列中获取1个刚刚放进去的包名
					synchronized (mWaitingToBackupList) {
						while (mWaitingToBackupList.isEmpty()) {
							mWaitingToBackupList.wait();
						}
						// Despite its name, this is true when the slot already holds a package; in
						// that case the dispatcher waits again until Backup finishes and notifies
						// the queue monitor.
						boolean isBackUpListEmpty = false;
						synchronized (mBackUpList) {
							isBackUpListEmpty = mBackUpList.size() > 0;
						}
						if(isBackUpListEmpty)
						{
							mWaitingToBackupList.wait();
						}
					}

					// The slot is rechecked under its own lock, so a name is moved only when the
					// slot is really empty; otherwise the loop goes back to waiting.
					synchronized (mBackUpList) {
						if(mBackUpList.size() == 0) {
							// remove(0) takes the oldest queued name, keeping first-in first-out
							// order.
							String str = mWaitingToBackupList.remove(0);
							mBackUpList.add(str);
							mBackUpList.notifyAll();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "AppDataDispatcher Exception:  "+e.toString());
				}
			}
		}
	}

	/**
	 * Reads the slot without removing the name, so the slot stays full and the dispatcher moves
	 * nothing new until the clear after the backup.
	 */
	class Backup extends Thread {
		private boolean	stop	= false;

		public Backup() {
		}

		public void stopWork() {
			stop = true;
		}

		public void resetWork() {
			stop = false;
		}

		@Override
		public void run() {
			while (!stop) {
				try {
					String packageName;
					synchronized (mBackUpList) {
						while (mBackUpList.isEmpty()) {
							mBackUpList.wait();
						}
						//取一个package
						packageName = mBackUpList.get(0);
					}
					// The slot stays filled, but unlocked, while the package is backed up, so the
					// dispatcher (which checks the slot under the queue lock) and addOnePackage
					// are not held up for the whole backup.
					if(getAppDataSize(packageName))
					{
						//开始备份package的信息，备份成功或失败后会回调BackupJob中的回调函数
						backupAppData(packageName);
					}
					// Emptying the slot lets the dispatcher move the next name; the notifyAll
					// below wakes it if it is waiting on the queue monitor.
					mBackUpList.clear();
					
					synchronized (mWaitingToBackupList) {
						mWaitingToBackupList.notifyAll();
					}
				} catch (Exception e) {
					// An exception is logged and the loop goes on to its next wait.
					Logger.e(TAG, "Backup Exception:  "+e.toString());
				}
			}

		}

	}
	
	/**
	 * 查询app数据大小的线程
	 */
	private static class GetAppDataSizeThread extends Thread {
		/**
		 * Receives the size reported by appDataManager; getAppDataSize reads it after the join.
		 */
		private AppInfo mAppInfo;
		boolean mIsFinish = false;
		
		public GetAppDataSizeThread(AppInfo appInfo) {
			this.mAppInfo = appInfo;
		}
		
		public void finish() {
			mIsFinish = true;
		}

		@Override
		public void run() {
			Logger.i(TAG, String.format("[%s] GetAppDataSize START...", mAppInfo.getPackageName()));
			
			// 注册分析备份app的回调
			AppContext.appDataManager.setAppDataInfoListener(new AppDataInfoListener() {
				@Override
				public void appDataInfoChanged(AppDataInfo appDataInfo) {
					Logger.i(TAG, "appDataInfoChanged: "+appDataInfo.toString());
					// 1: 获取包大小的动作
					if (appDataInfo.getPackageAction() == 1) {
						// Action 1 carries the package size; setting mIsFinish ends the polling
						// loop in run.
						mAppInfo.setAppDataSize(appDataInfo.getPackageSize());
						mIsFinish = true;
					}
				}
			});
			//开始分析该app数据的大小
			AppContext.appDataManager.getOnePackageSize(mAppInfo.getPackageName(), false);
			// Polls once per second; only the listener or finish() ends the loop, so with no size
			// event both this thread and the joining Backup worker stay blocked.
			while (!mIsFinish) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Logger.i(TAG, String.format("[%s] GetAppDataSize FINISH", mAppInfo.getPackageName()));
		}
	}
	
	
	/**
	 * 备份App的线程
	 */
	private class BackupAppDataThread extends Thread
	{
		/**
		 * Set by the listener when a final status arrives, together with mBackupStatus.
		 */
		boolean mIsBackupFinish = false;
		int mBackupStatus = -1;
		private String packageName;
		
		public BackupAppDataThread(String packageName){
			this.packageName = packageName;
		}
		
		public void finish(){
			Logger.d(TAG, String.format("BackupAppDataThread finish"));
			this.mIsBackupFinish = true;
		}
		
		@Override
		public void run() {
			Logger.i(TAG, String.format("[%s] BackupAppData START...", packageName));
			// The package must have a job in appBackupMap.
			final BackupJob backupJob = appBackupMap.get(packageName);
			backupJob.getBackupCallback().onBackupStart(packageName);
			
			//注册备份app的回调
			AppContext.appDataManager.setAppDataInfoListener(new AppDataInfoListener() {
				@Override
				public void appDataInfoChanged(AppDataInfo appDataInfo) {
					Logger.i(TAG, "appDataInfoChanged: "+appDataInfo.toString());

					// 2: 备份包数据的动作
					if (appDataInfo.getPackageAction() == 2) {
						// 备份结束
						if (appDataInfo.getPackageStatus() == 0
							||appDataInfo.getPackageStatus() == 1
							|| appDataInfo.getPackageStatus() == 3) {
							// Final statuses map as follows: 0 with a non-empty path gives
							// BACKUP_SUCCESS and that path, 0 with an empty path gives
							// BACKUP_FAIL, 3 gives BACKUP_NO_DATA, and 1 keeps the default
							// BACKUP_FAIL. For example status 1 yields errorCode 1, then the
							// transport reset below.
							BackupResult backupResult = new BackupResult();
							backupResult.packageName = packageName;
							if (appDataInfo.getPackageStatus() == 0){
								//结果路径为空，也报告错误
								if(appDataInfo.getBackupPath().isEmpty()){
									Logger.d(TAG, String.format("backup app data failure for [%s]",packageName));
									backupResult.errorCode = BackupResult.BACKUP_FAIL;
								}else{
									backupResult.errorCode = BackupResult.BACKUP_SUCCESS;
									backupResult.backupPath = appDataInfo.getBackupPath();
								}
							}
							else if(appDataInfo.getPackageStatus() == 3)
								backupResult.errorCode = BackupResult.BACKUP_NO_DATA;
							//通知备份完成
							backupJob.getBackupCallback().onBackupCompleted(backupResult);
							// The transport is reset only after the callback has already received
							// the failure.
							if(appDataInfo.getPackageStatus() == 1)
							{
								//重置Transport
								AppContext.resetAppDataTransport();
							}
                            // The finish flag is set after the callback, so the polling loop in
                            // run ends only once the result has been delivered, noticing it within
                            // about a second.
                            mIsBackupFinish = true;
							mBackupStatus = appDataInfo.getPackageStatus();
							
						}
						else {
							//正在备份中，上报进展
							Logger.i(TAG, String.format("[%s] Backing up......[%d]", packageName, appDataInfo.getTransferredSize()));
						}
					}
				}
			});
			//开始备份app数据
			AppContext.appDataManager.backupPackageData(packageName);
			while (!mIsBackupFinish) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Logger.i(TAG, String.format("[%s] BackupAppData FINISH", packageName));
		}
	}

}
