/*
 * Sends the apps the user selected from this device to the receiving device. sendAppFiles first
 * gathers the chosen AppInfo items, largest first, and skips any package already in the database
 * transfer list. It then starts one AppSendHelper thread per app, with at most 10 apps in
 * mTransferList at once. Each helper waits for that app's data backup to finish, then queues its
 * apk/obb, split and extra files through setTransferCallback, keeping a per-app JSON status in
 * appStatusMap. transferCallback collects each file result, frees a slot when an app completes,
 * records the outcome and tells the target, and ends the transfer once every file is accounted
 * for.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.os.Environment;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AddressBookBin;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ExtraData;
import com.teltario.datatransfer.wireless.bean.FileInfo;
import com.teltario.datatransfer.wireless.bean.SplitApk;
import com.teltario.datatransfer.wireless.database.AppsTable;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.task.TaskParam;
import com.teltario.datatransfer.wireless.transfer.TransferResult;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRunnable extends BaseRunnable2 {

	private TaskParam mTaskParam = null;
	/**
	 * Holds the chosen AppInfo objects in the order they will be sent; getModuleTotalCountAndSize
	 * fills it before the send loop reads it by index.
	 */
	private List<Object> fileInfoList = new ArrayList<Object>();
	private int mHandleFileIndex = 0;
	private int mModuleTotalCount = 0;
	private long mModuleTotalSize = 0;

	boolean bHasFailed = false;
	public int mSuccessCount = 0;

	/**
	 * Maps each package name to its JSON status object (count, current_count, transfer_count,
	 * current_status, target_path). A helper thread writes it and transferCallback reads it, and
	 * the object also serves as the lock and wait/notify monitor for that app.
	 */
	Map<String, JSONObject> appStatusMap = new ConcurrentHashMap<String, JSONObject>();

	public AppRunnable(Task task) {
		super(task);

		mTaskParam = mTask.getTaskParam();
	}

	@Override
	public void runAsTarget() {

	}

	@Override
	public void runAsSource() {
		Logger.d(TAG,
				String.format("==> runAsSource [%s] ", Util.getModuleName(mTaskParam.getContentType())));
		startTransfer();
		transfer();
		Logger.d(TAG,
				String.format("runAsSource [%s]==> ", Util.getModuleName(mTaskParam.getContentType())));

	}

	@Override
	public void transfer() {
		sendAppFiles();
	}

	private void sendAppFiles() {

		// 1 参数计算
		getModuleTotalCountAndSize();

		// 2 传输文件
		if(mTask.getTaskStatus().getCurrentCount() > 0){
			mCompletedCount = mTask.getTaskStatus().getCurrentCount();
			mSuccessCount = mCompletedCount;

			Logger.d(TAG, String.format("last transferred count is %d", mTask.getTaskStatus().getCurrentCount()));
		}

		mFileCount = mModuleTotalCount;

		ArrayList<AppInfo> list = DBUtil.query3thAppTransferList();

		// Each pass hands one app to a new helper thread; packages already recorded in the
		// database transfer list are skipped without starting a thread.
		while (mHandleFileIndex < mModuleTotalCount) {

			if (mTask.bStop) {
				Logger.w(TAG, "user cancel, task exit!");
				mTask.sendMessageDoneWithResult(1);
				return;
			}

			FileInfo fInfo = queryFileInfo();
			if (null == fInfo) {
				mHandleFileIndex++;
				mCompletedCount++;
				continue;
			}

			AppInfo appInfo = (AppInfo) fInfo;

			mHandleFileIndex++;

			if(hasTransferred(appInfo.getPackageName(), list)){
				continue;
			}

			try {
				synchronized (mTransferList) {
					// Blocks while 10 apps are in flight; transferCallback removes an entry and
					// calls notifyAll when an app completes, which releases this wait.
					while (mTransferList.size() >= 10)
						mTransferList.wait();

					// Checked again after the wait, because the task may have been stopped while
					// this thread was blocked.
					if (mTask.bStop) {
						return;
					}

					AppSendHelper asHelper = new AppSendHelper();
					asHelper.setAppInfo(appInfo);
					asHelper.start();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear scan comparing package names exactly; an empty list returns false.
	 */
	private boolean hasTransferred(String packageName, ArrayList<AppInfo> list) {
		for(AppInfo info : list){
			if (info.getPackageName().equals(packageName)){
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the next item by position, or null once the index reaches the module total.
	 */
	private FileInfo queryFileInfo() {

		if (mHandleFileIndex < mModuleTotalCount) {
			return (FileInfo) fileInfoList.get(mHandleFileIndex);
		}
		return null;
	}

	/**
	 * Obb files are collected only when the reported obb size is positive, from external storage
	 * /Android/obb/<package>. The apk itself is appended last if it still exists. A failure while
	 * listing obb files is logged, and the apk is still returned.
	 */
	private List<File> getAppFileList(AppInfo appInfo) {
		Logger.d(TAG, "getAppFileList: " + appInfo.getPackageName());
		List<File> appFiles = new ArrayList<File>();
		if (appInfo.getObbSize() > 0) {
			try {
				String obbPath = Environment.getExternalStorageDirectory() + "/Android/obb/" + appInfo.getPackageName();
				Util.fetchFileListInDir(new File(obbPath), appFiles);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "backupObb Exception: " + e.toString());
			}
		}

		File apkFile = new File(appInfo.getPath());
		if (apkFile.exists()) {
			appFiles.add(apkFile);
		}

		return appFiles;
	}

	/**
	 * Only extra-data entries with a positive size are scanned. An exception stops the scan and
	 * returns whatever files were gathered up to that point.
	 */
	private List<File> getExtraFileList(AppInfo appInfo) {
		Logger.i(TAG, "getExtraFileList: " + appInfo.getPackageName());
		List<File> extraFiles = new ArrayList<File>();
		try {
			List<ExtraData> dataList = appInfo.getExtraDataList();
			for (ExtraData item : dataList) {
				if (item.getSize() > 0) {
					Util.fetchFileListInDir(new File(item.getPath()), extraFiles);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "extraFile Exception: " + e.toString());
		}

		return extraFiles;
	}

	/**
	 * Split apk paths that no longer exist on disk are dropped silently.
	 */
	private List<File> getSpliteFileList(AppInfo appInfo) {
		Logger.i(TAG, "getSpliteFileList: " + appInfo.getPackageName());
		List<File> splitFiles = new ArrayList<File>();
		List<SplitApk> apkArray = appInfo.getSplitApkArray();

		for (SplitApk item : apkArray) {
			File apkFile = new File(item.getSplitPath());
			if (apkFile.exists()) {
				splitFiles.add(apkFile);
			}
		}

		return splitFiles;
	}

	/**
	 * Counts and sums only items marked as chosen, and only for the APPLICATION content type; for
	 * any other type the total stays 0 and the send loop does nothing. On an exception the task is
	 * reported done with result 1.
	 */
	private boolean getModuleTotalCountAndSize() {
		Logger.d(TAG, "getModuleTotalCountAndSize");

		try {
			if (mTaskParam.getContentType() == Const.ContentType.APPLICATION) {
				List<?> subItemList = mTaskParam.getModuleInfo()
						.getSubItemList();
				for (Object object : subItemList) {
					AppInfo appInfo = (AppInfo) object;
					if (!appInfo.isChoose()) {
						continue;
					}

					mModuleTotalSize += appInfo.getSize();
					mModuleTotalCount++;

					fileInfoList.add(object);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "getModuleTotalCountAndSize Exception: " + e.toString());

			mTask.sendMessageDoneWithResult(1);
			return false;
		}

	    // Orders the list by size, largest first; see SortBySize.
	    Collections.sort(fileInfoList, new SortBySize());


		Logger.d(
				TAG,
				String.format("getModuleTotalCountAndSize %d, %d",
						mModuleTotalCount, mModuleTotalSize));

		return true;
	}

	/**
	 * Returns the first chosen item whose package name matches, or null if none matches. On an
	 * exception it also reports the task done with result 1.
	 */
	private AppInfo getAppInfoByPackageName(String packageName) {
		AppInfo ret = null;
		try {
			List<?> subItemList = mTaskParam.getModuleInfo().getSubItemList();
			for (Object object : subItemList) {
				AppInfo appInfo = (AppInfo) object;
				if (!appInfo.isChoose()) {
					continue;
				}
				if (appInfo.getPackageName().equals(packageName)) {
					ret = appInfo;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "getAppInfoByPackageName Exception: " + e.toString());

			mTask.sendMessageDoneWithResult(1);
		}

		return ret;
	}

	/**
	 * Synchronized so that results from several file transfers update the counters one at a time.
	 * "DOING" results only report byte progress. Any other result updates the app's status, and
	 * the per-app completion work runs only when updateAppStatus reports the app as finished.
	 */
	@Override
	public synchronized void transferCallback(TransferResult result) {
		super.transferCallback(result);
		if(result.status.equals("DOING")){
			mTask.appProgress(result.offset, result.packageName);
			return;
		}else{
			if (updateAppStatus(result)){
				synchronized (mTransferList) {
					// Removes the oldest entry rather than this package's entry; only the list
					// size matters for the throttle in sendAppFiles.
					if(mTransferList.size() > 0){
						mTransferList.remove(0);
					}
					mCompletedCount++;

					mTransferList.notifyAll();
				}

				JSONObject status = new JSONObject();
				try {
					status.put(AppsTable.TRANSFER_STATUS, result.status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Logger.i(TAG, String.format("updateFileTransferStatusToDB: %s", status.toString()));

				JSONObject appStatus = appStatusMap.get(result.packageName);
				String backupPath = "";
				try {
					// target_path was recorded by updateAppStatus from a result with
					// appAssociateType 0, and is an empty string if none arrived.
					backupPath = appStatus.getString("target_path");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				DBUtil.updateAppInfoByPackageName(status.toString(), result.packageName);
				if (result.status.equals("DONE_SUCCESS")) {
					mTask.getTaskParam().setFilePath(result.dirOnTarget);
				}
				notifyTargetAppTransferred(result, backupPath);
				// Removes this package's staged extra-data directory under the backup root on a
				// background thread, whatever the result.
				final String ExtraDataPath = mBackupRootPath + "/ExtraZipData/" + result.packageName;
				deleteExtraData(ExtraDataPath);
			}
			// Checked after every non-DOING result, so the final result ends the whole transfer.
			// It ends with "DONE_FAIL" if any app failed earlier.
			if (isAllFilesTransferred()) {
				endTransfer(bHasFailed ? "DONE_FAIL"
						: "DONE_SUCCESS");
			}
		}
	}

	private void deleteExtraData(final String ExtraDataPath) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File extraDataPathFile = new File(ExtraDataPath);
					if(extraDataPathFile.exists()){
						Util.deleteDir(extraDataPathFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Sends one CMD_ONE_APP_TRANSFERRED_REQUEST to the target carrying the app's JSON and the
	 * progress string, then waits up to 30000 ms for the matching response.
	 */
	public void notifyTargetAppTransferred(TransferResult result, String backupPath){
		Logger.i(TAG, "notifyTargetAppTransferred:"+result.packageName+" status"+result.status);
		JSONObject j = new JSONObject();
		AppInfo appInfo = null;
		try {
			if (result.status.equals("DONE_SUCCESS")) {
				mSuccessCount++;
			}
			// For example, 4 successes out of mFileCount 10 gives "4/10"; this string is sent as
			// "percent".
			String progress = mSuccessCount + "/" + mFileCount;
			String origPath = "";

			if ( !result.status.equals("DONE_SUCCESS") ) {
				bHasFailed = true;
				Logger.d(TAG, "notifyTargetAppTransferred:"+result.packageName+" status"+result.status);
				AppInfo info = getAppInfoByPackageName(result.packageName);
				appInfo = new AppInfo();
				appInfo.setPackageName(result.packageName);

				int errorCode = 0;

				// Maps the result error code for the UI: 2 becomes 3, 3 becomes 4, and every other
				// value becomes 1. Failures are reported locally right away, before the target is
				// told.
				if (result.errorCode == 2) {
					errorCode = 3;
				} else if (result.errorCode == 3) {
					errorCode = 4;
				} else {
					errorCode = 1;
				}

				if (info == null) {
					mTask.onOneAppTransferred(progress, appInfo,
							errorCode);
				} else {
					mTask.onOneAppTransferred(progress, info,
							errorCode);
				}
				appInfo.setPath("");

			} else {
				// On success the shared AppInfo's path is switched to the path on the target while
				// its JSON is built, then restored to origPath once the response arrives.
				appInfo = getAppInfoByPackageName(result.packageName);
				if (appInfo != null) {
					origPath = appInfo.getPath();
					appInfo.setPath(backupPath);
				} else {
					appInfo = new AppInfo();
					appInfo.setPackageName(result.packageName);
				}
			}

			j.put("app_info", appInfo.toJSON().toString());
			j.put("percent", progress);
			TPCommand cmdSend = new TPCommand(Const.ProtocolCmd.CMD_ONE_APP_TRANSFERRED_REQUEST,
					j.toString().getBytes());

			TPCommand cmdRecv = AppContext.dataComModule.sendRecv(cmdSend,
					30000L);
			// Without a matching response, a successful app is never reported locally, and its
			// path stays set to the backup path.
			if (cmdRecv == null
					|| cmdRecv.mCommand != Const.ProtocolCmd.CMD_ONE_APP_TRANSFERRED_RESPONSE) {
				Logger.d(
						TAG,
						"cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_END_TRANSFER_RESPONSE, return");
				return;
			}else{
				if(result.status.equals("DONE_SUCCESS")){
					appInfo.setPath(origPath);
					mTask.onOneAppTransferred(progress, appInfo, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true exactly once for each app finish: on the first DONE_FAIL, or when current_count
	 * reaches count. For example, with count 3, the first two successful file results set NOT_RUN
	 * and return false, and the third copies result.status and returns true. Later results after a
	 * failure change nothing but the transfer_count.
	 */
	public boolean updateAppStatus(TransferResult result){
		JSONObject appStatus = appStatusMap.get(result.packageName);
		boolean ret = false;
		synchronized (appStatus) {
			try {
				if (result.status.equals("DONE_FAIL")) {
					if (!appStatus.getString("current_status").equals("DONE_FAIL")) {
						appStatus.put("current_status", "DONE_FAIL");
						ret = true;
					}
				} else if (!appStatus.getString("current_status").equals("DONE_FAIL")) {
					if(result.appAssociateType == 0){
						appStatus.put("target_path", result.filePathOnTarget);
					}

					appStatus.put("current_count", appStatus.getInt("current_count") + 1);
					if (appStatus.getInt("current_count") != appStatus.getInt("count")) {
						appStatus.put("current_status", "NOT_RUN");
					} else {
						appStatus.put("current_status", result.status);
						ret = true;
					}
				}
				// Frees one in-flight slot, never going below 0. notifyAll then wakes the helper
				// thread waiting at its limit of 10.
				int currTransferCount = appStatus.getInt("transfer_count");
				if(currTransferCount > 0){
					appStatus.put("transfer_count", currTransferCount-1);
				}

				appStatus.notifyAll();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				// Any exception other than a JSON one counts as finished, so the app still
				// releases its slot and increments the completed count.
				ret = true;
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Sorts by size in descending order. For example, comparing sizes 5 and 9 returns 1, so the 9
	 * entry comes first; equal sizes keep their order in Collections.sort.
	 */
	public static class SortBySize implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {

			if(((AppInfo)lhs).getSize() < ((AppInfo)rhs).getSize()){
				return 1;
			}else if (((AppInfo)lhs).getSize() == ((AppInfo)rhs).getSize()){
				return 0;
			}else{
				return -1;
			}
		}

	}


	class AppSendHelper extends Thread {

		private JSONObject mJsonObject = new JSONObject();

		private AppInfo mAppInfo = null;

		private List<List<AddressBookBin>> mWaitingToRestoreList = Collections
				.synchronizedList(new LinkedList<List<AddressBookBin>>());

		/**
		 * Set by stopWork; read in every file loop so that the remaining files of this app are not
		 * queued.
		 */
		private boolean stop = false;

		private int restoredCount = 0;

		public AppSendHelper(){

		}

		public void stopWork() {
			stop = true;
		}

		public void setAppInfo(AppInfo appInfo){
			mAppInfo = appInfo;
		}

		@Override
		public void run() {

			List<File> appFiles = getAppFileList(mAppInfo);
			List<File> extraFiles = getExtraFileList(mAppInfo);
			List<File> splitFiles = getSpliteFileList(mAppInfo);
			JSONObject status = new JSONObject();

			Logger.i(TAG, "start transfer app " + mAppInfo.getPackageName());
			Logger.i(TAG, "appSize: " + mAppInfo.getApkSize());
			try {
				// count is the total number of files across all three groups, and updateAppStatus
				// compares current_count against it to decide when the app is done. The status is
				// placed in appStatusMap before any file is queued, so callbacks can always find
				// it.
				status.put("count", appFiles.size() + extraFiles.size() + splitFiles.size());
				status.put("current_count", 0);
				status.put("transfer_count", 0);
				status.put("current_status", "NOT_RUN");
				status.put("target_path", "");
				appStatusMap.put(mAppInfo.getPackageName(), status);

				JSONObject appdataStatus = mTask.getTaskManager().getAppDataStatus(mAppInfo.getPackageName());
				Logger.i(TAG, mAppInfo.getPackageName() + " appdata backup status:" + appdataStatus.getString("current_status"));
				Calendar preTime = Calendar.getInstance();
				// Polls every 100 ms until the app data backup reaches DONE_SUCCESS or DONE_FAIL,
				// holding the status lock while it polls. The log line is written only when more
				// than 10 seconds have passed since the last one. If the task is stopped, the
				// thread returns without reporting a result.
				synchronized (appdataStatus) {
					// poll until the app data backup has finished, logging every 10 seconds
					while (true) {
						if (appdataStatus.getString("current_status").equals("DONE_SUCCESS")) {
							break;
						}
						else if (appdataStatus.getString("current_status").equals("DONE_FAIL")) {
							break;
						}
						Thread.sleep(100);
						Calendar now = Calendar.getInstance();
						now.add(Calendar.SECOND, -10);
						if (now.compareTo(preTime)>0) {
							Logger.i(TAG, mAppInfo.getPackageName() + " appdata backup not DONE waiting");
							preTime = Calendar.getInstance();
						}

						if (mTask.bStop) {
							return;
						}
					}

					if (appdataStatus.getString("current_status").equals("DONE_FAIL")) {
						Logger.d(TAG, mAppInfo.getPackageName() + " appdata backup or transfer fail"
								+ ",app will be not transferred");
						// Produces a failure result locally, carrying the data backup's
						// error_code, so this app goes through the same completion path as a
						// failed file.
						TransferResult result = new TransferResult();
						result.packageName = mAppInfo.getPackageName();
						result.status =  "DONE_FAIL";
						result.errorCode = appdataStatus.getInt("error_code");
						transferCallback(result);
						return;
					}

					// An app whose apk and obb files are all missing is failed without sending
					// anything.
					if(appFiles.size() == 0){
						Logger.d(TAG, mAppInfo.getPackageName() + "  apk文件已经不存在");
						TransferResult result = new TransferResult();
						result.packageName = mAppInfo.getPackageName();
						result.status =  "DONE_FAIL";
						transferCallback(result);
						return;
					}
				}

				Logger.i(TAG, mAppInfo.getPackageName() + " appdata backup DONE then transfer app");

				// Added only after the data backup wait, so the 10-app throttle in sendAppFiles
				// counts only apps that are actually sending.
				mTransferList.add(mAppInfo.getPackageName());
				for(File file : appFiles) {
					synchronized (status) {
						// Limits each app to 10 files in flight; updateAppStatus decrements
						// transfer_count and notifies this monitor.
						while (status.getInt("transfer_count") >= 10) {
							status.wait();
						}

						// A break here skips only the rest of this group; the split and extra
						// loops that follow test stop and DONE_FAIL again themselves.
						if (mTask.bStop || stop || status.getString("current_status").equals("DONE_FAIL")) {
							break;
						}

						status.put("current_status", "DOING");
						status.put("transfer_count", status.getInt("transfer_count")+1);

						int extraType = 0;
						// Files located under /Android/obb/ are marked with extra type 1; the apk
						// keeps type 0. Split files use 2 and extra-data files use 3.
						if (file.getAbsolutePath().contains("/Android/obb/")) {
							extraType = 1;
						}

						setTransferCallback(file.getAbsolutePath(), mAppInfo.getPackageName(), mTask.getTaskParam().getContentType(), extraType);
					}
				}

				for(File file : splitFiles) {
					synchronized (status) {
						while (status.getInt("transfer_count") >= 10) {
							status.wait();
						}

						if (stop || status.getString("current_status").equals("DONE_FAIL")) {
							break;
						}

						status.put("current_status", "DOING");
						status.put("transfer_count", status.getInt("transfer_count")+1);

						setTransferCallback(file.getAbsolutePath(), mAppInfo.getPackageName(), mTask.getTaskParam().getContentType(), 2);
					}
				}

				for (File file : extraFiles) {
					synchronized (status) {
						while (status.getInt("transfer_count") >= 10) {
							status.wait();
						}
						if (stop || status.getString("current_status").equals("DONE_FAIL")) {
							break;
						}

						status.put("current_status", "DOING");
						status.put("transfer_count", status.getInt("transfer_count")+1);

						setTransferCallback(file.getAbsolutePath(), mAppInfo.getPackageName(), mTask.getTaskParam().getContentType(), 3);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
