package com.galmezo.publicobj;

/**
 * Result codes. 0 means success, 1 to 4 are general codes, and nested classes use separate bases:
 * 100 for communication, 10000 for the parser and 20000 for the phone. Keep new values inside
 * their group's range so codes from different groups never collide.
 */
public class RetCode {
	// - 序列化成功
	public final static int DERR_SUCCEED = 0;
	// - 未知的錯誤
	public final static int DERR_UNKNOWN = 1;
	// - 參數錯誤(函數參數為Null或無效)
	public final static int ERROR_PARAMETER = 2;
	// - 解析XML時發生錯誤
	public final static int ERROR_PARSEXML = 3;
	// - 使用者取消作業
	public final static int ERROR_CANCEL = 4;
	
	
	// 手機錯誤 20000 + ...
	public class PIMError
	{	
		// Failed to detect module of mobile phone(無法找到手機模組):
		// It is resulted from incorrect installation of mobile phone module,	 
		// occurring generally when installing mobile software for the first time 
		// (當數據線連接手機，一般發生在第一次安裝手機軟件時，是由於手機模塊不正確造成的，可以通過重新安裝手機驅動解決)
		public final static int DERR_MODULE = (20000 + 2);
		// Device type error (設備類型錯誤): 
		// This error occurs when it is detected that mobile phone MODEL is inconsistent with the MODEL required by user. 
		// Please select the corresponding MODEL, or update phone file.(當檢測到的手機型號與用戶所需的型號不一致時，會出現此錯誤。選擇相應的型號正常)
		public final static int DERR_DEVICETYPE = (20000 + 3);
		// Data type error (數據類型錯誤): 
		// This error unintendedly occurs when mobile phone has a fault or the data format of mobile phone is not compatible with the software. 
		// Please close and reopen the sync software, or re-detect mobile phone data type and revise or update program file. 
		// Application manager should provide feedback to the firm manufacturing mobile phones.(當檢測到的手機出現故障，或手機數據格式與軟件不兼容，會出現此錯誤。需要更改程序文件。聯系客服與手機制造商進行反饋)
		public final static int DERR_DATATYPE = (20000 + 4);
		// Checksum error (校驗數據錯誤): 
		// Failure in data checksum. Reboot the phone, close and reopen the sync software(校驗數據故障，解決方法重新啟動手機和客服軟件)
		public final static int DERR_CHECKSUM = (20000 + 5);
		// Time out when communicating with phone(與手機通信超时)
		// Failure in data communication between computer and phone 
		public final static int DERR_TIMEOUT = (20000 + 6);
		// Fail to connect phone(電腦與手機連接失敗): 
        // Synchronization software failed to get communication right from phone 
		// (the sync software can not get data from mobile phone, phone may not support historical synchronization 
		// or mobile phone or its driver software has a fault)(客服通訊軟體無法從手機獲得通訊權)
		public final static int DERR_LINKPHONE = (20000 + 8);
		// Mobile phone opening error (打開端口失敗): 
        // Incorrect installation of mobile phone driver (Please reinstall driver for data line)
		// (a. the sync software can not get data from mobile phone, b. phone may not support historical synchronization
		// c.mobile phone or its driver software has a fault. So, close and re-connect)
		public final static int DERR_OPENPORT = (20000 + 7);
		// The phone fails to read data(手機讀取資料失敗):
		// Data connection is disadvantaged.(資料連結取得失敗)
		public final static int DERR_READPORT = (20000 + 10);
		// Writing error (寫入端口失敗):
		// Failure in Writing phone program files or internal program files in mobile phones
		// (Inappropriate software for mobile phone or may contain viruses) Update the sync software or phone reboot
		public final static int DERR_WRITEPORT = (20000 + 9);
		// The assembly packet error (組建數據包訊息錯誤): 
		// The data packet error from phone causes errors in assembled packet or failure in parsing and exporting
		// (DLL parsing dis-incompatibility. Incorrect phone data format. Re-install phone driver, 
		// and the packing data error is from phone or data circuit, please check data circuit)
		// 組建數據包訊息錯誤: 手機電話軟件可能包含病毒
		public final static int DERR_PACKAGE = (20000 + 11);
		// It has reached the maximum.().
		// Data is too big or exceeding the capacity of the phone or the length of data entered is beyond the limit.
		// Please reduce the size of data and then continue
		// (資料容量已達上限。無法完成寫入作業或匯入資料量超過手機容量，請調整資料量後再繼續)
		public final static int DERR_FULL = (20000 + 12);
		// Packet Message Decoding Error (數據包訊息解碼錯誤):
		// Failure in data encoding check of phone data packet (Intimate between software and data circuit connector)
		public final static int DERR_DECODE = (20000 + 13);
		// Packet Message Encoding Error (數據包訊息編碼錯誤):
		// Format of data in data packet validates abnormal in transferring(DLL parsing dis-incompatibility)
		public final static int DERR_ENCODE = (20000 + 14);
		// Obtain request array Error (數據包訊息取得錯誤):
		// Unable to write encoded data in sending request within specified time 
		// (數據線與手機連接過程時，請求訊息寫入超時)
		public final static int DERR_REQUEST = (20000 + 15);
		// Acquire return information error with error code(獲取返回錯誤代碼信息錯誤):
		// Break or information hiding or damage from phone data 
		// (Mobile phone data packet had a problem or not crowded or hidden consumed in real time 
		// and time-out from the transfer. Feedback to the manufacturer)
		public final static int DERR_INQUIRE = (20000 + 16);
		// The phone returns without response(手機返回無信息回應)
		// Time-out of phone return (數據線與手機連接過程時，回應訊息取得超時)
		public final static int DERR_NORESPONSE = (20000 + 17);
		// An error occurs when incoming call comes in (來電錯誤):
		// The incoming call asking user to accept or reject receives no response. 
		// (來電為未接聽狀態，提示使用者是否接聽或拒撓時未作選擇，手機忙線中！)
		public final static int DERR_COMINGCALL = (20000 + 18);
		// Write error (手機寫入資料錯誤):
		// Failure in writing data to phone（無法將資料寫入至手機）
		public final static int DERR_WRITEDATA = (20000 + 19);
		// Cell phone reading error<br> 
		// Failure in obtaining data from mobile phone
		// (Possibly it is because of browsing PIM software or PC Suite software,
		// We hope users can turn off PC Suite and then import again)
		public final static int DERR_READDATA = (20000 + 20);
		// Cancel ()：
		// Failure in connecting phone exiting許為無法連結手機模組
		// Enable to get message when synchronizing phone data 
		// (Out of time if no PIM software is loaded or connecting to cable)
		// (無法正確傳送、接收，考慮手機模式的選擇為PC Suite同步模組)
		// 無法對手機讀取取消資料
		public final static int DERR_CANCEL = (20000 + 21);
		// Exception Occurs while acquire / Write or open data items
		// (取得/讀寫取得或開啟資料項目發生例外)
		// Exception Occurs while acquire / Write the item of data 
		// or opening data items
		// (存取或開啟資料項目發生錯誤)
		public final static int DERR_ACCESS = (20000 + 22);
		// Sync file not found. The file name may be invalid or non-existing 
		// (找不到同步檔案, 請確認檔案名稱是否有效或該檔案是否存在)
		public final static int DERR_NOFILE = (20000 + 23);
		// Unable to get method from module, please re-install this program 
		// (無法從模組中取得方法, 請重新安裝本程式)
		public final static int DERR_LOADDLL = (20000 + 24);
		// Module initialization failed,please re-open this program. 
		// If the issue persists, please re-install the phone driver.
		// (模組初始化失敗, 請關閉本程式再重新開啟, 若仍無效, 請移除並重新安裝手機驅動程式)
		public final static int DERR_INITIALIZE = (20000 + 25);
		// Search the data set with duplicate key Name
		// (搜尋到重複的鍵值名稱資料集)
		public final static int DERR_DUPLICATE = (20000 + 26);
		// Key name has duplicated data set in the key value of storage range 
		// (鍵值於儲存範圍, 資料集中有重複的鍵值名稱)
		public final static int DERR_DUPLICATENAME = (20000 + 27);
		// There is no internet connection, please connect to the internet and retry 
		// (無網路連線, 請檢查網路連線並重新執行)
		public final static int DERR_NONETWORK = (20000 + 28);
		// Access the default data folder 
		// (存取預設資料夾)
		public final static int DERR_ACCESSDEFFOLDER = (20000 + 30);
		// The name of files achieve its maximum
		// (檔案名稱超過最大長度)
		public final static int DERR_OVERLONGFILENAME = (20000 + 31);
		// Folder is not empty. Please clear it before removing
		// (目錄資料夾不為空)
		public final static int DERR_DIRECTORYNOTEMPTY = (20000 + 32);
		// The file type is not supported
		// (不支援檔案類型)
		public final static int DERR_COPYRIGHTPROTECTED = (20000 + 33);
		// The data is dissimilar with requested one 
		// (資料集與所提供的不相符)
		public final static int DERR_DISMATCHDATA = (20000 + 34);
	}
	
