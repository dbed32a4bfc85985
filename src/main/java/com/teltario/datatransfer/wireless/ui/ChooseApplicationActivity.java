package com.teltario.datatransfer.wireless.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.ui.adapter.ChooseAppAdapter;
import com.teltario.datatransfer.wireless.ui.adapter.ChooseAppByUsageAdapter;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Utilities;

/**
 * Old phone: picks the apps. The list is sorted by the rule chosen in the sort dialog
 * (Const.AppSortRule): by name or size in ChooseAppAdapter, by recent use in the grouped
 * ChooseAppByUsageAdapter. The rule is kept in AppContext.appSortRule and in the cache file that
 * DBUtil reads it back from.
 */
public class ChooseApplicationActivity extends ChooseSubPageActivity {
    private ChooseAppAdapter mAppAdapter = null;
    private ChooseAppByUsageAdapter mAppByUsageAdapter = null;

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.select_applications);
    }

    @Override
    protected void showList() {
        TextView txtSortRule = findViewById(R.id.txt_sort_rule);
        txtSortRule.setVisibility(View.VISIBLE);
        txtSortRule.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                AdtApplication.trackActionEvent(Const.TrackEvent.BTN_CLICK, Const.TrackEventCategory.SELECT_APPS,
                        Const.TrackEventAction.CLICK_APP_SORTING);
                showSortRuleDialog();
            }
        });

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (AppContext.appSortRule == Const.AppSortRule.APP_USAGE) {
                    mAppByUsageAdapter.onGroupClick(parent, v, groupPosition, id);
                } else {
                    mAppAdapter.onGroupClick(parent, v, groupPosition, id);
                }
                return true;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (AppContext.appSortRule == Const.AppSortRule.APP_USAGE) {
                    mAppByUsageAdapter.onChildClick(parent, v, groupPosition, childPosition, id);
                }
                return true;
            }
        });
        showApps();
    }

    private void showApps() {
        if (AppContext.appSortRule == Const.AppSortRule.APP_USAGE) {
            mAppByUsageAdapter = new ChooseAppByUsageAdapter(this, mUIHandler, mListView);
            mAppByUsageAdapter.showAppList(AppContext.moduleInfoMap);
            mAppByUsageAdapter.updateChooseStatus();
        } else {
            mAppAdapter = new ChooseAppAdapter(this, mUIHandler, mListView);
            mAppAdapter.showAppList(AppContext.appSortRule, AppContext.moduleInfoMap);
            mAppAdapter.updateChooseStatus();
        }
    }

    private void showSortRuleDialog() {
        // The items are in the order of the Const.AppSortRule values.
        CharSequence[] rules = {getString(R.string.app_sort_by_name), getString(R.string.app_sort_by_usage),
                getString(R.string.app_sort_by_size)};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_sort_rule_title)
                .setSingleChoiceItems(rules, AppContext.appSortRule, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which != AppContext.appSortRule) {
                            AppContext.appSortRule = which;
                            Util.saveValueToCacheFile(getApplicationContext(), Const.CacheFileName.APP_SORT_RULE_FILE,
                                    Const.CacheFileKey.APP_SORT_RULE, String.valueOf(which));
                            showApps();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        Utilities.tintDialog(dialog, getApplicationContext(), false);
        dialog.show();
    }
}
