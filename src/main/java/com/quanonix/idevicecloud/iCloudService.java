/*
 * Runs an Android service that carries an account through login, device and content selection,
 * download, and writing records into the phone, using intents the service sends to itself as its
 * event channel. Each unit of work is a TaskExecutor kept in mTaskExecutorList; it runs one Task
 * on a pool thread and reports back with an action intent such as login finished, device selected,
 * download thread finished, write finished or task canceled. onStartCommand matches that intent
 * against the executors, removes those that say they are done, updates the shared TransferInfo
 * module statuses and the foreground notification, and relays the event to every registered
 * iCloudServiceCallback. Per-content-type download counters live in the downloadStatus map, which
 * startWork fills before a download and the file callbacks update while it runs. The expected
 * order is login, then selectDevice, then download for each content type; a successful download of
 * a record type then queues the matching write task.
 */
package com.quanonix.idevicecloud;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.teltario.datatransfer.icloud.ui.common.ModuleInfo;
import com.teltario.datatransfer.icloud.ui.common.Util;
import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.GetPhoto.PhotoInfo;
import com.quanonix.idevicecloud.GetPhoto.PhotoThreadPool;
import com.quanonix.idevicecloud.androidpim.G2BookMark;
import com.quanonix.idevicecloud.androidpim.G2CalendarWS;
import com.quanonix.idevicecloud.androidpim.G2Phonebook;
import com.quanonix.idevicecloud.androidpim.G2PhonebookWS;
import com.quanonix.idevicecloud.androidpim.G2Sms;
import com.quanonix.idevicecloud.common.Item;
import com.quanonix.idevicecloud.icloud.DeviceInfo;
import com.quanonix.idevicecloud.icloud.iCloud;
import com.quanonix.idevicecloud.icloud.iCloudManager;
import com.quanonix.idevicecloud.notification.ModuleStatus;
import com.quanonix.idevicecloud.notification.Notification;
import com.quanonix.idevicecloud.notification.TransferInfo;
import com.quanonix.idevicecloud.phone.PhoneStatus;
import com.quanonix.idevicecloud.pim.BookMarkDB;
import com.quanonix.idevicecloud.pim.PhoneBookDB;
import com.quanonix.idevicecloud.pim.SmsMmsDb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clients reach this instance through the binder returned by onBind and call the public methods
 * directly; results arrive later on the callbacks, never as return values.
 */
public class iCloudService extends Service {

	/**
	 * Key under which doLogin stores the single DeviceInfo in deviceList; a serial equal to it
	 * selects the web-service download naming and the web-service write paths.
	 */
	public static final String ICLOUD_SYNC_UUID = "iCloud Sync Device";

	/**
	 * Actions the service sends to itself with startService; each of the ten has its own branch in
	 * onStartCommand, where it is handled on the main thread.
	 */
	public static final String ACT_SELECT_MEDIA_PROGRESS = "action.select.media.progress";
	public static final String ACT_SELECT_CONTENT_FINISH = "action.select.content.finish";
	public static final String ACT_SELECT_DEVICE_FINISH = "action.select.device.finish";
	public static final String ACT_LOGIN_FINISH = "action.login.finish";
	public static final String ACT_CANCEL_ALL_TASK = "action.cancel.all.task";
	public static final String ACT_TASK_CANCELED = "action.task.canceled";
	public static final String ACT_WRITE_CONTENT_FINISHED = "action.write.content.finished";
	public static final String ACT_WRITE_NO_OERMISSION = "action.write.no.permiision";
	public static final String ACT_DOWNLOAD_THREAD_FINISHED = "action.download.thread.finished";
	public static final String ACT_UPDATE_CONTENT_DOWNLOAD_PROGRESS = "action.update.content.download.progress";

	/**
	 * Extra keys shared by the senders of those intents and the reading code in onStartCommand; a
	 * missing int extra is read as -1 or 0 depending on the branch.
	 */
	public static final String EXTRA_RESULT = "result";
	public static final String EXTRA_COUNT = "COUNT";
	public static final String EXTRA_SIZE = "SIZE";
	public static final String EXTRA_UUID = "uuid";
	public static final String EXTRA_TASK_ACTION = "action";
	public static final String EXTRA_CONTENT_TYPE = "contentType";
	public static final String EXTRA_SERIAL_NUM = "serialNum";
	public static final String EXTRA_USERNAME = "username";
	public static final String EXTRA_ERR_CODE = "errorCode";
	public static final String EXTRA_NETWORK_STATE = "networkState";

	/**
	 * Names of the files that hold one JSON object per line; getContactInfo and getCalendarInfo
	 * write them and the web-service write methods read them back line by line.
	 */
	public static final String FILE_NAME_WS_CONTACTS = "wsContacts";
	public static final String FILE_NAME_WS_NOTES = "wsNotes";
	public static final String FILE_NAME_WS_CALENDARS = "wsCalendars";

	/**
	 * Set to the current time at the start of doLogin.
	 */
	public Time mStartTime;
	/**
	 * Wall-clock start of a download batch; set by download only when no executor is pending and
	 * cleared to 0 by doLogin.
	 */
	public long mStartDownloadTime = 0;
	/**
	 * Seconds between the batch start and the moment no download executor remains, recomputed
	 * after every download-finished or canceled event.
	 */
	public long mTotalownloadTime = 0;
	/**
	 * Sum of the on-disk lengths of finished files, reset with the batch start; files that are
	 * missing when reported add nothing.
	 */
	public long mTotalDownloadSize = 0;

	private static final String TAG = "iCloudService";
    /**
     * Set in onCreate and used as the Context for intents, iCloud and PhoneStatus objects built
     * from inner classes and worker threads.
     */
    private iCloudService m_this = null;
    private iCloudServiceIBinder mBinder = new iCloudServiceIBinder();
    /**
     * Copy-on-write so callbacks can be registered or removed while worker threads iterate the
     * list; created in onCreate, so registerCallback must not run before that.
     */
    private List<iCloudServiceCallback> mCallback = null;
    public PhoneStatus m_phoneStatus = null;
    /**
     * Holds the last error code and the list of content types to stop; replaced on every login and
     * created lazily by selectDevice and download when still null.
     */
    private iCloud miCloud = null;
    public String mUsername = null;
    private String mPassword = null;
    private String mSessionToken;
    private String mSessID;
    private String mScnt;
    /**
     * Keyed by serial number; login clears it and a successful doLogin adds exactly one entry.
     */
    HashMap<String, DeviceInfo> deviceList = new HashMap<String, DeviceInfo>();
    /**
     * True only between startForeground in showNotificationIcon and stopForeground;
     * updateNotification does nothing while it is false.
     */
    private boolean mIsForegroundService = false;

    private TransferInfo mTransferInfo = new TransferInfo();

	private static boolean AUTO_RUN = false;
    
    /**
     * Media items found during device selection; addMedia appends to them from pool threads, and
     * oneMediaTaskDone stores these same list objects in the device's download map, so clearing
     * them later also empties those entries.
     */
    ArrayList<HashMap<Byte,Object>> mPhotoList = new ArrayList<HashMap<Byte,Object>>();
    ArrayList<HashMap<Byte,Object>> mVideoList = new ArrayList<HashMap<Byte,Object>>();

	private long mLastUpdateSpeedTime = System.currentTimeMillis();
	/**
	 * Replaced only when setSessionID receives a non-null code.
	 */
	private String mCountryCode = "USA";

	/**
	 * Media file names already handed out in the current selection; passed to Util.fixedMediaName
	 * with each new name and cleared before getMediaInfo starts.
	 */
	private ArrayList<String> mFileNameList = new ArrayList<String>();
    
    /**
     * Per-content-type counters for one download run, shared by the worker callbacks, the progress
     * handler in onStartCommand and the write methods that fill the record counts.
     */
    public class DownloadStatus{
    	int nContentType;        		    			//媒體類別
    	public HashMap<String, Integer>  fileProgressMap = new HashMap<String, Integer>();
    	public int nContentDownloadProgress = 0;
    	public int nTotalFileCount;        				//此類型本次要下載的檔案總數
    	public int nAlreadyDownloadFileCount;   		//已下載檔案數
    	public int nTotalRecordCount;            		//此類型要寫入手機的記錄總數
    	public int nTransferredRecordCount;    	  		//已寫入手機的記錄數
    	public int nNeedDownloadFileCount;             	//此類型需要下載的檔案總數(由於filter，某些檔案可能不用下載)
		public long nTransferredFileSize;  	   			//已下載檔案大小
		public long nTotaliCloudFileSize;   			//此類型媒體最終占用磁盤空間
		public int nRemindCount;   						//剩餘檔案數
		public long nRemindSize;   						//剩餘檔案大小
		public boolean result = true; 					//是否成功
		public boolean hasSendResult = false;
		
		/**
		 * nTransferredFileSize starts at the bytes that do not need fetching, so progress begins
		 * above zero when part of the content is already present.
		 */
		public DownloadStatus(int nContentType, int nTotalFileCount, int nNeedDownloadFileCount, ArrayList<String> fileNameList, long nTransferredFileSize, long nTotaliCloudFileSize){
			
			this.nContentType = nContentType;
	    	this.nTotalFileCount = nTotalFileCount;        		
	    	this.nAlreadyDownloadFileCount = 0;   		
	    	this.nNeedDownloadFileCount = nNeedDownloadFileCount;           
			this.nTotaliCloudFileSize = nTotaliCloudFileSize;
			this.nTransferredFileSize = nTransferredFileSize;
			this.nRemindCount = 0;   						
			this.nRemindSize  = 0;  
			
			this.nTotalRecordCount = 0;        	
	    	this.nTransferredRecordCount = 0;

			// Every expected file starts at 0 percent; duplicate names collapse into one key,
			// which lowers the divisor used when averaging.
			for (String fileName: fileNameList) {
				fileProgressMap.put(fileName, 0);
			}
		}
		
		/**
		 * A failed result ends the run at once; with nNeedDownloadFileCount of 0 it counts as
		 * finished before any file arrives.
		 */
		public boolean isFinish(){
			return !result || nAlreadyDownloadFileCount >= nNeedDownloadFileCount;
		}
	}
    
    /**
     * One status per content type; starting a new download of a type replaces the previous entry.
     */
    public Map<Integer,DownloadStatus> downloadStatus = new ConcurrentHashMap<Integer,DownloadStatus>();
    /**
     * Live executors; an executor stays here until a result intent makes one of its match methods
     * return true.
     */
    private List<TaskExecutor> mTaskExecutorList = null;
    
    
    /**
     * A null countryCode keeps the current value, while the three session values are always
     * overwritten, with null if given.
     */
    public void setSessionID(String sessionToken, String sessID, String scnt, String countryCode) {
        if(countryCode != null) {
            mCountryCode = countryCode;
        }
        mSessionToken = sessionToken;
        mSessID = sessID;
        mScnt = scnt;
    }

    /**
     * System timeout callback; the service just stops itself and relies on normal teardown.
     */
    @Override
    public void onTimeout(int startId, int flags) {
    	Logger.i(TAG, "onTimeout");
    	stopSelf();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
    	return mBinder;
    }
    
    /**
     * The callback and executor lists are created here, so every entry point that touches them
     * assumes onCreate has already run.
     */
    @Override  
    public void onCreate() {
    	Logger.i(TAG, "service create");
        super.onCreate(); 
        m_this = this;
        mCallback = new CopyOnWriteArrayList<iCloudServiceCallback>();
        deviceList.clear();
        // PhoneStatus is started here and stopped in onDestroy, so its lifetime matches the
        // service's.
        m_phoneStatus = new PhoneStatus(m_this);
        m_phoneStatus.start_work();
        mTaskExecutorList = new CopyOnWriteArrayList<TaskExecutor>();
    }
    
