/*
 * Counts, deletes, reads and writes SMS messages through the content resolver inherited from CPim.
 * There are two write paths. addnewItem takes an Item whose numbered fields describe the message
 * and may write it once per address via saveSms. addNewItem takes a flat JSON object, skips any
 * message already on the device and stores it via saveSms2. Duplicates are found through
 * localRecordMap, which initLocalSMSRecordMap fills once by reading every stored message through
 * the FDSMSRead reader opened by InitRead, and every URI written successfully is appended to
 * WrittenUri.
 */
package com.galmezo.pim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.galmezo.pim.read.FDSMSRead;
import com.galmezo.publicobj.Field;
import com.galmezo.publicobj.Item;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import com.quanonix.idevicecloud.androidpim.SqliteWrapper;

public class G2Sms extends CPim 
{
	public static final int      MODE_ALLOWED    = 0;      // value:0 操作被允许
    public static final int      OP_WRITE_SMS    = 15;     // value:15 写短信
    public static final String	 APP_OPS_SERVICE = "appops";
	
	private FDSMSRead rdSms = null;
	
	/**
	 * Semicolon-terminated, lower-case entries of the form manufacturer--model; an entry with an
	 * empty model matches every model of that manufacturer, because getCountsV2 tests them with a
	 * substring search.
	 */
	private String filterList = "zte--n9810;samsung--;xiaomi--;htc--t-mobile g2;motorola--xt1056;unknown--unknown;asus--asus_t00f;asus--padfone infinity;asus--asus_t00j;asus--padfone t004;asus--padfone 2;asus--asus_t00i;asus--asus_t00p;";
	
	/**
	 * Keys are boxtype_telno_time strings of messages already on the device, and the values are
	 * always null, so only membership matters. clearLocalRecordMap empties the map but keeps it
	 * non-null, so a later initLocalSMSRecordMap call does not refill it.
	 */
	private Map<String,Object> localRecordMap=null;
	/**
	 * Returns the object held in m_pim when there is one, otherwise creates one and stores it
	 * there; m_pim must be null or hold a G2Sms, or the cast throws ClassCastException.
	 */
	public G2Sms getInstance(Context c) {			
		if(m_pim!=null)
			return (G2Sms)m_pim;
		
		m_pim=new G2Sms(c);
		return (G2Sms)m_pim;
	}
	
	private static final String TAG 					= "G2Sms";	
	
	/**
	 * Applied to the main SMS table in getPhoneMemCounts and getCountsV2 but not in getCounts, so
	 * rows of type 5 and 6 count only there.
	 */
	protected String mQueryCondition = "type<>5 and type<>6";
	
	public G2Sms(Context c) 
	{
		
		super(c);
	}

	/**
	 * Adds the unfiltered row counts of the main SMS URI, the draft URI and the outbox URI; on an
	 * exception the partial sum reached so far is logged and returned.
	 */
	@Override
	public int getCounts() 
	{
		int count=0;
		Cursor cursor=null;
		try 
		{
			cursor = SqliteWrapper.query(cr,Telephony.Sms.CONTENT_URI , null,null,null, null);
			count= cursor.getCount(); 
			cursor.close();

			//query draft 
			cursor = SqliteWrapper.query(cr,Telephony.Sms.Draft.CONTENT_URI , null,null,null, null);
			count += cursor.getCount(); 
			cursor.close();

			//query outbox 
			cursor = SqliteWrapper.query(cr,Telephony.Sms.Outbox.CONTENT_URI , null,null,null, null);
			count += cursor.getCount(); 
			cursor.close();
		}
		catch (Exception e) 
		{
			Logger.e(TAG,"getSmsCount Exception.",e);
		}
		finally
		{
			if(cursor!=null)
			{
				if(!cursor.isClosed())
					cursor.close();
				cursor=null;
			}
		}
		Logger.i("[sms query]",String.format("sms count:%d",count));
		return count;		
	}
	
