/*
 * Passes each message to the UIProcessor given to set_processor; while paused or with no processor
 * set, messages are logged and dropped, not kept for later.
 */
package com.teltario.datatransfer.wireless.ui;

import android.os.Handler;
import android.os.Message;

import com.quanonix.adtres.Logger;

public class UIHandler extends Handler
{
    String TAG = "UIHandler";

    private UIProcessor m_processor = null;

    public void set_processor(UIProcessor processor)
    {
        this.m_processor = processor;
    }

    /**
     * Set by pauseHandle, cleared by continueHandle, and read for each message as it is handled.
     */
    protected boolean m_bPause = false;

    @Override
    public void handleMessage(Message msg)
    {
        if(m_processor != null && !m_bPause)
            m_processor.handleMsg(msg);
        else
            Logger.i(TAG, "ignore msg: " + msg.what + "   handler addr:" + this);
    }

    public void pauseHandle()
    {
        Logger.d(TAG, "handler paused");
        m_bPause = true;
    }

    public void continueHandle()
    {
        Logger.d(TAG, "handler actived");
        m_bPause = false;
    }
}
