/*
 * Moves calendar events between this device and the transfer session through the CalendarDAO held
 * in mDao. When sending, initRead, repeated read calls and unInitRead pass straight to the DAO,
 * and getModuleInfo and getCount report how many events exist. When receiving, setCount resets the
 * progress counters, then write or writeItem parse an "events" JSON array and store each entry in
 * order. Progress and completion go out through mTask, which only the two-argument constructor
 * sets.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.Manifest;
import android.content.Context;

import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.dao.CalendarDAO;
import com.teltario.datatransfer.wireless.protocol.TPCommandDataBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarManager extends BaseContentManager {

	public static final String TAG = "CalendarManager";

	public CalendarManager(Context context) {
		super();
		mContext = context;
		this.mDao = new CalendarDAO(mContext.getContentResolver());
	}

	public CalendarManager(Context context, Task task) {
		super();
		mContext = context;
		mTask = task;
		this.mDao = new CalendarDAO(mContext.getContentResolver());
	}

	@Override
	public boolean isSupport() {
		// Support is reported only when Utilities.isSKU_WW returns false for this context.
		return !Utilities.isSKU_WW(mContext);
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
		// Module type 2 is used both for the display name lookup and for the size estimate below.
		moduleInfo.setModuleType(2);
		moduleInfo.setModuleName(mContext.getResources().getString(Util.getModuleDisplayNameRsID(moduleInfo.getModuleType())));
		moduleInfo.setRunnableClassName("CalendarRunnable");
		// With a null moduleMgr only the type, name and runnable class name are filled in. The
		// count, size, tips and registration happen only when a manager is passed.
		if (null != moduleMgr) {
			moduleInfo.setItemCount(getCount());
			moduleInfo.setDataSize(Util.getDBContentSize(moduleInfo.getModuleType(), moduleInfo.getItemCount()));
			String tips = Util.getModuleTips(mContext, moduleInfo.getModuleType());
			moduleInfo.setDescription(tips);
			moduleInfo.setDataReady(true);
			moduleMgr.addOneModule(moduleInfo);
		}
		return moduleInfo;
	}

	@Override
	public int getCount() {
		int result = 0;
		try {
			// Without READ_CALENDAR the count stays 0 and no DAO query runs. If the check or the
			// query throws, 0 is returned and mTotalCount keeps its old value.
			boolean hasPermission = Util.hasPermission(Manifest.permission.READ_CALENDAR);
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
		// Progress is sent as "written/total" text, so it starts at "0/total". A count of zero or
		// less also finishes the task at once with result 0.
		mTask.sendMessageCountPercent("0/" + mTotalCount);
		if (count <= 0) {
			mTask.sendMessageDoneWithResult(0);
		}
	}

	@Override
	public JSONObject read() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The DAO fills the object in place, so after an exception the empty or partly filled
			// object is still returned.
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
		// other than 18 or an item the DAO rejects; and 4 for anything that throws, such as
		// malformed JSON.
		byte resultCode = 1;
		try {
			if (null == data || data.length == 0) {
				mTask.sendMessageDoneWithResult(0);
				return resultCode;
			}
			TPCommandDataBody cmdBody = new TPCommandDataBody(data);
			// Only category 18 payloads are parsed. Any other category finishes the task with
			// result 1.
			if (cmdBody.mDataCategory != 18) {
				mTask.sendMessageDoneWithResult(1);
				Logger.w(TAG, "cmdBody.mDataCategory != Const.DATA_CATEGORY_JSON_ARRAY, return");
				mTask.sendMessageDoneWithResult(1);
				return 2;
			}
			String jsonString = new String(cmdBody.mData);
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("events");
			// A missing "events" key makes getJSONArray throw and ends in the catch with code 4.
			// An empty array returns 1 without finishing the task.
			if (jsonArray == null || jsonArray.length() <= 0) {
				return resultCode;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				// When mStopWrite is set the loop stops between items; earlier items stay written
				// and 1 is returned.
				if (mStopWrite) {
					Logger.e(TAG, "mStopWrite == true, break");
					break;
				}
				jsonObject = jsonArray.getJSONObject(i);
				int result = mDao.writeItem(jsonObject);
				// A non-zero DAO result abandons the rest of the array. For example, with 5 events
				// and the third failing, two are counted, the task finishes with 1 and 2 is
				// returned.
				if (result != 0) {
					mTask.sendMessageDoneWithResult(1);
					return 2;
				}
				mWrittenCount++;
				// mWrittenCount builds up across calls until setCount resets it. Chunks of 50
				// events against a total of 120 report 50/120, 100/120, then 120/120.
				mTask.sendMessageCountPercent(mWrittenCount + "/" + mTotalCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "write Exception: " + e.toString());
			mTask.sendMessageDoneWithResult(1);
			resultCode = 4;
		}
		return resultCode;
	}

	/**
	 * String form of write that only returns true or false and never finishes the task. Null or
	 * empty text counts as success, while an empty array, a DAO failure or any exception gives
	 * false.
	 */
	public boolean writeItem(String strData) {
		try {
			if (strData == null || strData.isEmpty()) {
				return true;
			}

			JSONObject jsonObject = new JSONObject(strData);
			JSONArray jsonArray = jsonObject.getJSONArray("events");
			if (jsonArray == null || jsonArray.length() <= 0) {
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
			Logger.e(TAG, "write Exception: " + e.toString());
			return false;
		}
		return true;
	}
}
