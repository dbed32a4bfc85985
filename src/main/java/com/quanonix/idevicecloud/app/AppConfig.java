package com.quanonix.idevicecloud.app;

/**
 * @description:程序中需要配置的项目
 */
public class AppConfig {
    /**
     * All flags below are compile-time constants, so branches guarded by a false flag are dropped
     * from the build and changing a flag needs a rebuild.
     */
    static final String TAG = "AppConfig";

    /**
     * Redirect log output to file
     */
    public static final boolean REDIRECT_LOG_TO_FILE = false;

    /**
     * Enable calendar support
     */
    public static final boolean SUPPORT_CALENDAR = true;
    /**
     * Enable contacts support
     */
    public static final boolean SUPPORT_CONTACTS = true;
    /**
     * Enable media support
     */
    public static final boolean SUPPORT_MEDIA = true;

    /**
     * Enable pages support
     */
    public static final boolean SUPPORT_PAGES = false;
    /**
     * Enable keynote support
     */
    public static final boolean SUPPORT_KEYNOTE = false;
    /**
     * Enable numbers support
     */
    public static final boolean SUPPORT_NUMBERS = false;
    /**
     * Enable notes support
     */
    public static final boolean SUPPORT_NOTES = false;

    /**
     * 是否需要预先下载 contentDB
     */
    public static final boolean PREDOWNLOAD_CONTENT_DB = false;

    /**
     * 是否支持自动执行
     */
    public static final boolean SUPPORT_AUTO_RUN = false;

    /**
     * 是否传输到外部 SD 卡
     */
    public static final boolean TRANSFER_TO_EXTERNAL_SDCARD = false;

    /**
     *  显示装置详细讯息
     */
    public static final boolean SHOW_DEVICE_DETAIL = false;

    /**
     *  显示 Summary UI 界面
     */
    public static final boolean SHOW_SUMMARY_UI = false;
}
