/*
 * Static wrapper over android.util.Log that puts FD_TAG in front of every tag. ENABLE_LOG gates
 * every level except p. Info logging also needs ENABLE_INFO_LOG, which only setTAG can turn on
 * from a config property. When REDIRECTTO_FILE is set, each message is also printed to System.out
 * with a timestamp and the thread id.
 */
package com.quanonix.adtres;

import android.os.Environment;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger 
{
    /**
     * Joined directly in front of each caller's tag; setTAG replaces the whole value.
     */
    private static String FD_TAG = "[AsusDataTransfer_%s] - ";
    private static boolean  ENABLE_LOG = true;
    private static boolean ENABLE_INFO_LOG = false;
    private static boolean REDIRECTTO_FILE = false;
    private static boolean PROFAMANCE_LOG = true;
    private static final String PERFORMANCE = "Performance";

    public static boolean ENABLE_REPORT = true;

    public static void setTAG(String TAG){
        FD_TAG = TAG;
        final String infoLog = "1";
        // Reads enable_info_log from a properties file on external storage. Info logging turns on
        // only for the exact string "1"; any other result, including null, turns it off.
        String enableInfoLog = Utilities.getValueFromPropFile(Environment.getExternalStorageDirectory().getPath()+
                "/com.quanonix.asusdatatransfer/config.properties", "enable_info_log");
        ENABLE_INFO_LOG = infoLog.equals(enableInfoLog);
    }

    public static void i(String tag, String msg){
        if(ENABLE_LOG && ENABLE_INFO_LOG){
            Log.i(FD_TAG + tag, msg);
            logMsg(FD_TAG + tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr){
        if(ENABLE_LOG && ENABLE_INFO_LOG){
            Log.i(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag, msg, tr);
        }
    }

    /**
     * Ignores ENABLE_LOG and checks only PROFAMANCE_LOG. The message is prefixed with
     * System.currentTimeMillis() and "--" so timings can be compared.
     */
    public static void p(String msg) {
        if (PROFAMANCE_LOG) {
            Log.d(FD_TAG + PERFORMANCE, System.currentTimeMillis() + "--" + msg);
        }
    }

    public static void d(String tag, String msg){
        if(ENABLE_LOG){
            Log.d(FD_TAG + tag, msg);
            logMsg(FD_TAG + tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr){
        if(ENABLE_LOG){
            Log.d(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag, msg, tr);
        }
    }

    public static void w(String tag, String msg){
        if(ENABLE_LOG){
            Log.w(FD_TAG + tag, msg);
            logMsg(FD_TAG + tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr){
        if(ENABLE_LOG){
            Log.w(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag, msg, tr);
        }
    }
    public static void e(String tag, String msg){
        if(ENABLE_LOG){
            Log.e(FD_TAG + tag, msg);
            logMsg(FD_TAG + tag, msg);
        }
    }

    /**
     * Verbose messages are written at debug level.
     */
    public static void v(String tag, String msg){
        if(ENABLE_LOG){
            Log.d(FD_TAG + tag, msg);
            logMsg(FD_TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr){
        if(ENABLE_LOG){
            Log.e(FD_TAG + tag, msg, tr);
            logException(FD_TAG + tag, msg, tr);
        }
    }
    private static void logMsg(String tag , String msg){
        if(REDIRECTTO_FILE){
            // A new SimpleDateFormat is built on each call because that class is not thread-safe.
            // Lines come out as date|Thread|id:tag=>msg.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            String date = formatter.format(new Date());
            long tid= Thread.currentThread().getId();
            System.out.println(date+"|"+"Thread|"+tid+":"+tag+"=>"+msg);
        }
    }

    private static void logException(String tag , String msg, Throwable tr){
        if(REDIRECTTO_FILE){
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            String date = formatter.format(new Date());
            long tid= Thread.currentThread().getId();
            // String.valueOf turns a null throwable into "null" instead of throwing.
            String exception = String.valueOf(tr);
            System.out.println(date+"|"+"Thread|"+tid+":"+tag+"=>"+msg+"=>"+"Exception:"+exception);
        }
    }
}
