/*
 * Imports SMS records into the device's SMS provider. Each incoming Item carries a JSON string;
 * addnewItem parses it into ContentValues, picks a folder URI from key "2" (or the failed folder
 * when "STATUS" is present), drops repeats, and queues the values per URI in operations.
 * doWriteData empties that queue with one bulkInsert per URI, triggered when isFinish is true or
 * when the queued count reaches a multiple of MAX_APPLYBATCH_OP_SIZE. The inner ReadSms owns a
 * cursor, which UnInitRead closes, and resolves a message's recipient addresses.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.format.Time;

import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.common.Field;
import com.quanonix.idevicecloud.common.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class G2Sms extends CPim {

	private ReadSms rdSms = new ReadSms();
	private static final String TAG = "G2Sms";
	/**
	 * Flush threshold: addnewItem writes when operationsCount is a multiple of this, e.g. after
	 * the 500th and 1000th queued rows.
	 */
	private final int MAX_APPLYBATCH_OP_SIZE= 500;
	/**
	 * Pending rows keyed by destination folder URI; doWriteData swaps each non-empty list for a
	 * fresh one before inserting.
	 */
	private HashMap<Uri, ArrayList<ContentValues>> operations = new HashMap<Uri, ArrayList<ContentValues>>();
	/**
	 * Running total of queued rows across all URIs; flushing does not lower it, so the 500 check
	 * works on the lifetime count.
	 */
	private int operationsCount = 0;
	private final Uri uriInbox = Telephony.Sms.Inbox.CONTENT_URI;
	private final Uri uriSent = Telephony.Sms.Sent.CONTENT_URI;
	private final Uri uriDraft = Telephony.Sms.Draft.CONTENT_URI;
	private final Uri uriOutbox = Telephony.Sms.Outbox.CONTENT_URI;
	/**
	 * Any item carrying a STATUS key is routed here, overriding the folder chosen from its type.
	 */
	private final Uri uriFailed = Uri.parse("content://sms/failed");
	/**
	 * Raw JSON strings already handled by this instance; a repeated string is skipped whatever its
	 * folder.
	 */
	private ArrayList<String> contentList = new ArrayList<>();

	public G2Sms(Context ctx){
		super(ctx);
		//获取当前应用的包名
		try {
			ctx.getPackageManager();
			ctx.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Re-creates the batching state so the new instance starts with nothing queued and no
		// remembered JSON.
		operations = new HashMap<Uri, ArrayList<ContentValues>>();
		operationsCount = 0;
		contentList = new ArrayList<>();
	}


	/**
	 * Returns the shared m_pim from CPim, creating a G2Sms only when it is null; the cast throws
	 * if m_pim already holds another CPim type.
	 */
	public G2Sms getInstance(Context ctx){
		if(null == m_pim)
		{
			m_pim = new G2Sms(ctx);
		}
		return (G2Sms)m_pim;
	}
	
	public int addNewItemFromAndroid(Item oItem, boolean isFinish){
		return addnewItem(oItem, isFinish);
	}
	public int UnInitRead(){
		return rdSms.UnInitRead();
	}



	/**
	 * vlues must be ordered address, body, date to match the three placeholders; any exception is
	 * logged and yields false, so the row is then queued.
	 */
	private  boolean isExist(Uri uri , String vlues[]){
		boolean isExists = false;
		try {

			Cursor cr = SqliteWrapper.query(this.cr, uri, null, "address=? AND body=? AND date=?", vlues, null);
			if (cr != null && cr.getCount()>0){
				isExists = true;
			}
			cr.close();
		} catch (Exception e) {
			Logger.e(TAG,"G2Sms.isExist error:"+e.toString());
		}
		return isExists;
	}



	/**
	 * Always returns 0; insert failures are only logged.
	 */
	private int doWriteData() {
		Iterator<Uri> it = operations.keySet().iterator();
		ContentValues[] contentValues;
		while (it.hasNext()) {
			Uri uri = it.next();
			Logger.d(TAG, "uri=" + uri.toString());
			ArrayList<ContentValues> cvs = operations.get(uri);
			Logger.d(TAG, "cvs.size = " + cvs.size());
			if (cvs.size() > 0) {
				// Replacing the value of an existing key leaves the key set unchanged, so the
				// iterator stays valid; rows from a failed bulkInsert are not re-queued because
				// their list was already swapped out.
				operations.put(uri, new ArrayList<ContentValues>());
				try {
					contentValues = new ContentValues[cvs.size()];
					cvs.toArray(contentValues);
					int result = cr.bulkInsert(uri, contentValues);
					Logger.d(TAG, "result = " + result);
				} catch (Exception e) {
					Logger.e(TAG, "doWriteData-sms error occur!");
					e.printStackTrace();
				}

			}
		}
		return 0;
	}
	/**
	 * String2Time comes from CPim; the parsed Time is converted to epoch milliseconds.
	 */
	private long getTimeMillfromString(String timeBuffer) {
		Time t = String2Time(timeBuffer,null);
		return  t.toMillis(false);
	}
	/**
	 * Returns 0 when the item is queued, skipped or flushed, and 1 only when an exception escapes
	 * the parsing.
	 */
	public int addnewItem(Item tm, boolean isFinish){
		int ret = 1;
		try {
			if (null != tm){
				// The JSON lives in the field list under key 10000; only its first Field is read.
				ArrayList<Field> itemBufArr = tm.m_objFieldArray.get(10000);
				if (null != itemBufArr){
					Field itemBuf = itemBufArr.get(0);
					String jsonStr = itemBuf.m_strBuffer;
					// A repeated JSON string is dropped, but a final call still flushes so earlier
					// queued rows get written.
					if (contentList.indexOf(jsonStr) != -1) {
						if (isFinish) {
							doWriteData();
						}
						return 0;
					}
					contentList.add(jsonStr);
					Logger.d(TAG,"jsonStr="+jsonStr);
					JSONObject	jo = new JSONObject(jsonStr);
					int typeValues = 0;
					Uri uri = null;
					ContentValues cvs = new ContentValues();
					String vlues[] = new String[3];
					if(jo.has("2")){
						typeValues = jo.getInt("2");
						switch (typeValues) {
							case 1://接受
								uri = uriInbox;
								break;
							case 2://发送
								uri = uriSent;
								break;
							case 3://草稿
								uri = uriDraft;
								break;
							case 4://发送中
								uri = uriOutbox;
								break;
							default:
								break;
						}
					}

					// Slashes, backslashes and hashes are stripped, e.g. "+86/138#" becomes
					// "+86138"; inbox rows also copy the address into person.
					if(jo.has("3")){
						String address = (String) jo.get("3");
						if (address.length() > 0) {
							address = address.replace("/", "");
							address = address.replace("\\", "");
							address = address.replace("#","");
							cvs.put("address", address);
							vlues[0]=address;
							if (uri == uriInbox){
								cvs.put("person", address);
							}
						}
					}
					if(jo.has("5")){
						String dateString = jo.getString("5");
						// The same millisecond value is stored and used in the duplicate query, so
						// the two match exactly.
						long time = getTimeMillfromString(dateString);
						cvs.put("date", time);
						vlues[2] = String.valueOf(time);
					}
					if(jo.has("7")){
						String text = (String) jo.get("7");
						cvs.put("body", text);
						vlues[1] = text;
					}
					if(jo.has("1")){
						cvs.put("read", jo.getInt("1"));
					}
					if(jo.has("STATUS")){
						int nStatus = jo.getInt("STATUS");
						Logger.d(TAG, "nStatus = " +nStatus);
						uri = uriFailed;
						cvs.put("status", nStatus);
					}

					// A row is queued only with a known folder, at least one value, and no
					// identical address/body/date row already in that folder.
					if (uri != null && cvs.size() > 0 && !isExist(uri,vlues)) {
						operationsCount++;
						ArrayList<ContentValues> tempCvs = new ArrayList<>();
						if (operations.containsKey(uri)) {
							tempCvs = operations.get(uri);
						}
						tempCvs.add(cvs);
						operations.put(uri, tempCvs);
					}
				}
			}
			// A skipped item leaves the count unchanged, so while it sits at a multiple (including
			// 0) each call runs doWriteData again, which only logs for empty lists.
			if(isFinish == true || operationsCount % MAX_APPLYBATCH_OP_SIZE == 0){
				doWriteData();
			}
			ret = 0;
		} catch (Exception e) {
			e.printStackTrace();
			if (isFinish) {
				doWriteData();
			}
		}
		return ret;
	}

	public int DeleteAll(){
		return 0;
	}
	
	public int getCounts(){
		return 0;
	}
	
	private class ReadSms {
		private JSONObject jsonItem = null;
		private Cursor cursor = null;
		private boolean needMoveNextUri = true;
		private HashMap<Uri, Boolean> uriMap = new HashMap<Uri, Boolean>();
		Uri currentUri = null;
		/**
		 * Recipient addresses found by the last acquireSmsAddress call; cleared at its start.
		 */
		private Vector<String> addressTo= new Vector<String>();
		
		/**
		 * Nulls the cursor after closing, so a second call does nothing.
		 */
		public int UnInitRead(){
			if (this.cursor != null && !this.cursor.isClosed()){
				this.cursor.close();
				this.cursor = null;
			}
			return 0;
		}

		//获取短信对应地址
		private String acquireSmsAddress(String itemId){
			//查找到对应短信记录的里面的线程号
			Logger.d(TAG,"acquireSmsAddress START...");
			this.addressTo.clear();

			Uri uri = Uri.parse("content://sms");
			if(null == uri){
				return null;
			}

			// Lookup runs in three steps: the sms row gives thread_id, the conversation's
			// recipients give space-separated recipient_ids, and each id is resolved in
			// canonical-addresses.
			Cursor cursor = cr.query(uri, null, "_id="+itemId,null,null);
			if(null == cursor){
				return null;
			}

			try{
				String thread_id = null;
				if(cursor.moveToFirst()){
					thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));
				}
				cursor.close();

				//对应收件人Id串
				String recipient_ids = null;
				//线程号不为空时查找所有关联的收件人
				if(null != thread_id && thread_id.length()>0){
					uri = Uri.parse("content://mms-sms/conversations/"+thread_id+"/recipients");
					if(null == uri){
						return null;
					}

					cursor = cr.query(uri, null, null, null, null);
					if(null == cursor){
						return null;
					}
					if(cursor.moveToFirst()){
						recipient_ids = cursor.getString(cursor.getColumnIndex("recipient_ids"));
					}
					cursor.close();
				}

				//收件人Id不为空时查找收件人地址
				if(null!=recipient_ids && recipient_ids.length()>0) {
					uri = Uri.parse("content://mms-sms/canonical-addresses");
					if(null == uri){
						return null;
					}
					// E.g. "3 7" gives two queries, one per id.
					String[]recipient_id = recipient_ids.split(" ");
					for(String _id:recipient_id){
						cursor = cr.query(uri, null, "_id="+_id, null,null);
						if(null == cursor){
							return null;
						}
						if(cursor.moveToFirst()){
							String address = cursor.getString(cursor.getColumnIndex("address"));
							if(null!=address && address.length()>0){
								addressTo.add(address);
							}
						}
					};
					cursor.close();
				}

			} catch (Exception e){
				Logger.e(TAG,"acquireSmsAddress Exception...");
				e.printStackTrace();
			} finally {
				if(null != cursor)
					cursor.close();
			}

			//地址
			String to = "";
			// Joins addresses with ";", e.g. ["100","200"] gives "100;200"; no addresses gives "",
			// while a null cursor returns null earlier.
			int size = addressTo.size();
			for(int position = 1;position<=size;position++){
				to += addressTo.get(position-1);
				if(position != size){
					to +=";";
				}
			}
			Logger.d(TAG,"acquireSmsAddress END...");

			return to;
		}
	}

    public static final String APP_OPS_SERVICE = "appops";
    public static final int MODE_ALLOWED = 0;
    public static final int OP_WRITE_SMS = 15;
}
