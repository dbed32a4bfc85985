package com.teltario.datatransfer.wireless.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;

import java.util.Map;

/**
 * A sub-page of ChooseContentTypeActivity (apps, storage data, system settings): a list whose
 * adapter changes the choices in AppContext.moduleInfoMap directly, with the selected size and the
 * estimated time below it. Back or Done returns BACK; the main page then refreshes its row.
 */
public abstract class ChooseSubPageActivity extends BaseActivityBigtitle {
    private static final String TAG = "ChooseSubPageActivity";

    protected ExpandableListView mListView = null;
    private TextView mTxtSelectedSize = null;
    private TextView mTxtEstimatedTime = null;

    /**
     * The adapter of a page whose rows are modules of AppContext.moduleInfoMap (storage data,
     * system settings).
     */
    public interface SubPageAdapter extends ExpandableListAdapter {
        void initData(Map moduleInfoMap, boolean newData);

        void onGroupClick(ExpandableListView parent, View view, int groupPosition, long id);

        long updateChooseStatus();
    }

    /**
     * Binds this page's adapter to mListView and has it report the selection.
     */
    protected abstract void showList();

    /**
     * showList of a page of modules: fills adapter from AppContext.moduleInfoMap, binds it and hands
     * it the group clicks.
     */
    protected void showList(final SubPageAdapter adapter) {
        adapter.initData(AppContext.moduleInfoMap, false);
        mListView.setAdapter(adapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                adapter.onGroupClick(parent, v, groupPosition, id);
                return true;
            }
        });
        adapter.updateChooseStatus();
    }

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (Const.HANDLER_MSG.values()[msg.what]) {
                    case MSG_UPDATE_CHOSE_DATA_STATUS:
                        ChooseContentTypeActivity.showSelection(ChooseSubPageActivity.this, mTxtSelectedSize, mTxtEstimatedTime,
                                ChooseContentTypeActivity.selectedSizeOf(String.valueOf(msg.obj)), getClass().getSimpleName());
                        break;
                    case MSG_DEVICE_DISCONNECT:
                        Logger.d(TAG, "MSG_DEVICE_DISCONNECT");
                        onRemoteDeviceDisconnected();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.activity_choose_sub_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListView = findViewById(R.id.list_choose_content);
        mListView.setGroupIndicator(null);
        mTxtSelectedSize = findViewById(R.id.txt_selected_size);
        mTxtEstimatedTime = findViewById(R.id.txt_estimated_time);
        Button btnDone = findViewById(R.id.btn_bottom);
        btnDone.setText(R.string.done);
        btnDone.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                onBack();
            }
        });
        showList();
    }

    @Override
    protected void onBack() {
        finishWithResult(Const.ResultCode.BACK.ordinal(), null);
    }

    @Override
    protected void onRemoteDeviceDisconnected() {
        finishWithResult(Const.ResultCode.DEVICE_DISCONNECTED.ordinal(), null);
    }

    @Override
    protected void onStop() {
        showNotificationIcon();
        super.onStop();
    }
}
