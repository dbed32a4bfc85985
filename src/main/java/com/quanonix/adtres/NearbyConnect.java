/*
 * Sets up a one-to-one Nearby Connections link where one device advertises and the other
 * discovers, then runs a small JSON exchange so the discovering side gets a hotspot key from the
 * advertising side. All state is static and shared: the single ConnectionsClient, the peer's
 * endpoint id and name, the received key, the current role in mNearbyAction, and the Context used
 * for broadcasts. startAdvertising or startDiscovery must run first, because they set mContext and
 * create the client that every send method and callback uses. Results reach the rest of the app
 * only as broadcast Intents, each carrying a string in its "data" extra.
 */
package com.quanonix.adtres;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyConnect {
    private static final String TAG = "NearbyConnect";
    /**
     * The device model is the endpoint name both when advertising and when requesting a
     * connection, so the peer reads it back through ConnectionInfo.getEndpointName() as
     * opponentName.
     */
    private static final String codeName = String.format("%s", Build.MODEL);

    /**
     * Advertising and discovery both pass this strategy; the two sides only find each other when
     * their strategies match.
     */
    private static final Strategy STRATEGY = Strategy.P2P_STAR;
    /**
     * Created lazily by the first start call and then reused for the life of the process by both
     * roles.
     */
    private static ConnectionsClient connectionsClient = null;
    private static String opponentName = "";
    private static Context mContext = null;
    /**
     * Bluetooth state is read only once, when the client is first created; stopDiscovery(true)
     * uses it to switch Bluetooth back off if it was off at that moment.
     */
    private static boolean mIsBluetoothEnable = true;
    /**
     * Hotspot key received from the advertiser; when this and opponentName are both non-empty,
     * startDiscovery skips discovery and rebroadcasts the cached result.
     */
    private static String targetInfo = "";

    /**
     * 0 means no role, 1 advertising, 2 discovery; the connection callbacks branch on it to decide
     * what to stop or restart.
     */
    private static int mNearbyAction = 0;
    private static final  int NEARBY_ADVERTISING = 1;
    private static final  int NEARBY_DISCOVERY = 2;

    /**
     * Returns true only when GoogleApiAvailability reports SUCCESS; every other result code gives
     * false.
     */
    public static boolean isGooglePlayServiceAvailable(Context ctx) {
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(ctx);
        if (resultCode == ConnectionResult.SUCCESS) {
            Log.e("YXH", "GooglePlayServicesUtil service is available.");
            return true;
        } else {
            Log.e("YXH", "GooglePlayServicesUtil service is NOT available.");
        }
        return false;
    }

    public static void startAdvertising(Context context) {

        Log.i(TAG, "enter startAdvertising");
        mContext = context;
        // Stopping first lets repeated calls, including the one from onDisconnected, start over;
        // stopAdvertising resets mNearbyAction to 0, so the role has to be set after it.
        stopAdvertising(true);
        mNearbyAction = NEARBY_ADVERTISING;

        if (connectionsClient == null) {
            mIsBluetoothEnable = isBluetoothEnabled();
            connectionsClient = Nearby.getConnectionsClient(context);
            if (connectionsClient == null) {
                Log.i(TAG, "no nearby");
                return;
            }
        }


        // The package name is the service id, and startDiscovery uses the same id, so only
        // installs with the same package name see each other. The listeners only log, so a failure
        // leaves mNearbyAction at NEARBY_ADVERTISING.
        connectionsClient.startAdvertising(codeName, context.getPackageName(), mConnectionLifecycleCallback,
                new AdvertisingOptions(STRATEGY))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unusedResult) {
                        Log.i(TAG, "we are advertising.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i(TAG, "we were unable to start advertising." + e.toString());
                    }
                });
        Log.i(TAG, "out startAdvertising");
    }

    /**
     * Does nothing when no client exists yet, and in that case mNearbyAction keeps its value; open
     * connections stay up either way.
     */
    public static void stopAdvertising(boolean isAll) {
        if (connectionsClient != null) {
            connectionsClient.stopAdvertising();
            mNearbyAction = 0;
        }
    }

    /**
     * Both roles register this callback, and each message is routed by its "name" field: "hotspot"
     * on the advertiser, "hotspotInfo" on the discoverer, "restartAdvertising" on whichever side
     * receives it.
     */
    private static final PayloadCallback payloadCallback =
            new PayloadCallback() {
                @Override
                public void onPayloadReceived(String endpointId, Payload payload) {
                    // Every payload sent by this class is built with Payload.fromBytes, so asBytes
                    // holds the whole message.
                    String data  = new String(payload.asBytes(), StandardCharsets.UTF_8);
                    String remoteInfo = String.format("endpointId: %s\ndata:%s", endpointId, data);
                    Log.i(TAG,remoteInfo);

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (!jsonObject.isNull("name")) {
                            String name = jsonObject.getString("name");
                            // Advertiser side: the request carries no data, so SEND_HOTSPOT is
                            // broadcast with a null extra, and the reply goes out through
                            // sendHotspotInfo.
                            if (name.equals(hotspot)) {
                                    sendBroadcast(SEND_HOTSPOT, null);
                            }
                            else if (name.equals(hotspotInfo)) {
                                // getString throws JSONException when "key" is absent; the catch
                                // below then runs and onConnect is skipped.
                                targetInfo = jsonObject.getString("key");
                                onConnect();
                            }
                            else if (name.equals(restart)) {
                                sendBroadcast(RESTART_ADVERTING, null);
                            }
                        }
                    } catch (JSONException e) {
                        // Text that is not JSON, such as raw data from exchangeData, lands here;
                        // unknown names are ignored without any broadcast.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update) {
                    String remoteInfo = String.format("endpointId: %s, update status: %d", endpointId, update.getStatus());
                    Log.i(TAG,remoteInfo);
                }
            };

    private static final ConnectionLifecycleCallback mConnectionLifecycleCallback = new ConnectionLifecycleCallback() {
        @Override
        public void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo) {
            Log.i(TAG, "onConnectionInitiated: accepting connection");
            // Every connection is accepted without any check, on both sides, because both the
            // advertiser and the discoverer register this callback.
            connectionsClient.acceptConnection(endpointId, payloadCallback);
            opponentName = connectionInfo.getEndpointName();
            // Only one peer id is kept; a later initiated connection overwrites it, and every send
            // method targets whichever id is stored here.
            opponentEndPointID = endpointId;
            Log.i(TAG, "onConnectionInitiated: " + opponentName);
        }

        @Override
        public void onConnectionResult(String endpointId, ConnectionResolution result) {
            switch (result.getStatus().getStatusCode()) {
                case ConnectionsStatusCodes.STATUS_OK:
                    Log.i(TAG, "onConnectionResult: connection successful");
                    Log.i(TAG, "onConnectionResult: " + opponentName);
                    // Once connected, the advertiser stops advertising, while the discoverer stops
                    // discovery and at once asks for the key, which starts the payload exchange.
                    // mNearbyAction is not reset here, so onDisconnected still knows the role.
                    if (mNearbyAction == NEARBY_ADVERTISING) {
                        connectionsClient.stopAdvertising();
                    }
                    else if (mNearbyAction == NEARBY_DISCOVERY) {
                            connectionsClient.stopDiscovery();
                            getHotspotInfo();
                    }
                    break;
                // Status codes other than the three listed fall through with no action.
                case ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED:
                    Log.i(TAG, "onConnectionResult: connection was rejected");
                    break;
                case ConnectionsStatusCodes.STATUS_ERROR:
                    Log.i(TAG, "onConnectionResult: connection broke before it was able to be accepted.");
                    break;
            }
        }

        @Override
        public void onDisconnected(String endpointId) {
            Log.i(TAG, "onDisconnected: disconnected from the opponent");
            // The discoverer forgets the peer so the next startDiscovery searches again; the
            // advertiser starts advertising again with the saved context.
            if (mNearbyAction == NEARBY_DISCOVERY) {
                opponentName = "";
                targetInfo = "";
            }
            else if (mNearbyAction == NEARBY_ADVERTISING) {
                startAdvertising(mContext);
            }
        }
    };

    /**
     * Called on the discoverer when the key arrives and from startDiscovery when both values are
     * cached. For example, name "ModelA" and key "k1" give the data extra
     * {"name":"ModelA","hotspot":"k1"} under the NEAYBY_CONNECTED action.
     */
    public static void onConnect() {
        JSONObject dataInfo = new JSONObject();
        try {
            dataInfo.put("name", opponentName);
            dataInfo.put("hotspot", targetInfo);
            sendBroadcast(NEAYBY_CONNECTED, dataInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static final EndpointDiscoveryCallback mEndpointDiscoveryCallback = new EndpointDiscoveryCallback() {
        @Override
        public void onEndpointFound(String endpointId, DiscoveredEndpointInfo discoveredEndpointInfo) {
            Log.i(TAG, "onEndpointFound: endpoint found, connecting");
            // A connection is requested to every endpoint found, with no filtering; if several
            // answer, each passes through mConnectionLifecycleCallback and the last one initiated
            // becomes opponentEndPointID.
            connectionsClient.requestConnection(codeName, endpointId, mConnectionLifecycleCallback)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unusedResult) {
                            Log.i(TAG, "We successfully requested a connection.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.i(TAG, "Nearby Connections failed to request the connection." + e.toString());
                        }
                    });
        }

        @Override
        public void onEndpointLost(String endpointId) {
            Log.i(TAG, String.format("endpoint: %s lost", endpointId));
            // Clearing the cache keeps a later startDiscovery from reusing a key tied to a peer
            // that has gone.
            opponentName = "";
            targetInfo = "";
        }
    };


    public static void startDiscovery(Context context) {
        Log.i(TAG, "enter startDiscovery");

        // Both values are set only after a full exchange, so in that case no new discovery or
        // connection is made.
        if (opponentName.length() > 0 && targetInfo.length() >0)
        {
            onConnect();
        }
        else {
            // A full reset: it drops all endpoints, clears both cached strings and may turn
            // Bluetooth off. It runs before mContext is updated, so it uses the client from
            // earlier calls.
            stopDiscovery(true);
            mNearbyAction = NEARBY_DISCOVERY;
            mContext = context;

            if (connectionsClient == null) {
                mIsBluetoothEnable = isBluetoothEnabled();
                connectionsClient = Nearby.getConnectionsClient(context);
                if (connectionsClient == null) {
                    Log.i(TAG, "no nearby");
                    return;
                }
            }

            connectionsClient.startDiscovery(context.getPackageName(), mEndpointDiscoveryCallback,
                    new DiscoveryOptions(STRATEGY))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unusedResult) {
                            Log.i(TAG, "we are discovering.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.i(TAG, "we were unable to start discovering." + e.toString());
                            // Turn Bluetooth off, then try discovering once more
                            BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
                            blueAdapter.disable();
                            // Only one retry is made, with the mContext and client set above; if
                            // it fails too, the failure is only logged.
                            retryDiscovery();
                        }
                    });
        }
    }

    /**
     * Uses connectionsClient and mContext without null checks, so it depends on startDiscovery
     * having set both first.
     */
    private static void retryDiscovery() {
        Log.i(TAG, "enter retryDiscovery");

        mNearbyAction = NEARBY_DISCOVERY;
        connectionsClient.startDiscovery(mContext.getPackageName(), mEndpointDiscoveryCallback,
                    new DiscoveryOptions(STRATEGY))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unusedResult) {
                            Log.i(TAG, "we are discovering.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.i(TAG, "we were unable to start discovering." + e.toString());
                        }
                    });
        }

    public static void stopDiscovery(boolean isAll) {
        if (connectionsClient != null) {
            connectionsClient.stopDiscovery();
            // With isAll false only scanning stops and any connection is kept; with true the link
            // and cached peer data are dropped as well.
            if (isAll) {
                connectionsClient.stopAllEndpoints();
                opponentName = "";
                targetInfo = "";
                // Turns Bluetooth off only if it was off when the client was first created.
                if (!mIsBluetoothEnable) {
                    setBluetoothDisabled();
                }
            }
        }
    }

    /**
     * Values of the JSON "name" field; both devices compare against these same strings in
     * payloadCallback.
     */
    private static final String hotspot = "hotspot";
    private static final String hotspotInfo = "hotspotInfo";
    private static final String restart = "restartAdvertising";
    /**
     * Broadcast actions sent through sendBroadcast; receivers match on these exact strings.
     */
    public  static final String SEND_HOTSPOT = "com.quanonix.adtres.SEND_HOTSPOT";
    public  static final String GET_HOTSPOT = "com.quanonix.adtres.GET_HOTSPOT";
    public  static final String RESTART_ADVERTING = "com.quanonix.adtres.RESTART_ADVERTING";
    public  static final String NEAYBY_CONNECTED = "com.quanonix.adtres.NEARBY_CONNECTED";
    /**
     * Set in onConnectionInitiated and null until then; every send method passes it to
     * sendPayload.
     */
    private static String opponentEndPointID;

    /**
     * Sends {"name":"hotspot"}, the discoverer's request, called from onConnectionResult once the
     * link is up; the advertiser answers it with a SEND_HOTSPOT broadcast.
     */
    public static void getHotspotInfo() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", hotspot);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android and matches how
        // payloadCallback decodes.
        Payload payload = Payload.fromBytes(jsonObject.toString().getBytes());
        connectionsClient.sendPayload(opponentEndPointID, payload)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unusedResult) {
                        Log.i(TAG, "We successfully sendPayload.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "sendPayload() failed.", e);
                    }
                });
    }

    /**
     * Advertiser's reply, for example info "abc" becomes {"name":"hotspotInfo","key":"abc"}, and
     * the discoverer stores "abc" in targetInfo. With a null info, org.json's put leaves out
     * "key", so the receiver's getString fails and no NEAYBY_CONNECTED broadcast follows.
     */
    public static void sendHotspotInfo(String info) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", hotspotInfo);
            jsonObject.put("key", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Payload payload = Payload.fromBytes(jsonObject.toString().getBytes());
        connectionsClient.sendPayload(opponentEndPointID, payload)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unusedResult) {
                        Log.i(TAG, "We successfully sendPayload.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "sendPayload() failed.", e);
                    }
                });
    }

    /**
     * Sends {"name":"restartAdvertising"}; the peer reacts by broadcasting RESTART_ADVERTING with
     * a null data extra.
     */
    public static void noticeTargetRestartAdverting() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", restart);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Payload payload = Payload.fromBytes(jsonObject.toString().getBytes());
        connectionsClient.sendPayload(opponentEndPointID, payload)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unusedResult) {
                        Log.i(TAG, "We successfully sendPayload.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "sendPayload() failed.", e);
                    }
                });
    }


    /**
     * Sends the string unchanged; the receiver logs it and tries to parse it as JSON, acting only
     * when it matches one of the three known names.
     */
    public static void exchangeData(String inputData) {

        Payload payload = Payload.fromBytes(inputData.getBytes());
        connectionsClient.sendPayload(opponentEndPointID, payload)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unusedResult) {
                        Log.i(TAG, "We successfully sendPayload.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "sendPayload() failed.", e);
                    }
                });
    }

    /**
     * Depends on mContext set by a start call; data may be null, as for SEND_HOTSPOT and
     * RESTART_ADVERTING, and is still put as the "data" extra.
     */
    public static void sendBroadcast(String action, String data) {
        Intent intent = new Intent(action);
        intent.putExtra("data", data);
        mContext.sendBroadcast(intent);
    }

    private static boolean isBluetoothEnabled() {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        // The result is stored in mIsBluetoothEnable by the start methods, only on the first
        // client creation.
        final boolean res = blueAdapter.isEnabled();
        Log.i(TAG, "isBluetoothEnabled " + res);
        return res;
    }

    private  static void setBluetoothDisabled() {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        // Skips the call when Bluetooth is already off.
        if (blueAdapter.isEnabled()) {
            blueAdapter.disable();
        }
    }
}
