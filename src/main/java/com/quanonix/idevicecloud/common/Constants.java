/*
 * Shared constants for the sync code: integer ids for each content module, the string tags naming
 * those modules in XML, error and exit codes, separators and default attribute values, the asset
 * file names loaded by the app, and the keywords for reading command XML files. Nothing here holds
 * state except the non-final READING_DATA, WRITING_DATA and supportedModXMLmarks fields. Code
 * elsewhere relies on the module ids and the tag array lining up, as noted at PHONEBOOK.
 */
package com.quanonix.idevicecloud.common;

public class Constants {
    // constants of error
    public static final int ERROR_PIM = 0x3;
    /**
     * Module ids continue from PHONEBOOK = 0 and CALENDAR = 1 declared below, giving 0 to 8 in
     * all.
     */
    public static final int SMS = 2;
    public static final int BOOKMARK = 3;
    public static final int PHOTO = 4;
    public static final int MUSIC = 5;
    public static final int TASK = 6;
    public static final int SETTINGS = 7;
    public static final int ALARM = 8;
    /**
     * Equals the number of module ids (0 to 8) and the length of supportedModXMLmarks.
     */
    public static final int SUPPORT_MOD = 9;
    public static final String ERROR_SUCCESSED = "OK";
    public static final String CONTENT_PB = "pb";
    public static final String CONTENT_SMS = "sms";
    public static final String CONTENT_CAL = "cal";
    public static final String CONTENT_BM = "bookmark";
    public static final String CONTENT_PHOTO = "photo";
    public static final String CONTENT_MUSIC = "music";
    public static final String CONTENT_TASK = "task";
    public static final String CONTENT_SETTINGS = "settings";
    public static final String CONTENT_ALARM = "alarm";
    /**
     * Separators for joining or splitting values, for example "a:b" or "a,b".
     */
    public static final String SEPARATE = ":";
    public static final String SEPARATE_COMMA = ",";
    /**
     * Defaults stored as strings, the same form as values read from XML attributes such as count,
     * result and timeout in ATKeyword.
     */
    public static final String ENABLE = "1";
    public static final String DEFAULT_COUNT = "1";
    public static final String DEFAULT_RESULT = "false";
    public static final String DEFAULT_TIMEOUT = "60000";
    // the marks of Reading data or Writting data
    public static int READING_DATA = 0;
    public static int WRITING_DATA = 1;
    /**
     * Millisecond values kept as long literals; -28800000 ms is eight hours before the Unix epoch.
     */
    public static final long Long_DT_19700101 = -28800000L;
    public static final long Long_DT_19000101 = -2209017600000L;
    // support modules.
    public static String[] supportedModXMLmarks = {CONTENT_PB, CONTENT_CAL,
            CONTENT_SMS, CONTENT_BM, CONTENT_PHOTO, CONTENT_MUSIC, CONTENT_TASK,
            CONTENT_SETTINGS, CONTENT_ALARM};
    /**
     * With these two, each entry of supportedModXMLmarks sits at the index equal to its module id:
     * index 0 is "pb", 1 is "cal", 2 is "sms" and so on up to 8, "alarm".
     */
    public static final int PHONEBOOK = 0;
    public static final int CALENDAR = 1;

    public static final int ERROR_PARSE = 0x2;
    public static final int ERROR_COMMUNICATION = 0x1;

    /**
     * Process-style result codes: zero means success and one means failure.
     */
    public static final int EXIT_FAILURE = 0x1;
    public static final int EXIT_SUCCESS = 0x0;

    /**
     * File names of assets to load by name.
     */
    public static final String ASSETS_ATCOMMAND = "ATCommand.xml";
    public static final String ASSETS_PHONESETTING = "PhoneSetting.xml";
    public static final String ASSETS_RETURNSTRING = "ReturnString.xml";

    public static final String ASSETS_PHONESETTING_DAT = "phonesetting.dat";
    public static final String ASSETS_VXXCONFIG_DAT = "vxxconfig.dat";
    public static final String ASSETS_SERVER_APK = "FDSyncServer.apk";

    /**
     * Tag and attribute names looked up when parsing the command and setting XML files.
     */
    public static class XMLKeyword {
        public static final String KEYWORD_PARSER = "parser";
        public static final String KEYWORD_OPERATION = "operation";
        public static final String KEYWORD_AT = "at";
        public static final String KEYWORD_CALLBACK = "callback";
        public static final String KEYWORD_READ = "read";
        public static final String KEYWORD_LOCATION = "location";
        public static final String KEYWORD_SLEEP = "sleep";
        public static final String KEYWORD_POLICY = "policy";
        public static final String KEYWORD_POLICY_ID = "id";
        // for phoneport
        public static final String KEYWORD_PORTOPEN = "portopen";
        public static final String KEYWORD_PORTCLOSE = "portclose";
        // for xml node
        public static final String NODE_CMD = "cmd";
        public static final String NODE_OPERATION = "operation";
        public static final String NODE_WAITPARSER = "waitparser";

        /**
         * An inner class, but it holds only compile-time constants, so they can be read as
         * Constants.XMLKeyword.ATKeyword.AT_COUNT without any instance.
         */
        public class ATKeyword {
            public static final String AT_COUNT = "count";
            public static final String AT_RESULT = "result";
            public static final String AT_LST_MATCH = "lst_match";
            public static final String AT_REG_MATCH = "reg_match";
            public static final String AT_REG_SPLIT = "reg_split";
            public static final String AT_TIMEOUT = "timeout";
        }
    }
}
