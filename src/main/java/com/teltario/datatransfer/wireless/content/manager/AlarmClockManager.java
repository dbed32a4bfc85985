/*
 * Moves alarm-clock records between the device and a transfer task through an AlarmClockDAO built
 * on the context's content resolver. For sending, initRead, read and unInitRead wrap the DAO's
 * reading calls, and getCount caches the DAO count in mTotalCount. For receiving, setCount comes
 * first to reset mWrittenCount and report "0/total". Then write decodes each incoming command
 * body, stores its records one by one and reports "written/total" progress through mTask.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;

import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.dao.AlarmClockDAO;
import com.teltario.datatransfer.wireless.protocol.TPCommandDataBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmClockManager extends BaseContentManager {

    public static final String TAG = "AlarmClockManager";

    public AlarmClockManager(final Context context, final Task task) {
        this.mContext = context;
        this.mTask = task;

        mDao = new AlarmClockDAO(this.mContext.getContentResolver());
    }

    /**
     * Leaves mTask null, while setCount and write both send messages through mTask, so those two
     * calls need the other constructor.
     */
    public AlarmClockManager(final Context context) {
        this.mContext = context;

        mDao = new AlarmClockDAO(this.mContext.getContentResolver());
    }

    public boolean isSupport() {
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

    /**
     * The item count is filled in for every call, and getCount refreshes mTotalCount as a side
     * effect. The module is registered with iMM only when iMM is not null.
     */
    public ModuleInfo getModuleInfo(final InterfaceModuleManager iMM) {
        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.setModuleType(23);
        moduleInfo.setItemCount(getCount());
        moduleInfo.setModuleName(
                mContext.getResources()
                        .getString(Util.getModuleDisplayNameRsID(moduleInfo.getModuleType())));
        moduleInfo.setRunnableClassName("AlarmClockRunnable");
        if (null != iMM) {
            iMM.addOneModule(moduleInfo);
        }
        return moduleInfo;
    }

    /**
     * A DAO exception gives 0 and leaves mTotalCount at its previous value.
     */
    public int getCount() {
        int count = 0;
        try {
            count = mDao.getCount();
            mTotalCount = count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public void setCount(int count) {
        this.mTotalCount = count;
        this.mWrittenCount = 0;
        this.mTask.sendMessageCountPercent("" + this.mWrittenCount + "/" + this.mTotalCount);

        // A count of zero or less ends the task at once with result 0. A positive count leaves the
        // task open for write.
        if (count <= 0) {
            this.mTask.sendMessageDoneWithResult(0);
        }
    }

    @Override
    public JSONObject read() {

        JSONObject jsonObject = new JSONObject();

        try {
            mDao.readItem(jsonObject);
            if (jsonObject == null || jsonObject.length() < 0) {
                Logger.d(TAG, "read null == jsonObject || jsonObject.length() < 0");
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Returns 1 for an empty payload, an empty array, a stop request or full success. Returns 2
     * when the category is not 18 or the DAO rejects an item, and 4 when parsing or the DAO
     * throws. Only the empty-payload path signals done with result 0 here.
     */
    @Override
    public byte write(byte[] data) {

        byte result = 1;

        try {
            if (data == null || data.length == 0) {
                mTask.sendMessageDoneWithResult(0);
                return result;
            }

            TPCommandDataBody cmdBody = new TPCommandDataBody(data);
            if (cmdBody.mDataCategory != 18) {
                mTask.sendMessageDoneWithResult(1);
                mTask.sendMessageDoneWithResult(1);
                return 2;
            } else {

                // Decodes the bytes with the platform default charset. The text must be an object
                // whose "alarmclock" key holds an array; otherwise getJSONArray throws into the
                // catch and 4 is returned.
                String str = new String(cmdBody.mData);
                JSONObject jsonObject = new JSONObject(str);
                JSONArray jsonArray = jsonObject.getJSONArray("alarmclock");

                if (jsonArray == null || jsonArray.length() <= 0) {
                    return result;
                } else {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        if (mStopWrite) {
                            Logger.w(TAG, "mStopWrite == true, break");
                            break;
                        }

                        JSONObject jo = jsonArray.getJSONObject(i);
                        // A nonzero writeItem result aborts the rest of the array, and earlier
                        // items stay written. Example: with mTotalCount 5 and the third item
                        // failing, progress last read 2/5 when 2 is returned.
                        if (0 != mDao.writeItem(jo)) {
                            mTask.sendMessageDoneWithResult(1);
                            return 2;
                        } else {
                            mWrittenCount++;
                            mTask.sendMessageCountPercent(
                                    "" + this.mWrittenCount + "/" + this.mTotalCount);
                        }
                    }
                }
            }

            result = 1;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "write Exception: " + e.toString());
            mTask.sendMessageDoneWithResult(1);
            result = 4;
        }

        return result;
    }

}
