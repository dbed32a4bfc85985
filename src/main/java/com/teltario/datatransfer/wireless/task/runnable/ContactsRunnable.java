/*
 * Backs up contacts on the source by reading each one through ContactsManager into a per-task
 * database, plus one photo file for each contact that has image bytes, then calls the inherited
 * transfer step. On the target it reads those rows back and reattaches photos from their files. It
 * groups the contacts into batches capped by count and byte size, and a background RestoreHelper
 * thread writes them through ContactsManager. The calling thread and RestoreHelper share mRWCount
 * and mIsBackupRestoreFinish, and the helper stops once the flag is set and it has written as many
 * contacts as were queued. Progress is reported as "done/total" strings through the task.
 */
package com.teltario.datatransfer.wireless.task.runnable;

import android.database.Cursor;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AddressBookBin;
import com.teltario.datatransfer.wireless.content.manager.ContactsManager;
import com.teltario.datatransfer.wireless.database.Content.ContentDBHelper;
import com.teltario.datatransfer.wireless.database.Content.ContentTable;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * handle contacts backup and restore
 *
 */
public class ContactsRunnable extends BaseRunnable2{
	/**
	 * Byte budget for one restore batch, counting the JSON and photo bytes of its contacts; once
	 * the running sum passes 102400 the batch is flushed.
	 */
	public final static int MAX_TRANSFER_SIZE = 1024 * 100;
	/**
	 * Upper bound on contacts per restore batch; the first batch expects min(count, 80) items.
	 */
	public final static int MAX_TRANSFER_COUNT = 80;
	private final String PATH_PHOTO = "/Contacts/Photo/";
	private final String CONTACT_PATH = "/Contacts/";
	private final String DB_NAME = "contact.db";
	private ContactsManager mContactManager = null;
	private int mRWCount = 0;
	private int mTotalCount = 0;
	/**
	 * RestoreHelper reads this flag from its own thread and can only stop after the restoring
	 * thread has set it.
	 */
	private boolean mIsBackupRestoreFinish = false;
	private List<String> mTransferList = Collections.synchronizedList(new LinkedList<String>());
	
	public ContactsRunnable(Task task){
		super(task);
		// This relative value is replaced with a full directory by backUp and doRestore before any
		// photo is written or read.
		photoDir = PATH_PHOTO;
		mContactManager = new ContactsManager(AppContext.getContext(),mTask);
	}
	
	@Override
	public void runAsSource() {
		Logger.d(TAG, "==>runAsSource");
		backUp();
		transfer();
		Logger.d(TAG,"runAsSource==>");
	}
	
	/** backup contacts , 
	 * read the contacts and write them to the photo files and database*/
	private void backUp(){	
		Logger.d(TAG,"backUp==>");
		boolean ret = false;
		try{
			// Clearing the previous backup directory first keeps stale photos and rows from an
			// earlier run out of the new database.
			mBackUpPath = mBackupRootPath + CONTACT_PATH;
			Util.deleteDir(new File(mBackUpPath));
			mContentDBHelper = new ContentDBHelper(AppContext.getContext(), mBackUpPath  ,DB_NAME);
			// The loop below reads at most this many contacts; zero or less is treated as a cancel
			// and nothing is read.
			mTotalCount = mTask.getTaskParam().getModuleInfo().getItemCount();
			Logger.d(TAG, "totalCount: " + mTotalCount);	
			mTask.sendMessageCountPercent("0/"+ mTotalCount); 
			if(mTotalCount <= 0){
				Logger.w(TAG,"user cancel, task exit!");
				return;
			}
			mContactManager.initRead();
			photoDir = mBackUpPath + PATH_PHOTO;
			for(int i=0; i < mTotalCount; i++){
				if(mTask.bStop){
					Logger.d(TAG, "user cancel backing up, thread exit!");
					return;
				}
				AddressBookBin temp = mContactManager.read();
				if(temp != null){
					mRWCount++;
					addOneContact(temp);	
					mTask.sendMessageCountPercent(mRWCount + "/"+ mTotalCount); 
				}else{
					// A null read means the provider ran out before mTotalCount, so the backup
					// ends early but still counts as finished.
					break;
				}
			}
			mIsBackupRestoreFinish = true;
			mContentDBHelper.close();
			ret = true;
			// Reached only when the loop completes or breaks on a null read; a cancel return or an
			// exception does not set mBackUpResult here.
			mBackUpResult = true;
		}catch(Exception e){
			e.printStackTrace();
			Logger.e(TAG, "runAsBackup Exception: " + e.toString());
		}finally{
			// Runs on every exit from the try, including the cancel returns.
			mContactManager.unInitRead();
		}
		Logger.d(TAG,"backUp==> return:" + (ret ? "true" : "false"));
	}
	
