/*
 * Reads a device address-book SQLite database and turns each contact row into one JSON string.
 * Init opens the database and can first preload phone numbers, emails, websites, dates, addresses,
 * photos, IM handles and relations into hashtables keyed by contact record id; it then opens the
 * main ABPerson query. Each ReadItem call takes the row at the current position of the inherited
 * cursor. It fills name, organization, nickname, note and birthday from that row's columns, then
 * attaches the matching preloaded entries and removes them from their tables. The tables must be
 * built before the first ReadItem call, and photos come from a second database file stored beside
 * the main one.
 */
package com.quanonix.idevicecloud.pim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;
import android.util.Base64;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on members inherited from CloudDB: the path sDBFileName, the handle mSQLiteDatabase that
 * every Build method queries, and the cursor cur that ReadItem and the Parse helpers read from.
 */
public class PhoneBookDB extends CloudDB
{
	static final String TAG	                   = "PhoneBookDB";

	/**
	 * Per-contact output buffers; ReadItem replaces every one of them with a fresh array at the
	 * start of each call, so nothing from the previous contact carries over.
	 */
	private JSONArray jsonArray_StructuredName = null;
	private JSONArray jsonArray_email          = null;
	private JSONArray jsonArray_number         = null;
	private JSONArray jsonArray_im             = null;
	private JSONArray jsonArray_website        = null;
	private JSONArray jsonArray_organization   = null;
	private JSONArray jsonArray_structuredPostal = null;
	private JSONArray jsonArray_event          = null;
	private JSONArray jsonArray_relation         = null;

	/**
	 * The JSON object for the contact currently being read; the Parse helpers write top-level keys
	 * such as Nickname, Note and Birthday into it directly.
	 */
	private JSONObject jsonObject_item = null;

	/**
	 * Side tables filled by the Build methods, keyed by ABMultiValue.record_id, which ReadItem
	 * matches against the ABPerson ROWID. Each value is the list of field objects for that
	 * contact, in the order the queries returned them.
	 */
	private Hashtable<Integer, ArrayList<JSONObject>> numberTable   = new Hashtable<Integer, ArrayList<JSONObject>>();
	private Hashtable<Integer, ArrayList<JSONObject>> emailTable    = new Hashtable<Integer, ArrayList<JSONObject>>();
	private Hashtable<Integer, ArrayList<JSONObject>> webSiteTable  = new Hashtable<Integer, ArrayList<JSONObject>>();
	private Hashtable<Integer, ArrayList<JSONObject>> dateTable     = new Hashtable<Integer, ArrayList<JSONObject>>();
	private Hashtable<Integer, ArrayList<JSONObject>> addressTable  = new Hashtable<Integer, ArrayList<JSONObject>>();
    private Hashtable<Integer, ArrayList<JSONObject>> imTable       = new Hashtable<Integer, ArrayList<JSONObject>>();
    private Hashtable<Integer, ArrayList<JSONObject>> relationTable = new Hashtable<Integer, ArrayList<JSONObject>>();
    /**
     * Base64 text of each contact's thumbnail, keyed the same way; unlike the list tables,
     * ReadItem does not remove entries from this one.
     */
    private Hashtable<Integer, String> photoTable                   = new Hashtable<Integer, String>();

	/**
	 * Values bound to the ABMultiValue.property parameter of the Build queries, one per kind of
	 * multi-value field; ADRESSTYPE feeds BuildAddressTable and IMADDRESSTYPE feeds BuildImTable.
	 */
	private static int NUMBERTYPE          = 3;
	private static int EMAILTYPE           = 4;
	private static int ADRESSTYPE          = 5;
	private static int WEBSITETYPE         = 22;
	private static int DATETYPE            = 12;
	private static int RELATIONTYPE        = 23;
	private static int IMADDRESSTYPE       = 13;

	/**
	 * Only stores the database path; nothing is opened until Init. The tables are new at this
	 * point, so the clear calls leave them empty.
	 */
	public PhoneBookDB(String sDBFileName)
	{
		numberTable.clear();
		emailTable.clear();
		webSiteTable.clear();
		dateTable.clear();
		addressTable.clear();
		imTable.clear();
		relationTable.clear();
		this.sDBFileName = sDBFileName;
	}

	/**
	 * Opens the database, optionally preloads every side table, then opens the main ABPerson
	 * cursor that ReadItem reads from. The result reports only the open and main-query steps; a
	 * failed table build, other than the photo build, stops the remaining builds but does not
	 * change the return value.
	 */
	public boolean Init(boolean BuildTable)
	{
	    // bRet carries the open result and then the main query result; bRet2 only gates the chain
	    // of table builds and never reaches the return value.
	    boolean bRet = false;
	    boolean bRet2 = true;
		if ( (bRet = OpenDataBase(this.sDBFileName)) == true) {
		    try {
    			// Builds other than the photo step run in a chain: once one returns false, the later
    			// ones are skipped and their tables stay empty, so affected contacts lose those fields.
    			if (BuildTable) {
    				// Numbers are built first, so a failure here leaves every later table empty,
    				// photos included.
    				bRet2 = BuildNumberTable();
    				if (bRet2)
    				    bRet2 = BuildEmailTable();
    				if (bRet2)
    				    bRet2 = BuildWebSiteTable();
    				if (bRet2)
    			        bRet2 = BuildDateTable();
    				if (bRet2)
    				    bRet2 = BuildAddressTable();
    				if (bRet2)
                        BuildPhotoTable();
    				if (bRet2)
                        bRet2 = BuildImTable();
    				if (bRet2)
                        bRet2 = BuildRelationTable();
    			}
    			// ReadItem and the Parse helpers look up each of these column names by name. A
    			// column removed from this list breaks the read of the field that uses it.
    			String sSql = "select ROWID, First, Last, Middle,Organization,Department,Note,Birthday,JobTitle,Nickname,Prefix,Suffix, DisplayName from ABPerson";
    			// Overwrites bRet with the main query result, so Init returns true only when both
    			// the open and this query succeed.
    			bRet = QuerySql(sSql, null);
    	    } catch (SQLiteDatabaseCorruptException ex) {
    	        UnInit();
    	        throw ex;
    	    }
		}
		return bRet;
	}

