/*
 * Writes logcat entries tagged with the fixed FD_TAG prefix followed by the caller's tag. The pl*
 * methods always log, while i, d, w, e and v log only while ENABLE_LOG is set and also hand the
 * same text to logMsg or logException. Those two print a timestamped, thread-tagged copy to
 * System.out only while REDIRECTTO_FILE is true, and initLog must run first for that copy to land
 * in a file.
 */
package com.teltario.datatransfer.icloud.ui.common;

import android.app.Activity;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger
{
	private static final String FD_TAG = "[AsusDataTransfer] - ";
	private static final String PERFORMANCE = "Performance";
	
	private static boolean ENABLE_LOG = true; 
	private static boolean PROFAMANCE_LOG = true;
	public static boolean ENABLE_REPORT = true;

	public static void pli(String tag, String message)
	{
		android.util.Log.i(FD_TAG + tag, message);
	}

	public static void pld(String tag, String message)
	{
		android.util.Log.d(FD_TAG + tag, message);
	}

	public static void plw(String tag, String message)
	{
		android.util.Log.w(FD_TAG + tag, message);
	}

	public static void ple(String tag, String message)
	{
		android.util.Log.e(FD_TAG + tag, message);
	}

	public static void ple(String tag, String message, Throwable exception)
	{
		android.util.Log.e(FD_TAG + tag, message, exception);
	}

	public static void plv(String tag, String message)
	{
		android.util.Log.v(FD_TAG + tag, message);
	}

	public static void i(String tag, String message)
	{
		if (ENABLE_LOG)
		{
			android.util.Log.i(FD_TAG + tag, message);
			Logger.logMsg(FD_TAG + tag, message);
		}
	}

	public static void i(String tag, String message, Throwable exception)
	{
		if (ENABLE_LOG)
		{
			android.util.Log.i(FD_TAG + tag, message, exception);
			Logger.logException(FD_TAG + tag, message, exception);
		}
	}
	
	/**
	 * Puts the current epoch milliseconds in front of the tag under the shared Performance tag, so
	 * "1000--start" and "1250--end" mark 250 ms apart; it depends on PROFAMANCE_LOG, not
	 * ENABLE_LOG.
	 */
	public static void p(String tag)
	{
		if (PROFAMANCE_LOG)
		{
			android.util.Log.d(FD_TAG + PERFORMANCE, System.currentTimeMillis() + "--" + tag);
		}
	}
	
	public static void d(String tag, String message)
	{
		if (ENABLE_LOG)
		{
			android.util.Log.d(FD_TAG + tag, message);
			Logger.logMsg(FD_TAG + tag, message);
		}
	}

	public static void d(String tag, String message, Throwable exception)
	{
		if (ENABLE_LOG)
		{
			android.util.Log.d(FD_TAG + tag, message, exception);
			Logger.logException(FD_TAG + tag, message, exception);
		}
	}
	
	public static void w(String tag, String message)
	{
		if (ENABLE_LOG)
		{
			android.util.Log.w(FD_TAG + tag, message);
			Logger.logMsg(FD_TAG + tag, message);
		}
	}
	
	public static void w(String tag, String message, Throwable exception)
	{
		if (ENABLE_LOG)
		{
			android.util.Log.w(FD_TAG + tag, message, exception);
			Logger.logException(FD_TAG + tag, message, exception);
		}
	}
	
	public static void e(String tag, String message)
	{
		if (ENABLE_LOG)
		{
			android.util.Log.e(FD_TAG + tag, message);
			Logger.logMsg(FD_TAG + tag, message);
		}
	}
	
	/**
	 * Despite the name, output goes to the debug level.
	 */
	public static void v(String tag, String message)
	{
		if (ENABLE_LOG)
		{
			android.util.Log.d(FD_TAG + tag, message);
			Logger.logMsg(FD_TAG + tag, message);
		}
	}
	
	public static void e(String tag, String message, Throwable exception)
	{
		if (ENABLE_LOG) 
		{
			android.util.Log.e(FD_TAG + tag, message, exception);
			Logger.logException(FD_TAG + tag, message, exception);
		}
	}

	private static boolean REDIRECTTO_FILE = false;

	public static void initLog(Activity act)
	{
		PrintStream ps = null;
		if (REDIRECTTO_FILE && ENABLE_LOG)
		{
			try
			{
				// The file name carries the current epoch milliseconds, so each call opens a new
				// file, and the true flag flushes the stream on every println.
				ps = new PrintStream(act.openFileOutput("DMI" + System.currentTimeMillis() + ".log", Activity.MODE_WORLD_WRITEABLE), true);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			// Both standard streams share the file, so logMsg lines and printed stack traces end
			// up interleaved there.
			System.setOut(ps);
			System.setErr(ps);
		}
	}

	private static void logMsg(String tag, String message)
	{
		if (REDIRECTTO_FILE)
		{
			// A fresh formatter per call avoids sharing SimpleDateFormat, which is not
			// thread-safe, across the threads that log; lines read as "<date
			// time.ms>|Thread|7:tag=>text".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
			String strDate = sdf.format(new Date());
			long tid = Thread.currentThread().getId();
			System.out.println(strDate + "|Thread|" + tid + ":" + tag + "=>" + message);
		}
	}

	private static void logException(String tag, String message, Throwable exception)
	{
		if (REDIRECTTO_FILE)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
			String strDate = sdf.format(new Date());
			long tid = Thread.currentThread().getId();
			// String concatenation uses the exception's toString, so only its class and message
			// are written, not its stack trace.
			System.out.println(strDate + "|Thread|" + tid + ":" + tag + "=>" + message + "=>Exception:" + exception);
		}		
	}
}
