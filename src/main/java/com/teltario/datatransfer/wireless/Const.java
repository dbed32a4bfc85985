/*
 * Holds the compile-time constants that the wireless transfer code shares: network and timing
 * settings, the one-byte command codes of the transfer protocol, result and status codes, cache
 * file names and keys, activity names, analytics screen and event strings, and the handler
 * message, request and result enums. Nothing here runs or keeps state. Every field is static
 * final, and the nested classes only group related values under one name. Primitive and String
 * fields set from constant expressions are inlined into the classes that read them at compile
 * time, so changing one means rebuilding those readers. The enums are different: callers hold
 * references to them, and each constant's ordinal follows its declaration order.
 */
package com.teltario.datatransfer.wireless;

/**
 * Acts only as a namespace. It has no instance fields or methods, so each value is reached as
 * Const.NAME or Const.Inner.NAME.
 */
public class Const {
    public static final String HOTSPOT_PREFIX = "ASUS_DT_";
    public static final String DEFAULT_AP_PASSWORD = "<default-ap-password>";
    public static final String HOTSPOT_PASSWORD_SALT = "<hotspot-password-salt>";
    /**
     * 8988 is above 1023, outside the privileged port range, so binding it on Android needs no
     * elevated rights. Any value must stay within 0 to 65535 to be a valid TCP port.
     */
    public static final int SERVER_TCP_PORT = 8988;

    //protocol config
    public static final int CMD_RECV_TIME_OUT = 30 * 1000;
    /**
     * 60 * 1000 = 60,000. TIME_OUT_60S below refers to this field, so editing it changes both
     * names at once.
     */
    public static final int CMD_RECV_TIME_OUT_1MIN = 60 * 1000;
    /**
     * 5 * 1000 = 5,000, in the same unit as the 30,000 and 60,000 receive timeouts beside it.
     */
    public static final int HEART_BEAT_TIME_OUT = 5 * 1000;

    /**
     * 10 * 60 * 1000 = 600,000, ten times the 60,000 of TIME_OUT_60S.
     */
    public static final int TIME_OUT_10MINS  = 10 * 60 * 1000;
    /**
     * 180 * 1000 = 180,000, three times the 60,000 of TIME_OUT_60S.
     */
    public static final int TIME_OUT_180S  = 180 * 1000;
    /**
     * This is an alias, not a separate number: it reads CMD_RECV_TIME_OUT_1MIN, so the two can
     * never drift apart.
     */
    public static final int TIME_OUT_60S  = CMD_RECV_TIME_OUT_1MIN;
    /**
     * This is an alias of CMD_RECV_TIME_OUT (30 * 1000 = 30,000). A change to the receive timeout
     * moves this value with it.
     */
    public static final int TIME_OUT_30S  = CMD_RECV_TIME_OUT;


    /**
     * PACKAGE SIZE: 512K
     */
    public static final int PACKAGE_SIZE = 512 * 1024;

    /**
     * The product is computed in int arithmetic and only then widened to long: 500 * 1024 =
     * 512,000, and * 1024 = 524,288,000, which is below Integer.MAX_VALUE (2,147,483,647). A
     * factor of 2048 or more would wrap before widening unless one operand is written as a long,
     * for example 2048L.
     */
    public static final long DEFAULT_RESERVE_DISK_SIZE = 500 * 1024 * 1024;

    //TAG flag
    public static final boolean isEnableTunnel = true;
    /**
     * Like isEnableTunnel, these flags are constant booleans. A branch such as if
     * (Const.isEnableAppData) is resolved when the reading class is compiled, and code in a false
     * branch may be omitted. A class compiled against the old value keeps that value until it is
     * rebuilt.
     */
    public static final boolean isEnableAppData = true;
    public static final boolean isSupportResumeTransfer = true;
    public static final boolean isEnableZenUIApp = true;

    //Notification
    public static final String NOTIF_CHANNEL_ID_SERVICE_LOW = "NOTIF_CHANNEL_ID_SERVICE_LOW";
    /**
     * The value repeats the field name exactly, spelling included. Code that compares or registers
     * the ID sees the string value, so editing the text produces a different ID from any already
     * in use.
     */
    public static final String NOTIF_CHANNEL_ID_SERVICE_HIGHT = "NOTIF_CHANNEL_ID_SERVICE_HIGHT";
    public static final String NOTIF_CHANNEL_ID_SERVICE_DEFAULT = "NOTIF_CHANNEL_ID_SERVICE_DEFAULT";

    /**
     * Holds one-byte protocol codes, mostly as request/response pairs, plus one lone request
     * (CMD_DISABLE_AP) and one shared response (CMD_UNSUPPORTED_COMMAND_RESPONSE). Java bytes
     * range from -128 to 127, so codes above 127 are written either as a negative number or with a
     * (byte) cast that subtracts 256. No two codes in this class share a value. Outside the 16–31
     * and 33–45 request blocks, each response keeps its request's high nibble. For example, 0x40
     * (64) is answered by 0x4F (79), and 0xE0 (-32) by 0xEF (-17).
     */
    public static final class ProtocolCmd {
        /**
         * As unsigned bytes these are 0xB0 (256 - 80 = 176) and 0xBF (256 - 65 = 191).
         */
        public static final byte CMD_END_TRANSFER_REQUEST                           = (byte)-80;
        public static final byte CMD_END_TRANSFER_RESPONSE                          = (byte)-65;

        /**
         * Requests 16 to 31, from this pair through CMD_ALARM_CLOCK_CONTENT, each get response =
         * request - 128. For example, 16 - 128 = -112, which is 0x90 as an unsigned byte: the
         * request 0x10 with its top bit set.
         */
        public static final byte CMD_CONNECT_CONFIRM_REQUEST                        =  16;
        public static final byte CMD_CONNECT_CONFIRM_RESPONSE                       = (byte)-112;

        public static final byte CMD_CONTACTS_COUNT_REQUEST                         =  17;
        public static final byte CMD_CONTACTS_COUNT_RESPONSE                        = (byte)-111;

        public static final byte CMD_CONTACTS_CONTENT_REQUEST                       =  18;
        public static final byte CMD_CONTACTS_CONTENT_RESPONSE                      = (byte)-110;

        public static final byte CMD_CALENDAR_COUNT_REQUEST                         =  19;
        public static final byte CMD_CALENDAR_COUNT_RESPONSE                        = (byte)-109;

        public static final byte CMD_CALENDAR_CONTENT_REQUEST                       =  20;
        public static final byte CMD_CALENDAR_CONTENT_RESPONSE                      = (byte)-108;

        public static final byte CMD_SMS_COUNT_REQUEST                              =  21;
        public static final byte CMD_SMS_COUNT_RESPONSE                             = (byte)-107;

        public static final byte CMD_SMS_CONTENT_REQUEST                            =  22;
        public static final byte CMD_SMS_CONTENT_RESPONSE                           = (byte)-106;

        public static final byte CMD_CALLLOG_COUNT_REQUEST                          =  23;
        public static final byte CMD_CALLLOG_COUNT_RESPONSE                         = (byte)-105;

