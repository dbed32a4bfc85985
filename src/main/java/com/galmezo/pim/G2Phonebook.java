package com.galmezo.pim;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.format.Time;
import android.util.Base64;

import com.quanonix.adtres.Logger;
import com.galmezo.pim.read.FDPhoneBookRead;
import com.galmezo.publicobj.Field;
import com.galmezo.publicobj.Item;
import com.galmezo.publicobj.ItemSerializable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class G2Phonebook extends CPim{
	private static int MAX_APPLYBATCH = 600;
	private Resources sysRes = null;
	private FieldIDResTB fldIDTB = null;
	private final String TAG = "G2Phonebook";
	private ArrayList<String> m_disMatchArr= new ArrayList<String>();
	private int iWriteSizeCount=0;
	private int iOrder = 0;
	private ContentProviderOperation.Builder orgBuilder = null;
	private String sGroup="";

	private ArrayList<String> mGroups=new ArrayList<String>();
	private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	SharedPreferences sharedpreferences;
	private FDPhoneBookRead rdContact = null;
	private String queryCondition = null;
	private boolean isBigResolution = false ;
	
	public G2Phonebook getInstance(Context anActivity) {
		if (m_pim != null)
			return (G2Phonebook)m_pim;
		else
		{
			m_pim = new G2Phonebook(anActivity);
			return (G2Phonebook)m_pim;
		}
	}

	
	public G2Phonebook(Context anActivity) {
		super(anActivity);
		int width1 ;
		sharedpreferences = anActivity.getApplicationContext().getSharedPreferences("resolution", Context.MODE_PRIVATE);
		width1 = sharedpreferences.getInt("screenWidth", 0); 
		Logger.e("####", "screenWidth = "+width1);
		if(width1>700){
			isBigResolution = true ;
		}
		
		this.sysRes= anActivity.getResources();
		this.fldIDTB = FieldIDResTB.getInstance();
		iWriteSizeCount = 0;
		operations.clear();
		queryCondition = mAccountUtil.GetPhoneBookAccountTypeTag() +" is null and deleted = 0";
		if(true != mAccountUtil.InitPhoneAccount(anActivity,0))
		{
			Logger.e(TAG,"Init phone account failed!");
			return;
		}
		else
		{
			sAccountName = mAccountUtil.GetPhoneAccountName();
			sAccountType = mAccountUtil.GetPhoneAccountType();
			if(!sAccountType.equalsIgnoreCase("native")) {
				queryCondition = mAccountUtil.GetPhoneBookAccountTypeTag() + " = '" + mAccountUtil.GetPhoneAccountType() +"' and deleted = 0";
			}
		}
		
		Logger.d(TAG, queryCondition);
	}
	
	@Override
	public int DeleteAll() {
		int iRet = 0;
		try{
			this.cr.delete(ContactsContract.RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME
                    +" is null", null);
		}catch(Exception e){
			Logger.e(TAG, "DeleteAllContacts exception !", e);
			iRet = 1;
		}
		return iRet;
	}

	@Override
	public int getCounts() {
		Uri contacts = ContactsContract.Contacts.CONTENT_URI; 
	    Cursor managedCursor = null;
	    int iCount = 0;
	    try { 
	        managedCursor = this.cr.query(contacts, null, null, null, null);
	        iCount = managedCursor.getCount();
	        if (managedCursor != null) {
				managedCursor.close();
			}
	    }catch (Exception e) { 
	    	Logger.e(TAG, "InquireContactNumbers Exception." , e);
	    	if (managedCursor != null && !managedCursor.isClosed()) {
	    		managedCursor.close();
			}
	    }
	    Logger.d("[phonebook query]", String.format("phonebook count:%d", iCount));
	    return iCount;	
	}
	
	@Override
	public int getPhoneMemCounts() {
		Uri contacts = RawContacts.CONTENT_URI; 
	    Cursor managedCursor = null;
	    int iCount = 0;
	    try { 
	        managedCursor = this.cr.query(contacts, null, queryCondition, null, null);
	        iCount = managedCursor.getCount();
	        if (managedCursor != null) {
				managedCursor.close();
			}
	    }catch (Exception e) { 
	    	Logger.e(TAG, "InquireContactNumbers Exception." , e);
	    	if (managedCursor != null && !managedCursor.isClosed()) {
	    		managedCursor.close();
			}
	    }
	    Logger.d("[phonebook query]", String.format("phonebook count in phonememory:%d", iCount));
	    return iCount;
	}
	

	int WriteData(int newCount){
		// 20019: write error
		int iret = 20019;
		try {
			int counts = operations.size();
			int iResult = 0;
			if(counts > 0){
				Logger.d(TAG, "start applyBatch--"+System.currentTimeMillis());
			
				ContentProviderResult[] rs = cr.applyBatch(ContactsContract.AUTHORITY, operations);
				
				Logger.d(TAG, "end applyBatch--"+System.currentTimeMillis());
				if (rs == null || 0 == rs.length){
					Logger.w(TAG, "Insert Datas failed!");
					iResult = 20019;
				}else{
					iResult = 0;
				}
				for (ContentProviderResult r : rs) {
					WrittenUri.add(r.uri);
				}
			}
			iWriteSizeCount = newCount;
			iret = iResult;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "WriteData,Exception");
		}
		operations.clear();
		return iret;
	}
	
	@Override
	public  int addnewItem(Item item, boolean bIsFinish){
		int iRet = 0;
		boolean bFinish = bIsFinish;
		ContentValues values;
		Logger.d(TAG, "BEGIN TO ADD AN NEW CONTACTS!");
		
		// items read from an Android device carry their data as JSON
		if(item!=null && item.m_objFieldArray.containsKey(10000)){
			return addNewItemFromAndroid(item, bIsFinish);
		}
		
		values = new ContentValues();
		if(item != null){
			int counts = item.GetFieldCount();
			int newCount =(counts+2)*2; 
			iWriteSizeCount += newCount;
			if(iWriteSizeCount > MAX_APPLYBATCH){
				if(WriteData(newCount) == 20019){
					return 20019;
				}
			}
 		}
		
		orgBuilder = null;
		ArrayList<Field> mOrganization = new ArrayList<Field>();
		ArrayList<Field> mJobTitle = new ArrayList<Field>();
		try{
			String sNotes = "";
			if(item!=null)
			{
				if(item.m_objFieldArray.containsKey(9006))
				{
					return 20004;
				}
				m_disMatchArr.clear();
				Logger.d(TAG, "have item data");
				boolean bHasFirstName = item.m_objFieldArray.containsKey(1);
				boolean bHasLastName = item.m_objFieldArray.containsKey(2);
				putRawContact(operations);
				Enumeration<Integer> keys = item.m_objFieldArray.keys();
				boolean bRet = true;
				while(iRet == 0 && keys.hasMoreElements()) {
					Integer key = keys.nextElement();
					ArrayList<Field> fieldsPtr = item.m_objFieldArray.get(key);
					int fieldCount =  fieldsPtr.size();
					for(int i= 0 ; i < fieldCount; i++){
						fieldsPtr.get(i).m_strBuffer = fieldsPtr.get(i).m_strBuffer.replaceAll("\u0000", "");
					}
					if(key.intValue() < 99){//deal Contact Nams
						bRet = putNameValues(fieldsPtr, bHasFirstName, bHasLastName, values);
					}else if(key.intValue() > 99 && key.intValue() <= 999){//Contact Phone Number
						bRet = putPhoneNumbersArray(fieldsPtr, operations);
					}else if(key.intValue() > 999 && key.intValue() <= 1499){//Contact Emails
						bRet = putPhoneEmailsArray(fieldsPtr, operations);
					}else if(key.intValue() > 1499 && key.intValue() <= 1999){//URLS
						bRet = putPhoneWebsitesArray(fieldsPtr, operations);
					}else if(key.intValue() > 1999 && key.intValue() <= 2999){//Contact Address
						int iCounts = fieldsPtr.size();
						for(int ii = 0; ii < iCounts; ii++)
						{
							String sDisStr = SetAddToStringBuf(fieldsPtr.get(ii));
							if(sDisStr.length() > 0)
							{
								m_disMatchArr.add(sDisStr);
							}
						}
					}else if( key.intValue() == 4005 ){//NICKNAME
						bRet = putPhoneNickNameArray(fieldsPtr, operations);
					}else if( key.intValue() >= 4023 && key.intValue() <= 4030){
						bRet = putPhoneIMsArray(fieldsPtr, operations);
					}else if( key.intValue() >= 4031 && key.intValue() <= 4033){//ORGANIZATION
						mOrganization.addAll(fieldsPtr);
					}else if( key.intValue() == 4015){//JOBTITLE
						mJobTitle.addAll(fieldsPtr);
					}else if( key.intValue() == 3002){//NOTE
						int iCounts = fieldsPtr.size();
						for(int ii = 0; ii < iCounts; ii++){
							Field fl = fieldsPtr.get(ii);
							if(fl != null){
								sNotes += fl.m_strBuffer;
							}
						}
					}else if(key.intValue() == 5103){//PHOTO
						Field fl = fieldsPtr.get(0);
						if(fl != null){
							String photoData = fl.m_strBuffer;
							if( photoData != null && photoData.length() > 0 ){
								String photoDataStr = ItemSerializable.ReverseSerializePhoto(context, photoData);
								if( (photoDataStr.length() > 10) && isBigResolution){
									iWriteSizeCount += 90; 
								}
								putPhotoData(photoDataStr,operations);
								ItemSerializable.removeSerializedFile(context, photoData);
							}
						}
					}else if(key.intValue() >= 5100 && key.intValue() <= 5102){//Contact Address
						bRet = putPhoneAddressesArray(fieldsPtr,operations);
					}else if( key.intValue() == 4003 ||
							key.intValue() == 4019){//Contact Event
						bRet = putPhoneEventArray(fieldsPtr,operations);
					}else if(key.intValue() == 9004){
						// ignored
					}else{
						int iCounts = fieldsPtr.size();
						for(int ii = 0; ii < iCounts; ii++){
							String sDisStr = SetAddToStringBuf(fieldsPtr.get(ii));
							if(sDisStr.length() > 0){
								m_disMatchArr.add(sDisStr);
							}
						}
					}
					if(!bRet){
						iRet = 20019;
						break;
					}
				}
				if(iRet == 0){
					// fields without a matching column are appended to the note
					if(m_disMatchArr != null && m_disMatchArr.size() > 0){
						if(sNotes.length() > 0){
							sNotes += "\n";
						}
						int iCounts = m_disMatchArr.size();
						for(int ii = 0; ii < iCounts; ii++){
							if(ii == iCounts - 1){
								sNotes += m_disMatchArr.get(ii);
							}else{
								sNotes += m_disMatchArr.get(ii) + "\n";
							}
						}
						m_disMatchArr.clear();
						iRet = 20034;
					}
					if(sNotes != null && sNotes.length() != 0
							&& !putPhoneNotesArray(sNotes.replace("\r\n", "\n"), operations)){
						iRet = 20019;
					}
				}
			}
			if(iRet == 0 || iRet == 20034){
				AddOrganization(mOrganization, mJobTitle,operations);
				if(item!= null){
					if(values.size() == 0){
						values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
						values.put(StructuredName.GIVEN_NAME, "");
					}
					operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(Data.RAW_CONTACT_ID, iOrder)
							.withValues(values).build());
				}else{
					bFinish = true;
				}
				
				if(iWriteSizeCount >= MAX_APPLYBATCH || bFinish){
					if(WriteData(0) == 20019){
						return 20019;
					}
				}
			}
			
			values.clear();

		}catch(Exception E){
			Logger.e(TAG, E.getMessage());
			operations.clear();
			E.printStackTrace();
			iRet = 20019;
		}
		
		Logger.d(TAG, "END ADD AN NEW CONTACTS!");
		return iRet;
	}
	
	private boolean putNameValues(ArrayList<Field> mFieldArr, boolean bHasFirstName, boolean bHasLastName,ContentValues values){
		boolean bRet = true;
		int iFieldArrayCounts = mFieldArr.size();
		for(int i= 0 ; i < iFieldArrayCounts; i++ ){
			Field fld = mFieldArr.get(i);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			switch(fld.m_nID){
				case 1:
					values.put(StructuredName.GIVEN_NAME, fld.m_strBuffer.replace("\r\n", "\n"));
					break;
				case 2:
					values.put(StructuredName.FAMILY_NAME, fld.m_strBuffer.replace("\r\n", "\n"));
					break;
				case 3:
					values.put(StructuredName.MIDDLE_NAME, fld.m_strBuffer.replace("\r\n", "\n"));
					break;
				case 5:
					// only used when neither first nor last name is present
					if(!bHasFirstName && !bHasLastName){
						values.put(StructuredName.GIVEN_NAME, fld.m_strBuffer.replace("\r\n", "\n"));
					}
					break;	    			
			}
		}
		return bRet;
	}
	
	private boolean putPhoneNumbersArray(ArrayList<Field> mFieldArr,ArrayList<ContentProviderOperation> operations){
		boolean bRet = true;
		try{
			ContentProviderOperation.Builder builder;
			int iFieldArrayCounts = mFieldArr.size();
			for(int i= 0 ; i < iFieldArrayCounts; i++ ){
				Field fld = mFieldArr.get(i);
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				builder.withValue(Phone.NUMBER, fld.m_strBuffer.replace("\r\n", "\n"));

				// map the field id to the phone type
				switch(fld.m_nID){
					case 131:
						builder.withValue(Phone.TYPE, Phone.TYPE_WORK_PAGER);
						break;
					case 132:
						builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
						break;
					case 100:
						builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
						break;
					case 101:
					case 122:
						builder.withValue(Phone.TYPE, Phone.TYPE_WORK_MOBILE);
						break;
					case 102:
					case 103:
					case 123:
						builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
						break;
					case 104:
					case 105:
					case 124:
						builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
						break;
					case 106:
						builder.withValue(Phone.TYPE, Phone.TYPE_PAGER);
						break;
					case 107:
						builder.withValue(Phone.TYPE, Phone.TYPE_WORK_PAGER);
						break;
					case 108:
					case 109:
						builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
						break;
					case 110:
						builder.withValue(Phone.TYPE, Phone.TYPE_OTHER_FAX);
						break;
					case 111:
						builder.withValue(Phone.TYPE, Phone.TYPE_FAX_HOME);
						break;
					case 112:
						builder.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
						break;
					case 113:
						builder.withValue(Phone.TYPE, Phone.TYPE_CALLBACK);
						break;
					case 114:
						builder.withValue(Phone.TYPE, Phone.TYPE_CAR);
						break;
					case 115:
						builder.withValue(Phone.TYPE, Phone.TYPE_ISDN);
						break;
					case 116:
						builder.withValue(Phone.TYPE, Phone.TYPE_COMPANY_MAIN);
						break;
					case 117:
						builder.withValue(Phone.TYPE, Phone.TYPE_ASSISTANT);
						break;
					case 118:
						builder.withValue(Phone.TYPE, Phone.TYPE_MAIN);
						break;
					case 119:
						builder.withValue(Phone.TYPE, Phone.TYPE_RADIO);
						break;
					case 120:
						builder.withValue(Phone.TYPE, Phone.TYPE_TELEX);
						break;
					case 121:
						builder.withValue(Phone.TYPE, Phone.TYPE_TTY_TDD);
						break;
					default:
						builder.withValue(Phone.TYPE, 0);
						builder.withValue(Phone.LABEL, sysRes.getString(fldIDTB.GetResID(fld.m_nID).intValue()));
						break;    				
				}	
				operations.add(builder.build());
			}
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	
	private boolean putPhoneEmailsArray(ArrayList<Field> mFieldArr,ArrayList<ContentProviderOperation> operations){
		boolean bRet = true;
		try{
			int iFieldArrayCounts = mFieldArr.size();
			for(int i= 0 ; i < iFieldArrayCounts; i++ ){
				Field fld = mFieldArr.get(i);
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
				builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fld.m_strBuffer.replace("\r\n", "\n"));

				switch(fld.m_nID){
					case 1001:
			    		builder.withValue(Email.TYPE, Email.TYPE_HOME);
						break;
					case 1002:
			    		builder.withValue(Email.TYPE, Email.TYPE_WORK);
						break;
					default:
			    		builder.withValue(Email.TYPE, Email.TYPE_OTHER);
						break;    			
				}	    	
				operations.add(builder.build());
			}
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}	
		return bRet;
	}
	
	private boolean putPhoneWebsitesArray(ArrayList<Field> mFieldArr,ArrayList<ContentProviderOperation> operations){
		boolean bRet = true;
		try{
			int iFieldArrayCounts = mFieldArr.size();
			for(int i= 0 ; i < iFieldArrayCounts; i++ ){
				Field fld = mFieldArr.get(i);
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
				builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fld.m_strBuffer.replace("\r\n", "\n"));

				switch(fld.m_nID){
					case 1500:
						builder.withValue(Website.TYPE, Website.TYPE_HOME);
						break;
					case 1501:
						builder.withValue(Website.TYPE, Website.TYPE_WORK);
						break;
					default:
						builder.withValue(Website.TYPE, Website.TYPE_OTHER);
						break;   		
				}	    	
				operations.add(builder.build());
			}
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}
		return bRet;    	
	}
	
	private boolean putPhoneIMsArray(ArrayList<Field> mFieldArr,ArrayList<ContentProviderOperation> operations){
		boolean bRet = true;
		try{
			int iFieldArrayCounts = mFieldArr.size();
			for(int i= 0 ; i < iFieldArrayCounts; i++ ){
				Field fld = mFieldArr.get(i);
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
				builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fld.m_strBuffer.replace("\r\n", "\n"));
				builder.withValue(Im.TYPE, Im.TYPE_OTHER);
				switch(fld.m_nID){
					case 4023:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_AIM);
						break;
					case 4024:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_MSN);
						break;
					case 4025:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_YAHOO);
						break;
					case 4026:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_SKYPE);
						break;
					case 4027:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_QQ);
						break;
					case 4028:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_GOOGLE_TALK);
						break;					
					case 4029:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_ICQ);
						break;
					case 4030:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_JABBER);
						break;   
					default:
						builder.withValue(Phone.TYPE, 0);
						builder.withValue(Phone.LABEL, sysRes.getString(fldIDTB.GetResID(fld.m_nID).intValue()));
						break;     			
				}	    	
				operations.add(builder.build());		    	
			}
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}
		return bRet;    	
	}
	
	private boolean AddOrganization(ArrayList<Field> orgArr,ArrayList<Field> posArr,ArrayList<ContentProviderOperation> operations){
		boolean bRet = true;
		try{
			Field orgField = null;
			Field posField = null;
			int fieldCount = 0;
			while((fieldCount < orgArr.size()) || (fieldCount < posArr.size()) ){
				ContentProviderOperation.Builder builder = 
					ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
				builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE); 
				builder.withValue(Organization.TYPE, Organization.TYPE_WORK);//写工作单位的类型字段为工作
				if(fieldCount < orgArr.size()){
					orgField = orgArr.get(fieldCount);
				}else{
					orgField = null;
				}
				putPhoneOrganization(orgField, builder);
				if(fieldCount < posArr.size()){
					posField = posArr.get(fieldCount);
				}else{
					posField = null;
				}
				putPhoneOrganizationJobTitle(posField, builder);
				operations.add(builder.build());
				fieldCount++;
			}
		}catch(Exception E){
			
		}
		return true;
	}
	
	private boolean putPhoneOrganization(Field fld, ContentProviderOperation.Builder orgBuilder){
		boolean bRet = true;
		if(fld == null)
			return true;
		try{
			orgBuilder.withValue(Organization.COMPANY, fld.m_strBuffer.replace("\r\n", "\n"));
			if(fld.m_property.size() > 0){
				Field fieldDuty = fld.m_property.get(0);
				if( 4002 == fieldDuty.GetID().intValue() ){
					fieldDuty.m_strBuffer = fieldDuty.m_strBuffer.replaceAll("\u0000", "");
					orgBuilder.withValue(Organization.DEPARTMENT, fieldDuty.m_strBuffer.replace("\r\n", "\n"));
				}
				
			}
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	
	private boolean putPhoneOrganizationJobTitle(Field fld, ContentProviderOperation.Builder orgBuilder){
		boolean bRet = true;
		if(fld == null)
			return true;
		try{
			orgBuilder.withValue(Organization.TITLE, fld.m_strBuffer.replace("\r\n", "\n"));
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}	
		return bRet;
	}


	private boolean putPhoneOrganizationArray(ArrayList<Field> mFieldArr,ArrayList<ContentProviderOperation> operations){
		boolean bRet = true;
		try{
			int iFieldArrayCounts = mFieldArr.size();
			for(int i= 0 ; i < iFieldArrayCounts; i++ ){
				Field fld = mFieldArr.get(i);
				if(orgBuilder == null){
					orgBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					orgBuilder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					orgBuilder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
					orgBuilder.withValue(Organization.TYPE, Organization.TYPE_WORK);
				}
				orgBuilder.withValue(Organization.COMPANY, fld.m_strBuffer.replace("\r\n", "\n"));
				if(fld.m_property.size() > 0){
					Field fieldDuty = fld.m_property.get(0);
					if( 4002 == fieldDuty.GetID().intValue() ){
						fieldDuty.m_strBuffer = fieldDuty.m_strBuffer.replaceAll("\u0000", "");
						orgBuilder.withValue(Organization.DEPARTMENT, fieldDuty.m_strBuffer.replace("\r\n", "\n"));
					}
					
				}
			}
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	
	private boolean putPhoneOrganizationJobTitleArray(ArrayList<Field> mFieldArr,ArrayList<ContentProviderOperation> operations){
		boolean bRet = true;
		try{
			int iFieldArrayCounts = mFieldArr.size();
			for(int i= 0 ; i < iFieldArrayCounts; i++ ){
				Field fld = mFieldArr.get(i);
				if(orgBuilder == null){
					orgBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					orgBuilder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					orgBuilder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
					orgBuilder.withValue(Organization.TYPE, Organization.TYPE_WORK);
				}
				orgBuilder.withValue(Organization.TITLE, fld.m_strBuffer.replace("\r\n", "\n"));
			}
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}	
		return bRet;
	}
	
	private boolean putPhoneNickNameArray(ArrayList<Field> mFieldArr,ArrayList<ContentProviderOperation> operations){
		// nicknames are kept in the note
		boolean bRet = true;
		try{
			int iFieldArrayCounts = mFieldArr.size();
			for(int i= 0 ; i < iFieldArrayCounts; i++ ){
				String sDisStr = SetAddToStringBuf(mFieldArr.get(i));
				if(sDisStr.length() > 0){
					m_disMatchArr.add(sDisStr);
				}
			}
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}
		return bRet;    	
	}
	
	private boolean putPhoneEventArray(ArrayList<Field> mFieldArr,ArrayList<ContentProviderOperation> operations){

		boolean bRet = true;
		try{
			int iFieldArrayCounts = mFieldArr.size();
			for(int i= 0 ; i < iFieldArrayCounts; i++ ){
				Field fld = mFieldArr.get(i);
				if(fld.m_strBuffer == null || fld.m_strBuffer.length() <= 0){
					continue;
				}
				String sTmp = fld.m_strBuffer;
				sTmp = sTmp.replace("-", "");
				sTmp = sTmp.replace(":", "");
				Time time = String2Time(sTmp,null);
				if(time == null){
					continue;
				}
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
				builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
				builder.withValue(Event.START_DATE, time.format3339(true));
				switch(fld.m_nID){
					case 4003:
						builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
						break;
					case 4019:
						builder.withValue(Event.TYPE, Event.TYPE_ANNIVERSARY);
						break;
					default:
						builder.withValue(Event.TYPE, Event.TYPE_OTHER);
						break;		    			
				}
				operations.add(builder.build());
			}
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}	    	
		return bRet;
	}
	
	private boolean putPhotoData(String photoData, ArrayList<ContentProviderOperation> operations){
		boolean bRet = true;
		try{
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			
			values.put(Data.IS_SUPER_PRIMARY, 1);
			
			byte[] photoDatalTmp = Base64.decode(photoData, Base64.DEFAULT);
			if(isBigResolution){
				// crop to a square and scale it to 720x720
				Bitmap bitmap= BitmapFactory.decodeByteArray(photoDatalTmp, 0, photoDatalTmp.length);
				int width=bitmap.getWidth();
				int height=bitmap.getHeight();
				float scale = (float)width/(float) height;
			
				Matrix matrix=new Matrix();
				Bitmap newbitmap=null;
				if(scale == 1){
					matrix.postScale( (float) 720/width, (float) 720/height);
					newbitmap=Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				}else if(scale > 1){
					matrix.postScale( (float) 720/height, (float) 720/height);
					newbitmap=Bitmap.createBitmap(bitmap, (width-height)/2, 0, height, height, matrix, true);				
				}else if(scale < 1){
					matrix.postScale( (float) 720/width, (float) 720/width);
					newbitmap=Bitmap.createBitmap(bitmap, 0, (height-width)/2, width, width, matrix, true);
				}
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				newbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				baos.flush();
				baos.close();
				photoDatalTmp=baos.toByteArray();
				
			}
			
			values.put(Photo.PHOTO, photoDatalTmp);
			
			builder.withValues(values);
			operations.add(builder.build());
			
		}catch(Exception e){
			bRet = false;
			Logger.e(TAG, "Write Photo Data Failed !", e);
		}
		return bRet;		
	}
	
	private boolean putPhoneNotesArray(String ptrNotes,ArrayList<ContentProviderOperation> operations){
		boolean bRet = true;
		try{
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
			builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
			builder.withValue(Note.NOTE, ptrNotes);
			operations.add(builder.build());
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			bRet = false;
		}	
		return bRet;
		
	}
	
	private String SetAddToStringBuf(Field aField){
		String sTypeDescri = null;
		String sFieldValue = null;
		Integer resId = fldIDTB.GetResID(aField.m_nID);
		StringBuffer m_AddtionalInfoStrBuf = new StringBuffer("");
		sTypeDescri = resId != null? 
				sysRes.getString(resId.intValue() ):null;
		if(sTypeDescri != null && sTypeDescri.length() != 0){
			if(aField.m_strBuffer.length() > 0){
				sFieldValue = aField.m_strBuffer.replace("\r\n", "\n");
				m_AddtionalInfoStrBuf.append(sTypeDescri);
				m_AddtionalInfoStrBuf.append(" : ");
				m_AddtionalInfoStrBuf.append(sFieldValue);
			}
		}
		return new String(m_AddtionalInfoStrBuf);
	}
	
	private boolean putPhoneAddressesArray(ArrayList<Field> mFieldArr,ArrayList<ContentProviderOperation> operations){
		try{
			int iFieldArrayCounts = mFieldArr.size();
			for(int i= 0 ; i < iFieldArrayCounts; i++ ){
	            Field fld = mFieldArr.get(i);
	            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	            builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
	            builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
	            if(fld.m_nID.intValue() == 5100){
	                builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
	            }else if (fld.m_nID.intValue() == 5101){
	                builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
	            }else if(fld.m_nID.intValue() == 5102){
	                builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER);
	            }else{
	            	return false;
	            }
	            
	            // only the first value of each part gets its own column
	            int iStreetIndex=0;
	            int iCityIndex=0;
	            int iRegionIndex=0;
	            int iZipIndex=0;
	            int iCountryIndex=0;
	            
	            // the remaining parts are collected for the note
				StringBuffer bufOther=new StringBuffer();
	            for(int ii = 0; ii < fld.m_property.size(); ii++){
	            	Field fldAddrElem =fld.m_property.get(ii);
	            	String sDisStr = null;
	                switch(fldAddrElem.m_nID){
		                case 2002:
		                case 2010:
		                case 2032:
		                	if(iStreetIndex == 0){
		                		builder.withValue(StructuredPostal.STREET, fldAddrElem.m_strBuffer.replace("\r\n", "\n"));
		                		iStreetIndex = 1;
		                	}else{
		                		sDisStr = SetAddToStringBuf(fldAddrElem);
		                	}
		                	break;
		                case 2004:
		                case 2012:
		                case 2034:
		                	if(iCityIndex == 0){
		                		builder.withValue(StructuredPostal.CITY, fldAddrElem.m_strBuffer.replace("\r\n", "\n"));
		                		iCityIndex = 1;
		                	}else{
		                		sDisStr = SetAddToStringBuf(fldAddrElem);
		                	}
		                	break;
		                case 2005:
		                case 2007:
		                case 2013:
		                case 2015:
		                case 2035:
		                case 2037:
		                	if(iRegionIndex == 0){
		                		builder.withValue(StructuredPostal.REGION, fldAddrElem.m_strBuffer.replace("\r\n", "\n"));
		                		iRegionIndex = 1;
		                	}else{
		                		sDisStr = SetAddToStringBuf(fldAddrElem);
		                	}
		                	break;
		                case 2006:
		                case 2014:
		                case 2036:
		                	if(iZipIndex == 0){
		                		builder.withValue(StructuredPostal.POSTCODE, fldAddrElem.m_strBuffer.replace("\r\n", "\n"));
		                		iZipIndex = 1;
		                	}else{
		                		sDisStr = SetAddToStringBuf(fldAddrElem);
		                	}
		                	break;
		                case 2008:
		                case 2016:
		                case 2038:
		                	if(iCountryIndex == 0){
		                		builder.withValue(StructuredPostal.COUNTRY, fldAddrElem.m_strBuffer.replace("\r\n", "\n"));
		                		iCountryIndex = 1;
		                	}else{
		                		sDisStr = SetAddToStringBuf(fldAddrElem);
		                	}
		                	break;
		                case 2003:
		                case 2011:
		                case 2020:
		                case 2022:
		                case 2031:
		                case 2033:
		                case 2019:
		                case 2021:
		                case 2030:
		                default:
		                	sDisStr = SetAddToStringBuf(fldAddrElem);
		                	break;
	                }//end switch
	                if(sDisStr!=null && sDisStr.length()>0){
	                	bufOther.append(sDisStr);
	                	bufOther.append("\n");
	                }
	            }//end for

	            if(bufOther.length() > 0){
		            String sDis = this.sysRes.getString(this.fldIDTB.GetResID(fld.m_nID).intValue());//注: 把此地址的类型加到最前面
		            sDis += "\n";
		            String sTmpStr=null;  
		            
		            sTmpStr = bufOther.substring(0, bufOther.length() - 1).toString();
		            sDis += sTmpStr;
					Logger.d(TAG,sDis);
					this.m_disMatchArr.add(sDis);
	            }
	            operations.add(builder.build());
			}
		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
			return  false;
		}
		return true;
	}
	
	private void putGroupContact(ArrayList<ContentProviderOperation> operations)
	{
		if(sGroup == null || sGroup.length()==0){
			return;
		}
		try{
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
			builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			builder.withValue(GroupMembership.GROUP_ROW_ID, sGroup);
			operations.add(builder.build());

		}catch(Exception E){
			Logger.e(TAG,E.getMessage());
			E.printStackTrace();
		}
	}
	
	private boolean putRawContact(ArrayList<ContentProviderOperation> operations){
		try{
			boolean bRet = false;
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.DISPLAY_NAME_PRIMARY, "");
			
			if(sAccountType.length() > 0)
			{
				if(!sAccountType.equalsIgnoreCase("native"))
				{
					builder.withValue(RawContacts.ACCOUNT_TYPE, sAccountType)
					.withValue(RawContacts.ACCOUNT_NAME, sAccountName);
				}
			}
			
			
			iOrder = operations.size();
			
			operations.add(builder.build());
			
			bRet = true;		
					
			return bRet;
			
		}catch(Exception e)
		{
			Logger.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	protected Time String2Time(String sTime, String strTimeZone) {
		Time m_result = new Time(Time.TIMEZONE_UTC);
		if(strTimeZone != null){
			m_result.clear(strTimeZone);
		}else{
			TimeZone tz = TimeZone.getDefault();
			String sTZ = tz.getDisplayName();
			m_result.clear(sTZ);
		}
		boolean bIsTimeInMillseconds = false; 
		String regex = "\\d{9,}";   
	    Pattern pattern = Pattern.compile(regex);   
	    Matcher matcher = pattern.matcher(sTime);
	    bIsTimeInMillseconds = matcher.find();
	    if(bIsTimeInMillseconds){
	    	long lTime = Long.parseLong(sTime);
	    	m_result.set(lTime);
	    	return m_result;
	    }
		int iYear = 0;
		int iMonthDay = 0;
		int iMonthDay1 = 0;
		int iMonthDay2 = 0;
		int iMonth = 0;
		int iHour = 0;
		int iMinute = 0;
		int iSecond = 0;
		
		try {
			iYear = Integer.valueOf(sTime.substring(0, 4));
			iMonthDay1 = Integer.valueOf(sTime.substring(4, 6));
			iMonthDay2 = Integer.valueOf(sTime.substring(6, 8));
			
			if(sTime.length()  > 8){//存在时间域
				iHour = Integer.valueOf(sTime.substring(9, 11));
				iMinute = Integer.valueOf(sTime.substring(11, 13));
				iSecond = Integer.valueOf(sTime.substring(13, 15));
			}
 			iMonth = iMonthDay1 - 1;
 			iMonthDay = iMonthDay2;
			m_result.set(iSecond, iMinute, iHour, iMonthDay, iMonth, iYear);
			
		} catch (Exception e) {
			Logger.e("CPIM", "parse starttime exception", e);
			return null;
		}

		return m_result;
	}
	
	
	@Override
	public void SetAccount(String a_sAccountType, String a_sAccountName)
	{
		if(a_sAccountType.equalsIgnoreCase("native"))
			return;
		String groupProjection[] = null;
		String groupSelection = null;
		String groupProjectionNames[] = {
				ContactsContract.Groups._ID,
				ContactsContract.Groups.ACCOUNT_NAME,
				ContactsContract.Groups.ACCOUNT_TYPE
			};
			
		groupProjection = new String[groupProjectionNames.length];
		for (int i = 0; i < groupProjectionNames.length; i++) {
			groupProjection[i] = groupProjectionNames[i];
        }
		
		groupSelection = "account_name=? and account_type = ?";
		
		Cursor groupsCursor = null;
		
		try{
			groupsCursor = cr.query(ContactsContract.Groups.CONTENT_URI, groupProjection, groupSelection,
			        new String[] {a_sAccountName, a_sAccountType}, null);

			Logger.d(TAG, "Listing Selected Group ship Only");
			if ((groupsCursor != null) && (groupsCursor.moveToFirst())) {
				sGroup = groupsCursor.getString(
	                    groupsCursor.getColumnIndex(ContactsContract.Groups._ID));
				groupsCursor.close();
			}
			else
			{
				Logger.d(TAG, "No Accounts");
			}
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		super.SetAccount(a_sAccountType, a_sAccountName);
	}
	
	public int getFieldCount(String jsonStr)
	{
		int totalFieldCount = 0;
		try {
			JSONObject androidContactJSON = new JSONObject(jsonStr);
			totalFieldCount = androidContactJSON.length();
			if(androidContactJSON.has("number")){ 
				JSONArray array = androidContactJSON.getJSONArray("number");
				totalFieldCount += array.length();
			}
			if(androidContactJSON.has("email")){
				JSONArray array = androidContactJSON.getJSONArray("email");
				totalFieldCount += array.length();
			}
			if(androidContactJSON.has("website")){
				JSONArray array = androidContactJSON.getJSONArray("website");
				totalFieldCount += array.length();
			}
			if(androidContactJSON.has("im")){
				JSONArray array = androidContactJSON.getJSONArray("im");
				totalFieldCount += array.length();
			}
			if(androidContactJSON.has("structuredpostal")){
				JSONArray array = androidContactJSON.getJSONArray("structuredpostal");
				totalFieldCount += array.length();
			}
			if(androidContactJSON.has("organization")){
				JSONArray array = androidContactJSON.getJSONArray("organization");
				totalFieldCount += array.length();
			}
			if(androidContactJSON.has("sipaddress")){
				JSONArray array = androidContactJSON.getJSONArray("sipaddress");
				totalFieldCount += array.length();
			}
			if(androidContactJSON.has("event")){
				JSONArray array = androidContactJSON.getJSONArray("event");
				totalFieldCount += array.length();
			}
			// a photo counts as a large batch entry
			if(androidContactJSON.has(Photo.PHOTO) && androidContactJSON.getString(Photo.PHOTO).length() > 10 ){
				totalFieldCount += 45;
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
			totalFieldCount = 0;
		}
		return totalFieldCount;
		
	}
	
	public int addNewItemFromAndroid(Item item, boolean bIsFinish){
		int iRet = 1;
		mGroups.clear();
		boolean bFinish = bIsFinish;
		if(item != null){
			ArrayList<Field> androidFields = item.m_objFieldArray.get(10000);
			if(androidFields != null)
			{
				String androidContactJSON = androidFields.get(0).m_strBuffer;
				try {
					int iFieldCount = 0;
					JSONObject androidContactJSONObj = new JSONObject(androidContactJSON);
					iFieldCount = getFieldCount(androidContactJSON);
					int newCount = (iFieldCount+2)*2;
					iWriteSizeCount += newCount;
					if(iWriteSizeCount > MAX_APPLYBATCH){
						if(WriteData(newCount) == 20019){
							return 20019;
						}
					}
					putRawContactFromAndroid(androidContactJSONObj);
					putGroupsFromAndroid(androidContactJSONObj);
					putStructuredNameFromAndroid(androidContactJSONObj);
					putPhotoFromAndroid(androidContactJSONObj); 
					putNumberFromAndroid(androidContactJSONObj);
					putEmailFromAndroid(androidContactJSONObj);
					putWebsiteFromAndroid(androidContactJSONObj);
					putStructuredPostalFromAndroid(androidContactJSONObj);
					putImFromAndroid(androidContactJSONObj);
					putOrganizationFromAndroid(androidContactJSONObj);
					putEventFromAndroid(androidContactJSONObj);
					putSipaddressFromAndroid(androidContactJSONObj);
					putNoteFromAndroid(androidContactJSONObj);
					System.gc();
				} catch (Exception e) {
					Logger.e(TAG, "addNewItemFromAndroid,Exception");
					e.printStackTrace();
				}
				iRet = 0;
			}
		}else{
			bFinish = true;
			iRet = 0;
		}
		if(iWriteSizeCount >= MAX_APPLYBATCH || bFinish){
			if(WriteData(0) == 20019){
				return 20019;
			}
		}
		return iRet;
	}
	
	private boolean putRawContactFromAndroid(JSONObject jsonObj){
		try{
			boolean bRet = true;
			String sStarred = "0";
			String sCustomRingTimes = "";
			if(jsonObj.has("starred"))
				sStarred = (String) jsonObj.get("starred");
			if(jsonObj.has("custom_ringtone"))
				sCustomRingTimes = (String) jsonObj.get("custom_ringtone");
			
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
			.withValue(RawContacts.STARRED, sStarred)
			.withValue(RawContacts.CUSTOM_RINGTONE, sCustomRingTimes)
			.withValue(RawContacts.DISPLAY_NAME_PRIMARY, "");
			
			if(sAccountType.length() > 0)
			{
				if(!sAccountType.equalsIgnoreCase("native"))
				{
					builder.withValue(RawContacts.ACCOUNT_TYPE, sAccountType)
					.withValue(RawContacts.ACCOUNT_NAME, sAccountName);
				}
			}
			
			iOrder = operations.size();
			operations.add(builder.build());
			return bRet;
		}catch(Exception e){
			Logger.e(TAG, e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean putStructuredNameFromAndroid(JSONObject jsonObj){
		try {
			if(jsonObj.has("structuredname")){
				JSONArray nameArr = jsonObj.getJSONArray("structuredname");
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				JSONObject elem ;
				
				for(int i = 0; i < nameArr.length(); i++){
					elem = (JSONObject) nameArr.get(i);
					if(elem.has(StructuredName.DISPLAY_NAME)){
						values.put(StructuredName.DISPLAY_NAME, (String)elem.get(StructuredName.DISPLAY_NAME));
					}
					if(elem.has(StructuredName.GIVEN_NAME)){
						values.put(StructuredName.GIVEN_NAME, (String)elem.get(StructuredName.GIVEN_NAME));
					}
					if(elem.has(StructuredName.FAMILY_NAME)){
						values.put(StructuredName.FAMILY_NAME, (String)elem.get(StructuredName.FAMILY_NAME));
					}
					if(elem.has(StructuredName.MIDDLE_NAME)){
						values.put(StructuredName.MIDDLE_NAME, (String)elem.get(StructuredName.MIDDLE_NAME));
					}
					if(elem.has(StructuredName.PREFIX)){
						values.put(StructuredName.PREFIX, (String)elem.get(StructuredName.PREFIX));
					}
					if(elem.has(StructuredName.SUFFIX)){
						values.put(StructuredName.SUFFIX, (String)elem.get(StructuredName.SUFFIX));
					}
					if(elem.has(StructuredName.PHONETIC_FAMILY_NAME)){
						values.put(StructuredName.PHONETIC_FAMILY_NAME, (String)elem.get(StructuredName.PHONETIC_FAMILY_NAME));
					}
					if(elem.has(StructuredName.PHONETIC_MIDDLE_NAME)){
						values.put(StructuredName.PHONETIC_MIDDLE_NAME, (String)elem.get(StructuredName.PHONETIC_MIDDLE_NAME));
					}
					if(elem.has(StructuredName.PHONETIC_GIVEN_NAME)){
						values.put(StructuredName.PHONETIC_GIVEN_NAME, (String)elem.get(StructuredName.PHONETIC_GIVEN_NAME));
					}
				}
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, iOrder)
				.withValues(values).build());
			}
		} catch (Exception e) {
			Logger.e(TAG, "putStructuredNameFromAndroid,Exception");
			e.printStackTrace();
		}
		return true;
	}

	private boolean putPhotoFromAndroid(JSONObject jsonObj){
		boolean isPutSuccess = false;
		try {
			if(jsonObj.has(Photo.PHOTO)){
				byte[] photoDatalTmp = Base64.decode((String) jsonObj.get(Photo.PHOTO), 0);
				if(isBigResolution){
					// crop to a square and scale it to 720x720
					Bitmap bitmap= BitmapFactory.decodeByteArray(photoDatalTmp, 0, photoDatalTmp.length);
					int width=bitmap.getWidth();
					int height=bitmap.getHeight();
					float scale = (float)width/(float) height;
				
					Matrix matrix=new Matrix();
					Bitmap newbitmap=null;
					if(scale == 1){
						matrix.postScale( (float) 720/width, (float) 720/height);
						newbitmap=Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					}else if(scale > 1){
						matrix.postScale( (float) 720/height, (float) 720/height);
						newbitmap=Bitmap.createBitmap(bitmap, (width-height)/2, 0, height, height, matrix, true);				
					}else if(scale < 1){
						matrix.postScale( (float) 720/width, (float) 720/width);
						newbitmap=Bitmap.createBitmap(bitmap, 0, (height-width)/2, width, width, matrix, true);
					}
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
					newbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					baos.flush();
					baos.close();
					photoDatalTmp=baos.toByteArray();
				}
				if(photoDatalTmp != null && photoDatalTmp.length > 0){			
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					ContentValues values = new ContentValues();
					values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
					
					values.put(Data.IS_SUPER_PRIMARY, 1);
					
					values.put(Photo.PHOTO, photoDatalTmp);
					builder.withValues(values);
					operations.add(builder.build());
				}
			}
			isPutSuccess = true;
		} catch (Exception e) {
			Logger.e(TAG, "putPhotoFromAndroid,Exception");
		}
		return isPutSuccess;
	}
	private boolean putNumberFromAndroid(JSONObject jsonObj){
		try {
			if(jsonObj.has("number")){
				JSONArray nameArr = jsonObj.getJSONArray("number");
				JSONObject elem ;
				String sData1 = "";
				String sData3 = "";
				int iData2 = 0;
				for(int i = 0; i < nameArr.length(); i++){
					elem = (JSONObject) nameArr.get(i);
					if(elem.has(Phone.TYPE)){
						iData2 = (Integer) elem.get(Phone.TYPE);
					}
					if(elem.has(Phone.LABEL))
					{
						sData3 = (String) elem.get(Phone.LABEL);
					}
					if(elem.has(Phone.NUMBER))
					{
						sData1 = (String) elem.get(Phone.NUMBER);
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					builder.withValue(Phone.NUMBER, sData1);
					builder.withValue(Phone.TYPE, iData2);
					builder.withValue(Phone.LABEL, sData3);
					operations.add(builder.build());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "putNumberFromAndroid,Exception");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	private boolean putEmailFromAndroid(JSONObject jsonObj){
		try {
			if(jsonObj.has("email")){
				JSONArray nameArr = jsonObj.getJSONArray("email");
				JSONObject elem ;
				String sData1 = "";
				String sData3 = "";
				int iData2 = 0;
				for(int i = 0; i < nameArr.length(); i++){
					elem = (JSONObject) nameArr.get(i);
					if(elem.has(Email.TYPE)){
						iData2 = (Integer) elem.get(Email.TYPE);
					}
					if(elem.has(Email.DATA))
					{
						sData1 = (String) elem.get(Email.DATA);
					}
					if(elem.has(Email.LABEL))
					{
						sData3 = (String) elem.get(Email.LABEL);
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
					builder.withValue(Email.DATA, sData1);
					builder.withValue(Email.TYPE, iData2);
					builder.withValue(Email.LABEL, sData3);
					operations.add(builder.build());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "putEmailFromAndroid,Exception");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private boolean putWebsiteFromAndroid(JSONObject jsonObj){
		try {
			if(jsonObj.has("website")){
				JSONArray nameArr = jsonObj.getJSONArray("website");
				JSONObject elem ;
				String sData1 = "";
				String sData3 = "";
				int iData2 = 0;
				for(int i = 0; i < nameArr.length(); i++){
					elem = (JSONObject) nameArr.get(i);
					if(elem.has(Website.TYPE)){
						iData2 = (Integer) elem.get(Website.TYPE);
					}
					if(elem.has(Website.URL))
					{
						sData1 = (String) elem.get(Website.URL);
					}
					if(elem.has(Website.LABEL))
					{
						sData3 = (String) elem.get(Website.LABEL);
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
					builder.withValue(Website.LABEL, sData3);
					builder.withValue(Website.URL, sData1);
					builder.withValue(Website.TYPE, iData2);
					operations.add(builder.build());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "putWebsiteFromAndroid,Exception");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private boolean putImFromAndroid(JSONObject jsonObj){
		boolean isSuccess = false;
		try {
			if( jsonObj.has("im") ){
				JSONArray imArr = jsonObj.getJSONArray("im");
				JSONObject elem ;
				String sData1 = "";
				String sData3 = "";
				String sData6 = "";
				int iData2 = 0;
				int iData5 = 0;
				for(int i = 0; i < imArr.length(); i++){
					elem = (JSONObject) imArr.get(i);
					if(elem.has(Im.TYPE)){
						iData2 = (Integer) elem.get(Im.TYPE);
					}
					if(elem.has(Im.PROTOCOL)){
						iData5 = (Integer) elem.get(Im.PROTOCOL);
					}
					if(elem.has(Im.DATA))
					{
						sData1 = elem.getString(Im.DATA);
					}
					if(elem.has(Im.LABEL) )
					{
						sData3 = elem.getString(Im.LABEL);
					}
					if(elem.has(Im.CUSTOM_PROTOCOL))
					{
						sData6 =  elem.getString(Im.CUSTOM_PROTOCOL);
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
					builder.withValue(Im.DATA, sData1);
					builder.withValue(Im.TYPE, iData2);
					builder.withValue(Im.PROTOCOL, iData5);
					builder.withValue(Im.CUSTOM_PROTOCOL, sData6);
					builder.withValue(Im.LABEL, sData3);
					operations.add(builder.build());
				}
			}
			isSuccess = true;
		} catch (Exception e) {
			Logger.e(TAG, "putImFromAndroid,Exception");
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	private boolean putStructuredPostalFromAndroid(JSONObject jsonObj){
		try {
			if(jsonObj.has("structuredpostal")){
				JSONArray nameArr = jsonObj.getJSONArray("structuredpostal");
				JSONObject elem ;
				Integer iData2 = null;
				
				for(int i = 0; i < nameArr.length(); i++){
					elem = (JSONObject) nameArr.get(i);
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
					if(elem.has(StructuredPostal.TYPE )){
						iData2 = (Integer) elem.get(StructuredPostal.TYPE);
						builder.withValue(StructuredPostal.TYPE, iData2.intValue());
					}
					if(elem.has(StructuredPostal.LABEL))
					{
						builder.withValue(StructuredPostal.LABEL, (String) elem.get(StructuredPostal.LABEL));
					}
					if(elem.has(StructuredPostal.STREET)){
						builder.withValue(StructuredPostal.STREET, (String) elem.get(StructuredPostal.STREET));
					}
					if(elem.has(StructuredPostal.POBOX)){
						builder.withValue(StructuredPostal.POBOX, (String) elem.get(StructuredPostal.POBOX));
					}
					if(elem.has(StructuredPostal.NEIGHBORHOOD)){
						builder.withValue(StructuredPostal.NEIGHBORHOOD, (String) elem.get(StructuredPostal.NEIGHBORHOOD));
					}
					if(elem.has(StructuredPostal.CITY)){
						builder.withValue(StructuredPostal.CITY, (String) elem.get(StructuredPostal.CITY));
					}
					if(elem.has(StructuredPostal.REGION)){
						builder.withValue(StructuredPostal.REGION, (String) elem.get(StructuredPostal.REGION));
					}
					if(elem.has(StructuredPostal.POSTCODE)){
						builder.withValue(StructuredPostal.POSTCODE, (String) elem.get(StructuredPostal.POSTCODE));
					}
					if(elem.has(StructuredPostal.COUNTRY)){
						builder.withValue(StructuredPostal.COUNTRY, (String) elem.get(StructuredPostal.COUNTRY));
					}
					operations.add(builder.build());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "putStructuredPostalFromAndroid,Exception");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private boolean putOrganizationFromAndroid(JSONObject jsonObj){
		try {
			if(jsonObj.has("organization")){
				JSONArray nameArr = jsonObj.getJSONArray("organization");
				JSONObject elem ;
				Integer iData2 = null;			
				for(int i = 0; i < nameArr.length(); i++){
					elem = (JSONObject) nameArr.get(i);
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
					// the type defaults to work
					builder.withValue(Organization.TYPE, Organization.TYPE_WORK);
					if(elem.has(Organization.COMPANY )){
						builder.withValue(Organization.COMPANY, (String) elem.get(Organization.COMPANY));
					}
					if(elem.has(Organization.TYPE))
					{
						iData2 = (Integer) elem.get(Organization.TYPE);
						builder.withValue(Organization.TYPE, iData2.intValue());
					}
					if(elem.has(Organization.LABEL)){
						builder.withValue(Organization.LABEL, (String) elem.get(Organization.LABEL));
					}
					if(elem.has(Organization.TITLE)){
						builder.withValue(Organization.TITLE, (String) elem.get(Organization.TITLE));
					}
					if(elem.has(Organization.DEPARTMENT)){
						builder.withValue(Organization.DEPARTMENT, (String) elem.get(Organization.DEPARTMENT));
					}
					if(elem.has(Organization.JOB_DESCRIPTION)){
						builder.withValue(Organization.JOB_DESCRIPTION, (String) elem.get(Organization.JOB_DESCRIPTION));
					}
					if(elem.has(Organization.SYMBOL)){
						builder.withValue(Organization.SYMBOL, (String) elem.get(Organization.SYMBOL));
					}
					if(elem.has(Organization.PHONETIC_NAME)){
						builder.withValue(Organization.PHONETIC_NAME, (String) elem.get(Organization.PHONETIC_NAME));
					}
					if(elem.has(Organization.OFFICE_LOCATION)){
						builder.withValue(Organization.OFFICE_LOCATION, (String) elem.get(Organization.OFFICE_LOCATION));
					}
					operations.add(builder.build());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "putOrganizationFromAndroid,Exception");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	

	private boolean putEventFromAndroid(JSONObject jsonObj){
		try {
			if(jsonObj.has("event")){
				JSONArray nameArr = jsonObj.getJSONArray("event");
				JSONObject elem ;
				String sData1 = "";
				String sData3 = "";
				int iData2 = 0;
				for(int i = 0; i < nameArr.length(); i++){
					elem = (JSONObject) nameArr.get(i);
					if(elem.has(Event.TYPE)){
						iData2 = (Integer) elem.get(Event.TYPE);
					}
					if(elem.has(Event.START_DATE))
					{
						sData1 = (String) elem.get(Event.START_DATE);
					}
					if(elem.has(Event.LABEL))
					{
						sData3 = (String) elem.get(Event.LABEL);
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
					builder.withValue(Event.START_DATE, sData1);
					builder.withValue(Event.TYPE, iData2);
					builder.withValue(Event.LABEL, sData3);
					operations.add(builder.build());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "putEventFromAndroid,Exception");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private boolean putSipaddressFromAndroid(JSONObject jsonObj){
		try {
			if(jsonObj.has("sipaddress")){
				JSONArray nameArr = jsonObj.getJSONArray("sipaddress");
				JSONObject elem ;
				String sData1 = "";
				String sData3 = "";
				int iData2 = 0;
				for(int i = 0; i < nameArr.length(); i++){
					elem = (JSONObject) nameArr.get(i);
					if(elem.has(SipAddress.TYPE)){
						iData2 = (Integer) elem.get(SipAddress.TYPE);
					}
					if(elem.has(SipAddress.LABEL))
					{
						sData3 = (String) elem.get(SipAddress.LABEL);
					}
					if(elem.has(SipAddress.SIP_ADDRESS))
					{
						sData1 = (String) elem.get(SipAddress.SIP_ADDRESS);
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					builder.withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
					builder.withValue(SipAddress.TYPE, iData2);
					builder.withValue(SipAddress.LABEL, sData3);
					builder.withValue(SipAddress.SIP_ADDRESS, sData1);
					operations.add(builder.build());
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "putSipaddressFromAndroid,Exception");
			e.printStackTrace();
		}
		return true;
	}
	
	private boolean putNoteFromAndroid(JSONObject jsonObj){
		try {
			if(jsonObj.has(Note.NOTE)){
				String sNotes = (String) jsonObj.get(Note.NOTE);
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
				builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
				builder.withValue(Note.NOTE, sNotes);
				operations.add(builder.build());
			}
		} catch (Exception e) {
			Logger.e(TAG, "putNoteFromAndroid,Exception");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean putGroupsFromAndroid(JSONObject jsonObj){
		try {
			String sTitle = "";
			if(jsonObj.has("groups")){
				JSONArray nameArr = jsonObj.getJSONArray("groups");
				JSONObject elem ;
				for(int i = 0; i < nameArr.length(); i++){
					elem = (JSONObject) nameArr.get(i);
					if(elem.has(Groups.TITLE)){
						sTitle = (String) elem.get(Groups.TITLE);
					}
					if(sTitle.length() == 0){
						Logger.e(TAG,"putGroupsFromAndroid,cannot get the group's title");
						continue;
					}
					//通过分组名称获取分组ID，
					//如果获取不到分组ID,就创建此分组,然后再获取ID
					String sGroupID = GetGroupID(sTitle);
					if(sGroupID.length() == 0){//没有找到此分组
						if(CreateGroup(sTitle)){//创建此分组
							sGroupID = GetGroupID(sTitle);
						}else{
							Logger.e(TAG,"putGroupsFromAndroid,create group id failed");
						}
					}
					
					if(sGroupID.length() > 0){
						mGroups.add(sGroupID);
					}
				}
			}else{
				Logger.e(TAG,"putGroupsFromAndroid,did not find groups info in jsonObject");
			}
			try{
				for(int i = 0; i < mGroups.size(); i++){
					String sGroupID = mGroups.get(i);
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, iOrder);
					builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
					builder.withValue(GroupMembership.GROUP_ROW_ID, sGroupID);
					operations.add(builder.build());
				}
			}catch(Exception E){
				Logger.e(TAG,E.getMessage());
				E.printStackTrace();
			}
			return true;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}	
	
	private String GetGroupTitle(String sGroupID){
		try {
			Uri uri = Groups.CONTENT_URI;
			String[] projection = new String[] { Groups.TITLE };
			String selection = "_id=?"+" and "+Groups.DELETED+"=?"+" and "+Groups.GROUP_VISIBLE+"=?"
			+" and ("+Groups.ACCOUNT_TYPE+" is null)";
			String[] selectionArgs = new String[] {sGroupID,"0","1"};
			Cursor groupCursor = cr.query(uri, projection, selection, selectionArgs, null);
			if(groupCursor.getCount() > 0){
				groupCursor.moveToFirst();
				sGroupID = groupCursor.getString(0);
				groupCursor.close();
			}else{
				sGroupID = null;
			}
			System.gc();
			return sGroupID;			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private String GetGroupID(String sGroupTitle){
		try {
			Uri uri = Groups.CONTENT_URI;
			String[] projection = new String[] { Groups._ID };
			String selection = "title=?"+" and "+Groups.DELETED+"=?"+" and "+Groups.GROUP_VISIBLE+"=?"+" and "+Groups.ACCOUNT_TYPE + "=?";
				
			String[] selectionArgs = new String[] {sGroupTitle,"0","1", mAccountUtil.GetPhoneAccountType()};
			// CreateGroup stores no account type for the native (or unknown) account.
			if(selectionArgs[3] == null || selectionArgs[3].equalsIgnoreCase("native")){
				selection = "title=?"+" and "+Groups.DELETED+"=?"+" and "+Groups.GROUP_VISIBLE+"=?"+" and "+Groups.ACCOUNT_TYPE + " is null";
				selectionArgs = new String[] {sGroupTitle,"0","1"};
			}
			Cursor groupCursor = cr.query(uri, projection,selection, selectionArgs, null);
			if(groupCursor.getCount() > 0){
				groupCursor.moveToFirst();
				sGroupTitle = groupCursor.getString(0);
				groupCursor.close();
			}else{
				sGroupTitle = "";
			}
			System.gc();
			return sGroupTitle;			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
	}
	
	private boolean CreateGroup(String sGroupTitle){
		try {
			Uri uri = Groups.CONTENT_URI;
			ContentValues value = new ContentValues();
			value.put(Groups.TITLE, sGroupTitle);
			value.put(Groups.NOTES, sGroupTitle);
			value.put(Groups.GROUP_VISIBLE, 1);
			String sGroupAccountType = mAccountUtil.GetPhoneAccountType();
			if(sGroupAccountType != null && !sGroupAccountType.equalsIgnoreCase("native")){
				value.put(Groups.ACCOUNT_TYPE, sGroupAccountType);
				value.put(Groups.ACCOUNT_NAME, mAccountUtil.GetPhoneAccountName());
			}
			cr.insert(uri, value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public int InitRead() {
		rdContact = new FDPhoneBookRead(context);
		return rdContact.InitRead();
	}

	@Override
	public int UnInitRead() {
		return rdContact.UnInitRead();
	}


	@Override
	public int ReadItem(JSONObject iItem) {
		return rdContact.ReadItem(iItem);
	}

}
