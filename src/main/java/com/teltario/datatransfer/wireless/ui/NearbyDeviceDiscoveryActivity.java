package com.teltario.datatransfer.wireless.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.APConnectionInfo;
import com.teltario.datatransfer.wireless.ui.component.GifTintColorUtil;
import com.teltario.datatransfer.wireless.wifi.APManager;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Old phone: looks for the new phone's hotspot through the service and, once one is found, fills
 * AppContext.apConnectionInfo and opens ConnectAndPairActivity. When nothing is found the QR code
 * and manual fallbacks are offered, and Retry scans again.
 *
 * The scan runs in two rounds of 10 s: scanHotspot(false), then scanHotspot(true), the last one,
 * after MSG_NEARBY_TIME_OUT_10S; meanwhile checkHotspotScanStatus() is polled every 2 s. The
 * service reports MSG_NEARBY_DEVICE_FOUND (strData: the strongest hotspot found, a JSON object
 * {"name", "bssid", "security_type"}), answers the poll with MSG_CHECK_HOTSPOT_SCAN_STATUS (iData:
 * the scan status, strData: the same object, or "" while none is found) and ends a fruitless last
 * round with MSG_FAILED_TO_FOUND_HOTSPOT. The screen keeps its
 * own timers too, so that a silent service still ends in the fallbacks.
 */
public class NearbyDeviceDiscoveryActivity extends BaseActivityBigtitle {
    private static final String TAG = "NearbyDeviceDiscoveryActivity";

    private static final int SCAN_ROUND_MS = 10 * 1000;
    private static final int CHECK_SCAN_STATUS_MS = 2 * 1000;

    private LottieAnimationView mGifSearching = null;
    private TextView mTxtStatus = null;
    private LinearLayout mLayoutFallback = null;
    private Button mBtnBottom = null;

