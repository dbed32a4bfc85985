/*
 * Shared numeric codes and string keys: the module type codes that CPimMgr maps to handlers, the
 * matching short content marks, account defaults, file names, error codes and the keyword strings
 * grouped under XMLKeyword.
 */
package com.quanonix.idevicecloud.androidpim;

public class Constants {

    /**
     * Module type codes run from 0 to 8, and SUPPORT_MOD, 9, equals their count. Each code is also
     * the index of its mark in supportedModXMLmarks, so supportedModXMLmarks[SMS] is "sms".
     */
    public static final int PHONEBOOK = 0;
    public static final int CALENDAR = 1;
    public static final int SMS = 2;
    public static final int BOOKMARK = 3;
    public static final int PHOTO = 4;
    public static final int MUSIC = 5;
    public static final int TASK = 6;
    public static final int SETTINGS = 7;
    public static final int ALARM = 8;
    public static final int SUPPORT_MOD = 9;

    public static final long Long_DT_19000101 = -2209017600000L;
    public static final long Long_DT_19700101 = -28800000;

    public final static String CONTENT_PB = "pb";
    public final static String CONTENT_CAL = "cal";
    public final static String CONTENT_SMS = "sms";
    public final static String CONTENT_BM = "bookmark";
    public final static String CONTENT_PHOTO = "photo";
    public final static String CONTENT_MUSIC = "music";
    public final static String CONTENT_TASK = "task";
    public final static String CONTENT_SETTINGS = "settings";
    public final static String CONTENT_ALARM = "alarm";

    public final static String ERROR_SUCCESSED = "OK";

    public final static String ASSETS_VXXCONFIG_DAT = "vxxconfig.dat";

    public final static String SEPARATE = ":";
    public final static String SEPARATE_COMMA = ",";

    public static final String ASSETS_ACCOUNT = "PhoneAccounts.xml";
    public static final String ASSETS_PHONESETTING = "PhoneSetting.xml";
    public static final String ASSETS_PHONESETTING_DAT = "phonesetting.dat";
    public static final String ASSETS_ATCOMMAND = "ATCommand.xml";
    public static final String ASSETS_RETURNSTRING = "ReturnString.xml";

    public static final String ASSETS_SERVER_APK = "BBSyncServer.apk";

    public static int READING_DATA = 0;
    public static int WRITING_DATA = 1;

    /**
     * These differ from the account type and name a CPim starts with, and a CPim only switches
     * when SetAccount receives non-empty values.
     */
    public final static String DEFAULT_ACCOUNT_TYPE = "native";
    public final static String DEFAULT_ACCOUNT_NAME = "device";
    /**
     * The timeout and count are stored as text, so callers must parse them, giving 60000 and 1,
     * before using them as numbers.
     */
    public final static String DEFAULT_TIMEOUT = "60000";
    public final static String DEFAULT_COUNT = "1";
    public final static String DEFAULT_VALID_VALUE = "OK";
    public final static String DEFAULT_VALUE_KEY = "ERROR";
    public final static String DEFAULT_EXCEPTION_DES = "missing certain unit";
    public final static String DEFAULT_RESULT = "false";
    public final static String ENABLE = "1";

    public static class DeviceModel
    {
        public static final String DM_TCL_A998 = "TCL A998";
        public static final String DM_TCL_S900 = "TCL S900";
    }

    public static class XMLKeyword {

        public final static String KEYWORD_CONDITION = "condition";
        public final static String KEYWORD_POLICY = "policy";
        public final static String KEYWORD_POLICY_ID = "id";
        public final static String KEYWORD_CLASSNAME = "classname";
        public final static String KEYWORD_PARSER = "parser";
        public final static String KEYWORD_PORTOPEN = "portopen";
        public final static String KEYWORD_PORTCLOSE = "portclose";
        public final static String KEYWORD_AT = "at";
        public final static String KEYWORD_LOCATION = "location";
        public final static String KEYWORD_READ = "read";
        public final static String KEYWORD_SLEEP = "sleep";
        public final static String KEYWORD_OPERATION = "operation";
        public final static String KEYWORD_CALLBACK = "callback";
        /**
         * An inner class may still declare these static final fields because each is a
         * compile-time constant, so they are read as XMLKeyword.ATKeyword.AT_TIMEOUT with no
         * instance.
         */
        public class ATKeyword{
            public final static String AT_VALID_VALUE = "valid_value";
            public final static String AT_VALUE_KEY = "value_key";
            public final static String AT_RESULT = "result";
            public final static String AT_EXCEPTION_DES = "exception_des";
            public final static String AT_REG_SPLIT = "reg_split";
            public final static String AT_TIMEOUT = "timeout";
            public final static String AT_COUNT = "count";
            public final static String AT_REG_MATCH = "reg_match";
            public final static String AT_LST_MATCH = "lst_match";
        }
        public final static String NODE_CMD = "cmd";
        public final static String NODE_WAITPARSER = "waitparser";
        /**
         * KEYWORD_OPERATION and NODE_OPERATION both hold "operation", so their values cannot tell
         * the two apart.
         */
        public final static String NODE_OPERATION = "operation";

    }
    /**
     * The entries follow module code order, from CONTENT_PB at index 0 to CONTENT_ALARM at index
     * 8, which makes nine entries to match SUPPORT_MOD.
     */
    public static String[]supportedModXMLmarks = {
        Constants.CONTENT_PB,
        Constants.CONTENT_CAL,
        Constants.CONTENT_SMS,
        Constants.CONTENT_BM,
        Constants.CONTENT_PHOTO,
        Constants.CONTENT_MUSIC,
        Constants.CONTENT_TASK,
        Constants.CONTENT_SETTINGS,
        Constants.CONTENT_ALARM
    };
    /**
     * The error codes build on EXIT_FAILURE: ERROR_COMMUNICATION equals it at 1, ERROR_PARSE is 2
     * and ERROR_PIM is 3, so a communication error cannot be told from a generic failure by its
     * value.
     */
    public final static int EXIT_SUCCESS = 0;
    public final static int EXIT_FAILURE= 1;
    public final static int ERROR_COMMUNICATION = EXIT_FAILURE;
    public final static int ERROR_PARSE= EXIT_FAILURE + 1;
    public final static int ERROR_PIM= EXIT_FAILURE + 2;
}
