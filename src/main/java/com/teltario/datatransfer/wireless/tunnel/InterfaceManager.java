package com.teltario.datatransfer.wireless.tunnel;

import com.teltario.datatransfer.wireless.tunnel.impl.TunnelApp;

/**
 * 供App调用的隧道接口类
 */
public interface InterfaceManager {

    /**
     * 获取数据根目录
     */
    public String getDataRootDir();

    /**
     * 添加一个App对象给主App
     * 这里只用于添加那些拥有自己数据的App，比如游戏类APP，单纯的应用不需要调用这个函数
     */
    public void addOneTunnelApp(TunnelApp tunnelApp);

    /**
     * 更新TunnelAPP的状态
     */
    public void updateTunnelAppStatus(TunnelApp tunnelApp);

}