    @Override
    public int onStartCommand(Intent intent,int flags,int startId) {
        // The super value is returned unchanged on every path, including the null intent the
        // system passes when it restarts the service.
        int tmp =  super.onStartCommand(intent,flags,startId);
        
        if (intent == null) {
            return tmp;
        }
        
        final String action = intent.getAction();
        if (action != null) {
            // Each executor is asked whether the finished uuid was its last pending download; only
            // those answering true are removed, which keeps a stale or duplicate intent from
            // changing state twice.
            if (Utility.stringEquals(action, ACT_DOWNLOAD_THREAD_FINISHED)) {
                Logger.i(TAG, "Intent received " + action);
                boolean result =  intent.getBooleanExtra(EXTRA_RESULT, false);
                int nContentType = intent.getIntExtra(EXTRA_CONTENT_TYPE, -1);
                String serialNum = intent.getStringExtra(EXTRA_SERIAL_NUM);
                String uuid = intent.getStringExtra(EXTRA_UUID);
                
                List<TaskExecutor> removeList = new ArrayList<TaskExecutor>();
                for (TaskExecutor executor : mTaskExecutorList) {
                	if (executor.onDownloadThreadFinish(nContentType, uuid)) {
                		removeList.add(executor);
                	}
                }
                mTaskExecutorList.removeAll(removeList);
                
                // Status, notification and callbacks are updated only when an executor actually
                // finished; an intent that matched none falls to the stop branch below.
                if (removeList.size() > 0) {
                	updateDownloaded(nContentType, result, miCloud.getLastError());
	                updateDownloadProgress(nContentType);
	                updateNotification(AppContext.getWorkingStatus());
	                for(iCloudServiceCallback cb :mCallback){
	                	if (cb != null) {
	                		cb.onContentDownloaded(result, serialNum, nContentType, miCloud.getLastError());
	                	}
	                }
					// Record-type contents (1, 2, 3, 4, 7, 8, 10) queue a write task after a
					// successful download; media types such as 5 and 6 stay as the downloaded
					// files.
					if (result) {
						if (1 == nContentType) {
							WriteContactToDevice(serialNum);
						} else if (3 == nContentType) {
							WriteSMSToDevice();
						} else if (2 == nContentType) {
							WriteBookmarkToDevice();
						} else if (4 == nContentType) {
							WriteCalendarToDevice(serialNum);
						} else if (7 == nContentType) {
                            WriteWiFiSettingToDevice();
                        } else if (8 == nContentType) {
							WriteAlarmToDevice();
						} else if (10 == nContentType) {
							WriteNoteToDevice();
						}
					}
                } else {
                	// A failure that matched no executor marks the type as stopped in miCloud and
                	// cancels every download task of that type in every executor.
                	if (!result) {
                		if (miCloud != null) {
                			miCloud.mStopWorkList.add(nContentType);
                		}
                		for (TaskExecutor executor : mTaskExecutorList) {
                			executor.StopAllDownloadTask(nContentType);
                		}
                	}
                }
                // The literal 1 is TaskExecutor.ACTION_DOWNLOAD; the batch time is taken once no
                // download executor is left.
                boolean isFindActionDownload =false;
                for (TaskExecutor executor : mTaskExecutorList) {
                	if (1 == executor.mAction) {
                		isFindActionDownload=true;
                		break;
                	}
                }
                if(!isFindActionDownload){
                	// no download task left, record the total download time
                	mTotalownloadTime = (System.currentTimeMillis() - mStartDownloadTime) / 1000;
            	}
            } else if (Utility.stringEquals(action, ACT_TASK_CANCELED)) {
            	Logger.i(TAG, "Intent received " + action);
            	int nContentType = intent.getIntExtra(EXTRA_CONTENT_TYPE, -1);
                int nTaskAction = intent.getIntExtra(EXTRA_TASK_ACTION, -1);
                
                List<TaskExecutor> removeList = new ArrayList<TaskExecutor>();
                for (TaskExecutor executor : mTaskExecutorList) {
                	if (executor.onTaskCanceled(nContentType, nTaskAction)) {
                		removeList.add(executor);
                	}
                }
                mTaskExecutorList.removeAll(removeList);
                	
                for(iCloudServiceCallback cb :mCallback){
                	if (cb != null) {
                		cb.onTaskCanceled(nContentType);
                	}
                }
                boolean isFindActionDownload =false;
                for (TaskExecutor executor : mTaskExecutorList) {
                	if (1 == executor.mAction) {
                		isFindActionDownload=true;
                		break;
                	}
                }
                if(!isFindActionDownload){
                	// no download task left, record the total download time
                	mTotalownloadTime = (System.currentTimeMillis() - mStartDownloadTime) / 1000;
            	}
            } else if (Utility.stringEquals(action, ACT_WRITE_CONTENT_FINISHED)) {
            	Logger.i(TAG, "Intent received " + action);
            	int nContentType = intent.getIntExtra(EXTRA_CONTENT_TYPE, -1);
            	boolean result =  intent.getBooleanExtra(EXTRA_RESULT, false);
            	
            	List<TaskExecutor> removeList = new ArrayList<TaskExecutor>();
                for (TaskExecutor executor : mTaskExecutorList) {
                	if (executor.onWriteContentFinish(nContentType)) {
                		removeList.add(executor);
                	}
                }
                mTaskExecutorList.removeAll(removeList);	
                updateWriteFinish(nContentType, result);
            	for(iCloudServiceCallback cb :mCallback){
                	if (cb != null) {
                		cb.onWriteContentFinish(result, nContentType);
                	}
                }	
			} else if (Utility.stringEquals(action, ACT_WRITE_NO_OERMISSION)) {
				Logger.i(TAG, "Intent received " + action);
				int nContentType = intent.getIntExtra(EXTRA_CONTENT_TYPE, -1);
				boolean result = intent.getBooleanExtra(EXTRA_RESULT, false);

				List<TaskExecutor> removeList = new ArrayList<TaskExecutor>();
				for (TaskExecutor executor : mTaskExecutorList) {
					if (executor.onWriteContentFinish(nContentType)) {
						removeList.add(executor);
					}
				}
				mTaskExecutorList.removeAll(removeList);
				updateWriteFinish(nContentType, result);
				for (iCloudServiceCallback cb : mCallback) {
					if (cb != null) {
						cb.onWriteNoPermission(nContentType);
					}
				}
            } else if (Utility.stringEquals(action, ACT_CANCEL_ALL_TASK)) {
            	//cancel all download and write task.
            	Logger.i(TAG, "Intent received " + action);
            	// Downloading types go on the stop list first, so workers that poll it can stop
            	// before the pool shutdown in stopWork reaches them.
            	if (miCloud != null) {
        			for (TaskExecutor executor : mTaskExecutorList) {
        				if (TaskExecutor.ACTION_DOWNLOAD == executor.mAction) {
        					miCloud.mStopWorkList.add(executor.mContentType);
        				}
        			}	
            	}
            	

            	// Each stopWork later sends its own ACT_TASK_CANCELED; with no executors, one
            	// synthetic cancel intent is sent so the UI still receives onTaskCanceled.
            	if (mTaskExecutorList.size() > 0) {
		        	for (TaskExecutor executor : mTaskExecutorList) {
		    			executor.stopWork();
		    		}	
            	} else {
            		//force fast finish.
            		Intent taskCanceledIntent = new Intent(m_this, iCloudService.class);
	                taskCanceledIntent.setAction(ACT_TASK_CANCELED);
	                taskCanceledIntent.putExtra(EXTRA_TASK_ACTION, -1);
	                taskCanceledIntent.putExtra(EXTRA_CONTENT_TYPE, -1);
	            	startService(taskCanceledIntent);
            	}
            	
            } else if (Utility.stringEquals(action, ACT_LOGIN_FINISH)) {
            	Logger.i(TAG, "Intent received " + action);
            	boolean result =  intent.getBooleanExtra(EXTRA_RESULT, false);
            	String username =  intent.getStringExtra(EXTRA_USERNAME);
                int errorCode =  intent.getIntExtra(EXTRA_ERR_CODE, 0);
                
                List<TaskExecutor> removeList = new ArrayList<TaskExecutor>();
                for (TaskExecutor executor : mTaskExecutorList) {
                	if (executor.onLoginResult(username)) {
                		removeList.add(executor);
                	}
                }
                mTaskExecutorList.removeAll(removeList);
                // Status 5 marks a successful login and 4 a failed one; updateNotification maps
                // both to the connect screen.
                if (result) {
					AppContext.setWorkingStatus(5);
				} else {
                	AppContext.setWorkingStatus(4);
				}
                updateNotification(AppContext.getWorkingStatus());

            	for(iCloudServiceCallback cb :mCallback){
                	if (cb != null) {
                		cb.onLogin(result, username, errorCode);
                	}
                }
            } else if (Utility.stringEquals(action, ACT_SELECT_DEVICE_FINISH)) {
            	Logger.i(TAG, "Intent received " + action);
            	boolean result =  intent.getBooleanExtra(EXTRA_RESULT, false);
            	String serialNum = intent.getStringExtra(EXTRA_SERIAL_NUM);
            	int errorCode =  intent.getIntExtra(EXTRA_ERR_CODE, 0);
            	
            	List<TaskExecutor> removeList = new ArrayList<TaskExecutor>();
                for (TaskExecutor executor : mTaskExecutorList) {
                	if (executor.onSelectDeviceResult(serialNum)) {
                		removeList.add(executor);
                	}
                }
                mTaskExecutorList.removeAll(removeList);
                // On success the serial becomes the app-wide current device; status 9 needs at
                // least one content list with entries, otherwise 8.
                if (result) {
                	AppContext.serialNumber = serialNum;
                	DeviceInfo info = getDeviceInfo(AppContext.serialNumber);
					if (info != null && info.downList.size() > 0) {
						AppContext.setWorkingStatus(9);
					} else {
						AppContext.setWorkingStatus(8);
					}
                } else {
					AppContext.setWorkingStatus(8);
				}
                updateNotification(AppContext.getWorkingStatus());

            	for(iCloudServiceCallback cb :mCallback){
            		if (cb != null) {
            			cb.onSelectDevice(result, serialNum, errorCode);
            		}
            	}
            } else if (Utility.stringEquals(action, ACT_SELECT_CONTENT_FINISH)) {
            	Logger.i(TAG, "Intent received " + action);
            	String serialNum = intent.getStringExtra(EXTRA_SERIAL_NUM);
            	int nContentType = intent.getIntExtra(EXTRA_CONTENT_TYPE, -1);
            	
            	for(iCloudServiceCallback cb :mCallback){
            		if (cb != null) {
            			cb.onSelectContent(nContentType, serialNum);
            		}
            	}
            } else if (Utility.stringEquals(action, ACT_SELECT_MEDIA_PROGRESS)) {
            	String serialNum = intent.getStringExtra(EXTRA_SERIAL_NUM);
            	int nContentType = intent.getIntExtra(EXTRA_CONTENT_TYPE, -1);
            	int nCount = intent.getIntExtra(EXTRA_COUNT, -1);
            	long size = intent.getLongExtra(EXTRA_SIZE, -1);
            	
            	for(iCloudServiceCallback cb :mCallback){
            		if (cb != null) {
            			cb.onSelectMediaProgress(nContentType, nCount, size);
            		}
            	}
            } else if (Utility.stringEquals(action, ACT_UPDATE_CONTENT_DOWNLOAD_PROGRESS)) {
            	int nType = intent.getIntExtra(EXTRA_CONTENT_TYPE, -1);
            	if (downloadStatus != null && downloadStatus.containsKey(nType)) {
            		DownloadStatus status = downloadStatus.get(nType);

					int nProgress = 0;
					for (Map.Entry<String, Integer> fileEntry : status.fileProgressMap.entrySet()) {
						nProgress += fileEntry.getValue();
					}
					status.nContentDownloadProgress = Math.max(status.nContentDownloadProgress, nProgress/status.fileProgressMap.size());
               	
                	// Failures while updating progress or calling callbacks are swallowed so a bad
                	// listener cannot break the handling of later intents.
                	try {
                    	updateDownloadProgress(nType);
                    	
                    	for(iCloudServiceCallback cb :mCallback){
                    		if (cb != null) {
                    			cb.onContentDownloadProgress(nType);
                    		}
                    	}
                	} catch (Exception e) {
                		
                	}
            	}
            } else if (Utility.stringEquals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
				Logger.i(TAG, "Intent received " + action);
				try {
					int netWorkState = intent.getIntExtra(EXTRA_NETWORK_STATE, 0);
					// A nonzero state resets miCloud's receive timer; state 0 while the working
					// status is 6 moves it to 7 and refreshes the notification.
					if (netWorkState != 0) {
						if (miCloud != null) {
							miCloud.resetLastReceiveDataTimeTime();
						}
					} else {
						if (AppContext.getWorkingStatus() == 6) {
							AppContext.setWorkingStatus(7);
							updateNotification(AppContext.getWorkingStatus());
						}
					}
					for (iCloudServiceCallback cb : mCallback) {
						if (cb != null) {
							cb.onNetworkConnectionChanged(netWorkState);
						}
					}
				} catch (Exception e) {
                
            	}
            }
        }

        return tmp;
    }

    @Override
    public void onDestroy() {
    	Logger.i(TAG, "service destroy");
    	m_phoneStatus.stop_work();
        super.onDestroy();
    }

    /**
     * Returned from onBind; clients cast getService() back to iCloudService to call its methods.
     */
    public class iCloudServiceIBinder extends Binder{
    	
    	public Service getService(){
            return iCloudService.this;
        }
    }

    /**
     * Returns null for a type that has no download started yet.
     */
    public DownloadStatus getDownloadStatus(int nContentType ){
    	if(downloadStatus != null && downloadStatus.containsKey(nContentType)){
    		return downloadStatus.get(nContentType);
    	}
    	return null;
    }
    /**
     * A callback already in the list is not added a second time, so it is called once per event.
     */
    public void registerCallback(iCloudServiceCallback cb){
    	if(!mCallback.contains(cb)){
    		mCallback.add(cb);
    	}
    }
    
    public void unregisterCallback(iCloudServiceCallback cb){
    	if(mCallback.contains(cb)){
    		mCallback.remove(cb);
    	}
    }
    
    /**
     * Returns true at once; the real outcome arrives as ACT_LOGIN_FINISH and then onLogin. A fresh
     * iCloud object is built for the new credentials and the device list is emptied before the
     * task starts.
     */
    public boolean login(String Username, String Password){
    	
    	this.mUsername = Username;
    	this.mPassword = Password;
    	miCloud = new iCloud(m_this, Username, Password);
    	
        if (deviceList == null) {
            deviceList = new HashMap<String, DeviceInfo>();
        }
        deviceList.clear();
        
        TaskExecutor task = new TaskExecutor(iCloudService.this, TaskExecutor.ACTION_LOGIN, mUsername, mPassword);
        mTaskExecutorList.add(task);
        task.startWork();
    	return true;
    }

	/**
	 * Reuses the username and password stored by the last login call; the task calls the manager's
	 * sendVerifyCode and sends no finish intent of its own.
	 */
	public boolean sendVerifyCode() {
		Logger.i(TAG, "sendVerifyCode 1");
		TaskExecutor task = new TaskExecutor(iCloudService.this, TaskExecutor.ACTION_SEND_VERIFY_CODE, mUsername, mPassword);
		mTaskExecutorList.add(task);
		task.startWork();
		return true;
	}
    
    /**
     * Returns the live map, so changes made by callers reach the service's own lookups.
     */
    public HashMap<String, DeviceInfo> getAllDeviceList(){
    	if (deviceList == null) {
            deviceList = new HashMap<String, DeviceInfo>();
        }
    	return deviceList;
    }
    
    public DeviceInfo getDeviceInfo(String serialNum) {
    	if (deviceList == null) {
            deviceList = new HashMap<String, DeviceInfo>();
        }
        return deviceList.get(serialNum);
    }
    
    /**
     * An unknown serial counts as not iOS 9.
     */
    public boolean isIOS9Device(String serialNum){
    	DeviceInfo info = getDeviceInfo(serialNum);
    	if (info != null) {
    		return info.iOS9;
    	} 
    	
    	return false;
    }
    
    
    /**
     * Returns true at once; the outcome arrives as ACT_SELECT_DEVICE_FINISH and then
     * onSelectDevice.
     */
    public boolean selectDevice(String serialNum){
		Logger.i(TAG, "selectDevice serialNum=" + serialNum);
		if (miCloud == null) {
			miCloud = new iCloud(m_this, mUsername, mPassword);
		}
		TaskExecutor task = new TaskExecutor(iCloudService.this, TaskExecutor.ACTION_SELECT_DEVICE, serialNum, mUsername, mPassword);
		mTaskExecutorList.add(task);
		task.startWork();
		return true;
	}

