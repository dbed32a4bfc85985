/*
 * Supplies an expandable list with one fixed row per permission, taken from
 * ApplyPermission.PremissionInfo entries. Each row shows an icon, a name and a description.
 * initData copies the entries into private row data. getGroupView inflates one view per position,
 * caches it, and binds the text and a tinted vector icon. Rows have no children, so nothing
 * expands.
 */
package com.quanonix.asusdatatransfer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonix.asusdatatransfer.R;
import com.quanonix.asusdatatransfer.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PremissionListViewAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "PremissionListViewAdapter";
    private Context mContext = null;
    private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<GroupViewData>();
    private Map<Integer, View> mMapView = new HashMap<Integer, View>();

    public PremissionListViewAdapter(Context context) {
        mContext = context;
    }

    public void initData(ArrayList<com.quanonix.asusdatatransfer.ApplyPermission.PremissionInfo> premissionList) {

        for (int i = 0; i < premissionList.size(); i++) {
            com.quanonix.asusdatatransfer.ApplyPermission.PremissionInfo premissionInfo = premissionList.get(i);
            GroupViewData mGroupViewData = new GroupViewData();
            mGroupViewData.mIconID = premissionInfo.getPremissionIconID();
            mGroupViewData.mPremissionName = premissionInfo.getPremissionName();
            mGroupViewData.mPremissionDesc = premissionInfo.getPremissionDesc();
            mGroupViewDataList.add(mGroupViewData);
        }

    }

    public int getGroupCount() {
        return mGroupViewDataList.size();
    }

    public Object getGroup(int groupPosition) {
        return mGroupViewDataList.get(groupPosition);
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        View view = null;

        // Views are cached by position in mMapView instead of reusing convertView. Each position
        // keeps one inflated view, and its holder is stored in the view's tag.
        if (mMapView.get(groupPosition) == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.premission_item_stytle, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.mTxtPremissionName = (TextView) view.findViewById(R.id.txt_Name);
            groupViewHolder.mImgIcon = (ImageView) view.findViewById(R.id.img_icon);
            groupViewHolder.mTxtPremissionDesc = (TextView) view.findViewById(R.id.txt_desc);


            mMapView.put(groupPosition, view);
            view.setTag(groupViewHolder);
        } else {
            view = mMapView.get(groupPosition);
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        GroupViewData mGroupViewData = mGroupViewDataList.get(groupPosition);
        groupViewHolder.mTxtPremissionName.setText(mGroupViewData.mPremissionName);
        groupViewHolder.mTxtPremissionDesc.setText(mGroupViewData.mPremissionDesc);
        // The row view is marked disabled on every bind, whether it was just inflated or reused.
        view.setEnabled(false);


        // The icon resource id is loaded as a vector drawable. It is then tinted on every bind
        // with the colour from getPrimaryTextColor.
        Utilities.setCompatVectorDrawable(mContext, groupViewHolder.mImgIcon, mGroupViewData.mIconID);
        int primaryColor = com.quanonix.adtres.Utilities.getPrimaryTextColor(mContext, false);
        groupViewHolder.mImgIcon.setImageTintList(ColorStateList.valueOf(primaryColor));
        return view;

    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Returns convertView unchanged. With zero children per group, the list never asks for a
        // child row.
        return convertView;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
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

    public boolean hasStableIds() {
        return true;
    }


    private final class GroupViewHolder {
        TextView mTxtPremissionName = null;
        TextView mTxtPremissionDesc = null;
        ImageView mImgIcon = null;

    }

    /**
     * Plain row data. mIconID holds a drawable resource id that is passed to
     * setCompatVectorDrawable.
     */
    private final class GroupViewData {
        int mIconID = 0 ;
        String mPremissionName = null;
        String mPremissionDesc = null;


    }
}
