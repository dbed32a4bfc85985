/*
 * A client-side front for DataCollectorService. Each public method wraps its binder call in an
 * IServiceInvoke action and passes it to invokeService. invokeService runs the action at once
 * while a connection is live; otherwise it queues the action and, on first use, starts and binds
 * the service. The connected interface, the pending queue and the connection object are shared
 * with the connection callbacks and are changed only while holding the agent's monitor.
 */
package com.quanonix.adtres.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quanonix.adtres.Logger;

import java.util.ArrayList;
import java.util.List;

public class ServiceAgent {

  public static final String TAG = "ServiceAgent";
  /**
   * Non-null once a bind has been requested; it is never cleared, so no second bind is made even
   * after a disconnect.
   */
  private ServiceConnection m_srvConn = null;
  private Intent m_serviceIntent = null;
  private IDataCollector mDataCollectorService = null;
  /**
   * Queued actions run in the order they were added, once a connection arrives.
   */
  private final List<IServiceInvoke> mPendingInvokes = new ArrayList<IServiceInvoke>();
  private Context mContext;

  public ServiceAgent(Context context) {
    this.mContext = context;
  }

  interface IServiceInvoke {
    public void invoke(IDataCollector service);
  };


  private void bindService() {
    Logger.d(TAG, "bindService()");
    // BIND_AUTO_CREATE creates the service if it is not running; the connection callbacks arrive
    // on the main thread.
    this.mContext.bindService(this.m_serviceIntent, this.m_srvConn, Context.BIND_AUTO_CREATE);
  }

  public void initFireBase() {
    Logger.d(TAG, "initFireBase()");
    invokeService(new IServiceInvoke() {
      public void invoke(IDataCollector oAdaptService) {
        // A failed binder call, for example to a dead service, is printed and dropped rather than
        // queued again.
        try {
          oAdaptService.initFireBase();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void logScreenView(String screenName) {
    Logger.d(TAG, "logScreenView：" + screenName);
    invokeService(new IServiceInvoke() {
      public void invoke(IDataCollector oAdaptService) {
        try {
          oAdaptService.logScreenView(screenName);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  public void logEventWithStringValue(String eventName, String key, String value) {
    Logger.d(TAG, String.format("logEventWithStringValue: %s, %s, %s", eventName, key, value));
    invokeService(new IServiceInvoke() {
      public void invoke(IDataCollector oAdaptService) {
        try {
          oAdaptService.logEventWithStringValue(eventName, key, value);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  public void logEventWithLongValue(String eventName, String key, long value) {
    Logger.d(TAG, String.format("logEventWithLongValue: %s, %s, %d", eventName, key, value));
    invokeService(new IServiceInvoke() {
      public void invoke(IDataCollector oAdaptService) {
        try {
          oAdaptService.logEventWithLongValue(eventName, key, value);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  public void logEventWithDoubleValue(String eventName, String key, double value) {
    Logger.d(TAG, String.format("logEventWithDoubleValue: %s, %s, %f", eventName, key, value));
    invokeService(new IServiceInvoke() {
      public void invoke(IDataCollector oAdaptService) {
        try {
          oAdaptService.logEventWithDoubleValue(eventName, key, value);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  /**
   * While no service is connected, each call queues its action, and queued actions run in
   * onServiceConnected. Only the first call starts the service and binds; the binding is kept,
   * so each action runs once when the connection is established or restored.
   */
  private synchronized void invokeService(IServiceInvoke serviceDo) {
    Logger.d(TAG, "invokeService");
    if (null == this.mDataCollectorService) {
      if (null != serviceDo) {
        this.mPendingInvokes.add(serviceDo);
      }
      if (null != this.m_srvConn) {
        return;
      }
      this.m_serviceIntent = new Intent(this.mContext, DataCollectorService.class);
      // Starting the service as well as binding keeps it alive independently of this binding.
      this.mContext.startService(this.m_serviceIntent);
      this.m_srvConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
          Logger.d(TAG, "onServiceConnected");
          // When the service runs in the same process, asInterface returns the service's stub
          // itself, so the actions call it directly.
          IDataCollector connected = IDataCollector.Stub.asInterface(service);
          List<IServiceInvoke> pending;
          // The queue is copied under the lock and run outside it, so binder calls do not hold the
          // monitor. A call made in between may therefore run before older queued actions.
          synchronized (ServiceAgent.this) {
            mDataCollectorService = connected;
            pending = new ArrayList<IServiceInvoke>(mPendingInvokes);
            mPendingInvokes.clear();
          }
          for (IServiceInvoke pendingDo : pending) {
            pendingDo.invoke(connected);
          }
        }

        public void onServiceDisconnected(ComponentName name) {
          Logger.d(TAG, "onServiceDisconnected");
          // After a disconnect the binding is kept and later calls wait for reconnection; actions
          // already delivered are not repeated.
          synchronized (ServiceAgent.this) {
            // Clearing the interface makes new calls queue again; they run when the kept binding
            // reconnects and onServiceConnected fires.
            mDataCollectorService = null;
          }
        }

      };
      this.bindService();
    } else {
      if (null != serviceDo) {
        try {
          // This runs while holding the agent's lock, so each binder call blocks other callers
          // until it returns.
          serviceDo.invoke(this.mDataCollectorService);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }


}