	/**
	 * For types 5 and 6 this drops download entries that match a filter entry by name (key 0x01)
	 * and whose compare value (key 0x07) is not larger, then recomputes the count and byte total
	 * (key 0x05); for example, entry A with 10 against filter A with 12 is removed, but against
	 * filter A with 8 it stays.
	 */
	private void filterCameraRollFileList(DeviceInfo info) {
    	ArrayList<HashMap<Byte, Object>> filteredFileList = info.filterList.get(5);
		ArrayList<HashMap<Byte, Object>> downloadFileList = info.downList.get(5);
		if (downloadFileList != null && downloadFileList.size() > 0) {
			if (filteredFileList != null && filteredFileList.size() > 0) {
				List<HashMap<Byte, Object>> removeList = new ArrayList<HashMap<Byte, Object>>();
				for(HashMap<Byte, Object> fileEntry : downloadFileList){
					String fullFileName = Utility.ListByteToString((ArrayList<Byte>)fileEntry.get((byte)0x01));
					long fullFileCompareValue = (Long)fileEntry.get((byte)0x07);
					for(HashMap<Byte, Object> filteredFileEntry : filteredFileList){
						String filteredFileName = Utility.ListByteToString((ArrayList<Byte>)filteredFileEntry.get((byte)0x01));
						long filteredFileCompareValue = (Long)filteredFileEntry.get((byte)0x07);
						if (Utility.stringEquals(fullFileName, filteredFileName)
								&& fullFileCompareValue <= filteredFileCompareValue) {
							removeList.add(fileEntry);
							break;
						}
					}	
				}
				downloadFileList.removeAll(removeList);
			}
			// Count and size are only recomputed when the list has entries, so an absent or empty
			// list leaves lengthCamera and sizeCamera as they were.
			info.lengthCamera = downloadFileList.size();
			info.sizeCamera = 0;
			for(HashMap<Byte, Object> f : downloadFileList){
				info.sizeCamera += (Long)f.get((byte)0x05);
			}
			info.downList.put(5,downloadFileList);
			
		}
    	
    	filteredFileList = info.filterList.get(6);
		downloadFileList = info.downList.get(6);
		
		if (downloadFileList != null && downloadFileList.size() > 0) {
			if (filteredFileList != null && filteredFileList.size() > 0) {
				List<HashMap<Byte, Object>> removeList = new ArrayList<HashMap<Byte, Object>>();
				for(HashMap<Byte, Object> fileEntry : downloadFileList){
					String fullFileName = Utility.ListByteToString((ArrayList<Byte>)fileEntry.get((byte)0x01));
					long fullFileCompareValue = (Long)fileEntry.get((byte)0x07);
					for(HashMap<Byte, Object> filteredFileEntry : filteredFileList){
						String filteredFileName = Utility.ListByteToString((ArrayList<Byte>)filteredFileEntry.get((byte)0x01));
						long filteredFileCompareValue = (Long)filteredFileEntry.get((byte)0x07);
						if (Utility.stringEquals(fullFileName, filteredFileName)
								&& fullFileCompareValue <= filteredFileCompareValue) {
							removeList.add(fileEntry);
							break;
						}
					}	
				}
				downloadFileList.removeAll(removeList);
			}
			info.lengthVideo = downloadFileList.size();
			info.sizeVideo = 0;
			for(HashMap<Byte, Object> f : downloadFileList){
				info.sizeVideo += (Long)f.get((byte)0x05);
			}
			info.downList.put(6,downloadFileList);
			
		}	
	}

	/**
	 * Single-thread schedulers; a null field means not running, and each start method checks it so
	 * a second start is ignored.
	 */
	private ScheduledExecutorService executor = null;
	private ScheduledExecutorService authExecutor = null;

