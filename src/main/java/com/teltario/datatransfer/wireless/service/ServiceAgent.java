/*
 * Gives callers one method per DataMoverService operation. When this agent already holds the
 * service object, the method forwards the call on a new thread. Otherwise it starts the service,
 * binds to it, and makes the call from the connection callback once the binder arrives. Every new
 * connection first registers the agent's IRemoteServiceCallback, and a disconnect unregisters it
 * and clears the held reference, so m_Service alone decides which path a call takes. Connections
 * opened by all agents go into one static list, which exitService walks to unbind everything
 * before stopping the service.
 */
package com.teltario.datatransfer.wireless.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.quanonix.adtres.Logger;
import com.galmezo.service.IRemoteServiceCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceAgent {

    /**
     * Instance field, not static, because the constructor appends the request tag to it. An agent
     * built with "Main" logs as "ServiceAgent-Main", so log lines from several agents can be told
     * apart.
     */
    public String TAG = "ServiceAgent-";

    /**
     * Static, so it is shared by every ServiceAgent in the process. bindService adds each new
     * connection, unbindService removes the agent's current one, and exitService unbinds all
     * entries and then empties the list.
     */
    static List<ServiceConnection> m_srvConnList = new ArrayList<ServiceConnection>();
    /**
     * Holds the connection made by the most recent call that had to bind. Each such call replaces
     * it, so unbindService can detach only the latest one. Earlier connections stay in the shared
     * list until exitService unbinds them.
     */
    private ServiceConnection m_srvConn = null;

    /**
     * Explicit intent for DataMoverService, rebuilt by every call that binds. exitService uses it
     * for stopService and for the component name it passes to onServiceDisconnected, then sets it
     * to null.
     */
    private Intent m_serviceIntent = null;
    /**
     * Service object taken from the local binder. Non-null sends calls straight to it on a new
     * thread; null makes the next call start and bind the service. It is set in onServiceConnected
     * and cleared in onServiceDisconnected and in exitService.
     */
    private DataMoverService m_Service = null;

    /**
     * Given to the service on every new connection and withdrawn on disconnect. Every public
     * method here returns void, so any result from the service can reach the caller only through
     * this callback.
     */
    protected IRemoteServiceCallback mCallback = null;

    /**
     * Used for startService, bindService, unbindService and stopService. Android requires a
     * connection to be unbound through the context that bound it, and that holds here because all
     * four calls go through this one field.
     */
    private Context mContext = null;

    /**
     * Only stores the arguments; nothing is started or bound until the first operation method
     * runs. Over the agent's life the same callback may be registered again with each new
     * connection.
     */
    public ServiceAgent(String fRequestTag, Context aContext, IRemoteServiceCallback aCallback) {
        TAG += fRequestTag;
        mContext = aContext;
        mCallback = aCallback;
    }

    /**
     * Binds with the current m_serviceIntent and m_srvConn, so both must be set first, as every
     * caller does just before calling this. The connection enters the shared list right after the
     * bind request and before onServiceConnected has run, so exitService can unbind it even while
     * the bind is still pending.
     */
    private void bindService(){
        Logger.d(TAG, "bindService()");

        // BIND_AUTO_CREATE makes Android create the service if it is not running. Because
        // startService ran first, the service also stays in its started state after this binding
        // goes away.
        mContext.bindService(m_serviceIntent, m_srvConn, mContext.BIND_AUTO_CREATE);

        m_srvConnList.add(m_srvConn);
    }

    /**
     * Detaches only this agent's latest connection, and only while a service is held; with no
     * connected service it does nothing, so a bind still pending is left alone. m_Service is not
     * cleared here, so later calls on this agent keep taking the direct path to the service
     * object.
     */
    public void unbindService(){
        Logger.d(TAG, "unbindService()");

        try {
            if (m_Service != null && m_srvConn != null) {
                // The entry leaves the shared list before the unbind, so exitService will not try
                // to unbind it a second time. Android throws IllegalArgumentException when asked
                // to unbind a connection that is not bound; the catch below would log that.
                m_srvConnList.remove(m_srvConn);

                mContext.unbindService(m_srvConn);
            }
        } catch (Exception e) {
            // Errors are printed and logged but never rethrown, so the caller cannot tell whether
            // the unbind took place.
            e.printStackTrace();
            Logger.d(TAG, "unbindService Exception: " + e.toString());
        }
    }

    /**
     * Binds only to get the callback registered, without calling any service operation. If a
     * service is already held it only logs, since the callback was registered when that connection
     * was made.
     */
    public void registerCallback() {
        Logger.d(TAG, "registerCallback() start");
        if (m_Service == null) {
            // The intent names DataMoverService by class, so it is explicit and carries a
            // component; exitService reads that component later.
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            // Starting the service before binding gives it a started state of its own. It
            // therefore keeps running after every binding is gone, until exitService calls
            // stopService.
            mContext.startService(m_serviceIntent);

            // A fresh connection is built for each bind and captures this agent. Its callbacks
            // therefore write this agent's m_Service and use this agent's mCallback.
            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "registerCallback onServiceConnected");

                    // The cast requires the binder to be a DataMoverService.LocalBinder, which is
                    // possible only for a service in the same process. Any other binder throws
                    // ClassCastException here, before the try below.
                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    // Registration sits in its own try, so a failure is printed and the agent
                    // still keeps the service object it just stored.
                    try {
                        Logger.d(TAG, "m_Service.registerCallback(mCallback)");
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Android calls this when the service's process dies or the binding is lost, and
                // exitService calls it directly after unbinding. The null check lets it run twice
                // without failing: the second run finds m_Service already null and only logs.
                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "registerCallback onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing the reference sends the next operation call on this agent back
                    // through startService and a new bind.
                    m_Service = null;
                }
            };

            // Until onServiceConnected runs, m_Service stays null. Another call made in the
            // meantime therefore opens its own connection, adds it to the shared list, and runs
            // its own operation when that connection arrives.
            bindService();
        }
        Logger.d(TAG, "registerCallback() end");
    }

    /**
     * Acts only when this agent holds a service; otherwise it just logs. The steps run in order:
     * ask the service to exit, optionally unbind the app data service, unbind every shared
     * connection, stop the service, and reset this agent. The list is emptied and m_Service nulled
     * even if an exception interrupted the unbind loop or stopService.
     */
    public void exitService(int fResultCode) {
        Logger.d(TAG, "exitService() start");

        if (m_Service != null) {
            try {
                // Called before any unbind, while the connection is still up, so the exit request
                // reaches the service first.
                m_Service.exitService();

                // Compares against the enum's ordinal, so callers pass an int such as
                // Const.ResultCode.EXIT.ordinal() and not the enum value. That value starts the
                // app data unbind thread; any other int skips it.
                if (fResultCode == Const.ResultCode.EXIT.ordinal()) {
                    // The app data unbind runs on its own thread, so exitService does not wait for
                    // it and the unbind and stop steps below go on at once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.appDataManager.unBindAppDataService();
                        }
                    }).start();
                }
            } catch (Exception e) {
                // A failure in the exit request or thread start is logged, and the unbind and stop
                // steps still run because they sit in a separate try.
                Logger.e(TAG, "exitService Exception: " + e);
            }

            try {
                // Unbinds every connection in the shared list, including ones opened by other
                // agents. It runs before stopService, because a started service that still has
                // bound clients keeps running. An unbind does not call onServiceDisconnected, so
                // it is called here, and each agent drops the service it held.
                Iterator<ServiceConnection> iter = m_srvConnList.iterator();
                while (iter.hasNext()) {
                    Logger.d(TAG, "mContext.unbindService(srvConn)");
                    ServiceConnection srvConn = iter.next();
                    mContext.unbindService(srvConn);
                    // Every entry gets the DataMoverService component from this agent's intent;
                    // the shown code binds no other service class.
                    srvConn.onServiceDisconnected(m_serviceIntent.getComponent());
                }

                // The intent is nulled after stopService, so the next call that binds builds a new
                // one.
                if (m_serviceIntent != null) {
                    mContext.stopService(m_serviceIntent);
                    m_serviceIntent = null;
                }
            } catch (Exception e) {
                Logger.e(TAG, " mContext.stopService(m_serviceIntent) Exception: " + e);
            }

            // Placed outside the try, so the shared list is emptied even when an unbind or
            // stopService threw.
            m_srvConnList.clear();

            // Already null if this agent's own connection was in the list and its
            // onServiceDisconnected ran; set here as well for the case where it was not.
            m_Service = null;
        } else {
            Logger.d(TAG, "m_Service is already null");
        }
        Logger.d(TAG, "exitService() end");
    }

    /**
     * Has the same two paths as every operation below. With no held service it starts and binds,
     * then registers the callback and calls the service once connected. With a held service it
     * makes the call on a new thread without registering again.
     */
    public void unInitComModule() {
        Logger.d(TAG, "unInitComModule()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "unInitComModule onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        // Registration comes before the operation, so the callback is already in
                        // place when the call runs.
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Android delivers ServiceConnection callbacks on the main thread, so on
                        // the bind path this call runs there; on the direct path it runs on a new
                        // thread.
                        m_Service.unInitComModule();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "unInitComModule onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Each call gets a new thread with no queue between them, so two quick calls may reach
            // the service in either order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.unInitComModule();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The four arguments are final so the connection callback and the thread can capture them, and
     * both paths pass the same values. The log line shows the network name, BSSID and security
     * type but not the password; for example apName "Lab", bssid null and secType 2 log as
     * "connectToAP [Lab] [null] [2]".
     */
    public void connectToAP(final String apName, final String password, final String bssid, final int secType) {
        Logger.d(TAG, String.format("connectToAP [%s] [%s] [%d]", apName, bssid, secType));
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "connectToAP onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // All four values go to the service unchanged; nothing here checks or
                        // converts them.
                        m_Service.connectToAP(apName, password, bssid, secType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "connectToAP onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Returns as soon as the thread is started, so the connect attempt may still be
            // running when the caller continues.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.connectToAP(apName, password, bssid, secType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The port is captured as a final int and passed through untouched on both paths. No range
     * check happens here, so any int reaches the service; for example 0 or a negative value is
     * forwarded as is.
     */
    public void requestPhoneInfo(final int port) {
        Logger.d(TAG, "requestPhoneInfo() : " + port);
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "requestPhoneInfo onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Runs from onServiceConnected, so on the bind path the request is made
                        // only after the binder arrives, some time after requestPhoneInfo has
                        // returned.
                        m_Service.requestPhoneInfo(port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "requestPhoneInfo onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.requestPhoneInfo(port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Takes no arguments. The first call on an agent with no service runs it from
     * onServiceConnected; later calls run it on a new thread.
     */
    public void registerTunnel() {
        Logger.d(TAG, "registerTunnel()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "registerTunnel onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A failure here is printed and swallowed; the callback registered just
                        // above stays in place.
                        m_Service.registerTunnel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "registerTunnel onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.registerTunnel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The parameter is copied into a final local that both the connection callback and the thread
     * read. The parameter is itself final, so either name gives the same value.
     */
    public void startTCPServer(final String receivedFpingCode) {
        final String fPingCode = receivedFpingCode;

        // The code is logged through string concatenation, so a null code shows as
        // "startTCPServer() null" and is still forwarded.
        Logger.d(TAG, "startTCPServer() " + fPingCode);

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "startTCPServer onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.startTCPServer(fPingCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "startTCPServer onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.startTCPServer(fPingCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns nothing, like every request here; a free size from the service can only come back
     * through the registered callback.
     */
    public void requestFreeDiskSize() {
        Logger.d(TAG, "requestFreeDiskSize()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "requestFreeDiskSize onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Reached only after a successful cast; registration failures above do not
                        // stop this call.
                        m_Service.requestFreeDiskSize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "requestFreeDiskSize onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.requestFreeDiskSize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Forwards a no-argument call. On the bind path it also leaves the service started, so a later
     * exitService is what stops it.
     */
    public void prepareLocalData() {
        Logger.d(TAG, "prepareLocalData()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "prepareLocalData onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Runs on the main thread when it comes from onServiceConnected, as
                        // Android delivers that callback there.
                        m_Service.prepareLocalData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "prepareLocalData onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.prepareLocalData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Same routing as the other no-argument calls: connect-time call on the bind path, new-thread
     * call on the direct path. Any file list from the service arrives through the callback.
     */
    public void getRemoteFileList() {
        Logger.d(TAG, "getRemoteFileList()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "getRemoteFileList onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.getRemoteFileList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "getRemoteFileList onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {
            // The thread reads m_Service when it runs, not when it is created, so it uses whatever
            // the field holds at that moment.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.getRemoteFileList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Both longs are captured as final and passed in the same order on both paths. The log line
     * does not include them, so their values are not visible in logs.
     */
    public void notifyTargetDoTransfer(final long fEstimatedTimeMinutes, final long fSelectContentSize) {
        Logger.d(TAG, "notifyTargetDoTransfer()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "notifyTargetDoTransfer onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Arguments go through unchanged; no unit conversion or check is applied
                        // here.
                        m_Service.notifyTargetDoTransfer(fEstimatedTimeMinutes, fSelectContentSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "notifyTargetDoTransfer onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.notifyTargetDoTransfer(fEstimatedTimeMinutes, fSelectContentSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Forwards a no-argument call. Like the others it returns before the service call runs, on
     * either path.
     */
    public void doTransfer() {
        Logger.d(TAG, "doTransfer()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "doTransfer onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.doTransfer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "doTransfer onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Exceptions from the service are printed and swallowed, so a failed transfer request
            // is not reported back through this method.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.doTransfer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * With no held service this starts and binds first, so a retry can be requested even before
     * any other call has connected this agent.
     */
    public void retryFailedModule() {
        Logger.d(TAG, "retryFailedModule()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "retryFailedModule onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.retryFailedModule();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "retryFailedModule onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Runs without registering the callback again; the registration made when the current
            // connection arrived is reused.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.retryFailedModule();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The activity name is logged and forwarded unchanged. Through string concatenation a null
     * name logs as "null" and is passed to the service as is.
     */
    public void requestActivityStatus(final String fActivityName) {
        Logger.d(TAG, "requestActivityStatus() " + fActivityName);

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "requestActivityStatus onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Called only after registration, so whatever status the service sends
                        // back has a callback in place to receive it.
                        m_Service.requestActivityStatus(fActivityName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "requestActivityStatus onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.requestActivityStatus(fActivityName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The info string is captured as final and passed unchanged on both paths; no check is made on
     * its content here.
     */
    public void showNotificationIcon(final String factivityInfo) {
        Logger.d(TAG, "showNotificationIcon() " + factivityInfo);

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "showNotificationIcon onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.showNotificationIcon(factivityInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "showNotificationIcon onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {
            // The direct path starts a thread even for this short call, so the call returns before
            // the service sees it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.showNotificationIcon(factivityInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The status string is logged with the method label, then forwarded; a null value logs as
     * "updateNotification() null".
     */
    public void updateNotification(final String fworkingStatus) {
        Logger.d(TAG, "updateNotification() " + fworkingStatus);

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "updateNotification onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Runs on the main thread in this path, because Android delivers
                        // onServiceConnected there.
                        m_Service.updateNotification(fworkingStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "updateNotification onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.updateNotification(fworkingStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Calls the no-argument stopForeground of DataMoverService. android.app.Service has no
     * no-argument overload, so this is a method the service declares; the agent only forwards it.
     */
    public void stopForeground() {
        Logger.d(TAG, "stopForeground() ");

        // With no held service, even this request starts and binds DataMoverService first so that
        // it can be delivered.
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "stopForeground onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.stopForeground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "stopForeground onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.stopForeground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Forwards a no-argument call. Any list the service obtains can come back only through the
     * callback, since this method returns nothing.
     */
    public void downloadBlackAppList() {
        Logger.d(TAG, "downloadBlackAppList()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "downloadBlackAppList onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A failure is printed and swallowed; the connection and registration made
                        // above stay in place.
                        m_Service.downloadBlackAppList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "downloadBlackAppList onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.downloadBlackAppList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The log uses String.format with %s, so a null package name prints as "restoreAppData(null)"
     * and is still forwarded.
     */
    public void restoreAppData(final String fPackageName) {
        Logger.d(TAG, String.format("restoreAppData(%s)", fPackageName));
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "restoreAppData onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.restoreAppData(fPackageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "restoreAppData onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // The package name was captured as final, so the thread forwards the value the caller
            // passed even if the caller's variable changes afterwards.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.restoreAppData(fPackageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The log lines here carry the labels checkAppDataRestore and restoreAppData, not this
     * method's name, so its entries appear under those labels in logs.
     */
    public void manualInstalled(final String fPackageName) {
        Logger.d(TAG, String.format("checkAppDataRestore(%s)", fPackageName));
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "restoreAppData onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The package name is passed through unchanged, after the callback has
                        // been registered.
                        m_Service.manualInstalled(fPackageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "restoreAppData onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.manualInstalled(fPackageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Forwards a no-argument call. On the bind path it runs only after the binder arrives, well
     * after this method has returned.
     */
    public void scanExternalFilesDB() {
        Logger.d(TAG, "scanExternalFilesDB()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "scanExternalFilesDB onServiceConnected");
                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.scanExternalFilesDB();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "scanExternalFilesDB onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Each direct call starts its own thread, so repeated calls can overlap inside the
            // service.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.scanExternalFilesDB();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * With no held service this starts the service first, so resuming does not depend on an
     * earlier call having bound this agent.
     */
    public void resumeTransfer() {
        Logger.d(TAG, "resumeTransfer()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "resumeTransfer onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Registration above comes first, so progress reported by the service
                        // during the resume has a receiver.
                        m_Service.resumeTransfer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "resumeTransfer onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.resumeTransfer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Same two-path routing as the other no-argument calls; the result, if any, comes back through
     * the callback.
     */
    public void resumeTransferStatusForAppData() {
        Logger.d(TAG, "resumeTransferStatusForAppData()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "resumeTransferStatusForAppData onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.resumeTransferStatusForAppData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "resumeTransferStatusForAppData onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };
            bindService();
        } else {
            // The direct path does not register the callback again; it relies on the registration
            // from the current connection.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.resumeTransferStatusForAppData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Forwards a no-argument call. Like every operation here it does not wait for the service to
     * finish.
     */
    public void resumeInstallAppAndRestoreAppData() {
        Logger.d(TAG, "resumeInstallAppAndRestoreAppData()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "resumeInstallAppAndRestoreAppData onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Runs on the main thread in this path, because Android delivers
                        // onServiceConnected there.
                        m_Service.resumeInstallAppAndRestoreAppData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "resumeInstallAppAndRestoreAppData onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };
            bindService();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.resumeInstallAppAndRestoreAppData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * %s prints a boolean as "true" or "false", so a call with true logs "scanHotspot(true)". The
     * flag is captured as final and passed unchanged on both paths.
     */
    public void scanHotspot(final boolean fisTheLastTime) {
        Logger.d(TAG, String.format("scanHotspot(%s)", fisTheLastTime));

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "scanHotspot onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The flag reaches the service as given; nothing here tracks how many
                        // scans have run.
                        m_Service.scanHotspot(fisTheLastTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "scanHotspot onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.scanHotspot(fisTheLastTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * With no held service, this stop request starts and binds DataMoverService first so it can be
     * delivered.
     */
    public void stopScanHotspot() {
        Logger.d(TAG, "stopScanHotspot()");

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "stopScanHotspot onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.stopScanHotspot();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "stopScanHotspot onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Returns before the thread runs, so a scan may still be active for a short time after
            // this method returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.stopScanHotspot();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Its connection callbacks log under the stopScanHotspot label, so its log entries appear
     * under that name.
     */
    public void closeClientSocket() {
        Logger.d(TAG, "closeClientSocket()");

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "stopScanHotspot onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // No arguments; the service chooses which client socket to close.
                        m_Service.closeClientSocket();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "stopScanHotspot onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.closeClientSocket();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * With no held service this starts the service just to deliver the stop call; the service then
     * stays started until exitService.
     */
    public void stopTransfer() {
        Logger.d(TAG, "stopTransfer()");

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "stopTransfer onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Runs after the callback registration, so any stop notice the service
                        // sends has a receiver.
                        m_Service.stopTransfer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "stopTransfer onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.stopTransfer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Its connection callbacks log under the stopTransfer label, so its log entries appear under
     * that name.
     */
    public void stopRestore() {
        Logger.d(TAG, "stopRestore()");

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "stopTransfer onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.stopRestore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "stopTransfer onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Exceptions from the service are printed and swallowed; the caller gets no sign that
            // the stop failed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.stopRestore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Forwards a no-argument call; any status comes back only through the registered callback.
     */
    public void checkHotspotScanStatus() {
        Logger.d(TAG, "checkHotspotScanStatus()");

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "checkHotspotScanStatus onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.checkHotspotScanStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "checkHotspotScanStatus onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Each call starts a new thread, so repeated status checks can overlap inside the
            // service.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.checkHotspotScanStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The activity name is captured as final and forwarded unchanged. Its connection callbacks log
     * under the checkHotspotScanStatus label.
     */
    public void setNotificationBindActivity(final String bindActivityName) {
        Logger.d(TAG, String.format("setNotificationBindActivity(%s)", bindActivityName));

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "checkHotspotScanStatus onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The name reaches the service after registration, on the main thread in
                        // this path.
                        m_Service.setNotificationBindActivity(bindActivityName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "checkHotspotScanStatus onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.setNotificationBindActivity(bindActivityName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns void despite its name; any answer from the service can come back only through the
     * callback. Its connection callbacks log under the restoreAppData label.
     */
    public void isInstalled(final String fPackageName) {
        Logger.d(TAG, String.format("isInstalled(%s)", fPackageName));
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "restoreAppData onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A null package name is forwarded as is; the format call above prints it
                        // as "isInstalled(null)".
                        m_Service.isInstalled(fPackageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "restoreAppData onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.isInstalled(fPackageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * With no held service, this stop request starts and binds the service first so it can be
     * delivered.
     */
    public void stopScanExternalFilesDB() {
        Logger.d(TAG, "stopScanExternalFilesDB()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "stopScanExternalFilesDB onServiceConnected");
                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.stopScanExternalFilesDB();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "stopScanExternalFilesDB onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Returns before the thread runs, so a scan may continue briefly after the call.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.stopScanExternalFilesDB();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Forwards a no-argument call. Like every operation here it returns before the service has
     * acted.
     */
    public void notifyTargetAllPermissionDlg() {
        Logger.d(TAG, "notifyTargetAllPermissionDlg()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "notifyTargetAllPermissionDlg onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.notifyTargetAllPermissionDlg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "notifyTargetAllPermissionDlg onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {
            // The direct path reuses the callback registered when the current connection arrived.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.notifyTargetAllPermissionDlg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Any permission result from the service can reach the caller only through the registered
     * callback.
     */
    public void checkTargetAllPermission() {
        Logger.d(TAG, "checkTargetAllPermission()");

        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "checkTargetAllPermission onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.checkTargetAllPermission();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "checkTargetAllPermission onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Exceptions from the service are printed and swallowed on this path too.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.checkTargetAllPermission();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Its connection callbacks log under the showNotificationOnSchedule label, not this method's
     * name.
     */
    public void startNotificationOnSchedule() {
        Logger.d(TAG, "startNotificationOnSchedule()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "showNotificationOnSchedule onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.startNotificationOnSchedule();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "showNotificationOnSchedule onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Each call starts its own thread; two quick calls may reach the service in either
            // order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.startNotificationOnSchedule();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * With no held service, even this stop request starts and binds DataMoverService so it can be
     * delivered; the service then stays started until exitService.
     */
    public void stopNotificationOnSchedule() {
        Logger.d(TAG, "stopNotificationOnSchedule()");
        if (m_Service == null) {
            m_serviceIntent = new Intent(mContext, DataMoverService.class);
            mContext.startService(m_serviceIntent);

            m_srvConn = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder obj) {
                    Logger.d(TAG, "stopNotificationOnSchedule onServiceConnected");

                    m_Service = ((DataMoverService.LocalBinder) obj).getService();
                    try {
                        m_Service.registerCallback(mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        m_Service.stopNotificationOnSchedule();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Logger.d(TAG, "stopNotificationOnSchedule onServiceDisconnected");

                    try {
                        if (m_Service != null) {
                            m_Service.unregisterCallback(mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_Service = null;
                }
            };

            bindService();
        } else {

            // Returns at once; the service call runs later on the new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Service.stopNotificationOnSchedule();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
