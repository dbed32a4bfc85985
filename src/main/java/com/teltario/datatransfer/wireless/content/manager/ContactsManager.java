package com.teltario.datatransfer.wireless.content.manager;

import android.Manifest;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.util.Base64;

import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AddressBookBin;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.task.Task;
import com.quanonix.adtres.Logger;
import com.galmezo.pim.G2Phonebook;
import com.galmezo.publicobj.Generial;
import com.galmezo.publicobj.Item;

import org.json.JSONObject;

import java.util.List;

/**
 * Contacts module manager. Reads the phone's raw contacts one at a time through G2Phonebook, each
 * as an AddressBookBin holding the contact's JSON and, apart from it, the photo bytes; writes such
 * contacts back in batches. Contacts travel as a database file (ContactsRunnable), not as
 * protocol data bodies, so write(byte[]) takes none.
 */
public class ContactsManager extends BaseContentManager {

	public static final String TAG = "ContactsManager";

	private G2Phonebook g2Phonebook = null;

	public ContactsManager(Context context) {
		super();
		mContext = context;
		g2Phonebook = new G2Phonebook(mContext);
	}

	public ContactsManager(Context context, Task task) {
		super();
		mContext = context;
		mTask = task;
		g2Phonebook = new G2Phonebook(mContext);
	}

	@Override
	public boolean isSupport() {
		return true;
	}

	@Override
	public ModuleInfo getModuleInfo(InterfaceModuleManager moduleMgr) {
		ModuleInfo moduleInfo = new ModuleInfo();
		// 0: contacts module
		moduleInfo.setModuleType(0);
		moduleInfo.setModuleName(mContext.getResources().getString(Util.getModuleDisplayNameRsID(moduleInfo.getModuleType())));
		moduleInfo.setRunnableClassName("ContactsRunnable");
		if (null != moduleMgr) {
			moduleInfo.setItemCount(getCount());
			moduleInfo.setDataSize(Util.getDBContentSize(moduleInfo.getModuleType(), moduleInfo.getItemCount()));
			moduleInfo.setDataReady(true);
			moduleMgr.addOneModule(moduleInfo);
		}
		return moduleInfo;
	}

	/**
	 * Counts the raw contacts the reader walks (the phone account's, not deleted); 0 without
	 * READ_CONTACTS.
	 */
	@Override
	public int getCount() {
		int result = 0;
		try {
			if (Util.hasPermission(Manifest.permission.READ_CONTACTS)) {
				result = g2Phonebook.getPhoneMemCounts();
			}
			mTotalCount = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void setCount(int count) {
		mTotalCount = count;
		mWrittenCount = 0;
	}

	@Override
	public int initRead() {
		return g2Phonebook.InitRead();
	}

	@Override
	public int unInitRead() {
		return g2Phonebook.UnInitRead();
	}

	/**
	 * Reads the next contact. The Base64 photo ("data15") leaves the JSON and goes to mBin as
	 * bytes. Returns null when no contact is left or the read fails.
	 */
	@Override
	public AddressBookBin read() {
		try {
			JSONObject jsonObject = new JSONObject();
			g2Phonebook.ReadItem(jsonObject);
			if (jsonObject.length() == 0) {
				Logger.d(TAG, "read: no contact left");
				return null;
			}
			AddressBookBin bin = new AddressBookBin();
			if (jsonObject.has(Photo.PHOTO)) {
				bin.mBin = Base64.decode(jsonObject.getString(Photo.PHOTO), Base64.DEFAULT);
				jsonObject.remove(Photo.PHOTO);
			}
			bin.mJSon = jsonObject.toString().getBytes();
			return bin;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "read Exception: " + e.toString());
		}
		return null;
	}

	/**
	 * Writes the contacts, each with its photo put back into the JSON, and commits them together
	 * at the end. Returns 0, or G2Phonebook's error code (20019) when a commit fails.
	 */
	public int batchWrite(List<AddressBookBin> contacts) {
		int result = 0;
		for (AddressBookBin contact : contacts) {
			if (mStopWrite) {
				Logger.e(TAG, "mStopWrite == true, break");
				break;
			}
			try {
				JSONObject jsonObject = new JSONObject(new String(contact.mJSon));
				if (contact.mBin != null && contact.mBin.length > 0) {
					jsonObject.put(Photo.PHOTO, Base64.encodeToString(contact.mBin, Base64.DEFAULT));
				}
				Item item = new Item();
				item.AddFieldString(Generial.TYPEID.TID_ITEM_FROM_ANDROID, jsonObject.toString());
				result = g2Phonebook.addNewItemFromAndroid(item, false);
				if (result != 0) {
					Logger.e(TAG, "batchWrite: addNewItemFromAndroid fail " + result);
					return result;
				}
				mWrittenCount++;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "batchWrite Exception: " + e.toString());
			}
		}
		// A null item commits what is still pending.
		return g2Phonebook.addNewItemFromAndroid(null, true);
	}

	@Override
	public byte write(byte[] data) {
		Logger.w(TAG, "write: contacts are restored from their database file");
		// 2: fail
		return 2;
	}
}
