/*
 * Carries one received chunk: its module id, the sender's file package info, and the raw bytes to
 * write.
 */
package com.teltario.datatransfer.wireless.transfer.server;

import com.teltario.datatransfer.wireless.bean.FilePackageInfo;

public class FileDataPackage
{
    public int              moduleId            = -1;
    public FilePackageInfo  filePackageInfo     = null;
    public byte[]           binData             = null;

    public FileDataPackage(){  }
}
