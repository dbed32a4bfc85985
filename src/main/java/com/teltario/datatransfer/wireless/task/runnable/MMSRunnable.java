/*
 * Sends multimedia messages from the source to the target over the data channel as
 * request/response pairs. It first announces the message count and requires a count response. It
 * then sends one message per content request, uploading each attachment file beforehand and
 * putting the target's path into the JSON as mms_remote_path. After the last message, a content
 * request without payload marks the end. A missing or wrong response, or a result byte other than
 * 1, ends the task with result 1.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.content.manager.FileManager;
import com.teltario.datatransfer.wireless.content.manager.MMSManager;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.protocol.TPCommandBody;
import com.teltario.datatransfer.wireless.protocol.TPCommandDataBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/****************************************************************************************
 * Handle MMS logic for the source.
 * as SOURCE:
 * 	1.read messages one by one, send the attachment file of a message to TARGET,
 * 	  then send the message as json data to TARGET;
 *
 ****************************************************************************************/
public class MMSRunnable extends BaseRunnable2{
	
	private MMSManager mmsManager = null;
	public MMSRunnable(Task task){
		super(task);
		mmsManager = new MMSManager(AppContext.getContext(),task);
	}
	
	/**
	 * Wraps the records in an object under the key "multimedia_messages"; if a put fails, the
	 * error is logged and the object is returned as built so far.
	 */
	private JSONObject getJSONData(ArrayList<JSONObject> records){
		JSONObject allMMSData = new JSONObject();
		try{
			JSONArray jsonArray = new JSONArray();
			int recordNum = records.size();
            for(int i = 0; i < recordNum; i++)
                jsonArray.put(records.get(i));
			allMMSData.put("multimedia_messages", jsonArray);
		}catch(Exception e){
			e.printStackTrace();
			Logger.e(TAG,"getJSONData Exception: " + e.toString());
		}
		return allMMSData;
	}

	@Override
	public void runAsSource() {
		Logger.d(TAG, "==>runAsSource");
		try {
			// A count of zero or less finishes with result 0, and nothing is sent to the target.
			int count = mmsManager.getCount();
			if (count <= 0) {
				mTask.sendMessageDoneWithResult(0);
				Logger.d(TAG, "count of mms is 0, return");
				return;
			} 
			TPCommandBody tpCmdBody = new TPCommandBody(count);
			byte[] paramBuf = tpCmdBody.toByteArray();
			TPCommand cmdSend = new TPCommand(Const.ProtocolCmd.CMD_MMS_COUNT_REQUEST, paramBuf);
			mTask.sendMessageCountPercent("0/" + String.valueOf(count));
			TPCommand cmdRecv = AppContext.dataComModule.sendRecv(cmdSend, Const.CMD_RECV_TIME_OUT);
			// The target must answer with the count response before any content is sent; a timeout
			// yields a null command.
			if (cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_MMS_COUNT_RESPONSE) {
				Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_MMS_COUNT_RESPONSE, return");
				mTask.sendMessageDoneWithResult(1);
				return;
			} 
			if(count > 0)
				mmsManager.initRead();
			int sentCount = 0 ;
			boolean bEnd = false;
			// Each pass sends exactly one command and waits for its answer. Example: with count 2,
			// passes one and two each send a message, pass three sends the end command, and the
			// loop breaks after its answer.
			do{
				if (mTask.bStop){
					break; 
				}
				List<JSONObject> msgDataArray = new ArrayList<JSONObject>();
				byte[] bytePayLoad = null; //Transfer payload
				cmdSend = null;
				// Reading stops after count messages, even if the manager could return more.
				if (sentCount < count) {
					JSONObject jsonObject = mmsManager.read();
					// Only a non-empty local path triggers an upload; messages without one are
					// sent with their JSON unchanged.
					if (jsonObject.has("mms_local_path") && !jsonObject.getString("mms_local_path").isEmpty()){
						String remotePath = getPathOnTarget(jsonObject.getString("mms_local_path"));
						// An empty remote path means the upload gave no location, and the whole
						// task stops with result 1.
						if( remotePath.length() == 0 )
						{
							mTask.sendMessageDoneWithResult(1);							
							return;
						}							
						jsonObject.put("mms_remote_path", remotePath);
					}
					msgDataArray.add(jsonObject);
					sentCount++;
					mTask.sendMessageCountPercent(String.valueOf(sentCount) + "/" + String.valueOf(count));
					
					// A new list is built on each pass, so the array always holds a single
					// message.
					String msgArrayToJSON = getJSONData((ArrayList<JSONObject>) msgDataArray).toString();
					TPCommandDataBody tpCmdDataBody = new TPCommandDataBody((byte) 18, msgArrayToJSON.getBytes());
					bytePayLoad = tpCmdDataBody.toByteArray();						
					cmdSend = new TPCommand(Const.ProtocolCmd.CMD_MMS_CONTENT_REQUEST, bytePayLoad);
				} else {
					//send end command
					cmdSend = new TPCommand(Const.ProtocolCmd.CMD_MMS_CONTENT_REQUEST, null);
					// Result 0 is reported before the end command is sent; the answer to that
					// command is still checked below.
					mTask.sendMessageDoneWithResult(0);
					bEnd = true;
				}
				cmdRecv = AppContext.dataComModule.sendRecv(cmdSend, Const.CMD_RECV_TIME_OUT);	
				if (cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_MMS_CONTENT_RESPONSE) {
					Logger.d(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_MMS_CONTENT_RESPONSE, return");
					mTask.sendMessageDoneWithResult(1);
					return;
				}
				byte byteResult = cmdRecv.GetDataAsByte();
				if (byteResult != 1) {
					Logger.d(TAG,"byteResult != Const.ProtocolResult.SUCCESS");
					mTask.sendMessageDoneWithResult(1);
					return;
				}
				if(bEnd){
					Logger.d(TAG,"bEnd");
					break;
				}
			}while(true);
		} catch (Exception e) {
			e.printStackTrace();		
			Logger.e(TAG, "runAsSource Exception: " + e.toString());
			mTask.sendMessageDoneWithResult(1);
		} finally{
			// Runs on every exit from the try, including the early returns.
			mmsManager.unInitRead();
		}
		Logger.d(TAG,"runAsSource==>");
	}
	
	private String getPathOnTarget(final String localPath)
	{
		Logger.d(TAG, "getPathOnTarget for " + localPath );
		
		FileManager fileManager = new FileManager(AppContext.getContext(), mTask);
		// Each call builds a new FileManager for the task and returns the location its send
		// reports on the target.
		String ret = fileManager.sendLocalFileToRemote(localPath).getUriOrPathOnTarget();
		
		Logger.d(TAG, "getPathOnTarget return " + ret );
		return ret;
	}
	
	public void transferCallback(long uid, String newPath, String targetPath) {
		
	}

	@Override
	public void runAsTarget() {
	}
}