        public static final byte CMD_CALLLOG_CONTENT_REQUEST                        =  24;
        public static final byte CMD_CALLLOG_CONTENT_RESPONSE                       = (byte)-104;

        public static final byte CMD_FILE_COUNT_REQUEST                             =  25;
        public static final byte CMD_FILE_COUNT_RESPONSE                            = (byte)-103;

        public static final byte CMD_FILE_CONTENT_REQUEST                           =  26;
        public static final byte CMD_FILE_CONTENT_RESPONSE                          = (byte)-102;

        public static final byte CMD_FILE_CONTENT_SIZE_REQUEST                      =  27;
        public static final byte CMD_FILE_CONTENT_SIZE_RESPONSE                     = (byte)-101;

        public static final byte CMD_SETTINGS_COUNT_REQUEST                         =  28;
        public static final byte CMD_SETTINGS_COUNT_RESPONSE                        = (byte)-100;

        public static final byte CMD_SETTINGS_CONTENT_REQUEST                       =  29;
        public static final byte CMD_SETTINGS_CONTENT_RESPONSE                      = (byte)-99;

        public static final byte CMD_ALARM_CLOCK_COUNT_REQUEST                      =  30;
        public static final byte CMD_ALARM_CLOCK_COUNT_RESPONSE                     = (byte)-98;

        public static final byte CMD_ALARM_CLOCK_CONTENT_REQUEST                    =  31;
        public static final byte CMD_ALARM_CLOCK_CONTENT_RESPONSE                   = (byte)-97;

        /**
         * These three pairs, with -30 for CMD_DISABLE_AP and -31/-18 for progress, all lie in 0xE0
         * to 0xEF: -32 is 0xE0, -17 is 0xEF, -29 is 0xE3, -19 is 0xED, -28 is 0xE4 and -20 is
         * 0xEC.
         */
        public static final byte CMD_BACKUP_FAIL_REQUEST                            = (byte)-32;
        public static final byte CMD_BACKUP_FAIL_RESPONSE                           = (byte)-17;


        public static final byte CMD_CHECK_ALL_PERMISSION_REQUEST = (byte)-29;
        public static final byte CMD_CHECK_ALL_PERMISSION_RESPONSE = (byte)-19;

        public static final byte CMD_NOTIFY_TARGET_ALL_PERMISSION_DLG_REQUEST = (byte)-28;
        public static final byte CMD_NOTIFY_TARGET_ALL_PERMISSION_DLG_RESPONSE = (byte)-20;

        /**
         * Requests 33 to 45 get response = request - 160, so 0x2N is answered by 0x8N. For
         * example, 40 - 160 = -120, which is 0x88. The 33 to 39 pairs further down follow the same
         * rule, for example 33 - 160 = -127 (0x81).
         */
        public static final byte CMD_BOOKMARK_COUNT_REQUEST                         =  40;
        public static final byte CMD_BOOKMARK_COUNT_RESPONSE                        = (byte)-120;

        public static final byte CMD_BOOKMARK_CONTENT_REQUEST                       =  41;
        public static final byte CMD_BOOKMARK_CONTENT_RESPONSE                      = (byte)-119;

        public static final byte CMD_SHOW_TASK_ERROR_REQUEST                        =  42;
        public static final byte CMD_SHOW_TASK_ERROR_RESPONSE                       = (byte)-118;

        public static final byte CMD_RESTORE_APP_DATA_REQUEST                    =  43;
        public static final byte CMD_RESTORE_APP_DATA_RESPONSE                   = (byte)-117;

        public static final byte CMD_INQUIRE_APP_DATA_STATUS_REQUEST                      =  44;
        public static final byte CMD_INQUIRE_APP_DATA_STATUS_RESPONSE                     = (byte)-116;

        public static final byte CMD_FILE_END_REQUEST                                       =  45;
        public static final byte CMD_FILE_END_RESPONSE                                      = (byte)-115;

        /**
         * -128 is Byte.MIN_VALUE, 0x80 unsigned. Its response, -113, is 0x8F.
         */
        public static final byte CMD_STORAGE_END_REQUEST                                    = (byte)-128;
        public static final byte CMD_STORAGE_END_RESPONSE                                   = (byte)-113;

        /**
         * -48 is 0xD0 and -33 is 0xDF. CMD_ONE_APP_TRANSFERRED below uses the neighbouring 0xC0
         * (-64) and 0xCF (-49).
         */
        public static final byte CMD_ONE_APPDATA_TRANSFERRED_REQUEST                        = (byte)-48;
        public static final byte CMD_ONE_APPDATA_TRANSFERRED_RESPONSE                       = (byte)-33;

        public static final byte CMD_MMS_COUNT_REQUEST                                      = (byte)38;
        public static final byte CMD_MMS_COUNT_RESPONSE                                     = (byte)-122;

        public static final byte CMD_MMS_CONTENT_REQUEST                                    = (byte)39;
        public static final byte CMD_MMS_CONTENT_RESPONSE                                   = (byte)-121;

        public static final byte CMD_INQUIRE_APK_INSTALL_STATUS_REQUEST                     = (byte)37;
        public static final byte CMD_INQUIRE_APK_INSTALL_STATUS_RESPONSE                    = (byte)-123;


        public static final byte CMD_INQUIRE_TUNNEL_APP_RESTORE_STATUS_REQUEST              = (byte)36;
        public static final byte CMD_INQUIRE_TUNNEL_APP_RESTORE_STATUS_RESPONSE             = (byte)-124;

        public static final byte CMD_RESTORE_TUNNEL_APP_REQUEST                             = (byte)35;
        public static final byte CMD_RESTORE_TUNNEL_APP_RESPONSE                            = (byte)-125;

        public static final byte CMD_GET_TUNNEL_APP_REQUEST                                 = (byte)34;
        public static final byte CMD_GET_TUNNEL_APP_RESPONSE                                = (byte)-126;

        public static final byte CMD_GENERAL_FILE_REQUEST                                   = (byte)33;
        public static final byte CMD_GENERAL_FILE_RESPONSE                                  = (byte)-127;

        /**
         * This pair does not follow the 33–45 rule: 32 - 160 would give -128, which
         * CMD_STORAGE_END_REQUEST already holds. Its response, 47 (0x2F), keeps the request's 0x2
         * high nibble instead.
         */
        public static final byte CMD_HEART_BEAT_REQUEST                                     = (byte)32;
        public static final byte CMD_HEART_BEAT_RESPONSE                                    = (byte)47;

        public static final byte CMD_ONE_APP_TRANSFERRED_REQUEST                            = (byte)-64;
        public static final byte CMD_ONE_APP_TRANSFERRED_RESPONSE                           = (byte)-49;

        public static final byte CMD_PROGRESS_AND_LEFTTIME_REQUEST                          = (byte)-31;
        public static final byte CMD_PROGRESS_AND_LEFTTIME_RESPONSE                         = (byte)-18;

        /**
         * No matching response constant exists for this code. -30 is 0xE2, which sits between the
         * 0xE1 and 0xE3 requests.
         */
        public static final byte CMD_DISABLE_AP                                                            = (byte)-30;

