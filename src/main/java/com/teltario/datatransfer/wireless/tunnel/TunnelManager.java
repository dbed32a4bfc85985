/*
 * Bridges the app to a Tunnel built from the context. It installs and uninstalls the tunnel,
 * passing itself as the InterfaceManager, and passes app info and restore calls through. Tunnel
 * app updates are forwarded to the status listener given at construction. It also computes and
 * creates the backup root directory and remembers it, so that setRemoteAppInfo can clear it first.
 */
package com.teltario.datatransfer.wireless.tunnel;

import android.content.Context;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.tunnel.impl.Tunnel;
import com.teltario.datatransfer.wireless.tunnel.impl.TunnelApp;
import com.quanonix.adtres.Logger;

import java.io.File;

/**
 * TunnelManager的接口方法，在这里请尽量做trycatch
 */
public class TunnelManager implements InterfaceManager {

    private static final String TAG = "TunnelManager";
    /**
     * Formatted with the package name: for a package name p it gives /p/Backup/Tunnel/, which is
     * appended to a storage root.
     */
    public static final String PATH_TUNNEL_BACKUP = "/%s/Backup/Tunnel/";
    private Context mContext = null;
    private InterfaceTunnel mTunnel = null;
    private InterfaceTunnelAppStatusListener mTunnelAppStatusListener = null;
    /**
     * Set only by getDataRootDir; until that is called it stays null, and setRemoteAppInfo then
     * deletes nothing.
     */
    private String mTunnelAppDir = null;

    public TunnelManager(Context context, InterfaceTunnelAppStatusListener interfaceTunnelAppStatusListener) {
        mContext = context;
        mTunnel = new Tunnel(mContext);
        mTunnelAppStatusListener = interfaceTunnelAppStatusListener;
    }

    @Override
    public String getDataRootDir() {
        // Tries the storage path with false first, then with true, and falls back to /sdcard when
        // both return null.
        String sdCardPath = Util.getStoragePath(mContext, false);
        if (sdCardPath == null) {
            sdCardPath = Util.getStoragePath(mContext, true);
        }
        String dataRootDir = null;
        if (sdCardPath == null) {
            dataRootDir = "/sdcard" + String.format(PATH_TUNNEL_BACKUP, AppContext.getContext().getPackageName());
        } else {
            dataRootDir = sdCardPath + String.format(PATH_TUNNEL_BACKUP, AppContext.getContext().getPackageName());
        }
        // The directory is created on every call, not only the first.
        Util.createDir(dataRootDir);
        mTunnelAppDir = dataRootDir;
        Logger.d(TAG, "getDataRootDir: " + dataRootDir);

        return dataRootDir;
    }

    @Override
    public void addOneTunnelApp(TunnelApp tunnelApp) {
        mTunnelAppStatusListener.addOneTunnelApp(tunnelApp);
    }

    @Override
    public void updateTunnelAppStatus(TunnelApp tunnelApp) {
        mTunnelAppStatusListener.updateTunnelAppStatus(tunnelApp);
    }

    /**
     * 安装隧道配置阶段，代表开始使用隧道
     */
    public void registerTunnel() {
        Logger.d(TAG, "registerTunnel");
        try {
            mTunnel.installTunnel(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 逆安装隧道配置阶段，代表结束使用隧道
     */
    public void unRegisterTunnel() {
        Logger.d(TAG, "unRegisterTunnel");
        try {
            mTunnel.unInstallTunnel(this);
        } catch (Exception e) {
        }
    }

    /**
     * 获取隧道本地信息
     */
    public byte[] getLocalAppInfo() {
        Logger.d(TAG, "getLocalAppInfo");
        // Unlike registerTunnel and setRemoteAppInfo, this method lets exceptions from the tunnel
        // reach the caller.
        return mTunnel.getLocalAppInfo();
    }

    /**
     * 设置远端传递过来的App信息
     */
    public void setRemoteAppInfo(byte[] remoteInfo) {
        Logger.d(TAG, "setRemoteAppInfo");
        try {
            // Earlier backup data under the root directory is removed before the tunnel sees the
            // remote info. Any exception here is swallowed, so the caller gets no sign of failure.
            if(mTunnelAppDir != null)
                Util.deleteDir(new File(mTunnelAppDir));
            mTunnel.setRemoteAppInfo(remoteInfo);
        } catch (Exception e) {
        }
    }

    /**
     * 恢复指定Tunnel APP的数据
     */
    public boolean restoreOneApp(String packageName, String fromDir, String toDir) {
        Logger.d(TAG, "restoreTunnelAppData : " + packageName + " | " + fromDir + " | " + toDir);
        return mTunnel.restoreOneApp(packageName, fromDir, toDir);
    }
}
