/*
 * Calls a method on a target object chosen by name at runtime, through reflection. The result goes
 * into a caller-supplied RetObject, and the boolean return only reports whether the call
 * succeeded.
 */
package com.galmezo.service;

import com.quanonix.adtres.Logger;

import java.lang.reflect.Method;

public class HideAPIRunner {
	String TAG = "[BTHideAPIRunner]";
	
	Object m_invokeTarget;
	
	public HideAPIRunner(Object invokeTarget){
		m_invokeTarget = invokeTarget;
	}
		
	public static class RetObject {
		Object m_ret;
		public RetObject(){
			m_ret = null;
		}
		public RetObject(Object ret) {
			m_ret = ret;
		}
	}

	/**
	 * Searches only methods declared on the target's runtime class, not inherited ones. Names
	 * match case-insensitively, and the first match in getDeclaredMethods order is used. This
	 * means that with overloads the chosen one depends on array order.
	 */
	public boolean RunBTHideApi(String api_name, RetObject ret, Object... args) {
		boolean ret_bool = false;
		
		
		try {
			Method[] metods = m_invokeTarget.getClass().getDeclaredMethods();

			for (int i = 0; i < metods.length; i++) {
				String name = metods[i].getName();
				if (name.compareToIgnoreCase(api_name) == 0) {
					Logger.d(TAG, "found api: " + api_name);
					try {
						// If invoke throws (a wrong argument count or type, an access check, or an
						// exception from the method), the trace is printed, ret.m_ret keeps its
						// seed, and false is returned.
						ret.m_ret = metods[i].invoke(m_invokeTarget, args);
						ret_bool = true;
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The search stops after the first name match, even if that call failed.
					break;
				}
			}
		} catch (SecurityException e1) {
			Logger.w(TAG, "getDeclaredMethods failed");
			return false;
		}
		return ret_bool;		
	}
}
