package com.teltario.datatransfer.wireless.tunnel;

/**
 * Tunnel抽象接口,如果要实现自己的Tunnel逻辑，请继承此接口
 */
public interface InterfaceTunnel {

    /**
     * 安装隧道配置阶段，代表开始使用隧道
     */
    public void installTunnel(InterfaceManager interfaceManager);

    /**
     * 逆安装隧道配置阶段，代表结束使用隧道
     */
    public void unInstallTunnel(InterfaceManager interfaceManager);

    /**
     * 获取当前已安装的App信息,用于同步到远端
     */
    public byte[] getLocalAppInfo();

    /**
     * 远端的App信息,用来对比之后恢复相关信息
     */
    public void setRemoteAppInfo(byte[] info);

    /**
     * 恢复指定Tunnel APP的数据
     */
    public boolean restoreOneApp(String packageName, String fromDir, String toDir);
}
