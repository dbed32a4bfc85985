/*
 * Sends this device's alarm clocks to the remote device as the source side of a transfer.
 * runAsSource first announces the total with a count request, then reads records through
 * AlarmClockManager in packages of up to MAX_TRANSFER_COUNT, sends each package as a JSON content
 * request, and closes with an empty content request as the end marker. Each request must get the
 * matching response, and content responses must carry result byte 1, or the task ends with result
 * 1. When an alarm has a sound URI, its sound file is sent first and the target-side location is
 * added under "alert".
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.net.Uri;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.bean.FileInfo;
import com.teltario.datatransfer.wireless.bean.FilePackageInfo;
import com.teltario.datatransfer.wireless.content.manager.AlarmClockManager;
import com.teltario.datatransfer.wireless.content.manager.FileManager;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.protocol.TPCommandBody;
import com.teltario.datatransfer.wireless.protocol.TPCommandDataBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmClockRunnable extends BaseRunnable2 {
    /**
     * Records per content package. For example, 120 alarms go out as packages of 50, 50 and 20,
     * followed by the empty end marker.
     */
    private final static int MAX_TRANSFER_COUNT = 50;
    private AlarmClockManager alarmClockManager = null;

    public AlarmClockRunnable(Task task) {
        super(task);

        alarmClockManager = new AlarmClockManager(AppContext.getContext(), task);
    }

    /**
     * Wraps one package under the "alarmclock" key in read order. If building fails, the error is
     * logged and the object is returned as far as it got.
     */
    private JSONObject getJSONData(ArrayList<JSONObject> arrayList) {
        JSONObject jsonData = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < arrayList.size(); i++) {
                array.put(arrayList.get(i));
            }
            jsonData.put("alarmclock", array);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getJSONData Exception: " + e.toString());
        }
        return jsonData;
    }

    @Override
    public void runAsSource() {
        Logger.d(TAG, "==>runAsSource");
        boolean bEnd = false;
        try {
            int count = alarmClockManager.getCount();
            mTask.sendMessageCountPercent("0/" + String.valueOf(count));

            // With no alarms, success is reported without contacting the remote side, so neither
            // the count request nor the end marker is sent.
            if (count <= 0) { // get count
                mTask.sendMessageDoneWithResult(0);
                Logger.d(TAG, "count of call log is 0, return");
                return;
            }

            int remaining = count;
            int packageCount = 0;
            int packageSize = 0;
            TPCommandBody commandBody1 = new TPCommandBody(count);
            TPCommand cmdSend1 = new TPCommand(Const.ProtocolCmd.CMD_ALARM_CLOCK_COUNT_REQUEST, commandBody1.toByteArray());
            TPCommand cmdRecv1 = AppContext.dataComModule.sendRecv(cmdSend1, Const.CMD_RECV_TIME_OUT);
            if (cmdRecv1 == null || cmdRecv1.mCommand != Const.ProtocolCmd.CMD_ALARM_CLOCK_COUNT_RESPONSE) {
                Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_ALARM_CLOCK_COUNT_RESPONSE, return");
                mTask.sendMessageDoneWithResult(1);
                return;
            }

            // Reading is opened only after the remote accepts the count. The finally block closes
            // it on every exit, including the early returns that happen before initRead.
            if (count > 0) { //prepare for read
                alarmClockManager.initRead();
            }

            // Each pass sends one request and waits for its reply. Setting mTask.bStop ends the
            // loop between packages without sending the end marker or a done message.
            while (!mTask.bStop) {
                TPCommand cmdSend2 = null;
                if (remaining > 0) { // this package
                    packageSize = MAX_TRANSFER_COUNT;
                    if (remaining < MAX_TRANSFER_COUNT) {
                        packageSize = remaining;
                    }

                    ArrayList<JSONObject> arrayList = new ArrayList<>();
                    for (int i = 0; i < packageSize; i++) {
                        JSONObject data = alarmClockManager.read();
                        // sound_uri must be present: getString throws if it is missing, which ends
                        // the run through the catch with result 1.
                        if (!data.getString("sound_uri").isEmpty()) {
                            data.put("alert", getUriOnTarget(data.getString("sound_uri")));
                        }
                        arrayList.add(data);
                        packageCount++; //transferred count
                        mTask.sendMessageCountPercent(String.valueOf(packageCount)+ "/" + String.valueOf(count));
                    }
                    String strData = getJSONData(arrayList).toString();
                    Logger.d(TAG, "current package json Data: "+strData);
                    TPCommandDataBody commandBody2 = new TPCommandDataBody((byte) 18, strData.getBytes());
                    cmdSend2 = new TPCommand(Const.ProtocolCmd.CMD_ALARM_CLOCK_CONTENT_REQUEST, commandBody2.toByteArray());
                } else { // last packge
                    // Nothing remains, so a request with no body goes out as the end marker.
                    // Success is reported before its reply is read, and a failed reply then
                    // reports result 1 as well.
                    cmdSend2 = new TPCommand(Const.ProtocolCmd.CMD_ALARM_CLOCK_CONTENT_REQUEST, null);
                    mTask.sendMessageDoneWithResult(0);
                    bEnd = true;
                }
                // On the end-marker pass, packageSize still holds the previous package size, so
                // remaining drops below zero. Only the remaining > 0 test reads it afterwards.
                remaining -= packageSize;

                TPCommand cmdRecv2 = AppContext.dataComModule.sendRecv(cmdSend2, Const.CMD_RECV_TIME_OUT);
                if (cmdRecv2 == null || cmdRecv2.mCommand != Const.ProtocolCmd.CMD_ALARM_CLOCK_CONTENT_RESPONSE) {
                    Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_ALARM_CLOCK_CONTENT_RESPONSE, return");
                    mTask.sendMessageDoneWithResult(1);
                    return;
                }

                byte byteResult = cmdRecv2.GetDataAsByte();
                // Only result byte 1 counts as acceptance of a package or of the end marker.
                if (byteResult != 1) {
                    Logger.d(TAG, "byteResult != Const.ProtocolResult.SUCCESS");
                    mTask.sendMessageDoneWithResult(1);
                    return;
                }

                if (bEnd) {
                    Logger.d(TAG, "bEnd");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "runAsSource Exception: " + e.toString());
            mTask.sendMessageDoneWithResult(1);
        } finally {
            alarmClockManager.unInitRead();
        }

        Logger.d(TAG, "runAsSource==>");
    }

    /**
     * Resolves the local file behind the sound URI through FileManager, sends that file to the
     * remote device, and returns where it was stored there, as a URI or path.
     */
    private String getUriOnTarget(String uri) {
        Logger.d(TAG, "getUriOrPathOnTarget");
        FileManager fileManager = new FileManager(AppContext.getContext(), mTask);
        FileInfo fileInfo = fileManager.inquireFileInfo(Uri.parse(uri));

        FilePackageInfo fileInfoOnTarget = fileManager.sendLocalFileToRemote(fileInfo.getPath());
        return fileInfoOnTarget.getUriOrPathOnTarget();
    }

    @Override
    public void runAsTarget() {
    }

    public void transferCallback(long offset, String packageName, String status) {
    }
}
