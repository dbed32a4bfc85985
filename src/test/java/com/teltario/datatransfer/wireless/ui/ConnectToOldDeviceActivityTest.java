package com.teltario.datatransfer.wireless.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.DropBoxManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.server.ServerSocketManager;
import com.teltario.datatransfer.wireless.transfer.TwoPhones;
import com.teltario.datatransfer.wireless.service.DataMoverService;
import com.teltario.datatransfer.wireless.wifi.APManager;
import com.teltario.datatransfer.wireless.wifi.WifiController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDropBoxManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.concurrent.Executor;

/**
 * The new phone waiting for the old phone: its screen starts the hotspot and the server, shows the
 * QR code, pairs with the old phone (the hub's source side in the same service, over the loopback
 * interface) and opens the transfer screen when the old phone starts the transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConnectToOldDeviceActivityTest.ShadowHotspotWifiManager.class,
        ConnectToOldDeviceActivityTest.ShadowWifiController.class,
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class ConnectToOldDeviceActivityTest {
    private static final String LOOPBACK = "::1";

    /** The host's radio: the local-only hotspot starts at once with the requested configuration. */
    @Implements(WifiManager.class)
    public static class ShadowHotspotWifiManager extends ShadowWifiManager {
        @Implementation(minSdk = 33)
        protected void startLocalOnlyHotspot(SoftApConfiguration config, Executor executor,
                                             WifiManager.LocalOnlyHotspotCallback callback) {
            WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.WIFI_SERVICE);
            callback.onStarted(wifiManager.new LocalOnlyHotspotReservation(config));
        }
    }

    /** The old phone reaches the new phone's hotspot gateway, here the loopback interface. */
    @Implements(value = WifiController.class, isInAndroidSdk = false)
    public static class ShadowWifiController {
        @Implementation
        public static String getHotspotIpAddress(Context context) {
            return LOOPBACK;
        }
    }

    /**
     * The phone's drop box takes two entries in the same millisecond (the new phone logs both
     * devices at pairing); Robolectric's refuses them.
     */
    @Implements(DropBoxManager.class)
    public static class ShadowPhoneDropBox extends ShadowDropBoxManager {
        private static long sLastTime = 0;

        @Implementation
        protected void addText(String tag, String data) {
            synchronized (ShadowPhoneDropBox.class) {
                sLastTime = Math.max(sLastTime + 1, System.currentTimeMillis());
                addData(tag, sLastTime, data.getBytes());
            }
        }
    }

    private ServiceController<DataMoverService> service;
    private ActivityController<ConnectToOldDeviceActivity> screen;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ServerSocketManager.sBindAddress = LOOPBACK;
        // The vendor app-data backup service is not on this phone.
        shadowOf(app).declareActionUnbindable("com.teltario.TransferData");
        // as on a phone, unbinding reports no disconnection (else AppDataImpl rebinds forever)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        service = Robolectric.buildService(DataMoverService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DataMoverService.class), service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        service.destroy();
        ServerSocketManager.sBindAddress = null;
    }

    @Test
    public void showsTheHotspotPairsWithTheOldPhoneAndOpensTheTransfer() throws Exception {
        screen = Robolectric.buildActivity(ConnectToOldDeviceActivity.class,
                new Intent().putExtra("launcher", "launcher")).setup();
        final ConnectToOldDeviceActivity activity = screen.get();
        final ImageView qrCode = activity.findViewById(R.id.img_qrcode);

        // the QR code carries the hotspot's name and passphrase and the port the server listens on
        TwoPhones.await(() -> qrCode.getVisibility() == View.VISIBLE
                && AppContext.apConnectionInfo.getSocketPort() != 8898);
        JSONObject qr = new JSONObject(decode(((BitmapDrawable) qrCode.getDrawable()).getBitmap()));
        assertTrue(Util.validateHotspotName(qr.getString("name")));
        assertEquals(AppContext.apConnectionInfo.getApName(), qr.getString("name"));
        assertEquals(APManager.AP_PASSWORD, qr.getString("key"));
        int port = qr.getInt("port");
        assertEquals(AppContext.apConnectionInfo.getSocketPort(), port);
        assertEquals("WAITING_CONNECTION", AppContext.getWorkingStatus());

        // the old phone pairs on the port it read from the QR code
        service.get().getDataComModule().requestPhoneInfo(port);
        final TextView connected = activity.findViewById(R.id.txt_connected_device);
        TwoPhones.await(() -> connected.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.connected_to_old_device_r,
                AppContext.remoteDeviceInfo.getDeviceName()), connected.getText().toString());
        assertEquals(View.GONE, qrCode.getVisibility());
        assertEquals("PAIRING_SUCCESS", AppContext.getWorkingStatus());

        // the old phone starts the transfer
        service.get().getDataComModule().notifyTargetDoTransfer(1, 0);
        final ShadowActivity shadow = shadowOf(activity);
        TwoPhones.await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent next = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TransmissionActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(service.get().getDataComModule().getTaskManager());
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

}
