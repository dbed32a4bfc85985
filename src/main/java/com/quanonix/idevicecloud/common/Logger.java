/*
 * Routes app log messages to Android logcat through static helpers that share one set of switches:
 * ENABLE_LOG, the minimum level m_logLvl, the unified-tag flag and ENABLE_ENCRYPT_POLICY. Each
 * level method first passes its text through encryptPolicy, which can Base64-encode the part that
 * starts at a URL scheme. It then can move the caller tag into the message and replace the tag
 * with UnifiedTAG plus the thread id. s skips both the policy and the level check and
 * Base64-encodes its whole text, and dumpMap uses d for a header line and s for each entry.
 */
package com.quanonix.idevicecloud.common;

import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import java.util.AbstractMap;

public class Logger
{
	/**
	 * Master switch checked by every output method; while false nothing reaches logcat.
	 */
	private static boolean ENABLE_LOG = true;
	public static boolean m_bUseUnifedTAG = true;
	public static String UnifiedTAG = "Quanonix-iCloudTransfer";
	/**
	 * A static boolean starts false, so messages pass encryptPolicy unchanged unless a caller sets
	 * this.
	 */
	public static boolean ENABLE_ENCRYPT_POLICY;
	public static int LOG_LVL_DEBUG = 0;
	public static int LOG_LVL_INFO = 1;
	public static int LOG_LVL_WARNING = 2;
	public static int LOG_LVL_ERROR = 3;
	/**
	 * A call logs only when m_logLvl <= its own level, e.g. with m_logLvl = LOG_LVL_WARNING (2), d
	 * and i are dropped while w and e still log.
	 */
	public static int m_logLvl = LOG_LVL_DEBUG;
	public static String logFilePrefix = "FDdebug";

	/**
	 * Ignores m_logLvl and the encrypt policy but always sends the whole text, tag prefix
	 * included, as Base64 at debug level, so the output must be decoded to be read.
	 */
	public static void s(String TAG, String message)
	{
		String log = message;
		if (Logger.m_bUseUnifedTAG) {
			log = "<" + TAG + ">" + log;
			TAG = UnifiedTAG + "(" + Process.myTid() + ")";
		}

		if (ENABLE_LOG)
		{
			android.util.Log.d(TAG, encode(log));
		}
	}


	public static void d(String TAG, String message)
	{
		// The policy runs before the tag is folded in, so only the caller's text can be encoded,
		// never the "<TAG>" prefix.
		message = encryptPolicy(message);
		// With the unified tag on, tag "Net" and text "ok" on thread 123 become tag
		// "Quanonix-iCloudTransfer(123)" and text "<Net>ok".
		if (Logger.m_bUseUnifedTAG) {
			message = "<" + TAG + ">" + message;
			TAG = UnifiedTAG + "(" + Process.myTid() + ")";
		}

		if (ENABLE_LOG && m_logLvl <= LOG_LVL_DEBUG)
		{
			android.util.Log.d(TAG, message);
		}
	}

	public static void d(String TAG, String message, Throwable exception)
	{
		message = encryptPolicy(message);
		if (Logger.m_bUseUnifedTAG) {
			message = "<" + TAG + ">" + message;
			TAG = UnifiedTAG + "(" + Process.myTid() + ")";
		}

		if (ENABLE_LOG && m_logLvl <= LOG_LVL_DEBUG)
		{
			android.util.Log.d(TAG, message, exception);
		}
	}

	public static void i(String TAG, String message)
	{
		message = encryptPolicy(message);
		if (Logger.m_bUseUnifedTAG) {
			message = "<" + TAG + ">" + message;
			TAG = UnifiedTAG + "(" + Process.myTid() + ")";
		}

		if (ENABLE_LOG && m_logLvl <= LOG_LVL_INFO)
		{
			android.util.Log.i(TAG, message);
		}
	}

	public static void i(String TAG, String message, Throwable exception)
	{
		message = encryptPolicy(message);
		if (Logger.m_bUseUnifedTAG) {
			message = "<" + TAG + ">" + message;
			TAG = UnifiedTAG + "(" + Process.myTid() + ")";
		}

		if (ENABLE_LOG && m_logLvl <= LOG_LVL_INFO)
		{
			android.util.Log.i(TAG, message, exception);
		}
	}

