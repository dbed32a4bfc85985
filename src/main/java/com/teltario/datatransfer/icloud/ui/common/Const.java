package com.teltario.datatransfer.icloud.ui.common;

/**
 * Request and result codes of the iCloud screens. They travel as ordinals: ChooseOS finishes on
 * result 1, so EXIT stays second.
 */
public class Const {

    public enum REQUEST_CODE {
        LOGIN_CLOUD,
        CONNECT_CLOUD,
        CHOOSE_CONTENT_MODULE,
        TRANSFER,
        WIFI_SETTINGS
    }

    public enum RESULT_CODE {
        BACK,
        EXIT,
        ENTER_BACKGROUND,
        TRANSFER_CANCEL
    }
}
