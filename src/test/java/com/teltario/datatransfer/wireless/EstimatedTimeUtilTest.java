package com.teltario.datatransfer.wireless;

import static org.junit.Assert.assertEquals;

import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.task.TaskStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The time left that the content choice shows: seconds from the per-type tables and the file
 * throughput model, minutes for a selection.
 */
@RunWith(RobolectricTestRunner.class)
public class EstimatedTimeUtilTest {
    private static final long MIB = 1024 * 1024L;

    @After
    public void tearDown() {
        AppContext.speedOfTransferFile = 3.5;
    }

    @Test
    public void contactsFollowTheirSizeBands() {
        assertEquals(0, EstimatedTimeUtil.getEstimatedTime(0, 0, 0));
        // half a second each up to 200, never below one second
        assertEquals(1, EstimatedTimeUtil.getEstimatedTime(0, 1, 0));
        assertEquals(50, EstimatedTimeUtil.getEstimatedTime(0, 100, 0));
        // 72 s at 200, rising in a straight line to 370 s at 500
        assertEquals(171, EstimatedTimeUtil.getEstimatedTime(0, 300, 0));
        // past the last band, one second per contact
        assertEquals(5000, EstimatedTimeUtil.getEstimatedTime(0, 5000, 0));
    }

    @Test
    public void filesUseThroughputWithLargerSizesGoingFaster() {
        // without a measured speed, 3.5 MB/s
        assertEquals(100, EstimatedTimeUtil.getEstimatedTime(5, 0, 350 * MIB));
        // the first 500 MB at full time (142 s), the next 524 MB at 60 % (149 s * 0.6 = 89 s)
        assertEquals(231, EstimatedTimeUtil.getEstimatedTime(5, 0, 1024 * MIB));
        // a measured speed replaces the assumed one
        AppContext.speedOfTransferFile = 7;
        assertEquals(50, EstimatedTimeUtil.getEstimatedTime(5, 0, 350 * MIB));
    }

    @Test
    public void selectionAddsChosenModulesAndPoolsFilesIntoMinutes() {
        Map<Integer, ModuleInfo> modules = new HashMap<>();
        modules.put(0, module(0, true, 0, 90));
        modules.put(1, module(1, false, 0, 600));
        modules.put(5, module(5, true, 200 * MIB, 0));
        modules.put(6, module(6, true, 150 * MIB, 0));

        // 90 s of contacts + 100 s for the pooled 350 MB of files = 190 s, rounded up to 4 min
        assertEquals(4, EstimatedTimeUtil.estimateTimeForSelectedModule(modules));

        modules.get(0).setChoose(false);
        modules.get(5).setChoose(false);
        modules.get(6).setChoose(false);
        assertEquals(0, EstimatedTimeUtil.estimateTimeForSelectedModule(modules));
    }

    @Test
    public void resumeCountsWhatUnfinishedFileModulesHaveLeft() {
        Map<Integer, ModuleInfo> modules = new HashMap<>();
        modules.put(5, module(5, true, 350 * MIB, 0));
        modules.put(6, module(6, true, 350 * MIB, 0));
        Map<Integer, TaskStatus> tasks = new HashMap<>();
        tasks.put(5, task("DONE_SUCCESS", 350 * MIB));
        tasks.put(6, task("DOING", 175 * MIB));

        // the finished photos count nothing: the videos' 175 MB left take 50 s, 1 min
        assertEquals(1, EstimatedTimeUtil.estimateTimeForResumeTransfer(modules, tasks));
    }

    private static TaskStatus task(String status, long currentSize) {
        TaskStatus taskStatus = new TaskStatus();
        taskStatus.setStatus(status);
        taskStatus.setTotalSize(350 * MIB);
        taskStatus.setCurrentSize(currentSize);
        return taskStatus;
    }

    private static ModuleInfo module(int type, boolean chosen, long dataSize, long leftTime) {
        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.setModuleType(type);
        moduleInfo.setChoose(chosen);
        moduleInfo.setDataSize(dataSize);
        moduleInfo.setLeftTime(leftTime);
        return moduleInfo;
    }
}
