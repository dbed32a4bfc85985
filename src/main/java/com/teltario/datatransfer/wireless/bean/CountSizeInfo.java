package com.teltario.datatransfer.wireless.bean;

/**
 * A class to store information for data item to backup/restore
 */
public class CountSizeInfo {
    /**
     * Plain data holder with no validation: setters accept any value, including negatives. A new
     * instance starts with every counter at zero.
     */
    private int itemCount; //indicate category item count
    private long size; //indicate category data size
    private int categories; //the categories of the modules of the task.
    private int notSupportItemCount; //the error count of the module.

    public CountSizeInfo(){
        itemCount = 0;
        size = 0;
        categories = 0;
        notSupportItemCount = 0;
    }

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

    public int getNotSupportItemCount() {
        return notSupportItemCount;
    }

    public void setNotSupportItemCount(int notSupportItemCount) {
        this.notSupportItemCount = notSupportItemCount;
    }

    @Override
    public String toString() {
        // Size is a long and is formatted with %d like the int fields, so large totals print in
        // full.
        return String.format("itemCount=%d, size=%d, categories=%d, notSupportItemCount=%d", itemCount, size, categories, notSupportItemCount);
    }
}
