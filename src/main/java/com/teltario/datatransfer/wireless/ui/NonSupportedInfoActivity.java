package com.teltario.datatransfer.wireless.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.ModuleSupportInfo;
import com.quanonix.adtres.AdtClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Old phone: lists the content types the new phone can't take (its module support list says no),
 * opened from ChooseContentTypeActivity (RequestCode.NON_SUPPORTED_INFO).
 */
public class NonSupportedInfoActivity extends BaseActivityBigtitle {

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == Const.HANDLER_MSG.MSG_DEVICE_DISCONNECT.ordinal()) {
                    onRemoteDeviceDisconnected();
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.activity_non_supported_info;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.non_supported_info_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = findViewById(R.id.list_non_supported);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getNonSupportedItems(this)));

        Button btnDone = findViewById(R.id.btn_bottom);
        btnDone.setText(R.string.done);
        btnDone.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                onBack();
            }
        });
    }

    /**
     * The names of the content types that the new phone reports as not supported and that this
     * screen's list therefore lacks.
     */
    static List<String> getNonSupportedItems(Context context) {
        List<String> items = new ArrayList<>();
        for (Map.Entry<Integer, ModuleSupportInfo> entry : AppContext.remoteDeviceInfo.getModuleSupportList().entrySet()) {
            int type = entry.getKey();
            if (entry.getValue().isSupport() || !ChooseContentTypeActivity.isListedBaseType(type)
                    || AppContext.moduleInfoMap.containsKey(type)) {
                continue;
            }
            int nameId = Util.getModuleDisplayNameRsID(type);
            if (nameId != 0) {
                items.add(context.getString(nameId));
            }
        }
        return items;
    }

    @Override
    protected void onBack() {
        finishWithResult(Const.ResultCode.BACK.ordinal(), null);
    }

    @Override
    protected void onRemoteDeviceDisconnected() {
        finishWithResult(Const.ResultCode.DEVICE_DISCONNECTED.ordinal(), null);
    }
}
