/*
 * Callback that UIHandler passes each message to while not paused.
 */
package com.teltario.datatransfer.wireless.ui;

import android.os.Message;

interface UIProcessor
{
    void handleMsg(Message msg);
}
