/*
 * A bound service that carries out analytics requests arriving through its IDataCollector binder.
 * Each binder method first makes sure Firebase is initialized, then writes one Analytics event
 * with a single key and value. Requests are dropped while no analytics instance exists, for
 * example after initialization failed.
 */
package com.quanonix.adtres.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.quanonix.adtres.Logger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class DataCollectorService extends Service {
  public static final String TAG = "DataCollectorService";
  private FirebaseAnalytics mFirebaseAnalytics;
  /**
   * Set only after both Firebase calls succeed, so a failed attempt is retried on the next
   * request. It is read and written only inside the synchronized initFirebaseOptions.
   */
  private boolean mIsFirebaseInit = false;

  /**
   * Binder calls can arrive on several binder threads at once, which is why initialization is
   * synchronized. Because every method initializes first, clients need not call initFireBase
   * beforehand.
   */
  private final IDataCollector.Stub mBinderService = new IDataCollector.Stub() {

    @Override
    public void logScreenView(String screenName) throws RemoteException {
      initFirebaseOptions();
      DataCollectorService.this.setCurrentScreen(mFirebaseAnalytics, screenName);
    }

    @Override
    public void logEventWithStringValue(String event, String key, String value) {
      initFirebaseOptions();
      DataCollectorService.this.logEvent(mFirebaseAnalytics, event, key, value);
    }

    @Override
    public void logEventWithLongValue(String event, String key, long value) {
      initFirebaseOptions();
      DataCollectorService.this.logEvent(mFirebaseAnalytics, event, key, value);
    }

    @Override
    public void logEventWithDoubleValue(String event, String key, double value) {
      initFirebaseOptions();
      DataCollectorService.this.logEvent(mFirebaseAnalytics, event, key, value);
    }

    @Override
    public void initFireBase() {
      initFirebaseOptions();
    }

  };

  @Override
  public void onTimeout(int startId, int fgsType) {
    Logger.d(TAG, "onTimeout");
    // Stops the service when the system reports that its allowed run time for the given start has
    // run out.
    stopSelf();
  }

  @Override
  public void onCreate() {
    Logger.d(TAG, "onCreate()");
    super.onCreate();
  }

  @Override
  public IBinder onBind(Intent intent) {
    Logger.d(TAG, "onBind()  intent: " + intent);
    // Same-process clients get this stub back from asInterface and call it directly; clients in
    // other processes get a proxy around it.
    return mBinderService.asBinder();
  }

  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.d(TAG, "onStartCommand() startId " + startId + " : " + intent);
    // With START_NOT_STICKY, the system does not recreate the service after killing it unless new
    // start requests are waiting.
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Logger.d(TAG, "onUnbind()  intent: " + intent);
    return super.onUnbind(intent);
  }

  @Override
  public void onDestroy() {
    Logger.d(TAG, "onDestroy()");
    super.onDestroy();
  }

  private synchronized void initFirebaseOptions() {
    Logger.d(TAG, "initFirebaseOptions, mIsFirebaseInit: " + mIsFirebaseInit);
    try {
      if (!mIsFirebaseInit) {
        // If either call throws, the flag stays false and mFirebaseAnalytics can stay null. The
        // logging helpers below then skip their events until a later attempt succeeds.
        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mIsFirebaseInit = true;
        Logger.d(TAG, "initFirebaseOptions completed");
      }
    } catch (Exception exception) {
      Logger.d(TAG, "FirebaseApp name already exists");
    }
  }

  private void setCurrentScreen(FirebaseAnalytics firebaseAnalytics, String screen_name) {
    if (firebaseAnalytics != null) {
      Logger.d(TAG, "Firebase-setCurrentScreen: " + screen_name);
      Bundle bundle = new Bundle();
      // A screen view is sent as an event named Screen_View whose single parameter, also named
      // Screen_View, holds the screen name.
      bundle.putString("Screen_View", screen_name);
      firebaseAnalytics.logEvent("Screen_View", bundle);
    }
  }

  private void logEvent(FirebaseAnalytics firebaseAnalytics, String eventName, String key, String value) {
    if (firebaseAnalytics != null) {
      Logger.d(TAG, String.format("Firebase-logEvent: %s - %s - %s ", eventName, key, value));
      Bundle bundle = new Bundle();
      // Each event carries exactly one parameter, the given key with its value; the long and
      // double variants differ only in the Bundle put method and format specifier.
      bundle.putString(key, value);
      firebaseAnalytics.logEvent(eventName, bundle);
    }
  }

  private void logEvent(FirebaseAnalytics firebaseAnalytics, String eventName, String key, long value) {
    if (firebaseAnalytics != null) {
      Logger.d(TAG, String.format("Firebase-logEvent: %s - %s - %d ", eventName, key, value));
      Bundle bundle = new Bundle();
      bundle.putLong(key, value);
      firebaseAnalytics.logEvent(eventName, bundle);
    }
  }

  private void logEvent(FirebaseAnalytics firebaseAnalytics, String eventName, String key, double value) {
    if (firebaseAnalytics != null) {
      Logger.d(TAG, String.format("Firebase-logEvent: %s - %s - %f ", eventName, key, value));
      Bundle bundle = new Bundle();
      bundle.putDouble(key, value);
      firebaseAnalytics.logEvent(eventName, bundle);
    }
  }

}