	/**
	 * Uses the getCountsV2 result when the device is in filterList, which is only the filtered
	 * main table. Otherwise it sums the filtered main table, drafts and outbox.
	 */
	public int getPhoneMemCounts(){
		int phoneMemCounts = 0;
		Cursor cursor=null;
		try 
		{
			phoneMemCounts = getCountsV2();
			if(phoneMemCounts == -1){
				cursor=SqliteWrapper.query(cr,Telephony.Sms.CONTENT_URI , null,mQueryCondition,null, null);
				phoneMemCounts= cursor.getCount(); 
				cursor.close();
				//box draft 
				cursor=SqliteWrapper.query(cr,Telephony.Sms.Draft.CONTENT_URI , null,null,null, null);
				phoneMemCounts += cursor.getCount(); 
				cursor.close();
				//box outbox 
				cursor=SqliteWrapper.query(cr,Telephony.Sms.Outbox.CONTENT_URI , null,null,null, null);
				phoneMemCounts += cursor.getCount(); 
				cursor.close();
			}
		}
		catch (Exception e) 
		{
			Logger.e(TAG,"getSmsCount Exception.",e);
		}
		finally
		{
			if(cursor!=null)
			{
				if(!cursor.isClosed())
					cursor.close();
				cursor=null;
			}
		}
		// Still -1 only when getCountsV2 declined and the first fallback query threw before the
		// assignment; the count is then reported as 0.
		if(phoneMemCounts == -1){
			phoneMemCounts = 0;
		}
		Logger.i("[getPhoneMemCounts]",String.format("sms count:%d",phoneMemCounts));
		return phoneMemCounts;		
	}

    /******************************************************************************
	 * Description: counts sms directly for devices listed in filterList,
	 * 			   returns -1 for any other device.
	 * ****************************************************************************/
    private int getCountsV2(){
    	// Example: manufacturer ABC and model X1 give abc--; and abc--x1;, so a match on either a
    	// manufacturer-wide entry or that exact model selects this path.
    	String brand = Build.MANUFACTURER;
    	String manf =  String.format("%s--;", brand).toLowerCase();
    	String manfmodl = String.format("%s--%s;", brand, Build.MODEL).toLowerCase();
    	if(filterList.contains(manf) || filterList.contains(manfmodl)){
    		int count=0;
    		Cursor cursor=null;
    		try {
				
			  	// If the query throws, count stays 0 and is still returned instead of -1, so
			  	// getPhoneMemCounts does not fall back to its own queries.
			  	cursor = SqliteWrapper.query(cr,Telephony.Sms.CONTENT_URI , null,mQueryCondition,null, null);
				if (cursor != null) {
					count = cursor.getCount();
				}
				
		     }catch (Exception e) {
				Logger.e(TAG,"getSmsCount Exception.",e);
			 }finally{
				if(cursor!=null){
					if(!cursor.isClosed())cursor.close();
					cursor=null;
				}
			 }
    		Logger.i("[getCountsV2]",String.format("sms count:%d",count));
    		return count;		
    	}
		return -1;
	}

	
	//Delete all sms 
	public int DeleteAll() 
	{
		// Returns 0 once the delete call completes and 1 if it throws; the number of rows removed
		// is not checked.
		int rcode=1;
		try 
		{
			SqliteWrapper.delete(cr,Telephony.Sms.CONTENT_URI	, null, null);
			rcode=0;
		} 
		catch (Exception e) 
		{
			Logger.e(TAG,"DeleteAllSms Exception.",e);		
		}	
		return rcode;
	}
	
