package com.quanonix.idevicecloud.icloud;

import com.quanonix.adtres.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceInfo implements Comparable {
    private static final String TAG = "DeviceInfo";

    public String udid;
    public long bID;
    public String phoneName;
    public String modelName;
    public String lastUpdateTime;
    public String serialNum;
    public String iOSVersion;
    public boolean iOS9 = false;
    public boolean backupFileListGenerated = false;

    public long lengthCamera = 0;
    public long sizeCamera = 0;
    public long lengthDocument = 0;
    public long sizeDocument = 0;
    public long lengthPages = 0;
    public long sizePages = 0;
    public long lengthNumbers = 0;
    public long sizeNumbers = 0;
    public long lengthKeynote = 0;
    public long sizeKeynote = 0;
    public long sizeNotes = 0;
    public long lengthVideo = 0;
    public long sizeVideo = 0;
    public long sizeContact = 0;
    public long sizeSms = 0;
    public long sizeCalendar = 0;
    public long sizeBookmark = 0;
    public long sizeWifi = 0;
    public long sizeAlarm = 0;
    public List<BackupInfo> backupList = new ArrayList<BackupInfo>();
    public HashMap<Integer, ArrayList<HashMap<Byte, Object>>> downList = new HashMap<Integer, ArrayList<HashMap<Byte, Object>>>();
    public HashMap<Integer, ArrayList<HashMap<Byte, Object>>> filterList = new HashMap<Integer, ArrayList<HashMap<Byte, Object>>>();

    public int nContactRecordCount = 0;
    public int nSMSRecordCount = 0;
    public int nCalendarRecordCount = 0;
    public int nBookmarkRecordCount = 0;
    public int nWiFiRecordCount = 0;
    public int nAlarmRecordCount = 0;
    public int nNotesRecordCount = 0;

    public HashMap<Byte, Object> keyBag = new HashMap<Byte, Object>();


    public void initParams() {
        for (BackupInfo info : backupList) {
            info.resetList();
        }
        downList = new HashMap<Integer, ArrayList<HashMap<Byte, Object>>>();
        filterList = new HashMap<Integer, ArrayList<HashMap<Byte, Object>>>();

        lengthCamera = 0;
        sizeCamera = 0;
        lengthDocument = 0;
        sizeDocument = 0;
        lengthVideo = 0;
        sizeVideo = 0;
        sizeContact = 0;
        sizeSms = 0;
        sizeCalendar = 0;
        sizeWifi = 0;
        sizeAlarm = 0;
        lengthPages = 0;
        sizePages = 0;
        lengthNumbers = 0;
        sizeNumbers = 0;
        lengthKeynote = 0;
        sizeKeynote = 0;
        sizeNotes= 0;
        nContactRecordCount = 0;
        nSMSRecordCount = 0;
        nCalendarRecordCount = 0;
        nBookmarkRecordCount = 0;
        nAlarmRecordCount = 0;
        nNotesRecordCount= 0;
        keyBag = new HashMap<Byte, Object>();
    }

    public ArrayList<HashMap<Byte, Object>> getTrimFiles(int nContentType, boolean isNeedTrim) {
        ArrayList<HashMap<Byte, Object>> files = null;
        if (downList.containsKey(nContentType)) {
            files = downList.get(nContentType);
            if (files != null) {
                if (isNeedTrim) {
                    files = iCloud.trimFiles(files);
                }
            }
        }
        return files;
    }

    public int getContentFilesCount(int nContentType) {
        int nCount = 0;
        ArrayList<HashMap<Byte, Object>> files = getTrimFiles(nContentType, false);
        if (files != null) {
            nCount = files.size();
        }
        return nCount;
    }

    public int getContentLength(int nContentType) {
        int nCount = 0;
        if (nContentType == 1)
            nCount = nContactRecordCount;
        else if (nContentType == 3)
            nCount = nSMSRecordCount;
        else if (nContentType == 4)
            nCount = nCalendarRecordCount;
        else if (nContentType == 2)
            nCount = nBookmarkRecordCount;
        else if (nContentType == 7)
            nCount = nWiFiRecordCount;
        else if (nContentType == 8)
            nCount = nAlarmRecordCount;
        else if (nContentType == 10)
            nCount = nNotesRecordCount;
        else
            nCount = getContentFilesCount(nContentType);

        return nCount;
    }

    public long getContentFileSize(int nContentType) {
        long nLength = 0;
        if (nContentType == 1)
            nLength = sizeContact;
        else if (nContentType == 3)
            nLength = sizeSms;
        else if (nContentType == 4)
            nLength = sizeCalendar;
        else if (nContentType == 2)
            nLength = sizeBookmark;
        else if (nContentType == 7)
            nLength = sizeWifi;
        else if (nContentType == 8)
            nLength = sizeAlarm;
        else if (nContentType == 5)
            nLength = sizeCamera;
        else if (nContentType == 6)
            nLength = sizeVideo;
        else if (nContentType == 9)
            nLength = sizeDocument;
        else if (nContentType == 11)
            nLength = sizePages;
        else if (nContentType == 12)
            nLength = sizeNumbers;
        else if (nContentType == 13)
            nLength = sizeKeynote;
        else if (nContentType == 10)
            nLength = sizeNotes;

        return nLength;
    }

    public long getNeedSizeForDownloadContent(int nContentType) {
        long nSize = 0;
        ArrayList<HashMap<Byte, Object>> files=getTrimFiles(nContentType, true);
        if (files != null) {
            for(HashMap<Byte, Object> item:files){
                // key 5 holds the file size
                if(item.containsKey((byte) 5)){
                    nSize+=(Long)item.get((byte) 5);
                }
            }
        }
        Logger.i(TAG, "getNeedSpaceForDownload nContentType:" + nContentType + ", ret=" + nSize);
        return nSize;
    }

    @Override
    public int compareTo(Object another) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        int ret = 0;
        try {
            ret = dateFormat.parse(this.lastUpdateTime).compareTo(dateFormat.parse(((DeviceInfo) another).lastUpdateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