        /**
         * From here the pairs use positive bytes that keep the high nibble: 64/79 is 0x40/0x4F,
         * 65/78 is 0x41/0x4E, 80/95 is 0x50/0x5F, 96/111 is 0x60/0x6F and 112/127 is 0x70/0x7F.
         */
        public static final byte CMD_FREE_DISK_SIZE_REQUEST                                 = (byte)64;
        public static final byte CMD_FREE_DISK_SIZE_RESPONSE                                = (byte)79;

        public static final byte CMD_MEDIA_FILE_LIST_REQUEST                                = (byte)65;
        public static final byte CMD_MEDIA_FILE_LIST_RESPONSE                               = (byte)78;

        public static final byte CMD_NOTIFY_DO_TRANSFER_REQUEST                             = (byte)80;
        public static final byte CMD_NOTIFY_DO_TRANSFER_RESPONSE                            = (byte)95;

        public static final byte CMD_NOTIFY_RETRY_REQUEST                                   = (byte) 96;
        public static final byte CMD_NOTIFY_RETRY_RESPONSE                                  = (byte) 111;

        /**
         * The narrowing cast wraps values above 127: 160 - 256 = -96 (0xA0) and 175 - 256 = -81
         * (0xAF). A comparison with a byte read from the wire must use these negative values.
         */
        public static final byte CMD_START_TRANSFER_REQUEST                                 = (byte) 160;
        public static final byte CMD_START_TRANSFER_RESPONSE                                = (byte) 175;

        /**
         * These wrap the same way: 177 - 256 = -79 (0xB1) and 190 - 256 = -66 (0xBE).
         */
        public static final byte CMD_ALL_END_TRANSFER_REQUEST                               = (byte) 177;
        public static final byte CMD_ALL_END_TRANSFER_RESPONSE                              = (byte) 190;

        public static final byte CMD_DO_NEXT_TASK_REQUEST                                   = (byte) 112;
        public static final byte CMD_DO_NEXT_TASK_RESPONSE                                  = (byte) 127;


        /**
         * 0xff casts to -1. An int from InputStream.read() that equals 255 matches this only after
         * a (byte) cast, and read()'s own -1 means end of stream, not this code.
         */
        public static final byte CMD_UNSUPPORTED_COMMAND_RESPONSE                           = (byte) 0xff;
    }

    /**
     * Three consecutive byte tags, 17 to 19. The same numbers also occur as command bytes in
     * ProtocolCmd, so the value alone does not tell a data tag from a command.
     */
    public static final class DataCategory {
        public static final byte JSON = (byte)17;
        public static final byte JSON_ARRAY = (byte)18;
        public static final byte BIN = (byte)19;
    }

    /**
     * Five application package identifiers, kept as exact literal strings. String.equals
     * comparisons against them are case-sensitive.
     */
    public static final class ZenUIPackageName {
        public static final String ASUS_CLOCK       = "com.teltario.deskclock";
        public static final String ASUS_WEATHER     = "com.teltario.weathertime";
        public static final String ASUS_LAUNCHER    = "com.teltario.launcher";
        public static final String GAME_GENIE       = "com.teltario.gamewidget";
        public static final String TENCENT_ROG_WEATHER    = "com.tencent.rog.weathertime";
    }

    /**
     * Four tag strings whose values spell out their field names in mixed case.
     */
    public static final class DropBoxEventTag {
        public static final String BUILD_CONNECTION_SUCCEEDED_NEW_DEVICE = "BuildConnectionSucceeded_New_Device";
        public static final String BUILD_CONNECTION_SUCCEEDED_OLD_DEVICE = "BuildConnectionSucceeded_Old_Device";
        public static final String TRANSFER_FAILED_NEW_DEVICE = "TransferFailed_New_Device";
        public static final String TRANSFER_SUCCEEDED_NEW_DEVICE = "TransferSucceeded_New_Device";
    }

    /**
     * The result codes are 1 to 5 and 8. Zero is not defined, so a zeroed byte never reads as
     * SUCCESS.
     */
    public static final class ProtocolResult {
        public static final byte SUCCESS = 1;
        public static final byte WRITE_FAIL = 2;
        public static final byte MEMORY_FULL = 3;
        public static final byte CRASH_ERROR = 4;
        public static final byte OTHER_ERROR = 5;
        public static final byte DISCONNECTED = 8;
    }

    /**
     * The statuses are numbered 0 to 6 without gaps. UNKNOWN is 0, so an int field left at its
     * Java default reads as UNKNOWN.
     */
    public static final class TransferringStatus {
        public static final int UNKNOWN = 0;
        public static final int WAITING_DELIVERY = 1;
        public static final int SENDING = 2;
        public static final int WAITING_RECEIVE = 3;
        public static final int RECEIVING = 4;
        public static final int RESTORING = 5;
        public static final int RESTORED = 6;
    }

    /**
     * Here SUCCESS is 0 and UNKNOWN is -1, so an int left at its default 0 equals SUCCESS. The
     * numbering also differs from TaskResult: MEMORY_FULL is 2 here, while SPACE_NO_ENOUGH is 3
     * there, and GOOGLE_BACKUP_IS_RUNNING is 3 here but 4 there. A value cannot be passed between
     * the two classes unchanged.
     */
    public static final class ErrorCode {
        public static final int UNKNOWN = -1;
        public static final int SUCCESS = 0;
        public static final int FAIL = 1;
        public static final int MEMORY_FULL = 2;
        public static final int GOOGLE_BACKUP_IS_RUNNING = 3;

        public static final int INSTALL_FAILED_INCOMPATIBLE = 4;
    }

    /**
     * Four kinds, numbered 0 to 3 without gaps.
     */
    public static final class AssociateType {
        public static final int BASE_APK = 0;
        public static final int OBB = 1;
        public static final int SPLIT_APK = 2;
        public static final int EXTRA_DATA = 3;
    }

    /**
     * These are plain strings, not class references. Renaming an activity class does not update
     * them, and the compiler cannot catch a mismatch.
     */
    public static final class ActivityName {
        public static final String CONNECT_XIAOMI = "ConnectXiaomiActivity";
        public static final String NEARBY_DISCOVERY = "NearbyDeviceDiscoveryActivity";
        public static final String SCAN_QR_CODE = "ScanQRCodeActivity";
        public static final String CONNECTED = "ConnectedActivity";
        public static final String SELECT_MODULE = "ChooseContentTypeActivity";
        public static final String CONNECT_AND_PAIR = "ConnectAndPairActivity";
        public static final String MANUAL_CONNECT = "ManualConnectActivity";
        public static final String START_AP = "StartTargetActivity";
        public static final String TRANSFER = "TransmissionActivity";
        public static final String CONNECT_TO_OLD_DEVICE = "ConnectToOldDeviceActivity";
        public static final String NON_SUPPORTEDINFO_ACTIVITY = "NonSupportedInfoActivity";
        public static final String SELECT_MODULE_APPLICATION = "ChooseApplicationActivity";
        public static final String SELECT_MODULE_STORAGE = "ChooseStorageDataActivity";
        public static final String SELECT_SYSTEM_SETTINGS = "ChooseSystemSettingsActivity";
        public static final String TRANSFER_APPLICATION = "TransmissionAppActivity";
        public static final String TRANSFER_SETTINGS = "TransmissionSettingsActivity";
        public static final String TRANSFER_FILES = "TransmissionFileActivity";
    }

