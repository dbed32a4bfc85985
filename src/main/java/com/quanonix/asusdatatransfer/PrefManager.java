/*
 * Stores the app's onboarding and consent flags as booleans in one private shared-preferences
 * file, with one key per flag. Each flag has a setter and a getter. The setter writes through a
 * single editor created in the constructor and commits at once. The getter reads the stored value,
 * or a fixed default when the key was never written. Most flags default to false, so a consent
 * counts only after it has been set. The first-launch, first-open and first-apply flags default to
 * true, so they read as true until something is stored.
 */
package com.quanonix.asusdatatransfer;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    // shared pref mode
    int PRIVATE_MODE = 0;
    // Shared preferences file name
    private static final String PREF_NAME = "asusdatatransfer";

    /**
     * These key strings are the names saved on disk. Renaming one leaves earlier saved values
     * unread, and its getter then falls back to its default.
     */
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String AGREE_LICENSE_AGREEMENT = "AgreeLicenseAgreement";
    private static final String AGREE_CTA_ANDROID_AGREEMENT  = "AgreeCTAAndroidLicenseAgreement";
    private static final String AGREE_CTA_IOS_AGREEMENT  = "AgreeCTAIOSLicenseAgreement";
    private static final String AGREE_CTA_SOURCE_AGREEMENT  = "AgreeCTASourceLicenseAgreement";

    private static final String AGREE_PERMISSION = "AgreePermission";
    private static final String AGREE_LOCATION_PERMISSION = "AgreeLocationPermission";
    private static final String AGREE_CTA_ANDROID_LOCATION_PERMISSION = "AgreeCTAAndroidLocationPermission";
    private static final String AGREE_CTA_SOURCE_LOCATION_PERMISSION = "AgreeCTASourceLocationPermission";

    private static final String PERM_NEVER_SHOW_AGAIN = "PermNeverShowAgain";
    private static final String CTA_FIRST_OPEN_APP_CN = "CTAFirstOpenAppCN";
    private static final String CTA_First_Apply_Permisson = "CTAFirstApplyPermisson";
    private static final String IS_CN_OOBE_START = "IsCNOobeStart";
    private static final String IS_RATIONALE_PREMISSION = "IsRationalePremission";

    /**
     * The editor is obtained once and reused by every setter. Because each put is followed by
     * commit(), which writes synchronously, a getter called right after a setter sees the new
     * value.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) has been stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void agreeLicenseAgreement(boolean isAgree) {
        editor.putBoolean(AGREE_LICENSE_AGREEMENT, isAgree);
        editor.commit();
    }

    public boolean isLicenseAgreementAgreed() {
        // Defaults to false: with nothing stored, the agreement counts as not accepted.
        return pref.getBoolean(AGREE_LICENSE_AGREEMENT, false);
    }

    public void agreeCTAAndroidLicenseAgreement(boolean isAgree) {
        editor.putBoolean(AGREE_CTA_ANDROID_AGREEMENT, isAgree);
        editor.commit();
    }

    public boolean isCTAAndroidLicenseAgreementAgreed() {
        return pref.getBoolean(AGREE_CTA_ANDROID_AGREEMENT, false);
    }

    public void agreeCTAIOSLicenseAgreement(boolean isAgree) {
        editor.putBoolean(AGREE_CTA_IOS_AGREEMENT, isAgree);
        editor.commit();
    }

    public boolean isCTAIOSLicenseAgreementAgreed() {
        return pref.getBoolean(AGREE_CTA_IOS_AGREEMENT, false);
    }

    public void agreeCTASourceLicenseAgreement(boolean isAgree) {
        editor.putBoolean(AGREE_CTA_SOURCE_AGREEMENT, isAgree);
        editor.commit();
    }

    public boolean isCTASourceLicenseAgreementAgreed() {
        return pref.getBoolean(AGREE_CTA_SOURCE_AGREEMENT, false);
    }

    public void agreePermission(boolean isAgree) {
        editor.putBoolean(AGREE_PERMISSION, isAgree);
        editor.commit();
    }

    public boolean isAgreePermission() {
        return pref.getBoolean(AGREE_PERMISSION, false);
    }


    public void agreeLocationPermission(boolean isAgree) {
        editor.putBoolean(AGREE_LOCATION_PERMISSION, isAgree);
        editor.commit();
    }

    public boolean isAgreeLocationPermission() {
        return pref.getBoolean(AGREE_LOCATION_PERMISSION, false);
    }

    public void agreeCTAAndroidLocationPermission(boolean isAgree) {
        editor.putBoolean(AGREE_CTA_ANDROID_LOCATION_PERMISSION, isAgree);
        editor.commit();
    }

    public boolean isAgreeCTAAndroidLocationPermission() {
        return pref.getBoolean(AGREE_CTA_ANDROID_LOCATION_PERMISSION, false);
    }

    public void agreeCTASourceLocationPermission(boolean isAgree) {
        editor.putBoolean(AGREE_CTA_SOURCE_LOCATION_PERMISSION, isAgree);
        editor.commit();
    }

    public boolean isAgreeCTASourceLocationPermission() {
        return pref.getBoolean(AGREE_CTA_SOURCE_LOCATION_PERMISSION, false);
    }


    public void setPermNeverShowAgain(boolean isTrue) {
        editor.putBoolean(PERM_NEVER_SHOW_AGAIN, isTrue);
        editor.commit();
    }

    public boolean isPermNeverShowAgain() {
        // Defaults to false, so the flag stays off until setPermNeverShowAgain(true) is committed.
        return pref.getBoolean(PERM_NEVER_SHOW_AGAIN, false);
    }


    public void setCTAFirstOpenAPPCN(boolean isTrue) {
        editor.putBoolean(CTA_FIRST_OPEN_APP_CN, isTrue);
        editor.commit();
    }
    public boolean isCTAFirstOpenAPPCN() {
        // Like isFirstTimeLaunch, this defaults to true rather than false, as does
        // isCTAFirstApplyPermisson, so both read true before anything is stored.
        return pref.getBoolean(CTA_FIRST_OPEN_APP_CN, true);
    }

    public void setCTAFirstApplyPermisson(boolean isTrue) {
        editor.putBoolean(CTA_First_Apply_Permisson, isTrue);
        editor.commit();
    }
    public boolean isCTAFirstApplyPermisson() {
        return pref.getBoolean(CTA_First_Apply_Permisson, true);
    }

    public void setIsCNOobeStart(boolean isTrue) {
        editor.putBoolean(IS_CN_OOBE_START, isTrue);
        editor.commit();
    }

    public boolean IsCNOobeStart() {
        return pref.getBoolean(IS_CN_OOBE_START, false);
    }
    public void setIsRationalePremission(boolean isTrue) {
        editor.putBoolean(IS_RATIONALE_PREMISSION, isTrue);
        editor.commit();
    }

    public boolean IsRationalePremission() {
        return pref.getBoolean(IS_RATIONALE_PREMISSION, false);
    }
}
