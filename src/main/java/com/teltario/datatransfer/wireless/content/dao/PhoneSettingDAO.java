/*
 * Exports a fixed set of Android global and system settings into one JSON object and writes such
 * an object back to the settings providers. Reading runs readItem to GetSettings, which fills the
 * object key by key through ReadSettings, swaps ringtone and notification sound content URIs for
 * media file paths, and adds ringer mode and vibrate settings. Writing runs writeItem to toHashMap
 * and then WriteSettingsSystem, which sends each key to the global or system table by IsGlobal and
 * turns sound file paths back into media store URIs with getUri. The whole export is a single
 * item, so no state is kept between calls.
 */
package com.teltario.datatransfer.wireless.content.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.quanonix.adtres.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSettingDAO implements InterfaceDAO
{
    private static final String TAG = "PhoneSettingDAO";
    /**
     * Resolver used for every settings read and write and for both media store lookups in
     * getAbsolutePath and getUri.
     */
    private ContentResolver cr;
    /**
     * Only needed to obtain the AudioManager in ReadSettingsAudioManager.
     */
    private Context context;

    public PhoneSettingDAO(Context context, ContentResolver cr)
    {
        this.context = context;
        this.cr = cr;
    }

    /**
     * Nothing to prepare before reading; 0 is the success code used throughout, 1 the failure
     * code.
     */
    @Override
    public int initRead()
    {


        return 0;
    }

    /**
     * Fills result in place; if any put throws partway, 1 is returned and result may already hold
     * the keys added before the failure.
     */
    @Override
    public int readItem(JSONObject result)
    {
        try {
            GetSettings(result);
        } catch (Exception e) {
            Logger.e(TAG, "read Exception!");
            e.printStackTrace();
            return 1;
        }

        return 0;
    }

    /**
     * Returns 0 only when the values could be copied into a map and WriteSettingsSystem reports
     * success; a JSONException while copying makes toHashMap return null, which falls through to
     * return 1.
     */
    @Override
    public int writeItem(JSONObject values)
    {
        try {
            if(toHashMap(values)!=null)
            {
                // toHashMap runs a second time here, building a fresh map from the same values.
                if(!WriteSettingsSystem(toHashMap(values)))
                {
                    return 1;
                }
                return 0;
            }
        } catch (Exception e) {
            Logger.e(TAG, "read Exception!");
            e.printStackTrace();
            return 1;
        }

        return 1;
    }

    /**
     * Copies every key with its value turned to text, so an int such as mode_ringer 2 becomes "2";
     * the settings tables take strings, which is why every value is stringified.
     */
    private HashMap<String, String> toHashMap(JSONObject object)
    {
        HashMap<String, String> data = new HashMap();
        Iterator<String> keysItr = object.keys();
        try {
            while (keysItr.hasNext()) {
                String key=String.valueOf(keysItr.next());
                String value=String.valueOf(object.get(key));
                data.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the partly built map is dropped and null is returned, which
            // writeItem treats as failure.
            data = null;
        }
        return data;
    }

    /**
     * The isSystem flag picks the table: false reads Settings.Global, true reads Settings.System.
     */
    private void ReadSettings(boolean isSystem, String key, JSONObject s)
            throws JSONException
    {
        // A null or empty key adds nothing and throws nothing.
        if ((key == null) || (key.length() == 0)) {
            return;
        }
        String value;
        if (isSystem) {
            value = ReadSystemSettings(key);
            // A setting that is unset reads as null and is left out of s rather than stored as a
            // JSON null, so absent keys stay absent in the export.
            if (value != null) {
                s.put(key, value);
            }
        }
        else {
            value = ReadGlobalSettings(key);
            if (value != null) {
                s.put(key, value);
            }
        }
    }

    private String ReadGlobalSettings(String key)
    {
        try {
            // Any exception from the lookup is logged and turned into null below, which
            // ReadSettings treats the same as an unset key.
            String value = Settings.Global.getString(this.cr, key);
            Logger.d(TAG, "Global " + key + ": " + value);
            return value;
        } catch (Exception e) {
            Logger.d(TAG, "Global " + key + ": FAIL");
            e.printStackTrace();
        }return null;
    }

    private String ReadSystemSettings(String key)
    {
        try {
            String value = Settings.System.getString(this.cr, key);
            Logger.d(TAG, "System " + key + ": " + value);
            return value;
        } catch (Exception e) {
            Logger.d(TAG, "System " + key + ": FAIL");
            e.printStackTrace();
        }return null;
    }

    /**
     * Only logs the integer value; a missing or non-integer setting is logged as FAIL and nothing
     * is returned either way.
     */
    private void ReadSystemSettingsInt(String key)
    {
        try
        {
            int value = Settings.System.getInt(this.cr, key);
            Logger.d(TAG, "System " + key + ": " + String.valueOf(value));
        } catch (Exception e) {
            Logger.d(TAG, "System " + key + ": FAIL");
            e.printStackTrace();
        }
    }

    /**
     * The keys read with false match the list in IsGlobal, so on write each key is sent back to
     * the table it was read from. Later puts replace earlier ones with the same key: the sound
     * keys are overwritten with file paths and mode_ringer with an integer.
     */
    private void GetSettings(JSONObject settings) throws JSONException
    {
        ReadSettings(false, "airplane_mode_on", settings);
        ReadSettings(false, "airplane_mode_radios", settings);
        ReadSettings(false, "auto_time", settings);
        ReadSettings(false, "auto_time_zone", settings);
        ReadSettings(false, "always_finish_activities", settings);
        ReadSettings(false, "animator_duration_scale", settings);
        ReadSettings(false, "bluetooth_on", settings);
        ReadSettings(false, "data_roaming", settings);
        ReadSettings(false, "debug_app", settings);
        ReadSettings(false, "development_settings_enabled", settings);
        ReadSettings(false, "device_provisioned", settings);
        ReadSettings(false, "http_proxy", settings);
        ReadSettings(false, "mode_ringer", settings);
        ReadSettings(false, "network_preference", settings);

        ReadSettings(false, "bluetooth", settings);
        ReadSettings(false, "cell", settings);
        ReadSettings(false, "nfc", settings);
        ReadSettings(false, "wifi", settings);

        ReadSettings(false, "show_processes", settings);
        ReadSettings(false, "stay_on_while_plugged_in", settings);
        ReadSettings(false, "transition_animation_scale", settings);
        ReadSettings(false, "usb_mass_storage_enabled", settings);
        ReadSettings(false, "use_google_mail", settings);
        ReadSettings(false, "wait_for_debugger", settings);
        ReadSettings(false, "wifi_max_dhcp_retry_count", settings);
        ReadSettings(false, "wifi_mobile_data_transition_wakelock_timeout_ms", settings);
        ReadSettings(false, "wifi_networks_available_notification_on", settings);
        ReadSettings(false, "wifi_networks_available_repeat_delay", settings);
        ReadSettings(false, "wifi_num_open_networks_kept", settings);
        ReadSettings(false, "wifi_on", settings);
        ReadSettings(false, "wifi_sleep_policy", settings);
        ReadSettings(false, "wifi_watchdog_on", settings);
        ReadSettings(false, "window_animation_scale", settings);

        ReadSettings(true, "accelerometer_rotation", settings);
        ReadSettings(true, "alarm_alert", settings);
        ReadSettings(true, "bluetooth_discoverability", settings);
        ReadSettings(true, "bluetooth_discoverability_timeout", settings);
        ReadSettings(true, "date_format", settings);
        ReadSettings(true, "dtmf_tone", settings);
        ReadSettings(true, "end_button_behavior", settings);
        ReadSettings(true, "font_scale", settings);
        ReadSettings(true, "haptic_feedback_enabled", settings);
        ReadSettings(true, "mode_ringer_streams_affected", settings);
        ReadSettings(true, "mute_streams_affected", settings);
        ReadSettings(true, "notification_sound", settings);
        ReadSettings(true, "ringtone", settings);
        ReadSettings(true, "screen_brightness", settings);
        ReadSettings(true, "screen_brightness_mode", settings);
        ReadSettings(true, "screen_off_timeout", settings);
        ReadSettings(true, "setup_wizard_has_run", settings);
        ReadSettings(true, "SHOW_GTALK_SERVICE_STATUS", settings);
        ReadSettings(true, "sound_effects_enabled", settings);
        ReadSettings(true, "auto_caps", settings);
        ReadSettings(true, "auto_punctuate", settings);
        ReadSettings(true, "auto_replace", settings);
        ReadSettings(true, "show_password", settings);
        ReadSettings(true, "time_12_24", settings);
        ReadSettings(true, "user_rotation", settings);
        ReadSettings(true, "vibrate_on", settings);

        // Sounds are exported as file paths instead of media content URIs
        String notificationSound = Settings.System.getString(this.cr, "notification_sound");
        // If the media store has no row for the URI, getAbsolutePath returns an empty string and
        // the raw URI stored by ReadSettings stays in the object.
        if ((notificationSound != null) && (notificationSound.length() > 0)) {
            String absolutePath = this.getAbsolutePath(notificationSound);
            if ((absolutePath != null) && (absolutePath.length() > 0)) {
                settings.put("notification_sound", absolutePath);
            }
        }
        // The same variable is reused for the ringtone URI, handled exactly like the notification
        // sound.
        notificationSound = Settings.System.getString(this.cr, "ringtone");
        if ((notificationSound != null) && (notificationSound.length() > 0)) {
            String absolutePath = this.getAbsolutePath(notificationSound);
            if ((absolutePath != null) && (absolutePath.length() > 0)) {
                settings.put("ringtone", absolutePath);
            }
        }

        // Runs last so its integer mode_ringer replaces the string read from the global table
        // above.
        ReadSettingsAudioManager(settings);
    }

    /**
     * Always returns 0. The ringer mode comes from the system table as an int and the vibrate
     * settings are the ints AudioManager returns for each vibrate type.
     */
    private int ReadSettingsAudioManager(JSONObject settings){
        try {

            JSONObject jo_temp = new JSONObject();
            // A missing mode_ringer throws SettingNotFoundException here, so the vibrate keys are
            // skipped as well and only the stack trace is printed.
            settings.put("mode_ringer", Settings.System.getInt(cr,
                    Settings.System.MODE_RINGER));

            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null){
                settings.put("vibrate_type_notification", am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
                settings.put("vibrate_type_ringer",am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
            }else{
                return 0;
            }
        } catch(Settings.SettingNotFoundException snfe) {
            snfe.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    private String getAbsolutePath(String uri){
        String fname = "";
        Uri finalUri = Uri.parse(uri);
        // The last path segment is taken as the media row id, such as "12" in the example above.
        String fileId = finalUri.getLastPathSegment();
        String[] selectionArgs = {
                fileId
        };
        String[] selection = { MediaStore.Audio.Media.DATA };
        // A URI that names its store is looked up in that store only.
        boolean isInternal = uri.startsWith("content://" + MediaStore.AUTHORITY + "/internal/");
        boolean isExternal = !isInternal && uri.startsWith("content://" + MediaStore.AUTHORITY + "/");
        Cursor cursor = null;
        try{
            // A null cursor here means the internal store is skipped, which happens for URIs
            // already known to be external.
            cursor = isExternal ? null : cr.query(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI, selection,
                    MediaStore.Audio.Media._ID + "=?",
                    selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fname = cursor.getString(0);
                }
                // Closed and cleared so the external query below can reuse the variable and
                // finally does not touch a stale cursor.
                cursor.close();
                cursor = null;
            }
            // The external store is tried only when nothing was found and the URI did not name the
            // internal store.
            if(fname.length()==0 && !isInternal){
                cursor = cr.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection,
                        MediaStore.Audio.Media._ID + "=?",
                        selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    fname = cursor.getString(0);
                    cursor.close();
                }
            }
        }catch (Exception e){
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
            e.printStackTrace();
        }finally{
            // Also closes the external cursor when moveToFirst finds no row, since the branch
            // above closes it only on a hit.
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        // An empty string means no row was found or a query threw.
        return fname;
    }

    /**
     * Case-insensitive membership test; any key not listed here, including unknown ones, is
     * written to the system table.
     */
    private boolean IsGlobal(String key)
    {
        if(
                key.equalsIgnoreCase("auto_time")
                        ||key.equalsIgnoreCase("airplane_mode_on")
                        ||key.equalsIgnoreCase("airplane_mode_radios")
                        ||key.equalsIgnoreCase("auto_time_zone")
                        ||key.equalsIgnoreCase("mode_ringer")
                        ||key.equalsIgnoreCase("always_finish_activities")
                        ||key.equalsIgnoreCase("animator_duration_scale")
                        ||key.equalsIgnoreCase("auto_time")
                        ||key.equalsIgnoreCase("auto_time_zone")
                        ||key.equalsIgnoreCase("bluetooth_on")
                        ||key.equalsIgnoreCase("data_roaming")
                        ||key.equalsIgnoreCase("debug_app")
                        ||key.equalsIgnoreCase("development_settings_enabled")
                        ||key.equalsIgnoreCase("device_provisioned")
                        ||key.equalsIgnoreCase("http_proxy")
                        ||key.equalsIgnoreCase("network_preference")
                        ||key.equalsIgnoreCase("bluetooth")
                        ||key.equalsIgnoreCase("cell")
                        ||key.equalsIgnoreCase("nfc")
                        ||key.equalsIgnoreCase("wifi")
                        ||key.equalsIgnoreCase("show_processes")
                        ||key.equalsIgnoreCase("stay_on_while_plugged_in")
                        ||key.equalsIgnoreCase("transition_animation_scale")
                        ||key.equalsIgnoreCase("usb_mass_storage_enabled")
                        ||key.equalsIgnoreCase("use_google_mail")
                        ||key.equalsIgnoreCase("wait_for_debugger")
                        ||key.equalsIgnoreCase("wifi_max_dhcp_retry_count")
                        ||key.equalsIgnoreCase("wifi_mobile_data_transition_wakelock_timeout_ms")
                        ||key.equalsIgnoreCase("wifi_networks_available_notification_on")
                        ||key.equalsIgnoreCase("wifi_networks_available_repeat_delay")
                        ||key.equalsIgnoreCase("wifi_num_open_networks_kept")
                        ||key.equalsIgnoreCase("wifi_on")
                        ||key.equalsIgnoreCase("wifi_sleep_policy")
                        ||key.equalsIgnoreCase("wifi_watchdog_on")
                        ||key.equalsIgnoreCase("window_animation_scale")
        ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Writes each entry and stops at the first put that returns false, leaving earlier writes in
     * place. HashMap order is not fixed, so which keys were written before a stop can vary. An
     * empty map never sets success and returns false, which writeItem reports as failure.
     */
    private boolean WriteSettingsSystem(HashMap values) {

        boolean success = false;
        try {
            Iterator<Map.Entry<String, String>> entries = values.entrySet().iterator();
            while(entries.hasNext()){
                Map.Entry<String, String> entry = entries.next();
                Logger.d(TAG,"  setvalue " + entry.getKey().toString() + "   " + entry.getValue().toString());
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                // skipped or throwing entries do not stop the loop
                success = true;
                // Sound keys hold file paths from GetSettings and must become media store URIs
                // again; a path with no media row yields an empty string and the entry is skipped
                // while success stays true.
                if(key.equalsIgnoreCase("notification_sound")
                    || key.equalsIgnoreCase("ringtone")){
                    value = getUri(value);
                    if(value != null && value.length()>0){
                        try{
                            success = Settings.System.putString(cr,key,value);
                        }catch (Exception e){
                            e.printStackTrace();
                            Logger.d(TAG,"  Settings.System uri fail " + entry.getKey().toString() + "   " + entry.getValue().toString());
                        }

                    }
                }else if(IsGlobal(key)){
                    try{
                        // The global table is used for keys that GetSettings read from
                        // Settings.Global, keeping read and write symmetric.
                        success = Settings.Global.putString(cr,key,value);
                    }catch (Exception e){
                        e.printStackTrace();
                        Logger.d(TAG,"  Settings.Global fail " + entry.getKey().toString() + "   " + entry.getValue().toString());
                    }

                }else{
                    try{
                        // Every remaining key goes to the system table, whether or not GetSettings
                        // ever read it.
                        success = Settings.System.putString(cr,key,value);
                    }catch (Exception e){
                        e.printStackTrace();
                        Logger.d(TAG,"  Settings.System fail " + entry.getKey().toString() + "   " + entry.getValue().toString());
                    }
                }
                if(!success){
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return success;
    }

    private String getUri(String value){
        String uri = "";
        Uri internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Audio.Media._ID
        };
        String[] selectionArgs = {
                value
        };
        Cursor cursor = null;
        try{
            cursor = cr.query(
                    internal, projection,
                    MediaStore.Audio.Media.DATA + "=?",
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                String id = cursor.getString(0);
                cursor.close();
                uri = "content://media/internal/audio/" +
                        "media" + "/" +
                        id;
            }
            // Closes the cursor when the internal query returned one with no rows, before the
            // variable is reused.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            if(uri.length()==0){
                cursor = cr.query(
                        external, projection,
                        MediaStore.Audio.Media.DATA + "=?",
                        selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String id = cursor.getString(0);
                    cursor.close();
                    uri = "content://media/external/audio/" +
                            "media" + "/" +
                            id;
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }finally {
            // Catches any cursor still open after an exception thrown between a query and its
            // close.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return uri;
    }

    @Override
    public int unInitRead() {
        return 0;
    }

    @Override
    public int getCount()
    {
        return 1;
    }
}
