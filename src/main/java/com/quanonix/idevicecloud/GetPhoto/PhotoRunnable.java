/*
 * Runs one PhotoInfo request on a pool thread: photoType 0, 1 or 3 picks which
 * AppContext.cloudManager call fetches it, and the request's callback is then told the outcome.
 * The callback must be set before the request is queued, because completed is called after every
 * run.
 */
package com.quanonix.idevicecloud.GetPhoto;

import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.quanonix.adtres.Logger;

import java.util.concurrent.ThreadPoolExecutor;

class PhotoRunnable implements Runnable {
    private static String TAG = "ContactPhotoRunnable";
    private PhotoInfo mPhotoInfo;

    public PhotoRunnable(ThreadPoolExecutor pool, PhotoInfo photoInfo) {
        mPhotoInfo = photoInfo;
    }

    @Override
    public void run() {
        // Starts true, so types 0 and 1, whose calls return nothing, and any other photoType,
        // which fetches nothing, report success unless an exception is thrown.
        boolean bResult = true;
        try {
            if (mPhotoInfo.photoType == 0) {
                AppContext.cloudManager.getiCloudWSContactPhoto(mPhotoInfo.url, mPhotoInfo.filePath);
            } else if (mPhotoInfo.photoType == 1) {
                AppContext.cloudManager.getAlliCloudWSMediaList2(mPhotoInfo);
            } else if (mPhotoInfo.photoType == 3) {
                bResult = AppContext.cloudManager.getiCloudPhoto(mPhotoInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
            Logger.e(TAG, Thread.currentThread().getName() + ", Exception:" + e.toString());
        }
        mPhotoInfo.getTransferCallback().completed(bResult);
    }
}
