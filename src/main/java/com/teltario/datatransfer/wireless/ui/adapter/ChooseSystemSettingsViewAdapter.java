/*
 * Builds the rows of an expandable list for choosing system settings modules to transfer: row 0 is
 * a "select all" row and each later row mirrors one settings module from a shared module map.
 * Groups never have children, so every row is a checkbox row. initData must run before the list is
 * shown, because it fills mGroupViewDataList from the map and sets the select-all row's checked,
 * partial and count state. A checkbox click goes through onCheckboxClick, which updates both the
 * row data and the ModuleInfo choose flags, redraws the list, then recomputes the selected byte
 * total on a worker thread and posts it to the UI handler as JSON.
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
import com.teltario.datatransfer.wireless.ui.ChooseSubPageActivity;
import com.teltario.datatransfer.wireless.ui.component.ThumbLoader;
import com.quanonix.adtres.view.FDCheckbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChooseSystemSettingsViewAdapter extends BaseExpandableListAdapter implements ChooseSubPageActivity.SubPageAdapter {

    private Context mContext = null;
    private Handler mUIHandler = null;
    private ExpandableListView mContentListView = null;
    private ThumbLoader thumbLoader = null;
    private static final String TAG = "ChooseSystemSettingsViewAdapter";
    private boolean scrollState = false;

    //for system settings
    private long systemSettingsTotalSize = 0L;

    /**
     * Recomputed from scratch by updateChooseStatus over every module in the map, not only
     * settings modules.
     */
    private long mSelectedContentSize = 0;
    private boolean mHasModuleSelected = false;
    /**
     * Shared with the caller: choose flags written here through setChoose are the ones
     * updateChooseStatus and the counters read back.
     */
    private Map<Integer, ModuleInfo> mModuleInfoMap = new HashMap<>();

    /**
     * After initData, index 0 holds the select-all row and indexes from 1 hold settings modules;
     * several loops start at 1 to skip the select-all row.
     */
    private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<>();

    public ChooseSystemSettingsViewAdapter(Context context, Handler handler,
                                           ExpandableListView exp_list) {
        mContext = context;
        mUIHandler = handler;
        mContentListView = exp_list;
        thumbLoader = new ThumbLoader(context);
    }

    /**
     * Adds the select-all row first, then one row for each settings module found in the map while
     * walking the content types up to the maximum reported for AppContext.moduleInfoMap. Each
     * settings module is expected to have at least one sub-item whose first entry is an AppInfo,
     * since its icon is taken from it. Rows are appended to the existing list, which is not
     * cleared here.
     */
    public void initData(Map moduleInfoMap, boolean newData) {
        mModuleInfoMap = moduleInfoMap;
        //Add the select all group
        GroupViewData tempGroupViewData = new GroupViewData();
        tempGroupViewData.contentName = mContext.getString(R.string.select_all);
        tempGroupViewData.contentType = 9999;
        mGroupViewDataList.add(tempGroupViewData);
        int size = 0;
        long size_fz = 0;
        boolean isNeedCheck = false;
        boolean isNeedUnCheck = false;
        int maxContentType = Util.getMaxContentType(AppContext.moduleInfoMap);
        int order = 0;
        for (order = 99; order <= maxContentType; order++) {
            int moduleType = order;
            // map the display order to the module type for reordered modules
            if (order < 16) {
                int displayOrder = Util.getDisplayModuleByOrder(order);
                if (displayOrder == -1) continue;
                moduleType = displayOrder;
            }
            ModuleInfo moduleInfo = mModuleInfoMap.get(moduleType);
            if (moduleInfo == null) {
                continue;
            }
            if (Util.isSystemSettingsModule(moduleType)) {
                GroupViewData groupViewData = new GroupViewData();
                groupViewData.contentType = moduleType;
                groupViewData.contentName = moduleInfo.getModuleName();
                groupViewData.itemCount = moduleInfo.getItemCount();
                groupViewData.size = moduleInfo.getDataSize();
                groupViewData.displaySizeItems = moduleInfo.getDescription();
                groupViewData.isChecked = moduleInfo.isChoose();
                AppInfo appInfo = (AppInfo) moduleInfo.getSubItemList().get(0);
                groupViewData.icon = appInfo.getIcon();

                //get the number of settings and cal the total sizeAll
                if (moduleInfo.getDataSize() > 0) {
                    size_fz += moduleInfo.getDataSize();
                    size++;
                    if (moduleInfo.isChoose()) {
                        isNeedCheck = true;
                    } else {
                        isNeedUnCheck = true;
                    }
                }

                mGroupViewDataList.add(groupViewData);
            }
        }
        systemSettingsTotalSize = size_fz;

        tempGroupViewData.displaySizeItems = getDesc(size);
        tempGroupViewData.isChecked = false;

        // Example: three sized settings modules, two chosen, so isNeedCheck and isNeedUnCheck are
        // both true; select-all becomes checked and partial, and the chosen count 2 gives the
        // plural "items" text. With none chosen it stays unchecked, and the text counts every
        // settings module instead.
        if (systemSettingsTotalSize > 0) {
            tempGroupViewData.isChecked = isNeedCheck;
            //part check
            if (isNeedCheck && isNeedUnCheck) {
                tempGroupViewData.isPartSelect = true;
            }
            if (isNeedUnCheck) {
                tempGroupViewData.isPartSelect = true;
            }
            CountSizeInfo countSizeInfo = getSystemSettingsSubPageInfo(tempGroupViewData.isChecked);
            int tempSize = countSizeInfo.getCategories();
            String tempDesc = getDesc(tempSize);
            tempGroupViewData.displaySizeItems = tempDesc;

        }
    }


    /**
     * Uses the plural string only above one, so both 0 and 1 get the singular text.
     */
    private String getDesc(int size) {
        String desc = "";
        if (size > 1) {
            desc = mContext.getString(R.string.items_r, size);
        } else {
            desc = mContext.getString(R.string.item_r, size);
        }
        return desc;
    }

    /**
     * Routes a tap anywhere on the row through the checkbox's own click listener, so row taps and
     * box taps share one path; a disabled checkbox ignores the tap.
     */
    public void onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbx_content_type);
        if (checkBox != null && checkBox.isEnabled()) {
            checkBox.performClick();
        }
    }

    /**
     * Sums what would be sent: settings modules count in full, and also mark the settings entry as
     * chosen; file sub-page modules are skipped unless AppContext.isFilesChecked is set; the
     * application module adds only its chosen apps. Example: a chosen settings module of 100 plus
     * chosen apps of 30 and 20 gives 150. Only modules with a size above zero and the choose flag
     * set are considered.
     */
    public long updateChooseStatus() {
        mSelectedContentSize = 0;
        // Reset here and set again from the selected size once the loop ends.
        mHasModuleSelected = false;
        // The main screen's settings row is ticked while any settings module is chosen here.
        boolean settingsChecked = false;
        for (ModuleInfo moduleInfo : mModuleInfoMap.values()) {
            if (moduleInfo.getDataSize() > 0) {
                if (moduleInfo.isChoose()) {
                    if (Util.isSystemSettingsModule(moduleInfo.getModuleType())) {
                        mSelectedContentSize += moduleInfo.getDataSize();
                        settingsChecked = true;
                    } else if (Util.isFilesSubPageType(moduleInfo.getModuleType()) && !AppContext.isFilesChecked) {
                        continue;
                    } else if (moduleInfo.getModuleType() == Const.ContentType.APPLICATION) {
                        // only the selected apps count
                        ArrayList<AppInfo> appinfoList = (ArrayList<AppInfo>) moduleInfo.getSubItemList();
                        for (AppInfo app : appinfoList) {
                            if (app.isChoose()) {
                                mSelectedContentSize += app.getSize();
                            }
                        }
                    } else {
                        mSelectedContentSize += moduleInfo.getDataSize();
                    }
                }
            }
        }
        mHasModuleSelected = mSelectedContentSize > 0;
        AppContext.isSystemSettingsChecked = settingsChecked;
        JSONObject statusObj = new JSONObject();
        try {
            statusObj.put("has_module_selected", mHasModuleSelected);
            statusObj.put("selected_content_size", mSelectedContentSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The result is posted to the UI handler as a JSON string with has_module_selected and
        // selected_content_size, so the screen updates on the handler's thread even when this runs
        // on the worker thread started by onCheckboxClick.
        Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_UPDATE_CHOSE_DATA_STATUS.ordinal(), statusObj.toString()).sendToTarget();

        return mSelectedContentSize;
    }


    /**
     * A partially selected select-all becomes fully checked on a tap; otherwise it toggles. The
     * new state is copied to every row whose module is in the map with at least one item, and to
     * that module's choose flag.
     */
    private void handleSelectAllCheckEvent() {

        GroupViewData tempGroupViewData = mGroupViewDataList.get(0);
        //part select
        if (tempGroupViewData.isPartSelect) {
            tempGroupViewData.isChecked = true;
            tempGroupViewData.isPartSelect = false;
        } else {
            tempGroupViewData.isChecked = !tempGroupViewData.isChecked;
        }
        for (GroupViewData tempData : mGroupViewDataList) {
            ModuleInfo moduleInfo = mModuleInfoMap.get(tempData.contentType);
            if (moduleInfo != null) {
                if (moduleInfo.getItemCount() > 0) {
                    tempData.isChecked = tempGroupViewData.isChecked;
                    moduleInfo.setChoose(tempGroupViewData.isChecked);
                }
            }
        }
        // When checked, the count is of chosen settings modules; when unchecked,
        // getSystemSettingsSubPageInfo counts all settings modules, so the text shows what is
        // available.
        CountSizeInfo countSizeInfo = getSystemSettingsSubPageInfo(tempGroupViewData.isChecked);
        tempGroupViewData.displaySizeItems = getDesc(countSizeInfo.getCategories());
    }

    /**
     * Toggles one module row and its ModuleInfo, then rebuilds the select-all state from the
     * remaining rows rather than tracking it incrementally.
     */
    private void handleItemCheckEvent(int groupPosition) {

        GroupViewData tempData = mGroupViewDataList.get(groupPosition);
        tempData.isChecked = !tempData.isChecked;

        //check the child and the group will be updated
        ModuleInfo moduleInfo = mModuleInfoMap.get(tempData.contentType);
        if (moduleInfo != null) {
            moduleInfo.setChoose(tempData.isChecked);
        }

        //make sure the child checked then update the select all status
        boolean isChecked = false;
        int size = mGroupViewDataList.size();
        CountSizeInfo countSizeInfo = null;
        // After an uncheck, select-all stays checked but partial while any other row is still
        // checked; if none are, it becomes unchecked and not partial.
        if (!tempData.isChecked) {
            for (int i = 1; i < size; i++) {
                GroupViewData tempGroupViewData = mGroupViewDataList.get(i);
                if (tempGroupViewData.isChecked) {
                    isChecked = true;
                    break;
                }
            }
            if (isChecked) {
                checkSelectAll(true, true);
            } else {
                checkSelectAll(false, false);
            }
            countSizeInfo = getSystemSettingsSubPageInfo(isChecked);
        } else {
            // check select all when all items is selected
            isChecked = isAllModuleChecked();
            checkSelectAll(true, !isChecked);
            countSizeInfo = getSystemSettingsSubPageInfo(true);
        }

        String desc = getDesc(countSizeInfo.getCategories());

        mGroupViewDataList.get(0).displaySizeItems = desc;
    }

    //count systemsetting categories
    private CountSizeInfo getSystemSettingsSubPageInfo(boolean isChecked) {
        int categories = 0;
        long totalSize = 0;
        int itemCount = 0;
        for (ModuleInfo moduleInfo : mModuleInfoMap.values()) {
            if (Util.isSystemSettingsModule(moduleInfo.getModuleType())) {
                if (isChecked) {
                    if (moduleInfo.isChoose()) {
                        categories++;
                        totalSize += moduleInfo.getDataSize();
                        itemCount += moduleInfo.getItemCount();
                    }
                } else {
                    categories++;
                    totalSize += moduleInfo.getDataSize();
                    itemCount += moduleInfo.getItemCount();
                }
            }
        }
        CountSizeInfo countSizeInfo = new CountSizeInfo();
        countSizeInfo.setCategories(categories);
        countSizeInfo.setItemCount(itemCount);
        countSizeInfo.setSize(totalSize);
        return countSizeInfo;
    }

    private void checkSelectAll(boolean isChecked, boolean isPartSelect) {
        GroupViewData tempData = mGroupViewDataList.get(0);
        tempData.isChecked = isChecked;
        tempData.isPartSelect = isPartSelect;
    }

    /**
     * Rows with zero items are ignored, so an empty module never keeps select-all in the partial
     * state.
     */
    private boolean isAllModuleChecked() {
        boolean isChecked = true;
        int size = mGroupViewDataList.size();
        for (int i = 1; i < size; i++) {
            GroupViewData tempData = mGroupViewDataList.get(i);
            if (!tempData.isChecked && tempData.itemCount > 0) {
                isChecked = false;
                break;
            }
        }

        return isChecked;
    }

    private static final class GroupViewData {
        int contentType = -1;
        /**
         * Set in getGroupView on each bind and read by onCheckboxClick, so a click has effect only
         * for a row drawn with an enabled checkbox.
         */
        boolean isCheckboxEnable = false;
        boolean isChecked = false;
        boolean isPartSelect = false;
        Drawable icon = null;

        String contentName = "";
        int itemCount = 0;
        long size = 0;
        /**
         * Holds the module description for module rows and the counted "items" text for the
         * select-all row.
         */
        String displaySizeItems = "";
    }

    private static final class GroupViewHolder {
        LinearLayout cardShapeLayout = null;
        LinearLayout margin20dp = null;
        ImageView icon = null;
        TextView txtContentName = null;
        TextView txtSize = null;
        FDCheckbox checkBox = null;
        ImageView indicator = null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Groups report no children, so this is never asked for a real child view.
        return convertView;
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
    public int getGroupCount() {
        return mGroupViewDataList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids; hasStableIds relies on the row order staying fixed after
        // initData.
        return groupPosition;
    }

    /**
     * Binds a row from its GroupViewData using the holder stored in the view's tag. The select-all
     * checkbox is enabled only when settings data exists; a module checkbox only when its size is
     * non-zero.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final GroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.file_item_stytle, null);
            viewHolder = new GroupViewHolder();
            viewHolder.cardShapeLayout= (LinearLayout) convertView.findViewById(R.id.layout_card);
            viewHolder.margin20dp= (LinearLayout) convertView.findViewById(R.id.margin_20DP);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_module_icon);
            viewHolder.checkBox = (FDCheckbox) convertView.findViewById(R.id.cbx_content_type);
            viewHolder.txtContentName = (TextView) convertView.findViewById(R.id.txt_content_name);
            viewHolder.txtSize = (TextView) convertView.findViewById(R.id.txt_item_size);
            viewHolder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        GroupViewData data = mGroupViewDataList.get(groupPosition);
        viewHolder.txtContentName.setText(data.contentName);
        viewHolder.txtSize.setText(data.displaySizeItems);
        if (data.contentType == Const.ContentType.SELECT_ALL) {
            data.isCheckboxEnable = systemSettingsTotalSize > 0;
            viewHolder.checkBox.setEnabled(systemSettingsTotalSize > 0);
        } else {
            if (data.size == 0) {
                data.isCheckboxEnable = false;
                viewHolder.checkBox.setEnabled(false);
            } else {
                data.isCheckboxEnable = true;
                viewHolder.checkBox.setEnabled(true);
            }
        }

        viewHolder.checkBox.setChecked(data.isChecked);
        // The partial style is shown only when the row is both checked and partial, so an
        // unchecked row with the partial flag draws as plain unchecked.
        if (data.isChecked && data.isPartSelect) {
            viewHolder.checkBox.setPartCheckedStyle();
        } else {
            viewHolder.checkBox.setNormalStyle();
        }
        viewHolder.checkBox.setFocusable(false);
        viewHolder.checkBox.setOnClickListener(null);

        // A new listener is set on each bind because recycled views must capture the current
        // groupPosition.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final CheckBox ctv = ((CheckBox) view);
                // For the select-all row the button drawable is swapped before the data changes: a
                // non-partial row that the click has just checked gets the indeterminate drawable,
                // and every other case gets the theme's normal multiple-choice drawable.
                if (groupPosition == 0) {
                    GroupViewData groupViewData = mGroupViewDataList.get(groupPosition);
                    // When groupViewData.isPartSelect , now need to click to be checked or uncheck.
                    // groupViewData.isChecked equal uncheck. At this time, should change to checked.
                    if (groupViewData.isPartSelect == false) {
                        // When ctv changes to checked,need to set the status of drawable.
                        if (ctv.isChecked()) {
                            ctv.setButtonDrawable(mContext.getDrawable(R.drawable.asusres_btn_check_indeterminate_material));
                            groupViewData.isPartSelect = false;
                        } else {
                            setToNormalCheckBox(ctv, false, groupViewData);
                        }
                    } else {
                        setToNormalCheckBox(ctv, true, groupViewData);
                    }
                }
                onCheckboxClick(groupPosition);
            }
        });

        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.indicator.setVisibility(View.GONE);
        if (data.contentType == Const.ContentType.SELECT_ALL) {
            viewHolder.cardShapeLayout.setBackground(null);
            viewHolder.margin20dp.setVisibility(View.GONE);
        }else {
            viewHolder.cardShapeLayout.setBackgroundResource(R.drawable.card_shape);
            viewHolder.margin20dp.setVisibility(View.VISIBLE);
        }
        // The row and its texts share the checkbox's enabled state so disabled rows look greyed
        // out as a whole.
        convertView.setEnabled(viewHolder.checkBox.isEnabled());
        viewHolder.txtContentName.setEnabled(viewHolder.checkBox.isEnabled());
        viewHolder.txtSize.setEnabled(viewHolder.checkBox.isEnabled());
        return convertView;
    }

    /**
     * Resets the checkbox button to the list multiple-choice indicator of the current resource
     * theme style.
     */
    private void setToNormalCheckBox(final CheckBox ctv, boolean changeCheckboxButtonFirst, GroupViewData groupViewData) {
        Context context = ctv.getContext();
        ctv.setButtonDrawable(AsusResTheme.getAttributeDrawableRes(ctv.getContext(), AsusResUtils.getAsusResThemeStyle(context), android.R.attr.listChoiceIndicatorMultiple));
    }

    /**
     * Acts only when the row's checkbox was enabled at its last bind. Row data changes and the
     * redraw happen on the calling thread; the byte total is recomputed on a new thread and
     * reported through the UI handler.
     */
    private void onCheckboxClick(final int groupPosition) {
        if (mGroupViewDataList.get(groupPosition).isCheckboxEnable) {
            if (groupPosition == 0) {
                handleSelectAllCheckEvent();
            } else {
                handleItemCheckEvent(groupPosition);
            }
            notifyDataSetChanged();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateChooseStatus();
                }
            }).start();
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
