/*
 * Holds the metadata sent with a piece of file data: the owning module and id, the file's name and
 * total length, a byte range given by offset and dataLength, a fileEnd flag, and paths on the
 * source and target. toJSONString and fromJSONString convert it to and from JSON text. fileLength,
 * offset, dataLength and fileEnd travel as JSON strings and are parsed back from strings, so both
 * ends must keep that encoding. clone copies fields into an existing instance instead of creating
 * one, and can leave dst's file name and target directory unchanged.
 */
package com.teltario.datatransfer.wireless.bean;

import com.quanonix.adtres.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FilePackageInfo {

    /**
     * Defaults to -1. fromJSONString keeps -1 when "moduleId" is missing or null.
     */
    private int moduleId = -1;

    private String id = "";

    private String fileName = "";
    private long fileLength = 0;

    private long offset = 0;
    private long dataLength = 0;
    private String dirOnSource = "";
    private String dirOnTarget = "";
    private boolean fileEnd = false;
    private String uriOrPathOnTarget = "";

    /**
     * Serialized under the JSON key "storageType", not its field name. Both conversion methods use
     * that key.
     */
    private int rootStorageType = 0;

    private String packageName = "";

    private String appDataPathOnTarget = "";

    private int category = 0;

    private long lastModifiedTime = 0;

    /**
     * Overwrites dst field by field; src is not changed. uriOrPathOnTarget is never copied, so dst
     * keeps its own value. fileName is copied only when copyFileName is true, and dirOnTarget only
     * when isCopyDirOnTarget is true. String fields are shared by reference, which is harmless
     * because Java strings are immutable.
     */
    public static void clone(FilePackageInfo dst, FilePackageInfo src, boolean copyFileName,
            boolean isCopyDirOnTarget) {
        dst.setModuleId(src.getModuleId());
        dst.setId(src.getId());
        if (copyFileName) {
            dst.setFileName(src.getFileName());
        }
        dst.setFileLength(src.getFileLength());
        dst.setDirOnSource(src.getDirOnSource());
        dst.setOffset(src.getOffset());
        dst.setDataLength(src.getDataLength());
        dst.setFileEnd(src.isFileEnd());
        if (isCopyDirOnTarget) {
            dst.setDirOnTarget(src.getDirOnTarget());
        }
        dst.setPackageName(src.getPackageName());
        dst.setRootStorageType(src.getRootStorageType());
        dst.setAppDataPathOnTarget(src.getAppDataPathOnTarget());
        dst.setCategory(src.getCategory());
        dst.setLastModifiedTime(src.getLastModifiedTime());
    }

    /**
     * Starts from a default instance and sets each field only when its key is present and not
     * null. On a JSONException the error is logged and the partly filled object is returned:
     * fields read before the failure keep their parsed values and the rest keep their defaults.
     * Long.valueOf throws NumberFormatException on a non-numeric string. That exception is not
     * caught here, so it reaches the caller.
     */
    public static FilePackageInfo fromJSONString(String value) {
        FilePackageInfo fileInfo = new FilePackageInfo();
        try {
            JSONObject jsObj = new JSONObject(value);

            if (!jsObj.isNull("moduleId")) {
                fileInfo.setModuleId(jsObj.getInt("moduleId"));
            }
            if (!jsObj.isNull("id")) {
                fileInfo.setId(jsObj.getString("id"));
            }
            if (!jsObj.isNull("fileName")) {
                fileInfo.setFileName(jsObj.getString("fileName"));
            }
            if (!jsObj.isNull("fileLength")) {
                // Reverses the string encoding in toJSONString. For example, a fileLength of 1024
                // is written as "1024" and Long.valueOf("1024") returns 1024.
                fileInfo.setFileLength(Long.valueOf(jsObj.getString("fileLength")));
            }
            if (!jsObj.isNull("dirOnSource")) {
                fileInfo.setDirOnSource(jsObj.getString("dirOnSource"));
            }
            if (!jsObj.isNull("offset")) {
                fileInfo.setOffset(Long.valueOf(jsObj.getString("offset")));
            }
            if (!jsObj.isNull("dataLength")) {
                fileInfo.setDataLength(Long.valueOf(jsObj.getString("dataLength")));
            }
            if (!jsObj.isNull("fileEnd")) {
                // Boolean.valueOf gives true only for "true" in any letter case. Any other string
                // yields false.
                fileInfo.setFileEnd(Boolean.valueOf(jsObj.getString("fileEnd")));
            }
            if (!jsObj.isNull("dirOnTarget")) {
                fileInfo.setDirOnTarget(jsObj.getString("dirOnTarget"));
            }
            if (!jsObj.isNull("uriOrPathOnTarget")) {
                fileInfo.setUriOrPathOnTarget(jsObj.getString("uriOrPathOnTarget"));
            }
            if (!jsObj.isNull("packageName")) {
                fileInfo.setPackageName(jsObj.getString("packageName"));
            }
            if (!jsObj.isNull("storageType")) {
                fileInfo.setRootStorageType(jsObj.getInt("storageType"));
            }
            if (!jsObj.isNull("appDataPathOnTarget")) {
                fileInfo.setAppDataPathOnTarget(jsObj.getString("appDataPathOnTarget"));
            }
            if (!jsObj.isNull("category")) {
                fileInfo.setCategory(jsObj.getInt("category"));
            }
            if (!jsObj.isNull("lastModifiedTime")) {
                // Read as a plain number with getLong, unlike the string-encoded longs above,
                // because toJSONString writes it without String.valueOf.
                fileInfo.setLastModifiedTime(jsObj.getLong("lastModifiedTime"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("FilePackageInfo", "parseJSONString Exception: " + e.toString());
        }

        return fileInfo;
    }

    /**
     * Writes every field except category-independent extras, and returns an empty string if a
     * JSONException occurs. When a String field is null, JSONObject.put drops that key, so the
     * reader keeps its default "". dirOnTarget and uriOrPathOnTarget are different: they pass
     * through String.valueOf, so a null in either becomes the text "null" instead.
     */
    public String toJSONString() {
        String jsonStr = "";
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("moduleId", moduleId);
            jsObj.put("id", id);
            jsObj.put("fileName", fileName);
            // Written as a string, for example "1024". fromJSONString depends on this because it
            // reads the value with getString.
            jsObj.put("fileLength", String.valueOf(fileLength));
            jsObj.put("dirOnSource", dirOnSource);
            jsObj.put("offset", String.valueOf(offset));
            jsObj.put("dataLength", String.valueOf(dataLength));
            jsObj.put("fileEnd", String.valueOf(fileEnd));
            jsObj.put("dirOnTarget", String.valueOf(dirOnTarget));
            jsObj.put("uriOrPathOnTarget", String.valueOf(uriOrPathOnTarget));
            jsObj.put("packageName", packageName);
            // The JSON key differs from the field name rootStorageType.
            jsObj.put("storageType", rootStorageType);
            jsObj.put("appDataPathOnTarget", appDataPathOnTarget);
            jsObj.put("category", category);
            // Stays numeric, which matches the getLong read in fromJSONString.
            jsObj.put("lastModifiedTime", lastModifiedTime);

            jsonStr = jsObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("FilePackageInfo", "toJSONString Exception: " + e.toString());
        }

        return jsonStr;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDirOnTarget() {
        return dirOnTarget;
    }

    public void setDirOnTarget(String dirOnTarget) {
        this.dirOnTarget = dirOnTarget;
    }

    public String getUriOrPathOnTarget() {
        return uriOrPathOnTarget;
    }

    public void setUriOrPathOnTarget(String uriOrPathOnTarget) {
        this.uriOrPathOnTarget = uriOrPathOnTarget;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getDirOnSource() {
        return dirOnSource;
    }

    public void setDirOnSource(String dirOnSource) {
        this.dirOnSource = dirOnSource;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Nothing here checks offset or dataLength against fileLength, or checks that their sum stays
     * in range.
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getDataLength() {
        return dataLength;
    }

    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    public boolean isFileEnd() {
        return fileEnd;
    }

    /**
     * Only this flag marks the end of the file. No setter derives it from offset, dataLength and
     * fileLength.
     */
    public void setFileEnd(boolean fileEnd) {
        this.fileEnd = fileEnd;
    }

    public int getRootStorageType() {
        return rootStorageType;
    }

    public void setRootStorageType(int rootStorageType) {
        this.rootStorageType = rootStorageType;
    }

    public String getAppDataPathOnTarget() {
        return appDataPathOnTarget;
    }

    public void setAppDataPathOnTarget(String appDataPathOnTarget) {
        this.appDataPathOnTarget = appDataPathOnTarget;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * Stored as given. No unit or range is enforced, and it goes through JSON unchanged as a
     * number.
     */
    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
