/*
 * Declares the standard _id and _count column names as shared constants.
 */
package com.galmezo.pim;

public interface BaseColumns{
	public static final String _ID = "_id"; 
    public static final String _COUNT = "_count";
}
