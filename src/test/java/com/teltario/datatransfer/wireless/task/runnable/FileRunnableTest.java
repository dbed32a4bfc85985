package com.teltario.datatransfer.wireless.task.runnable;

import static org.junit.Assert.assertTrue;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.task.TaskManager;
import com.teltario.datatransfer.wireless.task.TaskParam;
import com.teltario.datatransfer.wireless.transfer.TransferResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The progress a file sender reports to the photos module while a file is sent. */
@RunWith(RobolectricTestRunner.class)
public class FileRunnableTest {
    @After
    public void tearDown() {
        AppContext.moduleInfoMap.clear();
        AppContext.speedOfTransferFile = 3.5;
    }

    @Test
    public void chunksSentOverASecondGiveTheFileSpeed() throws Exception {
        ModuleInfo photos = new ModuleInfo();
        photos.setModuleType(5);
        photos.setChoose(true);
        photos.setItemCount(1);
        photos.setDataSize(100 * 1024 * 1024L);
        AppContext.moduleInfoMap.put(5, photos);
        TaskParam param = new TaskParam();
        param.setWorkType(2);
        param.setContentType(5);
        param.setModuleInfo(photos);
        FileRunnable module = new FileRunnable(new Task(param, new TaskManager(RuntimeEnvironment.getApplication())));
        TransferResult chunk = new TransferResult();
        chunk.status = "DOING";
        chunk.offset = 512 * 1024;

        module.transferCallback(chunk);
        Thread.sleep(1000);
        module.transferCallback(chunk);

        // the first half MiB took a second or a little more
        assertTrue(String.valueOf(AppContext.speedOfTransferFile),
                AppContext.speedOfTransferFile > 0 && AppContext.speedOfTransferFile <= 0.5);
    }
}
