package com.galmezo.pim;

import android.content.Context;

import com.galmezo.publicobj.Item;

/**
 * Settings module of CPimMgr (module id Constants.SETTINGS). The phone settings themselves are
 * moved by the wireless SettingsManager; this module holds no items of its own.
 */
public class G2Settings extends CPim {

	public G2Settings(Context c) {
		super(c);
	}

	@Override
	public int getCounts() {
		return 0;
	}

	@Override
	public int addnewItem(Item item, boolean bCover) {
		return 0;
	}

	@Override
	public int DeleteAll() {
		return 0;
	}
}
