/*
 * Builds and drives a two-level list in which the user picks which installed apps to transfer,
 * with apps split by whether they can be moved and, if so, by how often they are used.
 * initViewData turns the application module's AppInfo list into row objects: unsupported apps
 * become flat rows under a header, and supported apps become the children of two usage rows that
 * sit under a select-all row. Each tap goes through onCheckboxClick. It updates the row flags and
 * the choose flags on the shared AppInfo and ModuleInfo objects, recomputes the count and size
 * labels, and refreshes the list. A worker thread then totals the selection over every module and
 * posts the result to the UI handler. showAppList must run before any click, because the row
 * positions and the select-all row are only set there.
 */
package com.teltario.datatransfer.wireless.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.teltario.commonresx.AsusResxTheme;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every visible row, including headers and unsupported app rows, is a group. Only the two usage
 * rows have children, stored in mChildViewDataMap.
 */
public class ChooseAppByUsageAdapter extends BaseExpandableListAdapter {
    final private static String TAG = "ChooseAppByUsageAdapter";

    /**
     * The arguments are swapped to give a descending order. For last-opened times 200 and 500,
     * compare(200-app, 500-app) becomes Long.compare(500, 200) = 1, so the most recently opened
     * app comes first.
     */
    public static final Comparator<AppInfo> COMPARATOR_APP_BY_APP_USAGE = new Comparator<AppInfo>() {
        @Override
        public final int compare(AppInfo first, AppInfo second) {
            return Long.compare(second.getLastOpenedTime(), first.getLastOpenedTime());
        }
    };

    private Context mContext = null;
    private Handler mUIHandler = null;
    private AppManager mAppManager = null;
    private ExpandableListView mAppListView = null;

    private ModuleInfo mApplicationModuleInfo = null;
    /**
     * Replaced by the map given to showAppList. The ModuleInfo and AppInfo objects edited below
     * are therefore the caller's own objects.
     */
    private Map<Integer, ModuleInfo> mModuleInfoMap = new HashMap<Integer, ModuleInfo>();

    /**
     * Rows in display order. ViewData does not override equals or hashCode, so the child map below
     * is keyed by object identity.
     */
    private ArrayList<ViewData> mGroupViewDataList = new ArrayList<ViewData>();
    /**
     * Holds entries only for the often-used and not-used rows, whose values are the two lists
     * declared below. getChildrenCount reports zero for every other row.
     */
    private Map<ViewData, ArrayList<ViewData>> mChildViewDataMap = new HashMap<ViewData, ArrayList<ViewData>>();

    /**
     * Both lists are cleared and refilled by splitApps on each initViewData.
     */
    private ArrayList<AppInfo> supportApps = new ArrayList<AppInfo>();
    private ArrayList<AppInfo> noSupportApps = new ArrayList<AppInfo>();

    /**
     * Set by addAppsViewData for supported apps only. Together they encode whether none, some or
     * all supported apps start chosen.
     */
    boolean hasAppChecked = false;
    boolean hasAppUnchecked = false;

    private ViewData selectAllViewData;
    /**
     * The same list objects are stored in mChildViewDataMap, so changes made through either
     * reference are seen by both.
     */
    ArrayList<ViewData> mOftenUsedAndSupportAppList = new ArrayList<ViewData>();
    ArrayList<ViewData> mNotUsedAndSupportAppList = new ArrayList<ViewData>();

    /**
     * Indexes into mGroupViewDataList. The two usage rows always follow select-all directly, so
     * onCheckboxClick and onSelectAllCheck treat mOftenUsedGroupPosition to
     * mNotOftenUsedGroupPosition as a range. With two unsupported apps the rows are header 0, apps
     * 1 and 2, header 3, select-all 4, often 5, not used 6.
     */
    int mSelectAllGroupPosition = 0;
    int mOftenUsedGroupPosition = 0;
    int mNotOftenUsedGroupPosition = 0;

    /**
     * Label prefixes looked up once and reused by addAppsViewData for every app row.
     */
    private final String APP_DATA_TRANSFER_STATUS_R;
    private final String APP_TRANSFER_STATUS_R;

    /**
     * Only stores references. No rows exist until showAppList calls initViewData.
     */
    public ChooseAppByUsageAdapter(Context context, Handler handler, ExpandableListView appListView) {
        mContext = context;
        mUIHandler = handler;
        mAppListView = appListView;
        mAppManager = new AppManager(context);

        APP_DATA_TRANSFER_STATUS_R = mContext.getString(R.string.app_data_transfer_status_r);
        APP_TRANSFER_STATUS_R = mContext.getString(R.string.app_transfer_status_r);
    }

    /**
     * Rebuilds every row from scratch. The order matters: the app list is sorted and split first,
     * then rows are appended, then the child lists are mapped, and only then are labels and the
     * tri-state check flags worked out from them.
     */
    private void initViewData(Map moduleInfoMap, boolean check) {
        mModuleInfoMap = moduleInfoMap;
        // The map must hold a module under key 13. Later steps dereference it without a check.
        mApplicationModuleInfo = mModuleInfoMap.get(13);

        // Reset so that a repeated showAppList does not pile up rows or carry over the checked
        // state.
        mOftenUsedAndSupportAppList.clear();
        mNotUsedAndSupportAppList.clear();
        hasAppChecked = false;
        hasAppUnchecked = false;

        supportApps.clear();
        noSupportApps.clear();
        mGroupViewDataList.clear();
        mChildViewDataMap.clear();

        // Sorts the module's own list in place, so the caller sees the new order. splitApps keeps
        // that order in both buckets.
        Collections.sort(mApplicationModuleInfo.getSubItemList(), COMPARATOR_APP_BY_APP_USAGE);
        splitApps();

        // The unsupported header and its rows appear only when at least one app is unsupported.
        // Otherwise the list starts with the supported header.
        if (noSupportApps.size() > 0) {
            addCategoryViewData(mContext.getResources().getString(R.string.title_app_group_not_supported));
            addAppsViewData(noSupportApps);
        }

        addCategoryViewData(mContext.getResources().getString(R.string.title_app_group_supported));
        selectAllViewData = new ViewData();
        selectAllViewData.isSelectAll = true;
        selectAllViewData.contentName = mContext.getString(R.string.select_all);
        // A module that cannot be chosen shows its original totals. Otherwise the label counts
        // only the chosen visible apps, read from the AppInfo list.
        if (!mApplicationModuleInfo.isCanBeChoose()) {
            selectAllViewData.displaySizeItems = Util
                    .getDisplayItemsSizeUnit(mContext, mApplicationModuleInfo.getOrigTotalCount(),
                            mApplicationModuleInfo.getOrigTotalSize());
        } else {
            CountSizeInfo countSizeInfo = getAllAppItemAndSize(true);
            selectAllViewData.displaySizeItems = Util
                    .getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(), countSizeInfo.getSize());
        }
        mGroupViewDataList.add(selectAllViewData);
        // Taken from the list size, so the position moves with the number of unsupported rows
        // above it.
        mSelectAllGroupPosition = mGroupViewDataList.size() - 1;