    /**
     * Each constant's ordinal() is its position in this list. Inserting a constant anywhere but
     * the end shifts the ordinal of every later constant, while name() and valueOf() stay tied to
     * the spelled names.
     */
    public enum HANDLER_MSG {
        MSG_TURN_ON_WIFI,
        MSG_TURN_ON_WIFI_SUCCESS,
        MSG_TURN_ON_WIFI_FAIL,
        MSG_TURN_ON_WIFI_WITH_SETTINGS_PANELS,
        MSG_TURN_ON_WIFI_WITH_SETTINGS_PANELS_CALLBACK,


        MSG_NETWORK_CONNECTED,
        MSG_NETWORK_DISCONNECTED,
        MSG_CREATE_AP_SUCCESS,
        MSG_CREATE_AP_CB_SUCCESS,
        MSG_CREATE_AP_FAIL,
        MSG_CONNECT_AP_SUCCESS,
        MSG_CONNECT_AP_FAIL,
        MSG_CONNECT_AP_TIMEOUT,
        MSG_SCAN_RESULT,
        MSG_SCAN_TIMEOUT,

        MSG_CLIENT_CONNECTED,

        MSG_PARING_SUCESS,

        MSG_CONNECT_REFUSE,

        MSG_CALL_BACK_TCP_PORT,


        MSG_GET_REMOTE_FREE_DISK_SIZE,

        MSG_REMOVE_NO_SUPPORT_MODULE,

        MSG_PREPARE_ALL_MODULE_DONE,

        MSG_PREPARE_DB_AND_FILES,
        MSG_PREPARE_DB_DONE,
        MSG_PREPARE_CATEGORY_FILES_DONE,
        MSG_PREPARE_3THAPP_DONE,
        MSG_PREPARE_WHOLE_STORAGE_DONE,
        MSG_PREPARE_TARGET_FILE_LIST_DONE,
        MSG_CHECK_TARGET_FILE_LIST_DONE,
        MSG_PREPARE_ZUI_APP,
        MSG_PREPARE_ZUI_APP_DONE,
        MSG_PREPARE_SETTINGS_DONE,

        MSG_SHOW_CHOOSE_CHILD_PAGE,
        MSG_UPDATE_CHOSE_DATA_STATUS,

        MSG_DO_TRANSFER,
        MSG_RESUME_TRANSFER,
        MSG_RETRY_FAILED_MODULE,
        MSG_RW_END,
        MSG_COUNT_PERCENT,
        MSG_CONTENT_SIZE,
        MSG_CONTENT_SIZE_PROGRESS,


        MSG_RW_COMPLETED_ONE_ITEM,
        MSG_RW_COMPLETED_ONE_MODULE,
        MSG_TASK_END_START_NEXT_TASK,

        MSG_TASK_STATUS,
        MSG_APK_INSTALL_STATUS,


        MSG_DEVICE_CONNECTED,
        MSG_DEVICE_DISCONNECT,

        MSG_ACCEPT_TIMEOUT,

        MSG_HEART_BEAT_TIME_OUT,

        MSG_SHOW_SUCCESS_PAGE,
        MSG_SHOW_ERROR_PAGE,

        MSG_SHOW_SWITCH_AP_DLG,
        MSG_SHOW_SET_AP_MANUAL_DLG,

        MSG_SHOW_LOADING,

        MSG_SHOW_OPEN_GPS_DLG,
        MSG_SHOW_TURNOFF_HOTSPOT_DLG,

        MSG_ADD_ONE_TUNNEL_APP,
        MSG_UPDATE_TUNNEL_APP_STATUS,


        MSG_ACTIVITY_STATUS,

        MSG_STATUS_PROGRESS,

        MSG_RESCAN_QRCODE,

        MSG_TOTAL_PROGRESS_AND_LEFT_TIME,

        MSG_TASK_START,

        MSG_ENABLE_AP,
        MSG_DISABLE_AP,

        MSG_ALL_APPS_INSTALL_STATUS,


        MSG_START_BACKUP_APPDATA,
        MSG_BACKUP_APPDATA_PROGRESS,
        MSG_BACUP_APPDATA_FINISH,

        MSG_START_RESTORE_APPDATA,
        MSG_RESTORE_APPDATA_PROGRESS,
        MSG_RESTORE_APPDATA_FINISH,
        MSG_HAS_APP_DATA,

        MSG_BUILD_MODULE_INFO_MAP_DONE,

        //Nearby Discovery
        MSG_NEARBY_DEVICE_FOUND,
        MSG_NEARBY_TIME_OUT_10S,

        MSG_SET_ZEN_UI_APP_TASK_STATUS,

        MSG_CHECK_ALL_TASK_STATUS,

        MSG_FAILED_TO_FOUND_HOTSPOT,

        MSG_SHOW_SCAN_QRCODE,

        MSG_TUNNEL_PROGRESS,

        MSG_FILE_TRANSFER_CLIENT_CONNECTED,
        MSG_ONE_FILE_TRANSFERRED,
        MSG_ONE_APP_TRANSFERRED,
        MSG_APP_DATA_ARRIVED,

        MSG_ONE_FILE_PROGRESS,
        MSG_DB_TRANSFER_DONE,
        MSG_ALL_TRANSFER_DONE,

        MSG_CHECK_HOTSPOT_SCAN_STATUS,
        MSG_RESTORE_APP_STATUS,
        MSG_CHECK_TARGET_ALL_PERMISSION,

        /**
         * This is the last constant and has no trailing comma. A new constant appended after it
         * needs a comma added here.
         */
        MSG_SHOW_APP_DETAIL
    }

    /**
     * There are 22 constants, with ordinals 0 to 21 in declaration order. The enum declares no
     * numeric values of its own.
     */
    public enum RequestCode {
        CONNECT_XIAOMI,
        NEARBY_DISCOVERY,
        SCAN_QR_CODE,
        SCAN_AP,
        CONNECT_AND_PAIR,
        MANUAL_CONNECT,
        MANUAL_CONNECT_CTA_NO_OR_CAMERA_PERM_NO,
        CHOOSE_CONTENT_MODULE,
        CHOOSE_APPLICATION,
        CHOOSE_STORAGE_DATA,
        CHOOSE_SYSTEM_SETTINGS,
        START_TARGET,
        CONNECT_TO_OLD_DEVICE,
        CONNECTED,
        TRANSFER,
        WRITE_SETTINGS,
        GPS_SETTINGS,
        PERMISSION_REQUEST,
        NON_SUPPORTED_INFO,
        TURN_ON_WIFI_SETTINGS,
        VPN_SETTINGS,
        CAMERA_PERM
    }

