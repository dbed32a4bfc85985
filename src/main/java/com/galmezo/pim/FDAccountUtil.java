/*
 * Chooses the account name and type for one data kind by scanning the PhoneAccounts.xml asset.
 * InitPhoneAccount records the asset manager and data-kind index, then QueryValue walks the XML as
 * a nested match: Manufacturer, then PhoneModel, then ContentType, then Module. Each level is
 * considered only after the level before it has matched. Matched levels are kept in mMemberSet,
 * and the Module match supplies what GetPhoneAccountName and GetPhoneAccountType return. The
 * remaining getters return fixed provider column names.
 */
package com.galmezo.pim;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Xml;

import com.quanonix.adtres.Logger;
import com.galmezo.config.Constants;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FDAccountUtil
{
	private static final String TAG = "FDAccountUtil";

	/**
	 * Copy of the XML marks, indexed by data-kind code, used to match the Module element.
	 */
	private String[] SupportMods;
	/**
	 * Stays -1 until InitPhoneAccount sets it; QueryValue indexes SupportMods with it.
	 */
	private int mCurrentMod = -1;
	
	private static final String Tag_Manufacturer	= "Manufacturer";   
	private static final String Tag_PhoneModel		= "PhoneModel";   
	private static final String Tag_Module			= "Module";  
	private static final String Tag_ContentType		= "ContentType";
	private static final String Tag_Default			= "Default";  
	
	private static final String AttrValue	= "value";
	private static final String AttrName	= "name";
	private static final String AttrType	= "type";
		
	private AssetManager mAssetManager = null;
	private String mAccountName = null;
	private String mAccountType = null;
	
	/**
	 * Records which levels have matched, keyed by element name. A level already present is not
	 * matched again, so the first matching element in document order wins.
	 */
	private HashMap<String, String> mMemberSet = new HashMap<String, String>();
	
	public FDAccountUtil(){
 		mMemberSet.clear();
 		SupportMods = new String[Constants.SUPPORT_MOD];
 		for(int i=0;i<Constants.SUPPORT_MOD;i++){ 
 			SupportMods[i] = Constants.supportedModXMLmarks[i];
 		}
 	}
	
	/**
	 * Mod must be a valid index into SupportMods (0 to 8). Any exception, including a missing
	 * asset or an out-of-range index, is logged and yields false without updating the account name
	 * and type.
	 */
	public boolean InitPhoneAccount(Context context, int Mod)
	{
		Logger.d(TAG, "InitPhoneAccount in");
		boolean bValidAccount = false;
		
		mAssetManager = context.getAssets();
		mCurrentMod = Mod;
		try {
			bValidAccount = QueryValue();
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
			e.printStackTrace();
		}
		
		Logger.d(TAG, "InitPhoneAccount out");
		return bValidAccount;
	}
	
	private boolean QueryValue() throws Exception
	{
		Logger.d(TAG, "QueryValue in");
		boolean bValidAccount = false;
		
		Logger.d(TAG, "Manufacturer: " + Build.MANUFACTURER + " | PhoneModel: " + Build.MODEL + " | Version: " + Build.VERSION.SDK_INT);

		InputStream is = mAssetManager.open(Constants.ASSETS_ACCOUNT);
		
		try{
			String sManufac = "false", sPhoneModel = "false";
			
	        XmlPullParser parser = Xml.newPullParser();
	        parser.setInput(is, "UTF-8");
	        int eventType = parser.getEventType();
	
	        boolean bHandle = false;	        
	        String sContentType = "";
	        
	        while( eventType != XmlPullParser.END_DOCUMENT ){
	        	//Handle phone content
	        	if(bHandle == false && eventType==XmlPullParser.START_TAG){
			        String tag = parser.getName();
			        if(tag.equalsIgnoreCase(Tag_Manufacturer) && !mMemberSet.containsKey(Tag_Manufacturer)){
			        	// A missing value attribute gives null, so the comparison below throws,
			        	// and the catch turns that into false.
			        	sManufac = parser.getAttributeValue(null, AttrValue); 
		    			if(sManufac.equalsIgnoreCase(Tag_Default) || sManufac.equalsIgnoreCase(Build.MANUFACTURER)){
		    				Logger.d(TAG, "Match " + Tag_Manufacturer + "(" + sManufac + ")");
		    				mMemberSet.put(Tag_Manufacturer, sManufac);
		    			}
					}else if(tag.equalsIgnoreCase(Tag_PhoneModel) && mMemberSet.containsKey(Tag_Manufacturer) && !mMemberSet.containsKey(Tag_PhoneModel)){
						sPhoneModel = parser.getAttributeValue(null, AttrValue);
						if(sPhoneModel.equalsIgnoreCase(Tag_Default) || sPhoneModel.equalsIgnoreCase(Build.MODEL)){
							Logger.d(TAG, "Match " + Tag_PhoneModel + "(" + sPhoneModel + ")");
							sContentType = parser.getAttributeValue(null, AttrType);
							mMemberSet.put(Tag_PhoneModel, sPhoneModel);
						}
					}else if(tag.equalsIgnoreCase(Tag_ContentType) && mMemberSet.containsKey(Tag_PhoneModel) && !mMemberSet.containsKey(Tag_ContentType)){ 
						String temp = parser.getAttributeValue(null, AttrValue);
						if(temp.equalsIgnoreCase(sContentType)){										
							Logger.d(TAG, "Match " + Tag_ContentType + "(" + temp + ")");
							mMemberSet.put(Tag_ContentType, temp);
						}
					} else if(tag.equalsIgnoreCase(Tag_Module) && mMemberSet.containsKey(Tag_ContentType) && !mMemberSet.containsKey(Tag_Module)){ 
						String temp = parser.getAttributeValue(null, AttrValue);
						if(temp.equalsIgnoreCase(Tag_Default) || temp.equalsIgnoreCase(SupportMods[mCurrentMod])){
							Logger.d(TAG, "Match " + Tag_Module + "(" + temp + ")");
							mMemberSet.put(Tag_Module, temp);
							bHandle = true;
							bValidAccount = true;
							// Name and type come from the matched Module element's own attributes.
							mAccountName = parser.getAttributeValue(null, AttrName);
							mAccountType = parser.getAttributeValue(null, AttrType);
						}
					}
		        } 
	        	
	        	// Forcing END_DOCUMENT ends the loop right after the Module match without reading
	        	// further.
	        	if (bHandle == true) {
		  			eventType = XmlPullParser.END_DOCUMENT;
	        	} else {
		 			eventType = parser.next();   
	        	}	        	
	        }//end while         
	    }catch (Exception e) {
			Logger.e(TAG, e.toString());
			e.printStackTrace();
			bValidAccount = false;
		}finally{
			// The stream is closed after a successful scan and after a parse failure alike.
			is.close();	
		}
		
		Logger.d(TAG, "QueryValue out");
		return bValidAccount;
	}
		
	public String GetPhoneAccountName() {
		return mAccountName;
	}
	
	public String GetPhoneAccountType() {
		return mAccountType;
	}		
	
	/**
	 * Every column-name getter here returns the same "account_name" or "account_type" text; the
	 * calendar type getter returns the same text on every manufacturer.
	 */
	public String GetPhoneBookAccountNameTag()
	{
		return "account_name";
	}
	
	public String GetPhoneBookAccountTypeTag() 
	{
		return "account_type";
	}
	
	public String GetCalendarAccountNameTag()
	{
		return "account_name";
	}
	
	public String GetCalendarAccountTypeTag() 
	{
		String sName = "account_type";
		
		if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
		}
		
		return sName;
	}
	
	public String GetDefaultAccountNameTag() 
	{
		return "account_name";
	}
	
	public String GetDefaultAccountTypeTag() 
	{
		return "account_type";
	}	
}