	public void startSpeedScheduled() {
		Logger.i(TAG , "*** startCheckSpeed ***");

		if (executor != null) {
			Logger.i(TAG , "*** startNotificationOnSchedule isStarted return ***");
			return;
		}

		executor = Executors.newScheduledThreadPool(1);
		Runnable runnable = new Runnable() {
			public void run() {
				updateDownloadSpeed();
			}
		};
		try {
			// First run after one second, then every two; updateDownloadSpeed divides by 2 because
			// of this period.
			executor.scheduleAtFixedRate(runnable, 1, 2, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopSpeedScheduled() {
		Logger.i(TAG , "*** stopSpeedScheduled ***");

		try {
			if (executor != null) {
				// The field is cleared after shutdownNow so a later start builds a new scheduler,
				// since a shut-down one cannot be reused.
				executor.shutdownNow();
				executor = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void startAuthScheduled() {
		Logger.i(TAG , "*** startAuthScheduled ***");

		if (authExecutor != null) {
			Logger.i(TAG , "*** startAuthScheduled isStarted return ***");
			return;
		}

		authExecutor = Executors.newScheduledThreadPool(1);
		Runnable runnable = new Runnable() {
			public void run() {
				AppContext.cloudManager.getiCloudWSMediaCount();
			}
		};
		try {
			// Asks the manager for the media count every five minutes and discards the value.
			authExecutor.scheduleAtFixedRate(runnable, 1, 5, TimeUnit.MINUTES);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopAuthSpeedScheduled() {
		Logger.i(TAG , "*** stopSpeedScheduled ***");

		try {
			if (authExecutor != null) {
				authExecutor.shutdownNow();
				authExecutor = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
    public boolean download(String serialNum, int nContentType){
		Logger.d(TAG,"download serialNum="+serialNum + ", nContentType =" +  nContentType);

    	if(miCloud == null) {
			miCloud = new iCloud(m_this, mUsername, mPassword);
		}
		// Clearing the stop list keeps an earlier cancel from stopping this new download.
		miCloud.mStopWorkList.clear();
		// Counters reset only when no executor is pending, so several content types started
		// together share one batch start time.
		if (mTaskExecutorList.size() == 0) {
			mTotalDownloadSize = 0;
			mStartDownloadTime = System.currentTimeMillis();
		}
		TaskExecutor task = new TaskExecutor(iCloudService.this, serialNum, TaskExecutor.ACTION_DOWNLOAD, nContentType);
		mTaskExecutorList.add(task);
		task.startWork();
		// The speed timer is needed only for file modules; record types report progress through
		// the write methods.
		if (Util.isFileModule(nContentType)) {
			startSpeedScheduled();
		}
    	return true;
    }

	public boolean cancelAllTasks(){
    	// The cancel intent is handled later on the main thread, while the manager's download is
    	// stopped right away on the calling thread.
    	Intent taskCanceledIntent = new Intent(this, iCloudService.class);
        taskCanceledIntent.setAction(ACT_CANCEL_ALL_TASK);
    	startService(taskCanceledIntent);
		AppContext.cloudManager.stopDownload();
    	return true;
    }

    /**
     * Sends the download-finished intent at most once per status, through hasSendResult, and only
     * when some executor owns a task with this uuid; otherwise nothing is sent.
     */
    public void allMediaDownloadFinish(int nContentType, String serialNum, String uuid) {
    	if (downloadStatus != null && downloadStatus.containsKey(nContentType)) {
    		DownloadStatus status = downloadStatus.get(nContentType);
    		if (status.isFinish() && !status.hasSendResult) {
        		for (TaskExecutor executor : mTaskExecutorList) {
        			if (executor.isCurrentTask(nContentType, uuid)) {
        				status.hasSendResult = true;
        				Logger.i(TAG, "Task run action :" + TaskExecutor.ACTION_DOWNLOAD
        						+ ", contentType:" + nContentType + ", result:" + status.result);
        				Intent intent = new Intent(m_this, iCloudService.class);
        		        intent.setAction(ACT_DOWNLOAD_THREAD_FINISHED);
        		        intent.putExtra(EXTRA_RESULT, status.result);
        		        intent.putExtra(EXTRA_CONTENT_TYPE, nContentType);
        		        intent.putExtra(EXTRA_SERIAL_NUM, serialNum);
        		        intent.putExtra(EXTRA_UUID, uuid);
        		    	startService(intent);
        		    	break;
        			}
        		}
    		}
    	}    	
    }
    
    /**
     * An empty destFile returns before the counters change, so that file never counts toward
     * nAlreadyDownloadFileCount.
     */
    public void callbackOnFileDownloaded(int nContentType, String destFile, String fullFileName,
										 boolean result){
		if (TextUtils.isEmpty(destFile)) {
			return;
		}
    	File tempFile = new File(destFile);
		if (tempFile.exists()) {
			mTotalDownloadSize += tempFile.length();
			// Types 5 and 6 are broadcast to the media scanner so the new files become visible to
			// other apps.
			if (6 == nContentType || 5 == nContentType) {
				//refresh the media database.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(tempFile));
				sendBroadcast(intent);
			}
		} else {
			Logger.w(TAG, "callbackOnFileDownloaded but " + destFile + " doesn't exist!");
		}

		if (downloadStatus != null && downloadStatus.containsKey(nContentType)) {
    		DownloadStatus status = downloadStatus.get(nContentType);
    		// Each call replaces status.result with this file's result, and isFinish reads that
    		// value together with the finished-file count.
    		status.nAlreadyDownloadFileCount += 1;
			status.result = result;

			// Only names seeded in fileProgressMap by startWork trigger a progress intent; other
			// names still count as downloaded.
			if(status.fileProgressMap.containsKey(fullFileName)){
				status.fileProgressMap.put(fullFileName, 100);

				Intent intent = new Intent(m_this, iCloudService.class);
				intent.setAction(ACT_UPDATE_CONTENT_DOWNLOAD_PROGRESS);
				intent.putExtra(EXTRA_CONTENT_TYPE, nContentType);
				startService(intent);
			}

    	}
    }
    
    public void callbackOnFileDownloadProgress(int nContentType, String fullFileName, int progress, long downloadedSize){
		// Progress is clamped to 0..100 before it is stored.
		if (progress<0) {
			progress = 0;
		}
		if (progress>100) {
			progress = 100;
		}

    	if (downloadStatus != null && downloadStatus.containsKey(nContentType)) {
    		DownloadStatus status = downloadStatus.get(nContentType);

			if(status.fileProgressMap.containsKey(fullFileName)){
				// downloadedSize is added to the running total, so callers pass the bytes received
				// since their last report; the total is capped at the content's size.
				status.nTransferredFileSize += downloadedSize;
				status.nTransferredFileSize = Math.min(status.nTransferredFileSize, status.nTotaliCloudFileSize);
				int fileProgress = status.fileProgressMap.get(fullFileName);
				status.fileProgressMap.put(fullFileName, progress);

				Intent intent = new Intent(m_this, iCloudService.class);
				intent.setAction(ACT_UPDATE_CONTENT_DOWNLOAD_PROGRESS);
				intent.putExtra(EXTRA_CONTENT_TYPE, nContentType);
				startService(intent);
			}
    	}
    }
    
    /**
     * Each write method queues a one-task write executor; the serial matters only for types 1 and
     * 4, where Task.run uses it to pick the web-service writer.
     */
    public void WriteContactToDevice(String serialNum){
    	TaskExecutor task = new TaskExecutor(iCloudService.this, serialNum, TaskExecutor.ACTION_WRITE_DEVICE, 1);
		mTaskExecutorList.add(task);
		task.startWork();
    }

	 private void WriteSMSToDevice(){
		TaskExecutor task = new TaskExecutor(iCloudService.this, "", TaskExecutor.ACTION_WRITE_DEVICE, 3);
		mTaskExecutorList.add(task);
		task.startWork();
	}
	 
	 private void WriteNoteToDevice(){
			TaskExecutor task = new TaskExecutor(iCloudService.this, "", TaskExecutor.ACTION_WRITE_DEVICE, 10);
			mTaskExecutorList.add(task);
			task.startWork();
		}

    public void WriteBookmarkToDevice(){
		TaskExecutor task = new TaskExecutor(iCloudService.this, "", TaskExecutor.ACTION_WRITE_DEVICE, 2);
		mTaskExecutorList.add(task);
		task.startWork();
	}
    
    public void WriteCalendarToDevice(String serialNum){
    	TaskExecutor task = new TaskExecutor(iCloudService.this, serialNum, TaskExecutor.ACTION_WRITE_DEVICE, 4);
    	mTaskExecutorList.add(task);
    	task.startWork();
    }

    public void WriteWiFiSettingToDevice(){
        TaskExecutor task = new TaskExecutor(iCloudService.this, "", TaskExecutor.ACTION_WRITE_DEVICE, 7);
        mTaskExecutorList.add(task);
        task.startWork();
    }
	 
	 public void WriteAlarmToDevice() {
		 TaskExecutor task = new TaskExecutor(iCloudService.this, "", TaskExecutor.ACTION_WRITE_DEVICE, 8);
		 mTaskExecutorList.add(task);
		 task.startWork();
	 }
    
    public static boolean isAUTO_RUN() {
		return AUTO_RUN;
	}

	public static void setAUTO_RUN(boolean autoRun) {
		AUTO_RUN = false;
	}

	public boolean isForegroundService() {
		return mIsForegroundService;
	}

	private void setForegroundService(boolean isForeground) {
		Logger.d(TAG, "setForegroundService: " + isForeground);
		mIsForegroundService = isForeground;
	}

	/**
	 * Builds the notification with the current total progress; when AppContext allows swiping it
	 * away, it is posted as a normal notification with id 2 and the service leaves the foreground,
	 * otherwise it becomes the ongoing foreground notification with id 1.
	 */
	public void showNotificationIcon(String content) {

		Notification notification = new Notification(getApplicationContext());
		NotificationCompat.Builder builder = notification.showNotification(content, getTotalProgress());
		if (builder != null) {
			if (AppContext.canBeSwipeOff) {
				//config, swipe off and cancel ongoing state.
				builder.setOngoing(false);
				NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().
						getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager.areNotificationsEnabled() == true) {
					// stopForeground takes mNotificationLockObject, which updateNotification
					// already holds when it calls here; Java monitors are reentrant, so this does
					// not block.
					mNotificationManager.notify(2, builder.build());
					//cancel ongoing state.
					stopForeground();
				} else {
					Logger.d(TAG,"areNotificationsEnabled is false");
				}
			} else {
				//config, not swipe off, keep the ongoing foreground notification.
				builder.setOngoing(true);
				startForeground(1, builder.build());
				setForegroundService(true);
			}
		}
	}

    public void stopForeground() {
		Logger.i(TAG," *** stopForeground ***");
		try {
			// Shares the notification lock with updateNotification so a refresh cannot interleave
			// with leaving the foreground.
			synchronized(mNotificationLockObject) {
				Logger.d(TAG,"get mNotificationLockObject1");
				hideNotificationBarIcon();
			}
		} catch (Exception e) {
			Logger.e(TAG,"stopForeground Exception: " + e.toString());
		}
	}

	private void hideNotificationBarIcon() {
		// stopForeground(true) also removes the foreground notification from the bar.
		stopForeground(true);

		setForegroundService(false);
	}

	/**
	 * Only statuses 4 to 12 change the notification, and only while in the foreground; for
	 * example, status 10 sends {"extraData":10,"activityName":"TransmissionActivity"} to
	 * showNotificationIcon, and any other value returns without change.
	 */
	public void updateNotification(int notificationType) {
		// 更新前景通知
		try {
			synchronized(mNotificationLockObject) {
				// Once the swipe-off path has left the foreground, this check fails and later
				// status changes no longer refresh the notification.
				if(isForegroundService()){
					JSONObject dataObj = new JSONObject();
					dataObj.put("extraData", notificationType);
					switch (notificationType) {
						case 4:
						case 5:
							dataObj.put("activityName", "ConnectICloud");
							break;
						case 6:
						case 7:
						case 8:
						case 9:
							dataObj.put("activityName", "SelectICloudContent");
							break;
						case 10:
						case 11:
						case 12:
							dataObj.put("activityName", "TransmissionActivity");
							break;
						default:
							return;
					}

					showNotificationIcon(dataObj.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG,"updateNotification Exception: " + e.toString());
		}
	}

	/**
	 * Creates the notification channel on Android 8.0 and later, which it requires before
	 * startForeground, then posts an empty notification.
	 */
	private void startForegroundService() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel notificationChannel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
			mNotificationManager.createNotificationChannel(notificationChannel);
		}

		startForeground(1,getNotification());
	}

	private android.app.Notification getNotification() {

		android.app.Notification.Builder builder = new android.app.Notification.Builder(this)
				.setContentTitle("")
				.setContentText("");

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			builder.setChannelId(notificationId);
		}
		return builder.build();
	}

	NotificationManager mNotificationManager;
	private Object mNotificationLockObject = new Object();
	String notificationId = "channelId";
	String notificationName = "channelName";

	public void setTotalProgress(double totalProgress) {
		mTransferInfo.setTotalProgress(totalProgress);
	}
	public double getTotalProgress() {
		return mTransferInfo.getTotalProgress();
	}

	/**
	 * Builds one module status for each ModuleInfo found under keys 0 to transferDataId inclusive;
	 * missing keys are skipped.
	 */
	public void initTransferInfo(Map resultHashMap, int transferDataId) {

		mTransferInfo.clear();
		long moduleTotalDataSize = 0;

		for (int moduleItem = 0 ; moduleItem <= transferDataId; moduleItem++) {
			ModuleInfo moduleInfo = (ModuleInfo) resultHashMap.get(moduleItem);
			if (moduleInfo != null) {
				ModuleStatus tempModuleStatus = new ModuleStatus();
				tempModuleStatus.setModuleType(moduleInfo.getModuleType());
				tempModuleStatus.setModuleCount(moduleInfo.getItemCount());
				// Database modules are sized as item count times 1024, so 300 contacts count as
				// 307,200 bytes; file modules use their real byte size.
				if (Util.isBaseDBModule(moduleInfo.getModuleType())) {
					//sqlite db file, KB
					tempModuleStatus.setModuleSize(moduleInfo.getItemCount() * 1024);
				} else {
					tempModuleStatus.setModuleSize(moduleInfo.getDataSize());
				}
				moduleTotalDataSize += tempModuleStatus.getModuleSize();

				// moduleStatuses is static on TransferInfo, so every instance and every method
				// here reads the same list.
				TransferInfo.moduleStatuses.add(tempModuleStatus);
			}
		}

		mTransferInfo.setTotalSize(moduleTotalDataSize);
	}

	public void resetTransferInfo() {
		mTransferInfo.setAllDone(false);
		mTransferInfo.setHasFailed(false);
	}

	/**
	 * Synchronized because download and write progress arrive from different threads; the module
	 * matching contentType takes the new amount, and every other module adds its stored current
	 * size.
	 */
	private synchronized void updateTotalProgress(int contentType, long amount) {
		int ltsNeedTimeHr = 0;
		long moduleSizeDoneSum = 0;
		long fileSizeDoneSum = 0;
		for (int moduleItem = 0 ; moduleItem < TransferInfo.moduleStatuses.size(); moduleItem++) {
			ModuleStatus singleModuleStatus = TransferInfo.moduleStatuses.get(moduleItem);
			if (Util.getContentTypeFromCloudType(contentType) == singleModuleStatus.getModuleType()) {
				singleModuleStatus.setCurrentSize(amount);
				moduleSizeDoneSum += amount;
				if (Util.isFileModule(contentType)) {
					fileSizeDoneSum += amount;
				}
			} else {
				moduleSizeDoneSum += singleModuleStatus.getCurrentSize();
				if (Util.isFileModule(contentType)) {
					fileSizeDoneSum += singleModuleStatus.getCurrentSize();
				}
			}
			if (Util.isBaseDBModule(singleModuleStatus.getModuleType())) {
				//sqlite db file size is KB
				singleModuleStatus.setCurrentCount((int) (amount/1024));
			}

			// Keeps the largest remaining time of any module and lowers
			// AppContext.estimatedTimeMinutes to it, never raises it.
			int singleModuletemainTime = singleModuleStatus.getLeftTime();
			if (ltsNeedTimeHr < singleModuletemainTime) {
				ltsNeedTimeHr = singleModuletemainTime;
			}
		}

		mTransferInfo.setCurrentTransfersSize(fileSizeDoneSum);

		if (AppContext.estimatedTimeMinutes > ltsNeedTimeHr) {
			AppContext.estimatedTimeMinutes = ltsNeedTimeHr;
		}

		// Percent of the total from initTransferInfo; 512 bytes done of 2048 gives 25.0, and a
		// lower value than the stored one is ignored, so the bar never moves back.
		double currentProgress = moduleSizeDoneSum * 100.0 / (float)mTransferInfo.getTotalSize();

		if (currentProgress > mTransferInfo.getTotalProgress()) {
			mTransferInfo.setTotalProgress(currentProgress);
			updateNotification(AppContext.getWorkingStatus());
		}
	}

	private void updateDownloadSpeed() {

		long fileSizeNow = mTransferInfo.getCurrentTransfersSize();
		// The timer runs every two seconds, so half the growth since the last tick is bytes per
		// second; going from 10,485,760 to 14,680,064 bytes reports 2,097,152.
		long bytesPerSecond = (fileSizeNow - mTransferInfo.getLastTransfersSize())/2;
		for(iCloudServiceCallback cb :mCallback){
			if (cb != null) {
				cb.onDownloadSpeedChanged(bytesPerSecond);
			}
		}

		mTransferInfo.setLastTransfersSize(fileSizeNow);
		Util.formatFileSize(bytesPerSecond);
	}

	/**
	 * Status 0 and 1 mean not yet finished (updateTaskStart sets 1); once no module is in either,
	 * working status becomes 12 if any module failed and 11 otherwise.
	 */
	private synchronized void checkAllDone() {
		Logger.i(TAG, "checkAllDone");
		boolean allDone = true;

		for (int moduleItem =0; moduleItem < TransferInfo.moduleStatuses.size(); moduleItem++) {
			ModuleStatus singleModuleStatus = TransferInfo.moduleStatuses.get(moduleItem);
			if (0 == singleModuleStatus.getTransferStatus()
					|| 1 == singleModuleStatus.getTransferStatus()) {
				allDone = false;
				break;
			}
		}
		mTransferInfo.setAllDone(allDone);

		if (allDone) {
			Logger.i(TAG, "is all done");
			boolean needPlayNTSound = true;
			if (mTransferInfo.isHasFailed()) {
				AppContext.setWorkingStatus(12);
			} else {
				AppContext.setWorkingStatus(11);
			}

			// The sound flag is set only while the foreground notification is shown.
			if (isForegroundService()) {
				needPlayNTSound = true;
			} else {
				needPlayNTSound = false;
			}
			AppContext.isNeedPlayNotificationSoundForTransferDone = needPlayNTSound;
			updateNotification(AppContext.getWorkingStatus());
		}

	}

	/**
	 * Marks only the first module of the matching type as running.
	 */
	public void updateTaskStart(int cloudContentType) {

		for (int moduleItem =0; moduleItem < TransferInfo.moduleStatuses.size(); moduleItem++) {
			ModuleStatus singleModuleStatus = TransferInfo.moduleStatuses.get(moduleItem);
			if (Util.getContentTypeFromCloudType(cloudContentType) == singleModuleStatus.getModuleType()) {
				singleModuleStatus.setTransferStatus(1);
				break;
			}
		}

	}

	/**
	 * Only file modules are handled; the module's current size is copied from the type's
	 * DownloadStatus and the overall percentage is recomputed.
	 */
	public void updateDownloadProgress(int cloudContentType) {
		if (Util.isFileModule(Util.getContentTypeFromCloudType(cloudContentType))) {
			for (int moduleItem =0; moduleItem < TransferInfo.moduleStatuses.size(); moduleItem++) {
				ModuleStatus singleModuleStatus = TransferInfo.moduleStatuses.get(moduleItem);
				if (singleModuleStatus.getModuleType() == Util.getContentTypeFromCloudType(cloudContentType)) {
					DownloadStatus status = getDownloadStatus(cloudContentType);
					if (status != null) {
						long currentFileSize = status.nTransferredFileSize;
						singleModuleStatus.setCurrentSize(currentFileSize);
						updateTotalProgress(cloudContentType, currentFileSize);
						break;
					}

					break;
				}
			}
		}
	}

	/**
	 * Sets status 2 or 3 on the first matching module, records any failure, and checks whether
	 * every module has now ended.
	 */
	public void updateDownloaded(int cloudContentType, boolean result, int errorCode) {
		if (Util.isFileModule(cloudContentType)) {
			for (int moduleItem = 0; moduleItem<TransferInfo.moduleStatuses.size(); moduleItem++) {
				ModuleStatus singleModuleStatus = TransferInfo.moduleStatuses.get(moduleItem);
				if (singleModuleStatus.getModuleType() == Util.getContentTypeFromCloudType(cloudContentType)) {
					if (result) {
						singleModuleStatus.setTransferStatus(2);
					} else {
						singleModuleStatus.setTransferStatus(3);
						mTransferInfo.setHasFailed(true);
					}
					checkAllDone();
					break;
				}
			}
		}
	}

	/**
	 * Record counts are turned into bytes at 1024 each, the same rule initTransferInfo used for
	 * totals, so 250 written records count as 256,000 bytes.
	 */
	public void updateWriteProgress(int cloudContentType,int progress, int count) {
		if (Util.isBaseDBModule(cloudContentType)) {
			for (int moduleItem =0; moduleItem < TransferInfo.moduleStatuses.size(); moduleItem++) {
				ModuleStatus singleModuleStatus = TransferInfo.moduleStatuses.get(moduleItem);
				if (singleModuleStatus.getModuleType() == Util.getContentTypeFromCloudType(cloudContentType)) {
					//modulestatus size : KB
					singleModuleStatus.setModuleCount(count);
					long currentBytes = count * 1024;
					singleModuleStatus.setCurrentSize(currentBytes);
					updateTotalProgress(cloudContentType, currentBytes);
					break;
				}
			}
		}
	}

	/**
	 * Write-side counterpart of updateDownloaded for database modules, driven by
	 * ACT_WRITE_CONTENT_FINISHED and ACT_WRITE_NO_OERMISSION.
	 */
	public void updateWriteFinish(int cloudContentType, boolean result) {
		if (Util.isBaseDBModule(cloudContentType)) {
			for (int moduleItem =0; moduleItem < TransferInfo.moduleStatuses.size(); moduleItem++) {
				ModuleStatus singleModuleStatus = TransferInfo.moduleStatuses.get(moduleItem);
				if (singleModuleStatus.getModuleType() == Util.getContentTypeFromCloudType(cloudContentType)) {
					if (result) {
						singleModuleStatus.setTransferStatus(2);
					} else {
						singleModuleStatus.setTransferStatus(3);
						mTransferInfo.setHasFailed(true);
					}
					checkAllDone();
					break;
				}
			}
		}
	}
	/**
	 * Replays the state on a new thread, so callbacks from restoreStatus arrive off the caller's
	 * thread.
	 */
	public void restoreStatusThread() {
		new Thread(new Runnable() {
			public void run() {
				restoreStatus();
			}
		}).start();
	}
	/**
	 * Replays each module's stored state to the callbacks: status 0 is skipped, 1 is sent as
	 * progress, and any other value is sent as a finish with success meaning status 2.
	 */
	private void restoreStatus() {
		for (int moduleItem =0; moduleItem < TransferInfo.moduleStatuses.size(); moduleItem++) {
			ModuleStatus singleModuleStatus = TransferInfo.moduleStatuses.get(moduleItem);
			int cloudType = Util.getCloudTypeFromContentType(singleModuleStatus.getModuleType());
			if (Util.isBaseDBModule(singleModuleStatus.getModuleType())) {
				if (singleModuleStatus.getTransferStatus() == 0) {
					continue;
				}

				if (singleModuleStatus.getTransferStatus() == 1) {

					for(iCloudServiceCallback cb :mCallback){
						if (cb != null) {
							// Percent comes from stored counts; 30 of 120 records gives 25.
							cb.onWriteContentProgress(cloudType,
									singleModuleStatus.getCurrentCount()*100/singleModuleStatus.getModuleCount(),
									singleModuleStatus.getModuleCount()
							);
						}
					}
				} else {
					for(iCloudServiceCallback cb :mCallback){
						if (cb != null) {
							cb.onWriteContentFinish(singleModuleStatus.getTransferStatus() == 2,
									cloudType);
						}
					}
				}
			} else if (Util.isFileModule(singleModuleStatus.getModuleType())) {
				if (singleModuleStatus.getTransferStatus() == 0) {
					continue;
				}

				if (singleModuleStatus.getTransferStatus() == 1) {
					for(iCloudServiceCallback cb :mCallback){
						if (cb != null) {
							cb.onContentDownloadProgress(cloudType);
						}
					}
				} else {
					for(iCloudServiceCallback cb :mCallback){
						if (cb != null) {
							// For a finished file module the progress and notification refresh
							// runs once per registered callback, before onContentDownloaded is
							// called with an empty serial and error 0.
							updateDownloadProgress(cloudType);
							updateNotification(AppContext.getWorkingStatus());
							cb.onContentDownloaded(singleModuleStatus.getTransferStatus() == 2,
									"", cloudType, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs one action (download, write, login, select device or send verify code) with a fixed
	 * pool for its Task, plus two photo pools used while selecting a device; the on* methods let
	 * onStartCommand decide when the executor can be dropped.
	 */
	public class TaskExecutor{
		
		/**
		 * onStartCommand compares mAction against the literal 1, which is ACTION_DOWNLOAD.
		 */
		public static final int ACTION_DOWNLOAD = 1;
		public static final int ACTION_WRITE_DEVICE = 2;
		public static final int ACTION_LOGIN = 3;
		public static final int ACTION_SELECT_DEVICE = 4;
		public static final int ACTION_SEND_VERIFY_CODE = 5;

		private static final int MAX_DOWNLOAD_THREAD = 10;
		
		/**
		 * mUUID is random per task and travels in download intents so a finish report reaches the
		 * task that started it.
		 */
		public class Task implements Runnable {
			
			int mAction;
			int mContentType; 
			ArrayList<HashMap<Byte, Object>> mFiles;
			public Future<?> future = null;
			String mUsername;
			String mPassword;
			boolean mFinished = false;
			String mUUID = UUID.randomUUID().toString();
			
			public Task(int nAction, int nContentType) {
				mAction = nAction;
				mContentType = nContentType;
			}
			
			public Task(int nAction, String username, String password) {
				mAction = nAction;
				mUsername = username;
				mPassword = password;
			}
			
			public Task(int nAction, ArrayList<HashMap<Byte, Object>> files, int nContentType) {
				mAction = nAction;
				mFiles = files;	
				mContentType = nContentType;
			}
			
			/**
			 * Runs on the executor's pool thread; mSerialNum and mContext come from the enclosing
			 * TaskExecutor.
			 */
			@Override
			public void run() {
				Logger.i(TAG, "Task run action :" + mAction + ", contentType:" + mContentType);
				if (ACTION_DOWNLOAD == mAction) {
					// With a network, the files go to miCloud.PartitionList together with the
					// uuid, and completion comes back later; without one, error 2 is set and
					// failure is reported at once.
					if(Utility.is_network_connected(m_this)){
						AppContext.cloudManager.resetDownloadStatus();
						miCloud.PartitionList(mContentType, mFiles, mSerialNum, mUUID);
					}
					else {
						miCloud.setLastError(2);
						Logger.i(TAG, "Task run action :" + mAction + ", contentType:" + mContentType + ", result:false");
						Intent intent = new Intent(mContext, iCloudService.class);
						intent.setAction(ACT_DOWNLOAD_THREAD_FINISHED);
						intent.putExtra(EXTRA_RESULT, false);
						intent.putExtra(EXTRA_CONTENT_TYPE, mContentType);
						intent.putExtra(EXTRA_SERIAL_NUM, mSerialNum);
						intent.putExtra(EXTRA_UUID, mUUID);
						startService(intent);
					}
				} else if (ACTION_WRITE_DEVICE == mAction){
					// Without write permission the type is reported through
					// ACT_WRITE_NO_OERMISSION; with it, only types 1 and 4 are written here, and
					// only for the sync device or an iOS 9 device.
					if (Util.hasWritePermission(mContentType, mContext) == false) {
						Intent intent = new Intent(mContext, iCloudService.class);
						intent.setAction(ACT_WRITE_NO_OERMISSION);
						intent.putExtra(EXTRA_RESULT, false);
						intent.putExtra(EXTRA_CONTENT_TYPE, mContentType);
						startService(intent);
					} else {
						if(1 == mContentType){
							if (Utility.stringEquals(mSerialNum, ICLOUD_SYNC_UUID) || isIOS9Device(mSerialNum)) {
								doWriteContactToDevice_iCloudWS();
							}
						}else if(4 == mContentType){
							if (Utility.stringEquals(mSerialNum, ICLOUD_SYNC_UUID) || isIOS9Device(mSerialNum)) {
								doWriteCalendarToDevice_iCloudWS();
							}
						}
					}
				} else if(ACTION_LOGIN == mAction){
					doLogin();
				} else if(ACTION_SELECT_DEVICE == mAction){
					doSelectDevice();
				} else if(ACTION_SEND_VERIFY_CODE == mAction) {
					Logger.d(TAG, "ACTION_SEND_VERIFY_CODE");
					AppContext.cloudManager.sendVerifyCode();
				}
			}
		}
		
		/**
		 * threadPool fetches contact photos and threadPool2 runs the media list queries; each is
		 * shut down once its last job reports done.
		 */
		private PhotoThreadPool threadPool = new PhotoThreadPool(5);
		private PhotoThreadPool threadPool2 = new PhotoThreadPool(5);	
		List<Task> taskList = new ArrayList<Task>();
		ExecutorService executor = null;
		iCloudService mContext = null;
		private TaskExecutor mThisTaskExecutor = null;
		/**
		 * Set by stopWork and polled by the write loops; a write that sees it returns without
		 * sending ACT_WRITE_CONTENT_FINISHED, because stopWork sends ACT_TASK_CANCELED instead.
		 */
		boolean mStopWork = false;
		int mAction;
		int mContentType;
		String mSerialNum;
		String mUsername="test";
		String mPassword="1234";
		/**
		 * Content types finished during device selection; oneContentDone compares its size with 3
		 * or 4.
		 */
		List<Integer> selectDoneList = new ArrayList<Integer>();
		
	    /**
	     * Used for login and send-verify-code executors.
	     */
	    public TaskExecutor(iCloudService ctx, int action, String username, String password){
	    	mContext = ctx;
	    	mAction = action;
	    	mUsername = username;
	    	mPassword = password;
	    	mThisTaskExecutor = this;
	    }
	    
	    /**
	     * Used for select-device executors, which need both the serial and the account.
	     */
	    public TaskExecutor(iCloudService ctx, int action, String serialNum, String username, String password){
	    	mContext = ctx;
	    	mAction = action;
	    	mSerialNum = serialNum;
	    	mUsername = username;
	    	mPassword = password;
	    	mThisTaskExecutor = this;
	    }
	    /**
	     * Used for download and write executors; the username and password fields keep their field
	     * defaults here.
	     */
	    public TaskExecutor(iCloudService ctx, String serialNum, int action, int nContentType){
	    	mContext = ctx;
	    	mSerialNum = serialNum;
	    	mContentType = nContentType;
	    	mAction = action;
	    	mThisTaskExecutor = this;
	    }

	    private int contactThreadCount = 0;
	    private  int contactCompletedCount = 0;

	    /**
	     * Synchronized because photo jobs finish on several pool threads; when the finished count
	     * reaches the number of photo jobs, contacts (type 0) are reported and the photo pool is
	     * shut down.
	     */
	    public synchronized void contactCompleted(){
	        ++contactCompletedCount;

			if (contactCompletedCount >= contactThreadCount) {
				oneContentDone(0);
				threadPool.shutdown();
			}

		}
		
		<T> List<ArrayList<T>> chopped(List<T> list, int L) {
		    // Splits the list into consecutive pieces of L items with a shorter last piece, so 7
		    // items with L of 3 give sizes 3, 3 and 1; each piece is copied out of subList, and L
		    // must be positive, since 0 never advances the index.
		    List<ArrayList<T>> parts = new ArrayList<ArrayList<T>>();
		    final int N = list.size();
		    for (int i = 0; i < N; i += L) {
		        parts.add(new ArrayList<T>(
		            list.subList(i, Math.min(N, i + L)))
		        );
		    }
		    return parts;
		}
	    
    	public void startWork() {
    		// Runs on a new thread so the caller, usually the main thread, does not block on the
    		// device lookup and file scan.
    		new Thread(new Runnable() {
    			public void run() {
    				try{
						// A new pool of 10 threads is made on every start; stopWork and
						// StopAllDownloadTask shut down this one.
						executor = Executors.newFixedThreadPool(MAX_DOWNLOAD_THREAD);
	    				if (ACTION_DOWNLOAD == mAction) {
	    					ArrayList<HashMap<Byte,Object>> downloadFileList = null;
	    					DeviceInfo info = deviceList.get(mSerialNum);
	    					if (info != null) {
	    						iCloud.mDeviceSerialNum = mSerialNum;
			    				downloadFileList = info.getTrimFiles(mContentType, true);
	    					}
	    					// Total bytes of the content type, used below as the status's full
	    					// size.
	    					long contentFileSize = info.getContentFileSize(mContentType);
	    					
	    					int filesCount = 0;
	    					long fileSize = 0;
	    					ArrayList<String> etags = new ArrayList<>();

	    					if (null != downloadFileList) {
								filesCount = downloadFileList.size();
	    						for (HashMap<Byte,Object> file : downloadFileList) {
	    							// filesCount includes every entry, but only entries with an
	    							// etag add their size and a progress key.
	    							if (!file.containsKey(iCloud.FILE_PROP_ETAG)) {
	    								continue;
	    							}
	    							if(file.containsKey(iCloud.FILE_PROP_CONTENT_LENGTH))
	    							fileSize += (Long)file.get(iCloud.FILE_PROP_CONTENT_LENGTH);
	    							
	    							// The sync device and iOS 9 devices key progress by etag,
	    							// others by the name in key 0x01; the file callbacks must pass
	    							// the same string, or their progress is ignored.
	    							if (!mSerialNum.equalsIgnoreCase(iCloudService.ICLOUD_SYNC_UUID)
	    									&& !isIOS9Device(mSerialNum)) {
	    								etags.add(Utility.ListByteToString((ArrayList<Byte>)file.get((byte)0x01)));
	    							} else {
	    								etags.add((String)file.get(iCloud.FILE_PROP_ETAG));
	    							}
	    						}

	    					}   
	    					// Transferred size starts at content size minus bytes to fetch; with
	    					// 100 MB of content and 30 MB to fetch, progress starts at 70 MB.
	    					DownloadStatus status = new DownloadStatus(mContentType,
							info.getContentFilesCount(mContentType)
							,filesCount,etags,contentFileSize - fileSize
							,
							contentFileSize);
	    					
	    					downloadStatus.put(mContentType, status);
	    					updateTaskStart(mContentType);
	    					for(iCloudServiceCallback cb :mCallback){
	    						if (cb != null) {
	    							cb.onContentDownloadStart(mContentType);
	    						}
	                        }

	    					// With nothing to fetch, or a non-file type, a task already marked
	    					// finished is stored and success is sent without a uuid;
	    					// onDownloadThreadFinish still returns true because no unfinished
	    					// download task remains.
	    					if (null == downloadFileList
									|| filesCount <= 0
									|| !Util.isFileModule(Util.getContentTypeFromCloudType(mContentType))){
	    						Task task = new Task(ACTION_DOWNLOAD, null, mContentType);
	    						task.mFinished = true;
	    						taskList.add(task);
	    						Intent intent = new Intent(mContext, iCloudService.class);
	                    		intent.setAction(ACT_DOWNLOAD_THREAD_FINISHED);
	                    		intent.putExtra(EXTRA_RESULT, true);
	                    		intent.putExtra(EXTRA_CONTENT_TYPE, mContentType);
	                    		intent.putExtra(EXTRA_SERIAL_NUM, mSerialNum);
	                    		startService(intent);
	    					} else {
	    						Task task = new Task(ACTION_DOWNLOAD, downloadFileList, mContentType);
	    						taskList.add(task);
	    						task.future = executor.submit(task);
	    					}  					
	    				} else if (ACTION_WRITE_DEVICE == mAction){
	    					// Write, login, select and verify-code actions each submit exactly one
	    					// Task, so each executor owns a single task.
	    					Task task = new Task(ACTION_WRITE_DEVICE, mContentType);
	    					task.future = executor.submit(task);
	    					taskList.add(task);
	    				} else if(ACTION_LOGIN == mAction){
							Task task = new Task(ACTION_LOGIN, mUsername, mPassword);
							task.future = executor.submit(task);
							taskList.add(task);
	    				} else if(ACTION_SELECT_DEVICE == mAction){
							Task task = new Task(ACTION_SELECT_DEVICE, mUsername, mPassword);
							task.future = executor.submit(task);
							taskList.add(task);
	    				} else if(ACTION_SEND_VERIFY_CODE == mAction){
							Task task = new Task(ACTION_SEND_VERIFY_CODE, mUsername, mPassword);
							task.future = executor.submit(task);
							taskList.add(task);
	    				}
    				} catch(Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}).start();
    	}
    	
    	/**
    	 * True when this executor holds a task of the type with the given uuid;
    	 * allMediaDownloadFinish uses it to find the owner.
    	 */
    	public boolean isCurrentTask(int nContentType, String uuid) {
			Logger.i(TAG, "isCurrentTask:" + nContentType+"Uuid :"+ uuid);
    		for (Task task : taskList) {
				Logger.i(TAG, "task info " + task.mContentType+ "Uuid :"+ task.mUUID);
    			if (nContentType == task.mContentType
    					&& Utility.stringEquals(task.mUUID, uuid)) {
    				return true;
    			}
    		}
    		return false;
    	}
    	
    	/**
    	 * Marks the task with this uuid finished, then returns true only if no download task of
    	 * the type is still unfinished; with one task per executor, that means a matching uuid.
    	 */
    	public boolean onDownloadThreadFinish(int nContentType, String uuid) {
			Logger.i(TAG, "onDownloadThreadFinish nContentType:" + nContentType+"Uuid :"+ uuid);
    		if (ACTION_DOWNLOAD == mAction && mContentType == nContentType) {
    			for (Task task : taskList) {
					Logger.i(TAG, "onDownloadThreadFinish task.nContentType:" + task.mContentType+"Uuid :"+ task.mUUID);
    				if (nContentType == task.mContentType
    						&& ACTION_DOWNLOAD == task.mAction
							&& Utility.stringEquals(task.mUUID, uuid)) {
    					task.mFinished = true;
    					break;
    				}
    			}
    			for (Task task : taskList) {
    				if (nContentType == task.mContentType
    						&& ACTION_DOWNLOAD == task.mAction
    						&& !task.mFinished) {
    					return false;
    				}
    			}
    			return true;
    		}
    		return false;
    	}
    	
    	/**
    	 * Any write-finished intent for the type ends the matching write executor, whatever the
    	 * result.
    	 */
    	public boolean onWriteContentFinish(int nContentType) {
    		return nContentType == mContentType && mAction == ACTION_WRITE_DEVICE;
    	}

    	/**
    	 * Both the type and the action must match; the -1/-1 cancel intent matches no executor.
    	 */
    	public boolean onTaskCanceled(int nContentType, int nTaskAction) {
    		return nContentType == mContentType && mAction == nTaskAction;
    	}
    	
    	/**
    	 * An exception while comparing counts as a match, so the executor is dropped rather than
    	 * kept forever.
    	 */
    	public boolean onLoginResult(String username) {
    		try {
        		return Utility.stringEquals(mUsername, username) && mAction == ACTION_LOGIN;
    		} catch (Exception e) {
    			return true;
    		}
    	}
    	
    	public boolean onSelectDeviceResult(String serialNum) {
    		try {
        		return Utility.stringEquals(mSerialNum, serialNum) && mAction == ACTION_SELECT_DEVICE;
    		} catch (Exception e) {
    			return true;
    		}
    	}

		/**
		 * Runs off the caller's thread; cancels matching futures with interrupt, then shuts the
		 * whole pool down and waits up to 30 seconds for it.
		 */
		public void StopAllDownloadTask(int nContentType) {
			Logger.i(TAG, "StopAllDownloadTask nContentType:" + nContentType);

			new Thread(new Runnable() {
				public void run() {
					if (ACTION_DOWNLOAD != mAction) {
						return;
					}
					for (Task task : taskList) {
						if (task.future != null && ACTION_DOWNLOAD == task.mAction
								&& nContentType == task.mContentType) {
							Logger.d(TAG, "stopWork task.future cancel=" + task.future.cancel(true));
						}
					}

					if (executor != null && !executor.isShutdown()) {
						try {
							executor.shutdownNow();
							Logger.d(TAG, "StopAllDownloadTask await=" + executor.awaitTermination(30, TimeUnit.SECONDS));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
    	/**
    	 * The flag is set before anything else so running write loops stop at their next check;
    	 * futures are canceled and the pool is drained for up to 30 seconds before the cancel
    	 * intent is sent.
    	 */
    	public void stopWork() {
    		mStopWork = true;
    		new Thread(new Runnable() {
    			public void run() {
    				for (Task task : taskList) {
    					if (task.future != null) {
    						Logger.d(TAG, "stopWork task.future cancel=" + task.future.cancel(true));
    					}
    				}
    				
    				if (executor != null && !executor.isShutdown()) {
    					try {
    						executor.shutdownNow();
    						Logger.d(TAG, "stopWork await=" + executor.awaitTermination(30, TimeUnit.SECONDS));
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    				}
    				
    				// Always sent, so onStartCommand can remove this executor through
    				// onTaskCanceled.
    				Intent intent = new Intent(mContext, iCloudService.class);
    				intent.setAction(ACT_TASK_CANCELED);
        			intent.putExtra(EXTRA_TASK_ACTION, mAction);
        			intent.putExtra(EXTRA_CONTENT_TYPE, mContentType);
            		startService(intent); 
    			}        			
    		}).start();
    		
    	}
    	
    	/**
    	 * Resets batch timing, then logs in through the shared manager, creating it when absent; a
    	 * return of 0 is success and adds the one DeviceInfo keyed by ICLOUD_SYNC_UUID.
    	 */
    	private void doLogin() {
			mStartDownloadTime = 0;
			mTotalownloadTime = 0;
			mStartTime = new Time(Time.getCurrentTimezone());
			mStartTime.setToNow();
    		Logger.i(TAG, "start login");
    		long t1 = System.currentTimeMillis();
    		boolean result = false;
    		// Error 2 is set when the network is down; the finish intent below carries miCloud's
    		// last error in every case.
    		if (!Utility.is_network_connected(m_this)) {
    			Logger.w(TAG, "start login ,  network not connected");
    			miCloud.setLastError(2);
    		} else {
				if (AppContext.cloudManager == null) {
					AppContext.cloudManager = new iCloudManager(mContext);
				}
				AppContext.cloudManager.setAccount(mUsername, mPassword);
				int authResult = AppContext.cloudManager.login();
				if (authResult == 0) {
					result = true;
					DeviceInfo info = new DeviceInfo(); //only one device
					info.serialNum = ICLOUD_SYNC_UUID;
					deviceList.put(ICLOUD_SYNC_UUID, info);
					AppContext.hasLogin = true;
				} else {
					miCloud.setLastError(authResult);
				}


    		}
    		
    		Logger.i(TAG, "login result:" + result);
    		Intent intent = new Intent(mContext, iCloudService.class);
    		intent.setAction(ACT_LOGIN_FINISH);
			intent.putExtra(EXTRA_RESULT, result);
			intent.putExtra(EXTRA_USERNAME, mUsername);
			intent.putExtra(EXTRA_ERR_CODE, miCloud.getLastError());
    		startService(intent);
    	}
    	
    	/**
    	 * Error 2 means no network and 7 an unknown serial; both end selection with failure at
    	 * once.
    	 */
    	private void doSelectDevice() {
    		Logger.i(TAG, "start selectDevice serialNum=" + mSerialNum);
    		long t1 = System.currentTimeMillis();
    		selectDoneList.clear();
    		if (!Utility.is_network_connected(m_this)) {
    			miCloud.setLastError(2);
    			selectDeviceFinish(false);
 	        }
			else {
    		DeviceInfo info = deviceList.get(mSerialNum);
    		if (info == null) {
    			Logger.d(TAG, "selectDevice can't find serialNum=" + mSerialNum);
    			miCloud.setLastError(7);
    			selectDeviceFinish(false);
    		} else {
    			// An ungenerated list starts background fetches for contacts, calendars (not on
    			// the WW SKU) and media, each reporting through oneContentDone; an already
    			// generated list finishes selection at once.
    			if(!info.backupFileListGenerated){
    				int nFileCountPerContent = 100;
    				if(info.backupList.size() > 0){
    					nFileCountPerContent = 100/info.backupList.size();
    				}
    				info.initParams();
    				if (Utility.stringEquals(info.serialNum, ICLOUD_SYNC_UUID) || info.iOS9) {
						if (AppContext.cloudManager == null) {
							AppContext.cloudManager = new iCloudManager(mContext);
						}
						AppContext.cloudManager.setAccount(mUsername, mPassword);

    				   //thread for contact
					   getContactInfo(info);

    				   if (!AppContext.isSKU_WW()) {
						   Logger.i(TAG, "doSelectDevice calendar start");
						   getCalendarInfo(info);
					   }

					   Logger.i(TAG, "doSelectDevice media start");
                       mFileNameList.clear();
					   getMediaInfo(info);

					   Logger.i(TAG, "doSelectDevice media end");
    				}
    			} else {
    				allContentDone();
    			}
    		}	
    	  }
    	}

		/**
		 * Pages through calendar events, fetches each distinct event once, writes it as one JSON
		 * line to FILE_NAME_WS_CALENDARS, then adds that file to the device's download list under
		 * type 4.
		 */
		public void getCalendarInfo(DeviceInfo info ) {
    		final DeviceInfo deviceInfo = info;
    		new Thread(new Runnable(){
				public void run(){
    				int pgIndex=1;
    				JSONObject toplevel = AppContext.cloudManager.getStartupiCloudWSCalendarList();
    				JSONArray event = null;
    				FileWriter writer = null;
    				java.util.List<String> pOutGuidlist = new java.util.ArrayList<String>();
    				String outName = iCloud.getFinalOutFilePath(FILE_NAME_WS_CALENDARS);
    				deviceInfo.nCalendarRecordCount =0;
    				deviceInfo.sizeCalendar =0;

					// Runs 29 times; each pass handles the current response and then fetches page
					// pgIndex for the next pass.
					for( ; pgIndex < 30; pgIndex++){
						if (null != toplevel && toplevel.has("Event")){
							try {
								event=toplevel.getJSONArray("Event");
								if (null != event){
									deviceInfo.nCalendarRecordCount = event.length();
									deviceInfo.sizeCalendar=toplevel.toString().length();
								}

								// The writer opens only when some page has events, so a device
								// with none leaves no file and no type 4 entry.
								if(event.length()>0){
									if(null == writer) {
										writer = new FileWriter(outName);
									}

									for(int i=0;i < event.length();i++) {
										JSONObject oneContact = event.getJSONObject(i);
										if (oneContact.has("pGuid") && oneContact. has("guid")) {
											// The key is pGuid plus the part of guid before "__";
											// guids "abc__1" and "abc__2" under pGuid "home" both
											// give "home/abc", so that event is fetched once.
											String pGuidFull = String.format("%s/%s", oneContact.getString("pGuid"),
													oneContact.getString("guid").split("__")[0]);

											if (!pOutGuidlist.contains(pGuidFull)) {
												JSONObject onepOutGuidFullInfo = null;

												onepOutGuidFullInfo = AppContext.cloudManager.getiCloudWSCalendarDetail(pGuidFull);

												if (null != onepOutGuidFullInfo) {
													writer.write(onepOutGuidFullInfo.toString() + System.getProperty("line.separator"));
												}
												pOutGuidlist.add(pGuidFull);
											}

										}
									}
								}
							} catch(Exception ex) {
								// A failure stops paging and zeroes the count, but events already
								// written are still counted and listed below.
								Logger.e(TAG,"doSelectDevice process calendar exception:" + ex.toString());
								deviceInfo.nCalendarRecordCount = 0;
								deviceInfo.sizeCalendar = 0;
								break;
							}
						}else{
							Logger.e(TAG, "doSelectDevice getStartupiCloudWSCalendarList return null");
						}

    					toplevel= AppContext.cloudManager.getStartupiCloudWSMoreCalendarList(pgIndex);
    				}
    				if (null != writer) {
    					try {
							writer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
    				}
    				// The final record count is the number of distinct keys, replacing the
    				// per-page counts set above.
    				if (pOutGuidlist.size() > 0) {
    					deviceInfo.nCalendarRecordCount = pOutGuidlist.size();

    					ArrayList<HashMap<Byte, Object>> files = new ArrayList<HashMap<Byte, Object>>();
    					HashMap<Byte, Object> f = new HashMap<Byte, Object>();

						f.put(iCloud.FILE_PROP_NAME, FILE_NAME_WS_CALENDARS);
						f.put(iCloud.FILE_PROP_CONTENT_LENGTH, new File(outName).length());
						files.add(f);

						deviceInfo.downList.put(4, files);
    				}
    				
					// Type 2 is reported whatever happened, so selection still reaches its done
					// count.
					oneContentDone(2);
    			}
    		}).start();			
		}

		/**
		 * Writes each contact as one JSON line to FILE_NAME_WS_CONTACTS and starts one photo
		 * download per contact that has both a photo and an id, saved as <contactId>.vcardPhoto in
		 * the same folder.
		 */
		public void getContactInfo(DeviceInfo info) {
			final DeviceInfo deviceInfo = info;
    		new Thread(new Runnable(){
    			public void run(){ 	
					Logger.i(TAG, "doSelectDevice contact start");
    				JSONObject pOutGuidInfo = AppContext.cloudManager.getStartupiCloudWSContactList();
    				JSONArray contactArray = null;
					Logger.i(TAG, "doSelectDevice getStartupiCloudWSContactList end");
    				if (pOutGuidInfo != null && pOutGuidInfo.has("contactsOrder")) {
    					try {
    					deviceInfo.nContactRecordCount = pOutGuidInfo.getJSONArray("contactsOrder").length();
    					if (deviceInfo.nContactRecordCount > 0) {
							String outName = iCloud.getFinalOutFilePath(FILE_NAME_WS_CONTACTS);

							String photoPath = new File(outName).getParent();

    						FileWriter writer = new FileWriter(outName);

    						// Above 500 contacts, with both tokens present, the full list comes
    						// from a second request; otherwise the contacts inside the first
    						// response are used.
    						if (deviceInfo.nContactRecordCount > 500 && pOutGuidInfo.has("syncToken") && pOutGuidInfo.has("prefToken")) {
        			    		String syncToken = pOutGuidInfo.getString("syncToken");
        			    		String prefToken = pOutGuidInfo.getString("prefToken");
        			    		Logger.i(TAG, "doSelectDevice getAlliCloudWSContactList start");
        			    		JSONObject toplevel = AppContext.cloudManager.getAlliCloudWSContactList(prefToken,syncToken);
								Logger.i(TAG, "doSelectDevice getAlliCloudWSContactList end");

        			    		if (toplevel != null && toplevel.has("contacts")) {
        			    			contactArray = toplevel.getJSONArray("contacts");
        			    			deviceInfo.sizeContact = toplevel.toString().length();
        			    		}
        			    	} else {
        			    		if (pOutGuidInfo.has("contacts")) {
        			    			contactArray = pOutGuidInfo.getJSONArray("contacts");
        			    			deviceInfo.sizeContact = pOutGuidInfo.toString().length();
        			    		}
        			    	}    						
    						
    						if (null != contactArray) {
								Logger.i(TAG, "doSelectDevice contactsArray length:" + contactArray.length());
								Logger.i(TAG, "doSelectDevice sizeContact:" + deviceInfo.sizeContact);
								 Logger.i(TAG, "doSelectDevice getiCloudWSContactPhoto start");
								JSONObject oneContact = null;
								contactCompletedCount = 0;
								// count all photo downloads before starting any of them
								for (int i = 0; i < contactArray.length(); i++) {
									oneContact = contactArray.getJSONObject(i);
									if (oneContact.has("photo") && oneContact.has("contactId")) {
										contactThreadCount++;
									}
								}
								for (int i = 0; i < contactArray.length(); i++) {
									oneContact = contactArray.getJSONObject(i);

									if (oneContact.has("photo") && oneContact.has("contactId")) {
										// The explicit ":443" is removed from the photo URL before
										// download.
										String photoURL = oneContact.getJSONObject("photo").getString("url").replace(":443", "");
										String filePath = Utility.PathCombine(photoPath,
													oneContact.getString("contactId") + ".vcardPhoto");
										getContactPhoto(photoURL, filePath);
									}
								 	writer.write(oneContact.toString()+
	                    						 System.getProperty("line.separator"));				
								}
								Logger.i(TAG, "doSelectDevice getiCloudWSContactPhoto end");    							
    						}
							writer.close();

							ArrayList<HashMap<Byte, Object>> files = new ArrayList<HashMap<Byte, Object>>();
							HashMap<Byte, Object> f = new HashMap<Byte, Object>();

							f.put(iCloud.FILE_PROP_NAME, FILE_NAME_WS_CONTACTS);
                            long fileSize = new File(outName).length();
							f.put(iCloud.FILE_PROP_CONTENT_LENGTH, fileSize);
							files.add(f);

                            // The contacts file is registered under type 1 with its on-disk length
                            // as the size.
                            deviceInfo.downList.put(1, files);
                    	}
    				} catch(Exception ex) {
    					// A failure zeroes the count and size, and the file may be left
    					// unregistered.
    					Logger.e(TAG,"doSelectDevice process contact exception:" + ex.toString());
    					deviceInfo.nContactRecordCount = 0;
    					deviceInfo.sizeContact = 0;
    					}
    				} else {
    					deviceInfo.nContactRecordCount = 0;
    					deviceInfo.sizeContact = 0;
    				}
					Logger.i(TAG, "doSelectDevice contact end");
					// With no photos to fetch, contacts are reported here; otherwise the last
					// contactCompleted reports them.
					if (contactThreadCount==0){
						oneContentDone(0);
					}


    			}
    		}).start();
		}

        /**
         * Each photo job calls contactCompleted when it ends, whether it succeeded or not, so the
         * count always reaches the total.
         */
        private void getContactPhoto(String url, String filePath){
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.url = url;
            photoInfo.filePath = filePath;
            photoInfo.photoType = 0;
            photoInfo.setCallback(new PhotoInfo.Callback() {
                    @Override
                    public void completed(boolean result) {
                        contactCompleted();
                    }

                    @Override
                    public void updateMedia(JSONArray medias) {
                    }

                    @Override
                    public void downloadProgress(int fileIndex, long sizeDownloaded) {

                    }

                });
            threadPool.execute(photoInfo);
        }

		/**
		 * Media listing is split into rank ranges: mediaInfoTaskCount jobs, each covering
		 * mediaInfoRandCount ranks, and completeMediaTask counts finished jobs.
		 */
		private int mediaInfoTaskCount = 0;
		private int mediaInfoRandCount = 200;
		private int completeMediaTask = 0;

		/**
		 * Below 1000 items, ranges are 200 wide with at least one job, so 450 gives 2 jobs and 150
		 * gives 1; from 1000 up there are 5 jobs with a width rounded down to hundreds, so 12345
		 * gives 12345/500 = 24, times 100 = 2400.
		 */
		private void setMediaTaskInfo(int totalNumber) {
			if (totalNumber < 1000) {
				mediaInfoRandCount = 200;
				mediaInfoTaskCount =  totalNumber / 200;
				if (mediaInfoTaskCount == 0) {
					mediaInfoTaskCount = 1;
				}
			} else {
				mediaInfoTaskCount = 5;
				mediaInfoRandCount = (totalNumber/(mediaInfoTaskCount*100))*100;
			}
			completeMediaTask = 0;
		}
		
		/**
		 * Clears the shared media lists, then counts and lists media on a new thread.
		 */
		public void getMediaInfo(DeviceInfo info) {
			mPhotoList.clear();
			mVideoList.clear();
			final DeviceInfo deviceInfo = info;
    		new Thread(new Runnable(){
				public void run(){ 
					int count = AppContext.cloudManager.getiCloudWSMediaCount();
					iCloudWSMediaProc(deviceInfo, count);
    			}
    		}).start();
		}
		
		public void allContentDone(){
			selectDeviceFinish(true);
		}
		/**
		 * Carries miCloud's last error so the UI can show why selection failed.
		 */
		private void selectDeviceFinish(boolean result){
			Intent intent = new Intent(mContext, iCloudService.class);
    		intent.setAction(ACT_SELECT_DEVICE_FINISH);
    		intent.putExtra(EXTRA_RESULT, result);
    		intent.putExtra(EXTRA_SERIAL_NUM, mSerialNum);
    		intent.putExtra(EXTRA_ERR_CODE, miCloud.getLastError());
    		startService(intent);
		}
		/**
		 * Sends the per-content event, then records the type; with 3 done (4 when calendars are
		 * fetched) the whole selection is reported finished, for example contacts 0, calendar 2,
		 * photos 5 and videos 6.
		 */
		public void oneContentDone(int nContentType){
			Intent intent = new Intent(mContext, iCloudService.class);
    		intent.setAction(ACT_SELECT_CONTENT_FINISH);
    		intent.putExtra(EXTRA_SERIAL_NUM, mSerialNum);
    		intent.putExtra(EXTRA_CONTENT_TYPE, nContentType);
    		startService(intent);
    		selectDoneList.add(nContentType);
    		int contentCount = 3;
    		if (!AppContext.isSKU_WW()) {
    			contentCount = 4;
    		}
    		if(selectDoneList.size() >= contentCount)
    			allContentDone();
		}
		
	    /**
	     * Synchronized because rank jobs finish on pool threads; after the last one, the lists are
	     * stored, filtered, reported as types 5 and 6, and the media pool is shut down.
	     */
	    public synchronized void oneMediaTaskDone(DeviceInfo deviceInfo) {
			++completeMediaTask;

			// With zero media, iCloudWSMediaProc sets the job count to 0, so its single direct
			// call passes this check at once.
			if (completeMediaTask >= mediaInfoTaskCount) {
				if(mPhotoList.size() > 0){
					deviceInfo.downList.put(5, mPhotoList);
				}
				if (mVideoList.size() > 0) {
					deviceInfo.downList.put(6, mVideoList);
				}
				filterCameraRollFileList(deviceInfo);
				oneContentDone(5);
				oneContentDone(6);
                threadPool2.shutdown();
			}
	    }		
		
		/**
		 * Totals the 0x05 field of every photo item and sends the count and size as type 5
		 * progress.
		 */
		public void photoInfoProgress(){
			long totalSize = 0;
			for(HashMap<Byte,Object> item:mPhotoList){
				totalSize = totalSize + (Long)item.get((byte)0x05);
			}
			
			Intent intent = new Intent(mContext, iCloudService.class);
    		intent.setAction(ACT_SELECT_MEDIA_PROGRESS);
    		intent.putExtra(EXTRA_SIZE, totalSize);
    		intent.putExtra(EXTRA_COUNT, mPhotoList.size());
    		intent.putExtra(EXTRA_CONTENT_TYPE, 5);
    		startService(intent);
		}
		
		/**
		 * Video counterpart of photoInfoProgress, sent as type 6.
		 */
		public void videoInfoProgress(){
			long totalSize = 0;
			for(HashMap<Byte,Object> item:mVideoList){
				totalSize = totalSize + (Long)item.get((byte)0x05);
			}
			
			Intent intent = new Intent(mContext, iCloudService.class);
    		intent.setAction(ACT_SELECT_MEDIA_PROGRESS);
    		intent.putExtra(EXTRA_SIZE, totalSize);
    		intent.putExtra(EXTRA_COUNT, mVideoList.size());
    		intent.putExtra(EXTRA_CONTENT_TYPE, 6);
    		startService(intent);
		}

        /**
         * Synchronized with the other media jobs so the shared lists and the name list grow one
         * batch at a time; a record with missing JSON fields is skipped and the rest of the batch
         * continues.
         */
        public synchronized void addMedia(JSONArray validMediaList) {
            if (validMediaList != null && validMediaList.length()>0) {
                int i;
                boolean bHasImage = false;
                boolean bHasVideo = false;
                for (i = 0;i < validMediaList.length();i++) {
                    try {
                        final JSONObject toplevel = validMediaList.getJSONObject(i);
                        final JSONObject fields = toplevel.getJSONObject("fields");
						String meta =
                                fields.getJSONObject("mediaMetaDataType").getString("value");

						String filenameRaw = fields.getJSONObject("filenameEnc").getString("value");
						// The name arrives Base64-encoded; it is decoded as UTF-8 and then
						// URL-decoded, and a decode failure keeps the UTF-8 text.
						byte[] filenameByte = Base64.decode(filenameRaw, Base64.DEFAULT);
                        String filename = new String(filenameByte, "UTF8");

						// The name of the file could have some escaped characters, such as %aa.
						Util.isUtf8Url(filename);
						try {
							filename = URLDecoder.decode(filename, "UTF8");
						} catch (Exception e) {
							Logger.d(TAG, "decode fail" + filename);
						}

                        String downloadUrl=
                                fields.getJSONObject("resOriginalRes").getJSONObject("value").getString("downloadURL");
						// The download URL template holds the ${f} placeholder, which is filled
						// with the encoded file name.
						downloadUrl = downloadUrl.replace("${f}", iCloud.urlEncode2(filename));

						String fileChecksum = 	fields.getJSONObject("resOriginalRes")
								.getJSONObject("value").getString("fileChecksum");

						// Keeps the first and last three characters of the checksum, so
						// "abcdef123456xyz" becomes "abcxyz" before Util.matchesFixName is
						// applied.
						fileChecksum = Util.matchesFixName(fileChecksum.substring(0,3) + fileChecksum.substring(fileChecksum.length()-3));
                        Long fileSize=fields.getJSONObject("resOriginalRes").getJSONObject("value").getLong("size");
                        HashMap<Byte,Object> item = new HashMap<Byte,Object>();

						long rank = 0;
						try {
							 // Records without a rank get 0.
							 rank = toplevel.getLong("rank");
						} catch (Exception ex) {

						}

						// The name is built against every name given out so far in this selection
						// and then recorded, so later items see it too.
						String fileName = Util.fixedMediaName(fileChecksum, Util.matchesFileName(filename), mFileNameList);
						mFileNameList.add(fileName);

						item.put(iCloud.FILE_PROP_NAME, "Media/SYNC" + "/" + fileName);
                        item.put(iCloud.FILE_PROP_ETAG, fileChecksum);
                        item.put(iCloud.FILE_PROP_CONTENT_LENGTH, fileSize);
                        item.put(iCloud.FILE_PROP_DOWNLOAD_URL, downloadUrl);
                        item.put(iCloud.FILE_PROP_RANK, rank);

                        // Metadata type CGImageProperties (ignoring case) marks a photo; any other
                        // value is listed as video.
                        if (Utility.stringEqualsIgnoreCase(meta,"CGImageProperties")) {
                            mPhotoList.add(item);
                            if (!bHasImage) {
                                bHasImage = true;
                            }
                        } else {
                            mVideoList.add(item);
                            if (!bHasVideo) {
                                bHasVideo = true;
                            }
						}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // At most one progress intent per kind is sent for each batch, after all its
                // records.
                if (bHasImage) {
                    photoInfoProgress();
                }
                if (bHasVideo) {
                    videoInfoProgress();
                }
            }
        }

        /**
         * Starts one rank-range job per part; with 450 items the first covers ranks 0 to 200 and
         * the last starts at 200 with end 0, which leaves the range open-ended.
         */
        private boolean iCloudWSMediaProc(DeviceInfo deviceInfo, int mediaCount) {
        	final DeviceInfo info = deviceInfo;
			Logger.i(TAG, "doSelectDevice iCloudWSMediaProc  getAlliCloudWSMediaList2  start");


			boolean returnResult = false;
			if (mediaCount > 0) {

				setMediaTaskInfo(mediaCount);

				long startMediaRank = 0;
				long endMediaRank = 0;
				mPhotoList.clear();
				mVideoList.clear();
				for (int taskItem = 1; taskItem <= mediaInfoTaskCount; taskItem++) {
					if (taskItem == mediaInfoTaskCount) {
						iCloudWSMediaInfo2(info,startMediaRank,0);
					} else {
						endMediaRank = mediaInfoRandCount*taskItem;
						iCloudWSMediaInfo2(info, startMediaRank, endMediaRank);
						startMediaRank = endMediaRank;
					}
				}
			} else {
				mediaInfoTaskCount = 0;
				deviceInfo.sizeVideo = 0;
				deviceInfo.sizeCamera = 0;
				oneMediaTaskDone(info);
			}

			return returnResult;
		}
		/**
		 * photoType 1 selects a media list query for the rank range; each batch goes to addMedia
		 * and completion, successful or not, to oneMediaTaskDone.
		 */
		private void iCloudWSMediaInfo2(DeviceInfo info, long startRank, long endRank) {
			final DeviceInfo deviceInfo = info;
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.currentRank = startRank;
			photoInfo.endRank = endRank;
			photoInfo.photoType = 1;
			photoInfo.setCallback(new PhotoInfo.Callback() {
				@Override
				public void completed(boolean result) {
					oneMediaTaskDone(deviceInfo);
				}

				@Override
				public void updateMedia(JSONArray medias) {
					addMedia(medias);
				}

				@Override
				public void downloadProgress(int fileIndex, long sizeDownloaded) {

				}
			});
			threadPool2.execute(photoInfo);
		}

		/**
		 * fix format - [filename]-[filechecksum].[extension]
		 *
		 * @return the fixed new file name
		 */
		private String fixedMediaName(String fileChecksum, String fileName,
									  ArrayList<String> fileNameList) {

			// Inserts the checksum before the extension: "IMG_1.JPG" with "abcxyz" gives
			// "IMG_1-abcxyz.JPG" (the base passes through Util.limitFileName); a name without a
			// dot makes substring throw, and the original name is returned.
			try {
				int fileExtensionIndex = fileName.lastIndexOf(".");
				String newFileName = String.format("%s-%s%s",
						Util.limitFileName(fileName.substring(0, fileExtensionIndex)),
						fileChecksum, fileName.substring(fileExtensionIndex));
				return newFileName;
			} catch (Exception ex) {
				Logger.e(TAG, "fixedMediaName ex:" + ex.toString());
			}
			return fileName;
		}

		/**
		 * Reads the whole file into a buffer of its length and returns it Base64-encoded without
		 * line breaks; a missing or unreadable file gives "".
		 */
		private String encodeFromFile(String filePath) {
			String encodeFile = "";
			FileInputStream fileInputStream = null;
			try {
				File file = new File(filePath);
				fileInputStream = new FileInputStream(file);
				byte[] buffer = new byte[(int)file.length()];

				if (fileInputStream.read(buffer) != -1) {
					encodeFile = Base64.encodeToString(buffer, Base64.NO_WRAP);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return encodeFile;
		}
    	
    	/**
         * write contact directly to Device by WS method.
         */
        private void doWriteContactToDevice_iCloudWS() {
    		// Reads FILE_NAME_WS_CONTACTS one JSON line at a time, attaches the saved photo as
    		// Base64 when present, and adds each contact through G2PhonebookWS; the first failed
    		// add stops the loop and fails the write.
    		Logger.i(TAG, "Write phonebook  doWriteContactToDevice_iCloudWS!");
    		String path = Utility.PathCombine(iCloud.downloadpath, FILE_NAME_WS_CONTACTS);
    		File file = new File(path);
    		boolean result = false;
    		if (!file.exists()) {
    			Logger.w(TAG, "wsContacts not exist !");
    			result = false;
    		} else {
    			try {
    				if (mStopWork) {
    		            return;
    		        }
    				// The type 1 status made by startWork for the download must still be present
    				// here.
    				DownloadStatus status = downloadStatus.get(1);
    				int contactTotalCount =Utility.countLines(file);
    				Logger.i(TAG, "contactTotalCount :" + contactTotalCount);
    				status.nTotalRecordCount = contactTotalCount;
    				for(iCloudServiceCallback cb :mCallback){
    					if (cb != null) {
    						cb.onWriteContentStart(1, contactTotalCount);
    					}
                    }
					if (mStopWork) {
						return;
					}
					if (contactTotalCount==0){
					    result =true;
                    } else if (contactTotalCount > 0) {
    					int doneCount = 0; 
    					int count = 0;
    					result = true;
    					// Progress is sent about every 1% of records: 250 contacts give a step of
    					// 2, and fewer than 200 give a step of 1.
    					final int notifyDelta = (contactTotalCount/100>=1?contactTotalCount/100:1);
    					G2PhonebookWS g2 = new G2PhonebookWS(m_this);
    					g2.SetAccount("asus.local.phone", "Device");
    					FileInputStream is = new FileInputStream(file);  
    				    BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
    				    String line = null;  
    				    do{  
    				        line = reader.readLine();
    				        if (!TextUtils.isEmpty(line)){
    				        	doneCount++;
    				        	status.nTransferredRecordCount = doneCount;

								JSONObject contact = new JSONObject(line);
   				        		String fid = contact.has("contactId")?contact.getString("contactId"):"";

								String fnamePhotoFile="";
								if (!TextUtils.isEmpty(fid)) {
									fnamePhotoFile = Utility.PathCombine(iCloud.downloadpath,
										fid+".vcardPhoto");

									File  photoFile= new File(fnamePhotoFile);
									String encodePhoto="";
									// Empty or missing photo files are skipped and the contact is
									// written without a photo.
									if (photoFile.exists()) {
										if (photoFile.length() > 0) {
											try {
												encodePhoto = encodeFromFile(fnamePhotoFile);
											} catch (Exception ex) {
											}
										}
									}
									if (!TextUtils.isEmpty(encodePhoto)){
								 		contact.put("encodedPhotoString",encodePhoto);
									}
								}  			
								// addNewItemFromAndroid returns 0 on success; any other value ends
								// the loop with result false.
								result = (0 == g2.addNewItemFromAndroid(contact, false));
    				        	count++;
    				        	if(count>=notifyDelta) {
    				        		count=0;
									// Progress uses integer division, so 3 of 250 reports 1
									// percent.
									updateWriteProgress(1,doneCount*100/contactTotalCount,doneCount);
    								for(iCloudServiceCallback cb :mCallback){
    	   			        		if (cb != null) {
    	   			        			cb.onWriteContentProgress(1,
    										doneCount*100/contactTotalCount,doneCount);
    	   			        		}
    							 	} 
    				        	}
    				        }
    				    }while(line != null && !mStopWork && result);
    				    reader.close();  
    				    if (mStopWork) {
    				        return;
    				    }
    				    // The final call with null and true runs only after a successful loop, and
    				    // its result decides the outcome too.
    				    result = result &&  (0 == g2.addNewItemFromAndroid(null, true));
    				} else {
    					result = false;
    				}
    			} catch (Exception e) {
    				Logger.e(TAG, "doWriteContactToDevice_iCloudWS ex:" + e.toString());
    				result = false;
    			}
    		}
    		
			Intent intent = new Intent(mContext, iCloudService.class);
	        intent.setAction(ACT_WRITE_CONTENT_FINISHED);
	        intent.putExtra(EXTRA_RESULT, result);
	        intent.putExtra(EXTRA_CONTENT_TYPE, 1);
	    	startService(intent);
    	}
         
    	
		/**
		 * Opens the downloaded AddressBook database, feeding each record to G2Phonebook as field
		 * 10000 of an Item, then deletes the database files whatever the result.
		 */
		private void doWriteContactToDevice() {
			Logger.i(TAG, "Write phonebook doWriteContactToDevice!");
			String path = Utility.PathCombine(iCloud.downloadpath, "AddressBook.sqlitedb");
			File file = new File(path);
			String pathCopy = Utility.PathCombine(iCloud.downloadpath, "AddressBook.sqlitedb-copy");
			File fileCopy = new File(pathCopy);
			boolean result = false;
			if (!file.exists()) {
				Logger.w(TAG, "AddressBook.sqlitedb not exist !");
			} else {
				if (mStopWork) {
		            return;
		        }
								
				try {
					// The copy is the fallback: if opening the original throws a corruption error,
					// the original is deleted and the copy opened instead.
					Utility.copyFileUsingChannel(file, fileCopy);
				} catch (IOException e) {
					Logger.e(TAG, "Copy AddressBook.sqlitedb Failed!");
					e.printStackTrace();
				}

				boolean hasOpened = false;
				PhoneBookDB db = new PhoneBookDB(path);
				try {
					hasOpened = db.Init(true);
				} catch (SQLiteDatabaseCorruptException e) {
					Logger.w(TAG, "AddressBook.sqlitedb SQLiteDatabaseCorruptException!");
					try {
						SQLiteDatabase.deleteDatabase(file);
					}
					catch (Exception ex1) {

					}
					try {
						db = new PhoneBookDB(pathCopy);
						hasOpened = db.Init(true);
					}
					catch (Exception ex) {
						Logger.e(TAG, "Retry AddressBook.sqlitedb Failed!");
						ex.printStackTrace();
						hasOpened = false;
					}
				}

				DownloadStatus status = downloadStatus.get(1);
				if (hasOpened) {
					int contactTotalCount = db.GetCount();
					Logger.i(TAG, "contactTotalCount :" + contactTotalCount);
					status.nTotalRecordCount = contactTotalCount;
					for(iCloudServiceCallback cb :mCallback){
						if (cb != null) {
							cb.onWriteContentStart(1, contactTotalCount);
						}
					}
					if (mStopWork) {
						return;
					}
					if (contactTotalCount == 0) {
						result = true;
					} else if (contactTotalCount > 0) {
						int doneCount = 0;
						String oneRecord = null; 
						int count = 0;
						final int notifyDelta = (contactTotalCount/100>=1?contactTotalCount/100:1);
						
						G2Phonebook g2 = new G2Phonebook(m_this);
						do {
							oneRecord = db.ReadItem();
							Logger.d(TAG, oneRecord);
				    		// In a do-while, continue jumps to the condition, so MoveNext still
				    		// advances past empty records.
				    		if(TextUtils.isEmpty(oneRecord))
				    			continue;
				    		doneCount++;
				    		status.nTransferredRecordCount = doneCount;
				    		Item item = new Item();
				    		item.AddFieldString(10000, oneRecord);
				    		
				    		g2.addNewItemFromAndroid(item, false);
				    		count++;
				        	if(count>=notifyDelta) {
				        		count=0;
								updateWriteProgress(1,doneCount*100/contactTotalCount,doneCount);
								for(iCloudServiceCallback cb :mCallback){
				        		if (cb != null) {
				        			cb.onWriteContentProgress(1,doneCount*100/contactTotalCount,doneCount);
				        		}
							}
				        
				        	}
						} while (db.MoveNext() && !mStopWork);
						if (mStopWork) {
			        		return;
			        	}
						// The null-and-true call runs once after the last record; the result is
						// true whatever each add returned.
						g2.addNewItemFromAndroid(null, true);
						result = true;
					}
				}
				
				db.UnInit();
				try {
					SQLiteDatabase.deleteDatabase(file);
					SQLiteDatabase.deleteDatabase(new File(Utility.PathCombine(iCloud.finalOutputPath, "AddressBookImages.sqlitedb")));
					SQLiteDatabase.deleteDatabase(fileCopy);
				}
				catch (Exception ex) {

				}
			}

			Intent intent = new Intent(mContext, iCloudService.class);
			intent.setAction(ACT_WRITE_CONTENT_FINISHED);
			intent.putExtra(EXTRA_RESULT, result);
			intent.putExtra(EXTRA_CONTENT_TYPE, 1);
			startService(intent);
		}

    	/**
    	 * SMS counterpart of the database contact writer, with the same copy-and-retry open and
    	 * cleanup.
    	 */
    	private void doWriteSMSToDevice() {
			Logger.i(TAG, "Write sms start!");
			String filePath = Utility.PathCombine(iCloud.downloadpath, "sms.db");
			File file = new File(filePath);
			String filePathCopy = Utility.PathCombine(iCloud.downloadpath, "sms.db-copy");
			File fileCopy = new File(filePathCopy);
			boolean result = false;
			if (!file.exists()) {
				Logger.w(TAG, "sms.db not exist !");
			} else {
				if (mStopWork) {
		            return;
		        }

				try {
					Utility.copyFileUsingChannel(file, fileCopy);
				} catch (IOException e) {
					Logger.e(TAG, "Copy sms.db Failed!");
					e.printStackTrace();
				}

				SmsMmsDb db = new SmsMmsDb(filePath);
				boolean hasOpened = false;
				try {
					hasOpened = db.Init();
				} catch (SQLiteDatabaseCorruptException e) {
					Logger.w(TAG, "sms.db SQLiteDatabaseCorruptException!");
					try {
						SQLiteDatabase.deleteDatabase(file);
					}
					catch (Exception ex1) {

					}
					try {
						db = new SmsMmsDb(filePathCopy);
						hasOpened = db.Init();
					}
					catch (Exception ex) {
						Logger.e(TAG, "Retry sms.db Failed!");
						ex.printStackTrace();
						hasOpened = false;
					}
				}
				DownloadStatus status = downloadStatus.get(3);
				if (hasOpened) {
					int smsTotalCount = db.GetCount();
					status.nTotalRecordCount = smsTotalCount;
					Logger.i(TAG, "smsTotalCount :" + smsTotalCount);
					for(iCloudServiceCallback cb :mCallback){
						if (cb != null) {
							cb.onWriteContentStart(3, smsTotalCount);
						}
					}
					if (mStopWork) {
				        return;
				    }
					if (smsTotalCount == 0) {
						result = true;	
					} else if (smsTotalCount > 0) {
						G2Sms g2 = new G2Sms(m_this);
						String oneRecord = null;
						int count = 0;
						int doneCount = 0;
						final int notifyDelta = (smsTotalCount/100>=1?smsTotalCount/100:1);
						do{
							oneRecord = db.ReadItem();
							Logger.d(TAG, oneRecord);
							if(TextUtils.isEmpty(oneRecord))
				    			continue;
				    		doneCount++;
				    		status.nTransferredRecordCount = doneCount;
				    		Item item = new Item();
				    		item.AddFieldString(10000, oneRecord);
				    		g2.addNewItemFromAndroid(item, false);	
				    		count++;
				    	    // Progress here goes only to the callbacks; TransferInfo is not
				    	    // updated during the SMS write.
				    	    if(count>=notifyDelta) {
				        		count=0;
				        		for(iCloudServiceCallback cb :mCallback){
				        			if (cb != null) {
				        				cb.onWriteContentProgress(3,doneCount*100/smsTotalCount,doneCount);
				        			}
				        		}
				        	}        	
						}while (db.MoveNext() && !mStopWork);
						if (mStopWork) {
				        	return;
				        }
						g2.addNewItemFromAndroid(null, true);
						result = true;
					}
				}
				
				db.UnInit();
				try {
					SQLiteDatabase.deleteDatabase(file);
					SQLiteDatabase.deleteDatabase(fileCopy);
				}
				catch (Exception ex) {

				}
			}
			
			Intent intent = new Intent(mContext, iCloudService.class);
	        intent.setAction(ACT_WRITE_CONTENT_FINISHED);
	        intent.putExtra(EXTRA_RESULT, result);
	        intent.putExtra(EXTRA_CONTENT_TYPE, 3);
	    	startService(intent);
    	}
		
		/**
		 * Writes each bookmark record through G2BookMark; only records whose text contains
		 * "type":0 advance the count, while the others are still written.
		 */
		private void doWriteBookmarkToDevice() {
			Logger.i(TAG, "Write bookmarks start!");
			String filePath = Utility.PathCombine(iCloud.downloadpath, "Bookmarks.db");
			File file = new File(filePath);
			String filePathCopy = Utility.PathCombine(iCloud.downloadpath, "Bookmarks.db-copy");
			File fileCopy = new File(filePathCopy);
			boolean result = false;
			if (!file.exists()) {
				Logger.w(TAG, "Bookmarks.db not exist !");
			} else {
				if (mStopWork) {
		            return;
		        }

				try {
					Utility.copyFileUsingChannel(file, fileCopy);
				} catch (IOException e) {
					Logger.e(TAG, "Copy Bookmarks.db Failed!");
					e.printStackTrace();
				}

				BookMarkDB db = new BookMarkDB(filePath);
				boolean hasOpened = false;
				try {
					hasOpened = db.Init();
				} catch (SQLiteDatabaseCorruptException e) {
					Logger.w(TAG, "Bookmarks.db SQLiteDatabaseCorruptException!");
					try {
						SQLiteDatabase.deleteDatabase(file);
					}
					catch (Exception ex1) {

					}
					try {
						db = new BookMarkDB(filePathCopy);
						hasOpened = db.Init();
					}
					catch (Exception ex) {
						Logger.e(TAG, "Retry Bookmarks.db Failed!");
						ex.printStackTrace();
						hasOpened = false;
					}
				}
				DownloadStatus status = downloadStatus.get(2);
				if (hasOpened) {
					int bookmarkTotalCount = db.GetCount();
					Logger.i(TAG, "bookmarkTotalCount :" + bookmarkTotalCount);
					status.nTotalRecordCount = bookmarkTotalCount;
					for(iCloudServiceCallback cb :mCallback){
						if (cb != null) {
							cb.onWriteContentStart(2, bookmarkTotalCount);
						}
					}
					if (mStopWork) {
						return;
					}
					// The loop works on recordList, while the reported total comes from GetCount.
					if (db.recordList.size() == 0) {
						result = true;
					} else if (db.recordList.size() > 0) {
						int count = 0;
						int notifiedCount = 0;
						final int notifyDelta = (bookmarkTotalCount/100>=1?bookmarkTotalCount/100:1);
						G2BookMark g2 = new G2BookMark(m_this);
						for(String oneRecord : db.recordList) {
							// A stop leaves the loop early, but unlike the other writers this one
							// still marks success and sends the finish intent.
							if (mStopWork) {
								break;
							}
							Logger.d(TAG, "WriteBookmarkToDevice Bookmark:" + oneRecord);

							if (TextUtils.isEmpty(oneRecord)){
								continue;
							}
							if(-1!=oneRecord.indexOf("\"type\":0")){
							count++;
							}
							status.nTransferredRecordCount = count;

							Item item = new Item();
							item.AddFieldString(10000, oneRecord);
							g2.addNewItemFromAndroid(item, true);

							// Progress goes out once the count has grown by a step since the last
							// report; 300 bookmarks give a step of 3.
							if(count-notifiedCount>=notifyDelta) {
								for (iCloudServiceCallback cb: mCallback) {
									if (cb != null) {
										cb.onWriteContentProgress(2,
												(count*100/bookmarkTotalCount), count);
									}
								}
								notifiedCount = count;
							}
						}
						result = true;
					}
				}
				
				db.UnInit();
				try {
					SQLiteDatabase.deleteDatabase(file);
					SQLiteDatabase.deleteDatabase(fileCopy);
				}
				catch (Exception ex) {

				}
			}
			
			for(iCloudServiceCallback cb :mCallback){
        		if (cb != null) {
        			cb.onWriteContentFinish(result, 2);
        		}
            }	
			
			Intent intent = new Intent(mContext, iCloudService.class);
	        intent.setAction(ACT_WRITE_CONTENT_FINISHED);
	        intent.putExtra(EXTRA_RESULT, result);
	        intent.putExtra(EXTRA_CONTENT_TYPE, 2);
	    	startService(intent);
    	}
		
    	/**
    	 * Reads FILE_NAME_WS_CALENDARS one JSON line at a time and adds each event through
    	 * G2CalendarWS, where 0 means success; the first failure stops the loop, and there is no
    	 * final flush call.
    	 */
    	private void doWriteCalendarToDevice_iCloudWS() {
    		Logger.i(TAG, "Write calendar start!");
    		String path = Utility.PathCombine(iCloud.downloadpath, FILE_NAME_WS_CALENDARS);
    		File file = new File(path);
    		boolean result = false;
    		if (!file.exists()) {
    			Logger.w(TAG, FILE_NAME_WS_CALENDARS + " not exist !");
    			result = false;
    		} else {
    			try {
    				if (mStopWork) {
    		            return;
    		        }
    				DownloadStatus status = downloadStatus.get(4);
    				int calendarTotalCount =Utility.countLines(file);
    				Logger.i(TAG, "calendarTotalCount :" + calendarTotalCount);
    				status.nTotalRecordCount = calendarTotalCount;
    				for(iCloudServiceCallback cb :mCallback){
    					if (cb != null) {
    						cb.onWriteContentStart(4, calendarTotalCount);
    					}
                    }
					if (mStopWork) {
						return;
					}
					if (calendarTotalCount == 0) {
					    result = true;
                    } else if (calendarTotalCount > 0) {
    					int doneCount = 0; 
    					int count = 0;
    					result = true;
    					// Same 1% progress step as the contact writer: 450 events report after
    					// every 4.
    					final int notifyDelta = (calendarTotalCount/100>=1?calendarTotalCount/100:1);
    					G2CalendarWS g2 = new G2CalendarWS(m_this);
    					FileInputStream is = new FileInputStream(file);  
    				    BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
    				    String line = null;  
    				    do{  
    				        line = reader.readLine();
    				        if (!TextUtils.isEmpty(line)){
								doneCount++;
    				        	status.nTransferredRecordCount = doneCount;
    							JSONObject event = new JSONObject(line);
    				        	result = (0 == g2.addnewItem(event));
    				        	count++;
    				        	if(count>=notifyDelta) {
    				        		count=0;
									updateWriteProgress(4,doneCount*100/calendarTotalCount,doneCount);
    								for(iCloudServiceCallback cb :mCallback){
    	   			        			if (cb != null) {
    	   			        				cb.onWriteContentProgress(4,
    										doneCount*100/calendarTotalCount,doneCount);
    	   			        			}
    	   						 	}    				        				
    				        	}
    				        }
    				    }while(line != null && !mStopWork && result);
    				    // An empty line is skipped, and the loop ends at end of file, on a stop,
    				    // or on the first failed add.
    				    reader.close();  
    				    if (mStopWork) {
    				        return;
    				    }
    				}
    			} catch (Exception e) {
    				Logger.e(TAG, "doWriteCalendarToDevice_iCloudWS ex:" + e.toString());
    				result = false;
    			}
    		}
    		
			Intent intent = new Intent(mContext, iCloudService.class);
	        intent.setAction(ACT_WRITE_CONTENT_FINISHED);
	        intent.putExtra(EXTRA_RESULT, result);
	        intent.putExtra(EXTRA_CONTENT_TYPE, 4);
	    	startService(intent);
    	}

    }

}