        ViewData viewDataForOftenUsedAndSupportAppsChildItem = new ViewData();
        viewDataForOftenUsedAndSupportAppsChildItem.contentName =
                mContext.getResources().getString(R.string.app_group_often_used);
        mGroupViewDataList.add(viewDataForOftenUsedAndSupportAppsChildItem);
        mOftenUsedGroupPosition = mGroupViewDataList.size() - 1;

        ViewData viewDataForNotUsedAndSupportAppsChildItem = new ViewData();
        viewDataForNotUsedAndSupportAppsChildItem.contentName =
                mContext.getResources().getString(R.string.app_group_not_used);
        mGroupViewDataList.add(viewDataForNotUsedAndSupportAppsChildItem);
        mNotOftenUsedGroupPosition = mGroupViewDataList.size() - 1;

        // Supported apps are never hidden after splitApps, so this call only fills the two child
        // lists and the hasApp flags, and appends no rows.
        addAppsViewData(supportApps);

        // Must be mapped before getGroupAppsItemAndSize below, which looks up each row's children
        // through this map.
        mChildViewDataMap.put(viewDataForOftenUsedAndSupportAppsChildItem, mOftenUsedAndSupportAppList);
        mChildViewDataMap.put(viewDataForNotUsedAndSupportAppsChildItem, mNotUsedAndSupportAppList);

        // Raw totals of all children, used only when the module cannot be chosen.
        long group1Size = 0;
        long group2Size = 0;
        for (ViewData data : mOftenUsedAndSupportAppList) {
            group1Size += data.size;
        }

