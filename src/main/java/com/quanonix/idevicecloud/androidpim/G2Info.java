/*
 * Describes the device as a single item. ReadItem fills a JSON object with the model,
 * manufacturer, brand, SDK level, this app's version code and the platform name, and getCounts
 * reports that one item. The write, delete and read-setup overrides do nothing and return 0.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quanonix.idevicecloud.common.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class G2Info extends CPim {
    public G2Info(Context pContext) {
        super(pContext);
    }

    /**
     * 取得PhoneInfo資料數量
     *
     * @return 1
     */
    @Override
    public int getCounts() {
        return 1;
    }

    /**
     * 把PhoneINFO資料儲存為JSONObject
     *
     * @param pPhoneInfoJSONArray PhoneINFO內容儲存處
     * @return 0
     */
    @Override
    public int ReadItem(JSONObject pPhoneInfoJSONArray) {
        // product and device are fixed to "unknown". A JSONException stops filling at the failing
        // key, and the method still returns 0.
        try {
            pPhoneInfoJSONArray.put("model", android.os.Build.MODEL);
            pPhoneInfoJSONArray.put("product", "unknown");
            pPhoneInfoJSONArray.put("manufacture", android.os.Build.MANUFACTURER);
            pPhoneInfoJSONArray.put("device", "unknown");
            pPhoneInfoJSONArray.put("brand", android.os.Build.BRAND);
            pPhoneInfoJSONArray.put("version", android.os.Build.VERSION.SDK_INT);
            try {
                // transferver is the app's own version code. If the package lookup fails, this key
                // is left out and the remaining keys are still written.
                pPhoneInfoJSONArray.put("transferver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            pPhoneInfoJSONArray.put("platform", "android");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public int DeleteAll() {
        return 0;
    }

    @Override
    public int InitRead() {
        return 0;
    }

    @Override
    public int UnInitRead() {
        return 0;
    }

    @Override
    public int addnewItem(Item pItem, boolean pIsOverWrite) {
        return 0;
    }
}
