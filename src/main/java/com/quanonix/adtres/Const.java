/*
 * Shared constants grouped in nested final classes: a cache file name and key, and integer codes
 * that identify content types. ContentType codes run from -1 to 13 and then 15, leave 14 to
 * MAX_BASE_CONTENT, and also include separate higher values.
 */
package com.quanonix.adtres;

public class Const {

    public final class CacheFileName {
        public static final String SYSTEM_COLOR_FILE = "system_color.temp";
    }

    public final class CacheFileKey {
        public static final String SYSTEM_COLOR = "system_color";
    }

    public final class ContentType {

        public static final int UNKNOWN = -1;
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
        public static final int APPLICATION = 13;
        public static final int APP_DATA = 15;

        public static final int ASUS_ZEN_UI_APP = 999;
        public static final int TUNNEL_APP = 99;

        /**
         * 14 lies between APPLICATION (13) and APP_DATA (15), so it differs from every base code
         * listed above.
         */
        public static final int MAX_BASE_CONTENT = 14;

        /**
         * These codes (21 to 23) and the 8888 to 9999 values do not overlap any other code in this
         * class.
         */
        public static final int SETTINGS = 21;
        public static final int MMS = 22;
        public static final int ALARM_CLOCK = 23;

        public static final int STORAGE_DATA = 8888;
        public static final int SYSTEM_SETTINGS = 8889;
        public static final int SELECT_ALL = 9999;
    }

}
