package com.teltario.datatransfer.wireless.bean;

/**
 * A size split for display: the number ("1.50") and its unit ("MB").
 */
public class FormateSize {
    private String size;
    private String unit;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
