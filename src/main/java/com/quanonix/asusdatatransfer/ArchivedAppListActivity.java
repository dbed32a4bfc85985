package com.quanonix.asusdatatransfer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;

import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.view.CapsuleButton;
import com.quanonix.asusdatatransfer.adapter.ArchiveAppListViewAdapter;
import com.teltario.datatransfer.wireless.bean.AppInfo;

import java.util.ArrayList;

/**
 * Shown by StartActivity (request code 14) before the role or platform choice when this phone has
 * archived apps (API 35). A row opens the app's info page, where the user can restore it; a
 * restored app leaves the list on return. Continue gives RESULT_ARCHIVED_SKIP, and StartActivity
 * then goes on to the choice.
 */
public class ArchivedAppListActivity extends BaseActivityBigtitle {
    private static final String LOGTAG = "ArchivedAppListActivity";

    private ArchiveAppListViewAdapter mAdapter;
    private ExpandableListView mListView;

    @Override
    protected int getLayoutResourceID() {
        return R.layout.activity_archived_app;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.archived_app_title);
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initUIHandler() {
        // Do nothing
    }

    @Override
    protected void createCTALicenseDialog() {
        // Do nothing
    }

    @Override
    protected void turnOnApp(boolean locationPermission) {
        // Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            launcher = extras.getString("launcher", "UNKNOWN");
        }
        super.onCreate(savedInstanceState);

        mAdapter = new ArchiveAppListViewAdapter(this);
        mAdapter.initData(Utilities.getArchivedAppList(getApplicationContext()));
        mListView = findViewById(R.id.list_archived_app);
        mListView.setAdapter(mAdapter);
        setListViewHeightBasedOnChildren(mListView);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                String pkgName = mAdapter.getPackageName(groupPosition);
                Logger.d(LOGTAG, "open app info of " + pkgName);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", pkgName, null));
                startActivityForResult(intent, Constants.REQUEST_CODE_APP_SETTING);
                return true;
            }
        });

        CapsuleButton btnContinue = findViewById(R.id.btn_archived_continue);
        btnContinue.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                setResult(Constants.RESULT_ARCHIVED_SKIP);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the apps that are no longer archived, e.g. restored from their info page.
        ArrayList<String> stillArchived = new ArrayList<>();
        for (AppInfo appInfo : Utilities.getArchivedAppList(getApplicationContext())) {
            stillArchived.add(appInfo.getPackageName());
        }
        for (int i = mAdapter.getGroupCount() - 1; i >= 0; i--) {
            String pkgName = mAdapter.getPackageName(i);
            if (!stillArchived.contains(pkgName)) {
                mAdapter.deleteRestoredApp(pkgName);
            }
        }
        setListViewHeightBasedOnChildren(mListView);
    }
}
