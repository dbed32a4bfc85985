package com.galmezo.pim.read;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quanonix.adtres.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device information (model, maker, brand, SDK level, this app's version) as the one
 * item of the info module.
 */
public class FDInfoRead extends BasePimRead {

    public FDInfoRead(Context context) {
        super(context);
        TAG = "FDInfoRead";
    }

    @Override
    protected int ReadOneItem() {
        try {
            mJSONObject.put("model", Build.MODEL);
            mJSONObject.put("product", "unknown");
            mJSONObject.put("manufacture", Build.MANUFACTURER);
            mJSONObject.put("device", "unknown");
            mJSONObject.put("brand", Build.BRAND);
            mJSONObject.put("version", Build.VERSION.SDK_INT);
            try {
                mJSONObject.put("transferver", mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "package info not found");
            }
            mJSONObject.put("platform", "android");
        } catch (JSONException e) {
            Logger.e(TAG, "ReadOneItem failed.");
            return 1;
        }
        return 0;
    }
}
