/*
 * Moves call log entries between this device and the transfer session through the CallLogDAO held
 * in mDao. When sending, initRead, repeated read calls and unInitRead go straight to the DAO, and
 * getModuleInfo and getCount report how many entries exist. When receiving, setCount resets the
 * counters and the DAO's local record map, then write or writeItem parse a "calllogs" JSON array
 * and store the entries one by one. Progress and results are reported through mTask, which only
 * the two-argument constructor sets.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.Manifest;
import android.content.Context;

import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.dao.CallLogDAO;
import com.teltario.datatransfer.wireless.protocol.TPCommandDataBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallLogManager extends BaseContentManager {

	public static final String TAG = "CallLogManager";

	public CallLogManager(Context context) {
		super();
		mContext = context;
		this.mDao = new CallLogDAO(mContext);
	}

	public CallLogManager(Context context, Task task) {
		super();
		mContext = context;
		mTask = task;
		this.mDao = new CallLogDAO(mContext);
	}

	@Override
	public boolean isSupport() {
		// The module is reported as supported with no device check.
		return true;
	}

	@Override
	public int initRead() {
		return mDao.initRead();
	}

	@Override
	public int unInitRead() {
		return mDao.unInitRead();
	}
	
	@Override
	public ModuleInfo getModuleInfo(InterfaceModuleManager moduleMgr) {
		ModuleInfo moduleInfo = new ModuleInfo();
		// Module type 1 drives both the display name lookup and the size estimate. No tips text is
		// set for this module.
		moduleInfo.setModuleType(1);
		moduleInfo.setModuleName(mContext.getResources().getString(Util.getModuleDisplayNameRsID(moduleInfo.getModuleType())));
		moduleInfo.setRunnableClassName("CallLogRunnable");
		// A null moduleMgr leaves count and size unset and registers nothing.
		if (null != moduleMgr) {
			moduleInfo.setItemCount(getCount());
			moduleInfo.setDataSize(Util.getDBContentSize(moduleInfo.getModuleType(), moduleInfo.getItemCount()));
			moduleInfo.setDataReady(true);
			moduleMgr.addOneModule(moduleInfo);
		}
		return moduleInfo;
	}


	@Override
	public int getCount() {
		int result = 0;
		try {
			// Without READ_CALL_LOG the count is 0 and the DAO is not queried. An exception
			// returns 0 and leaves mTotalCount unchanged.
			boolean hasPermission = Util.hasPermission(Manifest.permission.READ_CALL_LOG);
			if (hasPermission) {
				result = mDao.getCount();
			}
			mTotalCount = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void setCount(int count) {
		mTotalCount = count;
		mWrittenCount = 0;
		mTask.sendMessageCountPercent("0/" + mTotalCount);
		((CallLogDAO) mDao).clearLocalRecordMap();
		if (count <= 0) {
			mTask.sendMessageDoneWithResult(0);
		}
	}

	@Override
	public JSONObject read() {
		JSONObject jsonObject = new JSONObject();
		try {
			mDao.readItem(jsonObject);
			if(jsonObject.length() < 0){
				Logger.d(TAG,"read null == jsonObject || jsonObject.length() < 0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	@Override
	public byte write(byte[] data) {
		// Return codes are 1 for success, an empty payload or an empty array; 2 for a category
		// other than 18 or a rejected item; and 4 when parsing or storing throws.
		byte resultCode = 1;
		try {
			if (null == data || data.length == 0) {
				mTask.sendMessageDoneWithResult(0);
				return resultCode;
			}
			TPCommandDataBody cmdBody = new TPCommandDataBody(data);
			if (cmdBody.mDataCategory != 18) {
				mTask.sendMessageDoneWithResult(1);
				Logger.w(TAG, "cmdBody.mDataCategory != Const.DATA_CATEGORY_JSON_ARRAY, return");
				mTask.sendMessageDoneWithResult(1);
				return 2;
			}
			String jsonString = new String(cmdBody.mData);
			JSONObject jsonObject = new JSONObject(jsonString);
			// A missing "calllogs" key throws into the catch, giving code 4. An empty array
			// returns 1 without finishing the task.
			JSONArray jsonArray = jsonObject.getJSONArray("calllogs");
			if (jsonArray.length() <= 0) {
				return resultCode;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				// A set mStopWrite ends the loop between entries, keeps those already written and
				// returns 1.
				if (mStopWrite) {

					Logger.e(TAG, "mStopWrite == true, break");
					break;
				}
				jsonObject = jsonArray.getJSONObject(i);
				int result = mDao.writeItem(jsonObject);
				// The first non-zero DAO result stops the loop. With 4 entries and the second
				// failing, one is counted, the task finishes with 1 and 2 is returned.
				if (result != 0) {
					mTask.sendMessageDoneWithResult(1);
					return 2;
				}
				mWrittenCount++;
				// The counter carries over between calls until setCount zeroes it. Two chunks of
				// 30 against a total of 60 report 30/60, then 60/60.
				mTask.sendMessageCountPercent(mWrittenCount + "/" + mTotalCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "write Exception: " + e);
			mTask.sendMessageDoneWithResult(1);
			resultCode = 4;
		}
		return resultCode;
	}

	/**
	 * Same loop as write but for text input, with no task completion. Null or empty text counts as
	 * success, and an empty array, a rejected entry or an exception returns false.
	 */
	public boolean writeItem(String data) {
		try {
			if (data == null || data.isEmpty()) {
				return true;
			}

			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonArray = jsonObject.getJSONArray("calllogs");
			if (jsonArray.length() <= 0) {
				return false;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				if (mStopWrite) {
					Logger.e(TAG, "mStopWrite == true, break");
					break;
				}
				jsonObject = jsonArray.getJSONObject(i);
				int result = mDao.writeItem(jsonObject);
				if (result != 0) {
					return false;
				}
				mWrittenCount++;
				mTask.sendMessageCountPercent(mWrittenCount + "/" + mTotalCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "write Exception: " + e);
			return false;
		}
		return true;
	}
}
