/*
 * A pass-through that builds one ServiceAgent from the given context and forwards each init and
 * log call to it with the same arguments. AdtApplication creates the single instance in its
 * onCreate and calls it only after its own sending checks pass.
 */
package com.quanonix.adtres;

import android.content.Context;

import com.quanonix.adtres.service.ServiceAgent;

public class DataCollectorManager {
    private static final String TAG = "DataCollectorManager";
    private ServiceAgent serviceAgent;

    public DataCollectorManager(Context context) {
        serviceAgent = new ServiceAgent(context);
    }

    public void initFireBase() {
        serviceAgent.initFireBase();
    }

    public void logScreenView(String screenName){
        serviceAgent.logScreenView(screenName);
    }

    public void logEventWithStringValue(String event, String key, String value){
        serviceAgent.logEventWithStringValue(event, key, value);
    }

    public void logEventWithLongValue(String event, String key, long value){
        serviceAgent.logEventWithLongValue(event, key, value);
    }

    public void logEventWithDoubleValue(String event, String key, double value){
        serviceAgent.logEventWithDoubleValue(event, key, value);
    }
}
