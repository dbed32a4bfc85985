/*
 * Samples a traffic counter once a second on a Timer thread and derives a rate from the change
 * since the previous sample. startShowNetSpeed takes the first sample and schedules the task;
 * stopCalculateNetSpeed cancels the timer.
 */
package com.teltario.datatransfer.wireless.net;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class NetWorkSpeedUtils {
    public static final String TAG ="NetWorkSpeedUtils";

    private Context context;
    private Handler mHandler;

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp=0;
    /**
     * Runs the task on its own background thread, not on the handler's thread.
     */
    private Timer mTimer = new Timer();

    public NetWorkSpeedUtils(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    public void startShowNetSpeed() {
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();
        mTimer.schedule(task, 0, 1000); // 立即启动任务，每1s执行一次

    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            showNetSpeed();
        }
    };

    public void stopCalculateNetSpeed(){
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Reads total transmitted bytes (getTotalTxBytes), not received bytes, in whole KB.
     */
    private long getTotalRxBytes() {
        return TrafficStats.getTotalTxBytes()/1024;//转为KB
    }

    private void showNetSpeed() {

        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // avoid dividing by zero when both samples share a timestamp
        long elapsed = (nowTimeStamp == lastTimeStamp) ? nowTimeStamp : (nowTimeStamp - lastTimeStamp);
        // The rate is in KB per second. For example, 512 KB sent over 2000 ms gives 512 * 1000 /
        // 2000 = 256.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / elapsed);//毫秒转换

        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
    }

    /**
     * Returns false when no handler was given; otherwise it returns the result of sendMessage.
     */
    private boolean sendMsg(int msg_what, Object val) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(msg_what, val);
            return mHandler.sendMessage(msg);
        }
        return false;
    }
}
