/*
 * Callback pair through which TunnelManager reports tunnel apps being added or changing status.
 */
package com.teltario.datatransfer.wireless.tunnel;

import com.teltario.datatransfer.wireless.tunnel.impl.TunnelApp;

public interface InterfaceTunnelAppStatusListener {

    /**
     * 添加一个TunnelApp
     */
    public void addOneTunnelApp(TunnelApp tunnelApp);

    /**
     * 更新TunnelApp状态相关
     */
    public void updateTunnelAppStatus(TunnelApp tunnelApp);
}
