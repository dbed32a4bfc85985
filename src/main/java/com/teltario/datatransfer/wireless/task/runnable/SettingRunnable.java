/*
 * Sends this device's settings to the peer over the data link. It announces the count and waits
 * for the count response. Then it sends batches of up to 50 settings as {"settings":[...]} in
 * content requests, and each must get a content response whose data byte is 1. A final content
 * request with no body closes the transfer. The target side does nothing here.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.content.manager.SettingsManager;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.protocol.TPCommandBody;
import com.teltario.datatransfer.wireless.protocol.TPCommandDataBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingRunnable extends BaseRunnable2
{

	private final static int MAX_TRANSFER_COUNT = 50;

	private SettingsManager settingsManager = null;

	public SettingRunnable(Task task)
	{
		super(task);
		settingsManager = new SettingsManager(AppContext.getContext(), task);
	}

	/**
	 * If putting the array fails, the error is logged and the returned object may lack the
	 * "settings" key.
	 */
	private JSONObject makeJson(ArrayList<JSONObject> array)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < array.size(); i++)
			{
				jsonArray.put(array.get(i));
			}
			json.put("settings", jsonArray);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(TAG, "makeJson Exception: " + e.toString());
		}
		return json;
	}

	@Override
	public void runAsSource()
	{
		Logger.d(TAG, "==>runAsSource");

		try
		{
			// Notify total count
			int count = settingsManager.getCount();
			// Progress is reported as 0/count before any exchange with the peer.
			mTask.sendMessageCountPercent("0/" + count);

			// A zero or negative count ends at once with result 0, and no command is sent.
			if (0 >= count)
			{
				mTask.sendMessageDoneWithResult(0);
				Logger.d(TAG, "count of settings log is 0, return");
				return;
			}

			TPCommandBody tpCmdBody = new TPCommandBody(count);
			byte[] commandBody = tpCmdBody.toByteArray();
			TPCommand command = new TPCommand(Const.ProtocolCmd.CMD_SETTINGS_COUNT_REQUEST, commandBody);
			TPCommand cmdRecv = AppContext.dataComModule.sendRecv(command, Const.CMD_RECV_TIME_OUT);
			// A timeout (null) or any reply other than the count response ends the run with result
			// 1.
			if (cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_SETTINGS_COUNT_RESPONSE)
			{
				Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_SETTINGS_COUNT_RESPONSE, return");
				mTask.sendMessageDoneWithResult(1);
				return;
			}

			int currentCount = 0;
			boolean bEnd = false;
			// unInitRead in finally runs on every exit, including the ones before this line.
			settingsManager.initRead();
			while (true)
			{
				if (bEnd)
				{
					Logger.d(TAG, "bEnd");
					break;
				}

				if (mTask.bStop)
				{
					// Cancel leaves the loop without sending any done result.
					break;
				}

				ArrayList<JSONObject> container = new ArrayList<JSONObject>();
				TPCommandDataBody dataBody = null;
				// After the last batch, command 29 is sent with no body. Done(0) is reported
				// only once the peer acknowledges it.
				if (currentCount >= count)
				{
					command = new TPCommand(Const.ProtocolCmd.CMD_SETTINGS_CONTENT_REQUEST, null);
					bEnd = true;
				}
				else
				{
					// For example, with count 120 the batches are 50, 50 and 20, followed by the
					// empty end request, so four round trips in all.
					int frameCount = Math.min(count - currentCount, MAX_TRANSFER_COUNT);
					for (int i = 0; i < frameCount; i++)
					{
						JSONObject json = settingsManager.read();
						container.add(json);
						// The text sent is the batch size over the total, not the running count:
						// for count 120 it shows 50/120 for the first two batches and 20/120 for
						// the third.
						mTask.sendMessageCountPercent(String.valueOf(frameCount) + "/" + String.valueOf(count));
					}
					currentCount += frameCount;
					JSONObject jsonFromServer = makeJson(container);
					String filediContent = jsonFromServer.toString();
					Logger.d(TAG, "current package json Data: " + filediContent);

					dataBody = new TPCommandDataBody((byte) 18, filediContent.getBytes());
					command = new TPCommand(Const.ProtocolCmd.CMD_SETTINGS_CONTENT_REQUEST, dataBody.toByteArray());
				}

				cmdRecv = AppContext.dataComModule.sendRecv(command, Const.CMD_RECV_TIME_OUT);
				if (cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_SETTINGS_CONTENT_RESPONSE)
				{
					Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_SETTINGS_CONTENT_RESPONSE, return");
					mTask.sendMessageDoneWithResult(1);
					return;
				}

				byte byteResult = cmdRecv.GetDataAsByte();
				// Any result byte other than 1, for a data batch or for the end request, ends the
				// run with result 1.
				if (byteResult != 1)
				{
					Logger.d(TAG, "byteResult != Const.ProtocolResult.SUCCESS");
					mTask.sendMessageDoneWithResult(1);
					return;
				}

				if (bEnd)
				{
					mTask.sendMessageDoneWithResult(0);
				}

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(TAG, "runAsSource Exception: " + e.toString());
			mTask.sendMessageDoneWithResult(1);
		}
		finally
		{
			settingsManager.unInitRead();
		}

		Logger.d(TAG, "runAsSource==>");
	}

	@Override
	public void runAsTarget()
	{
	}

	public void transferCallback(long progress, String param1, String param2)
	{
	}
}
