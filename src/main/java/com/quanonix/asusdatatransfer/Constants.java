/*
 * Holds the values the app's activities share: analytics screen, category, event and action names,
 * activity result and request codes, intent extra keys, launcher type strings, notification
 * identifiers and a shared-preference key. All are static final and package-private, so only
 * classes in this package can read them. Intent senders and receivers must use the same key
 * constant, since extras are looked up by exact string. Activities compare the codes returned
 * through setResult against the values here, as ChooseRoleForAndroidO does with RESULT_CODE_EXIT.
 */
package com.quanonix.asusdatatransfer;

import android.app.Activity;

public class Constants {
    /*
     * ------------------------- GA -------------------------
     */
    // GA Screen name
    static final String GA_SCREEN_NAME_HOME = "Home";
    /**
     * ChooseRoleForAndroidO reports this screen name in onResume and uses the matching
     * GA_CATEGORY_CDT for its button events.
     */
    static final String GA_SCREEN_NAME_CDT = "ChooseDeviceType";
    static final String GA_SCREEN_NAME_OLANDING = "O_Landing";
    static final String GA_SCREEN_NAME_OHOME = "O_Home";
    static final String GA_SCREEN_NAME_OEULA = "O_EULA";
    static final String GA_SCREEN_NAME_EULA = "EULA";

    // GA category
    static final String GA_CATEGORY_HOME = "Home";
    static final String GA_CATEGORY_CDT = "ChooseDeviceType";
    static final String GA_CATEGORY_DLG_RTPERM = "Dialogue_RTPermission";
    static final String GA_CATEGORY_DLG_SDT = "Dialogue_SourceDeviceType";
    static final String GA_CATEGORY_ONAVBAR = "O_NavBar";
    static final String GA_CATEGORY_NOTIFICATION = "Notification";
    static final String GA_CATEGORY_DLG_MODIFY_SETTINGS = "Dialogue_ModifySettings";
    static final String GA_CATEGORY_EULA = "EULA";
    static final String GA_CATEGORY_DLG_HOMESTATEMENT = "Dialogue_HomeStatement";

    // GA Event
    static final String GA_EVENT_EVT_BTNCLICK = "Evt_BtnClick";

    // GA Action
    static final String GA_ACTION_BTN_START = "BtnClick_Start";
    static final String GA_ACTION_BTN_iOS = "BtnClick_iOS";
    static final String GA_ACTION_BTN_ANDROID = "BtnClick_Android";
    /**
     * Sent when the new-device card is tapped, just before ChooseOS is opened.
     */
    static final String GA_ACTION_BTN_NEWDEVICE = "BtnClick_NewDevice";
    /**
     * Sent only once the old-device card has passed the VPN check, just before the source activity
     * is opened.
     */
    static final String GA_ACTION_BTN_OLDDEVICE = "BtnClick_OldDevice";
    static final String GA_ACTION_BTN_CANCEL = "BtnClick_Cancel";
    static final String GA_ACTION_BTN_GRANTALL_N = "BtnClick_GrantAll_N";
    static final String GA_ACTION_BTN_GRANTALL_Y = "BtnClick_GrantAll_Y";
    static final String GA_ACTION_NOTIF_PANEL = "BtnClick_O_Notification_Panel";
    static final String GA_ACTION_NOTIF_OPEN = "BtnClick_O_Notification_Open";
    static final String GA_ACTION_NOTIF_LATER = "BtnClick_O_Notification_Later";
    static final String GA_ACTION_BTN_MODIFY_Y = "BtnClick_Modify_Y";
    static final String GA_ACTION_BTN_MODIFY_N = "BtnClick_Modify_N";
    static final String GA_ACTION_BTN_CONFIRM_OS = "BtnClick_ConfirmOS";
    static final String GA_ACTION_BTN_GoToAppInfo_N = "BtnClick_GoToAppInfo_N";
    static final String GA_ACTION_BTN_GoToAppInfo_Y = "BtnClick_GoToAppInfo_Y";
    static final String GA_ACTION_STATMENT_N = "BtnClick_Statement_N";
    static final String GA_ACTION_STATMENT_Y = "BtnClick_Statement_Y";
    static final String GA_ACTION_BTN_AGREE_EULA = "BtnClick_AgreeEULA";
    static final String GA_ACTION_BTN_DISAGREE_EULA = "BtnClick_DisagreeEULA";
    static final String GA_ACTION_BTN_NBBACK = "BtnClick_NB_Back";
    static final String GA_ACTION_BTN_NBNEXT = "BtnClick_NB_Next";
    static final String GA_ACTION_BTN_UPDATE = "BtnClick_Update";