	/**
	 * Collects every address of the canonical-address table so saveSms2 can reuse a stored
	 * spelling of a number; a null cursor gives an empty list.
	 */
	private ArrayList<String> getCanonicalAddresses() {
		ArrayList<String> temp = new ArrayList<String> ();
		ContentResolver cr = context.getContentResolver();
		Uri contentUri = Uri.parse ("content://mms-sms/canonical-addresses");
		Cursor cursor = cr.query(contentUri, null, null, null, null, null);
		if (cursor != null)
		{
			while(cursor.moveToNext()) 
			{
			      String address = cursor.getString(cursor.getColumnIndex("address"));
			      
			      temp.add(address); 
			}
			cursor.close();
		}
		return temp;
	}
	
	
	// box types: 1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed
	private Uri saveSms2(int type, int readedtag, String content, String showname, String number, long date, int locked){
		// Only a locked value of exactly 1 calls setSmsLocked, and it runs before the message is
		// inserted.
		if(locked == 1){
			Telephony.Sms.setSmsLocked(1);        		               
       	}
       	String tmpNumber = number.replace("'", "");
		// Takes the first canonical address where one normalised number ends with the other, after
		// trimming, removing spaces and lower-casing. Example: stored +1 555 0100 normalises to
		// +15550100, which ends with 5550100, so the stored form +1 555 0100 is saved.
		if (android.os.Build.VERSION.SDK_INT >= 35 && Utilities.isSKU_CN(context)){//hand case for Android 15 in CN sku
			ArrayList<String> addresses = getCanonicalAddresses();
			for (String val : addresses)
			{
				String srcNo = val.trim().replace(" ", "").toLowerCase();
				String desNo = tmpNumber.trim().replace(" ", "").toLowerCase();
				if(!srcNo.isEmpty() && !desNo.isEmpty() && (srcNo.endsWith(desNo) || desNo.endsWith(srcNo))){//either number may end with the other, e.g. with or without country code
					tmpNumber = val;//place correct number to save sms
					break;
				}
			}
		}
       	
       	// A type outside 1 to 5 matches no branch and returns null, which both callers treat as a
       	// failed write.
       	Uri uri = null;
	    if (type == 3) {
	    	uri = Telephony.Sms.Draft.addMessage(cr, tmpNumber, content, "", date);
	    } else if (type == 1) {
	    	// Any non-zero readedtag stores the inbox message as read.
	    	boolean isRead = false;
	    	if(readedtag != 0)
	    		isRead = true;
	    	uri = Telephony.Sms.Inbox.addMessage(cr, tmpNumber, content, "", date, isRead);
	    } else if (type == 4) {
	        uri = Telephony.Sms.Outbox.addMessage(cr, tmpNumber, content, "", date, false, -1);
	    } else if (type == 5) {
	        uri = Telephony.Sms.addMessageToUri(cr, Uri.parse("content://sms/failed"),
	                  tmpNumber, content, "", date, true,  false);	              
	    } else if(type == 2){
	    	uri = Telephony.Sms.Sent.addMessage(cr, tmpNumber, content, "", date);
	    }

		return uri;
	}
	
	// box types: 0 outbox, 1 inbox, 2 draft, 3 sent
	private Uri saveSms(int type, int readedtag, String content, String showname, String number, long date, int locked){
       if(locked == 1){
       		Telephony.Sms.setSmsLocked(1);        		               
       }
	   Uri uri = null;
       String tmpNumber = number.replace("'", "");
       if (type == 2) {
         	uri = Telephony.Sms.Draft.addMessage(cr, tmpNumber, content, "", date);
       } else if (type == 1) {
       		// readTag turns readedtag into 0 or 1, so any non-zero value marks the message read.
       		int readTag = 1;
       		if(readedtag == 0)
       			readTag = 0;
        	uri = Telephony.Sms.Inbox.addMessage(cr, tmpNumber, content, "", date, readTag!=0);
       } else if (type == 0) {
          	uri = Telephony.Sms.Outbox.addMessage(cr, tmpNumber, content, "", date,false, -1);
       } else if (type == 3) {
           uri = Telephony.Sms.Sent.addMessage(cr, tmpNumber, content, "", date);
       }
	   return uri;
	}
	
