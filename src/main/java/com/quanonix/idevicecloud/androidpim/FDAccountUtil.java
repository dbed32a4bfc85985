/*
 * Finds the device's account name and type for one module by scanning the bundled
 * PhoneAccounts.xml asset with a pull parser. InitPhoneAccount stores the asset manager and module
 * index, then QueryValue walks the tags in document order through four levels: Manufacturer,
 * PhoneModel, ContentType and Module. Each level is considered only after the level before it has
 * matched. The first Module match fills mAccountName and mAccountType, which the two account
 * getters return; they stay null until then. The remaining getters return fixed column names and
 * read no state.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Xml;

import com.quanonix.adtres.Logger;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FDAccountUtil {
	private static final String TAG								= "FDAccountUtil";

	private static final String AttrName = "name";
	private static final String AttrType 						= "type";
	private static final String AttrValue 						= "value";

	private static final String Tag_Manufacturer 				= "Manufacturer";
	private static final String Tag_PhoneModel 					= "PhoneModel";
	private static final String Tag_Default 					= "Default";
	private static final String Tag_ContentType                 = "ContentType";
	private static final String Tag_Module                 		= "Module";
	
	/**
	 * Module marks copied from Constants in the constructor. mCurrentMod indexes this array, so a
	 * mod outside 0 to 8 throws when a Module tag is tested, and QueryValue's catch turns that
	 * into false.
	 */
	private String SupportMods[] = new String[9];
	private int mCurrentMod = -1;

	private AssetManager mAssetManager				= null;
	private String mAccountName						= null;
	private String mAccountType						= null;
	/**
	 * Keys are the tag names of the levels matched so far. The map is cleared only in the
	 * constructor, so matches stay after InitPhoneAccount returns.
	 */
	private HashMap<String, String> mMemberSet = new HashMap<String,	String>();
	

	public FDAccountUtil(){
		mMemberSet.clear();
		for (int i = 0; i < 9; i++) {
			SupportMods[i] = Constants.supportedModXMLmarks[i];
		}
	}
	
	/**
	 * Returns true only when a Module tag matched. A failure to open or read the asset is logged
	 * here and gives false.
	 */
	public boolean InitPhoneAccount(Context context, int mod) {
		Logger.d(TAG, "InitPhoneAccount in" );

		mAssetManager = context.getAssets();
		
		boolean bResult = false;
		mCurrentMod = mod;

		try {
			bResult = QueryValue();
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
			e.printStackTrace();
		}

		Logger.d(TAG, "InitPhoneAccount out" );

		return bResult;
	}

	private boolean QueryValue() throws Exception {
		boolean bResult = false;
		String contentType = "";
		
		Logger.d(TAG, "QueryValue in" );
		Logger.d(TAG, "Manufacturer: " + android.os.Build.MANUFACTURER
				+ " | PhoneModel: " + android.os.Build.MODEL + " | Version: "
				+ android.os.Build.VERSION.SDK_INT);

		InputStream inputStream = mAssetManager.open("PhoneAccounts.xml");

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			
			boolean bEndParse				= false;

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && bEndParse == false) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();

					// Nesting is not tracked: once any Manufacturer matches, every later
					// PhoneModel tag in the file is tested, wherever it sits. The first match at
					// each level wins, so a Default entry placed before the device's own entry is
					// the one kept.
					if (tagName.equalsIgnoreCase(Tag_Manufacturer)) {
						if (mMemberSet.containsKey(Tag_Manufacturer) == true) {
							break;
						}

						// A tag without a value attribute gives null here, and equalsIgnoreCase
						// then throws; the catch below returns false for the whole query.
						String strValue = parser.getAttributeValue(null, AttrValue);
						if (strValue.equalsIgnoreCase(Tag_Default)
								|| strValue.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
							Logger.d(TAG, "Match " + Tag_Manufacturer + "("	+ strValue + ")");
							mMemberSet.put(Tag_Manufacturer, strValue);
						}

					} else if (tagName.equalsIgnoreCase(Tag_PhoneModel)) {
						if (mMemberSet.containsKey(Tag_Manufacturer)	== false) {
							break;
						}

						if (mMemberSet.containsKey(Tag_PhoneModel) == true) {
							break;
						}

						String strValue = parser.getAttributeValue(null, AttrValue);
						if (strValue.equalsIgnoreCase(Tag_Default)
								|| strValue.equalsIgnoreCase(android.os.Build.MODEL)) {
							Logger.d(TAG, "Match "
									+ Tag_PhoneModel + "("	+ strValue + ")");
							mMemberSet.put(Tag_PhoneModel, strValue);

							// A later ContentType tag must equal this type attribute of the
							// matched model. It stays the empty string until a model matches, and
							// if the model has no type attribute, no ContentType tag can match.
							contentType =  parser.getAttributeValue(null, AttrType);
						}
					} else if (tagName.equalsIgnoreCase(Tag_ContentType)) {
						if (mMemberSet.containsKey(Tag_PhoneModel) == false) {
							break;
						}

						if (mMemberSet.containsKey(Tag_ContentType) == true) {
							break;
						}
						
						String strValue = parser.getAttributeValue(null, AttrValue);
						if (strValue.equalsIgnoreCase(contentType)) {
							Logger.d(TAG, "Match "
									+ Tag_ContentType + "("	+ strValue + ")");
							mMemberSet.put(Tag_ContentType, strValue);
						} 
					}
					else if (tagName.equalsIgnoreCase(Tag_Module)) {
						if (mMemberSet.containsKey(Tag_ContentType) == false) {
							break;
						}

						if (mMemberSet.containsKey(Tag_Module) == true) {
							break;
						}
						
						String strValue = parser.getAttributeValue(null, AttrValue);
						if (strValue.equalsIgnoreCase(Tag_Default)
								|| strValue.equalsIgnoreCase(SupportMods[mCurrentMod])) {
							Logger.d(TAG, "Match "
									+ Tag_Module + "("	+ strValue + ")");
							mMemberSet.put(Tag_Module, strValue);
							
							mAccountName = parser.getAttributeValue(null, AttrName);
							mAccountType =  parser.getAttributeValue(null, AttrType);
							
							// Setting bEndParse stops the loop without calling next, so the parser
							// stays on this Module tag.
							bResult = true;
							bEndParse = true;
							break;
						} 
					}
								
					default:
						break;
				}

				if (bEndParse != true) {
					eventType = parser.next();
				}
			}

		} catch (Exception e) {
			Logger.e(TAG, e.toString());
			e.printStackTrace();

			bResult = false;
		} finally {
			inputStream.close();

			Logger.d(TAG, "QueryValue out");
		}

		return bResult;
	}
	
	public String GetPhoneAccountName() {
		return mAccountName;
	}

	public String GetPhoneAccountType() {
		return mAccountType;
	}

	public String GetPhoneBookAccountNameTag() {
		return "account_name";
	}

	public String GetPhoneBookAccountTypeTag() {
		return "account_type";
	}

	public String GetCalendarAccountNameTag() {
		return "account_name";
	}

	public String GetCalendarAccountTypeTag() {
		android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung");
		return "account_type";
	}

	public String GetDefaultAccountNameTag() {
		return "account_name";
	}

	public String GetDefaultAccountTypeTag() {
		return "account_type";
	}

}
