/*
 * Sends analytics events (screen views and keyed events with a string, long or double value)
 * through DataCollectorManager, or holds them as JSON objects in a shared list until sending is
 * allowed. Sending needs the secure setting enabled and either the process in the foreground or
 * DataCollectorService running. When Utilities.isSKU_CN is true, every entry point returns at
 * once, so nothing is sent or cached. onCreate must run before any static method, because it sets
 * the context and manager they all read. A process-lifecycle observer updates the foreground flag
 * and, on each resume, drains the cache on a new thread by replaying every entry through the same
 * track methods.
 */
package com.quanonix.adtres;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.quanonix.adtres.service.DataCollectorService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdtApplication extends Application {
    private static final String TAG = "AdtApplication";
    /**
     * Created once in onCreate; the static track methods use it only on the branch where
     * checkFireBaseCondition passed.
     */
    private static DataCollectorManager sDataCollectorManager;
    private static Context sContext;
    /**
     * Written by the lifecycle callbacks and read by checkFireBaseCondition from any calling
     * thread, including the flush thread.
     */
    private static boolean isAppForeground;
    private LifecycleChecker mLifecycleChecker = null;
    /**
     * Each entry has a "category" plus either "screenName" or event, key, value and value_type.
     * The list is synchronized because track calls and the flush thread touch it from different
     * threads.
     */
    private static final List<JSONObject> eventCacheList = Collections.synchronizedList(new ArrayList<JSONObject>());


    /**
     * Example: setting value 1, app in background, service running gives true; setting 0 gives
     * false whatever the other two are.
     */
    private static boolean checkFireBaseCondition() {
        boolean result = false;
        if (isAsusAnalyticsUexperienceEnable() && (isAppForeground || isDataCollectServiceRunning())) {
            result = true;
        }
        Logger.d(TAG, "checkFireBaseCondition return " + result);
        return result;
    }

    private static boolean isAsusAnalyticsUexperienceEnable() {
        final String DEF_CMP_ZENFONE_ANALYTICS = "asus_analytics_uexperience";
        // The default of 1 means a device with no stored value counts as enabled; any stored value
        // other than 1 disables sending.
        int result = Settings.Secure.getInt(sContext.getContentResolver(), DEF_CMP_ZENFONE_ANALYTICS, 1);
        Logger.d(TAG, "asus_analytics_uexperience: " + result);
        if(result == 1){
            return true;
        }
        return false;
    }

    private static boolean isDataCollectServiceRunning() {
        return Utilities.isServiceRunning(sContext, DataCollectorService.class.getName());
    }

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate");
        super.onCreate();
        // The application context is kept rather than an activity, so the static helpers can use
        // it after any activity is destroyed.
        sContext = getApplicationContext();
        sDataCollectorManager  = new DataCollectorManager(getApplicationContext());
        mLifecycleChecker = new LifecycleChecker(newLifecycleCallback());
        // ProcessLifecycleOwner reports start, resume and stop for the whole process, not for
        // single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(mLifecycleChecker);
        Logger.d(TAG, "ProcessLifecycleOwner.get().getLifecycle().addObserver(mLifecycleChecker)");
    }

    /**
     * Unlike the track methods, a blocked call is not cached, so the caller has to call again once
     * the condition holds.
     */
    public static void initFirebase(){
        if (Utilities.isSKU_CN(sContext)) {
            return;
        }
        Logger.d(TAG, "initFirebase");
        if (!checkFireBaseCondition()){
            return;
        }
        sDataCollectorManager.initFireBase();
    }

    /**
     * Logs a screen view event, or caches it until tracking is allowed.
     */
    public static void trackViewScreen(Activity activity, String screenName) {
        if (Utilities.isSKU_CN(sContext)) {
            return;
        }
        // Only the category and the screen name are stored; a replay passes them back here.
        if (!checkFireBaseCondition()) {
            JSONObject sJSONObject = new JSONObject();
            try {
                sJSONObject.put("category", "view_screen");
                sJSONObject.put("screenName", screenName);
                eventCacheList.add(sJSONObject);
                Logger.d(TAG, String.format("save event to cache: %s", sJSONObject.toString()));
            } catch  (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, "track view screen: " + screenName);
            sDataCollectorManager.logScreenView(screenName);
        }
    }

    /**
     * The value_type tag "String" tells the flush thread to read the value back with getString.
     */
    public static void trackActionEvent(String event, String key, String value) {
        if (Utilities.isSKU_CN(sContext)) {
            return;
        }
        if (!checkFireBaseCondition()) {
            JSONObject sJSONObject = new JSONObject();
            try {
                sJSONObject.put("category", "event");
                sJSONObject.put("event", event);
                sJSONObject.put("key", key);
                sJSONObject.put("value", value);
                sJSONObject.put("value_type", "String");
                eventCacheList.add(sJSONObject);
                Logger.d(TAG, String.format("save event to cache: %s", sJSONObject.toString()));
            } catch  (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, String.format("track action event: %s - %s ", key, value));
            sDataCollectorManager.logEventWithStringValue(event, key, value);
        }
    }

    /**
     * Stored with value_type "long" and read back with getLong, so the number returns with its
     * type.
     */
    public static void trackActionEvent(String event, String key, long value) {
        if (Utilities.isSKU_CN(sContext)) {
            return;
        }
        if (!checkFireBaseCondition()) {
            JSONObject sJSONObject = new JSONObject();
            try {
                sJSONObject.put("category", "event");
                sJSONObject.put("event", event);
                sJSONObject.put("key", key);
                sJSONObject.put("value", value);
                sJSONObject.put("value_type", "long");
                eventCacheList.add(sJSONObject);
                Logger.d(TAG, String.format("save event to cache: %s", sJSONObject.toString()));
            } catch  (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, String.format("track action event: %s - %d ", key, value));
            sDataCollectorManager.logEventWithLongValue(event, key, value);
        }
    }

    /**
     * JSONObject.put rejects NaN and infinite doubles with a JSONException, so such an event is
     * printed and dropped rather than cached.
     */
    public static void trackActionEvent(String event, String key, double value) {
        if (Utilities.isSKU_CN(sContext)) {
            return;
        }
        if (!checkFireBaseCondition()) {
            JSONObject sJSONObject = new JSONObject();
            try {
                sJSONObject.put("category", "event");
                sJSONObject.put("event", event);
                sJSONObject.put("key", key);
                sJSONObject.put("value", value);
                sJSONObject.put("value_type", "double");
                eventCacheList.add(sJSONObject);
                Logger.d(TAG, String.format("save event to cache: %s", sJSONObject.toString()));
            } catch  (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, String.format("track action event: %s - %f ", key, value));
            sDataCollectorManager.logEventWithDoubleValue(event, key, value);
        }
    }

    private LifecycleChecker.LifecycleCallback newLifecycleCallback() {
        return new LifecycleChecker.LifecycleCallback() {

            @Override
            public void onAppBackground() {
                Logger.d(TAG, "LifecycleCallback--onAppBackground");
                // Until the next resume, events go to the cache unless DataCollectorService is
                // running.
                isAppForeground = false;
            }

            @Override
            public void onAppForeground() {
                Logger.d(TAG, "LifecycleCallback--onAppForeground");
                isAppForeground = true;
                // Replaying runs off the main thread, so a long cache does not block the resume.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "eventCacheList.size():" + eventCacheList.size());
                        if (eventCacheList.size() > 0) {
                            // The flush works on a snapshot. An entry that fails the condition
                            // again during replay is added back to the now-empty list and waits
                            // for the next resume.
                            List<JSONObject> tempCopyList = new ArrayList<JSONObject>(eventCacheList);
                            eventCacheList.clear();
                            for (JSONObject sJSONObject : tempCopyList) {
                                try {
                                    String category = sJSONObject.getString("category");
                                    if (category.equals("view_screen")) {
                                        String screenName = sJSONObject.getString("screenName");
                                        Logger.d(TAG, "track view screen: " + screenName);
                                        // Replay goes through the public method, so the SKU check
                                        // and condition are checked again for each entry.
                                        AdtApplication.trackViewScreen(null, screenName);
                                    } else if (category.equals("event")) {
                                        String event = sJSONObject.getString("event");
                                        String key = sJSONObject.getString("key");
                                        String valueType = sJSONObject.getString("value_type");
                                        // An entry with an unrecognised value_type matches no case
                                        // and is dropped without a log line.
                                        switch (valueType) {
                                            case "String":
                                                String value = sJSONObject.getString("value");
                                                AdtApplication.trackActionEvent(event, key, value);
                                                break;
                                            case "long":
                                                long valueLong = sJSONObject.getLong("value");
                                                AdtApplication.trackActionEvent(event, key, valueLong);
                                                break;
                                            case "double":
                                                double valueDouble = sJSONObject.getDouble("value");
                                                AdtApplication.trackActionEvent(event, key, valueDouble);
                                                break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed entry is printed and skipped; the loop goes on
                                    // with the rest of the snapshot.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();

            }
        };
    }
}
