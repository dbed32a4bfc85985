/*
 * Builds the fixed endpoint strings for iCloud setup, authentication, contacts, calendars and
 * photos, with caller values concatenated into the query strings as they are passed. Setup,
 * validation and authentication methods return full URLs, while the contact, calendar and photo
 * methods return paths beginning with "/" that a caller must prefix with a host. Some setup
 * methods use a different host domain from login and validate.
 */
package com.quanonix.idevicecloud.icloud;

public class iCloudConfig {

    static public String getMobilebackupConfigurationsUrl() {
        return "https://configuration.apple.com/configurations/internetservices/mobileme/mobilebackup/mobilebackup-1.0.plist";
    }

    static public String getiCloudWSValidateUrl() {
        return "https://setup.icloud.com/setup/ws/1/validate";
    }

    static public String getiCloudAppleAuthUrl() {
        return "https://idmsa.apple.com/appleauth/auth";
    }

    static public String getiCloudWSValidateHost() {
        return "setup.icloud.com";
    }

    /**
     * The request UUID is appended as the clientId value without encoding.
     */
    static public String getiCloudWSLoginUrl(String sX_Apple_Request_UUID) {
        return "https://setup.icloud.com/setup/ws/1/accountLogin" + "?clientBuildNumber=2014Project62&clientMasteringNumber=2014B29&clientId=" + sX_Apple_Request_UUID;
    }

    static public String getiCloudGetTermsUrl(String sX_Apple_Request_UUID) {
        return "https://setup.icloud.com.cn/setup/ws/1/getTerms?clientBuildNumber=2317Hotfix58&clientMasteringNumber=2317Hotfix58&clientId=" + sX_Apple_Request_UUID;
    }

    static public String getiCloudBuildJsonUrl(String sX_Apple_Request_UUID) {
        return "https://www.icloud.com.cn/system/icloud.com/current/build.json?clientBuildNumber=2317Hotfix58&clientMasteringNumber=2317Hotfix58&clientId=" + sX_Apple_Request_UUID;
    }

    static public String getiCloudRepairDoneUrl(String sX_Apple_Request_UUID) {
        return "https://setup.icloud.com.cn/setup/ws/1/repairDone??clientBuildNumber=2014Project62&clientMasteringNumber=2014B29&clientId=" + sX_Apple_Request_UUID;
    }

    static public String getiCloudWSLogoutUrl(String sX_Apple_Request_UUID, String dsid) {
        return "https://setup.icloud.com/setup/ws/1/logout?clientBuildNumber=2014Hotfix39&clientMasteringNumber=2014Hotfix39&clientId=" + sX_Apple_Request_UUID + "&dsid=" + dsid;
    }

    /**
     * Relative path; the sort order value is already percent-encoded in the string.
     */
    static public String getiCloudWSStartupContactListUrl(String sX_Apple_Request_UUID, String dsid) {
        return "/co/startup?clientBuildNumber=15F91&clientId=" + sX_Apple_Request_UUID + "&clientVersion=2.1&dsid=" + dsid + "&locale=en_US&order=last%2Cfirst";
    }

    static public String getiCloudWSAllContactListUrl(String sX_Apple_Request_UUID, String dsid, String prefToke, String syncToken) {
        return "/co/contacts/?clientBuildNumber=15F91&clientId=" + sX_Apple_Request_UUID + "&clientVersion=2.1&dsid=" + dsid + "&locale=en_US&order=last%2Cfirst&prefToken=" + prefToke + "&syncToken=" + syncToken;
    }

    static public String getiCloudWSTimeZoneUrl(String sX_Apple_Request_UUID, String dsid) {
        return "/json/sync?clientBuildNumber=15F91&clientId=" + sX_Apple_Request_UUID + "&dsid=" + dsid;
    }

    /**
     * The value passed as clientVersion is placed in the usertz parameter, while clientVersion
     * itself is fixed at 5.1; the dates fill endDate and startDate in that order.
     */
    static public String getiCloudWSStartupCalendarListUrl(String sX_Apple_Request_UUID, String dsid, String nextDate, String preDate, String clientVersion) {
        return "/ca/startup?clientBuildNumber=1915Project40&clientId=" + sX_Apple_Request_UUID + "&clientMasteringNumber=1915B65&clientVersion=5.1&dsid=" + dsid + "&lang=en_US&endDate=" + nextDate + "&requestID=3&startDate=" + preDate + "&usertz=" + clientVersion;

    }

    static public String getiCloudWSCalendarDetailUrl(String calendarId, String sX_Apple_Request_UUID, String dsid, String clientVersion) {
        return "/ca/eventdetail/" + calendarId + "?clientBuildNumber=15F91&clientId=" + sX_Apple_Request_UUID + "&clientVersion=5.1&dsid=" + dsid + "&lang=en_US&requestID=3&usertz=" + clientVersion;
    }

    static public String getiCloudWSStartupMediaListUrl() {
        return "/ph/startup?";
    }

    /**
     * The sync token is appended unencoded, so a caller must encode it if it can hold reserved
     * characters.
     */
    static public String getiCloudWSAllMediaListUrl(String syncToken) {
        return "/ph/folders/?syncToken=" + syncToken;
    }

    static public String getiCloudWSMediaAssetsUrl() {
        return "/ph/assets";
    }


}
