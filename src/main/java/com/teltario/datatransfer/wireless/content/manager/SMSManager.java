/*
 * Handles text, multimedia and RCS messages as one transfer module, type 3. Reading goes through
 * G2Sms (initRead, read, unInitRead), while getCount sums SMS, MMS and, when the remote device
 * supports RCS, RCS counts. Receiving starts with setCount, which sets the total, resets progress
 * and clears the three stores' local record maps. write(byte[]) then takes a batch of either
 * "short_messages", converted to G2Sms's field names, or "multimedia_messages", while
 * write(JSONObject) routes single items by their "category". Progress and results go to mTask,
 * which only the two-argument constructor assigns here.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.dao.MMSDAO;
import com.teltario.datatransfer.wireless.content.dao.RcsMsgDAO;
import com.teltario.datatransfer.wireless.protocol.TPCommandDataBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;
import com.galmezo.pim.G2Sms;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMSManager extends BaseContentManager {
	public static final String TAG = "SMSManager";
    
    //Base types for SMS messages.
    /** Message type: inbox. */
    public static final int ANDROID_MESSAGE_TYPE_INBOX = 1;
    /** Message type: sent messages. */
    public static final int ANDROID_MESSAGE_TYPE_SENT = 2;
    /** Message type: drafts. */
    public static final int ANDROID_MESSAGE_TYPE_DRAFT = 3;
    /** Message type: outbox. */
    public static final int ANDROID_MESSAGE_TYPE_OUTBOX = 4;
    
    //Message status
    public static final int PROTOCOL_MESSAGE_STATUS_UNREAD = 0;
    /**
     * Protocol read flag; getG2SMSReadStatus yields it when the incoming unread value is 0.
     */
    public static final int PROTOCOL_MESSAGE_STATUS_READ = 1;
    
    /**
     * Protocol box numbers differ from Android's for two boxes: draft is 4 here but 3 on Android,
     * and outbox is 3 here but 4 on Android.
     */
    public static final int PROTOCOL_MESSAGE_TYPE_INBOX = 1;
    public static final int PROTOCOL_MESSAGE_TYPE_SENT = 2;
    public static final int PROTOCOL_MESSAGE_TYPE_OUTBOX = 3;
    public static final int PROTOCOL_MESSAGE_TYPE_DRAFT = 4;
    
    /**
     * Stores for SMS, MMS and RCS items; both constructors create all three and this class never
     * reassigns them.
     */
    private G2Sms g2Sms = null;
    private MMSDAO mmsDao = null;
    private RcsMsgDAO rcsMsgDao = null;

    public SMSManager(Context context) {
		super();
		mContext = context;
		g2Sms = new G2Sms(mContext);
		mmsDao = new MMSDAO(mContext);
		rcsMsgDao = new RcsMsgDAO(mContext);
	}
	
	public SMSManager(Context context, Task task){
		super();
		mContext = context;
		mTask = task;
		g2Sms = new G2Sms(mContext);
		mmsDao = new MMSDAO(mContext);
		rcsMsgDao = new RcsMsgDAO(mContext);
	}
	
	public boolean isSupport() {
	    return true;
	}
	
	/**
	 * Without a callback only type, name and runnable class are filled, skipping the count
	 * queries; with one, the item count, an estimated data size and the ready flag are added
	 * before the callback gets the object.
	 */
	@Override
	public ModuleInfo getModuleInfo(InterfaceModuleManager callBack) {
	    ModuleInfo moduleInfo = new ModuleInfo();
        
        // 3: SMS module
        moduleInfo.setModuleType(3);
        moduleInfo.setModuleName(mContext.getResources().getString(Util.getModuleDisplayNameRsID(moduleInfo.getModuleType())));
        moduleInfo.setRunnableClassName("SMSRunnable");
        
        if (null != callBack) {
            moduleInfo.setItemCount(getCount());
            moduleInfo.setDataSize(Util.getDBContentSize(moduleInfo.getModuleType(), moduleInfo.getItemCount()));
            
            moduleInfo.setDataReady(true);
            callBack.addOneModule(moduleInfo);
        }
        
        return moduleInfo;
	}
	
	// get all in one
	public int getCount(){
		// Without READ_SMS permission all three counts stay 0, so the total becomes 0; if any
		// query throws, mTotalCount keeps its previous value and that is returned. Example: 40
		// SMS, 5 MMS and a remote device without RCS gives 45.
		try {
			int SMSCount = 0;
			int MMSCount = 0;
			int RcsMsgCount = 0;

			if (Util.hasPermission(android.Manifest.permission.READ_SMS)) {
				SMSCount = g2Sms.getPhoneMemCounts();
				Logger.d(TAG, "SMS count: " + SMSCount);

				MMSCount = mmsDao.getCount();
				Logger.d(TAG, "mmsCount count: " + MMSCount);

				// RcsMsgManager.isSupport() always returns true, so the remote device's RCS
				// support alone decides whether RCS items are counted.
				if ((new RcsMsgManager(mContext)).isSupport() && AppContext.remoteDeviceInfo.isSupportRcs()) {
					RcsMsgCount = rcsMsgDao.getCount();
				}
				Logger.d(TAG, "rcsMsgCount: " + RcsMsgCount);
			}


			mTotalCount = SMSCount + MMSCount + RcsMsgCount;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mTotalCount;
	}
	
	/**
	 * Counts only G2Sms messages, without the permission check getCount makes; returns 0 if the
	 * query throws.
	 */
	public int getSMSCount() {
	    int ret = 0;
	    try {
	        ret = g2Sms.getPhoneMemCounts();
	        Logger.d(TAG, "SMS count: " + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
	    
	    return ret;
	}
	
	/**
	 * Queries the MMS store only when Util.isZenfone holds for the context; otherwise, or on an
	 * exception, returns 0.
	 */
	public int getMMSCount() {
	    int ret = 0;
	    try {
            if (Util.isZenfone(mContext)) {
                ret = mmsDao.getCount();
                Logger.d(TAG, "MMS count: " + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
	}

	//记录一下传送列表中的条目，并做为total count
	@Override
	public void setCount(int count) {
        // A count of 20 sends "0/20"; the written count restarts at 0, so progress from an earlier
        // pass is not carried over.
        mTotalCount = count;
        mWrittenCount = 0;
        mTask.sendMessageCountPercent("0/" + mTotalCount);
        
        // Clearing here, before any write, means every receive pass starts with empty record maps
        // for SMS, MMS and RCS alike.
        g2Sms.clearLocalRecordMap();
        mmsDao.clearLocalRecordMap();
        rcsMsgDao.clearLocalRecordMap();

		//all item written already!
		if (mTotalCount <= 0) {
			mTask.sendMessageDoneWithResult(0);
		}
	}

	/**
	 * Read-side calls go to G2Sms alone; the MMS and RCS stores are used here only for counts and
	 * writes.
	 */
	@Override
	public int initRead() {

		return g2Sms.InitRead();
	}
	
	@Override
	public int unInitRead() {
		return g2Sms.UnInitRead();
	}
	
	/**
	 * Fills a fresh JSONObject with G2Sms's next item; if it throws, the object is still returned,
	 * possibly empty or partly filled.
	 */
	@Override
	public JSONObject read(){
        JSONObject jsonObject =  new JSONObject();
        try {
			g2Sms.ReadItem(jsonObject);
			if(null == jsonObject || jsonObject.length() < 0){
				Logger.d(TAG, "read null == jsonObject || jsonObject.length() < 0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return jsonObject;
	}

	// Result states: 1 success, 2 fail, 4 exception
	@Override
	public byte write(byte[] data){
        byte resultState = 1;

        try {
            // An empty body counts as success: the task is told done with 0 and state 1 is
            // returned.
            if(null == data || data.length == 0) {
                mTask.sendMessageDoneWithResult(0);
                return resultState;
            }

            // The body's category must be 18; any other category ends the call with state 2 before
            // anything is written.
            TPCommandDataBody cmdBody = new TPCommandDataBody(data);
            // 18: JSON array data category
            if (cmdBody.mDataCategory != 18) {
                mTask.sendMessageDoneWithResult(1);
                Logger.w(TAG, "commandBody.mDataCategory != Const.DATA_CATEGORY_JSON_ARRAY, return");
                resultState = 2;
                mTask.sendMessageDoneWithResult(1);
                return resultState;
            }

            String jsonArrayString = new String(cmdBody.mData);
            JSONObject jsonObjectSet = new JSONObject(jsonArrayString);

            int result;
            // A body with "short_messages" is taken as SMS; any other body must carry
            // "multimedia_messages", or getJSONArray throws and the catch returns state 4. RCS
            // items arrive only through write(JSONObject).
            if (jsonObjectSet.has("short_messages")) {
                JSONArray jsonArray = jsonObjectSet.getJSONArray("short_messages");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A stop request ends the loop early but keeps state 1; items written so
                        // far stand and no done message is sent here.
                        if (mStopWrite) {
                            Logger.e(TAG, "mStopWrite == true, break");
                            break;
                        }
                        // Each protocol item is renamed to G2Sms's keys first; if a field is
                        // missing, the partly filled object from getG2SMSJson still goes to
                        // addNewItem.
                        JSONObject jsonObject = getG2SMSJson(jsonArray.getJSONObject(i));
                        result = g2Sms.addNewItem(jsonObject);
                        // The first nonzero result aborts the batch with state 2; earlier items
                        // stay written and counted.
                        if (result == 0) {
                        } else {
                            Logger.e(TAG, "g2Sms.addnewItem() fail! ");
                            resultState = 2;
                            mTask.sendMessageDoneWithResult(1);
                            return resultState;
                        }
                        mWrittenCount++;
                        // Cumulative across write calls because only setCount resets
                        // mWrittenCount, e.g. the 7th item of a 20-item pass sends "7/20".
                        mTask.sendMessageCountPercent(mWrittenCount + "/" + mTotalCount);
                    }
                }
            } else {
                JSONArray jsonArray = jsonObjectSet.getJSONArray("multimedia_messages");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (mStopWrite) {
                            Logger.e(TAG, "mStopWrite == true, break");
                            break;
                        }
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // MMS items go to the DAO unchanged, with no key conversion.
                        result = mmsDao.writeItem(jsonObject);
                        if (result == 0) {
                        } else {
                            Logger.e(TAG, "mmsDao.writeItem() fail! ");
                            resultState = 2;
                            mTask.sendMessageDoneWithResult(1);
                            return resultState;
                        }
                        mWrittenCount++;
                        mTask.sendMessageCountPercent(mWrittenCount + "/" + mTotalCount);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "write Exception: " + e.toString());
            resultState = 4;
            mTask.sendMessageDoneWithResult(1);
        }

        return resultState;
	}

    /**
     * Writes one item chosen by its "category": "sms" goes to G2Sms as given, with no getG2SMSJson
     * conversion, "mms" to the MMS store, and any value starting with "rcs" to the RCS store. It
     * sends no progress or done messages and leaves mWrittenCount alone. Returns 1 on success, 2
     * on a nonzero store result, or 4 if "category" is missing or a store throws.
     */
    public byte write(JSONObject commandBody){
        byte result = 1;
        try {
            String modulekey = commandBody.getString("category");

            // unknown categories are treated as written
            int writeResult = 0;
            if (modulekey.equals("sms")) {
                writeResult = g2Sms.addNewItem(commandBody);
            } else if (modulekey.equals("mms")) {
                writeResult = mmsDao.writeItem(commandBody);
            } else if (modulekey.startsWith("rcs")) {
                writeResult = rcsMsgDao.writeItem(commandBody);
            }

            if (writeResult != 0) {
                Logger.e(TAG, modulekey + " write fail! ");
                result = 2;
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "write Exception: " + e.toString());
            result = 4;
        }
        return result;
    }
	
	/**
	 * Renames protocol keys to G2Sms's: box_type becomes a remapped boxtype, unread becomes an
	 * inverted status, sender becomes telno, message becomes content, date becomes time, and
	 * locked is copied; every value is stored as a string. A missing or non-numeric field stops
	 * the copy there and returns the keys put so far, e.g. a missing "sender" leaves only boxtype
	 * and status.
	 */
	private JSONObject getG2SMSJson(JSONObject jsonObject){
		JSONObject g2SMSJsonObject = new JSONObject();
		try {
			int boxType = getG2SMSBoxType(Integer.valueOf(jsonObject.getString("box_type")).intValue());
			g2SMSJsonObject.put("boxtype", String.valueOf(boxType));
			int readStatus = getG2SMSReadStatus(Integer.valueOf(jsonObject.getString("unread")).intValue());
			g2SMSJsonObject.put("status", String.valueOf(readStatus));
			
			String telno = jsonObject.getString("sender");
			g2SMSJsonObject.put("telno", telno);
			String content = jsonObject.getString("message");
			g2SMSJsonObject.put("content", content);
			String time = jsonObject.getString("date");
			g2SMSJsonObject.put("time", time);
			g2SMSJsonObject.put("locked", jsonObject.getString("locked"));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "getProtocolJson Exception: " + e.toString());
		}
		
		return g2SMSJsonObject;
	}

	/**
	 * Unknown Android types fall back to protocol inbox 1; e.g. Android 3 (draft) becomes 4 and
	 * Android 4 (outbox) becomes 3, while inbox and sent keep 1 and 2.
	 */
	private int getG2SMSBoxType(int type){
		int boxType = PROTOCOL_MESSAGE_TYPE_INBOX;
		switch (type) {
			case ANDROID_MESSAGE_TYPE_INBOX: {
				boxType = PROTOCOL_MESSAGE_TYPE_INBOX;
				break;
			}
			case ANDROID_MESSAGE_TYPE_SENT: {
				boxType = PROTOCOL_MESSAGE_TYPE_SENT;
				break;
			}
			case ANDROID_MESSAGE_TYPE_DRAFT: {
				boxType = PROTOCOL_MESSAGE_TYPE_DRAFT;
				break;
			}
			case ANDROID_MESSAGE_TYPE_OUTBOX: {
				boxType = PROTOCOL_MESSAGE_TYPE_OUTBOX;
				break;
			}
			default: {
				break;
			}
		}

		return boxType;
	}

	/**
	 * Takes the "unread" flag: 0 maps to read, and any nonzero input, not just 1, to unread.
	 */
	private int getG2SMSReadStatus(int status){
		int readStatus = PROTOCOL_MESSAGE_STATUS_UNREAD;
		if(status == 0){
			readStatus = PROTOCOL_MESSAGE_STATUS_READ;
		}else{
			readStatus = PROTOCOL_MESSAGE_STATUS_UNREAD;
		}

		return readStatus;
	}
}
