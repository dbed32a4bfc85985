/*
 * Pairs a content type with its transferred size so far; both start at zero until set.
 */
package com.teltario.datatransfer.icloud.ui.common;

public class ProgressInfo {

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    private int contentType = 0;
    private long currentSize = 0;
}