	/**
	 * Parser codes start at 10001. DERR_DATATYPE here is 10001, which differs from
	 * PIMError.DERR_DATATYPE at 20004, so always qualify the name with its class.
	 */
	public class ParserError
	{	
		// Data type error (資料型態錯誤) 
		public final static int DERR_DATATYPE = (10000 + 1);
		// data is not full (資料不完整) 
		public final static int DERR_DATANOTFULL = (10000 + 2);
		// SMS is not full (簡訊資料不完整) 
		public final static int DERR_LSMSNOTFULL = (10000 + 3);
		// SMS's format is not UDH, it can not be parsed(簡訊格式非UDH,無法解析) 
		public final static int DERR_LSMSUDHI = (10000 + 4);
		// SMS is parsed unsuccessfully(簡訊解析失敗) 
		public final static int DERR_PARSEPDU = (10000 + 5);
		// SMS error (簡訊解析失敗) 
		public final static int DERR_PARSESMSNUM = (10000 + 6);
		// Part of data(部分資料) 
		public final static int DERR_PARTOFDATA = (10000 + 7);
		// No data left(沒有可解析的資料) 
		public final static int DERR_NODATALEFT = (10000 + 8);
		// Failed to API (API解析失敗) 
		public final static int DERR_DECODING = (10000 + 9);
	}
	
