package com.teltario.datatransfer.wireless.content.dao;

import org.json.JSONObject;

/**
 * Methods return 0 on success and nonzero codes on failure.
 */
public interface InterfaceDAO {
    int getCount();

    int initRead();

    int readItem(JSONObject jsonData);

    int unInitRead();

    int writeItem(JSONObject jsonData);
}
