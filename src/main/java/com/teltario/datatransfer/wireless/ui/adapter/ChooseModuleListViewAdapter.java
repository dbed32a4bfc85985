/*
 * Builds and drives a one-level expandable list in which each group row is a checkbox for one
 * transferable content module, with a select-all row first and aggregate rows that stand for file
 * categories, apps and system settings. initData turns the caller's map of ModuleInfo objects into
 * an ordered list of GroupViewData, and getGroupView renders each entry through setConvertView.
 * Checkbox clicks go through onCheckboxClick to the select-all or single-row handler, which writes
 * the choice to the row, to the ModuleInfo objects and to the AppContext file and settings flags.
 * Loader callbacks such as onDBReady, onCategoryFilesReady, on3thAppReady and onSettingsReady
 * refresh rows as data arrives, and each change ends in updateChooseStatus, which posts the
 * selected total to the UI handler. initData has to run before any other call, since most methods
 * read row 0 or the module map.
 */
package com.teltario.datatransfer.wireless.ui.adapter;

import android.Manifest;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.commonres.AsusResTheme;
import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.CountSizeInfo;
import com.teltario.datatransfer.wireless.bean.FormateSize;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AnimalCallBack;
import com.quanonix.adtres.Utilities;
import com.quanonix.adtres.view.FDCheckbox;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expandable adapter with no children: getChildrenCount returns 0, so only group rows are shown,
 * and sub-pages are opened through handler messages instead of list expansion.
 */
