/*
 * Persists a set of boolean flags in the private shared-preferences file named by PREF_NAME. Each
 * setter writes one key through the single editor created in the constructor and commits it
 * synchronously, and each getter reads the same key with its own default. The first-launch and
 * both CTA flags default to true, so they read as set until explicitly cleared; the license,
 * permission, OOBE and rationale flags default to false.
 */
package com.teltario.datatransfer.wireless;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager  {
	private static final String PREF_NAME = "asusdatatransfer";
	private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
	private static final String AGREE_LICENSE_AGREEMENT = "AgreeLicenseAgreement";
	private static final String PERM_NEVER_SHOW_AGAIN = "PermNeverShowAgain";

	private static final String CTA_FIRST_OPEN_APP_CN = "CTAFirstOpenAppCN";
	private static final String CTA_First_Apply_Permisson = "CTAFirstApplyPermisson";
	private static final String IS_CN_OOBE_START = "IsCNOobeStart";
	private static final String IS_RATIONALE_PREMISSION = "IsRationalePremission";

	
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preferences file is private to this app.
     */
    int PRIVATE_MODE = 0;
    SharedPreferences pref;
    /**
     * One editor is reused for every write; each setter commits right after its put, so no pending
     * edit is carried into the next call.
     */
    SharedPreferences.Editor editor;
    Context _context;
    	
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes to storage before returning and blocks the calling thread; its boolean
        // success result is ignored.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // A fresh install has no stored value, so it reads as a first launch until
        // setFirstTimeLaunch(false) is called.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void agreeLicenseAgreement(boolean agree) {
        editor.putBoolean(AGREE_LICENSE_AGREEMENT, agree);
        editor.commit();
    }

    public boolean isLicenseAgreementAgreed() {
        // Without a stored value the agreement counts as not accepted.
        return pref.getBoolean(AGREE_LICENSE_AGREEMENT, false);
    }
    
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    
    public void setPermNeverShowAgain(boolean neverShowPerm) {
        editor.putBoolean(PERM_NEVER_SHOW_AGAIN, neverShowPerm);
        editor.commit();
    }

    public boolean isPermNeverShowAgain() {
        return pref.getBoolean(PERM_NEVER_SHOW_AGAIN, false);
    }

    public void setCTAFirstOpenAPPCN(boolean isFirstTime) {
        editor.putBoolean(CTA_FIRST_OPEN_APP_CN, isFirstTime);
        editor.commit();
    }

    public boolean isCTAFirstOpenAPPCN() {
        return pref.getBoolean(CTA_FIRST_OPEN_APP_CN, true);
    }

    public void setCTAFirstApplyPermisson(boolean isFirstTime) {
        editor.putBoolean(CTA_First_Apply_Permisson, isFirstTime);
        editor.commit();
    }

    public boolean isCTAFirstApplyPermisson() {
        return pref.getBoolean(CTA_First_Apply_Permisson, true);
    }

    public void setIsCNOobeStart(boolean isCNOobe) {
        editor.putBoolean(IS_CN_OOBE_START, isCNOobe);
        editor.commit();
    }

    public boolean IsCNOobeStart() {
        // An absent key reads as false.
        return pref.getBoolean(IS_CN_OOBE_START, false);
    }

	public void setIsRationalePremission(boolean isFirstTime) {
        editor.putBoolean(IS_RATIONALE_PREMISSION, isFirstTime);
        editor.commit();
    }

    public boolean IsRationalePremission() {
        return pref.getBoolean(IS_RATIONALE_PREMISSION, false);
    }
 }