    /**
     * There are 13 constants, with ordinals 0 to 12. UNKNOWN is last, so adding a constant after
     * it changes UNKNOWN's position relative to the others.
     */
    public enum ResultCode {
        BACK,
        EXIT,
        ENTER_BACKGROUND,
        RETRY,
        RESUME_TRANSFER,
        NETWORK_DISCONNECTED,
        DEVICE_DISCONNECTED,
        SCAN_QRCODE_SUCCESS,
        PAIRING_SUCCESS,
        MANUAL_CONNECT,
        TRANSFER_INTERRUPT,
        SCAN_WITH_QRCODE,
        UNKNOWN
    }

    /**
     * Codes 0 to 4 without gaps, with SUCCESS at 0. They do not line up with ErrorCode's numbering
     * beyond 0 and 1.
     */
    public static final class TaskResult {
        public static final int SUCCESS = 0;
        public static final int ERROR = 1;
        public static final int FAILED_NO_PERMISSION = 2;
        public static final int SPACE_NO_ENOUGH = 3;
        public static final int GOOGLE_BACKUP_IS_RUNNING = 4;
    }

    /**
     * UNKNOWN is 0, so an int left at its default reads as UNKNOWN.
     */
    public static final class ExitCode {
        public static final int UNKNOWN = 0;
        public static final int USER_CONFIRM_EXIT = 1;
        public static final int INTERRUPT = 2;
    }

    /**
     * Several values differ from their field names. The string value is what equals() compares,
     * not the name.
     */
    public static final class WorkingStatus {
        public static final String UNKNOWN = "UNKNOWN";
        public static final String CRATING_AP = "CRATING_AP";
        public static final String CONNECTING_AP = "CONNECTING_AP";
        public static final String WAITING_CONNECTION = "WAITING_CONNECTION";
        public static final String PAIRING = "PAIRING";
        public static final String PAIRING_FAIL = "PAIRING_FAIL";
        public static final String PAIRING_SUCCESS = "PAIRING_SUCCESS";
        /**
         * The value "DOING", like TRANSFER_SUCCESS, TRANSFER_FAIL and TRANSFER_STOP below, is the
         * same text as the matching TRANSFER_STATUS field. A status stored under one class
         * therefore equals the other class's field.
         */
        public static final String TRANSFERRING = "DOING";
        public static final String CONNECT_AP_FAIL = "CONNECT_AP_FAIL";
        public static final String CONNECTION_DISCONNECT = "CONNECTION_DISCONNECT";
        public static final String TRANSFER_SUCCESS = "DONE_SUCCESS";
        public static final String TRANSFER_FAIL = "DONE_FAIL";
        public static final String TRANSFER_STOP = "DONE_STOP";
    }

    /**
     * BACKING_UP and RESTORING here are the same text as AppDataBackupStatus.BACKING_UP and
     * AppDataRestoreStatus.RESTORING, so equals() matches across those classes too.
     */
    public static final class TRANSFER_STATUS {
        public static final String NOT_RUN = "NOT_RUN";
        public static final String DOING = "DOING";
        public static final String DONE_SUCCESS = "DONE_SUCCESS";
        public static final String DONE_FAIL = "DONE_FAIL";
        public static final String DONE_STOP = "DONE_STOP";

        public static final String BACKING_UP = "BACKING_UP";
        public static final String RESTORING = "RESTORING";
    }

    /**
     * WAITING has the same text here, in ApkInstallStatus and in AppDataRestoreStatus. A bare
     * "WAITING" string therefore cannot show which of the three sets it came from.
     */
    public static final class AppDataBackupStatus {
        public static final String BACKING_UP = "BACKING_UP";
        public static final String BACKUP_SUCCESS = "BACKUP_SUCCESS";
        public static final String NO_DATA_TO_BACKUP = "NO_DATA_TO_BACKUP";
        public static final String WAITING = "WAITING";

    }

    public static final class ApkInstallStatus {
        public static final String WAITING = "WAITING";
        public static final String INSTALLING = "INSTALLING";
        public static final String INSTALLED = "INSTALLED";
        /**
         * The value is "INSTALL_FAIL", not the field name "FAIL". Stored statuses compare against
         * this longer text.
         */
        public static final String FAIL = "INSTALL_FAIL";
    }

    public static final class AppDataRestoreStatus {
        public static final String WAITING = "WAITING";
        public static final String RESTORING = "RESTORING";
        public static final String SUCCESS = "SUCCESS";
        public static final String FAILURE = "FAILURE";
        public static final String NO_DATA_TO_RESTORE = "NO_DATA_TO_RESTORE";
    }
    /**
     * Thirteen file names, each ending in ".temp". They are bare names with no directory part.
     */
    public static final class CacheFileName {
        public static final String TRANSFERRED_APP_SIZE_FILE = "transferred_app_size.temp";
        public static final String TRANSFERRED_SIZE_FILE = "transferred_size.temp";
        public static final String APK_INSTALL_STATUS_FILE = "apkInstallStatus.temp";
        public static final String MODULE_INFO_FILE = "moduleInfo.temp";
        public static final String SELECTED_MODULE_INFO_FILE = "selected_moduleInfo.temp";
        public static final String TRANSFER_STATUS_FILE = "transferStatus.temp";
        public static final String ALL_MODULE_INFO = "all_module_info.temp";
        public static final String OTHER_TEMP_FILE = "tempInfo.temp";
        public static final String REMOTE_DEVICE_INFO_FILE = "remote_device_info.temp";
        /**
         * This file name differs from CacheFileKey.TRANSFER_RECORD only by the ".temp" suffix, so
         * the two strings are not equal.
         */
        public static final String TRANSFER_RECORD = "transfer_record.temp";
        public static final String EXIT_STATUS = "exit_status.temp";
        public static final String APP_SORT_RULE_FILE = "app_sort_rule.temp";
        public static final String CTA_CAMERA = "cta_camera.temp";
    }

    /**
     * Eleven keys in lower snake case. None has the ".temp" suffix used by the names in
     * CacheFileName.
     */
    public static final class CacheFileKey {
        public static final String DEVICE_INFO = "device_info";
        public static final String MODULE_INFO = "module_info";
        public static final String ACTIVITY_STATUS_TRANSFER = "status_transfer";
        public static final String LAST_AP_NAME = "last_ap_name";
        public static final String LAST_AP_INFO = "last_ap_info";
        public static final String APK_INSTALL_STATUS = "apk_install_status";
        public static final String TRANSFERRED_SIZE = "transferred_size";
        public static final String IS_EXIT_FROM_TRANSFER_ACTIVITY = "is_exit_from_transfer_activity";
        public static final String TRANSFER_RECORD = "transfer_record";
        public static final String APP_SORT_RULE = "app_sort_rule";
        public static final String IS_AGREE = "is_agree";
    }

    /**
     * Three sort rules, numbered 0 to 2. APP_NAME is at 0, the Java default for an int.
     */
    public static final class AppSortRule {
        public static final int APP_NAME = 0;
        public static final int APP_USAGE = 1;
        public static final int APP_SIZE = 2;
    }

