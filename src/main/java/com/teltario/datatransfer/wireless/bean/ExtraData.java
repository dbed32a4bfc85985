/*
 * Describes one extra data item tied to an app transfer: its path, a relative path, its byte size
 * and when it should be restored relative to the app's data. fromJSON and toJSON use the same four
 * keys, so an object written by toJSON reads back with the same values.
 */
package com.teltario.datatransfer.wireless.bean;

import com.quanonix.adtres.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraData {
    /**
     * Values for restoreTime; a new object starts with 0, so it defaults to restoring before the
     * app data.
     */
    public static final int RESTORE_TIME_BEFORE_APP_DATA = 0;
    public static final int RESTORE_TIME_AFTER_APP_DATA = 1;

    private String path = "";
    private String relativePath = "";
    private long size = 0L;
    private int restoreTime = 0;

    public ExtraData() {}

    public ExtraData(String path, String relativePath, long size, int restoreTime) {
        this.path = path;
        this.relativePath = relativePath;
        this.size = size;
        this.restoreTime = restoreTime;
    }

    /**
     * Leaves relativePath as "" and restoreTime as 0, that is, restore before app data.
     */
    public ExtraData(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() { return path;}

    public void setPath(String path) {this.path = path;}

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getRestoreTime() {
        return restoreTime;
    }

    public void setRestoreTime(int restoreTime) {
        this.restoreTime = restoreTime;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    /**
     * Generate a ExtraData Object according to JSONObject
     * @param jsonObject : the value for constructing a ExtraData
     * @return { @ExtraData } : the instance with the designated JSONObject
     */
    public static ExtraData fromJSON(JSONObject jsonObject) {
        ExtraData data = new ExtraData();
        try {
            // isNull is true for a missing key as well as an explicit JSON null, so either case
            // keeps the field's default.
            if (!jsonObject.isNull("size")){
                data.setSize(jsonObject.getLong("size"));
            }
            if (!jsonObject.isNull("path")){
                data.setPath(jsonObject.getString("path"));
            }
            if (!jsonObject.isNull("restoreTime")){
                data.setRestoreTime(jsonObject.getInt("restoreTime"));
            }
            if (!jsonObject.isNull("relativePath")){
                data.setRelativePath(jsonObject.getString("relativePath"));
            }
        } catch (JSONException e) {
            // A type mismatch stops parsing at that key; the partly filled object is still
            // returned after the error is logged.
            e.printStackTrace();
            Logger.e("ExtraData", "parseJSONString Exception: " + e.toString());
        }
        return data;
    }

    /**
     * Generate JSONObject instance according to its properties
     * @return { @JSONObject } : The object which the properties will be inserted retrospectively
     */
    public JSONObject toJSON(){
        // Every field is always written, including empty strings and zero, so the output has all
        // four keys.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("size", size);
            jsonObject.put("path", path);
            jsonObject.put("restoreTime", restoreTime);
            jsonObject.put("relativePath", relativePath);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d(this.getClass().getSimpleName(), "toJSONObject Exception: " + e.toString());
        }
        return jsonObject;
    }
}