	/**
	 * Takes only the first Field of each id while parsing, and the date defaults to now when field
	 * 5 is absent. Returns 0 on success and 20004 when the box type is 0 or -1. Returns 20019 when
	 * an id has an empty list, when the last write gives null, or on any exception.
	 */
	public int addnewItem(Item item, boolean bCover) 
	{
		Uri uri=null;		
		long datetime=System.currentTimeMillis();	
		// straddress starts as a single space, and an empty field 3 also becomes a space, so the
		// stored number is never empty.
		String strshowname="",strcontent="",straddress=" ";
		int box_type=0,readtag=0,locked=0;
		boolean hasAddress=false;
		int rc=0;
		try
		{
			// field ids: 1 read tag, 2 box type, 3 address, 5 date, 6 show name, 7 body, 8 locked
			for (Enumeration<Integer> e=item.m_objFieldArray.keys(); e.hasMoreElements(); )
			{
				Integer fldid=e.nextElement();
				ArrayList<Field> fldallist=item.m_objFieldArray.get(fldid);
				Field fld=null;
				// An id present with no Field stops parsing, and the method returns 20019 before
				// writing anything.
				if (fldallist.size()>0)
					fld=fldallist.get(0);
				else
				{
					rc=20019;
					break;
				}
				if (fldid==2)
					box_type=fld.GetInt();
				else if (fldid==7)
					strcontent=fld.m_strBuffer;
				else if(fldid==6)
					strshowname=fld.m_strBuffer;							
				else if (fldid==1)
					readtag=fld.GetInt();
				else if (fldid==8)
					locked=fld.GetInt();
				else if (fldid==3)
				{
					straddress=fld.m_strBuffer;
					if(straddress.length()==0)
					{
						straddress=" ";
					}
					hasAddress=true;
				}	
				else if (fldid==5)
				{
					datetime=getTimeMillfromString(fld.m_strBuffer);
				}
			}
			if (rc==20019)
				return rc;
			if ( box_type==0 || box_type==-1)
			{
				rc=20004;
				return rc;
			}			
			// With an address, every Field under id 3 is written, not just the first. An empty
			// field writes one message per property, a field containing a semicolon or comma
			// writes one per part, and otherwise one message goes to the field's text. Slashes,
			// backslashes and # are stripped from each number.
			if(hasAddress)
			{
				ArrayList<Field> fldallist=item.m_objFieldArray.get(3);
				int tmpcount=fldallist.size();				
				for(int i=0;i<tmpcount;i++)
				{
					Field tmpFld=fldallist.get(i);
					if (tmpFld.m_strBuffer.length()==0)
					{
						int counts=tmpFld.m_property.size();
						for(int j=0;j<counts;j++)
						{
							straddress=tmpFld.m_property.get(j).m_strBuffer;
							straddress=straddress.replace("/", "");
							straddress=straddress.replace("\\", "");
							straddress=straddress.replace("#", "");
							uri=saveSms(box_type, readtag, strcontent, strshowname, straddress, datetime,locked);
							// A null result stops only the remaining properties of this field;
							// later fields are still written.
							if( uri==null)
							{
								Logger.w(TAG,"Write sms failed !");
								break;
							}	
						
						}
					}
					else
					{
						if(tmpFld.m_strBuffer.contains(";")==true||tmpFld.m_strBuffer.contains(",")==true)
						{//multi-number one field
							String[] arrTmpNum=new String[0];
							if(tmpFld.m_strBuffer.contains(";")==true)
							{
								arrTmpNum=tmpFld.m_strBuffer.split(";");
							}
							// When both separators occur, this comma split replaces the semicolon
							// split. Example: a;b,c gives a;b and c.
							if(tmpFld.m_strBuffer.contains(",")==true)
							{
								arrTmpNum=tmpFld.m_strBuffer.split(",");
							}
							int arrTmpNumCount=arrTmpNum.length;
							for(int j=0;j<arrTmpNumCount;j++)
							{
								straddress=arrTmpNum[j];
								straddress=straddress.replace("/", "");
								straddress=straddress.replace("\\", "");
								straddress=straddress.replace("#", "");
								uri=saveSms(box_type, readtag, strcontent, strshowname, straddress, datetime,locked);
								if( uri==null)
								{
									Logger.w(TAG,"Write sms failed !");
									break;
								}								
							}
						}
						else
						{
							//one number one field
							straddress=tmpFld.m_strBuffer;
							straddress=straddress.replace("/", "");
							straddress=straddress.replace("\\", "");
							straddress=straddress.replace("#", "");
							uri=saveSms(box_type, readtag, strcontent, strshowname, straddress, datetime,locked);
						}
					}						
				}
			}
			else
			{
				uri=saveSms(box_type, readtag, strcontent, strshowname, straddress, datetime,locked);
			}
			
			// uri holds only the result of the last write, so only that message is recorded in
			// WrittenUri and decides the return code.
			if (uri!=null)
			{
				WrittenUri.add(uri);
			}
			else
			{
				Logger.w(TAG,"Write sms failed !!!!!!!!!1");
				rc=20019;
			}
		} catch (Exception e)
		{
			Logger.e(TAG,"add new one sms exception!",e);
			rc=20019;
		}
		
		return rc;
		 
	}
	public void clearLocalRecordMap(){
		if(localRecordMap!=null){
			localRecordMap.clear();
		}
	}
	/**
	 * Reads as many records as getPhoneMemCounts reports through a fresh reader and records each
	 * one's boxtype, telno and time as a key. A record missing one of these throws JSONException,
	 * which is printed and skipped. InitRead replaces rdSms, so calling this during another read
	 * session leaves that session's reader unreachable.
	 */
	public void initLocalSMSRecordMap(){
		if(localRecordMap==null){
			localRecordMap = new HashMap<String,Object>();
			int phoneMemCounts = getPhoneMemCounts();
			Logger.d(TAG, "getPhoneMemCounts: " +phoneMemCounts);
			this.InitRead();
			for(int i= 0;i<phoneMemCounts;i++){
				JSONObject jsonObject = new JSONObject();
				try {
					ReadItem(jsonObject);
					if(jsonObject.length() < 0){
						Logger.d(TAG, "read null == jsonObject || jsonObject.length() < 0");
					}else{
						String key = String.format("%s_%s_%s", jsonObject.getString("boxtype"),jsonObject.getString("telno"),jsonObject.getString("time"));
						localRecordMap.put(key, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.UnInitRead();
			
		}
	}
	/**
	 * Writes one message from a JSON object with string values. boxtype, status and locked are
	 * parsed as integers, and time is parsed as epoch milliseconds. A message whose key is already
	 * in localRecordMap is skipped and reported as 0.
	 */
	public int addNewItem(JSONObject jsonobject) {
		 
		long datetime=System.currentTimeMillis();	
		String strshowname="",strcontent="",strtelno=" ";
		int boxtype = 0,isreaded = 0,locked = 0;
		boolean hasAddress=false;
		int rc=0;
		try
		{
			initLocalSMSRecordMap();
			// Uses get, so a missing boxtype, telno or time throws and yields 20019. The format
			// must match initLocalSMSRecordMap's key. Example: boxtype 1, telno 123, time 1000
			// gives 1_123_1000.
			String key = String.format("%s_%s_%s", jsonobject.get("boxtype"),jsonobject.get("telno"),jsonobject.get("time"));
			if(localRecordMap.containsKey(key)){
				rc=0;
				return rc;
			}
			
			
			Uri uri = null;
			Iterator<String> keys = jsonobject.keys();
			while( keys.hasNext() ){
		        String name= keys.next();
				Object value = jsonobject.get(name);
	            // Only String values are read; a value of any other type leaves that setting at
	            // its default.
	            if ("java.lang.String".compareToIgnoreCase(value.getClass().getName()) == 0) {					
					if("boxtype".compareToIgnoreCase(name) == 0){
						String strtmp = (String)value;
						// A non-numeric string throws NumberFormatException, which is caught below
						// and returned as 20019.
						boxtype =  Integer.valueOf(strtmp);
					}					
					else if("showname".compareToIgnoreCase(name) == 0){
						strshowname = (String)value;
					}
					else if("content".compareToIgnoreCase(name) == 0){
						strcontent = (String)value;
					}
					else if("status".compareToIgnoreCase(name) == 0){
						String strtmp = (String)value;
						isreaded =  Integer.valueOf(strtmp);
					}
					else if("locked".compareToIgnoreCase(name) == 0){
						String strtmp = (String)value;
						locked =  Integer.valueOf(strtmp);
					}
					else if("telno".compareToIgnoreCase(name) == 0){
						hasAddress=true;
						strtelno = (String)value;
						if(strtelno.length()==0){
							strtelno=" ";
						}
					}
					else if("time".compareToIgnoreCase(name) == 0){
						String strdatetime = (String)value;
						datetime = Long.valueOf(strdatetime);
					}
	            }
			}
			
			// Box types follow saveSms2's numbering, so 1 to 5 can be stored.
			if ( boxtype==0 || boxtype==-1)
			{
				rc=20004;
				return rc;
			}	
			// Both branches call saveSms2 the same way; only a supplied telno is first stripped of
			// slashes, backslashes and #.
			if(hasAddress)
			{
				strtelno=strtelno.replace("/", "");
				strtelno=strtelno.replace("\\", "");
				strtelno=strtelno.replace("#", "");
				uri=saveSms2(boxtype,isreaded,strcontent,strshowname,strtelno,datetime,locked);
			}
			else
			{
				uri=saveSms2(boxtype,isreaded,strcontent,strshowname,strtelno,datetime,locked);
			}
			if (uri!=null)
			{
				WrittenUri.add(uri);
			}
			else
			{
				Logger.w(TAG,"Write sms failed !!!!!!!!!1");
				rc=20019;
			}
			
		} catch (Exception e)
		{
			Logger.e(TAG,"add new one sms exception!",e);
			rc=20019;
		}
		
		return rc;
	}
	
	/**
	 * Any exception from the conversion propagates to addnewItem, which then returns 20019.
	 */
	private long getTimeMillfromString(String strDatetime) 
	{
		return String2Time(strDatetime,null).toMillis(false); 		
	}	

	@Override
	public int InitRead()
	{
		// Each call replaces rdSms with a new reader. UnInitRead and ReadItem use that reader and
		// throw NullPointerException if InitRead never ran.
		rdSms =  new FDSMSRead(context);
		return rdSms.InitRead();
	}
	
	@Override
	public int UnInitRead()
	{
		return rdSms.UnInitRead();
	}
	
	@Override
	public int ReadItem(JSONObject jsonObject)
	{
		return rdSms.ReadItem(jsonObject);
	}
}
