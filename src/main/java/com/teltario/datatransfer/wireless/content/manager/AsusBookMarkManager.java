/*
 * Reads bookmarks through AsusBrowserBookMarkDAO for sending. setCount does nothing, write returns
 * 1 without looking at its data, and getModuleInfo returns a blank ModuleInfo without using iMM.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;

import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.dao.AsusBrowserBookMarkDAO;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import org.json.JSONObject;

public class AsusBookMarkManager extends BaseContentManager {
    public static final String TAG = "BookMarkManager";

    public AsusBookMarkManager(Context context) {
        this.mContext = context;
        mDao = new AsusBrowserBookMarkDAO(this.mContext.getContentResolver(), mContext);
    }

    public AsusBookMarkManager(Context context, Task task) {
        this.mContext = context;
        this.mTask = task;
        mDao = new AsusBrowserBookMarkDAO(this.mContext.getContentResolver(), mContext);
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public ModuleInfo getModuleInfo(final InterfaceModuleManager iMM) {
        return new ModuleInfo();
    }

    /**
     * The count is not stored in mTotalCount, and a DAO exception gives 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        try {
            count = mDao.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public void setCount(int count) {}

    @Override
    public int initRead() {
        return mDao.initRead();
    }

    @Override
    public int unInitRead() {
        return mDao.unInitRead();
    }

    /**
     * Hands a fresh JSONObject to the DAO to fill with its current item. On an exception the trace
     * is printed and the object is returned as it stands.
     */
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

    @Override
    public byte write(byte[] data) {
        return 1;
    }
}
