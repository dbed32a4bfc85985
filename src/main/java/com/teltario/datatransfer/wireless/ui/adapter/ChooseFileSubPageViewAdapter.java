/*
 * Drives a flat, checkbox-only expandable list for picking file categories to transfer, with row 0
 * as a select-all row and one row per file category found in the shared module map. initData
 * builds the rows from that map. Each checkbox click updates the rows and the ModuleInfo choose
 * flags together, then redraws the list. A background thread then totals the selected size across
 * every module and posts it to the UI handler. Row 0's checked and partial flags are kept derived
 * from the category rows, and its summary text is recomputed after each change.
 */
package com.teltario.datatransfer.wireless.ui.adapter;

import android.content.Context;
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
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.view.FDCheckbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Choose file sub page adapter
 */
public class ChooseFileSubPageViewAdapter extends BaseExpandableListAdapter implements ChooseSubPageActivity.SubPageAdapter
{

    /**
     * Unused in the shown methods; kept as a log tag.
     */
    private static final String TAG = "ChooseFileSubPageViewAdapter";
    private Context mContext        = null;
    private Handler mUIHandler      = null;

    private ExpandableListView mContentListView = null;

    private ThumbLoader thumbLoader = null;
    private boolean scrollState     = false;

    /**
     * Total data size of the file categories that have items, set by initData; the select-all
     * checkbox is enabled only while this is above zero.
     */
    private long categoryFilesTotalSize     = 0;
    /**
     * Selected size across all modules, not just files, written by updateChooseStatus on a worker
     * thread.
     */
    private long mSelectedContentSize       = 0;

    private boolean mHasModuleSelected      = false;
    /**
     * initData replaces this with the caller's own map, so setChoose calls here change the same
     * ModuleInfo objects the rest of the app reads.
     */
    private Map<Integer, ModuleInfo> mModuleInfoMap = new HashMap<>();

    /**
     * Index 0 is always the select-all row; later indices are category rows in display order, and
     * several loops start at 1 to skip row 0.
     */
    private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<>();

    public ChooseFileSubPageViewAdapter(Context context, Handler uiHandler, ExpandableListView parent)
    {
        this.mContext   = context;
        this.mUIHandler = uiHandler;
        mContentListView = parent;
        thumbLoader = new ThumbLoader(context);
    }

    /**
     * Must run before the list is shown. It appends rows rather than clearing the list, so one
     * call per adapter gives one select-all row.
     */
    public void initData(Map moduleMap, boolean needCheckedAll)
    {
        mModuleInfoMap = moduleMap;

        ModuleInfo moduleInfo;
        int supportModuleType = -1;
        boolean isAnySelectAll = false;
        boolean isHasUnCheck = false;

        GroupViewData groupViewData = new GroupViewData();
        groupViewData.contentName = mContext.getString(R.string.select_all); // Select all;
        groupViewData.contentType = 9999;
        mGroupViewDataList.add(groupViewData);

        long categoryFilesTotalSize = 0;
        // Display orders 9 to 14 are mapped to module types; an order with no module type, a type
        // outside the files sub page, or a type absent from the map yields no row.
        for (int contentOrder = 9; contentOrder <= 14; contentOrder++){
            supportModuleType = Util.getDisplayModuleByOrder(contentOrder);
            if (supportModuleType == -1 || !Util.isFilesSubPageType(supportModuleType)) {
                continue;
            }
            moduleInfo =  mModuleInfoMap.get(supportModuleType);

            if (moduleInfo == null) {
                continue;
            }

            GroupViewData itemViewData = new GroupViewData();
            itemViewData.contentType   = supportModuleType;
            itemViewData.contentName = mContext.getResources().getString(Util.getModuleDisplayNameRsID(moduleInfo.getModuleType()));
            itemViewData.itemCount = moduleInfo.getItemCount();
            itemViewData.size      = moduleInfo.getDataSize();
            itemViewData.displaySizeItems  = Util.getDisplayItemsSizeUnit(mContext, moduleInfo.getItemCount(), moduleInfo.getDataSize());

            // A category that had items but now has none gets a message text instead of the size
            // text; its checkbox is disabled later because itemCount is 0.
            if (moduleInfo.getItemCount() == 0 && moduleInfo.getOrigTotalCount() > 0) {
                itemViewData.displaySizeItems = mContext.getString(R.string.file_existed_in_new_device_msg);
            }

            itemViewData.isChecked = moduleInfo.isChoose();
            // Only categories with items affect the total and the select-all state, so an empty
            // but chosen category does not tick select-all.
            if( moduleInfo.getItemCount() > 0 ){
                categoryFilesTotalSize += moduleInfo.getDataSize();
                if( moduleInfo.isChoose() ){
                    isAnySelectAll = true;
                }else{
                    isHasUnCheck = true;
                }
            }

            mGroupViewDataList.add(itemViewData);
        }

        this.categoryFilesTotalSize = categoryFilesTotalSize;

        // Example: three categories with items, two chosen, leaves select-all checked and partial;
        // none chosen leaves it unchecked and not partial.
        groupViewData.isChecked = false;
        if(isAnySelectAll){
            groupViewData.isChecked = true;
            if(isHasUnCheck) {
                groupViewData.isPartSelect = true;
            }
        }

        // When nothing is chosen the summary shows the totals of all file categories rather than
        // zero; otherwise it shows only the chosen ones.
        CountSizeInfo filesInfo = getFilesSubPageInfo( isAnySelectAll );
        groupViewData.displaySizeItems  = Util.getDisplayItemsSizeUnit(mContext, filesInfo.getItemCount(), filesInfo.getSize());
    }

