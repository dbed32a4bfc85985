/*
 * Counts the files kept under a DCIM folder on external storage whose name is derived from
 * sCfgPhoneInfo, walking its subfolders recursively. It also offers a size figure for external
 * storage computed from StatFs blocks. Writing and deleting are not done here; those overrides
 * return 0.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;
import com.quanonix.idevicecloud.common.Item;

import java.io.File;

public class G2File extends CPim {
    public G2File(Context pContext) {
        super(pContext);
    }

    /**
     * 取得檔案數量
     */
    @Override
    public int getCounts() {
        // An empty sCfgPhoneInfo gives a count of 0 without touching storage.
        if (sCfgPhoneInfo.length() <= 0) {
            return 0;
        }
        int File_num = 0;
        String dirpath = Environment.getExternalStorageDirectory().getPath();
        // Commas are dropped and "DCIM" is appended with no separator, then every space in the
        // whole path is removed. For example, "My Phone,1" gives <root>/MyPhone1DCIM when the root
        // itself has no spaces.
        String backdir = sCfgPhoneInfo.replace(",", "");
        dirpath = dirpath + '/' + backdir + "DCIM";
        dirpath = dirpath.replace(" ", "");
        File_num = getFileCount(dirpath);
        Logger.i("[file query]", String.format("file count:%d", File_num));
        return File_num;

    }

    /**
     * Counts regular files under pPath, recursing into each subdirectory. A missing path, a
     * non-directory or an unreadable listing counts as 0.
     */
    private int getFileCount(String pPath) {
        int nCount = 0;
        File pFile = new File(pPath);
        if (!pFile.exists() || !pFile.isDirectory()) {
            Logger.i("G2File", pPath + " does not exist.");
            return nCount;
        }
        File[] pFiles = pFile.listFiles();
        if (pFiles == null) {
            return nCount;
        }
        for (int nIdx = 0; nIdx < pFiles.length; nIdx++) {
            if (pFiles[nIdx].isFile()) {
                ++nCount;
            } else if (pFiles[nIdx].isDirectory()) {
                nCount += getFileCount(pPath + '/' + pFiles[nIdx].getName());
            }
        }
        return nCount;
    }

    /**
     * Returns 0 unless external storage is mounted; otherwise the figure comes from the StatFs
     * block counts and block size.
     */
    static long getSDfreesize() {
        long sdFreeSpace = 0;
        if (Utility.stringEquals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long blockCount = stat.getBlockCount();
            sdFreeSpace = (blockCount - availableBlocks) * blockSize;
        } else if (Utility.stringEquals(Environment.getExternalStorageState(), Environment.MEDIA_REMOVED)) {
            // no storage: size stays 0
        }
        return sdFreeSpace;

    }

    @Override
    public int DeleteAll() {
        return 0;
    }

    @Override
    public int addnewItem(Item pItem, boolean pIsOverWrite) {
        return 0;
    }

}
