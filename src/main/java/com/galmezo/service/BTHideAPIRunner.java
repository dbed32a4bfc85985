/*
 * Lets callers invoke Bluetooth pairing and service-discovery methods on one BluetoothDevice by
 * method name, through the reflective lookup in HideAPIRunner. Each wrapper seeds a RetObject with
 * a default result (false, or null for getUuids) and passes it to RunBTHideApi with the name and
 * any arguments. If no method matches or the call throws, the default is left in place and
 * returned.
 */
package com.galmezo.service;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

public class BTHideAPIRunner extends HideAPIRunner {
	
	public BTHideAPIRunner(BluetoothDevice device) {
		super(device);
		
	}

	public boolean dmi_api_setPin(byte[] pin) {
		boolean ret = false;
		// The array is passed as the varargs array itself, so the invoked method receives pin as
		// its single argument rather than an array wrapping it.
		Object[] args = new Object[] {
			pin
		};
		RetObject ro = new RetObject(ret);
		RunBTHideApi("setPin", ro, args);
		return (Boolean) ro.m_ret;
	}
	
	public boolean dmi_api_setPasskey(int passkey) {
		boolean ret = false;
		// The int is autoboxed to Integer here; Method.invoke unboxes it again for a primitive int
		// parameter.
		Object[] args = new Object[] {
			passkey
		};
		RetObject ro = new RetObject(ret);
		RunBTHideApi("setPasskey", ro, args);
		return (Boolean) ro.m_ret;
	}
	
	public boolean dmi_api_setPairingConfirmation(boolean confirm) {
		boolean ret = false;
		Object[] args = new Object[] {
			confirm
		};
		RetObject ro = new RetObject(ret);
		RunBTHideApi("setPairingConfirmation", ro, args);
		return (Boolean) ro.m_ret;
	}
	
	public boolean dmi_api_setRemoteOutOfBandData() {
		boolean ret = false;
		// With an empty array the matched method is invoked with no arguments; if it declares
		// parameters, invoke throws, RunBTHideApi catches it, and false is returned.
		Object[] args = new Object[] {
			
		};
		RetObject ro = new RetObject(ret);
		RunBTHideApi("setRemoteOutOfBandData", ro, args);
		return (Boolean) ro.m_ret;
	}
	
	public boolean dmi_api_cancelBondProcess() {
		boolean ret = false;
		RetObject ro = new RetObject(ret);
		// With no varargs passed, Java supplies an empty argument array.
		RunBTHideApi("cancelBondProcess", ro);
		return (Boolean) ro.m_ret;
	}
	
	public boolean dmi_api_removeBond() {
		boolean ret = false;
		RetObject ro = new RetObject(ret);
		RunBTHideApi("removeBond", ro);
		return (Boolean) ro.m_ret;
	}
	
	public boolean dmi_api_createBond() {		
		boolean ret = false;
		RetObject ro = new RetObject(ret);
		RunBTHideApi("createBond", ro);
		return (Boolean) ro.m_ret;		
	}
	
	public boolean dmi_api_fetchUuidsWithSdp() {
		boolean ret = false;
		RetObject ro = new RetObject(ret);
		RunBTHideApi("fetchUuidsWithSdp", ro);
		return (Boolean) ro.m_ret;		
	}
	
	public ParcelUuid[] dmi_api_getUuids() {
		ParcelUuid[] ret = null;
		// The null seed is what callers get back when the lookup or the call fails.
		RetObject ro = new RetObject(ret);
		RunBTHideApi("getUuids", ro);
		return (ParcelUuid[]) ro.m_ret;
	}
}
