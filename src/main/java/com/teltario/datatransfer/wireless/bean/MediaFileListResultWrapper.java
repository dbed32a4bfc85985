/*
 * Pairs an int status with a JSONArray of media file entries. The status starts at 0 and the array
 * starts empty.
 */
package com.teltario.datatransfer.wireless.bean;

import org.json.JSONArray;

public class MediaFileListResultWrapper {
    private int status = 0;
    private JSONArray mediaFileList = new JSONArray();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONArray getMediaFileList() {
        return mediaFileList;
    }

    public void setMediaFileList(JSONArray mediaFileList) {
        this.mediaFileList = mediaFileList;
    }

    /**
     * Empties the array in place by repeatedly removing index 0. Anyone holding the array from
     * getMediaFileList also sees it emptied. status is not reset.
     */
    public void clear() {
        while (mediaFileList.length() > 0) {
            mediaFileList.remove(0);
        }
    }
}
