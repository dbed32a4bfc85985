/*
 * Moves multimedia messages between the MMSDAO store and the transfer protocol. On the sending
 * side, initRead, repeated read calls and unInitRead pull items from the DAO as JSON, while
 * getCount and getModuleInfo report the item total. On the receiving side, setCount sets the total
 * and resets the written count that write's progress strings use, so it comes before write. Each
 * write call then decodes a data body, makes this app the default SMS app where Utils.hasKitKat()
 * holds, stores each message through the DAO, and reports "written/total" progress and a done
 * result through mTask.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.EstimatedTimeUtil;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.dao.MMSDAO;
import com.teltario.datatransfer.wireless.defaultsmsapp.Utils;
import com.teltario.datatransfer.wireless.protocol.TPCommandDataBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMSManager extends BaseContentManager {
    public static final String TAG = "MMSManager";
    
    public MMSManager(Context context) {
        super();
        mContext = context;
        mDao = new MMSDAO(mContext);
    }
    
    /**
     * Only this constructor assigns mTask, which setCount and write use for progress and results.
     */
    public MMSManager(Context context, Task task){
        super();
        mContext = context;
        mTask = task;
        mDao = new MMSDAO(mContext);
    }
    
    public boolean isSupport() {
        return true;
    }
    
    @Override
    public int initRead(){
        return mDao.initRead();
    }
    
    public int unInitRead(){
        return mDao.unInitRead();
    }
    
    /**
     * Builds the entry with module type 22, the current item count (getCount also updates
     * mTotalCount), a localized name and a time estimate; a non-null callback receives the same
     * object that is returned.
     */
    public ModuleInfo getModuleInfo(InterfaceModuleManager callBack)
    {
        ModuleInfo moduleInfo = new ModuleInfo();

        // 22: MMS module
        moduleInfo.setModuleType(22);
        moduleInfo.setItemCount(getCount());
        moduleInfo.setModuleName(mContext.getResources().getString(Util.getModuleDisplayNameRsID(moduleInfo.getModuleType())));
        moduleInfo.setRunnableClassName("MMSRunnable");
        moduleInfo.setLeftTime(EstimatedTimeUtil.getEstimatedTime(moduleInfo.getModuleType(), moduleInfo.getItemCount(), moduleInfo.getDataSize()));

        if (null != callBack)
            callBack.addOneModule(moduleInfo);

        return moduleInfo;
    }
    
    /**
     * Returns 0 if the DAO throws, leaving mTotalCount at its previous value; otherwise both hold
     * the DAO count.
     */
    public int getCount(){
        int resultCount = 0;
        try{
            resultCount = mDao.getCount();
            mTotalCount = resultCount;
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return resultCount;
    }
    
    /**
     * Starts a receive pass: e.g. a count of 12 sends "0/12"; a count of 0 or less reports done
     * with result 0 right away, since nothing will be written.
     */
    public void setCount(int count){
        Logger.d(TAG, "setCount" + count);
        mTotalCount = count;
        mWrittenCount = 0;
        String  countPercentStrig = "0/" + String.valueOf(mTotalCount);
        mTask.sendMessageCountPercent(countPercentStrig);
        
        //all item written already!
        if (mTotalCount <= 0) {
            mTask.sendMessageDoneWithResult(0);
        }
    }
    
    /**
     * Fills a fresh JSONObject with the DAO's next item; if the DAO throws, the object is still
     * returned, possibly empty or partly filled.
     */
    public JSONObject read(){
        JSONObject jsonObject = new JSONObject();
        try {
            mDao.readItem(jsonObject);
            if (null == jsonObject || jsonObject.length() < 0) {
                Logger.d(TAG, "read null == jsonObject || jsonObject.length() < 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    // Result states: 1 success, 2 fail, 4 exception, 5 not the default SMS app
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
            // any message is touched.
            TPCommandDataBody cmdBody = new TPCommandDataBody(data);
            // 18: JSON array data category
            if (cmdBody.mDataCategory != 18) {
                mTask.sendMessageDoneWithResult(1);
                Logger.w(TAG, "cmdBody.mDataCategory != Const.DATA_CATEGORY_JSON_ARRAY, return");
                resultState = 2;
                mTask.sendMessageDoneWithResult(1);
                return resultState;
            }
            
            // On these devices only the default SMS app may write to the message store, so failing
            // to become it returns 5 without writing anything.
            if (Utils.hasKitKat()) {
                if (!setAsDefaultSmsApp()) {
                    mTask.sendMessageDoneWithResult(1);
                    return 5;
                }
                Utils.beginToTransferSms(TAG);
                Utils.removeSmsNotification(AppContext.getContext());
            }

            int result;
            String jsonArrayString = new String(cmdBody.mData);
            JSONObject jsonObject = new JSONObject(jsonArrayString);
            // Only the "multimedia_messages" array is read; if that key is missing, getJSONArray
            // throws and the catch returns state 4.
            JSONArray jsonArray = jsonObject.getJSONArray("multimedia_messages");
            if(jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A stop request ends the loop early but keeps state 1; items written so far
                    // stand and no done message is sent here.
                    if (mStopWrite) {
                        Logger.e(TAG, "mStopWrite == true, break");
                        break;
                    }
                    JSONObject subJsonObject = jsonArray.getJSONObject(i);
                    result = mDao.writeItem(subJsonObject);
                    // The first nonzero DAO result aborts the batch with state 2; earlier items in
                    // the batch stay written and counted.
                    if(result != 0){
                        resultState = 2;
                        mTask.sendMessageDoneWithResult(1);
                        return resultState;
                    }
                    mWrittenCount++;
                    // Progress is cumulative across write calls because only setCount resets
                    // mWrittenCount, e.g. the 3rd item of a 10-item pass sends "3/10".
                    String  countPercentStrig = String.valueOf(mWrittenCount) + "/" + String.valueOf(mTotalCount);
                    mTask.sendMessageCountPercent(countPercentStrig);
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
     * Returns at once if already default, without saving the original package; otherwise saves the
     * current default, requests the switch, polls until it takes effect, and lets a final check
     * decide the result.
     */
    private boolean setAsDefaultSmsApp() {
        boolean ret = Utils.isDefaultSmsApp(AppContext.getContext());
        if (ret) return ret;
        Utils.saveOriginalSmsAppPackage(AppContext.getContext());
        Utils.setDefaultSmsApp(AppContext.getContext());

        int waitMillis = 100;
        int retryCnt = 0;
        int maxRetryCnt = 100;
        // retryCnt++ runs only while the app is still not default, because && short-circuits; the
        // test passes for counts 0 through 99, so the loop sleeps at most 100 times of 100 ms,
        // about 10 seconds.
        while (!Utils.isDefaultSmsApp(AppContext.getContext()) && retryCnt++ < maxRetryCnt) {
            try {
                Thread.sleep(waitMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ret = Utils.isDefaultSmsApp(AppContext.getContext());
        Logger.i(TAG, "exit setAsDefaultSmsApp, return " + ret);

        return ret;
    }
    
}
