/*
 * Wraps RcsMsgDAO for the sending side: initRead, repeated read calls and unInitRead go straight
 * to the DAO, and getCount and getModuleInfo report the DAO's item total. getModuleInfo fills the
 * entry with module type 22 and the "MMSRunnable" class name, the same values MMSManager uses.
 * setCount resets the progress shown through mTask and signals completion when there is nothing to
 * receive.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;

import com.teltario.datatransfer.wireless.EstimatedTimeUtil;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.dao.RcsMsgDAO;
import com.teltario.datatransfer.wireless.defaultsmsapp.Utils;
import com.quanonix.adtres.Logger;

import org.json.JSONObject;

public class RcsMsgManager extends BaseContentManager {
    public static final String TAG = "RcsMsgManager";

    /**
     * The only constructor; it creates the DAO from the context and takes no Task.
     */
    public RcsMsgManager(Context context) {
        super();
        mContext = context;
        mDao = new RcsMsgDAO(mContext);
    }

    public boolean isSupport() {
        return true;
    }

    @Override
    public int initRead() {
        return mDao.initRead();
    }

    public int unInitRead() {
        return mDao.unInitRead();
    }

    /**
     * Builds the entry from the current count (getCount also updates mTotalCount), a localized
     * name and a time estimate; a non-null callback receives the same object that is returned.
     */
    public ModuleInfo getModuleInfo(InterfaceModuleManager callBack) {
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
    public int getCount() {
        int resultCount = 0;
        try {
            resultCount = mDao.getCount();
            mTotalCount = resultCount;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultCount;
    }

    /**
     * Resets progress for a receive pass, e.g. a count of 5 sends "0/5"; a count of 0 or less
     * reports done with result 0 at once.
     */
    public void setCount(int count) {
        Logger.d(TAG, "setCount" + count);
        mTotalCount = count;
        mWrittenCount = 0;

        mTask.sendMessageCountPercent("0/" + mTotalCount);

        //all item written already!
        if (mTotalCount <= 0) {
            mTask.sendMessageDoneWithResult(0);
        }
    }

    /**
     * Fills a fresh JSONObject with the DAO's next item; if the DAO throws, the object is still
     * returned, possibly empty or partly filled.
     */
    public JSONObject read() {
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

    @Override
    public byte write(byte[] data) {
        byte resultState = 1;

        return resultState;
    }

    private boolean setAsDefaultSmsApp() {
        boolean ret = Utils.isDefaultSmsApp(mContext);
        if (ret) return ret;
        Utils.saveOriginalSmsAppPackage(mContext);
        Utils.setDefaultSmsApp(mContext);

        int waitMillis = 100;
        int retryCnt = 0;
        int maxRetryCnt = 100;
        while (!Utils.isDefaultSmsApp(mContext) && retryCnt++ < maxRetryCnt) {
            try {
                Thread.sleep(waitMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ret = Utils.isDefaultSmsApp(mContext);
        Logger.d(TAG, "exit setAsDefaultSmsApp, return " + ret);

        return ret;
    }
}
