/*
 * Gives function modules a shared base that forwards broadcasts, receiver registration and
 * resource lookups to a DataMoverService, and posts messages to a UIHandler. Both are plain fields
 * set through the setters, so the service and handler must be assigned before the helpers can do
 * any work. Every broadcast, receiver and message helper checks for null first and then logs a
 * warning or returns false or null instead of throwing.
 */
package com.galmezo.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.teltario.datatransfer.wireless.service.DataMoverService;
import com.teltario.datatransfer.wireless.ui.UIHandler;
import com.quanonix.adtres.Logger;

public class DMIFunctionModule {
	
	protected String TAG = "DMIFunctionModule";
	
	public final static int DMI_BT_NOTIFY_ACTION = 10;
	public final static int ARG_DMI_BT_NOTIFY_OFF = 0;
	public final static int ARG_DMI_BT_NOTIFY_ON = 1;

	protected DataMoverService m_service = null;
	protected UIHandler m_uiHandler = null;
	
	/**
	 * This and finalize_module do nothing here.
	 */
	public void init_module() {
		
	}
	
	public void finalize_module() {
		
	}

	protected void sendBroadcast(Intent intent) {
		if (m_service != null) {
			m_service.sendBroadcast(intent);
		}
		else {
			Logger.w(TAG, "no service for this function module - s");
		}
	}
	
	/**
	 * Returns what the service's registerReceiver returns, which is a matching sticky intent or
	 * null. It also returns null when no service is set, so null alone does not show whether
	 * registration took place.
	 */
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (m_service != null) {
			return (m_service.registerReceiver(receiver, filter));
		}
		else {
			Logger.w(TAG, "no service for this function module - r");
		}
		return null;

	}
	
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		if (m_service != null) {
			m_service.unregisterReceiver(receiver);
		}
		else {
			Logger.w(TAG, "no service for this function module - u");
		}
	}
	
	/**
	 * The interrupt is caught and only printed, so the sleep can end early. The thread's
	 * interrupted status is also cleared by then, and the caller cannot see it.
	 */
	protected void sleep_for_while(int wait_msec) {
		try {
			Thread.sleep(wait_msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other helpers, this one has no null check, so set_service_handler must have been
	 * called first.
	 */
	public String get_resource_string(int resId) {
		return (m_service.getResources().getString(resId));
	}

	public DataMoverService get_service_handler() {
		return m_service;
	}
	
	public void set_service_handler(DataMoverService handler) {
		m_service = handler;
	}
	
	public void set_ui_handler(UIHandler uiHandler) {
		m_uiHandler = uiHandler;
	}
	
	public UIHandler get_ui_handler() {
		return m_uiHandler;
	}

	/**
	 * Every sendMsg variant returns false when no UI handler is set; otherwise it returns
	 * Handler.sendMessage's result.
	 */
	public boolean sendMsg(int what, Object obj) {
		if (m_uiHandler != null) {
			Message msg = m_uiHandler.obtainMessage(what, obj);
			return (m_uiHandler.sendMessage(msg));
		}
		else
			return false;
	}

	public boolean sendMsg(int what, int arg1, int arg2,Object obj) {
		if (m_uiHandler != null) {
			Message msg = m_uiHandler.obtainMessage(what, arg1, arg2,obj);
			return (m_uiHandler.sendMessage(msg));
		}
		else
			return false;
	}
	
	public boolean sendMsg(int what, int arg1, int arg2) {
		if (m_uiHandler != null) {
			Message msg = m_uiHandler.obtainMessage(what, arg1, arg2);
			return (m_uiHandler.sendMessage(msg));
		}
		else
			return false;
	}	
	
	/**
	 * The delay is in milliseconds from now, and the message carries only the what code.
	 */
	public boolean SendMsgDelay(int what,int delay) {
		if (m_uiHandler != null) {
			return (m_uiHandler.sendEmptyMessageDelayed(what, delay));
		}
		else
			return false;
	}
	

	public boolean sendMsg(int what) {
		if (m_uiHandler != null) {
			Message msg = m_uiHandler.obtainMessage(what);
			return (m_uiHandler.sendMessage(msg));
		}
		else
			return false;
	}
	
	public boolean sendMsg() {
		if (m_uiHandler != null) {
			Message msg = m_uiHandler.obtainMessage();
			return (m_uiHandler.sendMessage(msg));
		}
		else 
			return false;
	}
	
	/**
	 * Removes all pending messages with this what code. It returns true whenever a handler exists,
	 * even if none were queued.
	 */
	protected boolean RemoveMsg(int what){
		if(m_uiHandler!= null){
			 m_uiHandler.removeMessages(what);
			 return true;
		}
		return false;
	}
	
}
