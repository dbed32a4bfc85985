/*
 * Lists media files from MediaStore cursors and streams single local files to the connected peer
 * in pieces. fetchFileInfoList turns cursor rows into FileInfo entries and drops rows that fail
 * its filters; inquireFileInfo uses it to resolve one URI. sendLocalFileToRemote reads a file 512
 * KiB at a time. For each piece it sends one request, holding a JSON description plus the bytes,
 * through AppContext.dataComModule, and waits for the peer's reply before reading the next piece.
 * getModuleInfo takes counts from the local database, and hasSoundRecordingFromLocal checks fixed
 * folders for sound files.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.EstimatedTimeUtil;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.CountSizeInfo;
import com.teltario.datatransfer.wireless.bean.FileInfo;
import com.teltario.datatransfer.wireless.bean.FilePackageInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.database.DBUtil;
import com.teltario.datatransfer.wireless.protocol.TPCommand;
import com.teltario.datatransfer.wireless.protocol.TPCommandFileContentBody;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class FileManager {

	protected Context mContext = null;

	protected Task mTask = null;

	public static final String PATH_DOWNLOAD = "/%s/Download/";
	public static final String PATH_APP_DATA = "/%s/AppData/";
	/**
	 * Holds the text form of Util.getStoragePath(mContext, true). Listed files whose paths start
	 * with it are skipped.
	 */
	private String mExternalSDCardPath = null;

	private static final String TAG = "FileManager";

	private ContentResolver mContentResolver = null;

	/**
	 * Used for each listed file to skip items whose DRM check reports RIGHTS_VALID.
	 */
	private DrmManagerClient mDrmManagerClient = null;

	public FileManager(Context context) {
		super();
		init(context);
	}

	public FileManager(Context context, Task task) {
		super();
		init(context);
		mTask = task;
	}

	private void init(Context context) {
		mContext = context;
		mContentResolver = context.getContentResolver();
		// String.valueOf turns a null path into the text "null". No absolute path beginning with /
		// starts with that, so the external-path filter then skips nothing.
		mExternalSDCardPath = String.valueOf(Util.getStoragePath(mContext, true));
		mDrmManagerClient = new DrmManagerClient(mContext);
	}

	public ModuleInfo getModuleInfo(InterfaceModuleManager moduleMgr, int moduleType) {
		ModuleInfo moduleInfo = new ModuleInfo();
		moduleInfo.setModuleType(moduleType);
		moduleInfo.setModuleName(mContext.getResources().getString(Util.getModuleDisplayNameRsID(moduleType)));
		moduleInfo.setRunnableClassName("FileRunnable");
		if (null != moduleMgr) {
			// Count and size come from DBUtil rather than a live MediaStore query, and they also
			// feed the estimated time.
			CountSizeInfo csInfo = DBUtil.queryFileCountAndSize(moduleType);
			moduleInfo.setItemCount(csInfo.getItemCount());
			moduleInfo.setDataSize(csInfo.getSize());
			moduleInfo.setLeftTime(EstimatedTimeUtil.getEstimatedTime(moduleInfo.getModuleType(), moduleInfo.getItemCount(), moduleInfo.getDataSize()));
			moduleInfo.setDataReady(true);
			moduleMgr.addOneModule(moduleInfo);
		}
		return moduleInfo;
	}

	public boolean hasSoundRecordingFromLocal() {
		String[] localPath = { Util.getStoragePath(mContext, false) };
		boolean hasRecording = false;
		String recorderPath = "";
		// Above API level 30, two extra folders under the public Recordings directory are checked.
		// On older releases these strings stay empty and are skipped below.
		if (Build.VERSION.SDK_INT > 30) {
			recorderPath = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_RECORDINGS)
					+ "/AsusSoundRecorder/";
		}

		String callRecorderPath = "";
		if (Build.VERSION.SDK_INT > 30) {
			callRecorderPath = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_RECORDINGS)
					+ "/callrecordings/";
		}

		String paths[] = {
				"/AsusSoundRecorder/",
				"/callrecordings/",
				"/Music/AsusSoundRecorder/",
				"/Music/callrecordings/",
				recorderPath,
				callRecorderPath
		};
		String storagePath = localPath[0];
		// With no storage path, no folder is checked and false is returned.
		if(storagePath != null){
			for (String path : paths){
				if (!path.isEmpty()){
					// Relative entries get the storage path in front, so "/callrecordings/"
					// becomes storagePath + "/callrecordings/". Entries that already contain the
					// storage path are used as they are.
					if (!path.contains(storagePath)){
						path = storagePath + path;
					}
					Logger.i(TAG, "recorderPath" + path);
					File music = new File(path);
					if (music.exists()) {
						// Each existing folder overwrites hasRecording. Because the loop stops at
						// the first folder holding a sound file, the result is true if any checked
						// folder has one.
						hasRecording = Util.hasSoundFileInDir(music);
					}else {
						Logger.d(TAG, "recorderPath not exist");
					}

					if (hasRecording)
						break;
				}
			}
		}


		return hasRecording;
	}

	/**
	 * Rows are read until the cursor ends or a step throws. On an exception the entries gathered
	 * so far are returned.
	 */
	private ArrayList<FileInfo> fetchFileInfoList(Cursor cursor, int type) {

		ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
		try {
			while (cursor.moveToNext()) {
				FileInfo fileInfo = new FileInfo();

				// The _ID column serves as both the id and the database id.
				String value = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
				if (null != value) {
					fileInfo.setId(value);
					fileInfo.setDb_id(value);
				}

				value = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
				if (null != value) {
					fileInfo.setName(value);
				}
				
				value = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				if (null == value) {
					continue;
				}
				// Any path with a segment starting with a dot is skipped, for example
				// /storage/x/.trash/a.jpg.
				if(value.indexOf("/.") != -1){
					Logger.w(TAG, String.format("[%s] is deleted, ignore!", value));
					continue;
				}
				fileInfo.setPath(value);

				if (DrmStore.RightsStatus.RIGHTS_VALID == mDrmManagerClient.checkRightsStatus(value)) {
					Logger.d(TAG, value + ": rightsStatus == RIGHTS_VALID, ignore!");
					continue;
				}

				if(value.startsWith(mExternalSDCardPath)){
					Logger.d(TAG,"ignore external sdcard file!");
					continue;
				}
				
				File file = new File(value);
				// Size comes from the file on disk, not the cursor. File.length gives 0 for a
				// missing file, so missing and empty files are both dropped below.
				Long len = file.length();
				fileInfo.setSize(len);

				if (fileInfo.getName().isEmpty()) {
					fileInfo.setName(file.getName());
				}

				if (fileInfo.getSize() <= 0) {
					continue;
				}

				// For type 7, an audio row is dropped only when all five flags read "0". A null
				// flag becomes "null" through String.valueOf and so keeps the row.
				if (7 == type) {
					String isMusic = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC));
					String isPodcast = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_PODCAST));
					String isRingtone = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE));
					String isAlarm = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_ALARM));
					String isNotification = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
					// is_ringtone 0 is_notification 0 is_alarm 0 is_music 0 is_podcast 0

					boolean result = String.valueOf(isMusic).equals("0") && String.valueOf(isPodcast).equals("0")
							&& String.valueOf(isRingtone).equals("0") && String.valueOf(isAlarm).equals("0")
							&& String.valueOf(isNotification).equals("0");
					if (result) {
						continue;
					}
				}

				fileInfoList.add(fileInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "fetchFileInfoList Exception!");
		}

		return fileInfoList;
	}

	/**
	 * Returns the first row of the URI that passes fetchFileInfoList's filters. It returns null
	 * when the query yields nothing, throws, or every row is filtered out. Type 0 skips the audio
	 * flag check.
	 */
	public FileInfo inquireFileInfo(Uri uri) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(uri, null, null, null, null);
			int count = cursor.getCount();
			Logger.d(TAG, "cursor.getCount() " + count);
			if (count > 0) {
				list = fetchFileInfoList(cursor, 0);
			}
		} catch (Exception e) {
			Logger.e(TAG, "inquireByStorage Exception!");
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Sends one file to the peer piece by piece and returns its FilePackageInfo as the last round
	 * left it. The target directory and name come from the peer's replies, and so does the target
	 * path or URI after the final piece.
	 */
	public FilePackageInfo sendLocalFileToRemote(String fileName) {
		Logger.i(TAG, "sendLocalFileToRemote : " + fileName);
		FilePackageInfo filePackageInfo = new FilePackageInfo();
		InputStream fileInputStream = null;
		DataInputStream dataInputStream = null;
		try {
			fileInputStream = new FileInputStream(fileName);
			dataInputStream = new DataInputStream(fileInputStream);
			File file = new File(fileName);

			// The id is the current time in milliseconds, shared by every piece of this file.
			filePackageInfo.setId(String.valueOf(System.currentTimeMillis()));
			filePackageInfo.setFileName(file.getName());
			filePackageInfo.setFileLength(file.length());
			filePackageInfo.setDirOnSource(file.getParent());
			filePackageInfo.setOffset(0);
			filePackageInfo.setDataLength(0);
			filePackageInfo.setFileEnd(false);

			// Pieces are 524288 bytes. A 1,200,000-byte file goes out as 524288, 524288 and 151424
			// bytes, with offsets 524288, 1048576 and 1200000.
			int maxBuffer = 524288;
			long currentOffset = 0;

			while (!filePackageInfo.isFileEnd()) {
				byte[] fileContentBuffer = new byte[maxBuffer];
				int fileContentLength = dataInputStream.read(fileContentBuffer, 0, maxBuffer);
				int newDataSize = fileContentLength;
				byte[] fileContentBufferLast = new byte[newDataSize];
				if (fileContentLength > 0) {
					// currentOffset is the end position after this piece, and setOffset sends
					// that, not the piece's start.
					currentOffset += fileContentLength;
					if (fileContentLength < maxBuffer) {
						System.arraycopy(fileContentBuffer, 0, fileContentBufferLast, 0, fileContentLength);
					}
				} else {
					fileContentLength = 0;
				}

				// The last piece is marked once the bytes read reach the file length recorded at
				// the start.
				if (currentOffset == filePackageInfo.getFileLength()) {
					filePackageInfo.setFileEnd(true);
				}
				else if (fileContentLength <= 0) {
					filePackageInfo.setDataLength(0);
				}
				filePackageInfo.setDataLength(fileContentLength);
				filePackageInfo.setOffset(currentOffset);

				// Each request is the JSON description (body type 17) followed by the content
				// (body type 19), joined into one CMD_GENERAL_FILE_REQUEST.
				TPCommandFileContentBody fileInfoBody = new TPCommandFileContentBody((byte) 17, filePackageInfo.toJSONString().getBytes());
				TPCommandFileContentBody fileContentBody;
				// A full read sends the original buffer. A shorter read sends the trimmed copy, so
				// the unused tail of the buffer is not sent.
				if (fileContentLength == maxBuffer) {
					fileContentBody = new TPCommandFileContentBody((byte) 19, fileContentBuffer);
				} else {
					fileContentBody = new TPCommandFileContentBody((byte) 19, fileContentBufferLast);
				}

				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
				dataOutputStream.write(fileInfoBody.toByteArray());
				dataOutputStream.write(fileContentBody.toByteArray());
				dataOutputStream.close();
				TPCommand cmd = new TPCommand(Const.ProtocolCmd.CMD_GENERAL_FILE_REQUEST, byteArrayOutputStream.toByteArray());

				int timeout = 30 * 1000;
				// Each piece waits up to 30 seconds for a reply. No reply, or a reply with another
				// command, stops sending and leaves the info as the previous reply set it.
				TPCommand cmdRecv = AppContext.dataComModule.sendRecv(cmd, timeout);
				if (null == cmdRecv || cmdRecv.mCommand != Const.ProtocolCmd.CMD_GENERAL_FILE_RESPONSE) {
					Logger.w(TAG, "cmdRecv == null || cmdRecv.mCommand != Const.ProtocolCmd.CMD_GENERAL_FILE_RESPONSE, return");
					break;
				}
				byteArrayOutputStream.close();

				int dataLength = cmdRecv.mData.length;
				if (dataLength > 0) {
					// The first reply byte is a status, and only 1 lets the next piece go. Any
					// bytes after it are the peer's FilePackageInfo as JSON.
					byte result = cmdRecv.GetDataAsByte();
					if (result != 1) {
						break;
					}
					if (dataLength > 1) {
						byte[] fileInfoRemoteBuffer = new byte[dataLength - 1];
						System.arraycopy(cmdRecv.mData, 1, fileInfoRemoteBuffer, 0, dataLength - 1);
						String remoteRet = new String(fileInfoRemoteBuffer);
						Logger.d(TAG, "Remote return filePackageInfo = " + remoteRet);
						FilePackageInfo filePackageInfoTmp = FilePackageInfo.fromJSONString(remoteRet);
						filePackageInfo.setDirOnTarget(filePackageInfoTmp.getDirOnTarget());
						filePackageInfo.setFileName(filePackageInfoTmp.getFileName());
						// The target path or URI is copied only from the reply to the last piece.
						if (filePackageInfo.isFileEnd()) {
							filePackageInfo.setUriOrPathOnTarget(filePackageInfoTmp.getUriOrPathOnTarget());
						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "During read one file, Exception: " + e.toString());
		} finally {
			// Both streams are closed together, and only when the file stream was opened.
			if (null != fileInputStream) {
				try {
					fileInputStream.close();
					dataInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "Exception: " + e.toString());
				}
			}
		}
		Logger.i(TAG, "sendLocalFileToRemote return " + filePackageInfo.toJSONString());
		return filePackageInfo;
	}

}
