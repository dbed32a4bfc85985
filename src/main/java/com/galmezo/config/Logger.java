/*
 * Static wrappers around Android's Log that prefix every tag with a fixed marker before writing to
 * logcat. The pl* methods write straight to logcat, while i, d, w and e write only while
 * ENABLE_LOG is true and then pass the prefixed tag to a file-side helper. initLog, given an
 * Activity, points System.out and System.err at a new private app file, so the println in
 * logException lands in that file from then on. p writes epoch-stamped performance lines under the
 * Performance tag.
 */
package com.galmezo.config;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	/**
	 * Gates i, d, w and e as well as initLog, but not the pl* methods or p.
	 */
	private static boolean ENABLE_LOG = true;
	private static boolean PROFAMANCE_LOG = true;
	private static final String PERFORMANCE = "Performance";
    /**
     * Gates the redirect in initLog and the body of both file helpers.
     */
    private static boolean REDIRECTTO_FILE = true;
    public static boolean ENABLE_REPORT = true;
    private static final String FD_TAG = "[SampleMover] - ";
    /**
     * The pl* methods ignore ENABLE_LOG and never reach the file helpers, so their output goes
     * only to logcat.
     */
    public static void pli(String tag, String msg) {
		Log.i(FD_TAG + tag, msg);
	}
    public static void pld(String tag, String msg) {
        Log.d(FD_TAG + tag, msg);
    }
    public static void plw(String tag, String msg) {
        Log.w(FD_TAG + tag, msg);
    }
    public static void ple(String tag, String msg) {
        Log.e(FD_TAG + tag, msg);
    }
    public static void ple(String tag, String msg,Throwable tr) {
        Log.e(FD_TAG + tag, msg,tr);
    }
    public static void plv(String tag, String msg) {
        Log.v(FD_TAG + tag, msg);
    }
	
	public static void i(String tag, String msg) {
		if (ENABLE_LOG) {
			Log.i(FD_TAG + tag, msg);
			logMsg(FD_TAG + tag, msg);
		}
	}
	public static void i(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.i(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag,msg,tr);
        }
    }
	
	/**
	 * Prefixes the message with epoch milliseconds, so p("load") logs something like
	 * "1712000000123--load" under "[SampleMover] - Performance".
	 */
	public static void p(String msg) {
		if (PROFAMANCE_LOG) {
			Log.d(FD_TAG + PERFORMANCE, System.currentTimeMillis() + "--" + msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (ENABLE_LOG) {
			Log.d(FD_TAG + tag, msg);
			logMsg(FD_TAG + tag, msg);
		}
	}
	public static void d(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.d(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag,msg,tr);
        }
    }

	public static void w(String tag, String msg) {
		if (ENABLE_LOG) {
			Log.w(FD_TAG + tag, msg);
			logMsg(FD_TAG + tag, msg);
		}
	}
	public static void w(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.w(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag,msg,tr);
        }
    }

	public static void e(String tag, String msg) {
		if (ENABLE_LOG) {
			Log.e(FD_TAG + tag, msg);
			logMsg(FD_TAG + tag, msg);
		}
	}
	public static void e(String tag, String msg,Throwable tr) {
        if (ENABLE_LOG) {
            Log.e(FD_TAG + tag, msg,tr);
            logException(FD_TAG + tag,msg,tr);
        }
    }
 
	
    public static void initLog(Activity activity) {
        if (REDIRECTTO_FILE && ENABLE_LOG) {
            PrintStream ErrPs = null;
            try {

                // Each call opens a new file named from the current millis, and autoflush is on,
                // so every println is written through at once.
                ErrPs = new PrintStream(
                        activity.openFileOutput("DMI" + System.currentTimeMillis()
                                + ".log",Context.MODE_PRIVATE),true);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If openFileOutput throws, ErrPs is still null here, and System.out and System.err
            // stay as they were.
            if (ErrPs != null) {
                // Both streams share one PrintStream, so printStackTrace output from anywhere in
                // the process also goes into this file.
                System.setOut(ErrPs);
                System.setErr(ErrPs);
            }
        }
    }
    
    private static void logMsg(String tag, String msg) {
        if (REDIRECTTO_FILE) {
            // Timestamp and thread id are computed but plain messages are not written out
            String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S")
                    .format(new Date());
            long threadID = Thread.currentThread().getId();
        }
    }

    private static void logException(String tag, String msg,Throwable tr) {
        if (REDIRECTTO_FILE) {
            // A formatter is built on each call, and the single S pattern letter prints
            // milliseconds unpadded, so 5 ms shows as ".5".
            String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S")
                    .format(new Date());
            long threadID = Thread.currentThread().getId();
            String exceptionStr = String.valueOf(tr);
            // Writes lines shaped like "time|Thread|12:[SampleMover] -
            // Net=>msg=>Exception:java.io.IOException: x", and a null Throwable prints as "null".
            System.out.println(logTime + "|Thread|"+ threadID +":" + tag +"=>"+ msg+"=>Exception:"+exceptionStr);
        }
    }
}