	/**
	 * Besides the inherited cleanup, this drops the per-contact JSON holders so they can be
	 * collected. The keyed side tables are left as they are.
	 */
	@Override
	public void UnInit()
	{
		super.UnInit();
		jsonObject_item          = null;
		jsonArray_StructuredName = null;
		jsonArray_email          = null;
		jsonArray_number         = null;
		jsonArray_im         	 = null;
		jsonArray_website        = null;
		jsonArray_organization   = null;
		jsonArray_structuredPostal = null;
		jsonArray_event          = null;
		jsonArray_relation           = null;
		System.gc();
	}
	
	/**
	 * Builds the JSON text for the row at the cursor's current position. It never moves the
	 * cursor, so the caller positions it before each call. With no cursor or an empty result, the
	 * method returns an empty string.
	 */
	@Override
	public String ReadItem()
	{
		String sValue = "";
		try
		{
			if (cur == null || cur.getCount() == 0)
				return sValue;

			try
			{
				jsonObject_item = new JSONObject();
				jsonArray_StructuredName = new JSONArray();
				jsonArray_email          = new JSONArray();
				jsonArray_number         = new JSONArray();
				jsonArray_im             = new JSONArray();
				jsonArray_website        = new JSONArray();
				jsonArray_organization   = new JSONArray();
				jsonArray_structuredPostal = new JSONArray();
				jsonArray_event          = new JSONArray();
				jsonArray_relation          = new JSONArray();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// -1 stays in place if the ROWID read throws; no table entry is then picked up for
			// this row unless a record_id of -1 was stored.
			int rowid = -1;
			try
			{
				// ROWID is the key the Build methods stored under record_id, and it ties this
				// person row to its side-table entries.
				rowid = cur.getInt(cur.getColumnIndex("ROWID"));
				JSONObject jsonObject_StructuredName = new JSONObject();
				// Column-to-key mapping: DisplayName to data1, First to data2, Last to data3,
				// Prefix to data4, Middle to data5 and Suffix to data6. A null column makes
				// JSONObject.put leave that key out instead of storing null.
				String data = cur.getString(cur.getColumnIndex("DisplayName"));
				jsonObject_StructuredName.put("data1", data);

				data = cur.getString(cur.getColumnIndex("First"));
				jsonObject_StructuredName.put("data2", data);

				data = cur.getString(cur.getColumnIndex("Last"));
				jsonObject_StructuredName.put("data3", data);

				data = cur.getString(cur.getColumnIndex("Prefix"));
				jsonObject_StructuredName.put("data4", data);

                data = cur.getString(cur.getColumnIndex("Middle"));
				jsonObject_StructuredName.put("data5", data);

                data = cur.getString(cur.getColumnIndex("Suffix"));
				jsonObject_StructuredName.put("data6", data);

				// The name object is added even when every name column is null, so structuredname
				// is present for any row whose reads succeed.
				jsonArray_StructuredName.put(jsonObject_StructuredName);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// These three helpers read further columns of the same cursor row. Each one catches
			// its own errors and its return code is not checked here, so one bad column does not
			// stop the rest of the item.
			ParseOrganization();

            ParseNickname();

            ParseBirthday();

			// Each table entry is removed once handed out, so memory shrinks as contacts are read
			// and a contact's entries are delivered only once. A contact without an entry keeps
			// the empty array created above.
			if (numberTable.containsKey(rowid))
			{
				ArrayList<JSONObject> data = numberTable.get(rowid);
				jsonArray_number = new JSONArray(data);
				numberTable.remove(rowid);
			}

			if (emailTable.containsKey(rowid))
			{
				ArrayList<JSONObject> data = emailTable.get(rowid);
				jsonArray_email = new JSONArray(data);
				emailTable.remove(rowid);
			}

			if (webSiteTable.containsKey(rowid))
			{
				ArrayList<JSONObject> data = webSiteTable.get(rowid);
				jsonArray_website = new JSONArray(data);
				webSiteTable.remove(rowid);
			}

			if (dateTable.containsKey(rowid))
			{
				ArrayList<JSONObject> data = dateTable.get(rowid);
				jsonArray_event = new JSONArray(data);
                dateTable.remove(rowid);
			}

			if (imTable.containsKey(rowid))
			{
				ArrayList<JSONObject> data = imTable.get(rowid);
				jsonArray_im = new JSONArray(data);
                imTable.remove(rowid);
			}

			if (addressTable.containsKey(rowid))
			{
				ArrayList<JSONObject> data = addressTable.get(rowid);
				jsonArray_structuredPostal = new JSONArray(data);
                addressTable.remove(rowid);
			}

			if (relationTable.containsKey(rowid))
			{
				ArrayList<JSONObject> data = relationTable.get(rowid);
				jsonArray_relation = new JSONArray(data);
                relationTable.remove(rowid);
			}

			// Only non-empty arrays become keys. A contact with no phone numbers, for example, has
			// no number key at all, not an empty array.
			if (jsonArray_StructuredName.length() > 0)
				jsonObject_item.put("structuredname", jsonArray_StructuredName);

			if (jsonArray_number.length() > 0)
				jsonObject_item.put("number", jsonArray_number);

			if (jsonArray_structuredPostal.length() > 0)
				jsonObject_item.put("structuredpostal", jsonArray_structuredPostal);

			if (jsonArray_email.length() > 0)
				jsonObject_item.put("email", jsonArray_email);

			if (jsonArray_website.length() > 0)
				jsonObject_item.put("website", jsonArray_website);

			if (jsonArray_im.length() > 0)
				jsonObject_item.put("im", jsonArray_im);

			if (jsonArray_organization.length() > 0)
				jsonObject_item.put("organization", jsonArray_organization);

			if (jsonArray_event.length() > 0)
				jsonObject_item.put("event", jsonArray_event);
            
			if (jsonArray_relation.length() > 0)
				jsonObject_item.put("relation", jsonArray_relation);

			// The photo string is attached under the key Photo and stays in photoTable after use.
			if (photoTable.containsKey(rowid))
			{
				jsonObject_item.put("Photo", photoTable.get(rowid));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// the item built so far is returned even if a step above failed
		sValue = jsonObject_item.toString();
		return sValue;
	}

	/////////////////////////////////////////////////////////////////////************Parse Organization***************
	private int ParseOrganization()
	{
        // Organization goes to data4, Department to data5 and JobTitle to data6, and null or empty
        // columns are skipped. The object is added only if at least one of them was set, and only
        // after all three reads succeed. Returns 0 on success, or 1 if a read or put threw, in
        // which case nothing is added.
        int iRet = 0;
		try
		{
			JSONObject jsonOrganization = new JSONObject();

			String data = cur.getString(cur.getColumnIndex("Organization"));
			if (data != null && !data.isEmpty())
				jsonOrganization.put("data4", data);

			data = cur.getString(cur.getColumnIndex("Department"));
			if (data != null && !data.isEmpty())
				jsonOrganization.put("data5", data);

            data = cur.getString(cur.getColumnIndex("JobTitle"));
			if (data != null && !data.isEmpty())
				jsonOrganization.put("data6", data);

			if (jsonOrganization.length() > 0)
				jsonArray_organization.put(jsonOrganization);

			iRet = 0;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			iRet = 1;
		}
		return iRet;
	}
	
	
    /////////////////////////////////////////////////////////////////////************Parse NickName***************
    private int ParseNickname()
    {
        // Writes Nickname and Note straight onto the item as top-level strings, each only when
        // non-empty. The same local variable is reused for the Note column. Returns 0, or 1 if a
        // read or put threw; a failure on Nickname also skips Note.
        int iRet = 0;
        try
        {
            String sNickname = cur.getString(cur.getColumnIndex("Nickname"));
            if (sNickname != null && !sNickname.isEmpty())
                jsonObject_item.put("Nickname", sNickname);

            sNickname = cur.getString(cur.getColumnIndex("Note"));
            if (sNickname != null && !sNickname.isEmpty())
                jsonObject_item.put("Note", sNickname);

            iRet = 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            iRet = 1;
        }
        return iRet;
    }
	
    /////////////////////////////////////////////////////////////////////************Parse Birthday***************
    private int ParseBirthday()
    {
        // A non-empty Birthday column is passed through Utility.convertiOSDateTime and stored as a
        // top-level Birthday key. This is separate from the event entries that BuildDateTable
        // provides. Returns 0, or 1 if the read, conversion or put threw.
        int iRet = 0;
        try
        {
            String sBirthday = cur.getString(cur.getColumnIndex("Birthday"));
            if (!TextUtils.isEmpty(sBirthday)) {
                sBirthday = Utility.convertiOSDateTime(sBirthday);
                jsonObject_item.put("Birthday", sBirthday);
            }

            iRet = 0;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            iRet = 1;
        }
        return iRet;
    }
    
	////////////////////////////////////////////////////////////////////*****Parse IM*******************************************
    private boolean BuildImTable()
    {
        // Start and end times are logged so each table build can be timed; every Build method
        // opens and closes with this same pattern.
        Logger.d(TAG,"start BuildImTable--"+System.currentTimeMillis());
        boolean bRet = false;
        try
        {
            // The property code is passed as a bound string argument, not spliced into the SQL
            // text.
            String whereArgs[] = {IMADDRESSTYPE+""};
            // Joins each IM multi-value to its entries with keys 7 and 8, then joins those entry
            // values per multi-value with commas. The result is one row per IM handle, carrying
            // the record_id of the contact that owns it.
            Cursor cursor = mSQLiteDatabase.rawQuery("select  ABMultiValueEntry.parent_id , ABMultiValue.record_id " +
                    "AS record_id,  group_concat(ABMultiValueEntry.value) AS value from  ABMultiValue  " +
                    ",ABMultiValueEntry where ABMultiValueEntry.parent_id =  ABMultiValue.UID and " +
                    "ABMultiValueEntry.key in (7,8) and ABMultiValue.property = ? group by ABMultiValueEntry.parent_id", whereArgs);
            if (cursor.moveToFirst())
            {
                do
                {
                    int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

                    String values = cursor.getString(cursor.getColumnIndex("value"));
                    
                    if(!TextUtils.isEmpty(values))
                    {
                        // Only a value that splits into exactly two parts is used: the first part
                        // becomes the screen name and the second the service name. If either part
                        // holds a comma, the value splits into more pieces and the handle is
                        // skipped. For example, jdoe,Skype yields data1 jdoe and service code 3.
                        String[] array = values.split(",");
                        if(array.length == 2)
                        {
                            int iType = -1;
                            // Service names are matched by substring, and the first match wins.
                            // Facebook and any unlisted service get -1.
                            if(array[1].contains("AIM"))
                                iType = 0;
                            else if(array[1].contains("Jabber"))
                                iType = 7;
                            else if(array[1].contains("MSN"))
                                iType = 1;
                            else if(array[1].contains("Yahoo"))
                                iType = 2;
                            else if(array[1].contains("ICQ"))
                                iType = 6;
                            else if(array[1].contains("Skype"))
                                iType = 3;
                            else if(array[1].contains("GoogleTalk"))
                                iType = 5;
                            else if(array[1].contains("Facebook"))
                                iType = -1;
                            else if(array[1].contains("QQ"))
                                iType = 4;
                            else
                                iType = -1;
                            
                            //data1 is screen name
                            //data2 is 3
                            //data5 is the type code screen name server
                            //data6 is the custom type name
                            JSONObject jsonObject_Otheraim = new JSONObject();
                            
                            // data2 is always 3 for these entries, and data5 holds the service
                            // code chosen above.
                            jsonObject_Otheraim.put("data5", iType);
                            jsonObject_Otheraim.put("data1", array[0]);
                            jsonObject_Otheraim.put("data2", 3);
                            
                            // For example, jdoe,Facebook gives data5 -1 and data6 Facebook, so the
                            // service name is still carried.
                            if(iType == -1)
                            {
                                jsonObject_Otheraim.put("data6", array[1]);
                            }
                            
                            // The first handle for a contact creates its list; later ones are
                            // appended unless that very object is already in it. Putting the list
                            // back under the same key changes nothing for an existing key.
                            ArrayList<JSONObject> arayList = null;
                            if (!imTable.containsKey(rowid))
                            {
                                arayList = new ArrayList<JSONObject>();
                                arayList.add(jsonObject_Otheraim);
                            }
                            else
                            {
                                arayList = imTable.get(rowid);
                                boolean bExist = arayList.contains(jsonObject_Otheraim);
                                if (!bExist)
                                    arayList.add(jsonObject_Otheraim);
                            }
                            imTable.put(rowid, arayList);
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }

            // Reaching here counts as success, even with no IM rows at all. Only an exception
            // other than corruption gives false.
            bRet = true;
        } catch (SQLiteDatabaseCorruptException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }
        Logger.d(TAG,"End BuildImTable--"+System.currentTimeMillis());
        return bRet;
    }
    
	////////////////////////////////////////////////////////////////////************Parse Relation***************
    private boolean BuildRelationTable()
    {
        Logger.d(TAG,"start BuildRelationTable--"+System.currentTimeMillis());
        boolean bRet = false;
        try
        {
            String whereArgs[] = {RELATIONTYPE+""};
            // Reads relation entries straight from ABMultiValue with their numeric label id.
            // Unlike the other queries, this one does not join in label text.
            Cursor cursor = mSQLiteDatabase.rawQuery("select record_id, property, label, value " +
                    "from ABMultiValue where property = ?", whereArgs);
            if (cursor.moveToFirst())
            {
                do
                {
                    int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

                    String values = cursor.getString(cursor.getColumnIndex("value"));
                    
                    int labeltype = cursor.getInt(cursor.getColumnIndex("label"));
                    
                    if(!TextUtils.isEmpty(values))
                    {
                        // The initial 8 is overwritten by every switch branch, including default.
                        int iType = 8;

                        // Label ids map to relation type codes, and any id not listed falls back
                        // to 0. For example, label id 21 stores data2 2, and label id 6 stores
                        // data2 8.
                        switch (labeltype) {
                            case 6:
                                iType = 8;
                                break;
                            case 8:
                                iType = 0;
                                break;
                            case 18:
                                iType = 13;
                                break;
                            case 19:
                                iType = 5;
                                break;
                            case 20:
                                iType = 9;
                                break;
                            case 21:
                                iType = 2;
                                break;
                            case 22:
                                iType = 3;
                                break;
                            case 23:
                                iType = 6;
                                break;
                            case 24:
                                iType = 14;
                                break;
                            case 25:
                                iType = 10;
                                break;
                            case 26:
                                iType = 1;
                                break;
                            case 27:
                                iType = 7;
                                break;
                            default:
                                iType = 0;
                                break;
                        }
                        
                        // data1 holds the raw stored value and data2 the mapped code. Rows with an
                        // empty value were skipped above.
                        JSONObject jsonObject_Social = new JSONObject();

                        jsonObject_Social.put("data2", iType);
                        jsonObject_Social.put("data1", values);
                        
                        ArrayList<JSONObject> arayList = null;
                        if (!relationTable.containsKey(rowid))
                        {
                            arayList = new ArrayList<JSONObject>();
                            arayList.add(jsonObject_Social);
                        }
                        else
                        {
                            arayList = relationTable.get(rowid);
                            boolean bExist = arayList.contains(jsonObject_Social);
                            if (!bExist)
                                arayList.add(jsonObject_Social);
                        }
                        relationTable.put(rowid, arayList);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        
            bRet = true;
        } catch (SQLiteDatabaseCorruptException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }
        Logger.d(TAG,"End BuildRelationTable--"+System.currentTimeMillis());
        return bRet;
    }

    /////////////////////////////////////////////////////////////*****Parse Number*******************************************
	private boolean BuildNumberTable()
	{
        Logger.d(TAG,"start BuildNumberTable--"+System.currentTimeMillis());
		boolean bRet = false;
	    try
	    {
	    	String whereArgs[] = {NUMBERTYPE+""};
		// First pass, labeled numbers only. The join with ABMultiValuelabel turns the numeric
		// label into its text, returned as type. Rows are ordered by record_id, so each contact's
		// numbers are appended in a stable order.
		Cursor cursor = mSQLiteDatabase.rawQuery("SELECT A.record_id, A.value AS value, B.value AS type FROM ABMultiValue A,  ABMultiValuelabel B WHERE A.property =? AND A.label IS NOT NULL AND B.rowid = A.label ORDER BY A.record_id", whereArgs);
	    if (cursor.moveToFirst())
	    {
	        do {
	            int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

                String value = cursor.getString(cursor.getColumnIndex("value"));
        			
                String type = cursor.getString(cursor.getColumnIndex("type"));
        			
                // A continue inside a do-while jumps to the loop condition, so moveToNext still
                // runs and the blank row is simply skipped.
                if(TextUtils.isEmpty(type) || TextUtils.isEmpty(value))
                {
                	continue;
                }

                // 7 is the fallback: a label containing Other keeps it without testing the rest,
                // as does a label that matches none of the tests.
                int iType = 7; ////===ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;

                if (!type.contains("Other"))
                {
                	// Order matters because the tests are substring matches. HomeFAX and WorkFAX
                	// must be tested before Home and Work; otherwise a home fax label would match
                	// Home first and get 1 instead of 5. A label containing both iPhone and Mobile
                	// gets 7, because iPhone is tested first.
                	if (type.contains("HomeFAX"))
                		iType = 5;//ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;               	
                	else if (type.contains("Pager"))
                		iType = 6;//ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
                	else if (type.contains("iPhone"))
                		iType = 7;//ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                	else if (type.contains("WorkFAX"))
                		iType = 4;//ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
                	else if (type.contains("Home"))
                		iType = 1;//ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                	else if (type.contains("Work"))
                		iType = 3;//ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                	else if (type.contains("Main"))
                		iType = 12;//ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;
                	else if (type.contains("Mobile"))
                		iType = 2;//ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                }

                // data1 holds the number text and data2 the type code, the same key pair used by
                // the email, website and date entries.
                JSONObject jsonObject_number = new JSONObject();

                jsonObject_number.put("data2", iType);
                jsonObject_number.put("data1", value);

                ArrayList<JSONObject> arayList = null;
                if (!numberTable.containsKey(rowid))
                {
                	arayList = new ArrayList<JSONObject> ();
                	arayList.add(jsonObject_number);
                }
                else
                {
                	arayList = numberTable.get(rowid);
                	boolean bExist = arayList.contains(jsonObject_number);
                	if(!bExist)
                    arayList.add(jsonObject_number);                
                }
                numberTable.put(rowid, arayList);
		        } while (cursor.moveToNext());
		        cursor.close();
		        
	    }

		        // The second query collects the unlabeled numbers, which the first query leaves out.
		        cursor = mSQLiteDatabase.rawQuery("SELECT A.record_id, A.value AS value FROM ABMultiValue A WHERE A.property =? AND A.label IS NULL ORDER BY A.record_id", whereArgs);
                // These rows are appended after the labeled ones, so within a contact's list the
                // labeled numbers come first.
                if (cursor.moveToFirst())
                {
                    do {
                        int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

                        String value = cursor.getString(cursor.getColumnIndex("value"));
                        
                        if(TextUtils.isEmpty(value))
                        {
                            continue;
                        }

                        // Numbers without a label have no text to classify and always get 7.
                        int iType = 7; ////===ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;

                        JSONObject jsonObject_number = new JSONObject();

                        jsonObject_number.put("data2", iType);
                        jsonObject_number.put("data1", value);

                        ArrayList<JSONObject> arayList = null;
                        if (!numberTable.containsKey(rowid))
                        {
                            arayList = new ArrayList<JSONObject> ();
                            arayList.add(jsonObject_number);
                        }
                        else
                        {
                            arayList = numberTable.get(rowid);
                            boolean bExist = arayList.contains(jsonObject_number);
                            if(!bExist)
                                arayList.add(jsonObject_number);                
                        }
                        numberTable.put(rowid, arayList);
                    } while (cursor.moveToNext());
                    cursor.close();
                }

	        // Both passes must finish to return true. A non-corruption error in either pass
	        // returns false, and Init then skips every later build.
	        bRet = true;
	    } catch (SQLiteDatabaseCorruptException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
        Logger.d(TAG,"End BuildNumberTable--"+System.currentTimeMillis());
		return bRet;
	}

	//////////////////////////////////////////////////////////////////////////*****Parse Email*******************************************
	private boolean BuildEmailTable()
	{
        Logger.d(TAG,"start BuildEmailTable--"+System.currentTimeMillis());
        boolean bRet = false;
	    try
	    {
    		String whereArgs[] = {EMAILTYPE+""};
    		// Same two-pass shape as BuildNumberTable: labeled emails first, unlabeled ones
    		// appended after them.
    		Cursor cursor = mSQLiteDatabase.rawQuery("SELECT A.record_id, A.value AS value, B.value AS type FROM ABMultiValue A,  ABMultiValuelabel B WHERE A.property =? AND A.label IS NOT NULL AND B.rowid = A.label ORDER BY A.record_id", whereArgs);
		    if (cursor.moveToFirst())
		    {
		        do {
	                int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

	                String value = cursor.getString(cursor.getColumnIndex("value"));

	                String type = cursor.getString(cursor.getColumnIndex("type"));

	                if(TextUtils.isEmpty(type)||TextUtils.isEmpty(value))
	                {
	                    continue;
	                }

	                int iType = 3; ////===ContactsContract.CommonDataKinds.Email.TYPE_OTHER;

	                // Labels containing Other or iCloud keep 3. Otherwise Home gives 1, Work gives
	                // 2, Mobile gives 4, and any other label falls back to 3. For example, a label
	                // containing Work yields data2 2.
	                if (!type.contains("Other") && !type.contains("iCloud"))
	                {
	                    if (type.contains("Home"))
	                        iType = 1;//ContactsContract.CommonDataKinds.Email.TYPE_HOME;
	                    else if (type.contains("Work"))
	                        iType = 2;//ContactsContract.CommonDataKinds.Email.TYPE_WORK;
	                    else if (type.contains("Mobile"))
	                        iType = 4;//ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
	                }

	                JSONObject jsonObject_email = new JSONObject();

	                jsonObject_email.put("data2", iType);
	                jsonObject_email.put("data1", value);

	                ArrayList<JSONObject> arayList = null;
	                if(!emailTable.containsKey(rowid))
	                {
	                    arayList = new ArrayList<JSONObject>();
	                    arayList.add(jsonObject_email);
	                }
	                else
	                {
	                    arayList = emailTable.get(rowid);
	                    boolean bExist = arayList.contains(jsonObject_email);
	                    if(!bExist)
	                        arayList.add(jsonObject_email);
	                }
	                emailTable.put(rowid, arayList);
		        } while (cursor.moveToNext());
		        cursor.close();
		    }

		        // This query collects the unlabeled emails, which the first query leaves out.
		        cursor = mSQLiteDatabase.rawQuery("SELECT A.record_id, A.value AS value FROM ABMultiValue A WHERE A.property =? AND A.label IS NULL ORDER BY A.record_id", whereArgs);
	            if (cursor.moveToFirst())
	            {
	                do {
	                    int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

	                    String value = cursor.getString(cursor.getColumnIndex("value"));
	                    
	                    if(TextUtils.isEmpty(value))
	                    {
	                        continue;
	                    }

	                    // Unlabeled emails always get 3.
	                    int iType = 3; ////===ContactsContract.CommonDataKinds.Email.TYPE_OTHER;

	                    JSONObject jsonObject_email = new JSONObject();

	                    jsonObject_email.put("data2", iType);
	                    jsonObject_email.put("data1", value);

	                    ArrayList<JSONObject> arayList = null;
	                    if(!emailTable.containsKey(rowid))
	                    {
	                        arayList = new ArrayList<JSONObject>();
	                        arayList.add(jsonObject_email);
	                    }
	                    else
	                    {
	                        arayList = emailTable.get(rowid);
	                        boolean bExist = arayList.contains(jsonObject_email);
	                        if(!bExist)
	                            arayList.add(jsonObject_email);
	                    }
	                    emailTable.put(rowid, arayList);
	                } while (cursor.moveToNext());
	                cursor.close();
	            }
	    		
    		bRet = true;
	    } catch (SQLiteDatabaseCorruptException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
        Logger.d(TAG,"End BuildEmailTable--"+System.currentTimeMillis());
		return bRet;
	}

	//////////////////////////////////////////////////////////////////////*****Parse WebSite*******************************************
	private boolean BuildWebSiteTable()
	{
        Logger.d(TAG,"start BuildWebSiteTable--"+System.currentTimeMillis());
        boolean bRet = false;
	    try
	    {
    		String whereArgs[] = {WEBSITETYPE+""};
    		// Same two-pass shape again, for the website property code.
    		Cursor cursor = mSQLiteDatabase.rawQuery("SELECT A.record_id, A.value AS value, B.value AS type FROM ABMultiValue A,  ABMultiValuelabel B WHERE A.property =? AND A.label IS NOT NULL AND B.rowid = A.label ORDER BY A.record_id", whereArgs);
		    if (cursor.moveToFirst())
		    {
		        do {
	                int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

	                String value = cursor.getString(cursor.getColumnIndex("value"));

	                String type = cursor.getString(cursor.getColumnIndex("type"));

	                if(TextUtils.isEmpty(type) || TextUtils.isEmpty(value))
	                {
	                    continue;
	                }

	                int iType = 7; ////===ContactsContract.CommonDataKinds.Website.TYPE_OTHER;

	                if (!type.contains("Other"))
	                {
	                    // HomePage is tested before Home because every HomePage label also
	                    // contains Home; in the other order, home pages would get 4 instead of 1.
	                    // Work gives 5 and everything else gives 7.
	                    if (type.contains("HomePage"))
	                        iType = 1;//ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;
	                    else if (type.contains("Home"))
	                        iType = 4;//ContactsContract.CommonDataKinds.Website.TYPE_HOME;
	                    else if (type.contains("Work"))
	                        iType = 5;//ContactsContract.CommonDataKinds.Website.TYPE_WORK;
	                }

	                JSONObject jsonObject_website = new JSONObject();

	                jsonObject_website.put("data2", iType);
	                jsonObject_website.put("data1", value);

	                ArrayList<JSONObject> arayList = null;
	                if(!webSiteTable.containsKey(rowid))
	                {
	                    arayList = new ArrayList<JSONObject>();
	                    arayList.add(jsonObject_website);
	                }
	                else
	                {
	                    arayList = webSiteTable.get(rowid);
	                    boolean bExist = arayList.contains(jsonObject_website);
	                    if(!bExist)
	                    arayList.add(jsonObject_website);
	                }
	                webSiteTable.put(rowid, arayList);
		        } while (cursor.moveToNext());
		        cursor.close();
	            
		    }
	            // This query collects the unlabeled websites, which the first query leaves out.
	            cursor = mSQLiteDatabase.rawQuery("SELECT A.record_id, A.value AS value FROM ABMultiValue A WHERE A.property =? AND A.label IS NULL ORDER BY A.record_id", whereArgs);
                if (cursor.moveToFirst())
                {
                    do {
                        int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

                        String value = cursor.getString(cursor.getColumnIndex("value"));
                        
                        if(TextUtils.isEmpty(value))
                        {
                            continue;
                        }

                        // Unlabeled websites always get 7.
                        int iType = 7; ////===ContactsContract.CommonDataKinds.Website.TYPE_OTHER;

                        JSONObject jsonObject_website = new JSONObject();

                        jsonObject_website.put("data2", iType);
                        jsonObject_website.put("data1", value);

                        ArrayList<JSONObject> arayList = null;
                        if(!webSiteTable.containsKey(rowid))
                        {
                            arayList = new ArrayList<JSONObject>();
                            arayList.add(jsonObject_website);
                        }
                        else
                        {
                            arayList = webSiteTable.get(rowid);
                            boolean bExist = arayList.contains(jsonObject_website);
                            if(!bExist)
                            arayList.add(jsonObject_website);
                        }
                        webSiteTable.put(rowid, arayList);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
    		bRet = true;
	    } catch (SQLiteDatabaseCorruptException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
        Logger.d(TAG,"End BuildWebSiteTable--"+System.currentTimeMillis());
		return bRet;
	}

	////////////////////////////////////////////////////////////////////////*****Parse Date*******************************************
	private boolean BuildDateTable()
	{
        Logger.d(TAG,"start BuildDateTable--"+System.currentTimeMillis());
        boolean bRet = false;
	    try
	    {
    		String whereArgs[] = {DATETYPE+""};
    		// Labeled dates first, then unlabeled ones, as in the other two-pass builds.
    		Cursor cursor = mSQLiteDatabase.rawQuery("SELECT A.record_id, A.value AS value, B.value AS type FROM ABMultiValue A,  ABMultiValuelabel B WHERE A.property =? AND A.label IS NOT NULL AND B.rowid = A.label ORDER BY A.record_id", whereArgs);
		    if (cursor.moveToFirst())
		    {
		        do {
	                int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

	                String value = cursor.getString(cursor.getColumnIndex("value"));

	                String type = cursor.getString(cursor.getColumnIndex("type"));

	                if(TextUtils.isEmpty(type) || TextUtils.isEmpty(value))
	                {
	                    continue;
	                }

	                int iType = 1; ////===ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;

	                // Anniversary, and any label matching none of the tests, keeps 1; Birthday
	                // gives 3 and Other gives 2. For example, a label containing Birthday stores
	                // data2 3.
	                if (!type.contains("Anniversary"))
	                {
	                    if (type.contains("Birthday"))
	                        iType = 3;//ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
	                    else if (type.contains("Other"))
	                        iType = 2;//ContactsContract.CommonDataKinds.Event.TYPE_OTHER;
	                }

	                JSONObject jsonObject_date = new JSONObject();

	                jsonObject_date.put("data2", iType);
	                
	                // The stored value is converted with Utility.convertiOSDateTime, the same
	                // conversion ParseBirthday applies. If the conversion throws, the whole build
	                // returns false and Init skips the later builds.
	                String timeStr = Utility.convertiOSDateTime(value);
	                jsonObject_date.put("data1", timeStr);

	                ArrayList<JSONObject> arayList = null;
	                if (!dateTable.containsKey(rowid))
	                {
	                    arayList = new ArrayList<JSONObject> ();
	                    arayList.add(jsonObject_date);
	                }
	                else
	                {
	                    arayList = dateTable.get(rowid);
	                    boolean bExist = arayList.contains(jsonObject_date);
	                    if(!bExist)
	                    arayList.add(jsonObject_date);
	                }
                    dateTable.put(rowid, arayList);
		        } while (cursor.moveToNext());
		        cursor.close();
		    }
		        
		        // This query collects the unlabeled dates, which the first query leaves out.
		        cursor = mSQLiteDatabase.rawQuery("SELECT A.record_id, A.value AS value FROM ABMultiValue A WHERE A.property =? AND A.label IS NULL ORDER BY A.record_id", whereArgs);
	            if (cursor.moveToFirst())
	            {
	                do {
	                    int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

	                    String value = cursor.getString(cursor.getColumnIndex("value"));

	                    if(TextUtils.isEmpty(value))
	                    {
	                        continue;
	                    }
	                    // Unlabeled dates are always stored with type 1.
	                    int iType = 1; ////===ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;

	                    JSONObject jsonObject_date = new JSONObject();
	                    jsonObject_date.put("data2", iType);

	                    String timeStr = Utility.convertiOSDateTime(value);
	                    jsonObject_date.put("data1", timeStr);

	                    ArrayList<JSONObject> arayList = null;
	                    if (!dateTable.containsKey(rowid))
	                    {
	                        arayList = new ArrayList<JSONObject> ();
	                        arayList.add(jsonObject_date);
	                    }
	                    else
	                    {
	                        arayList = dateTable.get(rowid);
	                        boolean bExist = arayList.contains(jsonObject_date);
	                        if(!bExist)
	                            arayList.add(jsonObject_date);
	                    }
	                    dateTable.put(rowid, arayList);
	                } while (cursor.moveToNext());
	                cursor.close();
	            }
    		bRet = true;
	    } catch (SQLiteDatabaseCorruptException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
        Logger.d(TAG,"End BuildDateTable--"+System.currentTimeMillis());
		return bRet;
	}

	////////////////////////////////////////////////////////////////*****Parse Address*******************************************
	private boolean BuildAddressTable()
	{
        Logger.d(TAG,"start BuildAddressTable--"+System.currentTimeMillis());
        boolean bRet = false;
	    try
	    {
    		String whereArgs[] = {ADRESSTYPE+""};
    		// Collects one JSONObject per ABMultiValue UID. The query returns one row per address
    		// component, and all components of one address must land in the same object.
    		Hashtable<Integer, JSONObject> addressByUid = new Hashtable<Integer, JSONObject>();
    		// Each address value is joined to its label text (postalType), its component entries
    		// (value) and each component's key name (postalLevel). The inner join on the label
    		// drops unlabeled addresses. Without an ORDER BY, the components of one address may
    		// arrive in any order.
    		Cursor cursor = mSQLiteDatabase.rawQuery("SELECT A.record_id, A.UID as uid, B.value as postalType, C.value as value, D.value as postalLevel "
    		                                             + "FROM ABMultiValue A, ABMultiValueLabel B, ABMultiValueEntry C, ABMultiValueEntryKey D "
    		                                             + "WHERE property = ? AND A.label = B.ROWID AND A.UID = C.parent_id AND C.[KEY] = D.ROWID", whereArgs);
    
		    if (cursor.moveToFirst())
		    {
		        do {

	                int rowid = cursor.getInt(cursor.getColumnIndex("record_id"));

	                String value = cursor.getString(cursor.getColumnIndex("value"));

	                String type = cursor.getString(cursor.getColumnIndex("postalType"));
	                String postalLevel   = cursor.getString(cursor.getColumnIndex("postalLevel"));

	                // Blank components are skipped without touching the address object.
	                if(TextUtils.isEmpty(value))
	                {
	                    continue;
	                }
	                int iType = 1; ////===ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;

	                // Home, an empty label, or a label matching none of the tests gives 1; Work
	                // gives 2 and Other gives 3.
	                if (!TextUtils.isEmpty(type))
	                {
	                    if (type.contains("Home"))
	                        iType = 1;//ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
	                    else if (type.contains("Work"))
	                        iType = 2;//ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
	                    else if (type.contains("Other"))
	                        iType = 3;//ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
	                }

	                int uid = cursor.getInt(cursor.getColumnIndex("uid"));
	                JSONObject jsonObject_adress = addressByUid.get(uid);
	                if (jsonObject_adress == null)
	                {
	                    jsonObject_adress = new JSONObject();
	                    addressByUid.put(uid, jsonObject_adress);
	                }
	                // The type is written again on every component row of the address. All those
	                // rows carry the same label, so the value stays the same.
	                jsonObject_adress.put("data2", iType);
	                
	                // With empty label text, every component goes to data4, each overwriting the
	                // last. Otherwise postalLevel picks the field, compared without case: Street
	                // to data4, City to data7, State to data8, ZIP to data9, Country to data10,
	                // and other levels are dropped. For example, Street, City and ZIP rows of one
	                // UID fill data4, data7 and data9 of a single object.
	                if(TextUtils.isEmpty(type))
	                {
	                    jsonObject_adress.put("data4", value);
	                }
	                else if (postalLevel.compareToIgnoreCase("Street")==0)
	                {
	                    jsonObject_adress.put("data4", value);
	                }
	                else if (postalLevel.compareToIgnoreCase("ZIP") ==0)
	                {
	                    jsonObject_adress.put("data9", value);
	                }
	                else if (postalLevel.compareToIgnoreCase("City") ==0)
	                {
	                    jsonObject_adress.put("data7", value);
	                }
	                else if (postalLevel.compareToIgnoreCase("Country") ==0)
	                {
	                    jsonObject_adress.put("data10", value);
	                }
	                else if (postalLevel.compareToIgnoreCase("State") ==0)
	                {
	                    jsonObject_adress.put("data8", value);
	                }

	                ArrayList<JSONObject> arayList = null;
	                if (!addressTable.containsKey(rowid))
	                {
	                    arayList = new ArrayList<JSONObject>();
	                    arayList.add(jsonObject_adress);
	                }
	                else
	                {
	                    arayList = addressTable.get(rowid);
	                    // Every component of an address gets the same object from addressByUid, so
	                    // contains finds it after the first component. Each address is therefore
	                    // listed once per contact, however many components it has.
	                    boolean bExist = arayList.contains(jsonObject_adress);
	                    if(!bExist)
	                        arayList.add(jsonObject_adress);
	                }
	                addressTable.put(rowid, arayList);
		        } while (cursor.moveToNext());
		        cursor.close();
		    }
    		bRet = true;
	    } catch (SQLiteDatabaseCorruptException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
        Logger.d(TAG,"End BuildAddressTable--"+System.currentTimeMillis());
		return bRet;
	}

	/////////////////////////////////////////////////////////////*****Parse Avatar*******************************************
	public boolean BuildPhotoTable()
	{
        Logger.d(TAG,"start BuildPhotoTable--"+System.currentTimeMillis());

        SQLiteDatabase ABImagesmSQLiteDatabase = null;
		boolean bRet = false;

		// The images database is looked for in the same directory as the main database file.
		String sDBPath = new java.io.File(this.sDBFileName).getParent();	
		String sProtectedImagesPath = Utility.PathCombine(sDBPath, "AddressBookImages.sqlitedb");
		java.io.File file = new java.io.File(sProtectedImagesPath);
		// An absent images file returns false before the end time is logged.
		if(file.exists())
		{
	        try
            {
                // Opened read-only with localized collators disabled; an open failure returns
                // false.
                ABImagesmSQLiteDatabase =  SQLiteDatabase.openDatabase(sProtectedImagesPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
            catch(Exception e)
            {
                bRet = false;
                e.printStackTrace();
                return bRet;
            }
	        
	    	try
	    	{
	    		// Only thumbnails with format 0 are read. Their record_id is the key that ReadItem
	    		// matches against the ABPerson ROWID.
	    		String sSql = "SELECT record_id, format , data FROM ABThumbnailImage WHERE format = 0";
	    		// This local cur shadows the inherited cursor field, so the main cursor that
	    		// ReadItem uses is left untouched here.
	    		Cursor cur = ABImagesmSQLiteDatabase.rawQuery(sSql, null);
                Logger.i(TAG,"BuildPhotoTable count:"+cur.getCount());
	    		// On a fresh cursor, moveToNext moves to the first row, just as moveToFirst would.
	    		if (cur.moveToNext())
	    		{
	    			do
	    			{
	    				int   iPersonID;
	    				int iIndex  = cur.getColumnIndex("record_id");
	    				// Without a record_id column every row is skipped; continue in this
	    				// do-while still advances through moveToNext.
	    				if(iIndex != -1)
	    				{
	    					iPersonID   = cur.getInt(iIndex);
	    				}
	    				else
	    					continue;
	    				byte[] data = cur.getBlob(cur.getColumnIndex("data"));
	    				// Null or empty blobs are skipped, so those contacts get no Photo key.
	    				// Each image is stored as Base64 text with flags 0, the default encoding,
	    				// which inserts line breaks into long output.
	    				if (data != null && data.length > 0)
	    				{
	    					photoTable.put(iPersonID, Base64.encodeToString(data, 0));
	    				}
	    			}while(cur.moveToNext());
	    			cur.close();
	    		}

	    		// True only after the query loop completes. Other exceptions leave false, but the
	    		// images database is still closed below.
	    		bRet = true;
	    	}
            catch (SQLiteDatabaseCorruptException ex) {
	            ex.printStackTrace();
	            throw ex;
	        } catch (Exception e) {
                e.printStackTrace();
            }
	    }
		else
		{
		    Logger.e(TAG,"OpenDataBase AddressBookImages.sqlitedb not exist");
		    return false;
		}
		
		// Closes the separate images database on both the success path and the non-corruption
		// failure path.
		if (ABImagesmSQLiteDatabase != null)
		{
			ABImagesmSQLiteDatabase.close();
		}
        Logger.d(TAG,"End BuildPhotoTable--"+System.currentTimeMillis());
		return bRet;
	}

}
