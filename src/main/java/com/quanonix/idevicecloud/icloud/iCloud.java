/*
 * Downloads media and account files from iCloud into local folders, and maps each remote file path
 * to where it will be stored. PartitionList walks a list of media maps (usually one already
 * filtered by trimFiles) and hands each item to downloadMedia, which queues a PhotoInfo on a
 * five-thread pool. Each finished, failed or rejected download calls notifyAllList, which frees a
 * slot so PartitionList can queue the next item. The output roots and login ID are static and are
 * set by the constructor, so getFinalOutFilePath and trimFiles need an instance to have been built
 * first.
 */
package com.quanonix.idevicecloud.icloud;

import android.content.Context;
import android.text.TextUtils;

import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.GetPhoto.PhotoInfo;
import com.quanonix.idevicecloud.GetPhoto.PhotoThreadPool;
import com.quanonix.idevicecloud.Utility;
import com.quanonix.idevicecloud.iCloudService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public class iCloud {

	static final String TAG = "iCloud";
	/**
	 * App-private files directory, set by every constructor call; getFinalOutFilePath puts account
	 * database and plist files here.
	 */
	public static String downloadpath;
	/**
	 * Root folder for downloaded media and documents, shared by all instances; it stays unset
	 * unless internal storage is reported available.
	 */
	public static String finalOutputPath;
	/**
	 * Per-device subfolder name used for camera roll and document paths; the empty default puts
	 * them directly under finalOutputPath.
	 */
	public static String mDeviceSerialNum = "";
	private int nLastError;

	public String sX_Apple_Request_UUID = null;
	private iCloudService mService;
	/**
	 * Static although the constructor assigns it through this, so the newest instance's login ID
	 * is the one all path mapping uses.
	 */
	public static String sLoginID;
	public String sLoginPWD = null;

	public static final int CONTENT_TYPE_CONTACT = 1;
	public static final int CONTENT_TYPE_BOOKMARK = 2;
	public static final int CONTENT_TYPE_SMS = 3;
	public static final int CONTENT_TYPE_CALENDAR = 4;
	public static final int CONTENT_TYPE_CAMERA_ROLL = 5;
	public static final int CONTENT_TYPE_VIDEO = 6;
	public static final int CONTENT_TYPE_WIFI = 7;
	public static final int CONTENT_TYPE_ALARM = 8;
	public static final int CONTENT_TYPE_DOCUMENT = 9;
	public static final int CONTENT_TYPE_NOTES = 10; // Apple
														// Notes
	public static final int CONTENT_TYPE_PAGES = 11;
	public static final int CONTENT_TYPE_NUMBERS = 12;
	public static final int CONTENT_TYPE_KEYNOTE = 13;

	/**
	 * Content types whose in-progress stream copies should stop; the copy loop checks it on every
	 * buffer, and the copy-on-write list lets other threads add entries while it is read.
	 */
	public List<Integer> mStopWorkList = new CopyOnWriteArrayList<Integer>();
	private long mLastReceiveDataTime = System.currentTimeMillis();
	public static final long RETRY_TIMEOUT = 300000; // 5 min

	// For Photo
	public static final Byte FILE_PROP_ETAG = (byte) 1;
	/**
	 * Byte keys into each media HashMap; downloadMedia reads the etag as the file's fixName and
	 * expects the length and rank values to be Long.
	 */
	public static final Byte FILE_PROP_NAME = (byte) 3;
	public static final Byte FILE_PROP_CONTENT_LENGTH = (byte) 5;
	public static final Byte FILE_PROP_DOWNLOAD_URL = (byte) 9;
	public static final Byte FILE_PROP_RANK = (byte) 7;

	private final int DOWNLOAD_THREAD_COUNT = 5;
	/**
	 * Runs the queued PhotoInfo downloads; its size matches the cap of five pending entries that
	 * PartitionList keeps in each list below.
	 */
	private PhotoThreadPool threadPool = new PhotoThreadPool(
			DOWNLOAD_THREAD_COUNT);
	/**
	 * Holds one entry per queued camera-roll download; only its size matters, and it is the
	 * monitor PartitionList waits on and notifyAllList signals.
	 */
	protected List<String> mPhotoThreadList = Collections
			.synchronizedList(new LinkedList<String>());
	/**
	 * Same slot list as above, used for every content type other than CONTENT_TYPE_CAMERA_ROLL.
	 */
	protected List<String> mVedioThreadList = Collections
			.synchronizedList(new LinkedList<String>());

	public static final String DOWNLOAD_FOLDER_NAME = "iCloudTransfer";

	/**
	 * Gives each instance a fresh random request UUID and sets the static output paths and login
	 * ID that later path mapping relies on.
	 */
	public iCloud(iCloudService mService, String sLoginID, String sLoginPWD) {
		this.mService = mService;
		this.sX_Apple_Request_UUID = UUID.randomUUID().toString();

		// Writes a small file to app-private storage before the files directory path is read;
		// failures are only printed and construction continues.
		try {
			FileOutputStream fos = mService.openFileOutput("dummy",
					Context.MODE_PRIVATE);
			fos.write("dummy".getBytes());
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		downloadpath = mService.getFilesDir().getAbsolutePath();
		// If internal storage is unavailable, finalOutputPath keeps any value left by an earlier
		// instance, or stays null.
		if (Utility.isInternalStorageAvailable(this.mService))
			initInternalStoragePath();

		this.sLoginID = sLoginID;
		this.sLoginPWD = sLoginPWD;
	}

	/**
	 * Uses mkdir, so only the last folder level is created; any exception is logged and
	 * finalOutputPath may still have been set.
	 */
	private static void initRemovableSdcardPath() {
		try {
			finalOutputPath = Utility.PathCombine(
					Utility.sRemovableSdcardPath,
					DOWNLOAD_FOLDER_NAME);
			Logger.d(TAG, "initRemovableSdcardPath :" + finalOutputPath);
			File finalPath = new File(finalOutputPath);
			if (!finalPath.exists()) {
				boolean mkdirs = finalPath.mkdir();
				Logger.i(TAG, "initRemovableSdcardPath mkdirs:" + mkdirs);
			}
		} catch (Exception e) {
			Logger.i(TAG, "initRemovableSdcardPath e:" + e.toString());
		}
	}

	private static void initInternalStoragePath() {
		// internal
		finalOutputPath = Utility.PathCombine(
				Utility.sInternalStoragePath,
				DOWNLOAD_FOLDER_NAME);
		File finalPath = new File(finalOutputPath);
		if (!finalPath.exists()) {
			finalPath.mkdirs();
		}
	}

	/**
	 * Replaces "%" first so escapes added by later steps are not encoded again; for example "a b%"
	 * becomes "a b%25" and then "a%20b%25".
	 */
	public static String urlEncode(String s) {
		s = s.replace("%", "%25");
		s = s.replace("+", "%2B");
		s = s.replace(" ", "%20");
		s = s.replace("\"", "%22");
		s = s.replace("#", "%23");
		s = s.replace("&", "%26");
		s = s.replace(",", "%2C");
		s = s.replace("+", "%2B");
		s = s.replace(";", "%3B");
		s = s.replace("<", "%3C");
		s = s.replace("=", "%3D");
		s = s.replace(">", "%3E");
		s = s.replace("@", "%40");
		s = s.replace("\\", "%5C");
		s = s.replace("[", "%5B");
		s = s.replace("]", "%5D");
		s = s.replace("^", "%5E");
		s = s.replace("`", "%60");
		s = s.replace("|", "%7C");
		s = s.replace("{", "%7B");
		s = s.replace("}", "%7D");

		return s;
	}

	/**
	 * URLEncoder form-encodes, so a space becomes "+"; the manual encoder is used only if the
	 * charset lookup throws.
	 */
	public static String urlEncode2(String s) {

		String result;

		try {

			result = URLEncoder.encode(s, "UTF8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			result = urlEncode(s);
		}
		return result;
	}

	/**
	 * Builds a PhotoInfo from the media map and queues it; the caller must already have reserved a
	 * slot, because both the callback and the exception path release one.
	 */
	public void downloadMedia(final int nContentType,
			HashMap<Byte, Object> hsmMedia, String mSN, String mUUID) {
		String fixName = null;
		final String fileName;

		try {
			final PhotoInfo photoInfo = new PhotoInfo();
			fixName = (String) hsmMedia.get(FILE_PROP_ETAG);
			// A missing length or rank key makes the Long-to-long unboxing throw, which falls
			// through to the failure path below.
			long fileLen = (Long) hsmMedia.get(FILE_PROP_CONTENT_LENGTH);
			String url = (String) hsmMedia.get(FILE_PROP_DOWNLOAD_URL);
			fileName = (String) hsmMedia.get(FILE_PROP_NAME);
			String filePath = getFinalOutFilePath(fileName);
			long rank = (Long) hsmMedia.get(FILE_PROP_RANK);
			
			photoInfo.url = url;
			photoInfo.rank = rank;
			photoInfo.filePath = filePath;
			photoInfo.fileName = fileName;
			photoInfo.fixName = fixName;
			photoInfo.photoType = 3;
			photoInfo.contentType = nContentType;
			photoInfo.fileLen = fileLen;
			photoInfo.mSN = mSN;
			photoInfo.mUUID = mUUID;

			// Runs when the pool finishes the item, whether or not it succeeded.
			photoInfo.setCallback(new PhotoInfo.Callback() {

				@Override
				public void completed(boolean complete) {
					if (!complete) {
						Logger.d(TAG, "downloadMedia " + "FileName "
								+ photoInfo.fileName + " " + "failed ");
					}
					
					mService.callbackOnFileDownloaded(photoInfo.contentType,
							photoInfo.filePath, photoInfo.fixName, complete);
					
					// One failed file stops the whole transfer, unless a stop was already
					// requested.
					if ( !complete && !AppContext.cloudManager.isStopDownload() )
						AppContext.cloudManager.stopDownload();
       
					mService.allMediaDownloadFinish(photoInfo.contentType,
							photoInfo.mSN, photoInfo.mUUID);
					// Releases this item's slot so a PartitionList waiting on the same list can
					// queue the next file.
					notifyAllList(photoInfo.contentType);
				}

				@Override
				public void downloadProgress(int progress, long size) {
					mService.callbackOnFileDownloadProgress(
							photoInfo.contentType, photoInfo.fixName, progress,
							size);
				}

				@Override
				public void updateMedia(JSONArray mList) {

				}

			});

			threadPool.execute(photoInfo);
		} catch (Exception e) {
			e.printStackTrace();
			// Marks the content type as failed and still reports completion and releases the slot,
			// so PartitionList does not wait forever.
			iCloudService.DownloadStatus status = mService.downloadStatus.get(nContentType);
			if (status != null) {
				status.result = false;
			}
			mService.allMediaDownloadFinish(nContentType, mSN, mUUID);
			notifyAllList(nContentType);
		}
	}


	/**
	 * Removes one slot entry and wakes every waiter; camera-roll items use the photo list and all
	 * other types use the video list.
	 */
	public void notifyAllList(int nContentType) {
		try {
			if (nContentType == CONTENT_TYPE_CAMERA_ROLL) {
				synchronized (this.mPhotoThreadList) {
					if (this.mPhotoThreadList.size() > 0) {
						this.mPhotoThreadList.remove(0);
					}
					this.mPhotoThreadList.notifyAll();
				}
			} else {
				synchronized (this.mVedioThreadList) {
					if (this.mVedioThreadList.size() > 0) {
						this.mVedioThreadList.remove(0);
					}
					this.mVedioThreadList.notifyAll();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetLastReceiveDataTimeTime() {
		this.mLastReceiveDataTime = System.currentTimeMillis();
		Logger.d(TAG, "resetLastReceiveDataTimeTime mLastReceiveDataTime:"
				+ this.mLastReceiveDataTime);
	}

	/**
	 * Queues every media item for download, keeping at most five pending per list, and returns
	 * true even when a stop request ends it early.
	 */
	public final boolean PartitionList(int nContentType,
			ArrayList<HashMap<Byte, Object>> trimmedMedias, String mSN,
			String mUUID) {
		try {
			Logger.d(TAG, "PartitionList");
			
			// trimFiles returns null when nothing needs downloading, which ends up here as false.
			if (trimmedMedias == null)
				return false;
			
			// Uses the order defined by Utility.SortBySize, so queuing order follows that
			// comparator.
			Collections.sort(trimmedMedias, new Utility.SortBySize());

			String fileName;
			HashMap<Byte, Object> hsmMedia;
			for (Iterator<HashMap<Byte, Object>> localIter = trimmedMedias
					.iterator(); localIter.hasNext();) {
				hsmMedia = localIter.next();
				mLastReceiveDataTime = System.currentTimeMillis();
				if (hsmMedia.containsKey(iCloud.FILE_PROP_NAME)) {
					fileName = (String) hsmMedia.get(iCloud.FILE_PROP_NAME);
				}

				// at most 5 downloads queued per list; wait for a slot
				if (nContentType == iCloud.CONTENT_TYPE_CAMERA_ROLL) {

					synchronized (this.mPhotoThreadList) {
						// wait releases the monitor, so completion callbacks can call
						// notifyAllList and shrink the list.
						while (this.mPhotoThreadList.size() >= 5) {
							this.mPhotoThreadList.wait();
						}
						// Checked after each wait so no new download starts once a stop is
						// requested.
						if (AppContext.cloudManager.isStopDownload()) {
							return true;
						}
						// The slot is added before queuing so that a fast completion finds an
						// entry to remove.
						this.mPhotoThreadList.add(mUUID);
						downloadMedia(nContentType, hsmMedia, mSN, mUUID);
					}

				} else {

					synchronized (this.mVedioThreadList) {
						while (this.mVedioThreadList.size() >= 5) {
							this.mVedioThreadList.wait();
						}
						if (AppContext.cloudManager.isStopDownload()) {
							return true;
						}
						this.mVedioThreadList.add(mUUID);
						downloadMedia(nContentType, hsmMedia, mSN, mUUID);
					}
				}
			}

			return true;

		} catch (Exception e) {
			// Any exception, including an interrupted wait, is recorded as error code 4.
			nLastError = 4;
			Logger.e(TAG, "PartitionList Exception:" + e.toString());
			return false;
		}
	}

	/**
	 * Keeps only entries with both a name and a length whose local target file is missing or
	 * differs in size; returns null rather than an empty list when none remain.
	 */
	public static final ArrayList<HashMap<Byte, Object>> trimFiles(
			ArrayList<HashMap<Byte, Object>> files) {

		HashMap<Byte, Object> hsmMedia;

		ArrayList<HashMap<Byte, Object>> trimmedList = null;

		for (Iterator<HashMap<Byte, Object>> localIter = files.iterator(); localIter
				.hasNext();) {
			hsmMedia = localIter.next();
			if (!hsmMedia.containsKey(iCloud.FILE_PROP_NAME)
					|| !hsmMedia.containsKey(iCloud.FILE_PROP_CONTENT_LENGTH)) {
				continue;
			}

			String fileName = (String) hsmMedia.get(iCloud.FILE_PROP_NAME);
			Long fileLen = (Long) hsmMedia.get(iCloud.FILE_PROP_CONTENT_LENGTH);
			String filePath = getFinalOutFilePath(fileName);

			
			File file = new File(filePath);
			// For example, a 2048-byte remote file with a 2048-byte local copy is skipped, while a
			// 1024-byte partial copy is kept.
			if (file.exists() && file.length() == fileLen)
				continue;

			if (trimmedList == null)
				trimmedList = new ArrayList<HashMap<Byte, Object>>();
			
			trimmedList.add(hsmMedia);
		}

		return trimmedList;
	}

	/**
	 * Copies the stream to filePath in 16 KB chunks, appending when isAppend is set, and returns
	 * filePath even if the copy failed.
	 */
	private String convertInputStreamToFileWithProgressReport(
			InputStream istream, long size, int nContentType, String fixName,
			String filePath, boolean isAppend) {
		FileOutputStream fileOutput = null;
		try {
			if (isAppend)
				fileOutput = new FileOutputStream(new File(filePath), true);
			else
				fileOutput = new FileOutputStream(filePath);

			byte[] buffer = new byte[16384];
			int totalBytesRead = 0;
			long lastReport = 0;
			int bufferLength = 0;
			int retry = 100;
			// After end of stream it polls up to 100 more times with 100 ms sleeps, unless the
			// byte count reaches size first.
			while ((bufferLength = istream.read(buffer)) != -1 || retry > 0) {
				if (bufferLength == -1) {
					Thread.sleep(100);
					retry--;
					Logger.i(TAG, filePath
							+ "convertInputStreamToFileWithProgressReport retry"
							+ retry);
					continue;
				}

				// Stops copying once this content type has been added to mStopWorkList.
				if (mStopWorkList.contains(nContentType))
					break;
				mLastReceiveDataTime = System.currentTimeMillis();
				totalBytesRead += bufferLength;
				// Percentage of the expected size; for example, 50000 of 100000 bytes gives 50.
				int progress = (int) (((float) totalBytesRead / size) * 100.0f);

				long now = totalBytesRead;
				// Reports on the first chunk, after more than 65536 bytes since the last report,
				// or at the end; the size passed is the number of bytes since the last report.
				if (lastReport == 0 || now - lastReport > 16384 * 4
						|| now >= size) {
					mService.callbackOnFileDownloadProgress(nContentType,
							fixName, progress, now - lastReport);
					lastReport = now;
				}

				fileOutput.write(buffer, 0, bufferLength);
				if (totalBytesRead >= size) {
					break;
				}
			}
			fileOutput.flush();
			fileOutput.close();
			istream.close();
		} catch (Exception e) {
			Logger.e(TAG,
					"convertInputStreamToFileWithProgressReport e:"
							+ e.toString());
		}

		return filePath;

	}

	/**
	 * Maps a remote file path to its local target. The first matching rule wins, names that match
	 * no rule are returned unchanged, and null or empty input is returned as is.
	 */
	public static String getFinalOutFilePath(String aFilePathName) {
		
		if (TextUtils.isEmpty(aFilePathName))
			return aFilePathName;
		
		File file = new File(aFilePathName);
		
		// For example, "Media/DCIM/100APPLE/IMG_0001.JPG" becomes
		// finalOutputPath/mDeviceSerialNum/CameraRoll/IMG_0001.JPG.
		if (aFilePathName.contains("Media/DCIM/")) {
			aFilePathName = Utility.PathCombine(
					Utility.PathCombine(
							Utility.PathCombine(finalOutputPath, mDeviceSerialNum),
							"CameraRoll"), file.getName());
		} else if (aFilePathName.contains("Documents/")) {
			aFilePathName = Utility.PathCombine(
					Utility.PathCombine(
							Utility.PathCombine(finalOutputPath, mDeviceSerialNum),
							"Documents"), file.getName());
		} else if (aFilePathName.contains("Media/SYNC/")) {
			aFilePathName = Utility.PathCombine(
					Utility.PathCombine(finalOutputPath, "CameraRoll"),
					file.getName());
		} else if (aFilePathName.endsWith(".pages")) {
			// Document files go under the part of the login ID before "@", so sLoginID must be set
			// or these branches throw.
			aFilePathName = Utility.PathCombine(
					Utility.PathCombine(
							Utility.PathCombine(finalOutputPath,
									iCloud.sLoginID.split("@")[0]), "Pages"),
					file.getName());
		} else if (aFilePathName.endsWith(".numbers")) {
			aFilePathName = Utility.PathCombine(
					Utility.PathCombine(
							Utility.PathCombine(finalOutputPath,
									iCloud.sLoginID.split("@")[0]), "Numbers"),
					file.getName());
		} else if (aFilePathName.endsWith(".key")) {
			aFilePathName = Utility.PathCombine(
					Utility.PathCombine(
							Utility.PathCombine(finalOutputPath,
									iCloud.sLoginID.split("@")[0]), "Keynote"),
					file.getName());
		} else if (Utility.stringEquals(aFilePathName, "wsNotes")) {
			// Maps to a folder, not to a file inside it.
			aFilePathName = Utility.PathCombine(
					Utility.PathCombine(finalOutputPath,
							iCloud.sLoginID.split("@")[0]), "Notes");
		} else if (aFilePathName
				.contains("Library/AddressBook/AddressBook.sqlitedb")
				|| aFilePathName
						.contains("Library/AddressBook/AddressBook.sqlitedb-shm")
				|| aFilePathName
						.contains("Library/AddressBook/AddressBook.sqlitedb-wal")
				|| aFilePathName
						.contains("Library/AddressBook/AddressBookImages.sqlitedb")
				|| aFilePathName
						.contains("Library/AddressBook/AddressBookImages.sqlitedb-shm")
				|| aFilePathName
						.contains("Library/AddressBook/AddressBookImages.sqlitedb-wal")
				|| aFilePathName.contains("Library/SMS/sms.db")
				|| aFilePathName.contains("Library/SMS/sms.db-shm")
				|| aFilePathName.contains("Library/SMS/sms.db-wal")
				|| aFilePathName.contains("Library/Calendar/Calendar.sqlitedb")
				|| aFilePathName
						.contains("Library/Calendar/Calendar.sqlitedb-shm")
				|| aFilePathName
						.contains("Library/Calendar/Calendar.sqlitedb-wal")
				|| aFilePathName.contains("Library/Safari/Bookmarks.db")
				|| aFilePathName.contains("Library/Safari/Bookmarks.db-shm")
				|| aFilePathName.contains("Library/Safari/Bookmarks.db-wal")
				|| aFilePathName
						.contains("SystemConfiguration/com.apple.wifi.plist")
				|| aFilePathName
						.contains("Library/Preferences/com.apple.mobiletimer.plist")
				|| Utility.stringEquals(aFilePathName, "wsContacts")
				|| Utility.stringEquals(aFilePathName, "wsCalendars")) {
			// Account databases and plists go flat into the private files directory, named by
			// their last path segment.
			aFilePathName = Utility.PathCombine(downloadpath, file.getName());
		} 

		return aFilePathName;
	}

	public int getLastError() {
		return nLastError;
	}

	/**
	 * Maps HTTP status codes to internal codes: 200 gives 0, 409 gives 12, 500 and 421 give 15,
	 * 400 gives 16, 401 gives 3, 422 gives 18 and 423 gives 17.
	 */
	public void setLastError(int nMobileMeCallBackStatus) {
		Logger.i(TAG, "setLastError :" + nMobileMeCallBackStatus);
		switch (nMobileMeCallBackStatus) {
		case HttpURLConnection.HTTP_OK:
			nLastError = 0;
			break;
		case HttpURLConnection.HTTP_CONFLICT:
			nLastError = 12;
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
		case 421:
			nLastError = 15;
			break;
		case HttpURLConnection.HTTP_BAD_REQUEST:
			nLastError = 16;
			break;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			nLastError = 3;
			break;
		case 422:
			nLastError = 18;
			break;
		case 423:
			nLastError = 17;
			break;
		default:
			// Any other status is stored unchanged, so internal codes and raw HTTP codes share one
			// value space.
			nLastError = nMobileMeCallBackStatus;
			break;
		}
	}
}
