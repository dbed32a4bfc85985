/*
 * Builds a two-group selection list for choosing what to transfer: group 0 picks whole storage and
 * group 1 picks specific categories through child checkboxes headed by a Select All row. initData
 * must run first; it builds the row models from the shared module map, and every later click
 * writes both the row models and the ModuleInfo choose flags. Group clicks also flip the global
 * AppContext.isWholeStorageSelected flag. After each accepted click the list is redrawn and a new
 * thread runs updateChooseStatus, which totals the chosen data and reports it to the UI handler as
 * a JSON string.
 */
package com.teltario.datatransfer.wireless.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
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
import com.quanonix.adtres.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChooseStorageListViewAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "ChooseStorageListViewAdapter";

	private Context mContext = null;
	private Handler mUIHandler = null;
	private ExpandableListView mContentListView = null;
	/**
	 * Created once per adapter from the constructor's context.
	 */
	private ThumbLoader thumbLoader = null;
	private boolean scrollState;
	/**
	 * Sum of data sizes of the non-empty category modules, set in initData; zero disables the
	 * Select All checkbox in getChildView.
	 */
	private long categoryFilesTotalSize = 0;

	/**
	 * Both are written by updateChooseStatus on a worker thread and read back only through its
	 * return value and handler message.
	 */
	private long mSelectedContentSize = 0;
	private boolean mHasModuleSelected = false;
	/**
	 * Keyed by module type; entry 12 must exist, since initData and the radio handlers dereference
	 * it without a null check.
	 */
	private Map<Integer, ModuleInfo> mModuleInfoMap = new HashMap<Integer, ModuleInfo>();
	private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<GroupViewData>();
	/**
	 * Only group 1 has an entry, so group 0 reports no children. GroupViewData does not override
	 * equals or hashCode, so lookups match by instance and only the exact objects held in
	 * mGroupViewDataList find their lists.
	 */
	private Map<GroupViewData, ArrayList<ChildViewData>> mGroupData_ChildDataMap = new HashMap<GroupViewData, ArrayList<ChildViewData>>();

	public ChooseStorageListViewAdapter(Context context, Handler handler, ExpandableListView expandableListView) {
		mContext = context;
		mUIHandler = handler;
		mContentListView = expandableListView;
		thumbLoader = new ThumbLoader(context);
	}

	public void initData(Map moduleInfoMap, boolean isResume) {

		// The caller's map is kept, not copied, so setChoose calls made here change the caller's
		// ModuleInfo objects.
		mModuleInfoMap = moduleInfoMap;
		ModuleInfo whole_storage_moduleInfo = (ModuleInfo) moduleInfoMap.get(12);
		GroupViewData data = new GroupViewData();
		data.contentType = 12;
		data.contentName = mContext.getResources().getString(Util.getModuleDisplayNameRsID(whole_storage_moduleInfo.getModuleType()));
		data.size = whole_storage_moduleInfo.getDataSize();
		data.displaySizeItems = Util.formatFileSize(whole_storage_moduleInfo.getDataSize());
		data.isChecked = AppContext.isWholeStorageSelected;
		mGroupViewDataList.add(data);

		// The second group gets no content type, size or size text; its row shows only its name.
		data = new GroupViewData();
		data.contentName = mContext.getString(R.string.select_specified_categories);
		data.isChecked = !AppContext.isWholeStorageSelected;
		mGroupViewDataList.add(data);

		ArrayList<ChildViewData> childViewDataList = new ArrayList<ChildViewData>();

		// "Select All" entry
		ChildViewData childViewData = new ChildViewData();
		childViewData.contentName = mContext.getString(R.string.select_all);
		childViewData.contentType = 9999;
		childViewDataList.add(childViewData);

		boolean isAllModuleChecked = true;
		ModuleInfo remodeModuleInfo = null;
		int moduleItemTotal = 0;
		long moduleTotalSize = 0;
		// Walks display order slots 5 through 14; slots with no mapped module type (-1) or no
		// entry in the map add no row, so child positions after 0 follow display order, not module
		// type.
		for (int i = 5; i <= 14; i++) {
			int moduleType = Util.getDisplayModuleByOrder(i);
			if (moduleType == -1) {
				continue;
			}
			remodeModuleInfo = mModuleInfoMap.get(moduleType);
			if (remodeModuleInfo == null) {
				continue;
			}
			ChildViewData moduleViewData = new ChildViewData();
			moduleViewData.contentType = moduleType;
			moduleViewData.contentName = mContext.getResources().getString(Util.getModuleDisplayNameRsID(remodeModuleInfo.getModuleType()));
			moduleViewData.itemCount = remodeModuleInfo.getItemCount();
			moduleViewData.size = remodeModuleInfo.getDataSize();

			try {
				FormateSize formateSize = Util.getFormatFileSize(remodeModuleInfo.getDataSize());
				String displayItems;
				// A count of exactly 1, or 0, takes the singular resource. For example, 3 items
				// give the plural resource, followed by " / ", the size and its unit.
				if (remodeModuleInfo.getItemCount() > 1) {
					displayItems = mContext.getString(R.string.items_r, remodeModuleInfo.getItemCount());
				} else {
					displayItems = mContext.getString(R.string.item_r, remodeModuleInfo.getItemCount());
				}
				moduleViewData.displaySizeItems = String.format("%s / %s %s", displayItems, formateSize.getSize(), formateSize.getUnit());
			} catch (Exception e) {
				e.printStackTrace();
			}

			moduleViewData.isChecked = remodeModuleInfo.isChoose();

			// Empty modules still get a row but add nothing to the totals and never block Select
			// All. Example: A chosen with 4 items and B unchosen with 0 items still leaves Select
			// All checked.
			if (remodeModuleInfo.getItemCount() > 0) {
				moduleTotalSize += remodeModuleInfo.getDataSize();
				moduleItemTotal += remodeModuleInfo.getItemCount();
				// if all module is select,than the "Select All" is check
				if (!remodeModuleInfo.isChoose()) {
					isAllModuleChecked = false;
				}
			}
			childViewDataList.add(moduleViewData);
		}
		categoryFilesTotalSize = moduleTotalSize;
		// With no category data at all, Select All starts unchecked even though isAllModuleChecked
		// is still true.
		childViewData.isChecked = false;
		if (categoryFilesTotalSize > 0) {
			childViewData.isChecked = isAllModuleChecked;
		}

		try {
			FormateSize formateSize = Util.getFormatFileSize(moduleTotalSize);
			String displayItems;
			if (moduleItemTotal > 1) {
				displayItems = mContext.getString(R.string.items_r, moduleItemTotal);
			} else {
				displayItems = mContext.getString(R.string.item_r, moduleItemTotal);
			}
			childViewData.displaySizeItems = String.format("%s / %s %s", displayItems, formateSize.getSize(), formateSize.getUnit());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mGroupData_ChildDataMap.put(data, childViewDataList);// data ==
															// mGroupViewDataList.get(1)
	}

	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		onRadioButtonClick(groupPosition);
		// Returns false, so the click is not reported as consumed.
		return false;
	}

	public void onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		onCheckboxClick(groupPosition, childPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupViewDataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<ChildViewData> childDataList = mGroupData_ChildDataMap.get(mGroupViewDataList.get(groupPosition));
		return childDataList != null ? childDataList.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupViewDataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<ChildViewData> childList = mGroupData_ChildDataMap.get(mGroupViewDataList.get(groupPosition));
		return childList != null ? childList.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Combines the group and child positions into one id through the base class, so ids only
		// stay stable while the row lists keep their order after initData.
		return getCombinedChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;
		if (convertView == null) {
			// Views are recycled, so everything below is rebound on each call, including the click
			// listener that captures the current position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.storage_group_item_stytle, null);
			holder = new GroupViewHolder();
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_storage_category);
			holder.txtContentName = (TextView) convertView.findViewById(R.id.txt_content_name);
			holder.txtSize = (TextView) convertView.findViewById(R.id.txt_item_size);
			convertView.setTag(holder);

		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		GroupViewData data = mGroupViewDataList.get(groupPosition);
		holder.txtContentName.setText(data.contentName);
		holder.txtSize.setText(data.displaySizeItems);

		// Only the whole-storage row shows a size; the categories row hides its empty size text.
		if (groupPosition == 0) {
			holder.txtSize.setVisibility(View.VISIBLE);
		} else {
			holder.txtSize.setVisibility(View.GONE);
		}

		holder.radioButton.setEnabled(true);
		holder.radioButton.setChecked(data.isChecked);
		// Making the button non-focusable leaves the row itself able to take clicks as well as the
		// button.
		holder.radioButton.setFocusable(false);
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRadioButtonClick(groupPosition);
			}
		});

		holder.radioButton.setButtonTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext.getApplicationContext(), true)));
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.content_type_item_stytle, null);
			holder = new ChildViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbx_content_type);
			holder.txtContentName = (TextView) convertView.findViewById(R.id.txt_content_name);
			holder.txtSize = (TextView) convertView.findViewById(R.id.txt_item_size);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		ArrayList<ChildViewData> childDataList = mGroupData_ChildDataMap.get(mGroupViewDataList.get(groupPosition));
		ChildViewData data = childDataList.get(childPosition);
		holder.txtContentName.setText(data.contentName);
		holder.txtSize.setText(data.displaySizeItems);

		// The enabled state is stored back into the row model because onCheckboxClick checks it. A
		// row whose view has not been bound yet keeps the default false, and clicks on it are
		// ignored.
		if (data.contentType == Const.ContentType.SELECT_ALL) {
			data.isCheckboxEnable = categoryFilesTotalSize > 0;
			holder.checkBox.setEnabled(categoryFilesTotalSize > 0 ? true : false);
		} else {
			// Modules with no items cannot be toggled.
			if (data.itemCount == 0) {
				data.isCheckboxEnable = false;
				holder.checkBox.setEnabled(false);
			} else {
				data.isCheckboxEnable = true;
				holder.checkBox.setEnabled(true);
			}
		}
		holder.checkBox.setChecked(data.isChecked);
		holder.checkBox.setFocusable(false);

		holder.checkBox.setOnClickListener(null);
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCheckboxClick(groupPosition, childPosition);
			}
		});

		return convertView;
	}

	private void onRadioButtonClick(final int groupPosition) {
		// Keeps the two radio rows mutually exclusive and mirrors the choice into the global flag
		// and module 12's choose flag. Group 1 is expanded only when specific categories are
		// chosen.
		if (groupPosition == 0) {
			AdtApplication.trackActionEvent("Evt_BtnClick", "SelectFiles", "BtnClick_WholeStorage");
			AppContext.isWholeStorageSelected = true;
			mGroupViewDataList.get(0).isChecked = true;
			mGroupViewDataList.get(1).isChecked = false;
			mModuleInfoMap.get(12).setChoose(true);
			mContentListView.collapseGroup(1);
		} else {
			AdtApplication.trackActionEvent("Evt_BtnClick", "SelectFiles", "BtnClick_SpecifiedFile");
			AppContext.isWholeStorageSelected = false;
			mGroupViewDataList.get(1).isChecked = true;
			mGroupViewDataList.get(0).isChecked = false;
			mModuleInfoMap.get(12).setChoose(false);
			mContentListView.expandGroup(1);
		}
		notifyDataSetChanged();

		// Totals are recomputed off the UI thread; the result comes back through mUIHandler, not
		// from this method.
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateChooseStatus();
			}
		}).start();

	}

	private void onCheckboxClick(final int groupPosition, final int childPosition) {
		ArrayList<ChildViewData> childDataList = mGroupData_ChildDataMap.get(mGroupViewDataList.get(groupPosition));
		ChildViewData data = childDataList.get(childPosition);
		// Disabled rows (empty modules, or Select All when there is no category data) change
		// nothing and start no recount.
		if (data.isCheckboxEnable) {
			// Position 0 is always the Select All row, as built by initData.
			if (childPosition == 0) {
				handleSelectAllCheckEvent();
			} else {
				handleOneFileModuleCheckEvent(childPosition);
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Runs on a worker thread after each click and writes shared flags; expandGroup is posted to
	 * the list view, and the result reaches the UI only through the handler message.
	 */
	public long updateChooseStatus() {

		// Both results are reset first, so each call recomputes the totals from the module map
		// alone and never adds to an earlier run.
		mSelectedContentSize = 0;
		mHasModuleSelected = false;
		if (!AppContext.isWholeStorageSelected) {
			// expandGroup touches the view, so it is posted to the list view's thread rather than
			// called from this worker thread.
			mContentListView.post(new Runnable() {
				@Override
				public void run() {
					mContentListView.expandGroup(1);
				}
			});
		} else {
			mModuleInfoMap.get(12).setChoose(true);
			AppContext.isFilesChecked = true;
		}

		for (ModuleInfo info : mModuleInfoMap.values()) {
			// Unchosen modules and modules with no data never count, whatever the mode.
			if (info.getDataSize() <= 0 || !info.isChoose()) {
				continue;
			}
			// Whole-storage data counts only in whole-storage mode and category files count only
			// in specified mode. Types in neither set, apart from applications, always add their
			// full size. Example: in specified mode, chosen categories of 100 and 50 plus chosen
			// apps of 30 (a 20 unchosen) give 180.
			if (Util.isWholeStorageDataType(info.getModuleType())) {
				if (!AppContext.isWholeStorageSelected) {
					continue;
				}
				if (info.getDataSize() > 0) {
					mSelectedContentSize += info.getDataSize();
					AppContext.isFilesChecked = true;
				}
			} else if (Util.isCategoryFilesType(info.getModuleType())) {
				if (AppContext.isWholeStorageSelected) {
					continue;
				}
				mSelectedContentSize += info.getDataSize();
				AppContext.isFilesChecked = true;
			} else if (info.getModuleType() == Const.ContentType.APPLICATION) {
				// only the chosen apps count towards the selected size
				ArrayList<AppInfo> subItemList = (ArrayList<AppInfo>) info.getSubItemList();
				for (AppInfo file : subItemList) {
					if (!file.isChoose()) {
						continue;
					}
					mSelectedContentSize += file.getSize();
				}
			} else {
				mSelectedContentSize += info.getDataSize();
			}
		}
		// True whenever anything was counted; a chosen module whose data size is zero does not
		// make it true.
		mHasModuleSelected = mSelectedContentSize > 0;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("has_module_selected", mHasModuleSelected);
			jsonObj.put("selected_content_size", mSelectedContentSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The message uses the enum ordinal as its what code and carries the JSON text as obj.
		Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_UPDATE_CHOSE_DATA_STATUS.ordinal(), jsonObj.toString()).sendToTarget();

		return mSelectedContentSize;
	}

	private void handleSelectAllCheckEvent() {

		// Always reads group 1's list, since only that group has checkboxes.
		ArrayList<ChildViewData> childDataList = mGroupData_ChildDataMap.get(mGroupViewDataList.get(1));
		ChildViewData selectAllEvent = childDataList.get(0);
		// The new Select All state is pushed to each row whose module exists and has items. Row 0
		// itself is skipped unless the module map holds an entry for its type, and empty modules
		// keep their old state.
		selectAllEvent.isChecked = !selectAllEvent.isChecked;
		ChildViewData cData = null;
		ModuleInfo moduleInfo = null;
		for (int i = 0; i < childDataList.size(); i++) {
			cData = childDataList.get(i);
			moduleInfo = mModuleInfoMap.get(cData.contentType);
			if (moduleInfo == null || moduleInfo.getItemCount() <= 0) {
				continue;
			}
			cData.isChecked = selectAllEvent.isChecked;
			moduleInfo.setChoose(selectAllEvent.isChecked);
		}
	}

	private void handleOneFileModuleCheckEvent(int childPosition) {

		ArrayList<ChildViewData> childDataList = mGroupData_ChildDataMap.get(mGroupViewDataList.get(1));
		ChildViewData data = childDataList.get(childPosition);
		// Flips the row and copies the new state to its ModuleInfo, when there is one, so the
		// recount sees it.
		data.isChecked = !data.isChecked;

		ModuleInfo moduleInfo = mModuleInfoMap.get(data.contentType);
		if (moduleInfo != null) {
			moduleInfo.setChoose(data.isChecked);
		}

		// "Select All" is checked only when every non-empty module is checked
		if (!data.isChecked) {
			checkSelectAll(false);
		} else if (isAllSpecifiedDataModuleChecked()) {
			checkSelectAll(true);
		}
	}

	// check select all option
	private void checkSelectAll(boolean isSelectAll) {
		// Sets only the row model; the redraw comes from onCheckboxClick's notifyDataSetChanged.
		ArrayList<ChildViewData> childDataList = mGroupData_ChildDataMap.get(mGroupViewDataList.get(1));
		ChildViewData data = childDataList.get(0);
		data.isChecked = isSelectAll;
	}

	/**
	 * Starts at 1 to skip Select All and ignores empty rows, so a list with no non-empty modules
	 * returns true.
	 */
	private boolean isAllSpecifiedDataModuleChecked() {
		boolean isAllChecked = true;

		ArrayList<ChildViewData> childDataList = mGroupData_ChildDataMap.get(mGroupViewDataList.get(1));
		ChildViewData data = null;
		for (int i = 1; i < childDataList.size(); i++) {
			data = childDataList.get(i);
			if (!data.isChecked && data.itemCount > 0) {
				isAllChecked = false;
				break;
			}
		}
		return isAllChecked;
	}

	/**
	 * Same scan as isAllSpecifiedDataModuleChecked, but looks for any checked non-empty row; it
	 * returns false when there are none.
	 */
	public boolean hasSpecifiedDataModuleChecked() {
		boolean hasChecked = false;
		ArrayList<ChildViewData> childDataList = mGroupData_ChildDataMap
				.get(mGroupViewDataList.get(1));
		for (int i = 1; i < childDataList.size(); i++) {
			ChildViewData data = childDataList.get(i);
			if (data.isChecked && data.itemCount > 0) {
				hasChecked = true;
				break;
			}
		}
		return hasChecked;
	}

	private static final class GroupViewData {
		/**
		 * Only the whole-storage group sets a type (12); the categories group keeps -1.
		 */
		int contentType = -1;
		String contentName = "";
		long size = 0;
		String displaySizeItems = "";
		boolean isChecked = false;
	}

	private static final class ChildViewData {
		int contentType = -1;
		/**
		 * Written by getChildView on each bind and read by onCheckboxClick to ignore clicks on
		 * disabled rows.
		 */
		boolean isCheckboxEnable = false;
		boolean isChecked = false;
		String contentName = "";
		/**
		 * Zero means the module is empty; such rows are disabled and left out of the all-checked
		 * and any-checked scans.
		 */
		int itemCount = 0;
		long size = 0;
		String displaySizeItems = "";
	}

	private static final class GroupViewHolder {
		/**
		 * The holders cache the looked-up child views so a recycled row skips findViewById.
		 */
		TextView txtContentName = null;
		TextView txtSize = null;
		RadioButton radioButton = null;
	}

	private static final class ChildViewHolder {
		TextView txtContentName = null;
		TextView txtSize = null;
		CheckBox checkBox = null;
	}

}
