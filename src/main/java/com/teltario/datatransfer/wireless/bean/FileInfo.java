/*
 * Carries one file's transfer details, including id, name, path, size, status and a chosen flag,
 * between devices as JSON, plus local-only fields (db_id, mime_type, icon). toJSON writes six keys
 * and fromJSONString reads the same six back. The local-only fields never travel and come back at
 * their defaults. Size travels as a decimal string, not a JSON number, and both directions follow
 * that convention.
 */
package com.teltario.datatransfer.wireless.bean;

import android.graphics.drawable.Drawable;

import com.quanonix.adtres.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to store information for SD card file to backup/restore
 */
public class FileInfo {

    /**
     * Defaults to true, so a file is selected unless the JSON or a caller says otherwise; it is
     * public yet also has a getter and setter.
     */
    public boolean choose = true;

    private String id = "";
    private String db_id = "";
    private String name = "";
    private String path = "";
    private long size = 0;
    /**
     * Held only in memory; the JSON methods neither write nor read it, nor db_id and mime_type.
     */
    private Drawable icon = null;
    private String mime_type = "";
    private String status = "";

    /**
     * Generate a FileInfo Object according to its properties in JSONObject format
     * @param jsonString : a JSON String object to parse its value
     * @return { @FileInfo } : the instance created & initialized by the properties in JSON String
     */
    public static FileInfo fromJSONString(String jsonString) {
        FileInfo fileInfo = new FileInfo();
        try {
            // Keys that are missing or JSON null keep their defaults, so "{}" yields an empty file
            // that is chosen, with size 0.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.isNull("id")) {
                fileInfo.setId(jsonObject.getString("id"));
            }
            if (!jsonObject.isNull("name")) {
                fileInfo.setName(jsonObject.getString("name"));
            }
            if (!jsonObject.isNull("size")) {
                // size is expected as a string holding digits, matching how toJSON writes it; for
                // example "2048" becomes 2048L.
                fileInfo.setSize(Long.valueOf(jsonObject.getString("size")));
            }
            if (!jsonObject.isNull("path")) {
                fileInfo.setPath(jsonObject.getString("path"));
            }
            if (!jsonObject.isNull("status")) {
                fileInfo.setStatus(jsonObject.getString("status"));
            }
            if (!jsonObject.isNull("choose")) {
                fileInfo.setChoose(jsonObject.getBoolean("choose"));
            }
        } catch (JSONException e) {
            // On a JSON type mismatch the remaining keys are skipped and the partly filled object
            // is still returned.
            e.printStackTrace();
            Logger.e("FileInfo", "parseJSONString Exception: " + e.toString());
        }
        return fileInfo;
    }

    /**
     * Generate JSONObject instance according to its properties
     * @return { @JSONObject } : The object whose properties will be inserted retrospectively
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("choose", choose);
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("path", path);
            // Written as a string such as "2048" rather than a number, which is the form
            // fromJSONString parses back.
            jsonObject.put("size", String.valueOf(size));
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("FileInfo", "toJSONObject Exception: " + e.toString());
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Produces "id | size", for example "a1 | 2048".
        return id + " | " + String.valueOf(size);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDb_id() {
        return db_id;
    }

    public void setDb_id(String db_id) {
        this.db_id = db_id;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

}
