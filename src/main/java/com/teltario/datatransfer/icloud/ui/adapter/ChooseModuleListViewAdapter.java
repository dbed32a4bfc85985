/*
 * Backs an ExpandableListView of module rows that never expand, with a leading "select all" row of
 * content type 9999 and one row per ModuleInfo from a map keyed by module type. initData builds
 * the rows, updateContentDone and updateOneContentDone mark rows loaded and auto-select modules
 * that have data, and updateOneMediaPorgress refreshes a row's label. A checkbox click flips the
 * GroupViewData and ModuleInfo choose flags and redraws. It then runs updateChooseStatus on a new
 * thread, which totals the chosen sizes and posts a JSON summary to the UI handler as message 5.
 * getGroupView recomputes each row's isCheckBoxEnable, which the click and select-all logic later
 * read.
 */
package com.teltario.datatransfer.icloud.ui.adapter;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.commonres.AsusResTheme;
import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.icloud.R;
import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.teltario.datatransfer.icloud.ui.common.ModuleInfo;
import com.teltario.datatransfer.icloud.ui.common.StringUtils;
import com.teltario.datatransfer.icloud.ui.common.Util;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AnimalCallBack;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.quanonix.adtres.view.FDCheckbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChooseModuleListViewAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "ChooseModuleListViewAdapter";
	private Context mContext;
	private Handler mUIHandler = null;
	private android.widget.ExpandableListView mContentListView = null;
	private boolean scrollState = false;
	/**
	 * Sum of the data sizes of chosen modules, raised to 1 MB whenever anything is chosen; rebuilt
	 * from scratch on each updateChooseStatus call.
	 */
	private long mSelectedContentSize = 0;
	private boolean mHasModuleSelected = false;
	/**
	 * Replaced wholesale by the map passed to initData and the update methods; rows look modules
	 * up by their contentType.
	 */
	private Map<Integer, ModuleInfo> mModuleInfoMap = new HashMap<>();
	private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<>();
	/**
	 * Caches one inflated view per group position, so the view the list passes in is ignored and
	 * views are never reused across positions.
	 */
	private Map<Integer, View> mMapView = new HashMap<>();

	public ChooseModuleListViewAdapter(Context context, Handler handler,
			ExpandableListView listView) {
		mContext = context;
		mUIHandler = handler;
		mContentListView = listView;
	}

	/**
	 * Keys 0 through iConstModuleCount inclusive are probed and missing ones skipped. With
	 * bKeepChoose each module keeps its current choose flag; otherwise exactly the modules that
	 * have data are chosen.
	 */
	public void initData(Map map, int iConstModuleCount, boolean bKeepChoose) {
		Logger.d(TAG, "initData");
		mModuleInfoMap = map;
		mGroupViewDataList.clear();
		GroupViewData selectAllViewData = new GroupViewData();
		selectAllViewData.contentName = mContext
				.getString(R.string.select_all);
		// content type of the "select all" row
		selectAllViewData.contentType = 9999;
		mGroupViewDataList.add(selectAllViewData);

		for (int i = 0; i <= iConstModuleCount; i++) {
			ModuleInfo moduleInfo = mModuleInfoMap.get(i);
			if (moduleInfo != null) {
				GroupViewData groupViewData = new GroupViewData();
				groupViewData.contentType = moduleInfo.getModuleType();
				groupViewData.contentName = mContext.getResources().getString(
						Util.getModuleDisplayNameRsID(moduleInfo
								.getModuleType()));
				groupViewData.itemCount = moduleInfo.getItemCount();

				if (bKeepChoose) {
					groupViewData.isChecked = moduleInfo.isChoose();
				} else {
					if (!moduleInfo.hasData()) {
						moduleInfo.setChoose(false);
						groupViewData.isChecked = false;
					} else {
						moduleInfo.setChoose(true);
						groupViewData.isChecked = true;
					}
				}
				mGroupViewDataList.add(groupViewData);
				// The label is formatted now, before the row is loaded, so file rows can already
				// show their size while collecting.
				updateItemOrSizeOrDesc(groupViewData, moduleInfo.getItemCount(),
						moduleInfo.getDataSize());
			}
		}

		boolean isAllChecked = true;
		// Select-all starts checked only if every module with data is chosen; modules without data
		// are ignored, so a map with no data leaves it checked.
		for (int i = 0; i <= iConstModuleCount; i++) {
			ModuleInfo moduleInfo = mModuleInfoMap.get(i);

			if (moduleInfo != null && moduleInfo.hasData()
					&& !moduleInfo.isChoose()) {
				Logger.d(TAG,
						String.format("[%s] not choose",
								Util.getModuleName(moduleInfo.getModuleType())));
				isAllChecked = false;
			}
		}

		if (!isAllChecked) {
			selectAllViewData.isChecked = false;
		} else {
			selectAllViewData.isChecked = true;
		}
	}

	/**
	 * Every module row is marked loaded, and its selection is reset to "has data" regardless of
	 * earlier choices. The map must hold an entry for every row's contentType, since the lookup
	 * result is used directly.
	 */
	public void updateContentDone(Map map) {
		Logger.d(TAG, "updateContentDone");
		mModuleInfoMap = map;

		for (int i = 0; i < mGroupViewDataList.size(); i++) {
			GroupViewData groupViewData = mGroupViewDataList.get(i);
			if (groupViewData.contentType != 9999) {
				groupViewData.isLoaded = true;

				ModuleInfo moduleInfo = mModuleInfoMap
						.get(groupViewData.contentType);
				groupViewData.itemCount = moduleInfo.getItemCount();
				updateItemOrSizeOrDesc(groupViewData,
						moduleInfo.getItemCount(), moduleInfo.getDataSize());

				if (moduleInfo.hasData()) {
					moduleInfo.setChoose(true);
					groupViewData.isChecked = true;
				} else {
					moduleInfo.setChoose(false);
					groupViewData.isChecked = false;
				}
			}
		}
		// Recomputes the selected total and posts it to the UI handler.
		updateChooseStatus();
	}

	/**
	 * Only the first row whose type matches is refreshed, and totals are recomputed only when such
	 * a row exists.
	 */
	public void updateOneContentDone(Map map, int iItemType) {
		Logger.d(TAG, "updateOneContentDone");
		mModuleInfoMap = map;

		for (GroupViewData groupViewData : mGroupViewDataList) {
			if (groupViewData.contentType == iItemType) {
				ModuleInfo moduleInfo = mModuleInfoMap
						.get(groupViewData.contentType);

				groupViewData.isLoaded = true;
				groupViewData.itemCount = moduleInfo.getItemCount();
				updateItemOrSizeOrDesc(groupViewData,
						moduleInfo.getItemCount(), moduleInfo.getDataSize());

				if (moduleInfo.hasData()) {
					moduleInfo.setChoose(true);
					groupViewData.isChecked = true;
				} else {
					moduleInfo.setChoose(false);
					groupViewData.isChecked = false;
				}
				updateChooseStatus();
				break;
			}
		}
	}

	/**
	 * Changes only the label and size; loaded state and selection stay as they were, and the list
	 * is redrawn even if no row matched.
	 */
	public void updateOneMediaPorgress(int iItemType, int itemCount, long size) {
		for (int i = 0; i < mGroupViewDataList.size(); i++) {
			GroupViewData groupViewData = mGroupViewDataList.get(i);
			if (groupViewData.contentType == iItemType) {
				updateItemOrSizeOrDesc(groupViewData, itemCount, size);
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Runs on the background thread started by onCheckboxClick as well as from the update methods.
	 * Example: chosen modules of 200000 and 300000 bytes total 500000, below 1048576, so 1048576
	 * is reported; with nothing chosen the total stays 0 and has_module_selected is false.
	 */
	public long updateChooseStatus() {
		Logger.d(TAG, "updateChooseStatus");

		mSelectedContentSize = 0;
		mHasModuleSelected = false;
		for (ModuleInfo moduleInfo : mModuleInfoMap.values()) {
			if (moduleInfo.isChoose()) {
				mSelectedContentSize += moduleInfo.getDataSize();
				mHasModuleSelected = true;
			}
		}

		JSONObject json = new JSONObject();

		// a selection is reported as at least 1 MB
		boolean has_module_selected = mHasModuleSelected;
		if (has_module_selected && mSelectedContentSize < 1048576L) {
			mSelectedContentSize = 1048576L;
		}

		try {
			json.put("has_module_selected", has_module_selected);
			json.put("selected_content_size", mSelectedContentSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The JSON string travels as the message obj with what set to 5, and sendToTarget delivers
		// it on the handler's own thread.
		Message.obtain(mUIHandler, 5,
				json.toString()).sendToTarget();

		return mSelectedContentSize;
	}

	/**
	 * File modules store bytes in size and get a label of the item text, then "size unit" read
	 * from the formatted-size JSON; a parse failure keeps the old label but size is already set.
	 * Other modules store the item count in size. Counts above 1 use the plural string, so 0 and 1
	 * both use the singular.
	 */
	private void updateItemOrSizeOrDesc(GroupViewData groupViewData,
			int itemCount, long dataSize) {
		if (Util.isFileModule(groupViewData.contentType)) {
			groupViewData.size = dataSize;
			try {
				JSONObject jsonObject = new JSONObject(
						Util.getFormatFileSizeJson(dataSize));

				String size = jsonObject.getString("size");
				String unit = jsonObject.getString("unit");

				groupViewData.itemOrSizeOrDesc = String.format("%s / %s %s",
						itemCount > 1 ? mContext.getString(
								R.string.items_r, itemCount)
								: mContext.getString(R.string.item_r,
										itemCount), size, unit);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			groupViewData.size = itemCount;
			groupViewData.itemOrSizeOrDesc = String.format("%s",
					itemCount > 1 ? mContext.getString(R.string.items_r,
							itemCount) : mContext.getString(R.string.item_r,
							itemCount));
		}
	}

	/**
	 * Only rows with a non-empty label, a positive count or size, and an enabled checkbox are
	 * considered. The select-all row keeps an empty label and is therefore skipped. The enable
	 * flags come from getGroupView, so the result reflects the rows as last drawn.
	 */
	private boolean isAllGroupViewChecked() {
		boolean bAllChecked = true;

		for (GroupViewData gvd : mGroupViewDataList) {
			if (!StringUtils.isEmpty(gvd.itemOrSizeOrDesc)
					&& (gvd.itemCount > 0 || gvd.size > 0)
					&& !gvd.isChecked && gvd.isCheckBoxEnable) {
				bAllChecked = false;
				break;
			}
		}

		return bAllChecked;
	}

	/**
	 * True as soon as one eligible enabled row is checked and another is unchecked; rows with an
	 * empty label or no count and size never count.
	 */
	private boolean isIndeterminateChecked() {
		boolean bHasChecked = false;
		boolean bHasUnChecked = false;
		boolean bIndeterminateChecked = false;

		for (GroupViewData gvd : mGroupViewDataList) {
			if (!StringUtils.isEmpty(gvd.itemOrSizeOrDesc)
					&& (gvd.itemCount > 0 || gvd.size > 0)) {
                if (!gvd.isChecked && gvd.isCheckBoxEnable) {
    			    bHasUnChecked = true;
                } else if (gvd.isChecked && gvd.isCheckBoxEnable) {
                    bHasChecked = true;
                }

                if (bHasChecked && bHasUnChecked) {
                    bIndeterminateChecked = true;
                    break;
                }
			}
		}

		return bIndeterminateChecked;
	}

	private void checkSelectAll(final boolean bCheck) {
		// Relies on initData having put the select-all row at index 0.
		final GroupViewData selectAllViewData = mGroupViewDataList.get(0);
		selectAllViewData.isChecked = bCheck;
	}

	private GroupViewData getGroupViewData(int contentType) {
		GroupViewData groupViewData = null;
		for (GroupViewData vhd : mGroupViewDataList) {
			if (vhd.contentType == contentType) {
				groupViewData = vhd;
				break;
			}
		}

		return groupViewData;
	}

	/**
	 * Toggles select-all and copies its state to every enabled module row. The type-12 files row
	 * is set even with no count or size and is mirrored into AppContext.isFilesChecked; other rows
	 * change only when they have a count or size. ModuleInfo flags are then synced, but only for
	 * modules with data whose row is enabled.
	 */
	private void handleSelectAllCheckEvent() {
		final GroupViewData selectAllViewData = mGroupViewDataList.get(0);

		selectAllViewData.isChecked = !selectAllViewData.isChecked;
		Logger.d(TAG, "handleSelectAllCheckEvent: " + selectAllViewData.isChecked);

		for (GroupViewData gvd : mGroupViewDataList) {
			if (gvd.contentType != 9999 && gvd.isCheckBoxEnable) {
				if (isFilesItem(gvd.contentType)) {
					Logger.d(TAG, "handleSelectAllCheckEvent: gvd.contentType == Const.ContentType.WHOLE_STORAGE");
					AppContext.isFilesChecked = selectAllViewData.isChecked;
					Logger.d(TAG, "AppContext.isFilesChecked = selectAllViewData.isChecked: " + AppContext.isFilesChecked);
					gvd.isChecked = selectAllViewData.isChecked;
				} else {
					if (gvd.itemCount > 0 || gvd.size > 0) {
						gvd.isChecked = selectAllViewData.isChecked;
					}
				}
			}
		}

		for (ModuleInfo moduleInfo : mModuleInfoMap.values()) {
			GroupViewData groupViewData = getGroupViewData(moduleInfo
					.getModuleType());

			if (groupViewData != null && groupViewData.isCheckBoxEnable && (moduleInfo.hasData())) {
				moduleInfo.setChoose(selectAllViewData.isChecked);
			}
		}
	}

	private void handleOneModuleCheckEvent(int iContentType) {
		// iContentType is a list position, not a content type.
		final GroupViewData vhd = mGroupViewDataList.get(iContentType);
		vhd.isChecked = !vhd.isChecked;

		long value = vhd.isChecked ? 1 : 0;
		// Logs the new state as 1 for checked and 0 for unchecked under the module's checked key.
		AdtApplication.trackActionEvent("Evt_SelectContentInfo",
				Util.getCheckedKeyByType(vhd.contentType), value);

		mModuleInfoMap.get(vhd.contentType).setChoose(vhd.isChecked);

		if (isFilesItem(vhd.contentType)) {
			Logger.d(TAG, "AppContext.isFilesChecked = vhd.isChecked: " + vhd.isChecked);
			AppContext.isFilesChecked = vhd.isChecked;
		}

		// Unchecking any row clears select-all; checking one sets it only once every eligible row
		// is checked.
		if (!vhd.isChecked) {
			checkSelectAll(false);
		} else if (isAllGroupViewChecked()) {
			checkSelectAll(true);
		}
	}

	@Override
	public int getGroupCount() {
		return mGroupViewDataList.size();
	}

	@Override
	public Object getGroup(int i) {
		return mGroupViewDataList.get(i);
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean bExpanded,
			View view, ViewGroup viewgroup) {

		View convertView = null;
		final GroupViewHolder holder;

		// Each position is inflated once and then reused from mMapView on every later call.
		if (mMapView.get(groupPosition) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.content_item_stytle, null);
			holder = new GroupViewHolder();
			holder.checkBox = convertView.findViewById(R.id.cbx_content_type);
			holder.txtContentName = convertView
					.findViewById(R.id.txt_content_name);
			holder.txtItemOrSizeOrDesc = convertView
					.findViewById(R.id.txt_item_size);
			holder.progressBar = convertView.findViewById(R.id.loading_progress);
			holder.cardShapeLayout = convertView.findViewById(R.id.layout_card);
			holder.icon = convertView.findViewById(R.id.img_module_icon);
			holder.indicator = convertView.findViewById(R.id.indicator);
			holder.indicatorLayout = convertView
					.findViewById(R.id.indicator_layout);
			mMapView.put(groupPosition, convertView);
			convertView.setTag(holder);
		} else {
			convertView = mMapView.get(groupPosition);
			holder = (GroupViewHolder) convertView.getTag();
		}

			holder.indicatorLayout.setVisibility(View.GONE);
			holder.indicatorLayout.setClickable(false);

			if (holder.indicatorLayout != null
					&& holder.indicatorLayout.getVisibility() == View.VISIBLE) {
				holder.indicatorLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});

			}

			final GroupViewData groupViewData = mGroupViewDataList
					.get(groupPosition);

			holder.txtContentName.setText(groupViewData.contentName);

			holder.indicator.setVisibility(View.GONE);

			// Update count
			if (!groupViewData.isLoaded
					&& groupViewData.contentType != 9999) {
				if (Util.isFileModule(groupViewData.contentType) && !StringUtils.isEmpty(groupViewData.itemOrSizeOrDesc)) {
					holder.txtItemOrSizeOrDesc.setText(groupViewData.itemOrSizeOrDesc);
				} else {
					holder.txtItemOrSizeOrDesc.setText(R.string.collecting_data);
				}
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.INVISIBLE);
			} else {
				// isSetDone lets the fade from spinner to checkbox and the label animation run
				// only once per row after it loads.
				if (!groupViewData.isSetDone) {
					holder.txtItemOrSizeOrDesc.setText(groupViewData.itemOrSizeOrDesc);
					Utilities.doViewAnimal(holder.txtItemOrSizeOrDesc,
							holder.txtItemOrSizeOrDesc,
							new AnimalCallBack() {

								@Override
								public void onFadeOutAnimalEnd() {

									holder.txtItemOrSizeOrDesc
											.setText(groupViewData.itemOrSizeOrDesc);
								}
							});
					Utilities.doViewAnimal(holder.progressBar,
							holder.checkBox, new AnimalCallBack() {

								@Override
								public void onFadeOutAnimalEnd() {
									holder.progressBar
											.setVisibility(View.INVISIBLE);
									holder.checkBox
											.setVisibility(View.VISIBLE);
								}
							});
					groupViewData.isSetDone = true;
				}
			}
			if (groupViewData.contentType == 9999) {
				holder.txtItemOrSizeOrDesc.setVisibility(View.GONE);
			} else {
				holder.txtItemOrSizeOrDesc.setVisibility(View.VISIBLE);
			}

			// Set card style of content item
			if (groupViewData.contentType != 9999) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(Util
						.getPlaceHolderIcon(groupViewData.contentType));

				holder.cardShapeLayout
						.setBackgroundResource(R.drawable.card_shape);

				// A row is disabled when it has no items, or when it is a file module with size 0;
				// otherwise it is enabled.
				if (groupViewData.itemCount == 0) {
					groupViewData.isCheckBoxEnable = false;
				} else {
					if (Util.isFileModule(groupViewData.contentType) && groupViewData.size == 0) {
						groupViewData.isCheckBoxEnable = false;
					} else {
						groupViewData.isCheckBoxEnable = true;
					}
				}

				holder.checkBox.setEnabled(groupViewData.isCheckBoxEnable);
				// Disabled rows always appear unchecked, whatever isChecked holds.
				holder.checkBox.setChecked(groupViewData.isCheckBoxEnable ? groupViewData.isChecked : false);
				holder.checkBox.setNormalStyle();
			} else {
				holder.icon.setVisibility(View.GONE);
				holder.cardShapeLayout.setBackground(null);

				// Select-all is enabled when any module in the map has data.
				groupViewData.isCheckBoxEnable = hasData();
				holder.checkBox.setEnabled(groupViewData.isCheckBoxEnable);

 				// Mixed selection shows the partial style. Otherwise isChecked is recomputed from
 				// the other rows' enable flags as they were last set.
 				if (isIndeterminateChecked()) {
					holder.checkBox.setPartCheckedStyle();
					holder.checkBox.setChecked(true);
				} else {
					groupViewData.isChecked = isAllGroupViewChecked();
					holder.checkBox.setChecked(groupViewData.isCheckBoxEnable ? groupViewData.isChecked : false);
					holder.checkBox.setNormalStyle();
				}
			}

		holder.checkBox.setFocusable(false);
		holder.checkBox.setOnClickListener(null);
		// The listener is rebound on each call so it captures the current groupPosition.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.d(TAG, "holder.checkBox->onClick()");
				onCheckboxClick(groupPosition);
			}
		});

		return convertView;
	}

	private void setToNormalCheckBox(CheckBox checkBox, boolean enabled){
		checkBox.setButtonDrawable
				(AsusResTheme.getAttributeDrawableRes(checkBox.getContext(), AsusResUtils.getAsusResThemeStyle(checkBox.getContext()), android.R.attr.listChoiceIndicatorMultiple));
	}

	/**
	 * True if any module in the map has data; an empty map gives false.
	 */
	private boolean hasData() {
		boolean bRet = false;

		for (Map.Entry<Integer, ModuleInfo> entry : mModuleInfoMap.entrySet()) {
			if (entry.getValue().hasData()) {
				bRet = true;
				break;
			}
		}

		return bRet;
	}

	@Override
	public int getChildrenCount(int i) {
		// No group has children, so nothing expands.
		return 0;
	}

	@Override
	public Object getChild(int i, int j) {
		return null;
	}

	@Override
	public long getChildId(int i, int j) {
		return getCombinedChildId(i, j);
	}

	@Override
	public boolean hasStableIds() {
		// Group ids are positions, and each position keeps its own cached view.
		return true;
	}

	@Override
	public View getChildView(int i, int j, boolean flag, View view,
                             ViewGroup viewgroup) {
		return view;
	}

	@Override
	public boolean isChildSelectable(int i, int j) {
		return true;
	}

	/**
	 * The argument is a group position; clicks on disabled rows are ignored, and position 0 is the
	 * select-all row.
	 */
	public void onCheckboxClick(int iContentType) {
		final GroupViewData groupViewData = mGroupViewDataList.get(iContentType);

		if (groupViewData.isCheckBoxEnable) {
			if (iContentType == 0) {
				AdtApplication
						.trackActionEvent("Evt_BtnClick",
								"SelectiCloudContent",
								"BtnClick_SelectAll");
				handleSelectAllCheckEvent();
			} else {
				handleOneModuleCheckEvent(iContentType);
			}
			notifyDataSetChanged();

			// Totals are computed off the UI thread, and the result reaches the UI only through
			// the handler message.
			new Thread(new Runnable() {
				public void run() {
					updateChooseStatus();
				}
			}).start();
		}
	}

	/**
	 * Despite its name the argument is a content type; only 12 matches.
	 */
	private boolean isFilesItem(int position) {
		boolean isFilesItem = false;
		// 12 is the whole-storage content type
		if (position == 12) {
			isFilesItem = true;
		}

		return isFilesItem;
	}

	/**
	 * Per-row state; size holds bytes for file modules and the item count otherwise.
	 */
	private final static class GroupViewData {
		int contentType = -1;
		boolean isCheckBoxEnable = true;
		boolean isChecked = false;
		String contentName = "";
		int itemCount = 0;
		long size = 0;
		String itemOrSizeOrDesc = "";
		boolean isLoaded = false;
		boolean isSetDone = false;
	}

	private final class GroupViewHolder {
		TextView txtContentName = null;
		TextView txtItemOrSizeOrDesc = null;
		FDCheckbox checkBox = null;
		ProgressBar progressBar = null;
		LinearLayout cardShapeLayout = null;
		ImageView icon = null;
		ImageView indicator = null;
		LinearLayout indicatorLayout = null;
	}
}
