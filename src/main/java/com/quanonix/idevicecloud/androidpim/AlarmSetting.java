/*
 * Wraps one alarm entry read from a property-list file and passes it to the device clock app.
 * parseAlarmFromPList turns the file's "Alarms" array into AlarmSetting objects.
 * addAlarmSettingToDevice then reads hour, minute, title and weekday bits from one of them and
 * sends an ACTION_SET_ALARM intent. The getters read the dictionary on every call, so nothing is
 * cached.
 */
package com.quanonix.idevicecloud.androidpim;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.quanonix.adtres.Logger;

import java.io.File;
import java.util.ArrayList;

public class AlarmSetting {
    private static String TAG = "AlarmSetting";
    private NSDictionary dict;
	
	public AlarmSetting(NSDictionary d){
		dict = d;
	}
	
	public Integer getHour(){
		Integer ree;
		// The value goes through its text form, so a number stored as a string or as an integer
		// parses either way, while non-numeric text throws NumberFormatException.
		ree = Integer.valueOf(dict.objectForKey("hour").toString()).intValue();
		
		return ree;
	}
	
	public Integer getMinute(){
		Integer ree;
		ree = Integer.valueOf(dict.objectForKey("minute").toString()).intValue();
		
		return ree;
	}
	
	public String getTitle(){
		return dict.objectForKey("title").toString();
	}
	
	public ArrayList<Integer> getDays(){
        ArrayList<Integer> ree = new ArrayList<Integer>();
        String dayList = dict.objectForKey("daySetting").toString();
        int daySetting = Integer.valueOf(dayList).intValue();
        
        // daySetting is a bit mask. Reversing the binary text puts bit n at index n, and the
        // leading "0" moves it to index n + 1, so bit 0 yields 2, bit 5 yields 7 and bit 6 wraps
        // to 1. For example, 6 is "110", which becomes "0011" and gives [3, 4], and 0 gives an
        // empty list.
        String binary = Integer.toBinaryString(daySetting);
        binary = "0" + new StringBuilder(binary).reverse().toString();
        
        int i = -1;
        
        while((i = binary.indexOf("1", i + 1)) != -1){
            ree.add(i % 7 + 1);
        }
        
        return ree;
	}
	
	public static boolean addAlarmSettingToDevice(Context context,AlarmSetting as){
	    if(as==null)
	        return false;
	    
	    Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
        i.putExtra(AlarmClock.EXTRA_HOUR, as.getHour());
        i.putExtra(AlarmClock.EXTRA_MINUTES, as.getMinute());
        i.putExtra(AlarmClock.EXTRA_MESSAGE, as.getTitle());
        
        ArrayList<Integer> days = as.getDays();
        
        // An empty day list leaves EXTRA_DAYS out entirely rather than sending an empty list.
        if(days.size()>0)
            i.putExtra(AlarmClock.EXTRA_DAYS,days);
        
        i.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        
        
        // Starting an activity from a Context that may not be an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            context.startActivity(i);
            // true only means startActivity did not throw; the one-second sleep blocks the calling
            // thread and does not confirm that the alarm was saved.
            Thread.sleep(1000);
            Logger.d(TAG, "addAlarmSettingToDevice added.");
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "addAlarmSettingToDevice error:"+e.toString());
        } catch (InterruptedException e) {
            Logger.e(TAG, "addAlarmSettingToDevice error:"+e.toString());
        }
	    
	    return false;
	}
	
	public static ArrayList<AlarmSetting> parseAlarmFromPList(String fileName){
		ArrayList<AlarmSetting> ree = new ArrayList<AlarmSetting>();
		
		try {
            File alarmFile = new File(fileName);
            
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(alarmFile);
            
            NSObject[] objs;
            
            objs = ((NSArray) rootDict.objectForKey("Alarms")).getArray();
            
            for(NSObject o:objs){
            	ree.add(new AlarmSetting((NSDictionary)o));
            }
            
        } catch (Exception e) {
            Logger.e(TAG, "parseAlarmFromPList error:"+e.toString());
        }
		
		return ree;
	}
}
