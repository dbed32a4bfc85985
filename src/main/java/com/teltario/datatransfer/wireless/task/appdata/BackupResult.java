/*
 * Carries one package's backup outcome as passed to BackupJob.BackupCallback, with the error code
 * taking one of the three constants below.
 */
package com.teltario.datatransfer.wireless.task.appdata;

public class BackupResult {
	public static final int	BACKUP_SUCCESS	= 0;		// 备份成功
	public static final int	BACKUP_FAIL		= 1;		// 备份失败
	public static final int	BACKUP_NO_DATA		= 2;		// 没有数据可备份

	public String packageName = "";// 包名
	public String backupPath = "";// 备份后的包路径，只有备份成功才有值
	public int errorCode = BACKUP_FAIL;// 错误码，默认为备份失败
	
	@Override
	public String toString() {
		return String.format("errorCode=%d \n backupPath=%s \n packageName=%s \n", errorCode, backupPath, packageName);
	}
}