    /*
     * ------------------------- App process -------------------------
     */
    // app process flow related
    static final int OS_TYPE_ANDROID = 0; // used as index of choose OS
                                          // activity, DO NOT change values!
    static final int OS_TYPE_IOS = 1; // used as index of choose OS activity, DO
                                      // NOT change values!
    static final int WW_DEVICE = 1;

    // resultCode
    static final int RESULT_OK = Activity.RESULT_OK;
    static final int RESULT_SKIP = -1;
    /**
     * Same value as Activity.RESULT_CANCELED, which a child activity returns when it finishes
     * without calling setResult, for example on a back press.
     */
    static final int RESULT_CODE_BACK = 0;
    /**
     * Same value as Activity.RESULT_FIRST_USER; ChooseRoleForAndroidO finishes with this code
     * whenever a child returns it, so the exit passes up the activity stack.
     */
    static final int RESULT_CODE_EXIT = 1;
    static final int RESULT_BACK = 2;
    static final int RESULT_DONE = 3;
    static final int RESULT_APPLPEM_DONE = 4;
    static final int RESULT_ARCHIVED_SKIP = 5;

    static final int RESULT_TRANSFER_CANCEL = 10;

    /**
     * Role strings travel in the KEY_NAME_APP_ROLE extra; when that extra is missing, the reader
     * falls back to DEFAULT_UNKNOWN.
     */
    static final String APP_ROLE_TARGET = "target";
    static final String APP_ROLE_SOURCE = "source";

    static final int CN_SOURCE = 2;
    static final int CN_TARGET_ANDROID = 3;
    static final int CN_TARGET_IOS = 4;

    // default value for unknown type
    static final int DEFAULT_UNKNOWN_INT = -1;
    /**
     * Fallback for getString on the appRole and launcher extras, while DEFAULT_UNKNOWN_INT above
     * is the getInt fallback for the old-device platform; it matches none of the role or launcher
     * strings.
     */
    static final String DEFAULT_UNKNOWN = "UNKNOWN";

    // launcher types
    static final String LAUNCHER_OOBE = "oobe";
    /**
     * Launcher strings are compared ignoring case; ChooseRoleForAndroidO treats this value and
     * LAUNCHER_OOBE alike for decoration and status bar, but only LAUNCHER_OOBE makes the
     * navigation bar transparent.
     */
    static final String LAUNCHER_CNOOBE = "cnoobe";
    static final String LAUNCHER_DESKTOP = "desktop";
    static final String LAUNCHER_SETTINGS = "settings";
    static final String LAUNCHER_TARGET_ONLY = "target_only";
    static final String LAUNCHER_CND_TEST = "cdn_test";

    /*
     * ------------------------ NOTIFICATION -----------------------
     */
    // app state change related
    static final String ACTION_CANCEL_NOTIFICATION = "com.quanonix.asusdatatransfer" + ".CANCEL_NOTIFICATION";

    static final String NOTIF_CHANNEL_ID_OOBE = "notif_channel_id_oobe";

    /**
     * Notification IDs and PendingIntent request codes are separate number spaces, so this ID and
     * NOTIF_REQUEST_CODE_LATER can both be 1 without clashing.
     */
    static final int NOTIFICATION_ID_SET_LATER = 1;
    static final int NOTIF_REQUEST_CODE_LATER = 1;
    static final int NOTIF_REQUEST_CODE_LAUNCH = 2;
    static final int NOTIF_REQUEST_CODE_LAUNCH_FROM_CONTENT = 3;

