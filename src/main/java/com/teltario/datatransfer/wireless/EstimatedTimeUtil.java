/*
 * Estimates how long a wireless data transfer will take and returns totals through
 * Util.secondsToMinutes for the module selection and resume paths. getEstimatedTime is the core.
 * Data types 0 to 4 map a size number through fixed bands using getEstimatedTimeForRegion. Any
 * other type splits a byte count into size regions, each timed by getEstimatedTimeForFileByRegion
 * at the speed from getSpeedOfTransferFile. The three public estimators walk a map of ModuleInfo
 * entries, add up the chosen modules, and read the speed and the check flags from the shared
 * AppContext. estimateTimeForResumeTransfer and estimateTimeForSelectedModule also write
 * per-module left times back into the ModuleInfo objects, and later calls read those stored
 * values.
 */
package com.teltario.datatransfer.wireless;

import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.task.TaskStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * All members are static and hold no state of their own; the speed and the files and system
 * settings flags come from AppContext at call time.
 */
public class EstimatedTimeUtil {
    public static final String TAG = "EstimatedTimeUtil";
    /**
     * Only the last factor is a long literal, but each int part (512000, 2097152, 4194304) fits in
     * an int, so there is no overflow. The values are 524,288,000, 2,147,483,648 and 4,294,967,296
     * bytes.
     */
    public static final long file_size_500M = 500 * 1024 * 1024L;
    public static final long file_size_2G = 2 * 1024 * 1024 * 1024L;
    public static final long file_size_4G = 4 * 1024 * 1024 * 1024L;

    /**
     * Callers have already checked that dataSize lies inside the band. For those sizes the result
     * falls between minTime and timeDelta, and the int product stays small because sizes here
     * never exceed 3000.
     */
    private static int
    getEstimatedTimeForRegion(int dataSize, int minDataSize, int minTime, int sizeDelta,
                              int timeDelta) {

        // Integer linear interpolation between (minDataSize, minTime) and (sizeDelta, timeDelta).
        // For type 0 over 200..500, 300 gives 72 + 100*298/300 = 171. For types 1/2/4 over
        // 200..500, 300 gives 15 + 100*15/300 = 20. A band with no width stays at minTime.
        int divisor = sizeDelta - minDataSize;
        int result = minTime
                + (divisor > 0 ? (dataSize - minDataSize) * (timeDelta - minTime) / divisor : 0);

        return result;
    }

