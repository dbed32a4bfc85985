package com.teltario.datatransfer.wireless.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.bean.APConnectionInfo;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Old phone: reads the QR code that the new phone shows and opens ConnectAndPairActivity with its
 * hotspot. The QR text is the JSON object that APManager reports for the new phone's hotspot
 * ("name" = SSID, "key" = password) plus "port", the TCP port of the new phone's server, for
 * example {"name":"ASUS_DT_1234","key":"secret","port":8988}. A missing "port" means
 * Const.SERVER_TCP_PORT.
 *
 * The camera preview frames (NV21) are decoded with zxing. Without the camera permission the
 * manual input screen is opened instead.
 */
public class ScanQRCodeActivity extends BaseActivityBigtitle implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScanQRCodeActivity";

    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private Camera mCamera = null;
    private volatile boolean mIsDecoding = false;
    private boolean mIsScanning = false;
    private boolean mIsPermissionRequested = false;

    @Override
    public void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (Const.HANDLER_MSG.values()[msg.what]) {
                    case MSG_RESCAN_QRCODE:
                        Logger.d(TAG, "MSG_RESCAN_QRCODE");
                        startScan();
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
        return R.layout.activity_scan_qrcode;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.scan_qrcode_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSurfaceView = findViewById(R.id.surface_preview);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        findViewById(R.id.txt_connect_manually).setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                AdtApplication.trackActionEvent(Const.TrackEvent.BTN_CLICK, Const.TrackEventCategory.CONNECTION_GUIDE,
                        Const.TrackEventAction.CLICK_CONNECT_MANUALLY);
                finishWithResult(Const.ResultCode.MANUAL_CONNECT.ordinal());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else if (!mIsPermissionRequested) {
            // Asked once: a refusal leads to the manual input screen, not to another request.
            mIsPermissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    Const.RequestCode.CAMERA_PERM.ordinal());
        }
    }

    @Override
    protected void onPause() {
        stopScan();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != Const.RequestCode.CAMERA_PERM.ordinal()) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            Intent intent = new Intent(this, ManualConnectActivity.class);
            startActivityForResult(intent, Const.RequestCode.MANUAL_CONNECT_CTA_NO_OR_CAMERA_PERM_NO.ordinal());
        }
    }

    private void startScan() {
        if (mIsScanning || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            mCamera.setDisplayOrientation(90);
            if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            mIsScanning = true;
        } catch (Exception e) {
            Logger.e(TAG, "startScan Exception: " + e.toString());
            stopScan();
        }
    }

    private void stopScan() {
        mIsScanning = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                Logger.e(TAG, "setPreviewDisplay Exception: " + e.toString());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Frames are decoded one at a time off the UI thread; frames that arrive meanwhile are
     * dropped.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (mIsDecoding || !mIsScanning || data == null) {
            return;
        }
        mIsDecoding = true;
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decodeQRCode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            onQRCodeRead(text);
                        }
                        mIsDecoding = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes a QR code from the luminance plane of a camera frame; null when there is none.
     */
    static String decodeQRCode(byte[] yuv, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Reads the new phone's hotspot from the QR text into info; false when the text is not such a
     * QR code.
     */
    static boolean readConnectionInfo(String qrText, APConnectionInfo info) {
        try {
            JSONObject json = new JSONObject(qrText);
            String name = json.optString("name");
            if (name.isEmpty()) {
                return false;
            }
            info.setApName(name);
            info.setPassWord(json.optString("key"));
            info.setSocketPort(json.optInt("port", Const.SERVER_TCP_PORT));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private void onQRCodeRead(String qrText) {
        if (!mIsScanning) {
            return;
        }
        APConnectionInfo info = new APConnectionInfo();
        if (!readConnectionInfo(qrText, info)) {
            Logger.d(TAG, "not a hotspot QR code: " + qrText);
            return;
        }
        stopScan();
        AppContext.apConnectionInfo = info;
        AppContext.initForNewConnection();
        isExitByUser = true;
        Intent intent = new Intent(this, ConnectAndPairActivity.class);
        intent.putExtra("from_activity", Const.ActivityName.SCAN_QR_CODE);
        startActivityForResult(intent, Const.RequestCode.CONNECT_AND_PAIR.ordinal());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Const.RequestCode.CONNECT_AND_PAIR.ordinal()) {
            Const.ResultCode result = NearbyDeviceDiscoveryActivity.toResultCode(resultCode);
            if (result == Const.ResultCode.RETRY || result == Const.ResultCode.BACK) {
                // The scan restarts in onResume; the message covers a resume that came first.
                sendMessage(Const.HANDLER_MSG.MSG_RESCAN_QRCODE.ordinal(), null);
                return;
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
}