    private boolean mIsScanning = false;
    private boolean mIsLastRound = false;

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (Const.HANDLER_MSG.values()[msg.what]) {
                    case MSG_NEARBY_DEVICE_FOUND:
                        Logger.d(TAG, "MSG_NEARBY_DEVICE_FOUND " + msg.obj);
                        onHotspotsFound(String.valueOf(msg.obj));
                        break;
                    case MSG_NEARBY_TIME_OUT_10S:
                        Logger.d(TAG, "MSG_NEARBY_TIME_OUT_10S");
                        startLastScanRound();
                        break;
                    case MSG_CHECK_HOTSPOT_SCAN_STATUS:
                        if (msg.obj == null) {
                            // this screen's poll timer
                            checkScanStatus();
                        } else {
                            // the service's answer: the hotspots found so far, if any
                            onHotspotsFound(String.valueOf(msg.obj));
                        }
                        break;
                    case MSG_SHOW_SCAN_QRCODE:
                        Logger.d(TAG, "MSG_SHOW_SCAN_QRCODE");
                        mLayoutFallback.setVisibility(View.VISIBLE);
                        break;
                    case MSG_FAILED_TO_FOUND_HOTSPOT:
                        Logger.d(TAG, "MSG_FAILED_TO_FOUND_HOTSPOT");
                        if (mIsScanning) {
                            stopScan();
                            updateUI_NotFound();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.activity_nearby_device_discovery;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_connect_to_new_device);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, as in ConnectXiaomiActivity: this is the old phone.
        AppContext.setWorkingMode(Const.WorkingMode.SOURCE);
        super.onCreate(savedInstanceState);
        // the files this phone holds are listed while it looks for the new phone
        mServiceAgent.scanExternalFilesDB();

        mGifSearching = findViewById(R.id.gif_search_hotspot);
        GifTintColorUtil.tintSearchHotspotsColor(getApplicationContext(), mGifSearching);
        mTxtStatus = findViewById(R.id.txt_status);
        mLayoutFallback = findViewById(R.id.layout_fallback);

        findViewById(R.id.txt_scan_qrcode).setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                AdtApplication.trackActionEvent(Const.TrackEvent.BTN_CLICK, Const.TrackEventCategory.CONNECTION_GUIDE,
                        Const.TrackEventAction.CLICK_SCAN_QR);
                startScanQRCode();
            }
        });
        findViewById(R.id.txt_connect_manually).setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                AdtApplication.trackActionEvent(Const.TrackEvent.BTN_CLICK, Const.TrackEventCategory.CONNECTION_GUIDE,
                        Const.TrackEventAction.CLICK_CONNECT_MANUALLY);
                startManualConnect();
            }
        });

        mBtnBottom = findViewById(R.id.btn_bottom);
        mBtnBottom.setText(R.string.retry);
        mBtnBottom.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                AdtApplication.trackActionEvent(Const.TrackEvent.BTN_CLICK, Const.TrackEventCategory.NOT_CONNECTED_DEVICE,
                        Const.TrackEventAction.CLICK_RETRY_CONNECT);
                startScan();
            }
        });

        // this phone's tunnel plug-ins register now, before their data is chosen and backed up
        mServiceAgent.registerTunnel();
        startScan();
    }

    private void startScan() {
        mIsScanning = true;
        mIsLastRound = false;
        updateUI_Searching();
        mServiceAgent.scanHotspot(false);
        mUIHandler.sendEmptyMessageDelayed(Const.HANDLER_MSG.MSG_NEARBY_TIME_OUT_10S.ordinal(), SCAN_ROUND_MS);
        scheduleScanStatusCheck();
    }

    private void startLastScanRound() {
        if (!mIsScanning || mIsLastRound) {
            return;
        }
        mIsLastRound = true;
        mLayoutFallback.setVisibility(View.VISIBLE);
        mServiceAgent.scanHotspot(true);
        mUIHandler.sendEmptyMessageDelayed(Const.HANDLER_MSG.MSG_FAILED_TO_FOUND_HOTSPOT.ordinal(), SCAN_ROUND_MS);
    }

    private void checkScanStatus() {
        if (mIsScanning) {
            mServiceAgent.checkHotspotScanStatus();
            scheduleScanStatusCheck();
        }
    }

    private void scheduleScanStatusCheck() {
        // Only one tick is ever pending, even if the service posts the same message too.
        mUIHandler.removeMessages(Const.HANDLER_MSG.MSG_CHECK_HOTSPOT_SCAN_STATUS.ordinal());
        mUIHandler.sendEmptyMessageDelayed(Const.HANDLER_MSG.MSG_CHECK_HOTSPOT_SCAN_STATUS.ordinal(), CHECK_SCAN_STATUS_MS);
    }

    private void stopScan() {
        mUIHandler.removeMessages(Const.HANDLER_MSG.MSG_NEARBY_TIME_OUT_10S.ordinal());
        mUIHandler.removeMessages(Const.HANDLER_MSG.MSG_CHECK_HOTSPOT_SCAN_STATUS.ordinal());
        mUIHandler.removeMessages(Const.HANDLER_MSG.MSG_FAILED_TO_FOUND_HOTSPOT.ordinal());
        if (mIsScanning) {
            mIsScanning = false;
            mServiceAgent.stopScanHotspot();
        }
    }

    /**
     * Takes the hotspot the service found when its name has the new phone's form
     * (Util.validateHotspotName). Its password is the fixed one the new phone gives its hotspot.
     */
    private void onHotspotsFound(String foundHotspot) {
        if (!mIsScanning || foundHotspot.isEmpty()) {
            return;
        }
        JSONObject best = null;
        try {
            best = new JSONObject(foundHotspot);
        } catch (JSONException e) {
            Logger.e(TAG, "found hotspot: " + e);
        }
        if (best == null || !Util.validateHotspotName(best.optString("name"))) {
            return;
        }
        APConnectionInfo info = new APConnectionInfo();
        info.setApName(best.optString("name"));
        info.setBssid(best.optString("bssid"));
        info.setSecurityType(best.optInt("security_type"));
        info.setPassWord(APManager.AP_PASSWORD);
        info.setSocketPort(Const.SERVER_TCP_PORT);
        AppContext.apConnectionInfo = info;

        stopScan();
        startConnectAndPair();
    }

    private void startConnectAndPair() {
        // A new connection: nothing of an earlier new phone (its info, modules, choices) is kept.
        AppContext.initForNewConnection();
        isExitByUser = true;
        Intent intent = new Intent(this, ConnectAndPairActivity.class);
        intent.putExtra("from_activity", Const.ActivityName.NEARBY_DISCOVERY);
        startActivityForResult(intent, Const.RequestCode.CONNECT_AND_PAIR.ordinal());
    }

    private void startScanQRCode() {
        stopScan();
        isExitByUser = true;
        Intent intent = new Intent(this, ScanQRCodeActivity.class);
        startActivityForResult(intent, Const.RequestCode.SCAN_QR_CODE.ordinal());
    }

    private void startManualConnect() {
        stopScan();
        isExitByUser = true;
        Intent intent = new Intent(this, ManualConnectActivity.class);
        startActivityForResult(intent, Const.RequestCode.MANUAL_CONNECT.ordinal());
    }

    private void updateUI_Searching() {
        setActionBarTitle(getString(R.string.title_connect_to_new_device));
        mTxtStatus.setText(R.string.nearby_searching_new_device);
        mGifSearching.setVisibility(View.VISIBLE);
        mGifSearching.playAnimation();
        mLayoutFallback.setVisibility(View.GONE);
        mBtnBottom.setVisibility(View.INVISIBLE);
    }

    private void updateUI_NotFound() {
        setActionBarTitle(getString(R.string.connect_failed_title));
        mTxtStatus.setText(R.string.can_not_find_device);
        mGifSearching.pauseAnimation();
        mGifSearching.setVisibility(View.GONE);
        mLayoutFallback.setVisibility(View.VISIBLE);
        mBtnBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a result code to ResultCode; a code outside the enum (such as RESULT_OK) is UNKNOWN.
     */
    static Const.ResultCode toResultCode(int resultCode) {
        Const.ResultCode[] codes = Const.ResultCode.values();
        return resultCode >= 0 && resultCode < codes.length ? codes[resultCode] : Const.ResultCode.UNKNOWN;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        Const.ResultCode result = toResultCode(resultCode);
        if (requestCode == Const.RequestCode.CONNECT_AND_PAIR.ordinal()
                || requestCode == Const.RequestCode.SCAN_QR_CODE.ordinal()
                || requestCode == Const.RequestCode.MANUAL_CONNECT.ordinal()) {
            switch (result) {
                case RETRY:
                    startScan();
                    return;
                case BACK:
                    updateUI_NotFound();
                    return;
                case SCAN_WITH_QRCODE:
                    startScanQRCode();
                    return;
                case MANUAL_CONNECT:
                    startManualConnect();
                    return;
                default:
                    break;
            }
        }
        finishWithResult(resultCode);
    }

    @Override
    protected void onBack() {
        finishWithResult(Const.ResultCode.BACK.ordinal());
    }

    @Override
    protected void onRemoteDeviceDisconnected() {
    }

    private void finishWithResult(int resultCode) {
        stopScan();
        finishWithResult(resultCode, null);
    }

    @Override
    protected void onDestroy() {
        stopScan();
        super.onDestroy();
    }
}