    /**
     * Modes are numbered 0 to 3. UNKNOWN is 0, so an unset int field reads as UNKNOWN.
     */
    public static final class WorkingMode {
        public static final int UNKNOWN = 0;
        public static final int TARGET = 1;
        public static final int SOURCE = 2;
        public static final int RESTORE_APP = 3;
    }

    public static final class AppTheme {
        public static final int LIGHT = 0;
        public static final int DARK = 1;
    }

    /**
     * Numbering starts at 1, so an int left at 0 matches neither mode.
     */
    public static final class ConnectionMode {
        public static final int WIFI_HOTSPOT = 1;
        public static final int USB_OTG = 2;
    }

    public static final class OOBE_TYPE {
        public static final int WW = 0;
        public static final int CN = 1;
    }

    /**
     * Values 0 to 15 form one block with no gaps. MAX_BASE_CONTENT, at 16, is one past its end, so
     * a loop i < MAX_BASE_CONTENT visits exactly those 16 values. Every later value (21 to 23, 99,
     * 999, 8888, 8889, 9999 and -1) falls outside such a loop.
     */
    public final static class ContentType {
        public static final int CONTACTS = 0;
        public static final int CALL_LOG = 1;
        public static final int CALENDAR = 2;
        public static final int SMS = 3;
        public static final int BROWSER_BOOK_MARK = 4;
        public static final int PHOTO = 5;
        public static final int VIDEO = 6;
        public static final int MUSIC = 7;
        public static final int SOUND_RECORDING = 8;
        public static final int DOCUMENT = 9;
        public static final int COMPRESSED = 10;
        public static final int INSTALL_PACKAGE = 11;
        public static final int WHOLE_STORAGE = 12;
        public static final int APPLICATION = 13;   // Consisted of app data and the app
        public static final int OTHER_CATEGORY_FILES = 14;
        public static final int APP_DATA = 15;
        /**
         * 16 = 15 + 1, the count of the base block that starts at CONTACTS = 0. A new base type
         * placed at 16 would need this raised to 17 to stay one past the end.
         */
        public static final int MAX_BASE_CONTENT = 16;

        public static final int SETTINGS = 21;
        public static final int MMS = 22;
        public static final int ALARM_CLOCK = 23;

        public static final int TUNNEL_APP = 99;

        public static final int ASUS_ZEN_UI_APP = 999;

        public static final int STORAGE_DATA = 8888;
        public static final int SYSTEM_SETTINGS = 8889;
        public static final int SELECT_ALL = 9999;

        public static final int UNKNOWN = -1;
    }

    /**
     * Five causes, numbered 0 to 4 without gaps.
     */
    public final static class AppHideCause {
        public static final int OLD_VERSION = 0;              // Same app but old version
        public static final int DUPLICATE_APP = 1;            // Same app but another path or package
        public static final int BLACK_LIST_APP = 2;          // System or preloaded or other app which need not transfer
        public static final int ARCHIVED_APP_ON_SOURCE = 3;  // App installed but archived on source
        public static final int ARCHIVED_APP_ON_TARGET = 4;  // App installed but archived on target
    }

    /**
     * The source screens use the "S_" prefix, the OOBE_TARGET_ screens "O_T_" and the TARGET_
     * screens "T_". Each TARGET_ value matches its OOBE_TARGET_ counterpart once that prefix is
     * swapped.
     */
    public static final class TrackViewScreen {
        public static final String SOURCE_CONNECTED = "S_Connected";
        public static final String SOURCE_SELECT_CONTENT = "S_SelectContent";
        public static final String SOURCE_SELECT_FILES = "S_SelectDocumentList";
        /**
         * The value, "S_SelectingZenUIDataList", differs from what the field name describes.
         * Anything matching on the string sees that value.
         */
        public static final String SOURCE_SELECT_SYSTEM_SETTINGS = "S_SelectingZenUIDataList";
        public static final String SOURCE_TRANSFER_APP_LIST = "S_TransferAppList";
        public static final String SOURCE_SENDING_CONTENT = "S_SendingContent";
        public static final String SOURCE_DELIVERY_COMPLETED = "S_DeliveryCompleted";
        public static final String SOURCE_TRANSFER_FILE_LIST = "S_TransferOtherFilesList";
        public static final String SOURCE_TRANSFER_ZENUI_LIST = "S_TransferZenUIDataList";
        public static final String SOURCE_SEND_ZENUI_LIST = "S_SendingZenUIData";
        public static final String SOURCE_SEND_FILE_LIST = "S_SendingOtherFiles";
        public static final String SOURCE_SELECT_APPS = "S_SelectApps";
        public static final String SOURCE_GUIDE = "S_Guide";
        public static final String SOURCE_SCAN_QR = "S_ScanQR";
        public static final String SOURCE_INPUT_WIFI = "S_InputWifi";
        public static final String SOURCE_PAIR_FAILED = "S_PairFailed";
        public static final String SOURCE_AUTOCONN_WAITING = "S_AutoConn_Waiting";


        public static final String OOBE_TARGET_QR = "O_T_QR";
        public static final String OOBE_TARGET_GUIDE = "O_T_Guide";
        public static final String OOBE_TARGET_CONNECTED = "O_T_Connected";
        public static final String OOBE_TARGET_RECEIVING= "O_T_ReceivingContent";
        public static final String OOBE_TARGET_INSTALLING = "O_T_Installing";
        public static final String OOBE_TARGET_TRANSFER_COMPLETED = "O_T_TransferCompleted";
        public static final String OOBE_TARGET_TRANSFER_STOPPED = "O_T_TransferStopped";
        public static final String OOBE_TARGET_TRANSFER_APP_LIST = "O_T_TransferAppList";
        public static final String OOBE_TARGET_TRANSFER_FILE_LIST = "O_T_TransferDocumentList";
        public static final String OOBE_TARGET_TRANSFER_ZENUI_LIST = "O_T_TransferZenUIDataList";
        public static final String OOBE_TARGET_RECEIVING_ZENUI_LIST = "O_T_ReceivingZenUIDataList";
        public static final String OOBE_TARGET_RECEIVING_FILE_LIST = "O_T_ReceivingDocumentList";
        public static final String OOBE_DOWNLOAD_DT = "O_T_DownloadDT";
        public static final String OOBE_AUTOCONN_WAITING = "O_T_AutoConn_Waiting";

        /**
         * These mirror the OOBE_TARGET_ entries above with "T_" in place of "O_T_". For example,
         * OOBE_TARGET_QR is "O_T_QR" and TARGET_QR is "T_QR".
         */
        public static final String TARGET_QR = "T_QR";
        public static final String TARGET_GUIDE = "T_Guide";
        public static final String TARGET_CONNECTED = "T_Connected";
        public static final String TARGET_RECEIVING= "T_ReceivingContent";
        public static final String TARGET_INSTALLING = "T_Installing";
        public static final String TARGET_TRANSFER_COMPLETED = "T_TransferCompleted";
        public static final String TARGET_TRANSFER_APP_LIST = "T_TransferAppList";
        public static final String TARGET_TRANSFER_FILE_LIST = "T_TransferDocumentList";
        public static final String TARGET_TRANSFER_ZENUI_LIST = "T_TransferZenUIDataList";

