package com.quanonix.idevicecloud.icloud;

import java.util.ArrayList;
import java.util.HashMap;

public class BackupInfo {
    public String udid;
    public long bID;
    public String phoneName;
    public String modelName;
    public String lastUpdateTime;
    public String serialNum;
    public long size;
    public String iOSVersion;
    public boolean hasCamera;
    public boolean hasContact;
    public boolean hasSms;
    public long sizeCamera;
    public long sizeContact;
    public long sizeSms;
    public long lengthCamera;
    public long lengthContact;
    public long lengthSms;
    public HashMap<Integer, ArrayList<HashMap<Byte, Object>>> allFileList = new HashMap<Integer, ArrayList<HashMap<Byte, Object>>>();


    @Override
    public String toString() {
        return String.format("udid:%s,bID:%d,phoneName:%s,modelName:%s,serialNum:%s,lastUpdateTime:%s,size:%d", udid, bID, phoneName, modelName, serialNum, lastUpdateTime, size);
    }

    public void resetList() {
        allFileList.clear();
        hasCamera=false;
        hasContact=false;
        hasSms=false;
        sizeCamera=0;
        sizeContact=0;
        sizeSms=0;
        lengthCamera=0;
        lengthContact=0;
        lengthSms=0;
    }
}
