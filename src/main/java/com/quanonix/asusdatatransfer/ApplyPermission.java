package com.quanonix.asusdatatransfer;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.view.CapsuleButton;
import com.quanonix.asusdatatransfer.adapter.PremissionListViewAdapter;

import java.util.ArrayList;

/**
 * Lists the permissions the transfer needs before the system prompts for them. Allow returns
 * RESULT_APPLPEM_DONE to StartActivity (request code 3), which then runs the permission chain;
 * cancel returns RESULT_CANCELED.
 */
public class ApplyPermission extends BaseActivityBigtitle {
    private static final String LOGTAG = "ApplyPermission";

    // One description per entry of permNameIDs, in the same order.
    private static final int[] permDescIDs = {
            R.string.perm_desc_calendar,
            R.string.perm_desc_camera,
            R.string.perm_desc_contacts,
            R.string.perm_desc_location,
            R.string.perm_desc_phone,
            R.string.perm_desc_sms,
            R.string.perm_desc_storage,
            R.string.perm_desc_nearby
    };

    /**
     * One row of the list: icon, permission name and what it is used for.
     */
    public static class PremissionInfo {
        private final int mIconID;
        private final String mName;
        private final String mDesc;

        public PremissionInfo(int iconID, String name, String desc) {
            mIconID = iconID;
            mName = name;
            mDesc = desc;
        }

        public int getPremissionIconID() {
            return mIconID;
        }

        public String getPremissionName() {
            return mName;
        }

        public String getPremissionDesc() {
            return mDesc;
        }
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.activity_apply_permission;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.perm_request_title);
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
            appRole = extras.getString("appRole", "UNKNOWN");
            launcher = extras.getString("launcher", "UNKNOWN");
            Logger.d(LOGTAG, String.format("appRole is %s, launcher is %s", appRole, launcher));
        }
        super.onCreate(savedInstanceState);

        // The same selection as generatePermNameSequence: no storage from Android 11, and only
        // location and nearby devices on a CN SKU.
        ArrayList<PremissionInfo> premissionList = new ArrayList<>();
        for (int i = 0; i < permNameIDs.length; i++) {
            int permID = permNameIDs[i];
            if (permID == R.string.perm_name_storage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                continue;
            if (com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()) &&
                    permID != R.string.perm_name_location && permID != R.string.nearby_device_name)
                continue;
            premissionList.add(new PremissionInfo(R.drawable.ic_permission_shell, getString(permID), getString(permDescIDs[i])));
        }
        PremissionListViewAdapter adapter = new PremissionListViewAdapter(this);
        adapter.initData(premissionList);
        ExpandableListView listView = findViewById(R.id.list_permission);
        listView.setAdapter(adapter);
        setListViewHeightBasedOnChildren(listView);

        CapsuleButton btnAllow = findViewById(R.id.btn_permission_allow);
        btnAllow.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                setResult(Constants.RESULT_APPLPEM_DONE);
                finish();
            }
        });
        CapsuleButton btnCancel = findViewById(R.id.btn_permission_cancel);
        btnCancel.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
