/*
 * Holds the state of one signed-in session in memory: service URLs, a dsid value, session token
 * values, cookies, account credentials, a chosen domain and login and two-step flags. Nearly every
 * member is a plain setter or getter; the exceptions are setSessionID, which keeps the old country
 * code when given null, checkPassword, which compares against the stored password, and
 * setDoMainToUse, which lower-cases its input. Nothing validates the values, and fields keep their
 * defaults until set.
 */
package com.quanonix.idevicecloud.icloud;

import android.text.TextUtils;

/* iCloudInfo.java */
public class iCloudInfo {
    static final String TAG = "iCloudInfo";
    /**
     * The service URLs stay null until setUrl runs, unlike the time-zone string, which starts
     * empty.
     */
    private String sContactWSUrl = null;
    private String sCalendarWSUrl = null;
    private String sKeyValueWSUrl = null;
    private String sWSdsid = null;
    private String sTimeZoneData = "";

    private String sCkdatabaseWSUrl  = null;

    /**
     * These session values are null until setSessionID stores them.
     */
    private String mSessionToken ;
    private String mSessID ;
    private String mScnt ;
    private String mUserName = "";
    private String mPassword = "";
    /**
     * Default country code, kept whenever setSessionID receives a null country code.
     */
    private String mCountryCode = "USA";
    private String lastCookiePhoto="";
    private boolean mHasLogin= false;
    private String mCookie ="";
    private boolean mIsTwoStepsAuthenticationDone = false;
    private boolean hsaChallengeRequired = false;
    private boolean mShowGcbdPrivacyNotice = false;
    /**
     * Empty means no domain has been chosen; hasDomainToUse tests for this.
     */
    private String mDoMainToUse="";

    public void setUrl(String contactWSUrl, String calendarWSUrl, String keyvaluewsurl, String ckdatabasewsurl) {
        this.sContactWSUrl = contactWSUrl;
        this.sCalendarWSUrl = calendarWSUrl;

        this.sKeyValueWSUrl = keyvaluewsurl;
        this.sCkdatabaseWSUrl = ckdatabasewsurl;
    }
    public String getContactWSUrl() {
        return sContactWSUrl;
    }
    public String getCalendarWSUrl() {
        return sCalendarWSUrl;
    }

    public String getKeyValueWSUrl() {
        return sKeyValueWSUrl;
    }
    public String getDatabaseWSUrl() {
        return sCkdatabaseWSUrl;
    }

    public void setDSID(String dsid) {
        this.sWSdsid = dsid;
    }
    public String getDSID() {
        return sWSdsid;
    }

    /**
     * A null countrycode leaves the current value (initially "USA") in place, while the other
     * three fields are overwritten even with null.
     */
    public void setSessionID(String session_token, String sessid, String scnt, String countrycode  ) {
        if(countrycode !=null )
            mCountryCode = countrycode;
        mSessionToken = session_token;
        mSessID = sessid;
        mScnt = scnt;
    }
    public String getSessionToken() {
        return mSessionToken;
    }
    public String getSessID() {
        return mSessID;
    }
    public String getScnt() {
        return mScnt;
    }
    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCookiePhoto( String cookie ) {
        lastCookiePhoto = cookie;
    }
    public String getCookiePhoto(  ) {
        return lastCookiePhoto;
    }

    public void setCookie( String cookie ) {
        mCookie = cookie;
    }
    public  String getCookie(  ) {
        return mCookie;
    }

    public void setTimeZoneData( String tzdata ) {
        sTimeZoneData = tzdata;
    }
    public  String getTimeZoneData(  ) {
        return sTimeZoneData;
    }

    public void setIsTwoStepsAuthenticationDone( boolean isDone ) {
        mIsTwoStepsAuthenticationDone = isDone;
    }
    public  boolean getIsTwoStepsAuthenticationDone(  ) {
        return mIsTwoStepsAuthenticationDone;
    }

    public void setChallengeRequired( boolean isDone ) {
        hsaChallengeRequired = isDone;
    }
    public  boolean getChallengeRequired(  ) {
        return hsaChallengeRequired;
    }

    public void setShowGcbdPrivacyNotice( boolean show ) {
        mShowGcbdPrivacyNotice = show;
    }

    public  boolean getShowGcbdPrivacyNotice(  ) {
        return mShowGcbdPrivacyNotice;
    }


    /**
     * Set iCloud account.
     *
     * @param  username String
     * @param  password String
     */
    public void setAccount( String username, String password) {
        mUserName = username;
        mPassword = password;
    }

    /**
     * Case-sensitive comparison with the password from setAccount; with the default empty password
     * only "" matches, and a null argument returns false.
     */
    public boolean checkPassword( String password ) {
        if( mPassword.equals( password ) ) {
            return  true;
        }
        return  false;
    }

    /**
     * Set the login status
     *
     * @param  isLogin boolean
     */
    public void setLogin( boolean isLogin ) {
        mHasLogin = isLogin;
    }

    public boolean isLogin() {
        return mHasLogin;
    }

    /**
     * Set the domain to use; it is stored in lower case.
     *
     * @param  check String
     */
    public void setDoMainToUse( String check ) {
        // check must be non-null because toLowerCase is called on it; e.g. "ABC" is stored as
        // "abc".
        mDoMainToUse = check.toLowerCase();
    }

    public String getDoMainToUse(){
        return mDoMainToUse;
    }

    public boolean hasDomainToUse(){
        // True once a non-empty domain has been set; both null and "" count as unset.
        return !TextUtils.isEmpty(mDoMainToUse);
    }


}
