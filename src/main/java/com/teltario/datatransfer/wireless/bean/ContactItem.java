/*
 * Collects one contact's data in two storage styles. PutValue maps keys, ignoring case, onto the
 * scalar name fields, and the email, number and address adders group values into ContactArrayField
 * lists keyed by type label. The second number adder and the email, IM, event and group adders
 * instead append JSON objects to separate arrays that are independent of those lists. Photo bytes
 * are stored as given.
 */
package com.teltario.datatransfer.wireless.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactItem {
	public static final String TAG = "ContactItem";
	
	public String mDisplayName = null;
	public String mID = null;
	public String mFirstName = null;
	public String mMiddleName = null;
	public String mLastName = null;
	public String mSuffix = null;
	public String mPrefix = null;
	public String mNote = null;
	public String mOrganization = null;
	public String mJobTitle = null;
	public String mNickName = null;
	public String mWebSite = null;
	public String mInternetCall = null;
	public String mPhoneTicNameGivenName = null;
	public String mPhoneTicNameMidName = null;
	public String mPhoneTicNameFamName = null;
	
	public ArrayList<ContactArrayField> emailList = new ArrayList<ContactArrayField>();
	public ArrayList<ContactArrayField> numberList = new ArrayList<ContactArrayField>();
	public ArrayList<ContactArrayField> addressList = new ArrayList<ContactArrayField>();
	
	public JSONArray jsonArray_number = new JSONArray();
	public JSONArray jsonArray_im = new JSONArray();
	public JSONArray jsonArray_email = new JSONArray();
	public JSONArray jsonArray_event = new JSONArray();
	public JSONArray jsonArray_groups = new JSONArray();
	
	public byte[] mImageData = null;
	
	/**
	 * Unknown keys are ignored; a null value is stored, clearing any earlier value for that key.
	 */
	public void PutValue(String key, String value){ 	
		
		if(key == null){
			return;
		}
								
		// Matching ignores case, so "DisplayName" and "displayname" both set mDisplayName;
		// "company" fills mOrganization.
		if("id".equalsIgnoreCase(key)){
			mID = value;
		}
		else if("displayname".equalsIgnoreCase(key)){
			mDisplayName = value;
		}
		else if("firstname".equalsIgnoreCase(key)){
			mFirstName = value;
		}
		else if("prefix".equalsIgnoreCase(key)){
			mPrefix = value;
		}
		else if("lastname".equalsIgnoreCase(key)){
			mLastName = value;
		}
		else if("middlename".equalsIgnoreCase(key)){
			mMiddleName = value;
		}
		else if("suffix".equalsIgnoreCase(key)){
			mSuffix = value;
		}
		else if("note".equalsIgnoreCase(key)){
			mNote = value;
		}
		else if("company".equalsIgnoreCase(key)){
			mOrganization = value;
		}
		else if("jobtitle".equalsIgnoreCase(key)){
			mJobTitle = value;
		}
		else if("nickname".equalsIgnoreCase(key)){
			mNickName = value;
		}
		else if("website".equalsIgnoreCase(key)){
			mWebSite = value;
		}
		else if("internetcall".equalsIgnoreCase(key)){
			mInternetCall = value;
		}
		else if("phoneticname_given".equalsIgnoreCase(key)){
			mPhoneTicNameGivenName = value;
		}
		else if("phoneticname_mid".equalsIgnoreCase(key)){
			mPhoneTicNameMidName = value;
		}
		else if("phoneticname_fam".equalsIgnoreCase(key)){
			mPhoneTicNameFamName = value;
		}
	} 
	
	public void setImageData(byte[] data){
		mImageData = data;
	}
	
	public boolean foundImageData(){
		// An empty array counts as no image.
		if((mImageData != null) && (mImageData.length > 0)){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Unlike the email and number adders, this has no null or empty check. AddressInfo is never
	 * null, so a value is always added, and type must be non-null once a group exists, because
	 * compareToIgnoreCase is called with it.
	 */
	public void addAddressInfo(String type, String street, String city, String state, String zipcode, String country)
	{
		AddressInfo info = new AddressInfo(street, city, state, zipcode, country);
		
		// Linear search for an existing group with the same label, ignoring case; the group keeps
		// the casing of the first label seen.
		for(int i=0; i<addressList.size(); i++){
			if(addressList.get(i).mName.compareToIgnoreCase(type) == 0){				
				addressList.get(i).AddValue(info);
				return;
			}
		}
		
		ContactArrayField field = new ContactArrayField(type);
		field.AddValue(info);
		addressList.add(field);		
	}
	
	public void addEmailField(String type, String value){
		// A null or empty type or value is dropped. Example: ("Home","a@x") then ("HOME","b@y")
		// produce one group named Home holding both addresses.
		if(type == null || value == null || type.length() < 1 || value.length() < 1){
			return;
		}
		
		for(int i=0; i<emailList.size(); i++){
			if(emailList.get(i).mName.compareToIgnoreCase(type) == 0){
				emailList.get(i).AddValue(value);
				return;
			}
		}
		
		ContactArrayField field = new ContactArrayField(type);
		field.AddValue(value);
		emailList.add(field);
	}
	
	public void AddNumberField(String type, String value){
		// Applies the same drop and grouping rules as addEmailField, but to numberList.
		if(type == null || value == null || type.length() < 1 || value.length() < 1){
			return;
		}
		
		for(int i=0; i<numberList.size(); i++){
			if(numberList.get(i).mName.compareToIgnoreCase(type) == 0){
				numberList.get(i).AddValue(value);
				return;
			}
		}
		
		ContactArrayField field = new ContactArrayField(type);
		field.AddValue(value);
		numberList.add(field);
	}
	
	/**
	 * add to array
	 * @param label  custom label
	 * @param number phone number
	 * @param type   common type
	 */
	public void addNumberField2(String label, String number, int type) {
		// Entries go into jsonArray_number, separate from numberList, so the two number adders
		// never see each other's entries.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data2", type);
			jsonObject.put("data1", number);
			jsonObject.put("data3", label);
			jsonArray_number.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * add to array
	 * @param customProtocol IM customProtocol
	 * @param data           IM user name 
	 * @param label          IM protocol label
	 * @param protocol       IM protocol
	 * @param type           IM common type
	 */
	public void addIMField(String customProtocol, String data, String label, int protocol, int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data5", protocol);
			jsonObject.put("data1", data);
			jsonObject.put("data2", type);
			jsonObject.put("data3", label);
			jsonObject.put("data6", customProtocol);
			jsonArray_im.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * add to array
	 */
	public void addEmailField2(int type, String label, String data) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data2", type);
			jsonObject.put("data1", data);
			jsonObject.put("data3", label);
			jsonArray_email.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}  
	
	/**
	 * add to array
	 */
	public void addEventField(int type, String date, String label) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data2", type);
			jsonObject.put("data1", date);
			jsonObject.put("data3", label);
			jsonArray_event.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * add to array
	 * @param title Group title
	 */
	public void addGroupField(String title) {
		// Each call appends a new entry, so adding the same title twice yields two group objects.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("title", title);
			jsonArray_groups.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
            
	/**
	 * An inner, non-static class, so each instance is tied to an enclosing ContactItem; the
	 * constructor stores its arguments without checks.
	 */
	public class AddressInfo{
		public String mStreet;
		public String mCity;
		public String mState;
		public String mZipCode;
		public String mCountry;
				
		public AddressInfo(String street, String city, String state, String postalcode, String country){
			mStreet = street;
			mCity = city;
			mState = state;
			mZipCode = postalcode;
			mCountry = country;
		}
	}
}
