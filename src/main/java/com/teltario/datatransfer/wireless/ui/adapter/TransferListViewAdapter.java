/*
 * Drives a RecyclerView list of transfer progress rows: one row per content module, plus one
 * merged row for all chosen file sub-types and one for all chosen system-settings modules.
 * initData, or initFileData on the file-only page, fills mGroupViewDataList with GroupViewData
 * records. Transfer events then call the updateUI_ methods, which find the row by content type,
 * rewrite its status text, progress and result icon id, and notify that position. getView renders
 * each record from mTransferResultResId, where -1 is the initial state, 0 is running, and the done
 * or important drawable id is a final result; the first final render is animated once. Fail counts
 * and completion checks come from the static TransferStatus and AppContext state, and every update
 * method searches the list, so it must be built before any update arrives.
 */
package com.teltario.datatransfer.wireless.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.tunnel.impl.TunnelApp;
import com.teltario.datatransfer.wireless.ui.status.TransferStatus;
import com.teltario.datatransfer.wireless.ui.status.TransferStatusInfo;
import com.quanonix.adtres.AnimalCallBack;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransferListViewAdapter extends RecyclerView.Adapter<TransferListViewAdapter.ViewHolder> {
    /**
     * Receives row clicks; set through setOnItemClickListener and may stay null, in which case
     * taps on a row do nothing.
     */
    private OnItemClickListener listener;

    private static final String TAG = "TransferListViewAdapter";
    /**
     * Read by getView and getFailText. While it is false, with install permission and in working
     * mode 1 or 3, the application row keeps its spinner and shows the restoring text instead of a
     * fail count.
     */
    private boolean mInstallCompleted = false;
    /**
     * Computed once in the constructor, so a permission granted or revoked later is not seen by
     * this adapter; it feeds the same application-row condition as mInstallCompleted.
     */
    private boolean mHasSystemPermission = false;
    private Context mContext = null;
    private Handler mUIHandler = null;
    /**
     * When true, row icons are hidden. updateUI_ResultImage and
     * updateUI_ProgressSameAsCountPercent then skip writing to TransferStatus, and
     * updateUI_DeviceDisconnected skips TransferStatus.setAllFail.
     */
    private boolean mFileModule = false;
    private boolean mSettingsModule = false;
    private int mMaxFileType = -1;
    private int mMaxSeetingsType = -1;
    /**
     * Synthetic content types for the two merged rows. A module accepted by the file sub-page
     * check or the system-settings check reports into one of these rows instead of getting its
     * own.
     */
    private static final int CONTENT_TYPE_FILES = 8888;
    private static final int CONTENT_TYPE_SYSTEM_SETTINGS = 8889;
    /**
     * Rows in display order; an index in this list is the adapter position used by
     * notifyItemChanged, onBindViewHolder and the position-based queries.
     */
    private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<TransferListViewAdapter.GroupViewData>();
    /**
     * The same records keyed by content type; a duplicate type replaces the earlier map entry
     * while the list keeps both rows.
     */
    private Map<Integer, GroupViewData> mContentType_ViewHolderDataMap = new HashMap<Integer, TransferListViewAdapter.GroupViewData>();
    /**
     * Ensure that initData creates at most one merged files row and one merged settings row. They
     * are never reset, so a second initData call on the same adapter adds no new merged rows.
     */
    private boolean bHasStorageData = false;
    private boolean bHasSystemSettings = false;
    /**
     * Number of chosen file sub-modules counted in initData and never reset;
     * updateUI_FilesSubStatus compares TransferStatus' completed count with it to choose between
     * done and important.
     */
    private int fileModuleCount = 0;
    private Map<Integer, View> mMapView = new HashMap<>();
    /**
     * Gates notifyData only; the updateUI_ methods and updateUI_DeviceDisconnected notify
     * regardless of this flag.
     */
    private boolean mCanNotify = true;
    /**
     * Circle percentage of the last row refreshed by updateUI_ProgressSameAsCountPercent;
     * updateUI_ResultImage resets it to 0 on every call.
     */
    public int nCurrentProgress = 0;

    /**
     * The context serves all string, color, drawable and layout lookups. The install-packages
     * permission is checked only here, so its result is fixed for the adapter's lifetime.
     */
    public TransferListViewAdapter(Context context, Handler uiHandler) {
        super();
        mContext = context;
        mUIHandler = uiHandler;
        mHasSystemPermission = Util
                .checkPermission(context, "android.permission.INSTALL_PACKAGES");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setFileModule(boolean isFileModule) {
        mFileModule = isFileModule;
    }

    public void setMaxFileType(int type) {
        mMaxFileType = type;
    }

    public void setMaxSettingsType(int type) {
        mMaxSeetingsType = type;
    }

    //---------------------------------------------------------------
    // 初始化ListView的数据
    // 功能：将前台frame传递过来的ModuleInfo转换并保存成GroupViewData
    //      存放在mGroupViewDataList中
    //---------------------------------------------------------------
    public void initData(Map modulelist, int maxItemType) {
        // Walks slots 0 through maxItemType. Slots below 16 are mapped to a module type by
        // Util.getDisplayModuleByOrder, and a result of -1 skips the slot; higher slots are used
        // as the type directly, so row order follows that display order. Chosen file sub-modules
        // and chosen settings modules only add to the totals and, the first time, add a merged
        // row. Every other module found in modulelist gets its own row, whether chosen or not. The
        // merged rows get their final counts and text in the two passes after the loop.
        String initCountPercent = Util.getTransferStatusInit(mContext);

        int type = 0;
        int totalFile = 0;
        long totalfilesize = 0;
        int settingTemp = 0;
        for (int i = 0; i <= maxItemType; i++) {
            if (i < 16) {
                type = Util.getDisplayModuleByOrder(i);
                if (type == -1) {
                    continue;
                }
            } else {
                type = i;
            }
            // A slot with no entry in modulelist produces no row; the map is looked up by the
            // mapped type, not by the slot number.
            ModuleInfo item = (ModuleInfo) modulelist.get(type);
            if (item == null) {
                continue;
            }
            // A file sub-type module never gets its own row, chosen or not; the continue skips the
            // generic row built below.
            if (Util.isFilesSubPageType(item.getModuleType())) {
                if (item.isChoose()) {
                    totalFile += item.getItemCount();
                    totalfilesize += item.getDataSize();
                    fileModuleCount++;
                    // The merged row is inserted where the first chosen file module would have
                    // been. Its count is partial at this point and is overwritten by the pass
                    // after the loop.
                    if (!bHasStorageData) {
                        bHasStorageData = true;
                        GroupViewData storagedata = new GroupViewData();
                        storagedata.mContentType = CONTENT_TYPE_FILES;//Get storage module contentType
                        storagedata.mContentName = mContext.getString(R.string.storage_data);
                        storagedata.mTotalCount = totalFile;
                        mGroupViewDataList.add(storagedata);
                        mContentType_ViewHolderDataMap.put(storagedata.mContentType, storagedata);
                    }
                }
                continue;
            }
            if (Util.isSystemSettingsModule(item.getModuleType())) {
                if (item.isChoose()) {
                    settingTemp++;
                    if (!bHasSystemSettings) {
                        bHasSystemSettings = true;
                        GroupViewData settings = new GroupViewData();
                        settings.mContentType = CONTENT_TYPE_SYSTEM_SETTINGS;//Get system settings module contentType
                        settings.mContentName = mContext.getString(R.string.system_app_settings_name);
                        // The count set here is replaced with settingTemp by the settings pass
                        // after the loop.
                        settings.mTotalCount = totalFile;
                        mGroupViewDataList.add(settings);
                        mContentType_ViewHolderDataMap.put(settings.mContentType, settings);
                    }
                }
                continue;
            }
            GroupViewData vh = new GroupViewData();
            vh.mContentType = item.getModuleType(); // 内容类型
            // mContentSize is filled only in working mode 2. The size used for progress and for
            // the finished size text is always the module's data size.
            if (AppContext.workingMode == 2) {
                vh.mContentSize = item.getDataSize();
            } else {
                vh.mContentSize = 0;
            }
            vh.mContentTotalSizeForCalProgress = item.getDataSize();
            vh.mFormatStrSize = item.getFormatStrSize();
            vh.mTotalCount = item.getItemCount();
            // A tunnel-app module takes its name from AppContext.tunnelAppMap when the package is
            // registered there, and otherwise from the module's own name.
            if (Util.isTunnelAppModule(item.getModuleType())) {
                TunnelApp tunnelApp = AppContext.tunnelAppMap.get(item.getTunnelAppPackageName());
                if (tunnelApp != null) {
                    vh.mContentName = tunnelApp.appDisplayName;

                } else {
                    vh.mContentName = item.getModuleName();
                }
            } else if (Util.isZenUIAppModule(item.getModuleType())) {
                // The name comes from a lookup on the first sub-item's package. With an empty
                // sub-item list mContentName stays null, and the row shows no name.
                if (item.getSubItemList().size() > 0) {
                    AppInfo sub = (AppInfo) item.getSubItemList().get(0);
                    vh.mContentName = Util.getZenUIAppNameFromAppDataInfoMap(mContext, sub.getPackageName(), item.getModuleName());
                }
            } else {
                vh.mContentName = mContext.getResources().getString(
                        Util.getModuleDisplayNameRsID(item.getModuleType()));// 内容名称
            }
            // For the application row, the count becomes the number of entries in TransferStatus'
            // app status collection instead of the module's item count.
            if (item.getModuleType() == Const.ContentType.APPLICATION) {
                vh.mTotalCount = TransferStatus.mAppTransferStatus.size();
            }
            // For this branch an empty sub-item list falls back to the module's description.
            if (Util.isZenUIAppModule(item.getModuleType())) {
                if (item.getSubItemList().size() > 0) {
                    AppInfo temp = (AppInfo) item.getSubItemList().get(0);
                    vh.mCountPercent = Util.getZenUIAppDescriptionFromAppDataInfoMap(mContext, temp.getPackageName(), item.getDescription());
                } else {
                    vh.mCountPercent = item.getDescription();
                }
            } else if (Util.isTunnelAppModule(item.getModuleType())) {
                TunnelApp tunnelApp = AppContext.tunnelAppMap.get(item.getTunnelAppPackageName());
                if (tunnelApp != null) {
                    vh.mCountPercent = tunnelApp.appDescription;

                } else {
                    vh.mCountPercent = item.getDescription();
                }
            } else {
                // Example: with 5 items the text is the init status prefix, then "0/", then the
                // items_r string for 5. A count of 0 or 1 uses the item_r string instead.
                if (vh.mTotalCount > 1) {
                    vh.mCountPercent = initCountPercent
                            + "0/"
                            + mContext.getString(R.string.items_r, vh.mTotalCount);
                } else {
                    vh.mCountPercent = initCountPercent
                            + "0/"
                            + mContext.getString(R.string.item_r, vh.mTotalCount);
                }
            }
            mGroupViewDataList.add(vh);
            mContentType_ViewHolderDataMap.put(vh.mContentType, vh);
        }
        // Files pass: the merged row gets totals summed over all chosen file sub-modules. Example:
        // two sub-modules with 3 and 4 items and 10 and 20 bytes give a count of 7 and a size of
        // 30 bytes, so the items_r string is used. Unlike ordinary rows, mContentSize is set here
        // in every working mode.
        for (int i = 0; i < mGroupViewDataList.size(); ++i) {
            GroupViewData vh = mGroupViewDataList.get(i);
            if (vh.mContentType == CONTENT_TYPE_FILES) {
                vh.mTotalCount = totalFile;
                vh.mContentSize = totalfilesize;
                vh.mContentTotalSizeForCalProgress = totalfilesize;
                if (totalFile > 1) {
                    vh.mCountPercent = initCountPercent
                            + "0/"
                            + mContext.getString(R.string.items_r, totalFile);
                } else {
                    vh.mCountPercent = initCountPercent
                            + "0/"
                            + mContext.getString(R.string.item_r, totalFile);
                }
                break;
            }
        }
        // Settings pass: the merged row counts one per chosen settings module, not per item. For
        // example, three chosen modules show "0/" with the items_r string for 3.
        for (int i = 0; i < mGroupViewDataList.size(); ++i) {
            GroupViewData vh = mGroupViewDataList.get(i);
            if (vh.mContentType == CONTENT_TYPE_SYSTEM_SETTINGS) {
                vh.mTotalCount = settingTemp;
                if (settingTemp > 1) {
                    vh.mCountPercent = initCountPercent
                            + "0/"
                            + mContext.getString(R.string.items_r, settingTemp);
                } else {
                    vh.mCountPercent = initCountPercent
                            + "0/"
                            + mContext.getString(R.string.item_r, settingTemp);
                }
                break;
            }
        }
    }//end of method initData

    /**
     * Clears isSetDone on every row not showing the done icon, so the next bind of a failed or
     * unfinished row renders its result again, possibly with the animation. Done rows keep their
     * state.
     */
    public void resetViewDataDone() {
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mTransferResultResId != R.drawable.ic_asus_ic_done) {
                viewData.isSetDone = false;
            }
        }
    }

    /**
     * Builds the file-only page from saved per-category status. Each TransferStatusInfo gives one
     * row whose icon id, circle progress, count and size come straight from the stored status. The
     * text is a prefix chosen from the stored status, followed by the stored count string. Rows
     * are appended, so any rows already in the list stay.
     */
    public void initFileData(ArrayList<TransferStatusInfo> sub) {
        Util.getTransferStatusInit(mContext);
        for (int i = 0; i < sub.size(); i++) {
            TransferStatusInfo status = sub.get(i);
            GroupViewData vh = new GroupViewData();
            vh.mContentType = status.getItemKeyToInt(); // 内容类型
            vh.mCountPercent = Util.getTransferSubFileStatusInit(mContext, status.getTransferStatus()) + status.getCountPercent();
            vh.mTotalCount = status.getTotalCount();
            vh.nCircleProgress = status.getCircleProgress();
            vh.mContentName = mContext.getResources().getString(
                    Util.getModuleDisplayNameRsID(status.getItemKeyToInt()));// 内容名称
            vh.mTransferResultResId = status.getTransferStatus();
            vh.mContentTotalSizeForCalProgress = status.getSize();
            mGroupViewDataList.add(vh);
            mContentType_ViewHolderDataMap.put(vh.mContentType, vh);
        }
    }//end of method initFileData

    //---------------------------------------------------------------
    // transfer start countPercent update method
    //---------------------------------------------------------------
    public void updateUI_TaskStart(int moduleType) {
        // Puts the first matching row into the running state (icon id 0), which getView draws as
        // the spinner. A row matches on an equal content type. The merged settings row also
        // matches a start of either app-specific module kind, and the merged files row matches a
        // start of any file sub-type. Only the first match is changed and notified, and its text
        // shows the current mProgress over the total.
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mContentType != moduleType) {
                if (!(viewData.mContentType == CONTENT_TYPE_SYSTEM_SETTINGS && (Util.isZenUIAppModule(moduleType) || Util.isTunnelAppModule(moduleType))) &&
                        !(viewData.mContentType == CONTENT_TYPE_FILES && Util.isFilesSubPageType(moduleType))) {
                    continue;
                }
            }
            // Setting 0 also drops any earlier result, so a module started again loses its done or
            // important state here.
            viewData.mTransferResultResId = 0;
            String statusString = Util.getTransferStatusForTaskStart(mContext, viewData.mContentType);
            if (viewData.mTotalCount > 1) {
                viewData.mCountPercent = statusString + viewData.mProgress + "/"
                        + mContext.getString(R.string.items_r, viewData.mTotalCount);
            } else {
                viewData.mCountPercent = statusString + viewData.mProgress + "/"
                        + mContext.getString(R.string.item_r, viewData.mTotalCount);
            }
            // A full rebind is used because icon and spinner visibility change along with the
            // text.
            notifyItemChanged(i);
            break;
        }//end of for

    }

    //---------------------------------------------------------------
    // APP transfer start countPercent update method
    //---------------------------------------------------------------
    public void updateUI_AppTaskStart() {
        // Same as updateUI_TaskStart, but only for the application row and only when that row is
        // not already running. Repeated calls therefore do not rebind it. The search stops at the
        // first application row either way.
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mContentType == Const.ContentType.APPLICATION) {
                if (viewData.mTransferResultResId != 0) {
                    viewData.mTransferResultResId = 0;
                    String statusString = Util.getTransferStatusForTaskStart(mContext, viewData.mContentType);
                    if (viewData.mTotalCount > 1) {
                        viewData.mCountPercent = statusString + viewData.mProgress + "/"
                                + mContext.getString(R.string.items_r, viewData.mTotalCount);
                    } else {
                        viewData.mCountPercent = statusString + viewData.mProgress + "/"
                                + mContext.getString(R.string.item_r, viewData.mTotalCount);
                    }
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }

    /**
     * Returns the matching row to the running state. For base database modules in target mode, the
     * text switches to the restoring status with the current progress. For every base database
     * module, mTransferred is set, which lets updateUI_DeviceDisconnected leave the row unmarked
     * and report it. Other modules only get the running state and a rebind.
     */
    public void updateUI_DBTransferDne(int moduleType) {
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mContentType == moduleType) {
                viewData.mTransferResultResId = 0;
                if (Util.isBaseDBModule(moduleType)) {
                    if (AppContext.isTargetMode()) {
                        String statusString = this.mContext.getString(R.string.restoring_status);
                        if (viewData.mTotalCount > 1) {
                            viewData.mCountPercent = statusString + viewData.mProgress + "/"
                                    + mContext.getString(R.string.items_r, viewData.mTotalCount);
                        } else {
                            viewData.mCountPercent = statusString + viewData.mProgress + "/"
                                    + mContext.getString(R.string.item_r, viewData.mTotalCount);
                        }
                    }
                    viewData.mTransferred = true;
                }
                notifyItemChanged(i);
                break;
            }
        }
    }

    //---------------------------------------------------------------
    // APP Installed
    //---------------------------------------------------------------

    public void setInstallCompleted(boolean complete) {
        // Only stores the flag. Rows showing the application state are not rebound by this call,
        // so a later notify is needed for the change to appear.
        mInstallCompleted = complete;
    }

    public boolean isInstallCompleted() {
        return mInstallCompleted;
    }

    /**
     * isApp takes precedence: when it is true, the file check is skipped even if isFile is also
     * true. A position outside the list throws IndexOutOfBoundsException.
     */
    public boolean isAppOrFileItem(boolean isApp, boolean isFile, int position) {
        GroupViewData item = mGroupViewDataList.get(position);
        if (isApp) {
            if (item.mContentType == Const.ContentType.APPLICATION)
                return true;
        } else if (isFile) {
            if (item.mContentType == CONTENT_TYPE_FILES)
                return true;
        }
        return false;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, like isAppOrFileItem.
     */
    public boolean isSystemSettings(int position) {
        GroupViewData item = mGroupViewDataList.get(position);
        return item.mContentType == CONTENT_TYPE_SYSTEM_SETTINGS;
    }

    /**
     * Marks every unfinished row as failed after the connection is lost. All app statuses are
     * first reset to not transferred, and unless this is the file-only page every TransferStatus
     * entry is set to fail. Rows already showing done or important are skipped. A base database
     * row with mTransferred set is also left alone and makes the method return true, telling the
     * caller that some database data did arrive. Ends with a whole-list refresh that ignores
     * mCanNotify.
     */
    public boolean updateUI_DeviceDisconnected() {

        TransferStatus.setAllAppTransferStatusToNotTransfer();

        if (!mFileModule) {
            TransferStatus.setAllFail();
        }
        boolean hasTransferredDb = false;
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done)
                continue;
            if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                continue;
            }
            if (Util.isBaseDBModule(viewData.mContentType) && viewData.mTransferred) {
                hasTransferredDb = true;
            } else {
                viewData.mTransferResultResId = R.drawable.ic_asus_ic_important;
            }
        }
        notifyDataSetChanged();
        return hasTransferredDb;
    }

    /**
     * Whole-list refresh that setCanNofify can suppress; the targeted updateUI_ notifications are
     * not affected by the flag.
     */
    public void notifyData() {
        if (mCanNotify)
            this.notifyDataSetChanged();
    }

    /**
     * True only when every row shows the done or the important icon, so an empty list also returns
     * true. A row still running (0) or in its initial state (-1) makes it false.
     */
    public boolean isAllDone() {
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mTransferResultResId != R.drawable.ic_asus_ic_done && viewData.mTransferResultResId != R.drawable.ic_asus_ic_important) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the app install outcome to the application row. A positive fail count marks the row
     * important and shows either the data-not-supported text, when TransferStatus reports every
     * app installed, or the install-failed count. With no install failures the row becomes done
     * only when TransferStatus has no failed app transfers; otherwise the row is left as it was.
     * The success prefix is requested with a fixed module type of 13.
     */
    public void updateUI_Installed(int instFailCount) {

        String statusString = Util.getTransferStatusForSuccess(mContext, 13);
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mContentType != Const.ContentType.APPLICATION) {
                continue;
            }
            if (instFailCount > 0) {
                viewData.mTransferResultResId = R.drawable.ic_asus_ic_important;
                if (TransferStatus.isAllAppInstalled()) {
                    viewData.mCountPercent = mContext.getString(R.string.appdata_not_supported);
                } else {
                    viewData.mCountPercent = String.format(
                            mContext.getString(R.string.install_app_fail_v2), instFailCount);
                }
            } else if (TransferStatus.getFailAppCount() == 0) {
                viewData.mTransferResultResId = R.drawable.ic_asus_ic_done;
                if (viewData.mTotalCount > 1) {
                    viewData.mCountPercent = statusString
                            + mContext.getString(R.string.items_r, viewData.mTotalCount);
                } else {
                    viewData.mCountPercent = statusString
                            + mContext.getString(R.string.item_r, viewData.mTotalCount);
                }
            }
            // Once install has completed, the row is rebound normally. Before that, a payload
            // notify is used, which rebinds the same holder in place.
            if (mInstallCompleted) {
                notifyItemChanged(i);
            } else {
                notifyItemChanged(i, R.id.txt_size);
            }
            break;
        }//end of for
    }

    //---------------------------------------------------------------
    // System Settings Status
    //---------------------------------------------------------------
    public void updateUI_SystemSettingsStatus(int moduleType) {
        // Refreshes the merged settings row from TransferStatus and ignores types the
        // system-settings check rejects. The circle is completed times 100 divided by the row
        // total; for example, 2 of 5 gives 40. Until TransferStatus reports all settings complete,
        // the text shows the running prefix with completed over total. After that, the row is done
        // when the completed count equals the total and important otherwise.
        if (!Util.isSystemSettingsModule(moduleType)) {
            return;
        }
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mContentType != CONTENT_TYPE_SYSTEM_SETTINGS) {
                continue;
            }
            int completedCounts = TransferStatus.getSystemSettingsCompletedCounts(); //项目传送完成的总数
            viewData.nCircleProgress = completedCounts * 100 / viewData.mTotalCount;
            if (!TransferStatus.allSystemSettingsCompleted()) {
                viewData.mCountPercent = Util.getTransferStatusForUpdateCount(mContext, moduleType)
                        + completedCounts + "/" + mContext.getString(R.string.items_r, viewData.mTotalCount);
                // A row still in its initial state (-1) is switched to running and fully rebound
                // so the spinner appears.
                if (viewData.mTransferResultResId == -1) {
                    viewData.mTransferResultResId = 0;
                    notifyItemChanged(i);
                } else {
                    // Because only the two-argument onBindViewHolder is overridden, a payload
                    // notify still binds the whole row. RecyclerView, however, reuses the same
                    // holder instead of running the default change crossfade.
                    notifyItemChanged(i, R.id.txt_size);
                    notifyItemChanged(i, R.id.progress);
                }
            } else {
                if (completedCounts == viewData.mTotalCount) {
                    viewData.mTransferResultResId = R.drawable.ic_asus_ic_done;
                    String statusString = Util.getTransferStatusForSuccess(mContext, moduleType);
                    if (viewData.mTotalCount > 1) {
                        viewData.mCountPercent = statusString
                                + mContext.getString(R.string.items_r, viewData.mTotalCount);
                    } else {
                        viewData.mCountPercent = statusString
                                + mContext.getString(R.string.item_r, viewData.mTotalCount);
                    }
                } else {
                    // The text is left unchanged here; getView shows the failure line from
                    // TransferStatus.getSystemSettingsFailText at bind time.
                    viewData.mTransferResultResId = R.drawable.ic_asus_ic_important;
                }
                notifyItemChanged(i);
            }

            break;
        }//end of for
    }

    //---------------------------------------------------------------
    // Files Status(SubFile Status)
    //---------------------------------------------------------------
    public void updateUI_FilesSubStatus(int moduleType) {
        // Changes the merged files row only after TransferStatus reports every file sub-module
        // complete; before that, nothing is updated or notified. When the completed count equals
        // fileModuleCount, the row is done and the text gives the category count and the formatted
        // total size. With one category, the category string is used instead of categories_r. When
        // the counts differ, the row becomes important and getFailText supplies the failure text
        // from TransferStatus at bind time.
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mContentType != CONTENT_TYPE_FILES) {
                continue;
            }
            int completedCounts = TransferStatus.getFileCompletedCounts(); //项目传送完成的总数
            if (TransferStatus.allFileCompleted()) {
                String statusString = Util.getTransferStatusForSuccess(mContext, moduleType);
                if (completedCounts != fileModuleCount) {
                    viewData.mTransferResultResId = R.drawable.ic_asus_ic_important;
                } else {
                    if (fileModuleCount > 1) {
                        viewData.mCountPercent = statusString
                                + String.format(mContext.getString(R.string.categories_r), fileModuleCount, Util.formatFileSize(viewData.mContentTotalSizeForCalProgress));
                        viewData.mTransferResultResId = R.drawable.ic_asus_ic_done;
                    } else {
                        viewData.mCountPercent = statusString
                                + String.format(mContext.getString(R.string.category), fileModuleCount, Util.formatFileSize(viewData.mContentTotalSizeForCalProgress));
                        viewData.mTransferResultResId = R.drawable.ic_asus_ic_done;
                    }
                }
                notifyItemChanged(i);
            }
            break;
        }//end of for
    }

    //---------------------------------------------------------------
    // end transfer result image update method
    //---------------------------------------------------------------
    public void updateUI_ResultImage(int moduleType, int failedResult) {
        // Applies one module's final outcome, where failedResult 0 means success and any other
        // value means failure. The result is saved to TransferStatus unless this is the file-only
        // page. Settings modules are handled entirely by updateUI_SystemSettingsStatus. A file
        // sub-type first refreshes the merged files row and then still searches for a row of its
        // own exact type, which exists only if one was added with that type, as initFileData may
        // do.
        nCurrentProgress = 0;

        if (!mFileModule) {
            TransferStatus.saveFileModuleResultStatus(mContext, moduleType, failedResult);
        }
        if (Util.isSystemSettingsModule(moduleType)) {
            updateUI_SystemSettingsStatus(moduleType);
            return;
        }
        if (Util.isFilesSubPageType(moduleType)) {
            updateUI_FilesSubStatus(moduleType);
        }

        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mContentType == moduleType) {
                if (failedResult == 0) {
                    // Success text depends on the module kind. The application row may turn
                    // important, as below. Other file-like modules show the count and formatted
                    // size joined by "/", for example the success prefix, the items_r string for
                    // 12, "/" and the size. Rows of the two app-specific kinds keep their existing
                    // description, and all other modules show the count only.
                    String statusString = Util.getTransferStatusForSuccess(mContext, viewData.mContentType);
                    viewData.mTransferResultResId = R.drawable.ic_asus_ic_done;
                    if (Util.isFileModule(viewData.mContentType)) {
                        if (viewData.mContentType == Const.ContentType.APPLICATION) {
                            int totalFailCount = 0;
                            // In any other working mode totalFailCount stays 0, so the application
                            // row is always marked done here.
                            if (AppContext.workingMode == 1 || AppContext.workingMode == 3) {
                                totalFailCount = TransferStatus.getNotRestoredAppCount();
                            }
                            if (totalFailCount > 0) {
                                viewData.mTransferResultResId = R.drawable.ic_asus_ic_important;
                                if (TransferStatus.isAllAppInstalled()) {
                                    viewData.mCountPercent = mContext.getString(R.string.appdata_not_supported);
                                } else {
                                    viewData.mCountPercent = String.format(
                                            mContext.getString(R.string.install_app_fail_v2), totalFailCount);
                                }
                            } else {
                                if (viewData.mTotalCount > 1) {
                                    viewData.mCountPercent = statusString
                                            + mContext.getString(R.string.items_r, viewData.mTotalCount);
                                } else {
                                    viewData.mCountPercent = statusString
                                            + mContext.getString(R.string.item_r, viewData.mTotalCount);
                                }
                            }

                        } else {
                            if (viewData.mTotalCount > 1) {
                                viewData.mCountPercent = statusString
                                        + mContext.getString(R.string.items_r, viewData.mTotalCount)
                                        + "/" + Util.formatFileSize(viewData.mContentTotalSizeForCalProgress);
                            } else {
                                viewData.mCountPercent = statusString
                                        + mContext.getString(R.string.item_r, viewData.mTotalCount)
                                        + "/" + Util.formatFileSize(viewData.mContentTotalSizeForCalProgress);
                            }
                        }
                    } else if (!Util.isZenUIAppModule(viewData.mContentType) && !Util.isTunnelAppModule(viewData.mContentType)) {
                        if (viewData.mTotalCount > 1) {
                            viewData.mCountPercent = statusString
                                    + mContext.getString(R.string.items_r, viewData.mTotalCount);
                        } else {
                            viewData.mCountPercent = statusString
                                    + mContext.getString(R.string.item_r, viewData.mTotalCount);
                        }
                    }
                } else {
                    viewData.mTransferResultResId = R.drawable.ic_asus_ic_important;
                    // For base database modules the failure code is stored for getFailText, but a
                    // stored 2 is never overwritten, so the no-permission text survives later
                    // failures. Other modules keep the default code of 1.
                    if (Util.isBaseDBModule(viewData.mContentType)) {
                        if (viewData.mFailedResult != 2) {
                            viewData.mFailedResult = failedResult;
                        }
                    }
                    Logger.d(TAG, viewData.mContentType + " result " + viewData.mFailedResult);
                }

                // A full rebind, so getView swaps the spinner for the result icon, animated if
                // this result has not been shown yet.
                notifyItemChanged(i);
                break;
            }
        }//end of for
    }//end of method updateUI_ResultImage

    /**
     * This method update progress bar and its count and countPercent.
     *
     * @param moduleType
     * @param countPercent
     * @param progress
     */
    public void updateUI_ProgressSameAsCountPercent(int moduleType, String countPercent, int progress) {
        // Parses countPercent as "done/total" for the module's own row. For example, "3/10" gives
        // mProgress 3, mMaxProgress 10 and a circle of 30. When a file sub-type update matches the
        // merged files row instead, the given progress is measured against that row's total count.
        // The count string is saved to TransferStatus unless this is the file-only page. Updates
        // for the two app-specific kinds change no row. A malformed string, such as one without
        // "/" or with non-digits, throws inside the try and is printed, which may leave the row
        // partly updated.
        if (!mFileModule) {
            TransferStatus.saveFileCount(mContext, moduleType, countPercent);
        }

        if (Util.isZenUIAppModule(moduleType) || Util.isTunnelAppModule(moduleType)) {
            return;
        }

        try {
            for (int i = 0; i < mGroupViewDataList.size(); i++) {
                GroupViewData viewData = mGroupViewDataList.get(i);
                if (viewData.mContentType != moduleType) {
                    // On the main page a file sub-type has no row of its own, so its updates reach
                    // the merged files row through this test.
                    if (!(viewData.mContentType == CONTENT_TYPE_FILES && Util.isFilesSubPageType(moduleType))) {
                        continue;
                    }
                }
                String statusString = Util.getTransferStatusForUpdateCount(mContext, viewData.mContentType);
                boolean hasNoImage = false;
                if (viewData.mContentType == moduleType) {
                    viewData.mMaxProgress = Integer.valueOf(countPercent.split("/")[1]);
                    viewData.mProgress = Integer.valueOf(countPercent.split("/")[0]);
                } else {//for files
                    viewData.mMaxProgress = viewData.mTotalCount;
                    viewData.mProgress = progress;
                }
                // Rows with a final result stop here. Their parsed progress fields are kept, but
                // the circle, text and views stay unchanged.
                if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                    break;
                }
                if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done) {
                    break;
                }
                // A zero total leaves the previous circle value, so there is no division by zero.
                if (viewData.mMaxProgress > 0) {
                    viewData.nCircleProgress = viewData.mProgress * 100 / viewData.mMaxProgress;
                }
                nCurrentProgress = viewData.nCircleProgress;
                // A row not yet running is moved to running so getView shows the spinner, and
                // hasNoImage requests a full rebind instead of the payload form. A base database
                // row with no progress yet stays in its initial state and gets only the payload
                // refresh. The application row always becomes running.
                if (viewData.mTransferResultResId != 0) {
                    hasNoImage = true;
                    if (Util.isBaseDBModule(viewData.mContentType)) {
                        if (viewData.mProgress > 0) {
                            if (viewData.mTransferResultResId != R.drawable.ic_asus_ic_done) {
                                viewData.mTransferResultResId = 0;
                            }
                        }
                    } else {
                        viewData.mTransferResultResId = 0;
                    }
                    if (moduleType == Const.ContentType.APPLICATION) {
                        viewData.mTransferResultResId = 0;
                    }
                    if (viewData.mTransferResultResId != 0) {
                        hasNoImage = false;
                    }
                }

                // The singular or plural choice follows mTotalCount, while the total shown is
                // mMaxProgress.
                if (viewData.mTotalCount > 1) {
                    viewData.mCountPercent = statusString + viewData.mProgress + "/"
                            + mContext.getString(R.string.items_r, viewData.mMaxProgress);
                } else {
                    viewData.mCountPercent = statusString + viewData.mProgress + "/"
                            + mContext.getString(R.string.item_r, viewData.mMaxProgress);
                }

                if (hasNoImage) {
                    notifyItemChanged(i);
                } else {
                    notifyItemChanged(i, R.id.txt_size);
                    notifyItemChanged(i, R.id.progress);
                }
                break;
            }//end of for
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True when no app transfer failed, every app left unrestored is accounted for by an install
     * failure, and the install manager reports no install failure of another kind.
     */
    private boolean onlyInCompatibleAppFail() {
        int totalFailCount = TransferStatus.getNotRestoredAppCount();
        int installFailedCount = TransferStatus.installFailCount();
        if (TransferStatus.getFailAppCount() == 0) {
            if (totalFailCount == installFailedCount
                    && !AppContext.dataComModule.getInstallManager().hasInstallFailedOther()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every row is done, except that an application row accepted by
     * onlyInCompatibleAppFail is also tolerated. Any other row that is unfinished or failed makes
     * it false, and an empty list gives true.
     */
    public boolean isOnlyInCompatibleAppFail() {
        boolean isOnlySimilarAppFail = true;
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done) {
                continue;
            }
            if (viewData.mContentType == Const.ContentType.APPLICATION) {
                if (onlyInCompatibleAppFail()) {
                    continue;
                }
            }
            isOnlySimilarAppFail = false;
            break;

        }

        Logger.d(TAG, "isOnlyInCompatibleAppFail return :" + isOnlySimilarAppFail);
        return isOnlySimilarAppFail;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's layout parameters are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.transfer_progress_item_stytle, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A new click listener is attached on every bind and reports the position of that bind.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        });
        getView(position, holder);
    }

    /**
     * Renders one row from its GroupViewData. A final icon first fixes the circle: done gives 100
     * and important gives 0, except that app modules with no failed app transfers show 100.
     * Ordinary module rows then show either the spinner and text for state 0, or the result icon
     * with the final or failure text for any other state. The application, merged files and merged
     * settings rows keep the more arrow and show a history icon in state -1. The method ends by
     * setting tints, the circle progress and the module icon.
     */
    private void getView(int position, ViewHolder finalHolder) {

        // Highlight color for failure text and for the important icon tint, chosen by the current
        // theme.
        final int nColorFocus = Utilities.isLightTheme(mContext) ?
                mContext.getColor(R.color.bin_focus_color_unremovable_light) : mContext.getColor(R.color.bin_focus_color_unremovable);

        GroupViewData viewData = mGroupViewDataList.get(position);
        finalHolder.mTxtContentName.setText(viewData.mContentName);
        finalHolder.mProgressBar2.setAlpha(1.0f);

        // The circle is forced only for final results. For states 0 and -1 it keeps whatever the
        // update methods last stored.
        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done) {
            viewData.nCircleProgress = 100;
        } else if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
            if (Util.isAppModule(viewData.mContentType)) {
                //If app installation has item fail, progress show 0
                if (TransferStatus.getFailAppCount() > 0)
                    viewData.nCircleProgress = 0;
                else
                    viewData.nCircleProgress = 100;
            } else {
                viewData.nCircleProgress = 0;//fail
            }
        }
        int color = AppContext.appTheme == 1 ? R.color.text_secondary_dark
                : R.color.text_secondary;//user target subtitle1 color.
        // Ordinary module rows; the three grouped rows are handled in the else branch, which also
        // shows the more arrow.
        if (viewData.mContentType != Const.ContentType.APPLICATION && viewData.mContentType != CONTENT_TYPE_FILES &&
                viewData.mContentType != CONTENT_TYPE_SYSTEM_SETTINGS) {
            if (viewData.mTransferResultResId == 0) {
                finalHolder.mImgMore.setVisibility(View.GONE);
                finalHolder.mImgTransferResult.setVisibility(View.GONE);
                if (finalHolder.mProgressBar2.getVisibility() != View.VISIBLE) {
                    finalHolder.mProgressBar2.setVisibility(View.VISIBLE);
                }

                color = Utilities.getContentItemDescriptionTextColor(mContext);
                finalHolder.mTxtContentSize.setTextColor(color);
                finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                finalHolder.iView.setClickable(false);
            } else { //done
                finalHolder.iView.setClickable(false);
                finalHolder.mMaterialCardView.setClickable(false);
                finalHolder.mImgMore.setVisibility(View.GONE);
                // State -1 has no drawable to load, so the icon view keeps whatever image it
                // already had.
                if (viewData.mTransferResultResId != -1) {
                    Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId);
                }

                if (viewData.mTransferResultResId == -1) {
                    finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                    finalHolder.mImgTransferResult.setVisibility(View.VISIBLE);
                    finalHolder.mProgressBar2.setVisibility(View.GONE);
                    if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                        finalHolder.mTxtContentSize.setText(getFailText(viewData.mContentType, viewData.mTransferred, viewData.mFailedResult));
                        finalHolder.mTxtContentSize.setTextColor(nColorFocus);
                    } else {
                        color = Utilities.getContentItemDescriptionTextColor(mContext);
                        finalHolder.mTxtContentSize.setTextColor(color);
                    }
                } else {
                    // The result animates only once: isSetDone blocks replays, and bFirstShow
                    // skips the animation on a record's first bind, so a row that is already final
                    // when the list first appears is drawn directly.
                    if (!viewData.isSetDone && !viewData.bFirstShow && (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important ||
                            viewData.mTransferResultResId == R.drawable.ic_asus_ic_done)) {
                        // The text fade swaps in the failure line in the highlight color, or the
                        // success text, when the fade-out ends.
                        Utilities.doViewAnimal(finalHolder.mTxtContentSize, finalHolder.mTxtContentSize, new AnimalCallBack() {
                            @Override
                            public void onFadeOutAnimalEnd() {
                                if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                                    finalHolder.mTxtContentSize.setText(getFailText(viewData.mContentType, viewData.mTransferred, viewData.mFailedResult));
                                    finalHolder.mTxtContentSize.setTextColor(nColorFocus);
                                } else {
                                    int color = Utilities.getContentItemDescriptionTextColor(mContext);
                                    finalHolder.mTxtContentSize.setTextColor(color);
                                    finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                                }
                            }
                        });
                        // The second animation replaces the spinner with the result icon once its
                        // fade-out ends, tinting the done icon with the app color.
                        Utilities.doViewAnimal(finalHolder.mProgressBar2, finalHolder.mImgTransferResult,
                                new AnimalCallBack() {

                                    @Override
                                    public void onFadeOutAnimalEnd() {
                                        finalHolder.mImgTransferResult.setVisibility(View.VISIBLE);
                                        Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId);
                                        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done)
                                            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext, true)));
                                        finalHolder.mProgressBar2.setVisibility(View.GONE);
                                    }
                                });
                        // Set right away, before the callbacks run, so a rebind during the
                        // animation takes the direct branch below instead of starting another
                        // animation.
                        viewData.isSetDone = true;
                    } else {
                        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                            finalHolder.mTxtContentSize.setText(getFailText(viewData.mContentType, viewData.mTransferred, viewData.mFailedResult));
                            finalHolder.mTxtContentSize.setTextColor(nColorFocus);
                        } else {
                            color = Utilities.getContentItemDescriptionTextColor(mContext);
                            finalHolder.mTxtContentSize.setTextColor(color);
                            finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                        }
                        finalHolder.mImgTransferResult.setVisibility(View.VISIBLE);
                        Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId);
                        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done)
                            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext, true)));
                        finalHolder.mProgressBar2.setVisibility(View.GONE);
                        viewData.isSetDone = true;
                    }
                }
            }
        } else {
            // The application, merged files and merged settings rows; these do not check
            // bFirstShow, so they may animate even on their first bind.
            finalHolder.mImgMore.setVisibility(View.VISIBLE);
            if (viewData.mTransferResultResId == 0) {
                finalHolder.mImgTransferResult.setVisibility(View.GONE);
                if (finalHolder.mProgressBar2.getVisibility() != View.VISIBLE) {
                    finalHolder.mProgressBar2.setVisibility(View.VISIBLE);
                }
                finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                color = Utilities.getContentItemDescriptionTextColor(mContext);
                finalHolder.mTxtContentSize.setTextColor(color);
            } else {
                if (viewData.mTransferResultResId != -1) {
                    Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId);
                } else {
                    // State -1 on a grouped row shows the history icon, tinted further down.
                    Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, R.drawable.ic_asus_ic_recent_history);
                }

                if (viewData.mTransferResultResId == -1) {
                    finalHolder.mTxtContentSize.setText(viewData.mCountPercent);

                    if (viewData.mContentType == Const.ContentType.APPLICATION && viewData.mTransferResultResId != -1
                            && (AppContext.workingMode == 1 || AppContext.workingMode == 3)
                            && mHasSystemPermission && !mInstallCompleted) {
                        finalHolder.mImgTransferResult.setVisibility(View.GONE);
                        if (finalHolder.mProgressBar2.getVisibility() != View.VISIBLE) {
                            finalHolder.mProgressBar2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (finalHolder.mProgressBar2.getVisibility() != View.VISIBLE) {
                            finalHolder.mProgressBar2.setVisibility(View.VISIBLE);
                        }
                        finalHolder.mProgressBar2.setVisibility(View.GONE);
                    }
                    if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                        finalHolder.mTxtContentSize.setText(getFailText(viewData.mContentType, viewData.mTransferred, viewData.mFailedResult));
                        finalHolder.mTxtContentSize.setTextColor(nColorFocus);
                    } else {
                        color = Utilities.getContentItemDescriptionTextColor(mContext);
                        finalHolder.mTxtContentSize.setTextColor(color);
                    }
                } else {
                    if (!viewData.isSetDone && (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done ||
                            viewData.mTransferResultResId == R.drawable.ic_asus_ic_important)) {
                        // While app install is still pending with permission in working mode 1 or
                        // 3, the application row keeps its spinner. isSetDone stays false, so the
                        // result can still animate once install has completed and the row is
                        // rebound.
                        if (viewData.mContentType == Const.ContentType.APPLICATION && viewData.mTransferResultResId != -1
                                && (AppContext.workingMode == 1
                                || AppContext.workingMode == 3)
                                && mHasSystemPermission && !mInstallCompleted) {
                            finalHolder.mImgTransferResult.setVisibility(View.GONE);
                            if (finalHolder.mProgressBar2.getVisibility() != View.VISIBLE) {
                                finalHolder.mProgressBar2.setVisibility(View.VISIBLE);
                            }
                            if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                                finalHolder.mTxtContentSize.setText(getFailText(viewData.mContentType, viewData.mTransferred, viewData.mFailedResult));
                                finalHolder.mTxtContentSize.setTextColor(nColorFocus);
                            } else {
                                color = Utilities.getContentItemDescriptionTextColor(mContext);
                                finalHolder.mTxtContentSize.setTextColor(color);
                            }

                        } else {
                            Utilities.doViewAnimal(finalHolder.mTxtContentSize, finalHolder.mTxtContentSize, new AnimalCallBack() {
                                        @Override
                                        public void onFadeOutAnimalEnd() {
                                            if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                                                finalHolder.mTxtContentSize.setText(getFailText(viewData.mContentType, viewData.mTransferred, viewData.mFailedResult));
                                                finalHolder.mTxtContentSize.setTextColor(nColorFocus);
                                            } else {
                                                int color = Utilities.getContentItemDescriptionTextColor(mContext);
                                                finalHolder.mTxtContentSize.setTextColor(color);
                                                finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                                            }
                                        }
                                    }

                            );
                            Utilities.doViewAnimal(finalHolder.mProgressBar2, finalHolder.mImgTransferResult,
                                    new AnimalCallBack() {

                                        @Override
                                        public void onFadeOutAnimalEnd() {
                                            finalHolder.mImgTransferResult.setVisibility(View.VISIBLE);
                                            Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId);
                                            if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done)
                                                finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext, true)));
                                            finalHolder.mProgressBar2.setVisibility(View.GONE);
                                        }
                                    });
                            viewData.isSetDone = true;
                        }
                    } else {
                        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                            finalHolder.mTxtContentSize.setText(getFailText(viewData.mContentType, viewData.mTransferred, viewData.mFailedResult));
                            finalHolder.mTxtContentSize.setTextColor(nColorFocus);
                        } else {
                            color = Utilities.getContentItemDescriptionTextColor(mContext);
                            finalHolder.mTxtContentSize.setTextColor(color);
                            finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                        }
                        finalHolder.mImgTransferResult.setVisibility(View.VISIBLE);
                        Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId);
                        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done)
                            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext, true)));
                        finalHolder.mProgressBar2.setVisibility(View.GONE);
                        viewData.isSetDone = true;
                    }
                }
            }
        }
        // Cleared after the first bind, so later binds of the same record may animate their
        // result.
        viewData.bFirstShow = false;

        // The tint is set again here. For an animated row, the animation callback also tints the
        // done icon when it swaps the icon in.
        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done)
            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext, true)));
        else if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important)
            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(nColorFocus));
        else if (viewData.mTransferResultResId == -1)
            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(mContext.getColor(R.color.recent_hostory)));
        finalHolder.mImgMore.setImageTintList(ColorStateList.valueOf(Utilities.getPrimaryTextColor(mContext, false)));

        // The circle receives the percent derived by the update methods or forced above, then
        // Util.setProgressBar applies its styling.
        finalHolder.mProgressBar.setProgress(viewData.nCircleProgress);
        Util.setProgressBar(finalHolder.mProgressBar, mContext);
        // The file-only page shows no module icon; otherwise the placeholder icon is chosen from
        // the content type.
        if (mFileModule) {
            finalHolder.mImgIcon.setVisibility(View.GONE);
        } else {
            Util.setCompatVectorDrawable(mContext, finalHolder.mImgIcon, Util.getPlaceHolderIcon(viewData.mContentType));
        }
    }

    @Override
    public int getItemCount() {
        return mGroupViewDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which stays consistent here because rows are only ever appended,
        // never removed or reordered.
        return position;
    }

    public void setCanNofify(boolean canNofify) {
        // Affects only notifyData; the targeted notify calls ignore it.
        mCanNotify = canNofify;
    }

    /**
     * Builds the failure line for a row. The merged files and settings rows take their text from
     * TransferStatus. The application row shows the restoring text while install is pending, as in
     * getView. Otherwise it shows the failed-transfer count when any app transfer failed or in
     * working mode 2, then the not-restored count or the data-not-supported text. With nothing
     * unrestored it returns an empty string. Other modules use failedResult, where 2 picks a
     * no-permission string. Working mode 2 uses the backup strings, other modes the restore
     * strings, and module type 3 has its own no-permission string.
     */
    private String getFailText(int moduleType, boolean transferred, int failedResult) {
        String result = "";
        if (moduleType == CONTENT_TYPE_FILES) {
            result = TransferStatus.getFileFailText(mContext);
        } else if (moduleType == Const.ContentType.APPLICATION) {
            if ((AppContext.workingMode == 1 || AppContext.workingMode == 3)
                    && mHasSystemPermission && !mInstallCompleted) {
                return mContext.getString(R.string.restoring_status);
            }
            int failCount = TransferStatus.getFailAppCount();
            if (failCount > 0) {
                result = String.format(
                        mContext.getString(R.string.transfer_app_fail_v2), failCount);
            } else if (AppContext.workingMode == 2) {
                result = String.format(
                        mContext.getString(R.string.transfer_app_fail_v2), failCount);
            } else {
                int totalFailCount = TransferStatus.getNotRestoredAppCount();
                if (totalFailCount > 0 ) {
                    if (TransferStatus.isAllAppInstalled()) {
                        result = mContext.getString(R.string.appdata_not_supported);
                    } else {
                        result = String.format(mContext.getString(R.string.install_app_fail_v2), totalFailCount);
                    }
                }
            }
        } else if (moduleType == CONTENT_TYPE_SYSTEM_SETTINGS) {
            result = TransferStatus.getSystemSettingsFailText(mContext);
        } else {
            if (AppContext.workingMode == 2) {
                if (failedResult == 2) {
                    result = mContext.getString(R.string.no_permission_to_backup);
                } else {
                    result = mContext.getString(R.string.transfer_fail_v2);
                }
            } else {
                if (failedResult == 2) {
                    if (3 == moduleType) {
                        result = mContext.getString(R.string.sms_restore_fail_no_full_permission);
                    } else {
                        result = mContext.getString(R.string.no_permission_to_restore);
                    }
                } else {
                    result = mContext.getString(R.string.transfer_failed_0903);
                }
            }
        }
        return result;
    }

    //------------------------------------------------------------------------------------------------
    // interfaces
    // -----------------------------------------------------------------------------------------------
    public interface OnItemClickListener {
        /**
         * Called with the clicked row view and the position that row was bound at.
         */
        void onItemClick(View view, int position);
    }


    //------------------------------------------------------------------------------------------
    // 内部类: 作为ListView里主信息保存类
    //          Item的内容
    // -----------------------------------------------------------------------------------------
    private final class GroupViewData {
        int mContentType = 0;
        String mContentName = null; // 内容名称
        String mCountPercent = null;
        /**
         * Row state: -1 initial, 0 running, or the done or important drawable id for a final
         * result. getView, isAllDone, updateUI_DeviceDisconnected and the update methods all
         * branch on it.
         */
        int mTransferResultResId = -1;
        /**
         * Byte total shown in the finished size text; for the merged files row it is the sum over
         * all chosen sub-modules.
         */
        long mContentTotalSizeForCalProgress = 0;
        long mContentSize = 0;
        String mFormatStrSize = null;

        /**
         * Parsed progress pair. nCircleProgress is the percent derived from them, or the value
         * forced for final results.
         */
        int mMaxProgress = 0;
        int mProgress = 0;
        int nCircleProgress = 0;
        int mTotalCount = 0;
        /**
         * Set for base database modules by updateUI_DBTransferDne; protects the row from being
         * marked failed when the device disconnects.
         */
        boolean mTransferred = false;
        /**
         * isSetDone means the result has already been rendered and blocks a replay of the
         * animation; bFirstShow stays true until the record's first bind.
         */
        boolean isSetDone = false;
        boolean bFirstShow = true;
        /**
         * Defaults to 1; a stored 2 selects the no-permission text in getFailText and is kept by
         * updateUI_ResultImage.
         */
        int mFailedResult = 1;
    }

    // -----------------------------------------------------------------------------------------
    // ViewHolder component class
    //          Item的界面布局
    // -----------------------------------------------------------------------------------------
    public final class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row views looked up once when the holder is created. mProgressBar draws nCircleProgress,
         * and mProgressBar2 is the second bar shown while running, which is replaced by the result
         * icon.
         */
        protected View iView;
        TextView mTxtContentName = null;
        TextView mTxtContentSize = null;
        ImageView mImgTransferResult = null;
        ImageView mImgMore = null;
        ImageView mImgIcon = null;
        ProgressBar mProgressBar = null;
        ProgressBar mProgressBar2 = null;
        MaterialCardView mMaterialCardView = null;

        public ViewHolder(View itemView) {
            super(itemView);
            iView = itemView;

            mTxtContentName = (TextView) itemView.findViewById(R.id.txt_contentName);
            mImgTransferResult = (ImageView) itemView.findViewById(R.id.img_result);
            mTxtContentSize = (TextView) itemView.findViewById(R.id.txt_size);
            mProgressBar2 = (ProgressBar) itemView.findViewById(R.id.load_progress2);
            mImgMore = (ImageView) itemView.findViewById(R.id.img_more);
            mImgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            mMaterialCardView = itemView.findViewById(R.id.card_view);
        }
    }
}
