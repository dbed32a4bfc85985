/*
 * Receives restore progress values along with the directory being restored from.
 */
package com.teltario.datatransfer.wireless.tunnel;

/**
 * 隧道恢复进度接口
 */
public interface InterfaceTunnelRestoreProgress {
    public void progressChange(int progress, String fromDir);
}
