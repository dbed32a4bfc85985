/*
 * Abstract Runnable that stores a context and an InterfaceModuleManager callback for subclasses,
 * which supply run(); the constructor only assigns both fields.
 */
package com.teltario.datatransfer.wireless.content.manager;

import android.content.Context;

public abstract class GetModuleInfoRunnable implements Runnable
{
    public Context context;

    public InterfaceModuleManager addOneModuleCallBack;
    
    public GetModuleInfoRunnable(Context context, InterfaceModuleManager addOneModuleCallBack)
    {
        this.context = context;
        this.addOneModuleCallBack = addOneModuleCallBack;
    }

    public abstract void run();
}
