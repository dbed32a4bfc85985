/*
 * Feeds an expandable list with one row per archived app, showing the app's name and icon. The
 * caller can drop a row once that app's package has been restored. initData rebuilds the row data
 * from AppInfo objects, and the list then asks getGroupView for each row. Rows have no children,
 * so they never expand. Row views are cached per position in a private map rather than taken from
 * convertView, so each position keeps its own inflated view for the adapter's lifetime.
 */
package com.quanonix.asusdatatransfer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.quanonix.asusdatatransfer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ArchiveAppListViewAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ArchiveAppListViewAdapter";
    private Context mContext = null;
    private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<GroupViewData>();
    private Map<String, GroupViewData> mContentType_ViewHolderDataMap = new HashMap<String, GroupViewData>();
    /**
     * Holds inflated row views keyed by group position. Entries are never removed, and a cached
     * view is rebound to whatever data sits at its position now.
     */
    private Map<Integer, View> mMapView = new HashMap<Integer, View>();

    private List<AppInfo> appFileList = Collections.synchronizedList(new LinkedList<AppInfo>());

    public ArchiveAppListViewAdapter(Context context) {
        mContext = context;
    }

    public void initData(ArrayList<AppInfo> appList) {
        // Clearing first makes a repeated call replace the rows instead of appending to them.
        // Views cached in mMapView are kept and rebound to the new data.
        mGroupViewDataList.clear();
        for (int i = 0; i < appList.size(); i++) {
            AppInfo appInfo = appList.get(i);

            GroupViewData groupViewData = new GroupViewData();
            // Ids start at 1: the first app gets 1 and the third gets 3.
            groupViewData.id = i + 1;
            groupViewData.name = appInfo.getAppName();
            groupViewData.pkgName = appInfo.getPackageName();
            groupViewData.icon = appInfo.getIcon();
            mGroupViewDataList.add(groupViewData);
        }
    }

    public String getPackageName(int groupPosition) {
        // Throws IndexOutOfBoundsException when groupPosition is outside 0 to getGroupCount()-1.
        return mGroupViewDataList.get(groupPosition).pkgName;
    }

    public void deleteRestoredApp(String pkgName) {
        // Removes only the first row whose package matches, then refreshes the list. An unknown
        // package leaves the data unchanged and sends no refresh. Example: with rows A, B and C,
        // removing B leaves A at 0 and C at 1, and the view cached for position 1 is rebound to C.
        for(int i=0; i<mGroupViewDataList.size(); i++) {
            if (mGroupViewDataList.get(i).pkgName.equals(pkgName)) {
                mGroupViewDataList.remove(i);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    public int getGroupCount() {
        return mGroupViewDataList.size();
    }

    public Object getGroup(int groupPosition) {
        return mGroupViewDataList.get(groupPosition);
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        View view = null;

        // Only the first request for a position inflates a view. Later requests reuse that view
        // and take its holder from the view's tag.
        if (mMapView.get(groupPosition) == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.archive_app_item_stytle, null);

            GroupViewData groupViewData = mGroupViewDataList.get(groupPosition);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.txtName = (TextView) view.findViewById(R.id.app_name);
            groupViewHolder.imgIcon = (ImageView) view.findViewById(R.id.subitem_icon);
            groupViewHolder.mImgMore = (ImageView) view.findViewById(R.id.img_more);
            mMapView.put(groupPosition, view);
            view.setTag(groupViewHolder);
        } else {
            view = mMapView.get(groupPosition);
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        GroupViewData groupViewData = mGroupViewDataList.get(groupPosition);
        Logger.d(TAG, "app name :" + groupViewData.name);
        groupViewHolder.txtName.setText(groupViewData.name);
        groupViewHolder.imgIcon.setImageDrawable(groupViewData.icon);
        int primaryColor = Utilities.getPrimaryTextColor(mContext, false);
        // The more-icon is re-tinted with the primary text colour on every bind, not just when the
        // view is inflated.
        groupViewHolder.mImgMore.setImageTintList(ColorStateList.valueOf(primaryColor));
        return view;

    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return LayoutInflater.from(mContext)
                .inflate(R.layout.transfer_sub_item_stytle, null);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public int getChildrenCount(int groupPosition) {
        return 0;
    }


    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    private static final class GroupViewData {
        int id = 0;
        Drawable icon = null;
        String name = "";
        String pkgName = "";
    }

    private static final class GroupViewHolder {
        ImageView imgIcon = null;
        TextView txtName = null;
        ImageView mImgMore = null;
    }
}