        public static final String TARGET_RECEIVING_ZENUI_LIST = "T_ReceivingZenUIDataList";
        public static final String TARGET_RECEIVING_FILE_LIST = "T_ReceivingDocumentList";

        public static final String TARGET_TRANSFER_STOPPED = "T_TransferStopped";
        public static final String DOWNLOAD_DT = "T_DownloadDT";
        public static final String AUTOCONN_WAITING = "T_AutoConn_Waiting";

    }

    /**
     * Seven event names, all starting with "Evt_".
     */
    public static final class TrackEvent {
        public static final String BTN_CLICK = "Evt_BtnClick";
        public static final String EVT_TRANSFER_INFO = "Evt_TransferInfo";
        public static final String MOVE_CONTENT_COUNT = "Evt_MoveContentCount";
        public static final String MOVE_CONTENT_SIZE = "Evt_MoveContentSize";
        public static final String NEW_DEVICE_INFO = "Evt_NewDeviceInfo";
        public static final String OLD_DEVICE_INFO = "Evt_OldDeviceInfo";
        public static final String SELECT_CONTENT_INFO = "Evt_SelectContentInfo";
    }

    /**
     * The O_-prefixed entries pair with unprefixed ones whose value differs only by the leading
     * "O_". For example, O_FINISH_DEVICE is "O_Finished_Device" and FINISH_DEVICE is
     * "Finished_Device".
     */
    public static final class TrackEventCategory {
        public static final String TRANSFERRING = "Transferring";
        public static final String TRANSFER_COMPLETED = "TransferCompleted";
        public static final String TRANSFER_STOPPED = "TransferStopped";

        public static final String SELECT_CONTENT = "SelectContent";
        public static final String SELECT_FILES = "SelectFiles";
        public static final String SELECT_ZENUI_DATA = "SelectZenUIData";
        public static final String SELECT_OTHER_FILES = "SelectOtherFiles";
        public static final String SELECT_APPS = "SelectApps";


        public static final String O_TRANSFERRED_OLD_MODEL = "O_Transferred_Old_Model";
        public static final String O_TRANSFERRED_NEW_MODEL = "O_Transferred_New_Model";
        public static final String TRANSFERRED_OLD_MODEL = "Transferred_Old_Model";
        public static final String TRANSFERRED_NEW_MODEL = "Transferred_New_Model";

        public static final String DIALOGUE_STOP_TRANSFER = "Dialogue_StopTransfer";
        public static final String DIALOGUE_DISCONNECT = "Dialogue_Disconnect";
        public static final String DIALOGUE_RESET_HOTSPOT = "Dialogue_ResetHotSpot";
        public static final String DIALOGUE_RT_PERMISSION = "Dialogue_RTPermission";

        public static final String RECEIVE_CONTENT = "ReceiveContent";
        public static final String SENDING_CONTENT = "SendingContent";
        public static final String MOVE_CONTENT = "MoveContent";

        public static final String DIALOGUE_OPEN_HOTSPOT = "Dialogue_OpenHotSpot";
        public static final String NOT_CONNECTED_DEVICE = "Not_Connected_Device";
        public static final String CONNECTION_GUIDE = "ConnectionGuide";
        public static final String BUILD_CONNECTION = "BuildConnection";

        public static final String UNFINISH_DEVICE = "Unfinished_Device";
        public static final String FINISH_DEVICE = "Finished_Device";
        public static final String DELIVERY_COMPLETED = "DeliveryCompleted";

        public static final String DIALOGUE_MODIFY_SETTINGS = "Dialogue_ModifySettings";
        public static final String DIALOGUE_UPDATE_VERSION = "Dialogue_UpdateVersion";

        public static final String ACTION_BAR= "ActionBar";
        public static final String DLG_APP_SORING = "Dialogue_AppSorting";
        public static final String USER_OLD_MODEL_NAME = "User_OldModelName";
        public static final String USER_NEW_MODEL_NAME = "User_NewModelName";
        public static final String USER_OLD_APP_VERSION = "User_OldAppVersion";
        public static final String USER_NEW_APP_VERSION = "User_NewAppVersion";
        public static final String USER_OLD_ANDROID_VERSION = "User_OldAndroidVersion";
        public static final String USER_NEW_ANDROID_VERSION = "User_NewAndroidVersion";

        public static final String O_FINISH_DEVICE = "O_Finished_Device";
        public static final String O_NOT_CONNECTED_DEVICE = "O_Not_Connected_Device";

        public static final String O_UNFINISH_DEVICE = "O_Unfinished_Device";
        public static final String O_NAVIGATION_BAR = "O_NavBar";
        public static final String NOTIFICATION = "Notification";

    }


    /**
     * Button actions start with "BtnClick_", and dialog answers come in pairs ending "_Y" and
     * "_N". The item and size selections start with "Select_", and checked items start with
     * "Checked_".
     */
    public final static class TrackEventAction {

        //General
        public static final String CLICK_EXIT = "BtnClick_Exit";
        public static final String CLICK_DONE = "BtnClick_Done";
        public static final String CLICK_CANCEL = "BtnClick_Cancel";
        public static final String CLICK_INSTALL = "BtnClick_TapToInstall";

        //Guide
        public static final String CLICK_SCAN_QR = "BtnClick_ScanQR";
        public static final String CLICK_CONNECT_MANUALLY = "BtnClick_ConnectManually";
        public static final String CLICK_BACKGROUND = "BtnClick_NB_Background";
        public static final String CLICK_NB_BACK = "BtnClick_NB_Back";


        //Scan QR
        public static final String CLICK_AB_BACK = "BtnClick_AB_Back";

        // Connected
        public static final String CLICK_SELECT_ALL  = "BtnClick_SelectAll";
        public static final String CLICK_WHOLE_STORAGE  = "BtnClick_WholeStorage";
        public static final String CLICK_OPEN_FILE_LIST  = "BtnClick_OpenOtherFileList";
        public static final String CLICK_CONNECTED  = "BtnClick_GoToContentList";

        //Select Apps
        public static final String CLICK_SEND  = "BtnClick_Send";
        public static final String CLICK_APP_SORTING  = "BtnClick_AppSorting";
        public static final String CLICK_OPEN_HOTSPOT = "BtnClick_OpenHotspot";
        public static final String CLICK_SELECT_ALL_APPS = "BtnClick_SelectAllApps";
        public static final String CLICK_SPECIFIED_FILE = "BtnClick_SpecifiedFile";
        public static final String CLICK_OPEN_APP_LIST = "BtnClick_OpenAppList";
        public static final String CLICK_OPEN_SETTINGS_LIST = "BtnClick_OpenSystemSettingList";
        public static final String CLICK_OPEN_ZENUI_DATA_LIST = "BtnClick_OpenZenUIDataList";
        public static final String CLICK_SUBMIT_HOTSPOT_INFO = "BtnClick_SubmitHotspotInfo";
        public static final String CLICK_OPEN_ZENUI_LIST = "BtnClick_OpenZenUIList";