        if (!mApplicationModuleInfo.isCanBeChoose()) {
            viewDataForOftenUsedAndSupportAppsChildItem.displaySizeItems = Util
                    .getDisplayItemsSizeUnit(mContext, mOftenUsedAndSupportAppList.size(), group1Size);
        } else {
            // Passing true counts only checked children. For children of 10, 20 and 30 bytes with
            // the first two checked, the label gets 2 items and 30 bytes.
            CountSizeInfo countSizeInfo = getGroupAppsItemAndSize(mOftenUsedGroupPosition, true);
            viewDataForOftenUsedAndSupportAppsChildItem.displaySizeItems = Util
                    .getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(), countSizeInfo.getSize());
        }


        for (ViewData data : mNotUsedAndSupportAppList) {
            group2Size += data.size;
        }

        if (!mApplicationModuleInfo.isCanBeChoose()) {
            viewDataForNotUsedAndSupportAppsChildItem.displaySizeItems = Util
                    .getDisplayItemsSizeUnit(mContext, mNotUsedAndSupportAppList.size(),
                            group2Size);
        } else {
            CountSizeInfo countSizeInfo = getGroupAppsItemAndSize(mNotOftenUsedGroupPosition, true);
            viewDataForNotUsedAndSupportAppsChildItem.displaySizeItems = Util
                    .getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(), countSizeInfo.getSize());
        }


        // Tri-state for select-all: all chosen gives checked; a mix gives checked plus partial;
        // none gives unchecked, which is handled in the last branch.
        if (hasAppChecked) {
            selectAllViewData.isChecked = true;
            if (hasAppUnchecked) {
                selectAllViewData.isPartSelect = true;
            }
        }

        if (selectAllViewData.isChecked) {
            // Only a partial overall selection needs each group worked out on its own, using the
            // same all/some/none scan as above.
            if (selectAllViewData.isPartSelect) {
                // group 1 check
                if (mOftenUsedAndSupportAppList.size() > 0) {
                    boolean hasSelectedInGroup1Child = false;
                    boolean hasUnselectedInGroup1Child = false;
                    for (ViewData data : mOftenUsedAndSupportAppList) {
                        if (data.isChecked) {
                            hasSelectedInGroup1Child = true;
                        } else {
                            hasUnselectedInGroup1Child = true;
                        }
                    }
                    if (hasSelectedInGroup1Child) {
                        viewDataForOftenUsedAndSupportAppsChildItem.isChecked = true;
                        if (hasUnselectedInGroup1Child) {
                            viewDataForOftenUsedAndSupportAppsChildItem.isPartSelect = true;
                        }
                    } else {
                        viewDataForOftenUsedAndSupportAppsChildItem.isChecked = false;
                        CountSizeInfo countSizeInfo = getGroupAppsItemAndSize(mOftenUsedGroupPosition, false);
                        viewDataForOftenUsedAndSupportAppsChildItem.displaySizeItems =
                                Util.getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(), countSizeInfo.getSize());
                    }
                }

                // group 2 check
                if (mNotUsedAndSupportAppList.size() > 0) {
                    boolean hasSelectedInGroup2Child = false;
                    boolean hasUnselectedInGroup2Child = false;
                    for (ViewData data : mNotUsedAndSupportAppList) {
                        if (data.isChecked) {
                            hasSelectedInGroup2Child = true;
                        } else {
                            hasUnselectedInGroup2Child = true;
                        }
                    }
                    if (hasSelectedInGroup2Child) {
                        viewDataForNotUsedAndSupportAppsChildItem.isChecked = true;
                        if (hasUnselectedInGroup2Child) {
                            viewDataForNotUsedAndSupportAppsChildItem.isPartSelect = true;
                        }
                    } else {
                        viewDataForNotUsedAndSupportAppsChildItem.isChecked = false;
                        CountSizeInfo countSizeInfo = getGroupAppsItemAndSize(mNotOftenUsedGroupPosition, false);
                        viewDataForNotUsedAndSupportAppsChildItem.displaySizeItems =
                                Util.getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(), countSizeInfo.getSize());
                    }
                }
            } else {
                // Every supported app is chosen, so both groups are fully checked. Their labels,
                // computed above with checked=true, already equal the full totals.
                viewDataForOftenUsedAndSupportAppsChildItem.isChecked = true;
                viewDataForNotUsedAndSupportAppsChildItem.isChecked = true;
            }
        } else {
            // Nothing is chosen, or there are no supported apps. Select-all shows the module's own
            // count and size, and each group shows all its visible children.
            selectAllViewData.displaySizeItems = Util.getDisplayItemsSizeUnit(mContext,
                    mApplicationModuleInfo.getItemCount(), mApplicationModuleInfo.getDataSize());

            CountSizeInfo countSizeInfo = getGroupAppsItemAndSize(mNotOftenUsedGroupPosition, false);
            viewDataForNotUsedAndSupportAppsChildItem.displaySizeItems =
                    Util.getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(), countSizeInfo.getSize());

            countSizeInfo = getGroupAppsItemAndSize(mOftenUsedGroupPosition, false);
            viewDataForOftenUsedAndSupportAppsChildItem.displaySizeItems =
                    Util.getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(), countSizeInfo.getSize());
        }
    }


    /**
     * Sorts each app into a bucket. Apps already hidden, and apps whose package is in the remote
     * device's archived map, go to noSupportApps. The archived ones are marked hidden with cause 4
     * on the AppInfo itself, so every later isHide check skips them as well.
     */
    private void splitApps() {
        for (int index = 0; index < mApplicationModuleInfo.getSubItemList().size(); index++) {
            AppInfo appInfo = (AppInfo) mApplicationModuleInfo.getSubItemList().get(index);
            if (appInfo.isHide()) {
                noSupportApps.add(appInfo);
            } else {
                if (AppContext.remoteDeviceInfo.getArchivedAppMap().containsKey(appInfo.getPackageName())) {
                    appInfo.setHide(true);
                    appInfo.setHideCause(4);
                    noSupportApps.add(appInfo);
                } else {
                    supportApps.add(appInfo);
                }
            }
        }
        Collections.sort(noSupportApps, COMPARATOR_APP_BY_APP_USAGE);
    }

    /**
     * Header rows have no children. getGroupView renders them as a title only and disables them.
     */
    private void addCategoryViewData(String categoryName) {
        ViewData data = new ViewData();
        data.contentName = categoryName;
        data.isCategory = true;
        mGroupViewDataList.add(data);
    }

    /**
     * Makes one row per app. Hidden apps are appended straight to mGroupViewDataList as flat rows.
     * Visible apps go into the often-used or not-used child list and record whether any visible
     * app starts chosen or unchosen.
     */
    private void addAppsViewData(ArrayList<AppInfo> appInfos) {
        for (int index = 0; index < appInfos.size(); index++) {
            AppInfo appInfo = appInfos.get(index);

            ViewData viewData = new ViewData();
            viewData.contentName = mAppManager.getAppDisplayName(appInfo.getPackageName(), appInfo.getAppName());
            viewData.packageName = appInfo.getPackageName();
            viewData.size = appInfo.getSize();
            // The label is a prefix, a space, then Util.formatFileSize of the app size. The longer
            // data prefix is used when the app has app data or extra data larger than zero.
            viewData.displaySizeItems = String.format("%s %s",
                    (appInfo.getAppDataSize() > 0 || appInfo.getExtraDataSize() > 0) ?
                            APP_DATA_TRANSFER_STATUS_R : APP_TRANSFER_STATUS_R,
                    Util.formatFileSize(appInfo.getSize()));
            viewData.isChecked = appInfo.isChoose();
            viewData.icon = appInfo.getIcon();
            viewData.isHide = appInfo.isHide();
            viewData.hideCause = appInfo.getHideCause();
            viewData.isApp = true;

            // For hidden apps the reason replaces the size label. Causes 0 and 1 share one string.
            // Any cause outside 0 to 4 keeps the size label, because the -1 marker is never
            // replaced.
            if (viewData.isHide) {
                int mResourceId = -1;
                switch (appInfo.getHideCause()) {
                    case 0:
                        // fall-through
                    case 1:
                        mResourceId = R.string.old_version_app;
                        break;
                    case 2:
                        mResourceId = R.string.black_list_app;
                        break;
                    case 3:
                        mResourceId = R.string.archived_app_cannot_backup;
                        break;
                    case 4:
                        mResourceId = R.string.resotre_archived_apps_on_new_device;
                        break;
                    default:
                        break;
                }
                // Show hide cause in right view
                if (mResourceId != -1) {
                    viewData.displaySizeItems = mContext.getString(mResourceId);
                }
                // Appended in iteration order. This call runs right after the unsupported header
                // is added, so these rows sit between the two headers.
                mGroupViewDataList.add(viewData);
            } else {
                if (!appInfo.isChoose()) {
                    hasAppUnchecked = true;
                } else {
                    hasAppChecked = true;
                }

                if (appInfo.isOftenUsedApp()) {
                    mOftenUsedAndSupportAppList.add(viewData);
                } else {
                    mNotUsedAndSupportAppList.add(viewData);
                }
            }
        }
    }


    /**
     * Entry point: build the rows, attach this adapter, then expand every group so the usage
     * children show at once.
     */
    public void showAppList(Map<Integer, ModuleInfo> moduleInfoMap) {
        initViewData(moduleInfoMap, false);
        mAppListView.setAdapter(this);

        // Read once before any group is expanded, so the child rows that expanding adds to the
        // list's count do not stretch the loop.
        int groupCount = mAppListView.getCount();
        for (int i = 0; i < groupCount; i++) {
            mAppListView.expandGroup(i);
        }
    }


    public void onGroupClick(ExpandableListView listView, View groupView, int groupPosition,
                             long id) {
        // A tap on the row acts like a tap on its group checkbox, but only when that box is
        // present and enabled.
        CheckBox groupCheckBox = (CheckBox) groupView.findViewById(R.id.cbx_content_type_group);
        if (groupCheckBox != null && groupCheckBox.isEnabled()) {
            groupCheckBox.performClick();
        }
    }

    /**
     * A child tap toggles that app, just as its own checkbox does.
     */
    public void onChildClick(ExpandableListView listView, View view, final int groupPosition, final int childPosition,
                             long id) {
        onCheckboxClick(groupPosition, childPosition);
    }

    /**
     * childPosition -1 marks a group-row checkbox. Only select-all and the two usage rows change
     * state. Header and unsupported app rows fall through to the refresh alone.
     */
    private void onCheckboxClick(final int groupPosition, final int childPosition) {
        if (childPosition != -1) {
            // child item check
            onAppChildCheck(groupPosition, childPosition);
        } else {
            // group item or select all item
            if (groupPosition == mSelectAllGroupPosition) {
                // select all item clicked
                AdtApplication.trackActionEvent("Evt_BtnClick", "SelectApps", "BtnClick_SelectAllApps");
                onSelectAllCheck();
            } else if (groupPosition > mSelectAllGroupPosition && groupPosition <= mNotOftenUsedGroupPosition) {
                // group item clicked
                onAppGroupCheck(groupPosition);
            }
        }

        // The list redraws from the updated row flags first. The selection total across all
        // modules is then rebuilt on a worker thread, which reports back through mUIHandler.
        notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateChooseStatus();
            }
        }).start();
    }

    /**
     * A partial select-all becomes fully checked and is not turned off. Otherwise it toggles. The
     * result is pushed down to both usage rows, their visible children and every visible AppInfo,
     * and the labels are recomputed.
     */
    private void onSelectAllCheck() {
        // all the group & child status
        if (selectAllViewData.isPartSelect) {
            selectAllViewData.isChecked = true;
            selectAllViewData.isPartSelect = false;
        } else {
            selectAllViewData.isChecked = !selectAllViewData.isChecked;
        }

        for (int i = mOftenUsedGroupPosition; i <= mNotOftenUsedGroupPosition; i++) {
            ViewData data = mGroupViewDataList.get(i);
            data.isChecked = selectAllViewData.isChecked;
            if (selectAllViewData.isChecked) {
                // The partial flag is cleared only when checking. On uncheck it may stay set, but
                // getGroupView draws the partial style only for rows that are also checked.
                data.isPartSelect = false;
            }

            ArrayList<ViewData> itmes = mChildViewDataMap.get(data);
            if (itmes != null) {
                for (ViewData viewData : mChildViewDataMap.get(data)) {
                    // Hidden children keep their state, so unsupported apps are never chosen
                    // through select-all.
                    if (!viewData.isHide) {
                        viewData.isChecked = selectAllViewData.isChecked;
                    }
                }
                updateGroupDes(i);
            }
        }

        // module info
        ArrayList<AppInfo> appInfos = mApplicationModuleInfo.getSubItemList();
        if (appInfos != null) {
            for (AppInfo appInfo : appInfos) {
                if (!appInfo.isHide()) {
                    appInfo.setChoose(selectAllViewData.isChecked);
                }
            }
        }
        mApplicationModuleInfo.setChoose(selectAllViewData.isChecked);
        updateSelectAllDes();
    }

    /**
     * Same tri-state toggle for one usage row. It is applied to that row's children and to the
     * AppInfos whose often-used flag matches the row. A scan of every visible app then sets
     * select-all: for example, often-used checked and a not-used app still unchosen gives checked
     * plus partial.
     */
    private void onAppGroupCheck(int groupPosition) {
        ViewData data = mGroupViewDataList.get(groupPosition);
        if (data.isPartSelect) {
            data.isChecked = true;
            data.isPartSelect = false;
        } else {
            data.isChecked = !data.isChecked;
        }

        for (ViewData viewData : mChildViewDataMap.get(data)) {
            if (!viewData.isHide) {
                viewData.isChecked = data.isChecked;
            }
        }

        ArrayList<AppInfo> appInfos = mApplicationModuleInfo.getSubItemList();
        if (appInfos != null) {
            for (AppInfo appInfo : appInfos) {
                if (!appInfo.isHide()) {
                    if ((groupPosition == mOftenUsedGroupPosition && appInfo.isOftenUsedApp()) ||
                            (groupPosition == mNotOftenUsedGroupPosition && !appInfo.isOftenUsedApp())) {
                        appInfo.setChoose(data.isChecked);
                    }
                }
            }
        }

        boolean isHasChecked = false;
        boolean isHasUnchecked = false;
        for (AppInfo appInfo : appInfos) {
            if (!appInfo.isHide()) {
                if (appInfo.isChoose()) {
                    isHasChecked = true;
                } else {
                    isHasUnchecked = true;
                }
            }
        }

        mApplicationModuleInfo.setChoose(isHasChecked);
        checkSelectAll(isHasChecked, isHasUnchecked);
        // Turning a group off leaves it fully off, so it is not drawn as partial on the next bind.
        if (!data.isChecked) data.isPartSelect = false;

        updateSelectAllDes();
        updateGroupDes(groupPosition);
    }

    /**
     * Toggles one visible child and writes the result to the first visible AppInfo with the same
     * package. The group row and select-all are then re-derived: unchecking drops them to partial
     * or off, and checking sets them to checked, partial unless every visible child is checked.
     */
    private void onAppChildCheck(int groupPosition, int childPosition) {
        ViewData groupData = mGroupViewDataList.get(groupPosition);
        ViewData childData = mChildViewDataMap.get(groupData).get(childPosition);

        if (!childData.isHide) {
            childData.isChecked = !childData.isChecked;

            ArrayList<AppInfo> appInfos = mApplicationModuleInfo.getSubItemList();
            for (AppInfo appInfo : appInfos) {
                if (!appInfo.isHide() && appInfo.getPackageName().equals(childData.packageName)) {
                    appInfo.setChoose(childData.isChecked);
                    break;
                }
            }

            if (!childData.isChecked) {
                // set group part_select, select_all check status
                boolean isOtherGroupAppCheck = false;
                // After the toggle, any child still checked keeps the group on. For a group of
                // three with one just unchecked, two remain checked, so the group is checked plus
                // partial. Unchecking the last one gives off and not partial.
                for (ViewData data : mChildViewDataMap.get(groupData)) {
                    if (data.isChecked) {
                        isOtherGroupAppCheck = true;
                        break;
                    }
                }
                checkAppGroup(isOtherGroupAppCheck, isOtherGroupAppCheck, groupPosition);

                // check other group
                if (hasOtherGroupAppSelected()) {
                    checkSelectAll(true, true);
                } else {
                    checkSelectAll(false, false);
                }
            } else {
                // For a group whose visible children are now all checked, isAllAppsChecked returns
                // true and the group becomes checked and not partial.
                checkAppGroup(true, !isAllAppsChecked(groupPosition), groupPosition);
                checkSelectAll(true, !isAllAppsChecked(mSelectAllGroupPosition));
            }

            updateGroupDes(groupPosition);
            updateSelectAllDes();

            // The module is chosen while any visible app is still chosen.
            boolean isHasChecked = false;
            for (AppInfo appInfo : appInfos) {
                if (!appInfo.isHide()) {
                    if (appInfo.isChoose()) {
                        isHasChecked = true;
                        break;
                    }
                }
            }
            mApplicationModuleInfo.setChoose(isHasChecked);
        }
    }



    /**
     * A checked row shows only its checked children's totals, and an unchecked row shows the
     * totals of all its visible children.
     */
    private void updateGroupDes(int groupPosition) {
        ViewData groupViewData = mGroupViewDataList.get(groupPosition);
        CountSizeInfo countSizeInfo = getGroupAppsItemAndSize(groupPosition, groupViewData.isChecked);
        groupViewData.displaySizeItems = Util.getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(),
                countSizeInfo.getSize());
    }

    /**
     * Same rule for select-all, but counted from the module's AppInfo list rather than from the
     * rows.
     */
    private void updateSelectAllDes() {
        CountSizeInfo countSizeInfo = getAllAppItemAndSize(selectAllViewData.isChecked);
        selectAllViewData.displaySizeItems = Util
                .getDisplayItemsSizeUnit(mContext, countSizeInfo.getItemCount(), countSizeInfo.getSize());
    }


    /**
     * Hidden apps are left out in both modes. For visible apps of 10, 20 and 30 bytes with the
     * first two chosen, true gives 2 items and 30 bytes, and false gives 3 items and 60 bytes.
     */
    private CountSizeInfo getAllAppItemAndSize(boolean isChecked) {
        int itemCount = 0;
        long totalSize = 0;
        ModuleInfo moduleInfo = mModuleInfoMap.get(13);
        ArrayList<AppInfo> appInfos = moduleInfo.getSubItemList();
        if (appInfos != null) {
            for (AppInfo info : appInfos) {
                if (isChecked) {
                    if (!info.isHide() && info.isChoose()) {
                        itemCount++;
                        totalSize += info.getSize();
                    }
                } else {
                    if (!info.isHide()) {
                        itemCount++;
                        totalSize += info.getSize();
                    }
                }
            }
        }
        CountSizeInfo countSizeInfo = new CountSizeInfo();
        countSizeInfo.setItemCount(itemCount);
        countSizeInfo.setSize(totalSize);
        return countSizeInfo;
    }



    /**
     * Needs a row that has a child list, which means one of the two usage rows. Hidden children
     * are skipped in both modes.
     */
    private CountSizeInfo getGroupAppsItemAndSize(int groupPosition, boolean isChecked) {
        int itemCount = 0;
        long totalSize = 0;
        ViewData data = mGroupViewDataList.get(groupPosition);
        for (ViewData viewData : mChildViewDataMap.get(data)) {
            if (!viewData.isHide) {
                if (isChecked) {
                    if (viewData.isChecked) {
                        itemCount++;
                        totalSize += viewData.size;
                    }
                } else {
                    itemCount++;
                    totalSize += viewData.size;
                }
            }
        }
        CountSizeInfo countSizeInfo = new CountSizeInfo();
        countSizeInfo.setItemCount(itemCount);
        countSizeInfo.setSize(totalSize);
        return countSizeInfo;
    }


    /**
     * Scans every row but counts only those with a non-empty child list. The row just changed by
     * checkAppGroup is included.
     */
    private boolean hasOtherGroupAppSelected() {
        for (ViewData data : mGroupViewDataList) {
            if (mChildViewDataMap.get(data) != null && mChildViewDataMap.get(data).size() > 0) {
                if (data.isChecked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Toggles expansion for the row whose indicator was tapped.
     */
    private void onIndicatorClick(int groupPosition) {
        if (mAppListView.isGroupExpanded(groupPosition)) {
            mAppListView.collapseGroup(groupPosition);
        } else {
            mAppListView.expandGroup(groupPosition);
        }
    }


    /**
     * Sets flags only. Callers recompute the labels afterwards through updateSelectAllDes.
     */
    private void checkSelectAll(boolean isChecked, boolean isPartSelect) {
        selectAllViewData.isChecked = isChecked;
        selectAllViewData.isPartSelect = isPartSelect;
    }

    /**
     * Sets flags only. Callers follow with updateGroupDes for the same position.
     */
    private void checkAppGroup(boolean isChecked, boolean isPartSelect, int groupPosition) {
        ViewData data = mGroupViewDataList.get(groupPosition);
        data.isChecked = isChecked;
        data.isPartSelect = isPartSelect;
    }

    /**
     * True when no visible child is unchecked, which includes an empty list or a list where every
     * child is hidden.
     */
    private boolean isChildAllCheck(int packagePosition) {
        boolean isAllCheck = true;
        ViewData data = mGroupViewDataList.get(packagePosition);
        for (ViewData viewData : mChildViewDataMap.get(data)) {
            if (!viewData.isHide && !viewData.isChecked) {
                isAllCheck = false;
                break;
            }
        }
        return isAllCheck;
    }

    /**
     * Select-all counts as fully checked only when both usage rows are.
     */
    private boolean isAllAppsChecked(int parentPosition) {
        if (parentPosition == mSelectAllGroupPosition) {
            return isChildAllCheck(mOftenUsedGroupPosition) && isChildAllCheck(mNotOftenUsedGroupPosition);
        } else {
            return isChildAllCheck(parentPosition);
        }
    }


    /**
     * Runs on the worker thread started by onCheckboxClick. It sums the chosen size over every
     * module, skipping settings and file-page modules while their global flags are off. Other
     * modules add their data size when it is positive and chosen. The application module adds each
     * chosen app's size and is marked chosen when at least one app is.
     */
    public long updateChooseStatus() {
        long totalSize = 0;
        for (ModuleInfo moduleInfo : mModuleInfoMap.values()) {
            if (Util.isSystemSettingsModule(moduleInfo.getModuleType()) &&
                    !AppContext.isSystemSettingsChecked) {
                continue;
            }
            if (Util.isFilesSubPageType(moduleInfo.getModuleType()) &&
                    !AppContext.isFilesChecked) {
                continue;
            }
            if (moduleInfo.getModuleType() != Const.ContentType.APPLICATION) {
                if (moduleInfo.getDataSize() > 0 && moduleInfo.isChoose()) {
                    totalSize += moduleInfo.getDataSize();
                }
            } else {
                for (AppInfo info : (ArrayList<AppInfo>) moduleInfo.getSubItemList()) {
                    if (info.isChoose()) {
                        moduleInfo.setChoose(true);
                        totalSize += info.getSize();
                    }
                }
            }
        }

        // Derived only from the byte total. For a chosen 2000-byte module plus chosen apps of 3000
        // and 5000 bytes, the total is 10000 and the flag is true, while chosen items that total
        // zero bytes give false.
        boolean hasModuleSelected = totalSize > 0;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("has_module_selected", hasModuleSelected);
            jsonObject.put("selected_content_size", totalSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Message.obtain binds the handler and the JSON text, and sendToTarget delivers it on that
        // handler's thread.
        Message.obtain(mUIHandler, Const.HANDLER_MSG.MSG_UPDATE_CHOSE_DATA_STATUS.ordinal(),
                jsonObject.toString()).sendToTarget();
        return totalSize;
    }

    @Override
    public int getGroupCount() {
        return mGroupViewDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Rows without a map entry report zero children, so only the two usage rows can expand
        // into children.
        ArrayList<ViewData> viewDataList = mChildViewDataMap.get(mGroupViewDataList.get(groupPosition));
        return viewDataList != null ? viewDataList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupViewDataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<ViewData> viewDataList = mChildViewDataMap.get(mGroupViewDataList.get(groupPosition));
        return viewDataList != null ? viewDataList.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. They are rebuilt along with the rows on each initViewData.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The base class helper packs the group and child values into one long id.
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Each group row inflates one layout holding three sub-layouts: header, flat app row and group
     * row. Exactly one is made visible for each kind of row. Recycled views carry the last row's
     * state, so each branch resets what it uses.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.app_usage_group_item_stytle, null);

            holder = new ViewHolder();
            holder.groupItemLayout = (LinearLayout) convertView.findViewById(R.id.layout_group_item);
            holder.appItemLayout = (LinearLayout) convertView.findViewById(R.id.layout_app_item);
            holder.categoryItemLayout = (LinearLayout) convertView.findViewById(R.id.layout_category_item);

            holder.cardShapeLayout_group = (LinearLayout) holder.groupItemLayout.findViewById(R.id.layout_card);
            holder.checkBox_group =
                    (FDCheckbox) holder.groupItemLayout.findViewById(R.id.cbx_content_type_group);
            holder.margin20dp_group = (LinearLayout) holder.groupItemLayout.findViewById(R.id.margin_20DP);
            holder.txtContentName_group = (TextView) holder.groupItemLayout.findViewById(R.id.txt_content_name);
            holder.txtSize_group = (TextView) holder.groupItemLayout.findViewById(R.id.txt_item_size);
            holder.indicator_group = (ImageView) holder.groupItemLayout.findViewById(R.id.indicator);
            holder.indicator_layout_group = (LinearLayout) holder.groupItemLayout.findViewById(R.id.indicator_layout);

            // App item view
            holder.cardShapeLayout_app = (LinearLayout) holder.appItemLayout.findViewById(R.id.layout_card);
            holder.checkBox_app =
                    (FDCheckbox) holder.appItemLayout.findViewById(R.id.cbx_content_type_app);
            holder.appIcon = (ImageView) holder.appItemLayout.findViewById(R.id.img_app_icon);
            holder.txtContentName_app =
                    (TextView) holder.appItemLayout.findViewById(R.id.txt_content_name);
            holder.txtSize_app = (TextView) holder.appItemLayout.findViewById(R.id.txt_item_size);
            holder.indicatorLayout = (LinearLayout) holder.appItemLayout.findViewById(R.id.indicator_layout);
            holder.indicator_app =
                    (ImageView) holder.appItemLayout.findViewById(R.id.indicator);

            holder.txtCategory = (TextView) convertView.findViewById(android.R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewData data = mGroupViewDataList.get(groupPosition);
        final ArrayList<ViewData> viewDataList =
                mChildViewDataMap.get(mGroupViewDataList.get(groupPosition));

        // Reset first because a recycled view may have been a disabled header or a dimmed hidden
        // app.
        convertView.setEnabled(true);
        convertView.setAlpha(1.0f);

        if (data.isCategory) {
            holder.groupItemLayout.setVisibility(View.GONE);
            holder.appItemLayout.setVisibility(View.GONE);
            holder.categoryItemLayout.setVisibility(View.VISIBLE);
            holder.txtCategory.setText(data.contentName);
            // Disabled so a header does not react to taps.
            convertView.setEnabled(false);
        } else if (data.isApp) {
            holder.groupItemLayout.setVisibility(View.GONE);
            holder.appItemLayout.setVisibility(View.VISIBLE);
            holder.categoryItemLayout.setVisibility(View.GONE);
            holder.appIcon.setImageDrawable(data.icon);
            holder.txtContentName_app.setText(data.contentName);
            holder.txtSize_app.setText(data.displaySizeItems);
            holder.checkBox_app.setEnabled(!data.isHide);
            holder.checkBox_app.setVisibility(data.isHide ? View.GONE : View.VISIBLE);
            holder.txtContentName_app.setEnabled(!data.isHide);
            holder.txtSize_app.setEnabled(!data.isHide);
            holder.txtSize_app.setTextColor(Utilities.getContentItemDescriptionTextColor(mContext));
            if (!data.isHide) {
                holder.txtSize_app.setTextAppearance(R.style.TextSecondary14sp);
            } else {
                holder.txtSize_app.setTextAppearance(Utilities.getAppColor(mContext, true));
            }
            convertView.setEnabled(!data.isHide);
            // Hidden apps are drawn at half opacity and their checkbox is removed.
            convertView.setAlpha(data.isHide ? 0.5f : 1.0f);

            holder.indicator_app.setVisibility(View.GONE);
            holder.indicatorLayout.setVisibility(View.GONE);
        } else {
            holder.groupItemLayout.setVisibility(View.VISIBLE);
            holder.appItemLayout.setVisibility(View.GONE);
            holder.categoryItemLayout.setVisibility(View.GONE);
            holder.txtContentName_group.setText(data.contentName);

            // The usage rows use a highlight color picked for a light or dark theme, and
            // select-all uses the primary text color.
            if (groupPosition != mSelectAllGroupPosition) {
                int color = (AsusResxTheme.isLightTheme(mContext)) ?
                        mContext.getResources().getColor(R.color.app_category_highlight_light) :
                        mContext.getResources().getColor(R.color.app_category_highlight_dark);
                holder.txtContentName_group.setTextColor(color);
            } else {
                holder.txtContentName_group.setTextColor(Utilities.getPrimaryTextColor(mContext, true));
            }
            holder.txtSize_group.setText(data.displaySizeItems);
            holder.txtSize_group.setVisibility(View.VISIBLE);

            // The expand or collapse icon is shown only for rows that have children. INVISIBLE
            // keeps the indicator's space in the layout.
            if (viewDataList != null && viewDataList.size() != 0) {
                holder.indicator_layout_group.setVisibility(View.VISIBLE);
                holder.indicator_group.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    Util.setCompatVectorDrawable(mContext, holder.indicator_group, R.drawable.ic_contract);
                } else {
                    Util.setCompatVectorDrawable(mContext, holder.indicator_group, R.drawable.ic_expand);
                }
                holder.indicator_group.setImageTintList(
                        ColorStateList.valueOf(Utilities.getPrimaryTextColor(mContext, true)));
            } else {
                holder.indicator_layout_group.setVisibility(View.INVISIBLE);
                holder.indicator_group.setVisibility(View.INVISIBLE);
            }

            if (holder.indicator_layout_group.getVisibility() == View.VISIBLE) {
                holder.indicator_layout_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onIndicatorClick(groupPosition);
                    }
                });
            }

            holder.indicator_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndicatorClick(groupPosition);
                }
            });


            // The box is enabled for select-all or for a usage row that has children. An empty
            // usage row shows a disabled, unchecked box.
            if (groupPosition == mSelectAllGroupPosition || viewDataList.size() != 0) {
                holder.checkBox_group.setEnabled(true);
                holder.checkBox_group.setChecked(data.isChecked);
            } else {
                holder.checkBox_group.setEnabled(false);
                holder.checkBox_group.setChecked(false);
            }
            // Not focusable, so the list row itself can still take clicks.
            holder.checkBox_group.setFocusable(false);
            // CheckBox has already flipped its checked state when onClick runs. For select-all,
            // the button drawable is swapped before the shared handler runs: a non-partial box
            // that now reads checked gets the indeterminate drawable, and every other case gets
            // the theme's normal drawable.
            holder.checkBox_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;

                    if (groupPosition == mSelectAllGroupPosition) {
                        ViewData viewData = mGroupViewDataList.get(groupPosition);
                        if (!viewData.isPartSelect) {
                            if (checkBox.isChecked()) {
                                checkBox.setButtonDrawable(mContext.getDrawable(R.drawable.asusres_btn_check_indeterminate_material));
                                viewData.isPartSelect = false;
                            } else {
                                setToNormalCheckBox(checkBox, false, viewData);
                            }
                        } else {
                            setToNormalCheckBox(checkBox, true, viewData);
                        }
                    }
                    onCheckboxClick(groupPosition, -1);
                }
            });

            // The partial style appears only when the row is both checked and partial. The redraw
            // from onCheckboxClick reapplies this.
            if (data.isChecked && data.isPartSelect) {
                holder.checkBox_group.setPartCheckedStyle();
            } else {
                holder.checkBox_group.setNormalStyle();
            }

            // A module that cannot be chosen overrides the state set above and leaves every group
            // box off and greyed.
            if (!mApplicationModuleInfo.isCanBeChoose()) {
                holder.checkBox_group.setEnabled(false);
                holder.checkBox_group.setChecked(false);
                holder.txtContentName_group.setEnabled(false);
                holder.txtSize_group.setEnabled(false);
            }

            holder.cardShapeLayout_group.setBackground(null);
            holder.margin20dp_group.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Restores the button drawable to the multiple-choice indicator of the current AsusRes theme
     * style.
     */
    private void setToNormalCheckBox(CheckBox checkBox, boolean isPartSelect, ViewData data){
        int style = AsusResUtils.getAsusResThemeStyle(checkBox.getContext());
        checkBox.setButtonDrawable(
                AsusResTheme.getAttributeDrawableRes(checkBox.getContext(), style, android.R.attr.listChoiceIndicatorMultiple));
    }

    /**
     * Usage-group children use their own layout. The click listener captures the positions of this
     * bind, and every toggle triggers notifyDataSetChanged, so the bound positions match the
     * current rows.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.app_item_stytle2, null);
            holder = new ViewHolder();
            holder.cardShapeLayout_app = (LinearLayout) convertView.findViewById(R.id.layout_card);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.img_app_icon);
            holder.checkBox_app = (FDCheckbox) convertView.findViewById(R.id.cbx_content_type);
            holder.txtContentName_app = (TextView) convertView.findViewById(R.id.txt_content_name);
            holder.txtSize_app = (TextView) convertView.findViewById(R.id.txt_item_size);
            holder.indicatorLayout = (LinearLayout) convertView.findViewById(R.id.indicator_layout);
            holder.indicator_app = (ImageView) convertView.findViewById(R.id.indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ViewData data = mGroupViewDataList.get(groupPosition);
        ViewData childData = mChildViewDataMap.get(data).get(childPosition);

        holder.appIcon.setImageDrawable(childData.icon);
        holder.txtContentName_app.setText(childData.contentName);
        holder.txtSize_app.setText(childData.displaySizeItems);

        holder.txtSize_app.setVisibility(View.VISIBLE);
        holder.indicator_app.setVisibility(View.GONE);
        holder.indicatorLayout.setVisibility(View.GONE);

        holder.checkBox_app.setEnabled(true);
        holder.checkBox_app.setChecked(childData.isChecked);
        holder.checkBox_app.setFocusable(false);
        holder.checkBox_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckboxClick(groupPosition, childPosition);
            }
        });

        // Children are always drawn in the normal style, because only group rows can be partial.
        holder.checkBox_app.setNormalStyle();


        // Applied last so that a hidden child ends up disabled and dimmed, whatever was set above.
        holder.checkBox_app.setEnabled(!childData.isHide);
        holder.checkBox_app.setVisibility(childData.isHide ? View.GONE : View.VISIBLE);
        convertView.setEnabled(!childData.isHide);
        convertView.setAlpha(childData.isHide ? 0.5f : 1.0f);
        holder.indicator_app.setVisibility(View.GONE);
        holder.indicatorLayout.setVisibility(View.GONE);
        holder.txtContentName_app.setEnabled(!childData.isHide);
        holder.txtSize_app.setEnabled(!childData.isHide);

        return convertView;
    }

    private void onAppItemIndicatorClick(ViewData data) {

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets the list treat child rows as selectable, so child taps reach onChildClick.
        return true;
    }

    /**
     * One row's display state. isCategory, isSelectAll and isApp mark the kind of row, and the
     * usage rows have none of them set. Rows act as identity keys in mChildViewDataMap.
     */
    private static final class ViewData {
        boolean isCategory = false;
        boolean isSelectAll = false;
        boolean isApp = false;
        /**
         * -1 stays for rows that are not apps. App rows copy the AppInfo hide cause.
         */
        int hideCause = -1;
        boolean isHide = false;
        boolean isChecked = false;
        boolean isPartSelect = false;
        Drawable icon = null;
        String contentName = "";
        String packageName = "";
        long size = 0;
        /**
         * The text shown on the right of the row: a size label, totals, or a hide reason.
         */
        String displaySizeItems = "";
    }

    /**
     * Caches a row's looked-up views in the view tag. Group rows fill all three field sets, and
     * child rows fill only the app fields.
     */
    private static final class ViewHolder {
        LinearLayout groupItemLayout = null;
        LinearLayout appItemLayout = null;
        LinearLayout categoryItemLayout = null;

        LinearLayout cardShapeLayout_group = null;
        FDCheckbox checkBox_group = null;
        LinearLayout margin20dp_group = null;
        TextView txtContentName_group = null;
        TextView txtSize_group = null;
        LinearLayout indicator_layout_group = null;
        ImageView indicator_group = null;


        ImageView appIcon = null;
        FDCheckbox checkBox_app = null;
        LinearLayout cardShapeLayout_app = null;
        TextView txtContentName_app = null;
        TextView txtSize_app = null;
        LinearLayout indicatorLayout = null;
        ImageView indicator_app = null;

        TextView txtCategory = null;
    }
}
