/*
 * Describes one split APK entry: its base APK, split name, path and size. It converts to and from
 * a JSONObject using snake_case keys such as "split_path", which differ from the field names.
 * fromJSON and toJSON use the same four keys, so one's output can be read by the other.
 */
package com.teltario.datatransfer.wireless.bean;

import com.quanonix.adtres.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SplitApk {

    private String baseApk = "";

    private String splitName = "";

    private String splitPath = "";

    private long splitSize = 0;

    public String getBaseApk() {
        return baseApk;
    }

    public void setBaseApk(String baseApk) {
        this.baseApk = baseApk;
    }

    public String getSplitName() {
        return splitName;
    }

    public void setSplitName(String splitName) {
        this.splitName = splitName;
    }

    public String getSplitPath() {
        return splitPath;
    }

    public void setSplitPath(String splitPath) {
        this.splitPath = splitPath;
    }

    public long getSplitSize() {
        return splitSize;
    }

    public void setSplitSize(long splitSize) {
        this.splitSize = splitSize;
    }

    /**
     * Keys that are missing or null keep their defaults, "" for text and 0 for size. A
     * JSONException, such as a non-numeric "split_size", is logged and the partly filled object is
     * returned instead of being thrown.
     */
    public static SplitApk fromJSON(JSONObject jsonObject) {
        SplitApk splitApk = new SplitApk();

        try {
            if (!jsonObject.isNull("base_apk")) {
                splitApk.setBaseApk(jsonObject.getString("base_apk"));
            }
            if (!jsonObject.isNull("split_name")) {
                splitApk.setSplitName(jsonObject.getString("split_name"));
            }
            if (!jsonObject.isNull("split_path")) {
                splitApk.setSplitPath(jsonObject.getString("split_path"));
            }
            if (!jsonObject.isNull("split_size")) {
                splitApk.setSplitSize(jsonObject.getLong("split_size"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("SplitApk", "parseJSONString Exception: " + e.toString());
        }

        return splitApk;
    }

    /**
     * Writes all four keys. A String field set to null is dropped by JSONObject.put, so fromJSON
     * would restore it as "". A JSONException is logged and the object is returned as far as it
     * was filled.
     */
    public JSONObject toJSON() {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("base_apk", baseApk);
            jsObj.put("split_name", splitName);
            jsObj.put("split_path", splitPath);
            // Written as a number, which matches the getLong read in fromJSON.
            jsObj.put("split_size", splitSize);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d(getClass().getSimpleName(), "toJSONObject Exception: " + e.toString());
        }
        return jsObj;
    }
}