public class ChooseModuleListViewAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "ChooseModuleListViewAdapter";

    /**
     * Receives the choose-status and sub-page messages; it is posted to from the UI thread and
     * also from the worker thread that onCheckboxClick starts.
     */
    private Handler mUIHandler = null;
    private Context mContext;
    /**
     * Replaced by reference in initData, so each setChoose call in this adapter changes the
     * caller's ModuleInfo objects. Keys are module types or display indexes, and the key 13 entry
     * is read as the app module.
     */
    private Map<Integer, ModuleInfo> mModuleInfoMap = new HashMap<>();
    /**
     * Row model in display order; a row's index is its group position and its group id. initData
     * puts the select-all row at index 0, and the click and status code treat position 0 as
     * select-all.
     */
    private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<>();
    /**
     * Totals over the non-hidden apps, captured in init3thAppViewData; setConvertView and
     * handleSelectAllCheckEvent dereference it, so the app row must be initialized before those
     * run.
     */
    private CountSizeInfo mAllAppCountSizeInfo = null;
    /**
     * Set by the init methods when an aggregate row is checked but covers less than its total
     * size; setSelectAllStatus turns any of them into a partial select-all. They are only written
     * when a selection exists, so otherwise they keep their earlier value.
     */
    private boolean mHasPartSelectInApp = false;
    private boolean mHasPartSelectInFiles = false;
    private boolean mHasPartSelectInSettings = false;

    /**
     * Keeps only the context, used for inflation and strings, and the handler for outgoing
     * messages; no rows exist until initData runs.
     */
    public ChooseModuleListViewAdapter(Context context, Handler uiHandler, ExpandableListView lvChooseModule) {
        mContext = context;
        mUIHandler = uiHandler;
    }

    /**
     * Rebuilds all rows: select-all first, then a row per module found in the map for indexes 0 to
     * maxSupportIndex inclusive, then the storage row, then the app row, then an optional settings
     * row. isSourceDev decides whether each module's existing choice is kept (true) or reset from
     * hasData and isCanBeChoose (false).
     */
    public void initData(Map<Integer, ModuleInfo> moduleInfoMap, int maxSupportIndex, boolean isSourceDev) {
        mModuleInfoMap = moduleInfoMap;
        mGroupViewDataList.clear();
        GroupViewData selectAll = new GroupViewData();
        selectAll.contentName = mContext.getString(R.string.select_all);
        // Content type 9999 marks the select-all row; the handlers locate it by position 0 rather
        // than by this value.
        selectAll.contentType = 9999;
        mGroupViewDataList.add(selectAll);

        // Stays a blank row with content type -1 unless a module at the APPLICATION index is
        // found, and it is appended after the storage row either way.
        GroupViewData appViewData = new GroupViewData();
        for (int index = 0; index <= maxSupportIndex; index++) {
            int moduleIndex;
            // Indexes below 16 are mapped through Util.getDisplayModuleByOrder to get the display
            // order, and a result of -1 skips that slot; from 16 up the index is used as the map
            // key directly.
            if (index < 16) {
                moduleIndex = Util.getDisplayModuleByOrder(index);
                if (moduleIndex == -1) {
                    continue;
                }
            } else
                moduleIndex = index;


            if (mModuleInfoMap.get(moduleIndex) != null) {
                ModuleInfo moduleInfo = mModuleInfoMap.get(moduleIndex);
                GroupViewData moduleViewData = new GroupViewData();
                moduleViewData.contentType = moduleInfo.getModuleType();

                // Types 99 and above show the module's own name, and lower types use the string
                // resource registered for the type.
                if (moduleInfo.getModuleType() >= 99) {
                    moduleViewData.contentName = moduleInfo.getModuleName();
                } else
                    moduleViewData.contentName = mContext.getResources().getString(Util.getModuleDisplayNameRsID(moduleInfo.getModuleType()));
                moduleViewData.itemCount = moduleInfo.getItemCount();
                moduleViewData.tips = Util.getModuleTips(mContext, moduleInfo.getModuleType());

                //checkbox 初始化
                if (isSourceDev) {
                    // On the source side the stored choice is kept and the row is ready at once;
                    // on the other side a module with data is pre-checked only if isCanBeChoose
                    // allows it, and one without data is unchecked, with the result also written
                    // back to the ModuleInfo.
                    moduleViewData.isChecked = moduleInfo.isChoose();
                    moduleViewData.isDataReady = true;
                } else {
                    if (moduleInfo.hasData()) {
                        moduleInfo.setChoose(moduleInfo.isCanBeChoose());
                        moduleViewData.isChecked = moduleInfo.isCanBeChoose();
                    } else {
                        moduleInfo.setChoose(false);
                        moduleViewData.isChecked = false;
                    }
                }
                //对于需要扣件支持的模块，CHOOSE数据要加上是否LOADED的判断
                if (Util.isBaseDBModule(moduleInfo.getModuleType())) {
                    // Overrides the true set above on the source side, so these rows show the
                    // progress bar until onDBReady marks them ready.
                    moduleViewData.isDataReady = moduleInfo.isDataReady();
                }
                // Modules of the files sub-page and of system settings get no row of their own;
                // they are summarized by the aggregate rows appended after the loop.
                if (!Util.isFilesSubPageType(moduleIndex) && !Util.isSystemSettingsModule(moduleIndex)) {
                    // the app group is added after the storage group
                    if (moduleInfo.getModuleType() != Const.ContentType.APPLICATION) {
                        mGroupViewDataList.add(moduleViewData);
                    }
                    // Call log or SMS that the remote will restore by itself, and bookmarks, start
                    // unchecked even if chosen above, in both the row and the ModuleInfo.
                    if (isGoogleRestored(moduleIndex) || isChromeRestored(moduleIndex)) {
                        moduleViewData.isChecked = false;
                        moduleInfo.setChoose(false);
                    }
                    if (moduleIndex == Const.ContentType.APPLICATION) {
                        // The app row is set up from its sub-item totals and held back so it can
                        // follow the storage row.
                        init3thAppViewData(moduleViewData, moduleInfo, isSourceDev);
                        appViewData = moduleViewData;
                    } else { //update item and size
                        // Other rows get their text from the module's own count and size, with no
                        // unsupported-item note.
                        updateItemOrSizeOrDesc(moduleViewData, moduleInfo.getItemCount(), moduleInfo.getDataSize(), 0);
                        if (Util.isCategoryFilesType(moduleInfo.getModuleType())) {
                            // A category with nothing left to send but a positive original count
                            // shows the already-on-new-device message in place of its counts.
                            if (moduleInfo.getItemCount() == 0 && moduleInfo.getOrigTotalCount() > 0) {
                                moduleViewData.itemOrSizeOrDesc = mContext.getString(R.string.file_existed_in_new_device_msg);
                            }
                        }
                    }
                }
            }
        }

        GroupViewData filesSubPageViewData = new GroupViewData();
        filesSubPageViewData.contentName = mContext.getResources().getString(R.string.storage_data);
        // Content type 8888 is the key that updateStorageViewData and onIndicatorClick use for
        // this row.
        filesSubPageViewData.contentType = 8888;
        initStorageViewData(filesSubPageViewData);
        if(isSourceDev) {
            // Only the source side derives readiness from the file modules; otherwise the row
            // stays not ready until updateStorageViewData runs.
            filesSubPageViewData.isDataReady = isFileSubPageModuleReady();
        }
        mGroupViewDataList.add(filesSubPageViewData);
        mGroupViewDataList.add(appViewData);

        // The settings row exists only when both this device and the remote pass the isZenfone
        // checks; otherwise getViewData(8889) returns null and updateSettingsViewData does
        // nothing.
        if(Util.isZenfone(mContext) && AppContext.remoteDeviceInfo.isZenfone()) {
            GroupViewData systemSettingsData = new GroupViewData();
            systemSettingsData.contentName = mContext.getResources().getString(Util.getModuleDisplayNameRsID(8889));
            systemSettingsData.contentType = 8889;
            initSystemSettings(systemSettingsData);
            if(isSourceDev) {
                systemSettingsData.isDataReady = isSettingsSubPageModuleReady();
            }
            mGroupViewDataList.add(systemSettingsData);
        }


        // Runs last because it reads the module map and the partial flags that the init methods
        // above have just set.
        setSelectAllStatus();
    }

    /**
     * Tells whether the remote will restore call log or SMS itself. isGmail starts true and is
     * cleared when the remote SKU is empty and Util.isRemoteSupport(2) holds, or when a non-empty
     * SKU fails Utilities.isSKU_WW. Only CALL_LOG and SMS can return true, and only when the
     * remote's support info for that type has a positive count; for example a WW SKU with an SMS
     * count of 3 gives true.
     */
    private boolean isGoogleRestored(int contentType) {
        boolean isGmail = true;
        if(AppContext.remoteDeviceInfo.getSku().isEmpty()) {
            if(Util.isRemoteSupport(2)) {
                isGmail = false;
            }
        }
        else {
            if (!Utilities.isSKU_WW(AppContext.remoteDeviceInfo.getSku())) {
                isGmail = false;
            }
        }

        if (isGmail && (contentType == Const.ContentType.CALL_LOG || contentType == Const.ContentType.SMS)) {
            return (Util.getRemoteSupportIno(contentType).getCount() > 0);
        }

        return false;
    }

    /**
     * True only for SMS when the remote device does not report holding all its permissions.
     */
    private boolean isSMSAndTargetNoAllPerm(int contentType){
        return (contentType == Const.ContentType.SMS && !AppContext.remoteDeviceInfo.isHasAllPermission());
    }

    /**
     * Derives the select-all state from the module map rather than from the rows: checked when any
     * module with data is chosen, and partial when another module with data is not. For example,
     * contacts chosen and photos not gives checked and partial; modules without data are ignored,
     * so an all-empty map leaves it unchecked.
     */
    private void setSelectAllStatus() {
        GroupViewData gVD = mGroupViewDataList.get(0);
        boolean checkedCheckBox = false;
        boolean hasNoCheckedCheckBox = false;
        for (ModuleInfo moduleInfo : mModuleInfoMap.values()) {
            if (moduleInfo != null) {
                if (moduleInfo.hasData()) {
                    if (moduleInfo.isChoose()) {
                        checkedCheckBox = true;
                    } else {
                        hasNoCheckedCheckBox = true;
                    }
                }
            }
        }
        gVD.isChecked = false;
        gVD.isPartSelect = false;
        if (checkedCheckBox) {
            gVD.isChecked = true;
            if (hasNoCheckedCheckBox) {
                gVD.isPartSelect = true;
            }
        }
        //子项有部分选择的时候，全选也显示为部分选中
        if (mHasPartSelectInFiles || mHasPartSelectInApp || mHasPartSelectInSettings) {
            gVD.isPartSelect = true;
        }

        // The ready flag is only ever raised here, never cleared, so select-all stays ready once
        // every other row has been.
        if (isAllModuleReady())
            gVD.isDataReady = true;
    }

    /**
     * Fills the storage row from the files sub-page modules. It is checked only when the selected
     * size is positive and AppContext.isFilesChecked is set, and partial when the selected size is
     * below the total. Example: totals of 3 categories and 10 MB with 2 chosen at 6 MB and the
     * flag on give checked, partial, and the text for 2 categories and 6 MB.
     */
    private void initStorageViewData(GroupViewData filesSubPageViewData) {
        //initialize 文档子项
        CountSizeInfo infoAll = getFilesSubPageInfo(false);
        filesSubPageViewData.itemCount = infoAll.getCategories();
        filesSubPageViewData.size = infoAll.getSize();
        CountSizeInfo infoSelected = getFilesSubPageInfo(true);
        filesSubPageViewData.isChecked = infoSelected.getSize() > 0 ? AppContext.isFilesChecked : false;
        if (infoSelected.getSize() > 0) {
            if (filesSubPageViewData.isChecked) {
                // Compares against the total stored in size above, before that field is replaced
                // by the selected size, so the order of these assignments matters.
                filesSubPageViewData.isPartSelect = infoSelected.getSize() < filesSubPageViewData.size;
                mHasPartSelectInFiles = filesSubPageViewData.isPartSelect;
            }
            filesSubPageViewData.itemCount = infoSelected.getCategories();
            filesSubPageViewData.size = infoSelected.getSize();
        } else {
            // With nothing selected, the row shows the totals over all file modules.
            CountSizeInfo info = getFilesSubPageInfo(false);
            filesSubPageViewData.itemCount = info.getCategories();
            filesSubPageViewData.size = info.getSize();
        }
        updateCategoryFilesDes(filesSubPageViewData, filesSubPageViewData.itemCount, filesSubPageViewData.size);
    }

    /**
     * Applies the same choice rules as module rows, refreshes mAllAppCountSizeInfo, and shows the
     * selected apps when any selected size is positive. Partial compares the selected app size
     * with the module's getDataSize; for example 40 MB selected against a 100 MB module gives a
     * checked, partial row showing the selected count and 40 MB.
     */
    private void init3thAppViewData(GroupViewData moduleViewData, ModuleInfo moduleInfo, boolean isSourceDev) {
        if (!isSourceDev) {
            if (moduleInfo.hasData()) {
                moduleInfo.setChoose(moduleInfo.isCanBeChoose());
                moduleViewData.isChecked = moduleInfo.isCanBeChoose();
            } else {
                moduleInfo.setChoose(false);
                moduleViewData.isChecked = false;
            }
        } else {
            moduleViewData.isChecked = moduleInfo.isChoose();
        }
        mAllAppCountSizeInfo = getAppItemAndSize(false);
        CountSizeInfo selectedAppCountSizeInfo = getAppItemAndSize(true);
        if (selectedAppCountSizeInfo.getSize() > 0) {
            if (moduleViewData.isChecked) {
                moduleViewData.isPartSelect = selectedAppCountSizeInfo.getSize() < moduleInfo.getDataSize();
                mHasPartSelectInApp = moduleViewData.isPartSelect;
            }
            moduleViewData.itemCount = selectedAppCountSizeInfo.getItemCount();
            moduleViewData.size = selectedAppCountSizeInfo.getSize();
        } else {
            // With no app selected, a choosable module shows its current totals and a
            // non-choosable one shows its original totals.
            if (moduleInfo.isCanBeChoose()) {
                moduleViewData.itemCount = moduleInfo.getItemCount();
                moduleViewData.size = moduleInfo.getDataSize();
            } else {
                moduleViewData.itemCount = moduleInfo.getOrigTotalCount();
                moduleViewData.size = moduleInfo.getOrigTotalSize();
            }
        }
        // Passes the hidden-app count so the text can carry the highlighted unsupported note.
        updateItemOrSizeOrDesc(moduleViewData, moduleViewData.itemCount, moduleViewData.size, selectedAppCountSizeInfo.getNotSupportItemCount());
    }

    /**
     * Fills the settings row from the settings modules: checked only when the selected size is
     * positive and AppContext.isSystemSettingsChecked is set, showing the selected categories
     * then, and all categories otherwise.
     */
    private void initSystemSettings(GroupViewData systemSettingsViewData){
        CountSizeInfo selectedSystemSettingsCountSizeInfo = getSystemSettingsSubPageInfo(true);
        systemSettingsViewData.isChecked = selectedSystemSettingsCountSizeInfo.getSize() > 0 ? AppContext.isSystemSettingsChecked : false;
        if(selectedSystemSettingsCountSizeInfo.getSize() > 0){
            if(systemSettingsViewData.isChecked) {
                systemSettingsViewData.isPartSelect = selectedSystemSettingsCountSizeInfo.getSize() < systemSettingsViewData.size;
                mHasPartSelectInSettings = systemSettingsViewData.isPartSelect;
            }

            systemSettingsViewData.itemCount = selectedSystemSettingsCountSizeInfo.getCategories();
            systemSettingsViewData.size = selectedSystemSettingsCountSizeInfo.getSize();
        }else {
            CountSizeInfo info = getSystemSettingsSubPageInfo(false);
            systemSettingsViewData.itemCount = info.getCategories();
            systemSettingsViewData.size = info.getSize();
        }
        updateSystemSettingsDes(systemSettingsViewData, systemSettingsViewData.itemCount);
    }

    @Override
    public int getGroupCount() {
        return mGroupViewDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupViewDataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal positions, matching the index into the row list.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * View-holder pattern: a row is inflated and its views looked up once, then reused from the
     * tag. Any exception while binding is printed, and the view is returned in whatever state it
     * reached.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.content_item_stytle, null);
                holder = new GroupViewHolder();
                holder.cardShapeLayout = (LinearLayout) convertView.findViewById(R.id.layout_card);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_module_icon);
                holder.checkBox = (FDCheckbox) convertView.findViewById(R.id.cbx_content_type);
                holder.txtContentName = (TextView) convertView.findViewById(R.id.txt_content_name);
                holder.txtItemOrSizeOrDesc = (TextView) convertView.findViewById(R.id.txt_item_size);
                holder.txtTips = (TextView) convertView.findViewById(R.id.txt_tips);
                holder.indicatorLayout = (LinearLayout) convertView.findViewById(R.id.indicator_layout);
                holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_progress);
                // Styles the progress bar once, when the row is created.
                Util.setProgressBar2(holder.progressBar, mContext);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            setConvertView(groupPosition, convertView, holder, mGroupViewDataList.get(groupPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Forwards a row tap to the row's checkbox when it is enabled, so a tap takes the same path as
     * a direct checkbox click.
     */
    public void onGroupClick(final ExpandableListView parent, final View view, final int groupPosition, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbx_content_type);
        if (checkBox != null && checkBox.isEnabled()) {
            checkBox.performClick();
        }
    }

    public void onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

    }

    /**
     * Sums the size of all chosen modules and reports it. A module counts unless it belongs to
     * system settings or the files sub-page while the matching AppContext flag is off. Example:
     * contacts chosen at 2 MB, apps chosen with 0 bytes of selected apps, and photos chosen at 50
     * MB with the files flag off give a total of 2 MB with hasModule true. It runs on a worker
     * thread after clicks and on the caller's thread elsewhere.
     */
    public long updateChooseStatus() {
        long totalSize = 0;
        boolean hasModule = false;
        for(ModuleInfo moduleInfo: mModuleInfoMap.values()) {
            if(moduleInfo.isChoose() && !(Util.isSystemSettingsModule(moduleInfo.getModuleType()) && AppContext.isSystemSettingsChecked == false) && !(Util.isFilesSubPageType(moduleInfo.getModuleType()) && !AppContext.isFilesChecked)) {
                // Any counted non-app module sets hasModule; the app module is decided below by
                // its selected size.
                hasModule |= moduleInfo.getModuleType() != Const.ContentType.APPLICATION;
                // For apps, the size is the sum of the selected non-hidden apps; a selection of
                // zero bytes does not count as a selected module.
                if(moduleInfo.getModuleType() == Const.ContentType.APPLICATION) {
                    CountSizeInfo infoSelected = getAppItemAndSize(true);
                    totalSize += infoSelected.getSize();
                    if(infoSelected.getSize() > 0) {
                        hasModule = true;
                    }
                }
                else {
                    totalSize += moduleInfo.getDataSize();
                }
            }
        }
        // The handler receives the two keys as a JSON string in the message object; the total is
        // also returned to the caller.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("has_module_selected", hasModule);
            jsonObject.put("selected_content_size", totalSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_UPDATE_CHOSE_DATA_STATUS.ordinal(), jsonObject.toString()).sendToTarget();
        return totalSize;
    }

    /**
     * Binds one row from its GroupViewData: icon and background, description text, checkbox enable
     * and checked state, the partial style, the spinner, the indicator and the row's alpha. It
     * also writes isCheckBoxEnable back to the model, which the click handlers then read.
     */
    private void setConvertView(final int groupPosition, final View view, final GroupViewHolder holder, final GroupViewData groupViewData) {
        // The select-all row has no icon and no card background.
        if (groupViewData.contentType == Const.ContentType.SELECT_ALL) {
            holder.icon.setVisibility(View.GONE);
            holder.cardShapeLayout.setBackground(null);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(Util.getPlaceHolderIcon(groupViewData.contentType));
            holder.cardShapeLayout.setBackgroundResource(R.drawable.card_shape);
        }
        holder.txtContentName.setText(groupViewData.contentName);

        //Update Content Info
        if (groupViewData.contentType != Const.ContentType.SELECT_ALL) {
            // Until a row is ready it shows the collecting text; on the first bind after it
            // becomes ready the text fades in through doViewAnimal, and later binds set it
            // directly. isDataReadyDone is raised at the end of this method, so the fade plays
            // only once.
            if (groupViewData.isDataReady) {
                if (groupViewData.isDataReadyDone) {
                    holder.txtItemOrSizeOrDesc.setVisibility(View.VISIBLE);
                    holder.txtItemOrSizeOrDesc.setText(Util.fromHtml(groupViewData.itemOrSizeOrDesc, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    Utilities.doViewAnimal(holder.txtItemOrSizeOrDesc, holder.txtItemOrSizeOrDesc, new AnimalCallBack() {
                        @Override
                        public void onFadeOutAnimalEnd() {
                            holder.txtItemOrSizeOrDesc.setVisibility(View.VISIBLE);
                            holder.txtItemOrSizeOrDesc.setText(Util.fromHtml(groupViewData.itemOrSizeOrDesc, Html.FROM_HTML_MODE_LEGACY));
                        }
                    });
                }
            } else {
                holder.txtItemOrSizeOrDesc.setVisibility(View.VISIBLE);
                holder.txtItemOrSizeOrDesc.setText(mContext.getResources().getString(R.string.collecting_data));
            }
        } else {
            holder.txtItemOrSizeOrDesc.setVisibility(View.GONE);
        }
        holder.txtTips.setText(groupViewData.tips);
        // Tips appear only when they are non-empty and the row's data is ready.
        holder.txtTips.setVisibility(!groupViewData.tips.isEmpty() && groupViewData.isDataReady ? View.VISIBLE : View.GONE);


        // Select-all is enabled when any module has data; other rows need a positive item count
        // and permission on the target. The aggregate rows below then override this.
        groupViewData.isCheckBoxEnable = true;
        if (groupViewData.contentType == Const.ContentType.SELECT_ALL) {
            groupViewData.isCheckBoxEnable = hasData();
        } else {
            groupViewData.isCheckBoxEnable = groupViewData.itemCount > 0 && Util.isTargetHasPerm(groupViewData.contentType);
        }
        holder.checkBox.setEnabled(groupViewData.isCheckBoxEnable);

        // The storage box is enabled by the total file size, and its checked state comes from
        // AppContext.isFilesChecked rather than from the row's isChecked.
        if (isStorageDataItem(groupViewData.contentType)) {
            if (getFilesSubPageInfo(false).getSize() == 0) {
                groupViewData.isCheckBoxEnable = false;
                holder.checkBox.setEnabled(groupViewData.isCheckBoxEnable);
                holder.checkBox.setChecked(false);
            } else {
                groupViewData.isCheckBoxEnable = true;
                holder.checkBox.setEnabled(groupViewData.isCheckBoxEnable);
                holder.checkBox.setChecked(AppContext.isFilesChecked);
            }
        } else if(isSystemSettingsItem(groupViewData.contentType)){
            if (getSystemSettingsSubPageModuleSize() == 0) {
                groupViewData.isCheckBoxEnable = false;
                holder.checkBox.setEnabled(groupViewData.isCheckBoxEnable);
                holder.checkBox.setChecked(false);
            } else {
                groupViewData.isCheckBoxEnable = true;
                holder.checkBox.setEnabled(groupViewData.isCheckBoxEnable);
                holder.checkBox.setChecked(AppContext.isSystemSettingsChecked);
            }
        } else if (groupViewData.contentType == Const.ContentType.APPLICATION) {
            // The flag is forced true, but the view keeps the enable state set above unless one of
            // the branches below changes it.
            groupViewData.isCheckBoxEnable = true;
            holder.checkBox.setChecked(groupViewData.isChecked);
            ModuleInfo moduleInfo = mModuleInfoMap.get(13);
            // An app module that cannot be chosen disables the box and unchecks the row; otherwise
            // a positive total over non-hidden apps enables it.
            if (moduleInfo != null && !moduleInfo.isCanBeChoose()) {
                groupViewData.isChecked = false;
                groupViewData.isCheckBoxEnable = false;
                holder.checkBox.setEnabled(groupViewData.isCheckBoxEnable);
                holder.checkBox.setChecked(groupViewData.isChecked);
            } else {
                if (mAllAppCountSizeInfo.getSize() > 0) {
                    groupViewData.isCheckBoxEnable = true;
                    holder.checkBox.setEnabled(groupViewData.isCheckBoxEnable);
                }
            }
        } else if (groupViewData.contentType == Const.ContentType.SELECT_ALL) {
            // Select-all shows as checked only while it is enabled.
            holder.checkBox.setChecked(groupViewData.isCheckBoxEnable && groupViewData.isChecked);
        } else
            holder.checkBox.setChecked(groupViewData.isChecked);
        holder.checkBox.setFocusable(false);
        // The listener is replaced on each bind because recycled views must capture the current
        // position and row.
        holder.checkBox.setOnClickListener(null);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // For select-all, the drawable changes before the model update: a partial row
                // reverts to the normal drawable, and otherwise a box that is now checked gets the
                // indeterminate drawable and an unchecked one reverts.
                if (groupPosition == 0) {
                    GroupViewData groupViewData = mGroupViewDataList.get(groupPosition);
                    if (groupViewData.isPartSelect) {
                        setToNormalCheckBox(checkBox, true, groupViewData);
                    } else {
                        if (checkBox.isChecked()) {
                            checkBox.setButtonDrawable(mContext.getDrawable(R.drawable.asusres_btn_check_indeterminate_material));
                            groupViewData.isPartSelect = false;
                        } else
                            setToNormalCheckBox(checkBox, false, groupViewData);
                    }
                }
                onCheckboxClick(groupPosition);
            }
        });

        // Applies the partial style from the model only when the row is both checked and partial.
        if (groupViewData.isChecked && groupViewData.isPartSelect) {
            holder.checkBox.setPartCheckedStyle();
        } else {
            holder.checkBox.setNormalStyle();
        }

        //控制进度条和checkbox的状态
        if (groupViewData.contentType != Const.ContentType.SELECT_ALL) {
            // Uses the same one-time fade as the text: doViewAnimal swaps the spinner for the
            // checkbox on the first ready bind.
            if (groupViewData.isDataReady) {
                if (groupViewData.isDataReadyDone) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                } else {
                    Utilities.doViewAnimal(holder.progressBar, holder.checkBox, new AnimalCallBack() {
                        @Override
                        public void onFadeOutAnimalEnd() {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.checkBox.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        //只有带子页面的模块显示指示器
        holder.indicatorLayout.setVisibility(groupViewData.contentType == Const.ContentType.APPLICATION ||
                groupViewData.contentType == Const.ContentType.STORAGE_DATA ||
                groupViewData.contentType == Const.ContentType.SYSTEM_SETTINGS ? View.VISIBLE : View.GONE);
        // The click acts only once the row's data is ready, and the listener is set again on each
        // bind.
        if (holder.indicatorLayout.getVisibility() == View.VISIBLE) {
            holder.indicatorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(groupViewData.isDataReady) {
                        onIndicatorClick(groupPosition);
                    }
                }
            });
        }

        //设置箭头颜色
        holder.indicator.setImageTintList(ColorStateList.valueOf(Utilities.getPrimaryTextColor(mContext, true)));
        // Alpha is reset because views are recycled; after loading, a row with a disabled checkbox
        // is dimmed to half opacity.
        view.setAlpha(1f);
        boolean enable = true;
        if (groupViewData.isDataReady) {
            enable = holder.checkBox.isEnabled();
            view.setAlpha(holder.checkBox.isEnabled() ? 1f : 0.5f);
            holder.indicator.setEnabled(enable);
            holder.indicatorLayout.setEnabled(enable);
            if (groupViewData.contentType == Const.ContentType.APPLICATION) {
                ModuleInfo moduleInfo = mModuleInfoMap.get(13);
                if (moduleInfo != null) {
                    // An app module with original content that cannot be chosen stays fully opaque
                    // with its indicator enabled, so its app list can still be opened.
                    if (moduleInfo.getOrigTotalCount() > 0 && !moduleInfo.isCanBeChoose()) {
                        view.setAlpha(1f);
                        holder.indicator.setEnabled(true);
                        holder.indicatorLayout.setEnabled(true);
                    }
                }
            }
        } else {
            holder.indicator.setEnabled(false);
            holder.indicatorLayout.setEnabled(false);
        }
        // The whole row follows the checkbox's enabled state only once data is ready; before that
        // it stays enabled.
        view.setEnabled(enable);

        if (groupViewData.isDataReady) groupViewData.isDataReadyDone = true;
    }

    private void setToNormalCheckBox(CheckBox checkBox, boolean isRequiredPartSelected, GroupViewData groupViewData) {
        // Restores the button drawable to the multiple-choice indicator resolved from the current
        // AsusRes theme style.
        checkBox.setButtonDrawable(AsusResTheme.getAttributeDrawableRes(checkBox.getContext(), AsusResUtils.getAsusResThemeStyle(checkBox.getContext()), android.R.attr.listChoiceIndicatorMultiple));
    }

    /**
     * Totals the app list of the key 13 module, which must be present. Hidden apps are only
     * counted as not supported and never add to count or size; with hasSelected only chosen apps
     * count. Example: 5 apps, 1 hidden and 2 chosen totalling 30 MB give 2 items, 30 MB and 1
     * unsupported.
     */
    private CountSizeInfo getAppItemAndSize(boolean hasSelected) {
        ModuleInfo moduleInfo = mModuleInfoMap.get(13);
        int count = 0;
        long size = 0;
        int notSupportCount = 0;
        ArrayList<AppInfo> appInfoList = moduleInfo.getSubItemList();
        if (appInfoList != null) {
            for (AppInfo appInfo : appInfoList) {
                if (appInfo.isHide()) {
                    notSupportCount++;
                    continue;
                }
                if (hasSelected) {
                    if (appInfo.isChoose()) {
                        count++;
                        size += appInfo.getSize();
                        continue;
                    }
                } else {
                    count++;
                    size += appInfo.getSize();
                }
            }
        }
        CountSizeInfo countSizeInfo = new CountSizeInfo();
        countSizeInfo.setItemCount(count);
        countSizeInfo.setSize(size);
        countSizeInfo.setNotSupportItemCount(notSupportCount);
        return countSizeInfo;
    }

    /**
     * Counts every app including hidden ones; onIndicatorClick uses it to decide whether the app
     * sub-page has anything to show.
     */
    private CountSizeInfo getAllAppItemAndSize() {
        ModuleInfo moduleInfo = mModuleInfoMap.get(13);
        int count = 0;
        long size = 0;
        ArrayList<AppInfo> appInfoList = moduleInfo.getSubItemList();
        if (appInfoList != null) {
            for (AppInfo appInfo : appInfoList) {
                count++;
                size += appInfo.getSize();
            }
        }
        CountSizeInfo countSizeInfo = new CountSizeInfo();
        countSizeInfo.setItemCount(count);
        countSizeInfo.setSize(size);
        return countSizeInfo;
    }

    /**
     * Categories is the number of matching modules, while item count and size are summed over
     * them; with hasSelected only chosen modules count.
     */
    public CountSizeInfo getFilesSubPageInfo(boolean hasSelected) {
        int count = 0;
        long size = 0;
        int itemCount = 0;
        for (ModuleInfo moduleInfo : mModuleInfoMap.values()) {
            if (Util.isFilesSubPageType(moduleInfo.getModuleType())) {
                if (hasSelected) {
                    if (moduleInfo.isChoose()) {
                        count++;
                        size += moduleInfo.getDataSize();
                        itemCount += moduleInfo.getItemCount();
                    }
                } else {
                    count++;
                    size += moduleInfo.getDataSize();
                    itemCount += moduleInfo.getItemCount();
                }
            }
        }
        CountSizeInfo countSizeInfo = new CountSizeInfo();
        countSizeInfo.setCategories(count);
        countSizeInfo.setItemCount(itemCount);
        countSizeInfo.setSize(size);
        return countSizeInfo;
    }

    /**
     * Total size of the settings modules regardless of choice; setConvertView uses it to enable
     * the settings box.
     */
    private long getSystemSettingsSubPageModuleSize(){
        long size = 0;
        for(ModuleInfo moduleInfo: mModuleInfoMap.values()){
            if(Util.isSystemSettingsModule(moduleInfo.getModuleType())){
                size += moduleInfo.getDataSize();
            }
        }
        return size;
    }

    /**
     * Same totals as getFilesSubPageInfo, but over the system settings modules.
     */
    public CountSizeInfo getSystemSettingsSubPageInfo(boolean hasSelected) {
        int count = 0;
        long size = 0;
        int itemCount = 0;
        for (ModuleInfo moduleInfo : mModuleInfoMap.values()) {
            if (Util.isSystemSettingsModule(moduleInfo.getModuleType())) {
                if (hasSelected) {
                    if (moduleInfo.isChoose()) {
                        count++;
                        size += moduleInfo.getDataSize();
                        itemCount += moduleInfo.getItemCount();
                    }
                } else {
                    count++;
                    size += moduleInfo.getDataSize();
                    itemCount += moduleInfo.getItemCount();
                }
            }
        }
        CountSizeInfo countSizeInfo = new CountSizeInfo();
        countSizeInfo.setCategories(count);
        countSizeInfo.setItemCount(itemCount);
        countSizeInfo.setSize(size);
        return countSizeInfo;
    }

    /**
     * Uses the plural string only for more than one category, so 0 and 1 take the singular form,
     * and also stores the count and size in the row.
     */
    private void updateCategoryFilesDes(GroupViewData groupViewData, int itemCount, long size) {
        FormateSize fm = Util.getFormatFileSize(size);
        groupViewData.itemOrSizeOrDesc = itemCount > 1 ? mContext.getString(R.string.categories_r, itemCount, String
                .format("%s %s", fm.getSize(), fm
                        .getUnit())) : mContext.getString(R.string.category, itemCount, String
                .format("%s %s", fm.getSize(), fm
                        .getUnit()));
        groupViewData.itemCount = itemCount;
        groupViewData.size = size;
    }

    /**
     * A ready row with zero categories shows the not-supported message and leaves its item count
     * unchanged; otherwise the item string is used and the count stored.
     */
    private void updateSystemSettingsDes(GroupViewData groupViewData, int itemCount){
        if (groupViewData.isDataReady && itemCount == 0) {
            groupViewData.itemOrSizeOrDesc = mContext.getString(R.string.feature_not_supported_comment);
        } else {
            groupViewData.itemOrSizeOrDesc = itemCount > 1 ? mContext.getString(R.string.items_r, itemCount) : mContext.getString(R.string.item_r, itemCount);
            groupViewData.itemCount = itemCount;
        }
    }

    /**
     * File modules get "items / size unit"; other modules get an item string plus notes, and
     * content types 0 to 3 may have it replaced by a permission message. The text can hold HTML,
     * which setConvertView renders with Util.fromHtml.
     */
    private void updateItemOrSizeOrDesc(GroupViewData groupViewData, int itemCount, long size, int notSupportedCount) {
        if (Util.isFileModule(groupViewData.contentType)) {
            groupViewData.size = size;
            groupViewData.itemCount = itemCount;
            try {
                FormateSize fm = Util.getFormatFileSize(size);
                String strItem = itemCount > 1 ? mContext.getString(R.string.items_r, itemCount) : mContext.getString(R.string.item_r, itemCount);
                groupViewData.itemOrSizeOrDesc = String.format("%s / %s %s", strItem, fm.getSize(), fm.getUnit());
                // Appends the unsupported-app count in a font tag; the color is the highlight
                // color in hex with the first two digits dropped, which for a color with a full
                // alpha byte removes the alpha.
                if (notSupportedCount > 0) {
                    String itemCurrentStr = String.format("&nbsp;%s", mContext.getString(R.string.content_app_not_supported_numbers, notSupportedCount));
                    String htlColor = Integer.toHexString(Utilities.getHighLightColor(mContext)).substring(2);
                    groupViewData.itemOrSizeOrDesc = String.format("%s / %s %s", strItem, fm.getSize(), fm.getUnit()) +  " <font color=\"#" + htlColor + "\">" + itemCurrentStr + "</font>";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            groupViewData.itemCount = itemCount;
            groupViewData.size = size;
            groupViewData.itemOrSizeOrDesc = itemCount > 1 ? mContext.getString(R.string.items_r, itemCount) : mContext.getString(R.string.item_r, itemCount);
            if(groupViewData.contentType == Const.ContentType.CONTACTS)
                groupViewData.itemOrSizeOrDesc = groupViewData.itemOrSizeOrDesc + ", " + mContext.getString(R.string.only_transfer_local_content, groupViewData.contentName);
            // Restore alerts are appended only when there is something to send.
            if(itemCount > 0){
                //Google restore alert
                if(isGoogleRestored(groupViewData.contentType)) {
                    groupViewData.itemOrSizeOrDesc = groupViewData.itemOrSizeOrDesc + ", "  + mContext.getResources().getString(R.string.google_restore_alert, groupViewData.contentName);
                }
                //Chrome restore alert
                if(isChromeRestored(groupViewData.contentType)) {
                    groupViewData.itemOrSizeOrDesc = groupViewData.itemOrSizeOrDesc + ", "  + mContext.getResources().getString(R.string.bookmark_transfer_comment, groupViewData.contentName);
                }
            }

            final String CONTACTS_MESSAGE_NO_PERMISSION = mContext.getString(R.string.no_permission_to_backup);
            final String CONTACTS_MESSAGE_NO_PERMISSION_RESTORE = mContext.getString(R.string.no_permission_to_restore);
            final String CONTACTS_MESSAGE_NO_PERMISSION_TDTOPR = mContext.getString(R.string.no_permission_to_transfer);
            // For content types 0, 1 and 2, missing the named read permission here and also
            // missing permission on the target gives the transfer message, missing only the local
            // one gives the backup message, and missing only the target one gives the restore
            // message. Type 3 checks only local READ_SMS. Each replacement discards the counts and
            // alerts built above.
            switch (groupViewData.contentType){
                case 0:
                    if(!Util.hasPermission(Manifest.permission.READ_CONTACTS) && !Util.isTargetHasPerm(groupViewData.contentType)){
                        groupViewData.itemOrSizeOrDesc = CONTACTS_MESSAGE_NO_PERMISSION_TDTOPR;
                    }else if(!Util.hasPermission(Manifest.permission.READ_CONTACTS)){
                        groupViewData.itemOrSizeOrDesc = CONTACTS_MESSAGE_NO_PERMISSION;
                    }else if(!Util.isTargetHasPerm(groupViewData.contentType)){
                        groupViewData.itemOrSizeOrDesc = CONTACTS_MESSAGE_NO_PERMISSION_RESTORE;
                    }
                    break;
                case 2:
                    if(!Util.hasPermission(Manifest.permission.READ_CALENDAR) && !Util.isTargetHasPerm(groupViewData.contentType)){
                        groupViewData.itemOrSizeOrDesc = CONTACTS_MESSAGE_NO_PERMISSION_TDTOPR;
                    }else if(!Util.hasPermission(Manifest.permission.READ_CALENDAR)){
                        groupViewData.itemOrSizeOrDesc = CONTACTS_MESSAGE_NO_PERMISSION;
                    }else if(!Util.isTargetHasPerm(groupViewData.contentType)){
                        groupViewData.itemOrSizeOrDesc = CONTACTS_MESSAGE_NO_PERMISSION_RESTORE;
                    }
                    break;
                case 1:
                    if(!Util.hasPermission(Manifest.permission.READ_CALL_LOG) && !Util.isTargetHasPerm(groupViewData.contentType)){
                        groupViewData.itemOrSizeOrDesc = CONTACTS_MESSAGE_NO_PERMISSION_TDTOPR;
                    }else if(!Util.hasPermission(Manifest.permission.READ_CALL_LOG)){
                        groupViewData.itemOrSizeOrDesc = CONTACTS_MESSAGE_NO_PERMISSION;
                    }else if(!Util.isTargetHasPerm(groupViewData.contentType)){
                        groupViewData.itemOrSizeOrDesc = CONTACTS_MESSAGE_NO_PERMISSION_RESTORE;
                    }
                    break;
                case 3:
                    if(!Util.hasPermission(Manifest.permission.READ_SMS)){
                        groupViewData.itemOrSizeOrDesc = CONTACTS_MESSAGE_NO_PERMISSION;
                    }
                    break;
            }
        }
    }

    /**
     * True when some non-select-all row with items or size is enabled, checked and partial.
     */
    private boolean hasPartSelectedGroup() {
        for (GroupViewData groupViewData : mGroupViewDataList) {
            if (groupViewData.contentType != Const.ContentType.SELECT_ALL && (groupViewData.itemCount > 0 || groupViewData.size > 0)
                    && groupViewData.isCheckBoxEnable && groupViewData.isChecked && groupViewData.isPartSelect) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disabled rows are ignored; any enabled row that is unchecked or partial makes the result
     * false.
     */
    private boolean isAllGroupViewChecked() {
        boolean allChecked = true;
        for (GroupViewData groupViewData : mGroupViewDataList) {
            if (groupViewData.contentType != Const.ContentType.SELECT_ALL && (groupViewData.isCheckBoxEnable &&
                    (!groupViewData.isChecked || groupViewData.isPartSelect))) {
                return false;
            }
        }
        return allChecked;
    }

    /**
     * Writes only the select-all row's model; the view updates on the next rebind.
     */
    private void checkSelectAll(boolean isChecked, boolean isPartSelect) {
        GroupViewData selectAllGVD = mGroupViewDataList.get(0);
        selectAllGVD.isChecked = isChecked;
        selectAllGVD.isPartSelect = isPartSelect;
    }

    /**
     * Pushes a select-all choice into the data: aggregate rows update every module they cover, and
     * a plain row updates its module only if it has data. Row enablement comes from the last bind.
     */
    private void updateAllDataSource(boolean isChecked) {
        for (GroupViewData groupViewData : mGroupViewDataList) {
            if (groupViewData.isCheckBoxEnable) {
                if(groupViewData.contentType == Const.ContentType.STORAGE_DATA) {
                    updateFileSubPageDataSource(isChecked);
                }else if (groupViewData.contentType == Const.ContentType.SYSTEM_SETTINGS){
                    updateSystemSettingsDataSource(isChecked);
                }else if (groupViewData.contentType == Const.ContentType.APPLICATION) {
                    updateAppDataSource(groupViewData, isChecked);
                } else {

                    ModuleInfo moduleInfo = mModuleInfoMap.get(groupViewData.contentType);
                    if (moduleInfo != null && moduleInfo.hasData()) {
                        moduleInfo.setChoose(isChecked);
                    }
                }
            }
        }
    }

    /**
     * Modules without data keep their current choice.
     */
    private void updateFileSubPageDataSource(boolean isChecked){
        for(ModuleInfo moduleInfo: mModuleInfoMap.values()){
            if(Util.isFilesSubPageType(moduleInfo.getModuleType())){
                if(moduleInfo.hasData())
                    moduleInfo.setChoose(isChecked);
            }
        }
    }

    private void updateSystemSettingsDataSource(boolean isChecked){
        for(ModuleInfo moduleInfo : mModuleInfoMap.values()){
            if(Util.isSystemSettingsModule(moduleInfo.getModuleType())){
                if(moduleInfo.hasData()){
                    moduleInfo.setChoose(isChecked);
                }
            }
        }
    }

    /**
     * Sets the app module's choice and that of each non-hidden app; hidden apps keep theirs.
     */
    private void updateAppDataSource(GroupViewData groupViewData, boolean isChecked) {
        ModuleInfo moduleInfo = mModuleInfoMap.get(groupViewData.contentType);
        if (moduleInfo != null && moduleInfo.hasData()) {
            moduleInfo.setChoose(isChecked);
            for (AppInfo appInfo : (ArrayList<AppInfo>) moduleInfo.getSubItemList()) {
                if(!appInfo.isHide()) appInfo.setChoose(isChecked);
            }
        }
    }

    /**
     * A partial select-all becomes fully checked, and otherwise it toggles. Each enabled row
     * follows it; the storage and settings rows also set their AppContext flag and show full
     * totals, and the app row shows the totals in mAllAppCountSizeInfo. Partial flags are cleared
     * only when checking, and the new state is then pushed into the modules.
     */
    private void handleSelectAllCheckEvent() {
        GroupViewData selectAllGVD = mGroupViewDataList.get(0);
        if (selectAllGVD.isPartSelect) {
            selectAllGVD.isChecked = true;
            selectAllGVD.isPartSelect = false;
        } else
            selectAllGVD.isChecked = !selectAllGVD.isChecked;
        for (GroupViewData groupViewData : mGroupViewDataList) {
            if (groupViewData.contentType != Const.ContentType.SELECT_ALL && groupViewData.isCheckBoxEnable) {
                groupViewData.isChecked = selectAllGVD.isChecked;
                if (isStorageDataItem(groupViewData.contentType)) {
                    AppContext.isFilesChecked = selectAllGVD.isChecked;
                    CountSizeInfo filesSubPageInfo = getFilesSubPageInfo(false);
                    updateCategoryFilesDes(groupViewData, filesSubPageInfo.getCategories(), filesSubPageInfo.getSize());
                }else if(isSystemSettingsItem(groupViewData.contentType)){
                    AppContext.isSystemSettingsChecked = selectAllGVD.isChecked;
                    CountSizeInfo allSettingsSubPageInfo = getSystemSettingsSubPageInfo(false);
                    updateSystemSettingsDes(groupViewData, allSettingsSubPageInfo.getCategories());
                }else if (Util.isAppModule(groupViewData.contentType)) {
                    updateItemOrSizeOrDesc(groupViewData, mAllAppCountSizeInfo.getItemCount(), mAllAppCountSizeInfo.getSize(), mAllAppCountSizeInfo.getNotSupportItemCount());

                }
                if (selectAllGVD.isChecked) {
                    groupViewData.isPartSelect = false;
                }
            }
        }
        updateAllDataSource(selectAllGVD.isChecked);
    }

    /**
     * Toggles one row, with a partial row becoming fully checked, and writes the choice to the
     * module whose key equals the row's type, if the map has one. The storage, settings and app
     * rows then push the choice to all their sub-items and rebuild their text from the selected
     * totals when checked or from all totals when unchecked.
     */
    private void handleItemCheckEvent(int groupPosition) {
        GroupViewData groupViewData = mGroupViewDataList.get(groupPosition);
        if (groupViewData.isPartSelect) {
            groupViewData.isChecked = true;
            groupViewData.isPartSelect = false;
        } else
            groupViewData.isChecked = !groupViewData.isChecked;

        if (mModuleInfoMap.get(groupViewData.contentType) != null) {
            mModuleInfoMap.get(groupViewData.contentType).setChoose(groupViewData.isChecked);
        }

        //文档子项、系统设置、应用特殊处理
        if (isStorageDataItem(groupViewData.contentType)) {
            AppContext.isFilesChecked = groupViewData.isChecked;
            groupViewData.isPartSelect = false;
            updateFileSubPageDataSource(groupViewData.isChecked);
            CountSizeInfo filesSubPageInfo = getFilesSubPageInfo(groupViewData.isChecked);
            updateCategoryFilesDes(groupViewData, filesSubPageInfo.getCategories(), filesSubPageInfo.getSize());
        }
        if(isSystemSettingsItem(groupViewData.contentType)){
            AppContext.isSystemSettingsChecked = groupViewData.isChecked;
            groupViewData.isPartSelect = false;
            // This text is overwritten by updateSystemSettingsDes a few steps later.
            updateItemOrSizeOrDesc(groupViewData, groupViewData.itemCount, groupViewData.size, 0);
            updateSystemSettingsDataSource(groupViewData.isChecked);
            CountSizeInfo allSettingsSubPageInfo = getSystemSettingsSubPageInfo(groupViewData.isChecked);
            updateSystemSettingsDes(groupViewData, allSettingsSubPageInfo.getCategories());
        }
        if (Util.isAppModule(groupViewData.contentType)) {
            groupViewData.isPartSelect = false;
            updateItemOrSizeOrDesc(groupViewData, groupViewData.itemCount, groupViewData.size, 0);
            updateAppDataSource(groupViewData, groupViewData.isChecked);
            CountSizeInfo countSizeInfo = getAppItemAndSize(groupViewData.isChecked);
            // The final text comes from the apps just updated, so unchecking shows the full
            // non-hidden totals.
            updateItemOrSizeOrDesc(groupViewData, countSizeInfo.getItemCount(), countSizeInfo.getSize(), countSizeInfo.getNotSupportItemCount());
        }

        // After an uncheck, select-all becomes checked and partial if any other row is still
        // checked, and unchecked if none is; enablement is not considered here.
        if (!groupViewData.isChecked) {
            boolean hasSelected = false;
            for (int i = 1; i < mGroupViewDataList.size(); i++) {
                GroupViewData gVD = mGroupViewDataList.get(i);
                if (gVD.isChecked) {
                    hasSelected = true;
                    break;
                }
            }
            checkSelectAll(hasSelected ? true : false, hasSelected ? true : false);
        } else {
            // After a check, select-all is checked and partial unless every enabled row is fully
            // checked; for example checking the last unchecked row while the others are full makes
            // it fully checked.
            checkSelectAll(true, isAllGroupViewChecked() ? false : true);
        }
    }

    /**
     * True when any module has data; this decides whether select-all can be used.
     */
    private boolean hasData() {
        for (Map.Entry<Integer, ModuleInfo> entry : mModuleInfoMap.entrySet()) {
            ModuleInfo moduleInfo = entry.getValue();
            if (moduleInfo.hasData()) {
                return true;
            }
        }
        return false;
    }

    private boolean isStorageDataItem(int contentType) {
        return contentType == Const.ContentType.STORAGE_DATA;
    }

    private boolean isSystemSettingsItem(int contentType) { return contentType == Const.ContentType.SYSTEM_SETTINGS; }

    /**
     * Clicks on disabled rows are ignored. The list is rebound at once, and the size total is
     * computed on a new thread, which posts its result through the handler.
     */
    private void onCheckboxClick(final int groupPosition) {
        GroupViewData groupViewData = mGroupViewDataList.get(groupPosition);
        if (groupViewData.isCheckBoxEnable) {
            if (groupPosition == 0) {
                // Only the select-all click is reported as an analytics event.
                AdtApplication.trackActionEvent("Evt_BtnClick", "SelectContent", "BtnClick_SelectAll");
                handleSelectAllCheckEvent();
            } else
                handleItemCheckEvent(groupPosition);
            notifyDataSetChanged();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateChooseStatus();
                }
            }).start();
        }
    }

    //处理文档分页，点击模块名下文档子项指示器事件
    private void onIndicatorClick(int groupPosition) {
        // The app row opens its sub-page only when its list holds any app, hidden ones included;
        // the storage and settings rows send their key unconditionally.
        GroupViewData groupViewData = mGroupViewDataList.get(groupPosition);
        if (groupViewData.contentType == Const.ContentType.APPLICATION) {
            if (getAllAppItemAndSize().getItemCount() > 0)//只有当列表有数据可以跳转到下个界面
            {
                Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_SHOW_CHOOSE_CHILD_PAGE.ordinal(), Integer.valueOf(13)).sendToTarget();
            }
        } else if (isStorageDataItem(groupViewData.contentType)) {
            Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_SHOW_CHOOSE_CHILD_PAGE.ordinal(), Integer.valueOf(8888)).sendToTarget();
        }else if (isSystemSettingsItem(groupViewData.contentType)){
            Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_SHOW_CHOOSE_CHILD_PAGE.ordinal(), Integer.valueOf(8889)).sendToTarget();
        }
    }

    /**
     * Reads the loaded module from AppContext.moduleInfoMap and updates the first row with that
     * content type. The pre-check follows the target-side rule, but call log or SMS restored by
     * the remote, bookmarks, and types without permission on the target are left unchecked.
     * Select-all and the status are recomputed even when no row matched.
     */
    public void onDBReady(int contentType) {
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData groupViewData = mGroupViewDataList.get(i);
            if (groupViewData.contentType == contentType) {
                ModuleInfo loadedModuleInfo = AppContext.moduleInfoMap.get(contentType);
                groupViewData.itemCount = loadedModuleInfo.getItemCount();
                if (loadedModuleInfo.hasData()) {
                    loadedModuleInfo.setChoose(loadedModuleInfo.isCanBeChoose());
                    groupViewData.isChecked = loadedModuleInfo.isCanBeChoose();
                    if((isGoogleRestored(contentType)) || isChromeRestored(contentType) || !Util.isTargetHasPerm(contentType)){
                        loadedModuleInfo.setChoose(false);
                        groupViewData.isChecked = false;
                    }
                } else {
                    loadedModuleInfo.setChoose(false);
                    groupViewData.isChecked = false;
                }
                updateItemOrSizeOrDesc(groupViewData, loadedModuleInfo.getItemCount(), loadedModuleInfo.getDataSize(), 0);
                groupViewData.isDataReady = true;
                break;
            }
        }
        setSelectAllStatus();
        updateChooseStatus();
    }

    /**
     * Resets the choice of the modules under keys 5 to 11 and 14 from their data, then refreshes
     * each category row from AppContext.moduleInfoMap, enabling it only when it has data.
     * Select-all and the status are recomputed after each category row, and the storage row is
     * rebuilt through updateStorageViewData.
     */
    public void onCategoryFilesReady() {
        for (int i = 5; i <= 11; i++) {
            ModuleInfo moduleLoadedInfo = mModuleInfoMap.get(i);
            if (moduleLoadedInfo != null) {
                if (moduleLoadedInfo.hasData()) {
                    moduleLoadedInfo.setChoose(moduleLoadedInfo.isCanBeChoose());
                } else {
                    moduleLoadedInfo.setChoose(false);
                }
            }
        }
        ModuleInfo musicInfo = mModuleInfoMap.get(14);
        if (musicInfo != null)
            if (musicInfo.hasData()) {
                musicInfo.setChoose(musicInfo.isCanBeChoose());
            } else
                musicInfo.setChoose(false);
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData groupViewData = mGroupViewDataList.get(i);
            //处理文档选项
            if (Util.isCategoryFilesType(groupViewData.contentType)) {
                ModuleInfo moduleInfo = AppContext.moduleInfoMap.get(groupViewData.contentType);
                groupViewData.itemCount = moduleInfo.getItemCount();
                //checkbox 初始化
                groupViewData.tips = Util.getModuleTips(mContext, moduleInfo.getModuleType());
                if (moduleInfo.hasData()) {
                    moduleInfo.setChoose(moduleInfo.isCanBeChoose());
                    groupViewData.isChecked = moduleInfo.isCanBeChoose();
                    groupViewData.isCheckBoxEnable = true;
                } else {
                    moduleInfo.setChoose(false);
                    groupViewData.isCheckBoxEnable = false;
                    groupViewData.isChecked = false;
                }

                updateItemOrSizeOrDesc(groupViewData, moduleInfo.getItemCount(), moduleInfo.getDataSize(), 0);
                if (moduleInfo.getItemCount() == 0 && moduleInfo.getOrigTotalCount() > 0) {
                    groupViewData.itemOrSizeOrDesc = mContext.getString(R.string.file_existed_in_new_device_msg);
                }
                groupViewData.isDataReady = moduleInfo.isDataReady();

                setSelectAllStatus();
                updateChooseStatus();
            } else if (isStorageDataItem(groupViewData.contentType)) {
                updateStorageViewData();
            }
        }

    }

    /**
     * Resets the app module's choice from its data and rebuilds the app row with isSourceDev
     * false, so the target-side pre-check rule is applied again.
     */
    public void on3thAppReady() {
        ModuleInfo moduleInfo = mModuleInfoMap.get(13);
        if (moduleInfo != null)
            if (moduleInfo.hasData()) {
                moduleInfo.setChoose(moduleInfo.isCanBeChoose());
            } else
                moduleInfo.setChoose(false);
        updateAppViewData(false);
    }

    /**
     * Resets the choice of every module keyed 99 or above, and raises
     * AppContext.isSystemSettingsChecked when any selected settings size is positive, so the
     * rebuilt row comes out checked.
     */
    public void onSettingsReady() {
        for (Map.Entry<Integer, ModuleInfo> entry : mModuleInfoMap.entrySet()) {
            int type = entry.getKey();
            ModuleInfo moduleLoadedInfo = entry.getValue();
            if (moduleLoadedInfo != null) {
                ModuleInfo moduleInfo = moduleLoadedInfo;
                if(type >= 99){
                    if (moduleInfo.hasData()) {
                        moduleInfo.setChoose(moduleInfo.isCanBeChoose());
                    } else
                        moduleInfo.setChoose(false);
                }
            }
        }
        CountSizeInfo info = getSystemSettingsSubPageInfo(true);
        if(info.getSize() > 0){
            AppContext.isSystemSettingsChecked = true;
        }
        updateSettingsViewData();
    }

    /**
     * Expects the 8888 row that initData adds; marks it ready, then recomputes select-all and
     * posts the status.
     */
    public void updateStorageViewData() {
        GroupViewData groupViewData = getViewData(8888);
        initStorageViewData(groupViewData);
        groupViewData.isDataReady = true;
        setSelectAllStatus();
        updateChooseStatus();
    }

    /**
     * Rebuilds the app row through init3thAppViewData and marks it ready before recomputing
     * select-all and the status.
     */
    public void updateAppViewData(boolean isSourceDev) {
        ModuleInfo moduleInfo = mModuleInfoMap.get(13);
        GroupViewData groupViewData = getViewData(13);
        init3thAppViewData(groupViewData, moduleInfo, isSourceDev);
        groupViewData.isDataReady = true;
        setSelectAllStatus();
        updateChooseStatus();
    }

    public void updateSettingsViewData() {
        GroupViewData groupViewData = getViewData(8889);
        // The settings row exists only when initData added it.
        if(groupViewData != null) {
            groupViewData.isDataReady = true;
            initSystemSettings(groupViewData);
            setSelectAllStatus();
            updateChooseStatus();
        }
    }

    /**
     * Parses a JSON array of integer keys, dropping each one from AppContext.moduleInfoMap and
     * removing the row with that content type. On malformed JSON the exception is printed,
     * removals already done are kept, and no rebind is requested.
     */
    public void removeNoSupportModule(String noSupportModuleInfo) {
        try{
            JSONArray loadedModuleArray = new JSONArray(noSupportModuleInfo);
            for(int i = 0; i < loadedModuleArray.length(); i++) {
                int loadedModulePos = loadedModuleArray.getInt(i);
                AppContext.moduleInfoMap.remove(Integer.valueOf(loadedModulePos));
                GroupViewData groupViewData = getViewData(loadedModulePos);
                if(groupViewData != null) {
                    mGroupViewDataList.remove(groupViewData);
                }
            }
            notifyDataSetChanged();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row with the given content type, or null when none matches.
     */
    private GroupViewData getViewData(int contentType) {
        GroupViewData rlt = null;
        for(GroupViewData groupViewData: mGroupViewDataList) {
            if(groupViewData.contentType == contentType) {
                rlt = groupViewData;
                break;
            }
        }
        return rlt;
    }

    /**
     * Skips select-all; true only when every other row is ready, and so also true when select-all
     * is the only row.
     */
    public boolean isAllModuleReady() {
        boolean isDataReady = true;
        for (int i = 1; i < mGroupViewDataList.size(); i++) {
            GroupViewData groupViewData = mGroupViewDataList.get(i);
            if (!groupViewData.isDataReady) {
                isDataReady = false;
            }
        }
        return isDataReady;
    }
    /**
     * True when every files sub-page module is ready, including when there are none.
     */
    private boolean isFileSubPageModuleReady(){
        boolean isReady = true;
        for(ModuleInfo moduleInfo: mModuleInfoMap.values()){
            if(moduleInfo != null)
                if(Util.isFilesSubPageType(moduleInfo.getModuleType()) && !moduleInfo.isDataReady()){
                    isReady = false;
                    break;
                }
        }
        return isReady;
    }

    /**
     * The same readiness check for the system settings modules.
     */
    private boolean isSettingsSubPageModuleReady(){
        boolean isReady = true;
        for(ModuleInfo moduleInfo: mModuleInfoMap.values()){
            if(moduleInfo != null)
                if(Util.isSystemSettingsModule(moduleInfo.getModuleType()) && !moduleInfo.isDataReady()){
                    isReady = false;
                    break;
                }
        }
        return isReady;
    }

    /**
     * Bookmarks are treated like remote-restored content: they start unchecked and get an extra
     * alert in their text.
     */
    private boolean isChromeRestored(int contentType) {
        return contentType == Const.ContentType.BROWSER_BOOK_MARK;
    }

    /**
     * Views of one inflated row, looked up once and stored as the view's tag.
     */
    private static final class GroupViewHolder {
        MaterialCardView cardView = null;
        LinearLayout cardShapeLayout = null;
        ImageView icon = null;
        TextView txtContentName = null;
        TextView txtItemOrSizeOrDesc = null;
        TextView txtTips = null;
        LinearLayout indicatorLayout = null;
        ImageView indicator = null;
        FDCheckbox checkBox = null;
        ProgressBar progressBar = null;
    }

    /**
     * Per-row model that the handlers mutate and setConvertView renders.
     */
    private static final class GroupViewData {
        int contentType = -1;
        boolean isDataReady = false;
        /**
         * Recomputed on every bind; the click handlers act on the value from the last bind.
         */
        boolean isCheckBoxEnable = true;
        boolean isChecked = false;
        /**
         * Shown as the partial style only together with isChecked.
         */
        boolean isPartSelect = false;
        String contentName = "";
        int itemCount = 0;
        long size = 0;
        String itemOrSizeOrDesc = "";
        String tips = "";
        /**
         * Raised after the first bind in which the row is ready, so the fade animations run once.
         */
        boolean isDataReadyDone = false;

        @Override
        public String toString() {
            return "GroupViewData{" +
                    "contentType=" + contentType +
                    ", isDataReady=" + isDataReady +
                    ", isCheckBoxEnable=" + isCheckBoxEnable +
                    ", isChecked=" + isChecked +
                    ", isPartSelect=" + isPartSelect +
                    ", contentName='" + contentName + '\'' +
                    ", itemCount=" + itemCount +
                    ", size=" + size +
                    ", itemOrSizeOrDesc='" + itemOrSizeOrDesc + '\'' +
                    ", tips='" + tips + '\'' +
                    '}';
        }
    }
}