        // Total
        public static final String CLICK_STOP_TRANSFER_YES  = "BtnClick_StopTransfer_Y";
        public static final String CLICK_STOP_TRANSFER_NO  = "BtnClick_StopTransfer_N";

        public static final String CLICK_DISCONNECT_YES  = "BtnClick_Disconnect_Y";
        public static final String CLICK_DISCONNECT_NO  = "BtnClick_Disconnect_N";

        public static final String CLICK_OPEN_HOTSPOT_YES  = "BtnClick_OpenHotSpot_Y";
        public static final String CLICK_OPEN_HOTSPOT_NO  = "BtnClick_OpenHotSpot_N";

        public static final String CLICK_RESET_HOTSPOT_YES  = "BtnClick_ResetHotspot_Y";
        public static final String CLICK_RESET_HOTSPOT_NO  = "BtnClick_ResetHotspot_N";

        public static final String CLICK_RETRY_CONNECT  = "BtnClick_ReConnect";
        public static final String CLICK_RETRY_SEND  = "BtnClick_ReSend";
        public static final String CLICK_UPDATE_OLD_YES  = "BtnClick_UpdateOld_Y";
        public static final String CLICK_UPDATE_OLD_NO  = "BtnClick_UpdateOld_N";
        public static final String CLICK_UPDATE_NEW_YES  = "BtnClick_UpdateNew_Y";
        public static final String CLICK_UPDATE_NEW_NO  = "BtnClick_UpdateNew_N";

        //Open Settings

        public static final String CLICK_MODIFY_YES = "BtnClick_Modify_Y";
        public static final String CLICK_MODIFY_NO = "BtnClick_Modify_N";

        //Notification
        public static final String CLICK_O_NOTIFICATION_PANEL = "BtnClick_O_Notification_Panel";
        public static final String CLICK_O_NOTIFICATION_OPEN = "BtnClick_O_Notification_Open";
        public static final String CLICK_O_NOTIFICATION_LATER = "BtnClick_O_Notification_Later";


        public static final String CLICK_READ_APP_NOTICE1 = "BtnClick_ReadAppNotice1";
        public static final String CLICK_READ_APP_NOTICE2 = "BtnClick_ReadAppNotice2";

        //CTA & RT checkage
        public static final String CLICK_NB_NEXT = "BtnClick_NB_Next";
        /**
         * The single-grant pair ends in "_Yes" and "_No", while the grant-all pair below ends in
         * "_Y" and "_N". A suffix match on one form misses the other.
         */
        public static final String CLICK_GRANT_YES = "BtnClick_GrantOne_Yes";
        public static final String CLICK_GRANT_NO = "BtnClick_GrantOne_No";
        public static final String CLICK_GRANT_ALL_YES = "BtnClick_GrantAll_Y";
        public static final String CLICK_GRANT_ALL_NO = "BtnClick_GrantAll_N";
        public static final String CLICK_GO_TO_APP_INFO_YES = "BtnClick_GoToAppInfo_Y";
        public static final String CLICK_GO_TO_APP_INFO_NO = "BtnClick_GoToAppInfo_N";

        //MEDIA
        public static final String SELECT_PICTURE_ITEMS = "Select_Picture_Items";
        public static final String SELECT_VIDEO_ITEMS = "Select_Video_Items";
        public static final String SELECT_MUSIC_ITEMS = "Select_Music_Items";
        public static final String SELECT_APP_ITEMS = "Select_APP_Items";
        public static final String SELECT_APK_ITEMS = "Select_APK_Items";
        public static final String SELECT_BOOKMARK_ITEMS = "Select_Bookmark_Items";

        //Others
        public static final String SELECT_COMPRESSED_ITEMS = "Select_Compressed_Items";
        public static final String SELECT_RECORDING_ITEMS = "Select_Recording_Items";
        public static final String SELECT_OTHERFILES_ITEMS = "Select_OtherFiles_Items";

        //Basic Information
        public static final String SELECT_CALENDAR_ITEMS = "Select_Calendar_Items";
        public static final String SELECT_MESSAGE_ITEMS = "Select_Message_Items";
        public static final String SELECT_CALLLOG_ITEMS = "Select_CallLog_Items";
        public static final String SELECT_CONTACTS_ITEMS = "Select_Contacts_Items";

        //Capacity
        public static final String SELECT_MUSIC_SIZE = "Select_Music_Size";
        public static final String SELECT_PICTURES_SIZE = "Select_Pictures_Size";
        public static final String SELECT_VIDEO_SIZE = "Select_Pictures_Size";
        public static final String SELECT_APP_SIZE = "Select_App_Size";
        public static final String SELECT_APK_SIZE = "Select_APK_Size";
        public static final String SELECT_COMPRESSED_SIZE = "Select_Compressed_Size";
        public static final String SELECT_RECORDING_SIZE = "Select_Recording_Size";
        public static final String SELECT_OTHERFILES_SIZE = "Select_OtherFiles_Size";
        public static final String SELECT_TOTAL_SIZE = "Select_Total_Size";

        //check item
        public static final String CHECKED_CONTACTS = "Checked_Contacts";
        public static final String CHECKED_CALENDAR = "Checked_Calendar";
        public static final String CHECKED_CALLLOG = "Checked_CallLog";
        public static final String CHECKED_MESSAGE = "Checked_Message";
        public static final String CHECKED_BOOKMARK = "Checked_Bookmark";
        public static final String CHECKED_IMAGES = "Checked_Images";
        public static final String CHECKED_VIDEOS = "Checked_Videos";
        public static final String CHECKED_MUSIC = "Checked_Music";
        public static final String CHECKED_RECORDING = "Checked_Recording";
        public static final String CHECKED_OTHER_FILES = "Checked_Other_Files";

        //check Asus item
        public static final String CHECKED_APPS = "Checked_Apps";
        public static final String CHECKED_APPNAME = "Checked_AppName";
        public static final String CHECKED_APPSIZE = "Checked_AppSize";

        public static final String CHECKED_LAUNCHER = "Checked_Launcher";
        public static final String CHECKED_RINGTONE = "Checked_Ringtone";
        public static final String CHECKED_RECENTUSAGE = "Checked_RecentUsage";

        public static final String CHECKED_OTHERFILES = "Checked_OtherFiles";
        public static final String CHECKED_COMPRESSED = "Checked_Compressed";

        public static final String CHECKED_WEATHER = "Checked_Weather";
        public static final String CHECKED_CLOCK = "Checked_Clock";
        public static final String CHECKED_CALL = "Checked_Call";
        public static final String CHECKED_DOC = "Checked_Doc";
        public static final String CHECKED_APK = "Checked_Apk";

        //ZenUIData
        public static final String CHECKED_ZENUIDATA = "Checked_ZenUIData";

    }


    /**
     * Three levels, numbered 0 to 2. NOT_SUPPORT_APP_DATA is 0, the Java default for an int.
     */
    public static final class BackupServiceAPI {
        public static final int NOT_SUPPORT_APP_DATA = 0;
        public static final int SUPPORT_3TH_APP_DATA = 1;
        public static final int SUPPORT_3TH_AND_ZEN_UI_APP_DATA= 2;
    }

}