	public static void w(String TAG, String message)
	{
		message = encryptPolicy(message);
		if (Logger.m_bUseUnifedTAG) {
			message = "<" + TAG + ">" + message;
			TAG = UnifiedTAG + "(" + Process.myTid() + ")";
		}

		if (ENABLE_LOG && m_logLvl <= LOG_LVL_WARNING)
		{
			android.util.Log.w(TAG, message);
		}
	}

	public static void w(String TAG, String message, Throwable exception)
	{
		message = encryptPolicy(message);
		if (Logger.m_bUseUnifedTAG) {
			message = "<" + TAG + ">" + message;
			TAG = UnifiedTAG + "(" + Process.myTid() + ")";
		}

		if (ENABLE_LOG && m_logLvl <= LOG_LVL_WARNING)
		{
			android.util.Log.w(TAG, message, exception);
		}
	}

	public static void e(String TAG, String message)
	{
		message = encryptPolicy(message);
		if (Logger.m_bUseUnifedTAG) {
			message = "<" + TAG + ">" + message;
			TAG = UnifiedTAG + "(" + Process.myTid() + ")";
		}

		if (ENABLE_LOG && m_logLvl <= LOG_LVL_ERROR)
		{
			android.util.Log.e(TAG, message);
		}
	}

	public static void e(String TAG, String message, Throwable exception)
	{
		message = encryptPolicy(message);
		if (Logger.m_bUseUnifedTAG) {
			message = "<" + TAG + ">" + message;
			TAG = UnifiedTAG + "(" + Process.myTid() + ")";
		}

		if (ENABLE_LOG && m_logLvl <= LOG_LVL_ERROR)
		{
			android.util.Log.e(TAG, message, exception);
		}
	}

	 public static void dumpMap(String TAG, AbstractMap m)
	 {
		 String prefix = "";
		 if (Logger.m_bUseUnifedTAG) {
			 prefix = "<" + TAG + ">";
			 // TAG now holds UnifiedTAG without a thread id, so d and s treat it as the caller
			 // tag, put "<Quanonix-iCloudTransfer>" in front of this prefix and then add the
			 // thread id themselves.
			 TAG = UnifiedTAG;
		 }

		 d(TAG, prefix + "dump map information");
		 // Entries go through s, so each key and value line is Base64-encoded and logged whatever
		 // m_logLvl is; the order is the map's own iteration order.
		 for (Object k : m.keySet())
		 {
			Object oValue = m.get(k);
			s(TAG, prefix + "key:" + k + ";\tvalue:" + oValue);
		 }
	 }

	/**
	 * With the policy on, null or the text "null" becomes "" first, so encodeSubString never gets
	 * null; with it off the message, even null, is returned as given.
	 */
	public static String encryptPolicy(String message) {
		if (ENABLE_ENCRYPT_POLICY) {
			String nullsafeMessage = preventNull(message);
			nullsafeMessage = encodeSubString(nullsafeMessage, "http", "");
			nullsafeMessage = encodeSubString(nullsafeMessage, "https", "");
			message = nullsafeMessage;
		}

		return message;
	}

	public static String preventNull(String message) {
		if(message == null || message.equals("null"))
			message = "";

		return message;
	}

	public static String encodeSubString(String message, String startMark, String endMark) {
		try {
			int startIdx = message.indexOf(startMark);
			int endIdx = TextUtils.isEmpty(endMark)? message.length() - 1: message.lastIndexOf(endMark);
			// A missing mark, a reversed span or an empty span leaves the message unchanged.
			if (startIdx < 0 
					|| endIdx < 0
					|| startIdx > endIdx
					|| endIdx > message.length()
					|| startIdx == endIdx)
				return message;
			
			String subStr = message.substring(startIdx, endIdx);
			// replace swaps every occurrence of the span, not only the first, and puts a space
			// after the Base64 text.
			message = message.replace(subStr, encode(subStr) + " ");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return message;
	}

	public static String encode(String src) {
		try{
			// Bytes come from the platform default charset, and NO_WRAP keeps the Base64 on one
			// line so it stays a single log entry; on any error the input is returned unencoded.
			src = Base64.encodeToString(src.getBytes(), Base64.NO_WRAP);
		} catch(Exception ex) {}
		return src;
	}

	public static String decode(String src) {
		try{
			// Reverses encode with the same flag; input that is not valid Base64 is returned
			// unchanged instead of throwing.
			return new String(Base64.decode(src, Base64.NO_WRAP));

		} catch(Exception ex) {}
		return src;
	}

	public static void logtoFile(String tag, String message) {

	}
}
