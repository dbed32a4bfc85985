package com.quanonix.idevicecloud.common;

import android.content.Context;
import android.os.Handler;

/**
 * Values passed from the UI layer; a default instance has no handler or context, so callers must
 * set them before use.
 */
public class ParametersFromUI {
    // handler used to call GUI channel.
    public Handler uiHandler;
    // context of current application
    public Context context;
    // current phone's info.
    public String strSPhoneInfo;
    // for account.
    public String strAccountType;
    public String strAccountName;

    public ParametersFromUI() {
        uiHandler = null;
        context = null;
        // Placeholder phone info used until the caller sets a real value.
        strSPhoneInfo = "Unknown XXX";
        strAccountType = "com.htc.android.pcsc";
        strAccountName = "pcsc";
    }
}
