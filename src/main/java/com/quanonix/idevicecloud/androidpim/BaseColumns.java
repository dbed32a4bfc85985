package com.quanonix.idevicecloud.androidpim;

/**
 * Column names shared by the PIM tables.
 */
public interface BaseColumns
{
	/**
     * The unique ID for a row.
     * <P>Type: INTEGER (long)</P>
     */
    public static final String _ID = "_id";

    /**
     * The count of rows in a directory.
     * <P>Type: INTEGER</P>
     */
    public static final String _COUNT = "_count";
}
