/*
 * Holds a selection summary: an item count, a size and a number of categories, all zero until set.
 * Nothing here keeps the three values consistent with each other.
 */
package com.teltario.datatransfer.wireless.bean;

public class SelectedInfo {
    private int itemCount = 0;
    private long size = 0L;
    private int categories = 0;

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getCategories() {
        return categories;
    }

    public void setCategories(int categories) {
        this.categories = categories;
    }
}
