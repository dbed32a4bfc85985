/*
 * Holds the state shared by content managers: a DAO, a Task for progress messages, and the total
 * and written counters. Subclasses read through initRead, read and unInitRead, and receive through
 * setCount followed by write.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;

import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.content.dao.InterfaceDAO;
import com.teltario.datatransfer.wireless.task.Task;

public abstract class BaseContentManager {
    protected Context mContext = null;
    protected InterfaceDAO mDao = null;
    protected int mTotalCount = 0;
    protected int mWrittenCount = 0;
    /**
     * Set by stopWrite and checked by the write loops before each item, ending them early.
     */
    protected boolean mStopWrite = false;
    protected Task mTask = null;

    public void stopWrite() {
        mStopWrite = true;
    }

    public abstract ModuleInfo getModuleInfo(final InterfaceModuleManager iMM);

    public abstract int getCount();

    public abstract void setCount(int count);

    public abstract int initRead();

    public abstract int unInitRead();

    public abstract Object read();

    public abstract byte write(byte[] data);

    public abstract boolean isSupport();
}
