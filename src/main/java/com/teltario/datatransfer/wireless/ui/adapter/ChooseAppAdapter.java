/*
 * Builds and drives a flat, checkable list of apps for transfer, using the entry under key 13 of a
 * module map. showAppList sorts that module's apps and splits them into an unsupported group
 * (hidden, or archived on the remote device) and a supported group. It then turns them into row
 * records: category headers, one select-all row and one row per app, each shown as a group with no
 * children. Checkbox taps update the row records and the shared AppInfo and ModuleInfo objects,
 * then refresh the list. The total selected size is then recomputed on a background thread and
 * posted to the UI handler as JSON. showAppList must run before any row is bound or clicked,
 * because the module and the select-all row are set there.
 */
package com.teltario.datatransfer.wireless.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.commonres.AsusResTheme;
import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.CountSizeInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.manager.AppManager;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.Utilities;
import com.quanonix.adtres.view.FDCheckbox;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChooseAppAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ChooseAppAdapter";

    private Context mContext;
    private Handler mUIHandler;
    /**
     * Status prefixes for an app's size text, read once in the constructor. The first is used when
     * the app carries app data or extra data, the second otherwise.
     */
    private final String appDataTransferStatusR;
    private final String appTransferStatusR;

    /**
     * The module under key 13 of mModuleInfoMap, whose sub-item list holds the AppInfo objects
     * shown here. Choice flags written to it are seen by every holder of the same map.
     */
    private ModuleInfo mApplicationModuleInfo = null;
    private Map<Integer, ModuleInfo> mModuleInfoMap = new HashMap<>();
    private ExpandableListView mAppListView;
    /**
     * Row records in display order; a group position indexes straight into this list.
     */
    private ArrayList<ViewData> mViewDataList = new ArrayList<>();
    private ArrayList<AppInfo> mSupportApps = new ArrayList<>();
    private ArrayList<AppInfo> mNoSupportApps = new ArrayList<>();
    private AppManager mAppManager;
    /**
     * Collator for sorting app names in a locale-sensitive manner.
     */
    public static final Collator COLLATOR = Collator.getInstance();

    /**
     * The callback used to sort lists by app name.
     */
    public static final Comparator<ViewData> COMPARATOR_VIEW_BY_APP_NAME = new Comparator<ViewData>() {
        public int compare(ViewData a, ViewData b) {
            return COLLATOR.compare(a.contentName, b.contentName);
        }
    };
    /**
     * Orders rows by size from largest to smallest by swapping the arguments; sizes 5 and 9
     * compare as 9 first.
     */
    public static final Comparator<ViewData> COMPARATOR_VIEW_BY_APP_SIZE_GREAT_TO_LESS = new Comparator<ViewData>() {
        public int compare(ViewData a, ViewData b) {
            return Long.compare(b.size, a.size);
        }
    };

    /**
     * The same object as the select-all entry in mViewDataList, so changing its fields changes
     * what that row shows after a refresh.
     */
    private ViewData mSelectAll;

    /**
     * Set only while visible (not hidden) app rows are built. initViewData uses them to decide
     * whether select-all starts checked, partly checked or clear.
     */
    private boolean mHasItemChecked = false;
    private boolean mHasItemUnchecked = false;
    /**
     * 0 sorts by name, 2 sorts by size from largest; any other value leaves the incoming order.
     */
    private int msortRule = 0;

    public ChooseAppAdapter(Context context, Handler uiHandler, ExpandableListView listView) {
        mContext = context;
        mUIHandler = uiHandler;
        mAppListView = listView;
        mAppManager = new AppManager(mContext);
        appDataTransferStatusR = mContext.getString(R.string.app_data_transfer_status_r);
        appTransferStatusR = mContext.getString(R.string.app_transfer_status_r);
    }

    public void showAppList(int sortRule, Map<Integer, ModuleInfo> moduleInfoMap) {
        mModuleInfoMap = moduleInfoMap;
        // The sort happens before initViewData, so splitApps walks an already ordered list and the
        // supported group keeps that order.
        mApplicationModuleInfo = moduleInfoMap.get(13);
        // sort apps, 0 is app name to a~z, 2 is app size
        msortRule = sortRule;
        sortApps( mApplicationModuleInfo.getSubItemList());
        initViewData();
        // Setting the adapter here makes the list rebuild from the fresh mViewDataList.
        mAppListView.setAdapter(this);
    }

    /**
     * Rebuilds every row from the module's apps. The result is an optional unsupported header with
     * its apps, then the supported header, the select-all row and the supported apps.
     */
    private void initViewData() {
        // Cleared first because addAppsViewData only ever sets these to true.
        mHasItemChecked = false;
        mHasItemUnchecked = false;

        mViewDataList.clear();
        mSupportApps.clear();
        mNoSupportApps.clear();
        splitApps();
        if (!mNoSupportApps.isEmpty()) {
            addCategoryViewData(mContext.getString(R.string.title_app_group_not_supported));
            addAppsViewData(mNoSupportApps);
        }
        addCategoryViewData(mContext.getString(R.string.title_app_group_supported));
        addSelectAllViewData();
        addAppsViewData(mSupportApps);

        // Select-all starts clear and stays so when the module cannot be chosen, keeping the
        // 0-item label from addSelectAllViewData.
        mSelectAll.isChecked = false;
        if (mApplicationModuleInfo.isCanBeChoose()) {
            if (mHasItemChecked) {
                mSelectAll.isChecked = true;

                // With some visible apps checked and some not, the row shows the partial style,
                // and the label counts only the chosen apps.
                if (mHasItemUnchecked) {
                    mSelectAll.isPartSelect = true;
                    CountSizeInfo countSizeInfo = getCountAndSize(true);
                    mSelectAll.displaySizeItems = Util.getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(),
                            countSizeInfo.getSize());
                }
            } else {
                // Nothing is checked, so the label shows the module's own item count and data
                // size.
                mSelectAll.displaySizeItems =
                        Util.getDisplayItemsSizeUnit(mContext, mApplicationModuleInfo.getItemCount(),
                                mApplicationModuleInfo.getDataSize());
            }
        }
    }
    /**
     * Sorts each app into the unsupported or supported list. Apps whose package is in the remote
     * device's archived map are marked hidden with cause 4 right on the shared AppInfo. Later
     * counts and select-all therefore skip them too.
     */
    private void splitApps(){
        AppInfo data = null;
        for (int i = 0; i < mApplicationModuleInfo.getSubItemList().size(); i++) {
            data = (AppInfo) mApplicationModuleInfo.getSubItemList().get(i);
            if(data.isHide()){
                mNoSupportApps.add(data);
            }else if(AppContext.remoteDeviceInfo.getArchivedAppMap().containsKey(data.getPackageName())){
                // archived on the remote device
                data.setHide(true);
                data.setHideCause(4);
                mNoSupportApps.add(data);
            }
            else{
                mSupportApps.add(data);
            }
        }

        sortApps(mNoSupportApps);
    }
    /**
     * Sorts in place, so when given the module's sub-item list it reorders the shared list itself.
     */
    private void sortApps(ArrayList<AppInfo> appList){
        if(msortRule == 0 || msortRule == 2) {
            if (msortRule == 0)
                Collections.sort(appList, AppManager.COMPARATOR_APP_BY_NAME);
            else
                Collections.sort(appList, AppManager.COMPARATOR_APP_BY_SIZE_GREAT_TO_LESS);
        }
    }

    private void addCategoryViewData(String categoryName){
        ViewData viewData = new ViewData();
        viewData.contentName = categoryName;
        viewData.isCategory = true;

        mViewDataList.add(viewData);
    }

    /**
     * Makes one row per app. Size text is the status prefix plus the formatted size, e.g. an app
     * of 5 MB with app data gets the data-transfer prefix followed by the 5 MB text. Hidden apps
     * have that text replaced by a reason string picked from their hide cause; causes 0 and 1
     * share one string, and any cause outside 0 to 4 keeps the size text.
     */
    private void addAppsViewData(ArrayList<AppInfo> apps){
        AppInfo data = null;
        for (int i = 0; i < apps.size(); i++) {
            data = apps.get(i);
            ViewData viewData = new ViewData();
            viewData.contentName = mAppManager.getAppDisplayName(data.getPackageName(), data.getAppName());
            viewData.packageName = data.getPackageName();
            viewData.size = data.getSize();
            viewData.displaySizeItems = String.format("%s %s",
                    (data.getAppDataSize() > 0 || data.getExtraDataSize() > 0) ? appDataTransferStatusR : appTransferStatusR,
                    Util.formatFileSize(data.getSize()));
            viewData.isChecked = data.isChoose();
            viewData.icon = data.getIcon();
            viewData.isHide = data.isHide();
            viewData.hideCause = data.getHideCause();
            if(data.isHide()){
                int stringId = -1;
                switch (data.getHideCause()){
                    case 0:
                    case 1:{
                        stringId = R.string.old_version_app;
                    }break;
                    case 2:{
                        stringId = R.string.black_list_app;
                    }break;
                    case 3:{
                        stringId = R.string.archived_app_cannot_backup;
                    }break;
                    case 4:{
                        stringId = R.string.resotre_archived_apps_on_new_device;
                    }break;
                }
                if(stringId != -1) {
                    viewData.displaySizeItems = mContext.getString(stringId);
                }
            }else{
                if (!data.isChoose()){
                    mHasItemUnchecked = true;
                }else{
                    mHasItemChecked = true;
                }
            }

            mViewDataList.add(viewData);
        }
    }

    /**
     * The label counts the chosen visible apps from the AppInfo list itself, not from rows. It is
     * therefore correct even though the supported app rows are added after this row.
     */
    private void addSelectAllViewData(){
        mSelectAll = new ViewData();
        mSelectAll.contentName = mContext.getString(R.string.select_all);
        mSelectAll.isSelectAll = true;
        if (!mApplicationModuleInfo.isCanBeChoose()) {
            mSelectAll.displaySizeItems = Util.getDisplayItemsSizeUnit(mContext, 0, 0);
        } else {
            CountSizeInfo countSizeInfo = getCountAndSize(true);
            mSelectAll.displaySizeItems = Util.getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(),
                    countSizeInfo.getSize());
        }
        mViewDataList.add(mSelectAll);
    }

    /**
     * Turns a tap anywhere on a row into a checkbox click, so row taps and checkbox taps share one
     * listener. Rows with a disabled checkbox, such as hidden apps, ignore the tap.
     */
    public void onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        CheckBox check_box = v.findViewById(R.id.cbx_content_type);
        if(check_box!=null && check_box.isEnabled()) {
            check_box.performClick();
        }
    }

    /**
     * Adds up the bytes selected across all modules and posts the total to the UI handler. A
     * module counts when it has data and is chosen, or when it is the application module.
     * System-settings modules are left out unless AppContext.isSystemSettingsChecked is set, and
     * files sub-page modules unless AppContext.isFilesChecked is set. For example, chosen apps of
     * 10 MB and 5 MB plus a chosen 2 MB module give 17 MB.
     */
    public long updateChooseStatus() {
        long chooseDataSize = 0;
        for (ModuleInfo moduleInfo : mModuleInfoMap.values()) {
            if (((moduleInfo.getDataSize() > 0 && moduleInfo.isChoose())
                    || moduleInfo.getModuleType() == Const.ContentType.APPLICATION)
                    && !(Util.isSystemSettingsModule(moduleInfo.getModuleType())
                    && !AppContext.isSystemSettingsChecked)
                    && !(Util.isFilesSubPageType(moduleInfo.getModuleType())
                    && !AppContext.isFilesChecked)) {
                // The application module is summed per chosen app instead of by its data size. It
                // is marked chosen when any app is chosen, but this loop never clears that flag.
                if(moduleInfo.getModuleType() == Const.ContentType.APPLICATION){
                    for(AppInfo info:(ArrayList<AppInfo>)moduleInfo.getSubItemList()){
                        if(info.isChoose()){
                            moduleInfo.setChoose(true);
                            chooseDataSize += info.getSize();
                        }
                    }
                }else{
                    chooseDataSize += moduleInfo.getDataSize();
                }
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("has_module_selected", chooseDataSize > 0);
            jsonObject.put("selected_content_size", chooseDataSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message is handled on the handler's own thread, so this method can run from the
        // background thread started in onCheckboxClick.
        Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_UPDATE_CHOSE_DATA_STATUS.ordinal(), jsonObject.toString()).sendToTarget();
        return chooseDataSize;
    }

    /**
     * Each row is a group with no children, so the child methods are never reached with real data.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition, childPosition);
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        final ViewData viewData = mViewDataList.get(groupPosition);
        ViewHolder holder;
        // Views are inflated once and their sub-views cached in a ViewHolder tag. Every field
        // below is set again on each bind because a recycled view may still show another row's
        // state.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.app_item_stytle2, null);
            holder = new ViewHolder();
            holder.appItemLayout = convertView.findViewById(R.id.layout_app_item);
            holder.categoryItemLayout = convertView.findViewById(R.id.layout_category_item);
            holder.cardShapeLayout = convertView.findViewById(R.id.layout_card);
            holder.appIcon = convertView.findViewById(R.id.img_app_icon);
            holder.checkBox = convertView.findViewById(R.id.cbx_content_type);
            holder.txtContentName = convertView.findViewById(R.id.txt_content_name);
            holder.txtSize = convertView.findViewById(R.id.txt_item_size);
            holder.indicator = convertView.findViewById(R.id.indicator);
            holder.indicatorLayout = convertView.findViewById(R.id.indicator_layout);
            holder.txtCategory = (TextView) convertView.findViewById(android.R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setEnabled(true);
        convertView.setAlpha(1.0f);
        // Category headers show only their title and are disabled, so taps on them do nothing.
        if(viewData.isCategory){
            holder.appItemLayout.setVisibility(View.GONE);
            holder.categoryItemLayout.setVisibility(View.VISIBLE);
            holder.txtCategory.setText(viewData.contentName);
            convertView.setEnabled(false);
        }else {
            holder.categoryItemLayout.setVisibility(View.GONE);
            holder.appItemLayout.setVisibility(View.VISIBLE);
            // The select-all row has no icon and no card background, which sets it apart from the
            // app rows.
            if (viewData.isSelectAll) {
                holder.appIcon.setVisibility(View.GONE);
                holder.cardShapeLayout.setBackground(null);
            } else {
                holder.appIcon.setVisibility(View.VISIBLE);
                holder.appIcon.setImageDrawable(viewData.icon);
                holder.cardShapeLayout.setBackgroundResource(R.drawable.card_shape);
            }
            holder.txtContentName.setText(viewData.contentName);
            holder.txtContentName.setEnabled(!viewData.isHide);
            holder.txtSize.setText(viewData.displaySizeItems);
            holder.txtSize.setVisibility(View.VISIBLE);
            holder.txtSize.setEnabled(!viewData.isHide);
            holder.txtSize.setTextColor(Utilities.getContentItemDescriptionTextColor(mContext));
            if (!viewData.isHide) {
                holder.txtSize.setTextAppearance(R.style.TextSecondary14sp);
            } else {
                holder.txtSize.setTextAppearance(Utilities.getAppColor(mContext, true));
            }
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(viewData.isChecked);
            // The partial style applies only while the row is also checked; initViewData and the
            // select-all handlers keep isPartSelect true only together with isChecked.
            if (viewData.isChecked && viewData.isPartSelect) {
                holder.checkBox.setPartCheckedStyle();
            } else {
                holder.checkBox.setNormalStyle();
            }
            holder.checkBox.setFocusable(false);
            // A new listener is attached on each bind and captures this bind's groupPosition. It
            // reads the row record again at click time, when the checkbox has already toggled its
            // own checked state.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox)v;
                    final ViewData viewData = mViewDataList.get(groupPosition);
                    // Clicking a select-all row that is not partial gives it the indeterminate
                    // drawable when it turns checked and the theme's normal drawable when it turns
                    // clear. Any other click resets to the normal drawable.
                    if (viewData.isSelectAll && !viewData.isPartSelect) {
                        if (checkBox.isChecked()) {
                            checkBox.setButtonDrawable(mContext.getDrawable(R.drawable.asusres_btn_check_indeterminate_material));
                            viewData.isPartSelect = false;
                        } else {
                            setToNormalCheckBox(checkBox, false, viewData);
                        }
                    } else {
                        setToNormalCheckBox(checkBox, true, viewData);
                    }
                    onCheckboxClick(viewData.isSelectAll, groupPosition);
                }
            });
            // Hidden rows lose their checkbox and are dimmed to half opacity and disabled, so they
            // stay visible but cannot be chosen.
            holder.checkBox.setEnabled(!viewData.isHide);
            holder.checkBox.setVisibility(viewData.isHide ? View.GONE : View.VISIBLE);
            convertView.setEnabled(true);
            convertView.setAlpha(1.0f);
            convertView.setEnabled(!viewData.isHide);
            convertView.setAlpha(viewData.isHide ? 0.5f : 1f);
            holder.indicator.setVisibility(View.GONE);
            holder.indicatorLayout.setVisibility(View.GONE);
            convertView.setFocusable(false);
            // When the application module cannot be chosen, the select-all row is disabled and
            // dimmed no matter what the flags above set.
            if (viewData.isSelectAll && !mApplicationModuleInfo.isCanBeChoose()) {
                holder.checkBox.setEnabled(false);
                holder.txtContentName.setEnabled(false);
                holder.txtSize.setEnabled(false);
                holder.txtSize.setTextAppearance(R.style.TextSecondary14sp);
                convertView.setEnabled(false);
                convertView.setAlpha(0.5f);
            }
        }
        return convertView;
    }

    /**
     * Resets the checkbox to the theme's standard multiple-choice drawable; the isChecked and
     * viewData arguments are not read.
     */
    private void setToNormalCheckBox(CheckBox v, boolean isChecked, ViewData viewData) {
        v.setButtonDrawable(AsusResTheme.getAttributeDrawableRes(v.getContext(),
                AsusResUtils.getAsusResThemeStyle(v.getContext()), android.R.attr.listChoiceIndicatorMultiple));
    }

    /**
     * Updates the model on the UI thread, asks the list to rebind, then starts a thread that
     * recomputes the total and posts it. The refresh shows the new state before the total arrives.
     */
    private void onCheckboxClick(boolean selectAllClicked, int groupPosition){
        if(selectAllClicked) {
            AdtApplication.trackActionEvent("Evt_BtnClick", "SelectApps", "BtnClick_SelectAllApps");
            onSelectAllCheck();
        }else{
            onAppCheck(groupPosition);
        }
        notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateChooseStatus();
            }
        }).start();
    }

    /**
     * A partial select-all becomes fully checked; otherwise it toggles. The result is copied to
     * every visible app row and every visible AppInfo, while hidden apps keep their own flag.
     */
    private void onSelectAllCheck() {
        if (mSelectAll.isPartSelect) {
            mSelectAll.isChecked = true;
            mSelectAll.isPartSelect = false;
        } else {
            mSelectAll.isChecked = !mSelectAll.isChecked;
        }

        for (int i = 0; i < mViewDataList.size(); i++) {
            ViewData viewData = mViewDataList.get(i);
            if (!viewData.isHide && !viewData.isCategory && !viewData.isSelectAll) {
                viewData.isChecked = mSelectAll.isChecked;
            }
        }
        mApplicationModuleInfo.setChoose(mSelectAll.isChecked);
        for (AppInfo appInfo : (ArrayList<AppInfo>) mApplicationModuleInfo.getSubItemList()) {
            if(!appInfo.isHide()) {
                appInfo.setChoose(mSelectAll.isChecked);
            }
        }
        // When checked, all visible apps are now chosen. When cleared, the label counts every
        // visible app, so it shows what select-all would pick: apps of 4, 2 and 1 MB give 3 items
        // and 7 MB either way.
        CountSizeInfo countSizeInfo = getCountAndSize(mSelectAll.isChecked);
        mSelectAll.displaySizeItems = Util.getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(),
                countSizeInfo.getSize());
    }

    /**
     * Toggles one app row and copies the new state to the first visible AppInfo with the same
     * package. It then works out the select-all state and label from the rows that remain checked.
     */
    private void onAppCheck(int position){
        final ViewData viewData = mViewDataList.get(position);
        if (!viewData.isHide) {
            viewData.isChecked = !viewData.isChecked;
            ArrayList<AppInfo> appInfos = mApplicationModuleInfo.getSubItemList();
            for (AppInfo info : appInfos) {
                // use package name to make sure check same app.
                if (!info.isHide() && info.getPackageName().equals(viewData.packageName)) {
                    info.setChoose(viewData.isChecked);
                    break;
                }
            }

            CountSizeInfo countSizeInfo = null;
            // After an uncheck, select-all turns partial if any visible app is still checked and
            // clear if none is. For example, with 3 apps and 2 checked, unchecking one leaves 1,
            // so select-all shows partial with 1 item and its size.
            if (!viewData.isChecked) {
                boolean hasItemChecked = false;
                // The scan starts at index 1 because index 0 is always a category header. Only
                // visible app rows count, so the select-all row and hidden rows are skipped.
                for(int i=1;i<mViewDataList.size();++i){
                    ViewData rowData = mViewDataList.get(i);
                    if(rowData.isChecked && !rowData.isHide && !rowData.isSelectAll && !rowData.isCategory){
                        hasItemChecked = true;
                        break;
                    }
                }
                if(hasItemChecked){
                    checkSelectAll(true, true);
                    mApplicationModuleInfo.setChoose(true);
                }else{
                    checkSelectAll(false, false);
                }
                // With nothing left checked the label falls back to the count and size of every
                // visible app, the same as a cleared select-all.
                countSizeInfo = getCountAndSize(hasItemChecked);
            } else {
                // After a check, select-all is checked, and partial unless every visible app row
                // is now checked.
                checkSelectAll(true, !isAllApplicationChecked());
                mApplicationModuleInfo.setChoose(true);
                countSizeInfo = getCountAndSize(true);
            }
            mSelectAll.displaySizeItems = Util.getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(),
                    countSizeInfo.getSize());

            // The module's choice flag ends up true exactly when some visible AppInfo is chosen,
            // overriding the setChoose calls above.
            boolean isModuleChecked = false;
            for(AppInfo info:appInfos){
                if(!info.isHide() && info.isChoose()){
                    isModuleChecked = true;
                    break;
                }
            }
            mApplicationModuleInfo.setChoose(isModuleChecked);
        }
    }

    /**
     * Counts the visible apps of the module under key 13, either only the chosen ones (true) or
     * all of them (false). A null sub-item list gives 0 items and 0 bytes.
     */
    private CountSizeInfo getCountAndSize(boolean isChecked) {
        final ModuleInfo moduleInfo = mModuleInfoMap.get(13);
        int count = 0;
        long size = 0;

        ArrayList<AppInfo> apps = (ArrayList<AppInfo>) moduleInfo.getSubItemList();
        if (apps != null) {
            if(isChecked) {
                for (AppInfo info : apps) {
                    if (!info.isHide() && info.isChoose()) {
                        count++;
                        size += info.getSize();
                    }
                }
            } else {
                for (AppInfo info : apps) {
                    if (!info.isHide()) {
                        count++;
                        size += info.getSize();
                    }
                }
            }
        }
        CountSizeInfo countSizeInfo = new CountSizeInfo();
        countSizeInfo.setItemCount(count);
        countSizeInfo.setSize(size);
        return countSizeInfo;
    }
    /**
     * Sets only the flags; callers update the label and refresh the list.
     */
    private void checkSelectAll(boolean checked, boolean isPartSelect){
        mSelectAll.isChecked = checked;
        mSelectAll.isPartSelect = isPartSelect;
    }
    /**
     * True when no visible app row is unchecked, which includes the case where there are no
     * visible app rows at all.
     */
    private boolean isAllApplicationChecked() {
        boolean allChecked = true;
        for (int i = 0; i < mViewDataList.size(); i++) {
            ViewData viewData = mViewDataList.get(i);
            if (!viewData.isHide && !viewData.isChecked && !viewData.isSelectAll && !viewData.isCategory) {
                allChecked = false;
                break;
            }
        }
        return allChecked;
    }

    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    public Object getGroup(int groupPosition) {

        return mViewDataList.get(groupPosition);
    }

    public int getGroupCount() {
        return mViewDataList.size();
    }

    /**
     * Ids are the positions themselves. They stay stable only while mViewDataList is not rebuilt,
     * which happens in showAppList.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached sub-views of one inflated row, kept in the view's tag to avoid repeated lookups.
     */
    private static final class ViewHolder {
        public LinearLayout appItemLayout = null;
        public LinearLayout categoryItemLayout = null;
        public LinearLayout cardShapeLayout = null;
        public ImageView appIcon = null;
        public TextView txtContentName = null;
        public TextView txtSize = null;
        public LinearLayout indicatorLayout = null;
        public ImageView indicator = null;
        public FDCheckbox checkBox = null;
        public TextView txtCategory = null;
    }

    /**
     * One list row: a category header, the select-all row, or an app. Category and select-all rows
     * use isCategory and isSelectAll and leave the app fields at their defaults.
     */
    private static final class ViewData {
        public boolean isHide = false;
        /**
         * Copied from AppInfo; -1 means no cause was set.
         */
        public int hideCause = -1;
        public boolean isChecked = false;
        /**
         * Meaningful only on the select-all row, where it marks that some but not all visible apps
         * are chosen.
         */
        public boolean isPartSelect = false;
        public Drawable icon = null;
        public String contentName = "";
        public String packageName = "";
        public long size = 0L;
        public String displaySizeItems = "";
        public boolean isCategory = false;
        public boolean isSelectAll = false;
    }
}
