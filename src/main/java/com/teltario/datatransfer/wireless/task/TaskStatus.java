/*
 * Holds the state of one transfer task for a single content type: item counts, byte sizes, a
 * status string, a progress value and a result code. It converts nine of those fields to and from
 * a JSON object under the same key names. parseJSONString starts from the field defaults and
 * overwrites only keys that are present and non-null, while toJSONObject writes all nine. A status
 * passed through toJSONObject and back therefore keeps those fields, except a null status, which
 * put leaves out and parse turns back into NOT_RUN. The resume size, temporary transferred size,
 * app-data flag and AppStatusManager never enter the JSON and exist only on the local instance.
 */
package com.teltario.datatransfer.wireless.task;

import com.teltario.datatransfer.wireless.bean.AppStatusInfo;
import com.teltario.datatransfer.wireless.content.manager.AppStatusManager;
import com.quanonix.adtres.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskStatus {
	/**
	 * Stays -1 when neither a setter nor the parsed JSON supplies a content type.
	 */
	private int contentType = -1;
	private int totalCount = 0;
	private long totalSize = 0;
	private int currentCount = 0;
	private long currentSize = 0;
	private long tempTransferredSize = 0;
	/**
	 * Initial value, and also the value parseJSONString keeps when the JSON has no status key or a
	 * null one.
	 */
	private String status = "NOT_RUN";
	private long sizeBeforeResume = 0;
	private int progress = 0;
	/**
	 * Null until createAppStatusManager runs; while null, addAppStatusInfo drops its argument and
	 * getAppStatusManager returns null.
	 */
	private AppStatusManager mAppStatusManager = null;

	private boolean appDataArrived = false;
	private boolean isTransferred = false;
	private int result = 0;


	/**
	 * Never returns null: on malformed JSON or a value of the wrong type, the JSONException is
	 * logged and the object is returned with the keys read before the failure already applied and
	 * the rest at their defaults. For example {"totalCount":3,"status":null} yields totalCount 3
	 * and status NOT_RUN.
	 */
	public static TaskStatus parseJSONString(String json) {
		Logger.d("TaskStatus","parseJSONString: "+json);
		TaskStatus ts = new TaskStatus();
		try {
			JSONObject jObj_Status = new JSONObject(json);

			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// leaves the default in place.
			if(!jObj_Status.isNull("contentType")) {
				ts.setContentType(jObj_Status.getInt("contentType"));
			}

			if(!jObj_Status.isNull("totalCount")) {
				ts.setTotalCount(jObj_Status.getInt("totalCount"));
			}

			if(!jObj_Status.isNull("totalSize")) {
				ts.setTotalSize(jObj_Status.getLong("totalSize"));
			}

			if(!jObj_Status.isNull("currentCount")) {
				ts.setCurrentCount(jObj_Status.getInt("currentCount"));
			}

			if(!jObj_Status.isNull("currentSize")) {
				ts.setCurrentSize(jObj_Status.getLong("currentSize"));
			}

			if(!jObj_Status.isNull("status")) {
				ts.setStatus(jObj_Status.getString("status"));
			}
			
			if(!jObj_Status.isNull("progress")) {
				ts.setProgress(jObj_Status.getInt("progress"));
			}

			if(!jObj_Status.isNull("isTransferred")) {
				ts.setTransferred(jObj_Status.getBoolean("isTransferred"));
			}

			if(!jObj_Status.isNull("result")) {
				ts.setResult(jObj_Status.getInt("result"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e("TaskStatus", "parseJSONString Exception: "+e.toString());
		}
		return ts;
	}
	
	/**
	 * The keys match the ones parseJSONString reads; sizeBeforeResume, tempTransferredSize and
	 * appDataArrived are not written.
	 */
	public JSONObject toJSONObject()
	{
		JSONObject jObj_Status = new JSONObject();
		try {
			jObj_Status.put("contentType", this.contentType);
			jObj_Status.put("status", this.status);
			jObj_Status.put("totalCount", this.totalCount);
			jObj_Status.put("totalSize", this.totalSize);
			jObj_Status.put("currentCount", this.currentCount);
			jObj_Status.put("currentSize", this.currentSize);
			jObj_Status.put("progress", this.progress);
			jObj_Status.put("isTransferred", this.isTransferred);
			jObj_Status.put("result", this.result);
			
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.d("TaskStatus", "toJSONObject Exception: "+e.toString());
		}
		
		return jObj_Status;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCurrentCount() {
		return currentCount;
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public long getSizeBeforeResume() {
		return sizeBeforeResume;
	}

	public void setSizeBeforeResume(long sizeBeforeResume) {
		this.sizeBeforeResume = sizeBeforeResume;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getTempTransferredSize() {
		return tempTransferredSize;
	}
	
	public void setTempTransferredSize(long tempTransferredSize) {
		this.tempTransferredSize = tempTransferredSize;
	}

	public boolean isAppDataArrived()
	{
		return appDataArrived;
	}

	/**
	 * Creates the manager only once; later calls keep the existing one and its entries.
	 */
	public void createAppStatusManager()
	{
		if(mAppStatusManager == null)
			mAppStatusManager = new AppStatusManager();
	}

	public void addAppStatusInfo(AppStatusInfo appStatusInfo)
	{
		if(mAppStatusManager != null)
			mAppStatusManager.add(appStatusInfo);
	}
	
	public void setAppDataArrived(boolean appDataArrived)
	{
		this.appDataArrived = appDataArrived;
	}

	public AppStatusManager getAppStatusManager()
	{
		return mAppStatusManager;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setTransferred(boolean isTransferred) {
		this.isTransferred = isTransferred;
	}
	
	public boolean isTransferred() {
		return isTransferred;
	}
}