    /*
     * ------------------------- PERMISSION -------------------------
     */
    static final int REQUEST_CODE_REQUEST_PERM_WRITING_SETTINGS = 7;
    // request code
    static final int REQUEST_CODE_TARGET = 0;
    // ChooseRoleForAndroidO starts ChooseOS with it; ChooseRole uses 0 for ChooseOS as well.
    static final int REQUEST_CODE_CHOOSE_OS = 0;
    /**
     * A request code is handed to startActivityForResult and comes back unchanged in
     * onActivityResult; ChooseRoleForAndroidO launches its source activity with this one.
     */
    static final int REQUEST_CODE_SOURCE = 1;
    static final int REQUEST_CODE_SETTINGS = 2;
    static final int REQUEST_CODE_APPLPERM = 3; // application permission
    static final int REQUEST_CODE_START = 4;
    static final int REQUEST_CODE_CHOOSE_ROLE = 5;
    static final int REQUEST_CODE_LICENSE_AGREEMENT = 6;
    static final int REQUEST_CODE_TRANSMISSION_ACTIVITY = 8;
    static final int REQUEST_EXTERNAL_STORAGE_MANAGER = 9;
    static final int REQUEST_VPN_SETTINGS = 9;
    static final int REQUEST_CODE_ARCHIVE = 14;
    static final int REQUEST_CODE_SETTINGS_LOCATION = 10;
    static final int REQUEST_CODE_SETTINGS_NEARBY = 11;
    static final int REQUEST_CODE_LOCATION_PERMISSION = 12;
    static final int REQUEST_CODE_NEARBY_PERMISSION = 13;

    static final int REQUEST_CODE_APP_SETTING = 15;
    static final int REQUEST_CODE_WIFI_SETTINGS = 16;

    // permission related
    static final String KEY_NAME_PERM_DENY_NOT_SHOW = "perm_denied_not_show";

    // response key name of intent.
    static final String KEY_NAME_LAUNCHER = "launcher";
    /**
     * ChooseRoleForAndroidO reads this key together with KEY_NAME_LAUNCHER and
     * KEY_OLD_DEVICE_PLATFORM, and passes on only the launcher to the activities it starts.
     */
    static final String KEY_NAME_APP_ROLE = "appRole";
    /**
     * Read with getInt, so the extra has to be put as an int; a missing or non-int value yields
     * DEFAULT_UNKNOWN_INT.
     */
    static final String KEY_OLD_DEVICE_PLATFORM = "old_device_platform";

    // key name for product relevant data
    static final String KEY_NAME_TEST_OBJECT = "test_object";
    static final String KEY_NAME_DOWNLOAD_TEST_TYPE = "download_test_type";
    static final String KEY_NAME_NOTIF_GA_ACTION = "notification_ga_action";
    /**
     * The key string is used exactly as spelled, so senders and readers must both go through this
     * constant for the extra to be found.
     */
    static final String KEY_NAME_NOTIF_ID = "notificaiton_id";

    /*
     * application exception
     */
    static final int TEST_DOWNLOAD_NORMAL = 0;
    static final int TEST_DOWNLOAD_FILE_EMPTY = 1;
    static final int TEST_DOWNLOAD_FILE_NOT_EXIST = 2;
    static final int TEST_DOWNLOAD_FILE_WRONG = 3;

    /*
     * intent and activity result related
     */
    static final String KEY_REQUEST_CODE = "activity_result_request_code";
    /**
     * Keys for carrying a request code, result code and action inside an intent's extras, apart
     * from the codes Android passes to onActivityResult.
     */
    static final String KEY_RESULT_CODE = "activity_result_result_code";
    static final String KEY_ACTIVITY_RESULT_ACTION = "activity_result_action";
    static final String KEY_EXTRA_DATA = "extra_data";

    /*
     * sharepreference key
     */
    static final String APP_LICENSE_AGREE = "app_license_agree";
}
