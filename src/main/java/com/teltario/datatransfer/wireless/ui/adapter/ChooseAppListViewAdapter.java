/*
 * Lets the user pick which installed apps to transfer, shown as a flat expandable list. Row 0 is a
 * select-all toggle, and each later row mirrors one AppInfo of the application module. initData
 * must run first: it builds the rows from the module map and keeps a reference to the application
 * module. A tap on a row or on its checkbox goes through onCheckboxClick, which toggles the row
 * and the matching AppInfo flags, refreshes the list, and then recomputes the selected totals on a
 * new thread. updateChooseStatus walks every module in the shared map and sends the total to the
 * UI Handler as JSON.
 */
package com.teltario.datatransfer.wireless.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.FormateSize;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.ui.component.ThumbLoader;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChooseAppListViewAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ChooseAppListViewAdapter";

    private Context mContext = null;
    private Handler mUIHandler = null;
    private ExpandableListView mContentListView = null;
    private ThumbLoader thumbLoader = null;
    private boolean scrollState = false;
    /**
     * Rebuilt from zero by updateChooseStatus, which onCheckboxClick runs on a background thread.
     */
    private long mSelectedContentSize = 0;
    private boolean mHasModuleSelected = false;

    private ModuleInfo mApplicationModuleInfo = null;
    /**
     * Keyed by module type. initData replaces this with the caller's map, so choose flags changed
     * here land on the same ModuleInfo objects the caller holds.
     */
    private Map<Integer,ModuleInfo> mModuleInfoMap = new HashMap<Integer,ModuleInfo>();
    /**
     * Row 0 is the select-all entry. Row i (i ≥ 1) shows the application module's sub-item at
     * index i - 1, in the same order.
     */
    private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<GroupViewData>();

    public ChooseAppListViewAdapter(Context context, Handler mHandler, ExpandableListView listView){
        mContext = context;
        mUIHandler = mHandler;
        mContentListView = listView;
        thumbLoader = new ThumbLoader(context);
    }

    /**
     * The map must hold the application module, or the loop dereferences null. Rows are appended
     * to the list. Select-all starts checked only when every app is chosen, which is also the case
     * when the app list is empty.
     */
    @SuppressWarnings("unchecked")
    public void initData(Map<Integer,ModuleInfo> moduleInfoMap, boolean hasModuleSelected){
        Logger.d(TAG,"initData");

        mModuleInfoMap = moduleInfoMap;

        // module type 13 is the application module
        mApplicationModuleInfo = mModuleInfoMap.get(13);

        GroupViewData selectAllGroupData = new GroupViewData();
        selectAllGroupData.contentName = mContext.getString(R.string.select_all);
        mGroupViewDataList.add(selectAllGroupData);

        AppInfo app = null;
        GroupViewData groupViewData = null;

        boolean isAllApplicationSelected = true;
        for(int index = 0; index < mApplicationModuleInfo.getSubItemList().size(); index++){
            app = (AppInfo) mApplicationModuleInfo.getSubItemList().get(index);

            groupViewData = new GroupViewData();
            groupViewData.contentName = getAppDisplayName(app.getPackageName(),app.getName());
            groupViewData.packageName = app.getPackageName();
            groupViewData.size = app.getSize();

            // The prefix marks whether app data travels with the package. For example, appDataSize
            // 0 with extraDataSize 4096 still picks the data-transfer label, which is then
            // followed by the formatted package size.
            groupViewData.displaySizeItems = String.format("%s %s",
                    (
                            (app.getAppDataSize() > 0 || app.getExtraDataSize() > 0) ? mContext.getString(R.string.app_data_transfer_status_r):mContext.getString(R.string.app_transfer_status_r)),
                    Util.formatFileSize(app.getSize())
            );

            groupViewData.isChecked = app.isChoose();

            if(!app.isChoose())
                isAllApplicationSelected = false;

            mGroupViewDataList.add(groupViewData);
        }

        selectAllGroupData.isChecked = isAllApplicationSelected;

        FormateSize formateSize =null;

        // Builds the select-all summary. A count above 1 uses the plural string, and 0 or 1 uses
        // the singular one; then come " / " and the module data size with its unit. If formatting
        // throws, the row keeps its empty size text.
        try {
            formateSize = Util.getFormatFileSize(mApplicationModuleInfo.getDataSize());
            selectAllGroupData.displaySizeItems = new StringBuffer(50)
                    .append(mApplicationModuleInfo.getItemCount() > 1 ? mContext.getString(
                            R.string.items_r, mApplicationModuleInfo.getItemCount())
                            : mContext.getString(R.string.item_r, mApplicationModuleInfo.getItemCount()))
                    .append(" / " + formateSize.getSize() + " "+formateSize.getUnit()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the label the installed package reports. If the package is not installed, the name
     * stored in AppInfo is returned instead.
     */
    private String getAppDisplayName(String packageName,String defaultName){
        String labelName = defaultName;

        PackageManager packageManager = mContext.getPackageManager();

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);

            labelName = appInfo.loadLabel(packageManager).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return labelName;
    }
    @Override
    public int getGroupCount() {
        return mGroupViewDataList.size();
    }

    /**
     * Every row is a group with no children, so the expandable list acts as a flat list.
     */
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

    /**
     * Ids equal row positions.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition,childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void onChildClick(ExpandableListView parent, View v,
                             int groupPosition, int childPosition, long id) {

    }

    /**
     * Not an override; it is called from outside. A row tap toggles the same state as the row's
     * checkbox. Returning false leaves the default group-click handling to the ExpandableListView.
     */
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        onCheckboxClick(groupPosition);

        return false;
    }

    /**
     * Walks every module in the map. The application module is always visited, whatever its own
     * flag, and it adds the sizes of its chosen apps rather than its data size. Other modules
     * count only when chosen with data. System settings and file modules are skipped unless their
     * global flags are set. Example: chosen apps of 10 and 20 bytes plus one other chosen 5-byte
     * module give 35.
     */
    public long updateChooseStatus(){
    	Logger.d(TAG,"updateChooseStatus");

        // Reset first, so each call reflects only the current flags.
        mSelectedContentSize = 0;
        mHasModuleSelected = false;

        for (Object moduleinfoOb : mModuleInfoMap.values()) {
            ModuleInfo moduleinfo = (ModuleInfo) moduleinfoOb;

            if(moduleinfo.getModuleType() == Const.ContentType.APPLICATION || (moduleinfo.getDataSize() > 0 && moduleinfo.isChoose())){
                if(Util.isSystemSettingsModule(moduleinfo.getModuleType()) && !AppContext.isSystemSettingsChecked){
                    continue;
                }

                if(Util.isFilesSubPageType(moduleinfo.getModuleType()) && (!AppContext.isFilesChecked)){
                    continue;
                }
                
                if(moduleinfo.getModuleType() == Const.ContentType.APPLICATION){
                    ArrayList<AppInfo> appInfoList = moduleinfo.getSubItemList();

                    for (AppInfo appInfo : appInfoList) {
                        if (appInfo.isChoose()) {
                            // Sets the module flag when any app is chosen but does not clear it
                            // here. Clearing happens in the two check handlers.
                            moduleinfo.setChoose(true);
                            mSelectedContentSize += appInfo.getSize();
                            mHasModuleSelected = true;
                        }
                    }
                }else{
                    mSelectedContentSize += moduleinfo.getDataSize();
                    mHasModuleSelected = true;
                }
            }
        }

        JSONObject jsonObj = new JSONObject();

        try{
            jsonObj.put("has_module_selected", mHasModuleSelected);
            jsonObj.put("selected_content_size", mSelectedContentSize);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The UI side receives the JSON text as obj, with what set to the enum's ordinal. Because
        // this may run on a worker thread, the Handler carries the result to its own thread.
        Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_UPDATE_CHOSE_DATA_STATUS.ordinal(),
                jsonObj.toString()).sendToTarget();
        
        return mSelectedContentSize;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        GroupViewHolder groupViewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.content_type_item_stytle, null);

            groupViewHolder = new GroupViewHolder();
            groupViewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.cbx_content_type);
            groupViewHolder.txtContentName = (TextView)convertView.findViewById(R.id.txt_content_name);
            groupViewHolder.txtSize = (TextView)convertView.findViewById(R.id.txt_item_size);
            groupViewHolder.indicator = (ImageView)convertView.findViewById(R.id.indicator);

            // The holder is stored as the tag, so recycled rows skip findViewById.
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder = (GroupViewHolder)convertView.getTag();
        }

        GroupViewData item = mGroupViewDataList.get(groupPosition);
        groupViewHolder.txtContentName.setText(item.contentName);
        groupViewHolder.txtSize.setText(item.displaySizeItems);

        groupViewHolder.txtSize.setVisibility(View.VISIBLE);
        groupViewHolder.indicator.setVisibility(View.INVISIBLE);
        groupViewHolder.checkBox.setEnabled(true);
        groupViewHolder.checkBox.setChecked(item.isChecked);
        // A focusable checkbox inside a list row would take the row's clicks. Keeping it
        // unfocusable lets onGroupClick still fire.
        groupViewHolder.checkBox.setFocusable(false);
        // Set on every bind because a recycled view may now show a different position.
        groupViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckboxClick(groupPosition);
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        return convertView;
    }

    /**
     * Display state for one row. packageName stays empty for the select-all row and links each app
     * row back to its AppInfo.
     */
    private static final class GroupViewData{
        boolean isChecked = false;
        String contentName = "";
        String packageName = "";
        long size = 0;
        String displaySizeItems = "";
    }

    private static final class GroupViewHolder {
        TextView txtContentName = null;
        TextView txtSize = null;
        ImageView indicator = null;
        CheckBox checkBox = null;
    }

    /**
     * Position 0 toggles everything, and any other position toggles one app. The list is refreshed
     * on the calling thread before totals are recomputed on a new thread, so checkbox changes show
     * without waiting for the size sum.
     */
    private void onCheckboxClick(int groupPosition){
        if(groupPosition == 0){
            AdtApplication.trackActionEvent("Evt_BtnClick","SelectApps","BtnClick_SelectAllApps");

            handleSelectAllCheckEvent();
        }else{
            handleOneApplicationCheckEvent(groupPosition);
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
     * Flips row 0, then copies its new state to every row, every AppInfo and the application
     * module flag.
     */
    private void handleSelectAllCheckEvent(){
        GroupViewData selectAllGroupData = mGroupViewDataList.get(0);

        selectAllGroupData.isChecked =! selectAllGroupData.isChecked;

        for(GroupViewData groupViewData : mGroupViewDataList){
            groupViewData.isChecked = selectAllGroupData.isChecked;
        }

        mApplicationModuleInfo.setChoose(selectAllGroupData.isChecked);

        ArrayList<AppInfo> subItemList = mApplicationModuleInfo.getSubItemList();

        if(subItemList != null){
            for (AppInfo appInfo : subItemList) {
                appInfo.setChoose(selectAllGroupData.isChecked);
            }
        }
    }

    /**
     * Finds the AppInfo by package name and updates only the first match. Unchecking clears
     * select-all. Checking sets select-all only once every app row is checked: with three apps and
     * two already checked, checking the third turns select-all on.
     */
    private void handleOneApplicationCheckEvent(int groupPosition){
        GroupViewData groupViewData = mGroupViewDataList.get(groupPosition);

        groupViewData.isChecked = !groupViewData.isChecked;

        ArrayList<AppInfo> subItemList = mApplicationModuleInfo.getSubItemList();

        for (AppInfo employee:subItemList){
            if(employee.getPackageName().equals(groupViewData.packageName)){
                employee.setChoose(groupViewData.isChecked);
            	break;
            }
        }

        if(!groupViewData.isChecked) {
            checkSelectAll(false);

            //如果其他应用也没有不选了，则取消掉Application的选择状态
            if(isAllApplicationUChecked()){
                mApplicationModuleInfo.setChoose(false);
            }
        }else{
            if(isAllApplicationChecked()){
                checkSelectAll(true);
            }

            mApplicationModuleInfo.setChoose(true);
        }

        // the application module stays chosen while at least one app is chosen
        boolean hasChosenApp = false;
        for (AppInfo app:subItemList){
            if(app.isChoose()){
                hasChosenApp = true;
                break;
            }
        }

        mApplicationModuleInfo.setChoose(hasChosenApp);
    }

    private void checkSelectAll(boolean chooseAllApps){
        mGroupViewDataList.get(0).isChecked = chooseAllApps;
    }

    /**
     * Starts at 1 to skip the select-all row. With no app rows it returns true.
     */
    private boolean isAllApplicationChecked(){
        boolean result = true;

        for(int index = 1; index < mGroupViewDataList.size(); index++){
            GroupViewData groupViewData = mGroupViewDataList.get(index);

            if(!groupViewData.isChecked){
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * True only when no app row is checked, and also true when there are no app rows.
     */
    private boolean isAllApplicationUChecked(){
        boolean result = true;

        for(int index = 1; index < mGroupViewDataList.size(); index++){
            GroupViewData groupViewData = mGroupViewDataList.get(index);

            if(groupViewData.isChecked){
                result = false;
                break;
            }
        }

        return result;
    }
}
