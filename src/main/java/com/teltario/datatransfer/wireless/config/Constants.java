/*
 * Groups the program's fixed strings and numbers: XML node and attribute names in XMLKeyword and
 * its ATKeyword, data-type keys with matching int codes, asset file names, default values, error
 * and exit codes, and a UUID. It has no methods. Apart from supportedModXMLmarks, WRITING_DATA and
 * READING_DATA, which are not final and can be changed by any code, every value is fixed at
 * compile time or class load.
 */
package com.teltario.datatransfer.wireless.config;

import java.util.UUID;

public class Constants {
	/**
	 * Static nested class, so its constants are reached as Constants.XMLKeyword.KEYWORD_AT without
	 * an outer instance; ATKeyword is an inner class but holds only static constants, so it is
	 * used the same way.
	 */
	public static class XMLKeyword {
		public static final String KEYWORD_AT = "at";
		public static final String KEYWORD_CLASSNAME = "classname";
		public static final String KEYWORD_OPERATION = "operation";
		public static final String KEYWORD_POLICY = "policy";
		public static final String KEYWORD_POLICY_ID = "id";
		public static final String KEYWORD_PORTCLOSE = "portclose";
		public static final String KEYWORD_PORTOPEN = "portopen";
		public static final String KEYWORD_READ = "read";
		public static final String KEYWORD_SLEEP = "sleep";
		public static final String KEYWORD_CONDITION = "condition";
		public static final String KEYWORD_CALLBACK = "callback";
		public static final String NODE_CMD = "cmd";
		public static final String NODE_WAITPARSER = "waitparser";
		public static final String NODE_OPERATION = "operation";
		public static final String KEYWORD_PARSER = "parser";
		public static final String KEYWORD_LOCATION = "location";
		public class ATKeyword {
			public static final String AT_VALUE_KEY = "value_key";
			public static final String AT_EXCEPTION_DES = "exception_des";
			public static final String AT_LST_MATCH = "lst_match";
			public static final String AT_TIMEOUT = "timeout";
			public static final String AT_VALID_VALUE = "valid_value";
			public static final String AT_RESULT = "result";
			public static final String AT_COUNT = "count";
			public static final String AT_REG_MATCH = "reg_match";
			public static final String AT_REG_SPLIT = "reg_split";
		}
	}
	
	public static final String CONTENT_PB = "pb";
	public static final String CONTENT_CAL = "cal";
	public static final String CONTENT_SMS = "sms";
	public static final String CONTENT_BM = "bookmark";
	public static final String CONTENT_MUSIC = "music";
	public static final String CONTENT_PHOTO = "photo";
	public static final String CONTENT_TASK = "task";
	public static final String CONTENT_SETTINGS = "settings";
	public static final String CONTENT_ALARM = "alarm";

	
	public static final String SEPARATE = ":";
	public static final String SEPARATE_COMMA = ",";
	
	/**
	 * Equals the number of entries in supportedModXMLmarks, and the int codes PHONEBOOK through
	 * ALARM run 0 through 8.
	 */
	public static final int SUPPORT_MOD = 9;
	
	public static final String ERROR_SUCCESSED = "OK";
	
	/**
	 * Ordered so that each key's index equals its int code below: index 4 is photo and PHOTO is 4,
	 * index 5 is music and MUSIC is 5, even though CONTENT_MUSIC is declared before CONTENT_PHOTO.
	 * The pairing holds only if both sides are reordered together.
	 */
	public static String[] 	supportedModXMLmarks = {CONTENT_PB, CONTENT_CAL, CONTENT_SMS, CONTENT_BM, CONTENT_PHOTO, CONTENT_MUSIC, CONTENT_TASK, CONTENT_SETTINGS, CONTENT_ALARM};

	public static final String DEFAULT_ACCOUNT_TYPE = "native";
	public static final String DEFAULT_ACCOUNT_NAME = "device";
	public static final String PROJECT_NAME = "DataTransfer";
	public static final String ASUS_TRANSFER = "AsusTransfer";
	public static final String ASSETS_ACCOUNT = "PhoneAccounts.xml";
	public static final String ASSETS_ATCOMMAND = "ATCommand.xml";
	public static final String ASSETS_RETURNSTRING = "ReturnString.xml";
	public static final String ASSETS_SERVER_APK = "BBSyncServer.apk";
	public static final String BRAND_SAMSUNG = "samsung";
	public static final String MODEL_NOTEII = "SPH-L900";
	
	public static final String MOVE_DATA = "MoveData";
	
	public static final String ASSETS_PHONESETTING = "PhoneSetting.xml";
	/**
	 * These defaults are stored as Strings, including the numeric ones, so code using them as
	 * numbers must parse them.
	 */
	public static final String DEFAULT_COUNT = "1";
	public static final String DEFAULT_EXCEPTION_DES = "missing certain unit";
	public static final String DEFAULT_RESULT = "false";
	public static final String DEFAULT_TIMEOUT = "60000";
	public static final String DEFAULT_VALID_VALUE = "OK";
	public static final String DEFAULT_VALUE_KEY = "ERROR";

	public static final int DEVINFO = 0x3E8;

	
	public final static long Long_DT_19000101 = -2209017600000l;
	public final static long Long_DT_19700101 = -28800000l;
	
	/**
	 * Unlike the codes around them these are not final, so their values can be reassigned at run
	 * time.
	 */
	public static int WRITING_DATA = 1;
	public static int READING_DATA = 0;
	
	// Error codes for application...
	public static final int ERROR_COMMUNICATION = 1;
	public static final int ERROR_PARSE = 2;
	public static final int ERROR_PIM = 3;
	
	/**
	 * EXIT_FAILURE shares the value 1 with ERROR_COMMUNICATION and WRITING_DATA, so an int alone
	 * does not tell which set it came from.
	 */
	public static final int EXIT_SUCCESS = 0;
	public static final int EXIT_FAILURE = 1;

	/**
	 * The UUID object and DMI_UUID_STR are built from the same text; changing one without the
	 * other makes the two forms disagree.
	 */
	public static final UUID DMIBTUUID = UUID.fromString("6B1E562C-C72D-4F05-85EC-CF78A2B4FEE1");
	public static final String DMI_UUID_STR = "6B1E562C-C72D-4F05-85EC-CF78A2B4FEE1";

	public static final String GA_PROPERTY_ID = "UA-00000000-0";

	public static class DeviceModel {
		public static final String DM_TCL_A998 = "TCL A998";
		public static final String DM_TCL_S900 = "TCL S900";
	}

	public static final String BTNAME = "QuanonixTransfer";

	/**
	 * use for data type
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

	public static final String ENABLE = "1";
	public static final String FD_CUSTOMIZE_PRE = "FDCustomize_";

	public static final String DATA_TRANSFER = "DataTransfer";
	public static final String ASSETS_VXXCONFIG_DAT = "vxxconfig.dat";
	public static final String ASSETS_PHONESETTING_DAT = "phonesetting.dat";
	public static final String ACER_TRANSFER = "AcerTransfer";
}