    /**
     * Forwards a tap on the row to its checkbox, so tapping the row behaves the same as tapping
     * the box; disabled boxes ignore it.
     */
    public void onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        CheckBox groupCheckBox = v.findViewById(R.id.cbx_content_type);
        if(groupCheckBox!=null && groupCheckBox.isEnabled())
            groupCheckBox.performClick();
    }

    /**
     * Walks every module in the map, not only file categories, to build the figure the main screen
     * shows, then posts it as JSON through the UI handler and also returns it.
     */
    public long updateChooseStatus() {
        ModuleInfo moduleInfo;
        mSelectedContentSize = 0;
        // Reset here and set again from the selected size once the loop ends.
        mHasModuleSelected = false;
        // The main screen's storage data row is ticked while any category is chosen here.
        boolean filesChecked = false;

        for (Iterator iter = mModuleInfoMap.values().iterator(); iter.hasNext();) {
            moduleInfo = (ModuleInfo) iter.next();
            // Modules count only with data and chosen; system settings modules also need the
            // global system settings flag.
            if( moduleInfo.getDataSize() > 0 && moduleInfo.isChoose()
                    &&( !Util.isSystemSettingsModule(moduleInfo.getModuleType()) || AppContext.isSystemSettingsChecked) ) {

                if( Util.isFilesSubPageType(moduleInfo.getModuleType()) ){
                    mSelectedContentSize += moduleInfo.getDataSize();
                    filesChecked = true;
                }else if( moduleInfo.getModuleType() == Const.ContentType.APPLICATION ){
                    // Applications count per chosen app, so a chosen application module with no
                    // chosen apps adds nothing.
                    ArrayList<AppInfo> appInfoArrayList = (ArrayList<AppInfo>) moduleInfo.getSubItemList();
                    for( AppInfo info : appInfoArrayList ){
                        if( info.isChoose() ){
                            mSelectedContentSize += info.getSize();
                        }
                    }
                }
                else{
                    mSelectedContentSize += moduleInfo.getDataSize();
                }
            }
        }
        mHasModuleSelected = mSelectedContentSize > 0;
        AppContext.isFilesChecked = filesChecked;

        JSONObject msgBody = new JSONObject();
        try {
            msgBody.put("has_module_selected", mHasModuleSelected);
            msgBody.put("selected_content_size", mSelectedContentSize);
        }catch (Exception e){ e.printStackTrace();}
        final String msgBodyString = msgBody.toString();

        // sendToTarget delivers the message on the handler's looper thread, so this method can be
        // called from the worker thread started in onCheckboxClick.
        Message.obtain(mUIHandler
                ,Const.HANDLER_MSG.MSG_UPDATE_CHOSE_DATA_STATUS.ordinal()
                ,msgBodyString).sendToTarget();

        return mSelectedContentSize;
    }


    /**
     * With mIsChecked false it totals every file category; with true, only chosen ones. Example:
     * categories of 3 items/10 MB chosen and 5 items/20 MB unchosen give 8 items/30 MB for false,
     * 3 items/10 MB for true. Empty categories still add to the category count.
     */
    private CountSizeInfo getFilesSubPageInfo( boolean mIsChecked ){
        CountSizeInfo info = new CountSizeInfo();

        ModuleInfo m;
        long lSize=0;
        int  count=0;
        int  totalCount=0;
        for (Iterator iter = mModuleInfoMap.values().iterator(); iter.hasNext();) {
            m = (ModuleInfo)iter.next();
            if( !Util.isFilesSubPageType(m.getModuleType()) ){
                continue;
            }

            if( !mIsChecked ) {
                count++;
                lSize += m.getDataSize();
                totalCount += m.getItemCount();
            }else if(m.isChoose()) {
                count++;
                lSize += m.getDataSize();
                totalCount += m.getItemCount();
            }
        }
        info.setCategories(count);
        info.setItemCount(totalCount);
        info.setSize(lSize);
        return info;
    }

    /*
        Toggles the select all row and applies its state to every file category
     */
    private void handleSelectAllCheckEvent()
    {
        // Invert select all
        GroupViewData groupViewData = mGroupViewDataList.get(0);

        // A partial state always resolves to fully checked on the next click, so the first click
        // never clears choices the user already made.
        if( groupViewData.isPartSelect ){
            groupViewData.isChecked = true;
            groupViewData.isPartSelect = false;
        }else{
            groupViewData.isChecked = !groupViewData.isChecked;
        }

        // Only rows whose module is in the map and has items follow the new state; empty
        // categories keep their own flag, matching their disabled checkbox.
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData subInfo = mGroupViewDataList.get(i);

            ModuleInfo info = mModuleInfoMap.get(subInfo.contentType);

            if(info != null && info.getItemCount() > 0) {
                subInfo.isChecked = groupViewData.isChecked;
                info.setChoose( groupViewData.isChecked );

                // Track event
                trackCheckEvent(info.getModuleType());
            }
        }

        CountSizeInfo filesInfo = getFilesSubPageInfo( groupViewData.isChecked );
        groupViewData.displaySizeItems  = Util.getDisplayItemsSizeUnit(mContext, filesInfo.getItemCount(), filesInfo.getSize());
    }


    /**
     * Toggles one category and re-derives the select-all row from the remaining rows.
     */
    private void handleItemCheckEvent(int position) {
        GroupViewData data = mGroupViewDataList.get(position);

        data.isChecked = !data.isChecked;
        ModuleInfo moduleInfo = mModuleInfoMap.get(data.contentType);

        if(moduleInfo != null){
            moduleInfo.setChoose(data.isChecked);
        }

        //Check select all
        if (!data.isChecked) {
            // This scan reads isChecked regardless of itemCount.
            boolean isAnyCheck = false;
            for (int i = 1; i < mGroupViewDataList.size(); i++) {
                GroupViewData listS = mGroupViewDataList.get(i);
                if (listS.isChecked) {
                    isAnyCheck = true;
                    break;
                }
            }

            // Some row still checked leaves select-all checked but partial; none leaves it fully
            // cleared.
            if(isAnyCheck){
                this.checkSelectAll(true, true);
            }else{
                this.checkSelectAll(false, false);
            }
            CountSizeInfo filesInfo = getFilesSubPageInfo( isAnyCheck );
            mGroupViewDataList.get(0).displaySizeItems  = Util.getDisplayItemsSizeUnit(mContext, filesInfo.getItemCount(), filesInfo.getSize());
        } else {
            // Track event
            trackCheckEvent(data.contentType);

            // After checking a row, select-all is partial unless every category with items is now
            // checked.
            boolean isSelectedAll = !isAllSpecifiedDataModuleChecked();
            this.checkSelectAll(true, isSelectedAll );

            CountSizeInfo filesInfo = getFilesSubPageInfo( true );
            mGroupViewDataList.get(0).displaySizeItems  = Util.getDisplayItemsSizeUnit(mContext, filesInfo.getItemCount(), filesInfo.getSize());
        }
    }

    /**
     * Writes only row 0's flags; the checkbox drawable follows on the next redraw via
     * getGroupView.
     */
    private void checkSelectAll(boolean selected, boolean partSelect){
        GroupViewData groupViewData = mGroupViewDataList.get(0);
        groupViewData.isChecked = selected;
        groupViewData.isPartSelect = partSelect;
    }

    /**
     * Categories with no items are ignored, so a list of only empty categories counts as all
     * checked.
     */
    private boolean isAllSpecifiedDataModuleChecked() {
        GroupViewData subInfo;
        boolean isAllCheck = true;
        for (int i = 1; i < mGroupViewDataList.size(); i++) {
            subInfo = mGroupViewDataList.get(i);

            if (subInfo.isChecked == false && subInfo.itemCount > 0 ) {
                isAllCheck = false;
                break;
            }
        }

        return isAllCheck;
    }

    /**
     * Like the above, an empty category that is flagged checked does not count.
     */
    public boolean hasSpecifiedDataModuleChecked(){
        GroupViewData subInfo;
        for (int i = 1; i < mGroupViewDataList.size(); i++) {
            subInfo = mGroupViewDataList.get(i);

            if ( subInfo.isChecked == true && subInfo.itemCount > 0 ) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getGroupCount() {
        return mGroupViewDataList.size();
    }

    /**
     * The list never expands; every row is a group with no children.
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

    @Override
    public long getGroupId(int groupPosition) {
        // The position is the id, which holds because rows are only added in initData and never
        // reordered.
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

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;

        // Standard view-holder reuse: inflate and cache child views once, then read them back from
        // the tag on recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.file_item_stytle, null);
            viewHolder = new GroupViewHolder();
            viewHolder.cardShapeLayout = convertView.findViewById(R.id.layout_card);
            viewHolder.margin20dp = convertView.findViewById(R.id.margin_20DP);
            viewHolder.icon = convertView.findViewById(R.id.img_module_icon);
            viewHolder.checkBox = convertView.findViewById(R.id.cbx_content_type );
            viewHolder.txtContentName = convertView.findViewById(R.id.txt_content_name);
            viewHolder.txtSize = convertView.findViewById(R.id.txt_item_size);
            viewHolder.indicator = convertView.findViewById(R.id.indicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        final GroupViewData groupViewData = mGroupViewDataList.get(groupPosition);

        viewHolder.txtContentName.setText( groupViewData.contentName );
        viewHolder.txtSize.setText( groupViewData.displaySizeItems );


        // Select-all is enabled by the file total; category rows by their own item count. The
        // result is also stored in the data so onCheckboxClick can reject clicks on disabled rows.
        if( groupViewData.contentType == Const.ContentType.SELECT_ALL ){
            groupViewData.isCheckboxEnable = this.categoryFilesTotalSize > 0 ? true : false;
            viewHolder.checkBox.setEnabled( this.categoryFilesTotalSize > 0 ? true : false );

        }else if( groupViewData.itemCount == 0 ){ // No item and disable check box
            groupViewData.isCheckboxEnable = false;
            viewHolder.checkBox.setEnabled( false );
        }else{
            groupViewData.isCheckboxEnable = true;
            viewHolder.checkBox.setEnabled( true );
        }

        viewHolder.checkBox.setChecked(groupViewData.isChecked);

        // The partial drawable is shown only when the row is both checked and partial; every other
        // state gets the normal style, which resets recycled views.
        if(groupViewData.isChecked && groupViewData.isPartSelect){
            viewHolder.checkBox.setPartCheckedStyle();
        }else{
            viewHolder.checkBox.setNormalStyle();
        }
        // A focusable checkbox would take focus from the list row, blocking the row click that
        // onGroupClick relies on.
        viewHolder.checkBox.setFocusable(false);
        viewHolder.checkBox.setOnClickListener(null);
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // For select-all the drawable is swapped at once so the box reacts before the
                // shared handler runs and the list is redrawn from the data.
                if (groupPosition == 0) {
                    GroupViewData data = mGroupViewDataList.get(groupPosition);
                    if (!data.isPartSelect) {
                        if(cb.isChecked()){
                            cb.setButtonDrawable(mContext.getDrawable(R.drawable.asusres_btn_check_indeterminate_material));
                            data.isPartSelect = false;
                        }else{
                            setToNormalCheckBox(cb, false, data);
                        }
                    }else{
                        setToNormalCheckBox(cb, true, data);
                    }
                }
                onCheckboxClick(groupPosition);
            }
        });

        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.indicator.setVisibility(View.GONE);

        /* Handle card shape background */
        if( groupViewData.contentType == Const.ContentType.SELECT_ALL ){
            viewHolder.cardShapeLayout.setBackground(null);
            viewHolder.margin20dp.setVisibility(View.GONE);
        }else{
            viewHolder.cardShapeLayout.setBackgroundResource(R.drawable.card_shape);
            viewHolder.margin20dp.setVisibility(View.VISIBLE);
        }

        // Row and text enabled state mirror the checkbox so disabled categories look greyed out
        // throughout.
        convertView.setEnabled(viewHolder.checkBox.isEnabled());
        viewHolder.txtContentName.setEnabled(viewHolder.checkBox.isEnabled());
        viewHolder.txtSize.setEnabled(viewHolder.checkBox.isEnabled());


        return convertView;
    }

    /**
     * Restores the theme's standard multiple-choice indicator drawable in place of the
     * indeterminate one.
     */
    private void setToNormalCheckBox(CheckBox cb, boolean partSelect, GroupViewData data){
        android.graphics.drawable.Drawable asusResThemeStyleParams = AsusResTheme.getAttributeDrawableRes(cb.getContext(), AsusResUtils.getAsusResThemeStyle(cb.getContext()), android.R.attr.listChoiceIndicatorMultiple);
        cb.setButtonDrawable(asusResThemeStyleParams);
    }

    /**
     * Data changes happen on the UI thread before notifyDataSetChanged; the selected size is then
     * recomputed on a new thread for each click, since it walks every module including app lists.
     */
    private void onCheckboxClick(int position)
    {
        GroupViewData groupViewData = mGroupViewDataList.get(position);
        if (groupViewData.isCheckboxEnable == false) {
            return;
        }

        if( position == 0 ){ // Click select all
            handleSelectAllCheckEvent();
        }else{ // Click item
            handleItemCheckEvent(position);
        }
        notifyDataSetChanged();

        new Thread(new Runnable() {
            @Override
            public void run() {
                updateChooseStatus();
            }
        }).start();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
    View holder for GroupViewData
     */
    private static final class GroupViewHolder {
        LinearLayout cardShapeLayout = null;
        LinearLayout margin20dp = null;
        ImageView icon = null;
        TextView txtContentName = null;
        TextView txtSize = null;
        FDCheckbox checkBox = null;
        ImageView indicator = null;
    }

    /**
    Data for view display
     */
    private static final class GroupViewData {
        /**
         * Module type for category rows, or the select-all marker for row 0.
         */
        int contentType = -1;
        String contentName = "";
        int itemCount = 0;
        long size = 0;
        /**
         * Preformatted item count and size text, shown as is by getGroupView.
         */
        String displaySizeItems = "";
        /**
         * Cached from the last getGroupView pass; clicks on a row marked false are ignored.
         */
        boolean isCheckboxEnable = false;
        boolean isChecked = false;
        /**
         * Used only on row 0, where it marks some but not all non-empty categories as chosen.
         */
        boolean isPartSelect = false;
    }


    /**
     * Only three module types map to an event name; any other type leaves the name empty and sends
     * nothing.
     */
    private void trackCheckEvent( int moduleType ){

        String itemName = "";

        switch (moduleType){
            case 9:
                itemName = "Checked_Doc";
                break;
            case 10:
                itemName = "Checked_Compressed";
                break;
            case 11:
                itemName = "Checked_Apk";
                break;
        }

        if( !itemName.isEmpty() ) {
            AdtApplication.trackActionEvent("Evt_BtnClick",
                    "SelectOtherFiles",
                    itemName);
        }
    }
}