	private String photoDir;
	/**
	 * Counts contacts, not photos: it is incremented for every contact, so the third contact gets
	 * "3.photo" even if earlier ones had no photo.
	 */
	private int photoIndex = 0;
	public void addOneContact(AddressBookBin temp ){
		// new String(byte[]) uses the platform default charset, and doRestore turns the text back
		// into bytes with getBytes() under the same default.
		String info = new String(temp.mJSon);
		String photo = savePhoto(temp, ++photoIndex);
		mContentDBHelper.addOneContent(info, photo);
	}
	private byte[] inputStream2ByteArray(String filePath)
			throws IOException {

		InputStream in = new FileInputStream(filePath);
		byte[] data = toByteArray(in);
		in.close();

		return data;
	}
	/**
	 * Copies the stream in 4 KB reads until read returns -1, so the whole file ends up in memory.
	 */
	private byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int n = 0;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
	/**
	 * Returns i + ".photo" whenever the contact has image bytes, and "" otherwise; that name is
	 * stored in the database and resolved against photoDir on restore, where an empty name skips
	 * photo loading.
	 */
	private String savePhoto(AddressBookBin temp, int i) {
		String photoPath = "";
		if (temp.mBin != null && temp.mBin.length > 0) {
			photoPath = i + ".photo";
			Util.createFile(photoDir + photoPath);
			File file = new File(photoDir + photoPath);
			if (file.exists()) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					fos.write(temp.mBin);
					fos.flush();
					fos.close();
	
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "savePhoto Exception: " + e.toString());
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	
				}
	
			}
		}
		return photoPath;
	}
	
	@Override
	public void runAsTarget() {
		doRestore();
	}
	
	/**
	 * get batch of contacts data from db, write data to Target
	 */
	public void doRestore(){
		Logger.d(TAG, "==>doRestore");
		String backupPath = mTask.getTaskParam().getFilePath();
		// Photo names in the database are relative, so they are resolved against the task's file
		// path.
		photoDir = mTask.getTaskParam().getFilePath() + "/";
		Cursor cursor = null;
		try{
			mContentDBHelper = new ContentDBHelper(AppContext.getContext(), backupPath  ,DB_NAME);
			cursor = mContentDBHelper.query(ContentTable.TNAME);
			// A null cursor counts as zero rows, which ends the restore with result 0 before the
			// writer thread is started.
			int count = cursor==null ? 0 : cursor.getCount(); 
			mContactManager.setCount(count);
			if(count <= 0){
				mTask.sendMessageDoneWithResult(0);
				Logger.d(TAG, "count of Contacts is 0, return");
				return;
			}
			// Starts the writer thread, which blocks until batchAddContactList queues work.
			mRestoreHelper.start();
			
			mRWCount = 0;
			int totoalWritten = 0;
			List<AddressBookBin> writeList = new ArrayList<AddressBookBin>();
			// Example: 200 rows give batches of 80, 80, then 40, because exceptCount is recomputed
			// from the rows left after each flush.
			int exceptCount = (count > MAX_TRANSFER_COUNT) ? MAX_TRANSFER_COUNT : count;
			while(cursor.moveToNext()){
				if(mTask.bStop){
					Logger.w(TAG, "user cancel, task exit!");
					return; 
				}
				AddressBookBin temp = new AddressBookBin();
				temp.mJSon = cursor.getString(cursor.getColumnIndex(ContentTable.INFO)).getBytes();
				//handle photo
				String photo = cursor.getString(cursor.getColumnIndex(ContentTable.PHOTO));
				if(!StringUtils.isEmpty(photo)){
					String photoPath =  photoDir + photo;
					try{
						// A missing or unreadable photo file only drops the photo; the contact is
						// still restored.
						if(new File(photoPath).exists()){
							byte[] data = inputStream2ByteArray(photoPath); 
							temp.mBin = data;
						}
					}catch(Exception e){ 
						e.printStackTrace();
					}
				}
				
				int length = temp.mJSon.length;
				if(temp.mBin != null)
					length += temp.mBin.length;
				totoalWritten += length;
				//write data to target when list over some specific size
				if(totoalWritten > MAX_TRANSFER_SIZE && writeList.size() > 0){
					cursor.moveToPrevious();
				}else{
					writeList.add(temp);
					mRWCount++;
					mTask.sendMessageCountPercent(mRWCount + "/"+ count);
				}
				// Flushes when the batch reaches its expected size or the byte budget is passed;
				// after a step-back the second condition fires with the held-back row left out.
				if(writeList.size() == exceptCount || totoalWritten > MAX_TRANSFER_SIZE){
					List<AddressBookBin> tempList = new ArrayList<AddressBookBin>();
					AddressBookBin tempCont;
					for(int i = 0,z = writeList.size(); i < z; i++){
						tempCont = writeList.get(i);
						tempList.add(tempCont.clone());//clone data for background thread
					}
					writeList.clear();
					mRestoreHelper.batchAddContactList(tempList);
					if(mTask.bStop){
						Logger.w(TAG, "user cancel, task exit!");
						mRestoreHelper.stopWork();
						mRestoreHelper.interrupt();
						return;
					}
					mTask.sendMessageCountPercent(mRWCount + "/"+ count);
					int leftCount = count - mRWCount;
					// Once every row has been queued, the loop ends here instead of waiting for
					// the cursor to run out.
					if(leftCount == 0){
						mTask.sendMessageDoneWithResult(0);
						break;
					}else{
						// Resetting the sum lets the stepped-back row count toward the next batch
						// from zero.
						totoalWritten = 0;
						exceptCount = (leftCount > MAX_TRANSFER_COUNT) ? MAX_TRANSFER_COUNT : leftCount;
					}
				}
			}		
			mIsBackupRestoreFinish = true;
			mTask.sendMessageDoneWithResult(0);	
		}catch(Exception e){
			e.printStackTrace();
			Logger.e(TAG, "doRestore Exception: " + e.toString());
			mTask.sendMessageDoneWithResult(1);
		}finally{
			if(cursor != null)
				cursor.close();
			// On cancel the writer is told to stop and is interrupted, so a wait() on the empty
			// queue ends.
			if(mTask.bStop){
				mRestoreHelper.stopWork();
				mRestoreHelper.interrupt();
			}
		}
		Logger.d(TAG, "doRestore==>");
	}
	
	private RestoreHelper mRestoreHelper = new RestoreHelper();
	/**
	 * A single consumer thread takes batches from the head of a synchronized FIFO and writes them
	 * one at a time while holding the queue's lock, so batchAddContactList blocks while a batch is
	 * being written.
	 */
	class RestoreHelper extends Thread{
		private List<List<AddressBookBin>> mWaitingToRestoreList;
		private boolean stop = false;
		private int restoredCount;
		public RestoreHelper(){
			this.mWaitingToRestoreList = Collections.synchronizedList(new LinkedList<List<AddressBookBin>>());
			this.stop = false;
			this.restoredCount = 0;
		}
		public void stopWork(){
			this.stop = true;
		}
		public void batchAddContactList(List<AddressBookBin> addressBookBinList){
			synchronized (mWaitingToRestoreList) {
				mWaitingToRestoreList.add(addressBookBinList);
				mWaitingToRestoreList.notifyAll(); 
			}
		}
		@Override
		public void run() {
			// An interrupt during wait raises InterruptedException, which is caught and logged
			// before the loop checks stop again.
			while(!stop){
				try{
					synchronized (mWaitingToRestoreList) {
						while(mWaitingToRestoreList.isEmpty()){
							mWaitingToRestoreList.wait();
						}
						doRestore(mWaitingToRestoreList.remove(0));
						// Stops only after the finish flag is set and the written total equals
						// mRWCount; otherwise it goes back to waiting for more batches.
						if(mIsBackupRestoreFinish && this.restoredCount == mRWCount){
							this.stop = true;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					Logger.e(TAG, "RestoreHelper Exception:  " + e.toString());
				}
			}
			Logger.d(TAG, "RestoreHelper exit");
		}
		private void doRestore(List<AddressBookBin> writeList) {
			mContactManager.batchWrite(writeList);
			this.restoredCount += writeList.size();
		}
	}
}
