/*
 * Counts the files under a DCIM folder on external storage, and a static helper reports the bytes
 * in use on that storage. DeleteAll and addnewItem do nothing and return 0.
 */
package com.galmezo.pim;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.quanonix.adtres.Logger;
import com.galmezo.publicobj.Item;

import java.io.File;

public class G2File extends CPim{
	
	public G2File(Context context) {
		super(context);
	}
	
	@Override
	public int getCounts() {
		// An empty sCfgPhoneInfo gives 0. Otherwise its commas are removed, it is placed between
		// the storage root and DCIM, and every space in the whole path is then dropped, so "A, B/"
		// gives <root>/AB/DCIM.
		if(sCfgPhoneInfo.length() <= 0)
			return 0;
		String strPath = Environment.getExternalStorageDirectory().getPath() 
				+ "/" + sCfgPhoneInfo.replace(",", "") + "DCIM";
		strPath =  strPath.replace(" ", ""); 
		int nFileCount = getFileCount(strPath);  
		Logger.d("[file query]", String.format("file count:%d", nFileCount));
		return nFileCount;
	}
	
	/**
	 * Counts regular files recursively through all subdirectories. A missing path, a non-directory
	 * or a directory that cannot be listed counts as 0.
	 */
	private int getFileCount(String strPath){
		int nSize = 0;
		File file = new File(strPath);
		if (file.exists() && file.isDirectory()){
			File subfiles[] = file.listFiles();
			if(subfiles == null){
				return 0;
			}
	        for (int ii = 0; ii < subfiles.length; ii++) {
	            File file1 = subfiles[ii];
	            if (file1.isFile()) {
	            	nSize++;
	            }
	            else if (file1.isDirectory()){
	            	nSize += getFileCount(strPath + "/" + file1.getName());
	            }
	        }
		} else{
			Logger.d("G2File", strPath + " does not exist.");
		}
    
        return nSize;
	}
	
	/**
	 * Returns the bytes in use, (total − available) × block size: 1000 blocks with 400 available
	 * at 4096 bytes each give 600 × 4096 = 2457600. Returns 0 when external storage is not
	 * mounted.
	 */
	static long getSDfreesize () {
		long SDmemotysize = 0;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    File path = Environment.getExternalStorageDirectory(); //sdcard
		    StatFs sf = new StatFs(path.getPath());
		   
		    long blocSize = sf.getBlockSize();
		    long totalBlock = sf.getBlockCount(); //total
		    long availaBlock = sf.getAvailableBlocks(); //available
	  
		    SDmemotysize = (totalBlock - availaBlock) * blocSize;
		} else {
		    if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
		    
		    }
		}
		return SDmemotysize;
	}
	
	@Override
	public int DeleteAll() {
		return 0;
	}

	@Override
	public int addnewItem(Item itemData, boolean bCover) {
		return 0;
	} 

}