    /**
     * dataType picks the curve. Types 0 and 3, and the group 1, 2 and 4, run dataSize through
     * fixed bands up to 3000. Any other value ignores dataSize and times fileTypeWholeDataSize as
     * bytes; the shown callers pass 8888 for file data.
     */
    public static long getEstimatedTime(int dataType, int dataSize,
                                        long fileTypeWholeDataSize) {
        long estimatedTime = 0;
        int minTime = 0;
        int minDataSize = 0;
        int timeDelta = 0;
        int sizeDelta = 0;
        if (dataType == 0) {
            if (dataSize <= 0) {
                estimatedTime = 0;
            } else if (dataSize > 0 && dataSize <= 200) {
                minTime = 0;
                // Up to 200 the time is half the size, so 150 gives 75. Size 200 gives 100 here,
                // while 201 enters the next band at 72 + 1*298/300 = 72.
                estimatedTime = dataSize / 2;
            } else if (dataSize > 200 && dataSize <= 500) {
                // Each band passes its own lower bound as minDataSize, its upper bound as
                // sizeDelta and the next band's start time as timeDelta. getEstimatedTimeForRegion
                // interpolates between those two points.
                minTime = 72;
                minDataSize = 200;
                sizeDelta = 500;
                timeDelta = 370;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 500 && dataSize <= 1000) {
                minTime = 370;
                minDataSize = 500;
                sizeDelta = 1000;
                timeDelta = 549;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 1000 && dataSize <= 1200) {
                minTime = 549;
                minDataSize = 1000;
                sizeDelta = 1200;
                timeDelta = 738;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 1200 && dataSize <= 1500) {
                minTime = 738;
                minDataSize = 1200;
                sizeDelta = 1500;
                timeDelta = 928;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 1500 && dataSize <= 2000) {
                minTime = 928;
                minDataSize = 1500;
                sizeDelta = 2000;
                timeDelta = 1140;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 2000 && dataSize <= 2500) {
                minTime = 1140;
                minDataSize = 2000;
                sizeDelta = 2500;
                timeDelta = 1530;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 2500 && dataSize <= 3000) {
                minTime = 1530;
                minDataSize = 2500;
                sizeDelta = 3000;
                timeDelta = 1910;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else {
                // Above 3000 there is no band and the time equals the size, so 3001 gives 3001.
                estimatedTime = dataSize;
            }

        } else if (dataType == 1 || dataType == 2 || dataType == 4) {
            if (dataSize <= 0) {
                estimatedTime = 0;
            } else if (dataSize > 0 && dataSize <= 200) {
                minTime = 0;
                // This is integer division, so 100 gives 7 and any size under 13 gives 0, which
                // the check at the end raises to 1.
                estimatedTime = dataSize / 13;
            } else if (dataSize > 200 && dataSize <= 500) {
                // 200/13 = 15 matches this band's start, so this curve has no jump at 200.
                minTime = 15;
                minDataSize = 200;
                sizeDelta = 500;
                timeDelta = 30;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 500 && dataSize <= 1000) {
                minTime = 30;
                minDataSize = 500;
                sizeDelta = 1000;
                timeDelta = 50;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 1000 && dataSize <= 1200) {
                minTime = 50;
                minDataSize = 1000;
                sizeDelta = 1200;
                timeDelta = 70;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 1200 && dataSize <= 1500) {
                minTime = 70;
                minDataSize = 1200;
                sizeDelta = 1500;
                timeDelta = 100;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 1500 && dataSize <= 2000) {
                minTime = 100;
                minDataSize = 1500;
                sizeDelta = 2000;
                timeDelta = 120;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 2000 && dataSize <= 2500) {
                minTime = 120;
                minDataSize = 2000;
                sizeDelta = 2500;
                timeDelta = 150;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 2500 && dataSize <= 3000) {
                minTime = 150;
                minDataSize = 2500;
                sizeDelta = 3000;
                timeDelta = 180;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else {
                // Above 3000 the time is one unit per 16, so 3200 gives 200.
                estimatedTime = dataSize / 16;
            }

        } else if (dataType == 3) {
            if (dataSize <= 0) {
                estimatedTime = 0;
            } else if (dataSize > 0 && dataSize <= 200) {
                minTime = 160;
                // Up to 200 the time equals the size, so 150 gives 150.
                estimatedTime = dataSize;
            } else if (dataSize > 200 && dataSize <= 500) {
                // The next band starts at 160, so 201 gives 160 + 1*110/300 = 160.
                minTime = 160;
                minDataSize = 200;
                sizeDelta = 500;
                timeDelta = 270;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 500 && dataSize <= 1000) {
                minTime = 270;
                minDataSize = 500;
                sizeDelta = 1000;
                timeDelta = 555;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 1000 && dataSize <= 1200) {
                minTime = 555;
                minDataSize = 1000;
                sizeDelta = 1200;
                timeDelta = 660;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 1200 && dataSize <= 1500) {
                minTime = 660;
                minDataSize = 1200;
                sizeDelta = 1500;
                timeDelta = 900;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 1500 && dataSize <= 2000) {
                minTime = 900;
                minDataSize = 1500;
                sizeDelta = 2000;
                timeDelta = 1210;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 2000 && dataSize <= 2500) {
                minTime = 1210;
                minDataSize = 2000;
                sizeDelta = 2500;
                timeDelta = 1470;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;

            } else if (dataSize > 2500 && dataSize <= 3000) {
                minTime = 1470;
                minDataSize = 2500;
                sizeDelta = 3000;
                timeDelta = 1690;
                int dataTypeESTime = getEstimatedTimeForRegion(dataSize,
                        minDataSize, minTime, sizeDelta, timeDelta);
                estimatedTime = dataTypeESTime;
            } else {
                estimatedTime = dataSize;
            }

        } else {
            // For these types dataSize plays no part in the value itself; it matters again only in
            // the floor below.
            estimatedTime = getEstimatedTimeForFile(dataType,
                    fileTypeWholeDataSize);

        }

        // A positive size never reports zero: type 1 with dataSize 5 gives 5/13 = 0, which becomes
        // 1. Callers that pass dataSize 1 with a zero byte count also get 1, while dataSize 0 with
        // zero bytes stays 0.
        if ((dataSize > 0 || fileTypeWholeDataSize > 0) && estimatedTime == 0) {
            estimatedTime = 1;
        }
        return estimatedTime;
    }

    /**
     * 根據大小區間獲取該區間的預估遷移時間
     */

    private static long getEstimatedTimeForFileByRegion(int region,
                                                        long fileTypeDataSize) {
        long SpeedCanUse = 0;
        try {
            SpeedCanUse = getSpeedOfTransferFile();
            long estimatedTime = 0;
            // Division happens before the percentage, so the share is taken of whole seconds. At
            // 3670016 bytes per second, 100 MB gives 28 in region 0 and 28*60/100 = 16 in region
            // 1.
            switch (region) {
                case 0:
                    estimatedTime = (fileTypeDataSize / SpeedCanUse);
                    break;
                case 1:// 0.6*fileSize/SpeedCanUse;
                    estimatedTime = (fileTypeDataSize / SpeedCanUse * 60 / 100);
                    break;
                case 2:// 0.5*fileSize/SpeedCanUse;
                    estimatedTime = (fileTypeDataSize / SpeedCanUse * 50 / 100);
                    break;
                case 3:// 0.4*fileSize/SpeedCanUse;
                    estimatedTime = (fileTypeDataSize / SpeedCanUse * 40 / 100);
                    break;
                // A region number above 3 adds nothing.
                default:
                    break;
            }
            return estimatedTime;
        } catch (Exception e) {
            // Any exception, such as a zero speed making the long division throw, makes this
            // region add 0 instead of failing the whole estimate.
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Cuts the byte count into up to four consecutive slices (up to 500 MiB, from there to 2 GiB,
     * 2 GiB to 4 GiB, and above 4 GiB) and adds each slice's time at its region's share. The part
     * beyond each threshold is therefore timed at a smaller fraction of size over speed.
     */
    private static long getEstimatedTimeForFile(int dataType,
                                                long fileTypeDataSize) {
        // An empty transfer returns 0 here; getEstimatedTime may still raise it to 1 if its
        // dataSize is positive.
        if (fileTypeDataSize == 0) {
            return 0;
        }
        // These locals hold the same values as the class constants.
        long size_500M = 500 * 1024 * 1024L;
        long size_2G = 2 * 1024 * 1024 * 1024L;
        long size_4G = 4 * 1024 * 1024 * 1024L;
        long estimatedTime = 0;
        long[] dataSizeStart = {0, 0, 0, 0};

        if (fileTypeDataSize >= 0 && fileTypeDataSize <= size_500M) {
            dataSizeStart[0] = fileTypeDataSize;
        } else if (fileTypeDataSize > size_500M
                && fileTypeDataSize <= size_2G) {
            dataSizeStart[0] = size_500M;
            dataSizeStart[1] = fileTypeDataSize - size_500M;
        } else if (fileTypeDataSize > size_2G && fileTypeDataSize <= size_4G) {
            dataSizeStart[0] = size_500M;
            // The second slice is 4G - 2G - 500M = 1,610,612,736 bytes, the full span from 500 MiB
            // to 2 GiB.
            dataSizeStart[1] = size_4G - size_2G - size_500M;
            dataSizeStart[2] = fileTypeDataSize - size_2G;
        } else {
            dataSizeStart[0] = size_500M;
            dataSizeStart[1] = size_4G - size_2G - size_500M;
            dataSizeStart[2] = size_2G;
            dataSizeStart[3] = fileTypeDataSize - size_4G;
        }
        // Worked case for 3 GiB at 3670016 bytes per second: 524288000/3670016 = 142;
        // 1610612736/3670016 = 438, times 60/100 = 262; 1073741824/3670016 = 292, times 50/100 =
        // 146. The total is 550.
        for (int region = 0; region < dataSizeStart.length; region++) {
            // Empty slices are skipped, so a size up to 500 MiB makes a single region call.
            if (dataSizeStart[region] > 0) {
                estimatedTime = estimatedTime
                        + getEstimatedTimeForFileByRegion(region,
                        dataSizeStart[region]);
            }
        }
        return estimatedTime;
    }

    /**
     * For a task that is not finished, the remaining size is the total minus the progress. A
     * finished task (success or fail) counts nothing, and one without a task entry its full data
     * size.
     */
    private static long getLeftSize(ModuleInfo moduleInfo, Map<Integer, TaskStatus> moduleTaskMap) {
        long leftSize = moduleInfo.getDataSize();
        TaskStatus taskStatus = moduleTaskMap.get(moduleInfo.getModuleType());
        if (taskStatus != null) {
            // The status is matched as exact strings. A null status throws here, and
            // estimateTimeForResumeTransfer, the shown caller, catches it and returns 0.
            if (!taskStatus.getStatus().equals("DONE_SUCCESS") &&
                    !taskStatus.getStatus().equals("DONE_FAIL")) {
                leftSize = taskStatus.getTotalSize() - taskStatus.getCurrentSize();
            } else {
                leftSize = 0;
            }
        }
        return leftSize;
    }

    /**
     * Re-estimates from what each task still has to send. It returns the secondsToMinutes total,
     * or 0 if anything throws, because estimatedTime is only assigned at the end.
     */
    public static long estimateTimeForResumeTransfer(Map<Integer, ModuleInfo> moduleDataMap,
                                                     Map<Integer, TaskStatus> moduleTaskMap) {
        long estimatedTime = 0;
        try {
            long storageTransferTime = 0;
            long leftSize = 0;
            // Every files or whole-storage module, chosen or not, gets a left time from its full
            // data size. This value ignores task progress.
            for (ModuleInfo moduleInfo : moduleDataMap.values()) {
                if (Util.isCategoryFilesType(moduleInfo.getModuleType()) || Util.isWholeStorageDataType(moduleInfo.getModuleType()))
                    moduleInfo.setLeftTime(EstimatedTimeUtil.getEstimatedTime(8888, 1, moduleInfo.getDataSize()));
            }

            // The remaining bytes of the chosen storage modules go into one pool, so the region
            // split works on the pooled total and not on each module.
            for (ModuleInfo moduleInfo : moduleDataMap.values()) {
                if (moduleInfo.isChoose() && (Util.isCategoryFilesType(moduleInfo.getModuleType()) || Util.isWholeStorageDataType(moduleInfo.getModuleType()))) {//将category&WholeStorage的剩余大小叠加
                    leftSize += getLeftSize(moduleInfo, moduleTaskMap);
                }
            }
            // Passing dataSize 1 means an empty pool reports 1 rather than 0.
            storageTransferTime = EstimatedTimeUtil.getEstimatedTime(8888, 1, leftSize);
            long singleModuleTime = 0;
            for (ModuleInfo moduleInfo : moduleDataMap.values()) {
                if (!Util.isCategoryFilesType(moduleInfo.getModuleType()) && moduleInfo.isChoose()) {
                    // A non-app module adds the left time already stored on it.
                    long moduleTransferTime = moduleInfo.getLeftTime();
                    if (Util.isAppModule(moduleInfo.getModuleType())) {
                        TaskStatus taskStatus = moduleTaskMap.get(moduleInfo.getModuleType());
                        if (taskStatus != null) {
                            // A finished app task keeps its stored left time. An unfinished one is
                            // re-timed from the bytes it still has to send, with the module type
                            // passed as dataType, so that type chooses between the band curves and
                            // the byte curve.
                            if (!taskStatus.getStatus().equals("DONE_SUCCESS") &&
                                    !taskStatus.getStatus().equals("DONE_FAIL")) {
                                long appTotal = taskStatus.getTotalSize() - taskStatus.getCurrentSize();
                                moduleTransferTime = EstimatedTimeUtil.getEstimatedTime(moduleInfo.getModuleType(), 1, appTotal);
                                moduleInfo.setLeftTime(moduleTransferTime);
                            }
                        } else {
                            // With no task entry, the time comes from the sizes of the chosen
                            // apps. The sub-item list must hold AppInfo objects, or the cast fails
                            // and the whole estimate returns 0.
                            long moduleTotaLSize = 0;
                            for (AppInfo appInfo : (ArrayList<AppInfo>) moduleInfo.getSubItemList()) {
                                if (appInfo.isChoose()) {
                                    moduleTotaLSize += appInfo.getSize();
                                }
                            }
                            moduleTransferTime = EstimatedTimeUtil.getEstimatedTime(moduleInfo.getModuleType(), 1, moduleTotaLSize);
                            moduleInfo.setLeftTime(moduleTransferTime);
                        }
                    }
                    singleModuleTime += moduleTransferTime;
                }
            }
            // Module times and the pooled storage time are added as raw values and converted once.
            estimatedTime = Util.secondsToMinutes(singleModuleTime + storageTransferTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return estimatedTime;
    }

    /**
     * Estimates the current selection from sizes alone, with no task progress. It returns 0 if
     * anything throws, and it stores new left times on app modules as a side effect.
     */
    public static long estimateTimeForSelectedModule(Map<Integer, ModuleInfo> moduleDataMap) {
        long estimatedTime = 0;
        try {
            long storageTransferTime = 0;
            long leftSize = 0;
            for (ModuleInfo moduleInfo : moduleDataMap.values()) {
                if (moduleInfo.isChoose()) {
                    // Here system settings modules share the byte pool with category files, unlike
                    // in the resume estimate.
                    if (Util.isCategoryFilesType(moduleInfo.getModuleType()) || Util.isSystemSettingsModule(moduleInfo.getModuleType()))
                        leftSize = leftSize + moduleInfo.getDataSize();
                }
            }
            // Passing dataSize 0 lets an empty pool give 0 instead of the floor of 1.
            storageTransferTime = EstimatedTimeUtil.getEstimatedTime(8888, 0, leftSize);
            long specialModuleTime = 0;
            for (ModuleInfo moduleInfo : moduleDataMap.values()) {
                // Everything outside the pool that is chosen adds either a recomputed app time or
                // the left time already stored on the module.
                if (!Util.isCategoryFilesType(moduleInfo.getModuleType()) && !Util.isSystemSettingsModule(moduleInfo.getModuleType()) && moduleInfo.isChoose()) {
                    long moduleTransferTime = moduleInfo.getLeftTime();
                    if (Util.isAppModule(moduleInfo.getModuleType())) {
                        long moduleTotaLSize = 0;
                        for (AppInfo appInfo : (ArrayList<AppInfo>) moduleInfo.getSubItemList()) {
                            if (appInfo.isChoose()) {
                                moduleTotaLSize += appInfo.getSize();
                            }
                        }
                        // The module type again chooses the curve, and the new value is stored on
                        // the module so that later reads of getLeftTime see it.
                        moduleTransferTime = EstimatedTimeUtil.getEstimatedTime(moduleInfo.getModuleType(), 1, moduleTotaLSize);
                        moduleInfo.setLeftTime(moduleTransferTime);
                    }
                    specialModuleTime += moduleTransferTime;
                }
            }
            // The pooled and per-module values are added together before a single conversion.
            estimatedTime = Util.secondsToMinutes(specialModuleTime + storageTransferTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return estimatedTime;
    }

    /**
     * The configured speed is scaled by 1024*1024 and cut to a whole long. With no positive
     * setting the default is 3.5*1048576 = 3670016.
     */
    private static long getSpeedOfTransferFile() {
        if (AppContext.speedOfTransferFile > 0) {
            return (long) (AppContext.speedOfTransferFile * 1024 * 1024);
        }
        return (long) (3.5f * 1024 * 1024);// 3.5MB
    }

    /**
     * Each addition converts one module's seconds to minutes on its own before summing. The
     * divisor is the configured speed in bytes per second, or 3.5 MB/s when none is set.
     */
    public static long estimateTime(
            Map<Integer, ModuleInfo> moduleDataMap, String activityName) {
        long estimatedTime = 0;
        try {
            // Main page file modules count whenever they are chosen. Unlike the other estimators,
            // this path divides bytes by the plain speed and does not use the region curve.
            for (ModuleInfo moduleInfo : moduleDataMap.values()) {
                if (moduleInfo.isChoose()) {
                    if (Util.isMainPageFilesType(moduleInfo.getModuleType())) {
                        // 以B為單位
                        estimatedTime = estimatedTime
                                + Util.secondsToMinutes(moduleInfo.getDataSize()
                                / getSpeedOfTransferFile());

                    }
                }
            }
            // 計算分類別文件模塊的實際時間
            if (activityName.equals("ChooseStorageDataActivity")
                    || AppContext.isFilesChecked) {
                // A null activityName throws at the activity check above; the catch then returns
                // only the main-page sum, without the final scaling.
                for (ModuleInfo moduleInfo : moduleDataMap.values()) {
                    if (moduleInfo.isChoose()) {
                        if (Util.isFilesSubPageType(moduleInfo.getModuleType())) {
                            estimatedTime = estimatedTime
                                    + Util.secondsToMinutes(moduleInfo.getDataSize()
                                    / getSpeedOfTransferFile());
                        }
                    }
                }
            }

            // 計算系統設定項目模塊的實際時間
            if (activityName.equals("ChooseSystemSettingsActivity")
                    || AppContext.isSystemSettingsChecked) {
                // System settings modules count only on their own activity or when the system
                // settings flag is set, like the files block above.
                for (ModuleInfo moduleInfo : moduleDataMap.values()) {
                    if (moduleInfo.isChoose()) {
                        if (Util.isSystemSettingsModule(moduleInfo.getModuleType())) {
                            estimatedTime = estimatedTime
                                    + Util.secondsToMinutes(moduleInfo.getDataSize()
                                    / getSpeedOfTransferFile());
                        }
                    }
                }
            }

            // 不包含分類別的文件傳輸模塊，以及系統設定項單體
            int dbModuleFixTime = 0;
            // Category files and system settings modules are skipped because the blocks above
            // already handled them.
            for (ModuleInfo moduleInfo : moduleDataMap.values()) {
                if (!Util.isCategoryFilesType(moduleInfo.getModuleType()) && !Util.isSystemSettingsModule(moduleInfo.getModuleType())) {
                    if (moduleInfo.isChoose()) {
                        /**
                         * APP項目根據勾選的資料量計算，資料庫項目使用固定時間
                         */
                        if (Util.isAppModule(moduleInfo.getModuleType())) {
                            // 以B為單位
                            long moduleLeftSize = 0;
                            // The sub-item list must hold AppInfo objects, or the cast throws and
                            // the sum reached so far is returned.
                            for (AppInfo appInfo : (ArrayList<AppInfo>) moduleInfo.getSubItemList()) {
                                if (appInfo.isChoose()) {
                                    moduleLeftSize += appInfo.getSize();
                                }
                            }
                            // Only the bytes of the chosen apps count, so a module with no apps
                            // chosen adds secondsToMinutes(0).
                            estimatedTime = estimatedTime
                                    + Util.secondsToMinutes(moduleLeftSize
                                    / getSpeedOfTransferFile());
                        } else if (Util.isBaseDBModule(moduleInfo.getModuleType())) {
                            // 資料庫項目每項固定為20秒
                            dbModuleFixTime += 20;
                        }
                    }
                }
            }
            // The fixed database amounts are added up first and converted once, so three modules
            // give 60 into a single secondsToMinutes call.
            estimatedTime = estimatedTime + Util.secondsToMinutes(dbModuleFixTime);
            // 4800/100 is 48, so a running total of 5 becomes 240 before it goes through
            // secondsToMinutes again. The 4800L literal keeps the product in long.
            estimatedTime = Util.secondsToMinutes(4800L * estimatedTime / 100);
        } catch (Exception e) {
            // After any exception the method returns the total reached so far, without the final
            // scaling.
            e.printStackTrace();
        }
        return estimatedTime;
    }
}
