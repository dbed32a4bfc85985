/*
 * Holds the parameters of one icon request, a path and a split flag, plus the callback that
 * receives the loaded Drawable for that path.
 */
package com.teltario.datatransfer.wireless.ui.adapter;

import android.graphics.drawable.Drawable;

public class GetIconJob {

    private boolean isSplit = false;
    private String mPath = "";
    private GetIconCallback mGetIconCallback = null;


    public void setSplit(boolean split) {
        isSplit = split;
    }

    public boolean split() {
        return isSplit;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public void setIconCallback(GetIconCallback iconCallback) {
        mGetIconCallback = iconCallback;
    }

    public GetIconCallback getIconCallback() {
        return mGetIconCallback;
    }

    /**
     * Called with the requested path so one callback can serve several jobs.
     */
    public interface GetIconCallback {
        void onGetIconCompleted(String path, Drawable icon);
    }


}