	// 通訊錯誤 100 + ...
	public class CommucationError
	{		
		// Failed to send out and received data due to communication time-out. (逾時無法傳出或接收數據) 	
		public final static int DERR_TIMEOUT = (100 + 0);
		// Failed to receive data from bluetooth device (無法從藍牙設備接收到數據) 	
		public final static int DERR_RECVDATA = (100 + 1);
		// Failed to send data to bluetooth device (無法傳出數據至藍牙設備) 	
		public final static int DERR_SENDDATA = (100 + 2);
		// Failed to establish bluetooth connection (無法建立藍牙連接) 	
		public final static int DERR_CONNECT = (100 + 3);
		// Failed to enable bluetooth (無法開啟藍牙) 
		public final static int DERR_OPENBT = (100 + 4);
		// Bluetooth connection security protecting service is needed  (該連接需要安全防護服務) 	
		public final static int DERR_NEEDPW = (100 + 5);
		// Failed to create socket (無法創建 SOCKET ) 	
		public final static int DERR_SDFAIL = (100 + 6);
		// Failed to establish connection 
		// (Connections are refused.)  
		public final static int DERR_CONREFUSED = (100 + 7);
		// Bluetooth signals from remote
		// (Bluetooth Signal from the remote) 	
		public final static int DERR_ABORTBYPEER = (100 + 8);
		// Failed to automatically search Bluetooth devices 
		// (無法自動搜尋到藍牙裝置)   
		public final static int DERR_FETCHUUIDS = (100 + 9);
		// Bluetooth communication is disconnected
		// (藍牙連線中止)
		public final static int DERR_CONNECTIONAORT = (100 + 10);
	}
}
