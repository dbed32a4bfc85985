/*
 * Sends one module's files from the source side by pulling pending rows from the files table one
 * at a time, largest first. Each row is marked DOING and its path is handed to the inherited
 * transfer machinery. At most ten paths sit in mTransferList at once, and the loop waits on that
 * list until there is room. transferCallback writes each file's final status back to the table,
 * reports progress and ends the transfer once all files are done.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.database.Cursor;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.database.DBHelper;
import com.teltario.datatransfer.wireless.database.FilesTable;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.task.TaskParam;
import com.teltario.datatransfer.wireless.transfer.TransferResult;
import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileRunnable extends BaseRunnable2 {
	
	//******************** Private Members ********************
	private TaskParam mTaskParam = null;
	private List<Object> fileInfoList = new ArrayList<Object>();
	
	//******************** Protected Members ********************
	protected long mTotalRWSize = 0;
	
	//******************** Memeber Functions ********************
	public FileRunnable(Task task) {
		super(task);
		mTaskParam = mTask.getTaskParam();
	}
	
	@Override
	public void runAsSource() {
		Logger.d(TAG, String.format("==> runAsSource [%s] ",Util.getModuleName(mTaskParam.getContentType())));

		transfer();
	}

	@Override
	public void runAsTarget() {

	}
	
	@Override
	public void transfer() {
		// The base class's startTransfer runs before any file is queued.
		startTransfer();
		sendCategoryFiles();
	}
	
	private void sendCategoryFiles() {
		// A positive current count from the task status carries the completed count over from an
		// earlier run.
		if (mTask.getTaskStatus().getCurrentCount() > 0) {
			mCompletedCount = mTask.getTaskStatus().getCurrentCount();
			Logger.d(TAG,String.format("last transferred count is %d" , mTask.getTaskStatus().getCurrentCount()));
		}
		mFileCount = mTask.getTaskParam().getModuleInfo().getItemCount();
		
		String where = null;
		// On resume only rows with is_modified = 0 are picked; otherwise any NOT_RUN or DONE_STOP
		// row qualifies. Both forms sort by file size descending and return a single row.
		if (AppContext.isResumeTransfer) {
			where = String.format("module_id = %d and (%s='%s' or %s='%s')" +
					 "and %s=0 order by %s desc limit 0,1", 
					 mTask.getTaskParam().getContentType(),
					 FilesTable.TRANSFER_STATUS,
					 "NOT_RUN",
					 FilesTable.TRANSFER_STATUS,
					 "DONE_STOP",
					 FilesTable.IS_MODIFIED,
					 FilesTable.FILE_SIZE);
		} else {
			where = String.format("module_id = %d and (%s='%s' or %s='%s') order by %s desc limit 0,1",
					 mTask.getTaskParam().getContentType(),
					 FilesTable.TRANSFER_STATUS,
					 "NOT_RUN",
					 FilesTable.TRANSFER_STATUS,
					 "DONE_STOP",
					 FilesTable.FILE_SIZE);
		}
		 
		Cursor cursor = DBHelper.queryFile(FilesTable.TNAME,
				 null, 
				 where ,
				 null,
				 null,
				 null,
				 null);
				
		if (null != cursor) {
			try {
				while (cursor.moveToNext()) {
					JSONObject fileObj = new JSONObject();
					String filePath = cursor.getString(cursor.getColumnIndex(FilesTable.FILE_PATH));
		    		int fileModuleID = cursor.getInt(cursor.getColumnIndex(FilesTable.MODULE_ID));
		    		// The row's values are read before the cursor is closed, and the cursor is
		    		// replaced by a new query at the end of each pass.
		    		cursor.close();
					fileObj.put(FilesTable.TRANSFER_STATUS, "DOING");
		    		// Marking the row DOING before the next query keeps the same file from being
		    		// returned again, since the query matches only NOT_RUN and DONE_STOP.
		    		DBHelper.updateFiles(fileObj.toString(), filePath);
		    		synchronized(mTransferList) {
		    			// Blocks while ten paths are in flight; under Java's wait semantics it
		    			// resumes only on a notify on mTransferList or an interrupt.
		    			while(mTransferList.size() >= 10) {
		    				mTransferList.wait();
		    			}
		    			// A stop seen after waking returns before this path is queued.
		    			if(mTask.bStop) return;
		    			mTransferList.add(filePath);
		    			setTransferCallback(filePath, null, mTask.getTaskParam().getContentType(), 0);
		    		}
		    		// The new query's moveToNext drives the loop, and an empty result ends it.
		    		cursor = DBHelper.queryFile(FilesTable.TNAME, 
							null, 
							where,
							null, null, null, null);
		    				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public synchronized void transferCallback(TransferResult result) {
		super.transferCallback(result);
		// Intermediate DOING reports leave the database row unchanged.
		if (result.status.equals("DOING")) return;
		JSONObject fileObj = new JSONObject();
		try {
			fileObj.put(FilesTable.TRANSFER_STATUS, result.status);
			mTask.sendMessageCountPercent(mCompletedCount + "/" + mFileCount);
			DBHelper.updateFiles(fileObj.toString(), result.filePathOnSource);
			fileObj.put(FilesTable.FILE_PATH, result.filePathOnSource);
			fileObj.put(FilesTable.MODULE_ID, mTask.getTaskParam().getContentType());
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (isAllFilesTransferred()) {
			endTransfer("DONE_SUCCESS");
		}
	}

}
