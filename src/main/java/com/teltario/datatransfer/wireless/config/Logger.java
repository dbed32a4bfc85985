/*
 * Static logging helpers that add a fixed prefix to every tag before passing it to
 * android.util.Log. The methods whose names start with p log without checking ENABLE_LOG. The
 * single-letter methods are gated by ENABLE_LOG and also copy the line through logMsg or
 * logException to System.out, which happens only while REDIRECTTO_FILE is true. Under the same
 * flags, initLog points System.out and System.err at a timestamped app-private file, so it has to
 * run before those copies can reach a file.
 */
package com.teltario.datatransfer.wireless.config;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    /**
     * Gates only the single-letter methods; p is gated by PROFAMANCE_LOG instead.
     */
    private static boolean ENABLE_LOG = true;
    private static boolean PROFAMANCE_LOG = true;

    public static boolean ENABLE_REPORT = true;

    private static final String FD_TAG = "[AsusDataTransfer] - ";
    private static final String PERFORMANCE = "Performance";


    /**
     * These variants ignore ENABLE_LOG and never write to the redirected stream.
     */
    public static void pli(String tag, String msg) {
        android.util.Log.i(FD_TAG + tag, msg);
    }

    public static void pld(String tag, String msg) {
        android.util.Log.d(FD_TAG + tag, msg);
    }

    public static void plw(String tag, String msg) {
        android.util.Log.w(FD_TAG + tag, msg);
    }

    public static void ple(String tag, String msg) {
        android.util.Log.e(FD_TAG + tag, msg);
    }

    public static void ple(String tag, String msg, Throwable tr) {
        android.util.Log.e(FD_TAG + tag, msg, tr);
    }

    public static void plv(String tag, String msg) {
        android.util.Log.v(FD_TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        if (ENABLE_LOG) {
            android.util.Log.i(FD_TAG + tag, msg);
            logMsg(FD_TAG + tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            android.util.Log.i(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag, msg, tr);
        }
    }

    /**
     * Prefixes the message with the current epoch milliseconds, as in "<millis>--start", and logs
     * it at debug level under the Performance tag.
     */
    public static void p(String msg) {
        if (PROFAMANCE_LOG) {
            android.util.Log.d(FD_TAG + PERFORMANCE, System.currentTimeMillis() + "--" + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (ENABLE_LOG) {
            android.util.Log.d(FD_TAG + tag, msg);
            logMsg(FD_TAG + tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            android.util.Log.d(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (ENABLE_LOG) {
            android.util.Log.w(FD_TAG + tag, msg);
            logMsg(FD_TAG + tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            android.util.Log.w(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (ENABLE_LOG) {
            android.util.Log.e(FD_TAG + tag, msg);
            logMsg(FD_TAG + tag, msg);
        }
    }

    /**
     * Verbose calls are written at debug level, so they appear under the debug filter rather than
     * the verbose one.
     */
    public static void v(String tag, String msg) {
        if (ENABLE_LOG) {
            android.util.Log.d(FD_TAG + tag, msg);
            logMsg(FD_TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            android.util.Log.e(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag, msg, tr);
        }
    }

    /**
     * While this is false, initLog, logMsg and logException add nothing beyond the Log calls.
     */
    private static boolean REDIRECTTO_FILE = false;
    public static void initLog(Activity activity) {

        if (REDIRECTTO_FILE && ENABLE_LOG) {

            FileOutputStream logFileStream;
            PrintStream logPrintStream = null;
            try {
                // The millisecond count in the name gives a new file on each call.
                String logFileName = "DMI" + System.currentTimeMillis() + ".log";
                logFileStream = activity.openFileOutput(logFileName, Context.MODE_WORLD_WRITEABLE);
                logPrintStream = new PrintStream(logFileStream, true);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            // Both standard streams share one auto-flushing PrintStream, so the copies from logMsg
            // and anything printed to System.err end up in the same file.
            System.setOut(logPrintStream);
            System.setErr(logPrintStream);
        }
    }
    /**
     * Writes time|Thread|id:tag=>msg, with the time formatted down to milliseconds and the id of
     * the calling thread.
     */
    private static void logMsg(String tag, String msg) {
        if (REDIRECTTO_FILE) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date());
            long threadid = Thread.currentThread().getId();
            System.out.println(time + "|Thread|" + threadid + ":" + tag + "=>" + msg);
        }
    }

    /**
     * Writes the same line as logMsg, followed by "=>Exception:" and the throwable's toString; no
     * stack trace goes to the stream.
     */
    private static void logException(String tag, String msg, Throwable tr) {
        if (REDIRECTTO_FILE) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date());
            long threadid = Thread.currentThread().getId();
            System.out.println(time + "|Thread|" + threadid + ":" + tag + "=>" + msg + "=>Exception:" + tr);
        }
    }
}
