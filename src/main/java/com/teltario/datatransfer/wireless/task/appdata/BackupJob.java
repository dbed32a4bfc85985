/*
 * Pairs the expected backup data size of a package with the callback that hears its backup start,
 * progress and completion; AppDataBackUp skips its own size query when the size is above zero.
 */
package com.teltario.datatransfer.wireless.task.appdata;

public class BackupJob {
	private long mSize = 0;//备份数据的大小
	private BackupCallback mBackupCallback = null;

	public void setSize(long size) {
		mSize = size;
	}
	public long getSize() {
		return mSize;
	}

	public void setBackupCallback(BackupCallback callback) {
		mBackupCallback = callback;
	}
	public BackupCallback getBackupCallback() {
		return mBackupCallback;
	}

	public interface BackupCallback {
		/**
		 * 备份开始时发送通知
		 */
		void onBackupStart(String packageName);
		/**
		 * 该方法在备份过程中进行回调
		 * @param backupResult
		 */
		void onBackupProgress(BackupResult backupResult);
		/**
		 * 在backup完成时回调
		 * @param backupResult
		 */
		void onBackupCompleted(BackupResult backupResult);
        
	}

}
