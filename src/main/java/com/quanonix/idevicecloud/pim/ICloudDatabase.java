package com.quanonix.idevicecloud.pim;

/**
 * Contract for one device database: call Init before reading and UnInit to release it.
 */
public interface ICloudDatabase
{
    public String Folder = "";
    public String sDataBaseName = "";   //database file name under iOS device

    boolean Init();

    boolean OpenDataBase(String DBName);

    String ReadItem();

    void UnInit();

    int GetCount(); //how many records
    boolean MoveNext(); //Move to next row
}
