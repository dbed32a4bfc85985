/*
 * Exposes the phone's settings as one transfer module, reading them through a PhoneSettingDAO and
 * restoring settings received from the other phone. Reading runs between initRead and unInitRead,
 * and read returns whatever JSON the DAO fills in. On the receiving side, setCount must come
 * before write: it sets the total and resets the written counter that write's "written/total"
 * progress messages use. Both setCount and write report through mTask, which only the two-argument
 * constructor sets here.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;

import com.teltario.datatransfer.wireless.EstimatedTimeUtil;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.dao.PhoneSettingDAO;
import com.teltario.datatransfer.wireless.protocol.TPCommandDataBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsManager extends BaseContentManager{
	public static final String TAG = "SettingsManager";
	
	public SettingsManager(Context context){
		this.mContext = context;
		mDao = new PhoneSettingDAO(this.mContext, this.mContext.getContentResolver());
	}
	
	public SettingsManager(Context context, Task task){
		this.mContext = context;
		this.mTask = task;
		mDao = new PhoneSettingDAO(this.mContext, this.mContext.getContentResolver());
	}
	
	@Override
	public int initRead(){
		return mDao.initRead();
	}
	
	@Override
	public int unInitRead(){
		return mDao.unInitRead();
	}
	
	@Override
	public ModuleInfo getModuleInfo(InterfaceModuleManager moduleManager) {
		// The module always advertises one item, whatever the DAO's getCount would report.
		int mCount = 1;
		ModuleInfo moduleInfo = new ModuleInfo();
		moduleInfo.setModuleType(21);
		moduleInfo.setItemCount(mCount);
		moduleInfo.setModuleName(mContext.getResources().getString(Util.getModuleDisplayNameRsID(21)));
		moduleInfo.setRunnableClassName("SettingRunnable");
		// The estimate is built from the module type (21), the item count (1) and the data size,
		// so it has to come after those are set.
		long leftTime = EstimatedTimeUtil.getEstimatedTime(moduleInfo.getModuleType(), moduleInfo.getItemCount(), moduleInfo.getDataSize());
		moduleInfo.setLeftTime(leftTime);
		if(moduleManager!=null){
			moduleManager.addOneModule(moduleInfo);
		}
		return moduleInfo;
	}
	
	@Override
	public int getCount(){
		int tempCount = 0;
		
		try{
			tempCount = mDao.getCount();
			// The total is cached only when the DAO call succeeds; on an exception the method
			// returns 0 and leaves mTotalCount as it was.
			mTotalCount = tempCount;
		}catch(Exception e){
			e.printStackTrace();
		}

		return tempCount;
	}
	
	@Override
	public void setCount(int count){
		Logger.d(TAG, "setCount" + count);
		mTotalCount = count;
		mWrittenCount = 0;
		mTask.sendMessageCountPercent("0" + "/" + String.valueOf(mTotalCount));
		// A total of zero or less means no write will follow, so the task is finished at once with
		// result 0.
		if(mTotalCount <= 0){
			mTask.sendMessageDoneWithResult(0);
		}
	}
	
	@Override
	public JSONObject read(){
		JSONObject jsonObject = new JSONObject();
		try{
			mDao.readItem(jsonObject);
			if(null == jsonObject || jsonObject.length() < 0) {
				Logger.d(TAG, "read null == jsonObject || jsonObject.length() < 0");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Logger.d(TAG, "read: " + jsonObject.toString());
		return jsonObject;
	}
	
	@Override
	public byte write(byte[] data){
		byte result = 1;
		int tempResult = 0;
		try{
			// An empty payload counts as success: the task is finished with result 0 and 1 is
			// returned.
			if(data == null || data.length == 0){
				mTask.sendMessageDoneWithResult(0);
				return result;
			}
			TPCommandDataBody cmdBody = new TPCommandDataBody(data);
			if(cmdBody.mDataCategory != 18){
				mTask.sendMessageDoneWithResult(1);
				Logger.d(TAG, "cmdBody.mDataCategory != Const.DATA_CATEGORY_JSON_ARRAY, return");
				mTask.sendMessageDoneWithResult(1);
				return 2;
			}
			
			String sListItems = new String(cmdBody.mData);
			Logger.d(TAG, "get SETTINGS from source phone: " + sListItems);
			
			// The payload must be a JSON object holding a "settings" array; if the key is missing,
			// getJSONArray throws and the catch block returns 4.
			JSONObject jsonItemList = new JSONObject(sListItems);
			JSONArray jsonArrayItem = jsonItemList.getJSONArray("settings");
			
			if (null != jsonArrayItem && jsonArrayItem.length() > 0) {
				for (int i = 0; i < jsonArrayItem.length(); i++) {
					// A stop request ends the loop early. Items already written stay applied, and
					// the method falls through to return 1.
					if (mStopWrite) {
						Logger.e(TAG,"mStopWrite == true, break");
						break;
					}
					
					JSONObject jsonObj = jsonArrayItem.getJSONObject(i);
					
					tempResult = mDao.writeItem(jsonObj);
					// The first item the DAO rejects ends the whole write with code 2, so later
					// items are not attempted.
					if (tempResult != 0) {
						mTask.sendMessageDoneWithResult(1);
						return 2;
					}
					mWrittenCount++;
					mTask.sendMessageCountPercent(String.valueOf(mWrittenCount) + "/" + String.valueOf(mTotalCount));
				}
			}
			if (tempResult != 0) {
				mTask.sendMessageDoneWithResult(1);
				return 5;
			}
		}catch(Exception e){
			e.printStackTrace();
			Logger.e(TAG, "write Exception: " + e.toString());
			mTask.sendMessageDoneWithResult(1);
			return 4;
		}

		return result;
	}
	
	@Override
	public boolean isSupport(){
		return true;
	}

}
