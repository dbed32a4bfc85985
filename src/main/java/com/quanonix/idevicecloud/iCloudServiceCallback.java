/*
 * Callback contract for the stages of an iCloud session: login, device selection, media and
 * content selection, download, and writing content locally. Most stages have both a progress
 * method and a result method. Results arrive as booleans with int error values, and content kinds
 * as int type codes.
 */
package com.quanonix.idevicecloud;

public interface iCloudServiceCallback {
    public void onNetworkConnectionChanged(int iNetworkType);
    public void onLoginProgress(int cmd);
    public void onLogin(boolean result,String key,int error);

    public void onSelectDeviceProgress(int cmd);
    public void onSelectDevice(boolean result,String key,int error);

    /**
     * total_size is a long so that byte counts above the int range can be reported.
     */
    public void onSelectMediaProgress(int cmd,int datatype, long total_size);
    public void onSelectContent(int task_id, String token);
    public void onContentDownloadProgress( int progress);
    public void onDownloadSpeedChanged( long download_speed);
    public void onContentDownloadStart(int iContentType );

    public void onContentDownloaded(boolean result,String fname, int total,int fid);
    public void onWriteContentStart(int contentType, int iSqliteContentType);
    public void onWriteContentProgress(int progress, int total, int iSqliteContentType);
    public void onWriteContentFinish(boolean result, int  iSqliteContentType );
    public void onWriteNoPermission( int  iContentType );
    public void onTaskCanceled(int iContentType );


}
