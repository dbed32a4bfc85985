/*
 * Transfers browser bookmarks, counting and reading through a BookMarkDAO, and adds the count from
 * an AsusBrowserBookMarkDAO. isSupport decides whether the module is offered, based on the region
 * SKU, the version of the package in PACKAGE_CHROME, target mode and whether this app is a system
 * app. For receiving, setCount resets the progress counters. Then write, or writeItem, parses an
 * object whose "bookmarks" array is stored item by item through mDao, with "written/total" sent to
 * mTask.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.dao.AsusBrowserBookMarkDAO;
import com.teltario.datatransfer.wireless.content.dao.BookMarkDAO;
import com.teltario.datatransfer.wireless.protocol.TPCommandDataBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.galmezo.pim.G2BookMark;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookMarkManager extends BaseContentManager {
    public static final String TAG = "BookMarkManager";
    public static final String PACKAGE_CHROME = "com.android.chrome";

    private G2BookMark g2BookMark = null;
    /**
     * Used only to add to the total in getCount; reads and writes go through mDao alone.
     */
    private AsusBrowserBookMarkDAO asusBrowserBookMarkDAO = null;

    public BookMarkManager(Context context, Task task) {
        this.mContext = context;
        this.mTask = task;

        mDao = new BookMarkDAO(this.mContext.getContentResolver());
        g2BookMark = new G2BookMark(this.mContext);
        asusBrowserBookMarkDAO = new AsusBrowserBookMarkDAO(this.mContext.getContentResolver(), mContext);
    }

    /**
     * Leaves mTask null, while setCount, write and writeItem send progress through mTask, so those
     * calls need the other constructor.
     */
    public BookMarkManager(Context context) {
        this.mContext = context;

        mDao = new BookMarkDAO(this.mContext.getContentResolver());
        g2BookMark = new G2BookMark(this.mContext);
        asusBrowserBookMarkDAO = new AsusBrowserBookMarkDAO(this.mContext.getContentResolver(), mContext);
    }

    /**
     * The checks run in order. A CN SKU returns false first. Then a PACKAGE_CHROME version whose
     * leading number is 91 or more returns false. Only after both does the mode decide.
     */
    @Override
    public boolean isSupport() {
        if (Utilities.isSKU_CN(mContext)) {
            return false;
        }

        AppManager appManager = new AppManager(mContext);
        String versionName = appManager.getPackageVersionName(PACKAGE_CHROME);

        Logger.d(TAG, "versionName Of PACKAGE_CHROME: " + versionName);
        boolean supported = false;

        // Chrome 91 and later is not supported
        if (!StringUtils.isEmpty(versionName)) {
            // Example: "90.0.4430.91" splits to leading "90" and passes, while "91.0.1" returns
            // false. A non-numeric leading part makes parseInt throw NumberFormatException out of
            // this method.
            String[] vCode = versionName.split("\\.");
            if (vCode.length > 0 && Integer.parseInt(vCode[0]) >= 91) {
                return false;
            }
        }

        // In target mode the package must also be installed and Util.isZenfone must hold, besides
        // this app being a system app. Otherwise being a system app is enough.
        if (AppContext.isTargetMode()) {
            supported = appManager.isPackageInstalled(PACKAGE_CHROME)
                    && Util.isZenfone(mContext)
                    && Util.isSystemApp(mContext, mContext.getPackageName());
        } else {
            supported = Util.isSystemApp(mContext, mContext.getPackageName());
        }

        return supported;
    }

    /**
     * Only a non-null iMM triggers getCount, the size estimate from Util.getDBContentSize,
     * setDataReady and registration. With null, the result carries just type, name and runnable
     * class.
     */
    public ModuleInfo getModuleInfo(final InterfaceModuleManager iMM) {
        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.setModuleType(4);
        moduleInfo.setModuleName(
                mContext.getResources()
                        .getString(Util.getModuleDisplayNameRsID(moduleInfo.getModuleType())));
        moduleInfo.setRunnableClassName("BookMarkRunnable");
        if (null != iMM) {
            moduleInfo.setItemCount(getCount());
            moduleInfo.setDataSize(Util.getDBContentSize(moduleInfo.getModuleType(), moduleInfo.getItemCount()));
            moduleInfo.setDataReady(true);
            iMM.addOneModule(moduleInfo);
        }
        return moduleInfo;
    }

    /**
     * Sums both DAOs. If the second throws after the first succeeded, the first count is still
     * returned. The permission check is only logged.
     */
    public int getCount() {
        int count = 0;
        try {
            Logger.d(TAG, "hasPerm [" + "com.android.chrome.permission.READ_WRITE_BOOKMARK_FOLDERS" + "] ? "
                    + Util.checkPermission(mContext, "com.android.chrome.permission.READ_WRITE_BOOKMARK_FOLDERS"));

            count = mDao.getCount();
            count += asusBrowserBookMarkDAO.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Counts through mDao alone, leaving out the AsusBrowserBookMarkDAO total that getCount adds.
     */
    public int getDefaultBrowserBookmarkCount() {
        int count = 0;
        try {
            Logger.d(TAG, "hasPerm [" + "com.android.chrome.permission.READ_WRITE_BOOKMARK_FOLDERS" + "] ? "
                    + Util.checkPermission(mContext, "com.android.chrome.permission.READ_WRITE_BOOKMARK_FOLDERS"));

            count = mDao.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public int initRead() {
        return mDao.initRead();
    }

    @Override
    public int unInitRead() {
        return mDao.unInitRead();
    }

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
     * A count of zero or less ends the task at once with result 0. The permission check is only
     * logged.
     */
    @Override
    public void setCount(int count) {
        Logger.d(TAG, "hasPerm [" + "com.android.chrome.permission.READ_WRITE_BOOKMARK_FOLDERS" + "] ? "
                + Util.checkPermission(mContext, "com.android.chrome.permission.READ_WRITE_BOOKMARK_FOLDERS"));

        this.mTotalCount = count;
        this.mWrittenCount = 0;

        this.mTask.sendMessageCountPercent("" + this.mWrittenCount + "/" + this.mTotalCount);

        if (count <= 0) {
            this.mTask.sendMessageDoneWithResult(0);
        }
    }

    /**
     * Returns 1 for an empty payload, an empty array, a stop request or full success. Returns 2
     * for a category other than 18 or a rejected item, and 4 on a parse or DAO exception. Only the
     * empty payload sends done with result 0.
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
                Logger.d(TAG, "cmdBody.mDataCategory != Const.DATA_CATEGORY_JSON_ARRAY, return");
                mTask.sendMessageDoneWithResult(1);
                return 2;
            } else {
                // Decodes with the platform default charset. A missing "bookmarks" array makes
                // getJSONArray throw into the catch, which gives 4.
                String str = new String(cmdBody.mData);
                JSONObject jsonObject = new JSONObject(str);
                JSONArray jsonArray = jsonObject.getJSONArray("bookmarks");
                if (jsonArray == null || jsonArray.length() <= 0) {
                    return result;
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        if (mStopWrite) {
                            Logger.e(TAG, "mStopWrite == true, break");
                            break;
                        }

                        JSONObject jo = jsonArray.getJSONObject(i);

                        // The first failure stops the loop with earlier items kept. Example: with
                        // mTotalCount 10 and index 3 failing, progress was last sent as 3/10.
                        if (0 != mDao.writeItem(jo)) {
                            mTask.sendMessageDoneWithResult(1);
                            return 2;
                        } else {
                            mWrittenCount++;
                            mTask.sendMessageCountPercent(
                                    String.valueOf(mWrittenCount) + "/" + String.valueOf(mTotalCount));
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

    /**
     * Takes JSON text instead of a command body and answers with a boolean. Null or empty text,
     * completion, or a stop request give true. An empty array, a rejected item or an exception
     * give false. None of these outcomes sends done to mTask.
     */
    public boolean writeItem(String bookMark) {
        boolean result = false;
        try {
            if (bookMark != null && !bookMark.isEmpty()) {
                JSONObject jsonObject = new JSONObject(bookMark);
                JSONArray jsonArray = jsonObject.getJSONArray("bookmarks");
                if (jsonArray == null || jsonArray.length() <= 0) {
                    return result;
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        if (mStopWrite) {
                            Logger.e(TAG, "mStopWrite == true, break");
                            break;
                        }

                        JSONObject jo = jsonArray.getJSONObject(i);
                        if (0 != mDao.writeItem(jo)) {
                            return false;
                        } else {
                            mWrittenCount++;
                            mTask.sendMessageCountPercent(
                                    String.valueOf(mWrittenCount) + "/" + String.valueOf(mTotalCount));
                        }
                    }
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "write Exception: " + e.toString());
        }
        return result;
    }
}
