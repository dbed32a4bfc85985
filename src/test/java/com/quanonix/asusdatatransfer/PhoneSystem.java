package com.quanonix.asusdatatransfer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quanonix.idevicecloud.icloud.iCloud;
import com.quanonix.stubs.provider.StandInProvider;
import com.quanonix.stubs.radio.LoopbackRadio;
import com.quanonix.stubs.settings.AppDataBackupStandIn;
import com.teltario.datatransfer.wireless.transfer.TwoPhones;
import com.quanonix.stubs.tunnel.TunnelPlugInStandIn;
import com.teltario.datatransfer.wireless.defaultsmsapp.Utils;
import com.teltario.datatransfer.wireless.wifi.WifiController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test-side stand-in for the phone and its system around the shell: device facts (maker, SKU),
 * special access (modify system settings, all-files access), the runtime permission prompt and
 * the settings pages the app opens, plus finding and tapping a control by its text.
 */
public final class PhoneSystem {
    static final String SKU_PROPERTY = "ro.vendor.build.asus.sku";

    // Prompts already answered; Robolectric keeps the last one on the activity.
    private static final Map<Object, Boolean> answered = new IdentityHashMap<>();

    private PhoneSystem() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone fresh from the box: storage present, no special access, no runtime permission. */
    static void freshPhone() {
        noVendorBackupService();
        ShadowEnvironment.addExternalDir("sdcard");
        setWriteSettings(false);
        setAllFilesAccess(false);
    }

    /** A phone where the app already holds every access and permission it asks for. */
    static void everythingGranted() {
        noVendorBackupService();
        ShadowEnvironment.addExternalDir("sdcard");
        setWriteSettings(true);
        setAllFilesAccess(true);
        grantRuntimePermissions();
    }

    /**
     * The phone's settings app has no app-data backup service (with radio.dir it serves one:
     * settingsApp), and unbinding a service that was never bound connects nothing, as on a phone
     * (Robolectric would report a disconnect, from which the app binds again without end).
     */
    private static void noVendorBackupService() {
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        if (!LoopbackRadio.isOn()) {
            shadowOf(app()).declareActionUnbindable(APP_DATA_SERVICE);
        }
    }

    private static void grantRuntimePermissions() {
        shadowOf(app()).grantPermissions(BaseActivityBigtitle.permList);
        shadowOf(app()).grantPermissions(BaseActivityBigtitle.permLocation);
    }

    /**
     * The phone's own Settings.Secure.ANDROID_ID (Robolectric leaves it null): app.androidId, or
     * a random one. A phone started again in a new process keeps its id by passing it.
     */
    static void androidId() {
        String id = System.getProperty("app.androidId", Long.toHexString(new java.util.Random().nextLong()));
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The maker's own phone: manufacturer ASUS with the zenui feature, which ChooseRole needs. */
    static void asusPhone() {
        ShadowBuild.setManufacturer("ASUS");
        shadowOf(app().getPackageManager()).setSystemFeature("asus.software.zenui", true);
    }

    static void sku(String sku) {
        ShadowSystemProperties.override(SKU_PROPERTY, sku);
    }

    static void setWriteSettings(boolean allowed) {
        setAppOp(AppOpsManager.OPSTR_WRITE_SETTINGS, allowed);
    }

    static void setAllFilesAccess(boolean allowed) {
        setAppOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, allowed);
    }

    private static void setAppOp(String op, boolean allowed) {
        AppOpsManager aom = app().getSystemService(AppOpsManager.class);
        shadowOf(aom).setMode(op, Process.myUid(), app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Runs what the app posted to the main thread, including messages that its worker threads
     * (StartActivity.startChoose, ChooseRole.startAsSource) post a moment later.
     */
    static void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog of the activity on top, or null. */
    static Dialog shownDialog(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && activityOf(dialog.getContext()) == activity) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    static AlertDialog shownAlertDialog(Activity activity) {
        Dialog dialog = shownDialog(activity);
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    /**
     * The system's runtime permission prompt, answered by the user: every permission asked for is
     * granted (or denied), and the answer goes back to the activity. Returns the request, or
     * null when none is waiting.
     */
    static ShadowActivity.PermissionsRequest answerPermissionRequest(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.containsKey(request)) {
            return null;
        }
        answered.put(request, Boolean.TRUE);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) {
                shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
        return request;
    }

    /**
     * A settings page of the system that the app opened, left by the user after switching on what
     * it is about. Returns a line that tells what was done, or null when the intent is not a
     * system page.
     */
    static String playSettingsPage(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return null;
        }
        switch (action) {
            case Settings.ACTION_MANAGE_WRITE_SETTINGS:
                setWriteSettings(true);
                return "modify system settings: allowed";
            case Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION:
                setAllFilesAccess(true);
                return "all files access: allowed";
            case Settings.ACTION_APPLICATION_DETAILS_SETTINGS:
                grantRuntimePermissions();
                return "app info: every permission allowed";
            case Settings.ACTION_VPN_SETTINGS:
                return "VPN settings: closed";
            case Settings.ACTION_WIFI_SETTINGS:
                return "Wi-Fi settings: closed";
            default:
                return null;
        }
    }

    /** Builds and shows the screen an intent names, as the system does on startActivity. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Plays the system's part for what the activity asked of it (permission prompts, settings
     * pages) until it starts a screen of the app, which is returned; null when it waits for the
     * user or has stopped.
     */
    static ShadowActivity.IntentForResult nextScreen(Activity activity) {
        while (true) {
            settle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    continue;
                }
                if (playSettingsPage(started.intent) != null) {
                    if (started.requestCode >= 0) {
                        returnResult(activity, started.requestCode, Activity.RESULT_CANCELED, null);
                    }
                    continue;
                }
                return started;
            }
            if (answerPermissionRequest(activity, true) == null) {
                return null;
            }
        }
    }

    /** Hands a screen's result to the activity that started it, as the system does. */
    static void returnResult(Activity parent, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, parent, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        settle();
    }

    /**
     * Taps the control that shows the text: a button of the dialog on top, a link in a text, or a
     * view of the activity (the nearest clickable one holding the text, or the list row).
     */
    static boolean tap(Activity activity, String text) {
        Dialog dialog = shownDialog(activity);
        if (dialog instanceof AlertDialog) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                View button = ((AlertDialog) dialog).getButton(which);
                if (button instanceof TextView && button.isShown() && matches(((TextView) button).getText(), text)) {
                    button.performClick();
                    settle();
                    return true;
                }
            }
        }
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        if (tapIn(root, text)) {
            settle();
            return true;
        }
        return false;
    }

    private static boolean tapIn(View root, String text) {
        for (View view : shownViews(root)) {
            if (!(view instanceof TextView)) {
                continue;
            }
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText();
            if (shown instanceof Spanned) {
                Spanned spanned = (Spanned) shown;
                for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    CharSequence link = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span));
                    if (matches(link, text)) {
                        span.onClick(textView);
                        return true;
                    }
                }
            }
            if (!matches(shown, text)) {
                continue;
            }
            for (View target = view; target != null; ) {
                ViewParent parent = target.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(target);
                    return list.performItemClick(target, position, list.getItemIdAtPosition(position));
                }
                if (target.hasOnClickListeners()) {
                    return target.performClick();
                }
                target = parent instanceof View ? (View) parent : null;
            }
        }
        return false;
    }

    /** Whether a text or an enabled control of the screen, or of its dialog, shows the text. */
    static boolean shows(Activity activity, String text) {
        Dialog dialog = shownDialog(activity);
        for (View view : shownViews(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isEnabled() && matches(((TextView) view).getText(), text)) {
                return true;
            }
        }
        return false;
    }

    static boolean matches(CharSequence shown, String text) {
        return shown != null && shown.toString().trim().equalsIgnoreCase(text.trim());
    }

    /** The views of the tree that are on screen, in drawing order. */
    static List<View> shownViews(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    /** The texts on screen, in order, buttons in brackets. */
    static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : shownViews(root)) {
            if (view instanceof TextView) {
                String text = ((TextView) view).getText().toString().trim();
                if (!text.isEmpty()) {
                    texts.add(view instanceof android.widget.Button ? "[" + text + "]" : text);
                }
            }
        }
        return texts;
    }

    /** The address at which the new phone's server listens and the old phone reaches it. */
    static final String LOOPBACK = "::1";
    // The address of the hotspot the old phone joined through the radio, or null.
    private static volatile String sJoinedAddress = null;

    /**
     * The phone's Wi-Fi on the host's radio (stubs LoopbackRadio) when radio.dir names its
     * folder: the local-only hotspot starts and is announced there; a scan also finds the hotspot
     * announced there. Without the property the phone's Wi-Fi is Robolectric's.
     */
    @Implements(WifiManager.class)
    public static class ShadowRadioWifiManager extends ShadowWifiManager {
        @RealObject
        private WifiManager realWifiManager;

        @Implementation(minSdk = 33)
        protected void startLocalOnlyHotspot(SoftApConfiguration config, Executor executor,
                                             WifiManager.LocalOnlyHotspotCallback callback) {
            if (!LoopbackRadio.isOn()) {
                reflector(WifiManagerReflector.class, realWifiManager).startLocalOnlyHotspot(config, executor, callback);
                return;
            }
            try {
                LoopbackRadio.announce(config.getSsid(), config.getPassphrase(), LOOPBACK);
            } catch (IOException e) {
                callback.onFailed(WifiManager.LocalOnlyHotspotCallback.ERROR_GENERIC);
                return;
            }
            callback.onStarted(realWifiManager.new LocalOnlyHotspotReservation(config));
        }

        @Implementation
        @Override
        protected List<ScanResult> getScanResults() {
            List<ScanResult> results = new ArrayList<>();
            if (super.getScanResults() != null) {
                results.addAll(super.getScanResults());
            }
            LoopbackRadio.Hotspot hotspot = LoopbackRadio.isOn() ? LoopbackRadio.hear() : null;
            if (hotspot != null) {
                ScanResult result = new ScanResult();
                result.SSID = hotspot.ssid;
                result.BSSID = "02:00:00:00:00:01";
                result.capabilities = hotspot.passphrase.isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
                result.level = -40;
                results.add(result);
            }
            return results;
        }

        /**
         * A system app adds and enables the hotspot's network itself: the radio joins it when its
         * name and passphrase are those on the air (the phone is then on it, and the system says
         * so), and refuses it otherwise.
         */
        @Implementation
        @Override
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            super.enableNetwork(netId, attemptConnect);
            WifiConfiguration config = getWifiConfiguration(netId);
            if (!LoopbackRadio.isOn() || config == null) {
                return true;
            }
            String ssid = config.SSID.substring(1, config.SSID.length() - 1);
            if (join(ssid, config.preSharedKey) == null) {
                return false;
            }
            setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setNetworkId(netId).build());
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
            return true;
        }
    }

    @ForType(WifiManager.class)
    interface WifiManagerReflector {
        @Direct
        void startLocalOnlyHotspot(SoftApConfiguration config, Executor executor,
                                   WifiManager.LocalOnlyHotspotCallback callback);
    }

    /**
     * The system's answer to the old phone's request for the hotspot, on the host's radio: the
     * network is there when the radio carries a hotspot of the name and passphrase asked for.
     */
    @Implements(ConnectivityManager.class)
    public static class ShadowRadioConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            if (LoopbackRadio.isOn() && request.getNetworkSpecifier() == null && sJoinedAddress != null) {
                // without a specifier: the Wi-Fi the phone joined (enableNetwork above)
                new Handler(Looper.getMainLooper()).post(() -> callback.onAvailable(ShadowNetwork.newInstance(100)));
            }
            if (!LoopbackRadio.isOn() || !(request.getNetworkSpecifier() instanceof WifiNetworkSpecifier)) {
                return;
            }
            WifiNetworkSpecifier wanted = (WifiNetworkSpecifier) request.getNetworkSpecifier();
            String address = join(wanted.ssidPatternMatcher.getPath(), wanted.wifiConfiguration.preSharedKey);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (address != null) {
                    callback.onAvailable(ShadowNetwork.newInstance(100));
                } else {
                    callback.onUnavailable();
                }
            });
        }
    }

    /**
     * Joins the hotspot on the air named ssid with the configuration's quoted passphrase; the
     * address the radio gave, kept for getHotspotIpAddress, or null when refused.
     */
    private static String join(String ssid, String quotedKey) {
        String address = LoopbackRadio.join(ssid, quotedKey == null ? "" : quotedKey.substring(1, quotedKey.length() - 1));
        sJoinedAddress = address;
        return address;
    }

    /** The joined hotspot's address is the one the radio gave. */
    @Implements(value = WifiController.class, isInAndroidSdk = false)
    public static class ShadowRadioWifiController {
        @Implementation
        public static String getHotspotIpAddress(Context context) {
            String joined = sJoinedAddress;
            return joined != null ? joined : reflector(WifiControllerReflector.class).getHotspotIpAddress(context);
        }
    }

    @ForType(WifiController.class)
    interface WifiControllerReflector {
        @Static
        @Direct
        String getHotspotIpAddress(Context context);
    }

    private static final String[] PROVIDERS = {ContactsContract.AUTHORITY, CallLog.AUTHORITY, MediaStore.AUTHORITY,
            CalendarContract.AUTHORITY, "sms", "mms", "mms-sms"};

    /**
     * The phone's own contacts, call log, media, calendar and SMS/MMS providers (stubs
     * StandInProvider), empty.
     */
    static void phoneProviders() {
        for (String authority : PROVIDERS) {
            Robolectric.buildContentProvider(StandInProvider.class).create(authority);
        }
    }

    /** What the user keeps on the old phone: three contacts, two calls and two photos. */
    static void sampleContent() throws IOException {
        String[] names = {"Ada Lovelace", "Alan Turing", "Grace Hopper"};
        for (String name : names) {
            TwoPhones.addContact(app().getContentResolver(), name);
        }
        for (int i = 0; i < 2; i++) {
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, "+1555010" + i);
            call.put(CallLog.Calls.DATE, 1700000000000L + i * 3600000L);
            call.put(CallLog.Calls.DURATION, 42 + i);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            for (String column : new String[]{"countryiso", "features", "is_call_log_phone_account_migration_pending",
                    "name", "new", "numbertype", "presentation", "number_presentation",
                    "subscription_component_name", "subscription_id", CallLog.Calls.POST_DIAL_DIGITS}) {
                call.putNull(column);
            }
            app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        }
        for (int i = 1; i <= 2; i++) {
            File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo" + i + ".jpg");
            photo.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(("photo " + i).getBytes());
            }
            app().getContentResolver().insert(Uri.parse("content://media/external/file"),
                    TwoPhones.mediaRow(photo, "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
    }

    /** More photos on the old phone: one of 500 MB (DCIM/Camera/large.jpg) and 300 of 4 KB. */
    static void largePhotos() throws IOException {
        for (int i = 0; i <= 300; i++) {
            File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + (i == 0 ? "large" : "small" + i) + ".jpg");
            try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(photo, "rw")) {
                out.setLength(i == 0 ? 500L * 1024 * 1024 : 4096);
                out.writeBytes("photo " + i);
            }
            app().getContentResolver().insert(Uri.parse("content://media/external/file"),
                    TwoPhones.mediaRow(photo, "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
    }

    /** What the phone holds: its contacts and calls, and the files in its shared storage. */
    static List<String> content() {
        List<String> held = new ArrayList<>();
        listRows(ContactsContract.Data.CONTENT_URI, held, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        listRows(CallLog.Calls.CONTENT_URI, held, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION);
        listRows(Uri.parse("content://" + CHROME_WRITE + "/bookmarks"), held, "title", "url");
        listFiles(Environment.getExternalStorageDirectory(), held);
        heldToo(held);
        return held;
    }

    /** Adds a line for each row of the table: its authority and the values it holds of the columns. */
    private static void listRows(Uri table, List<String> held, String... columns) {
        try (Cursor rows = app().getContentResolver().query(table, null, null, null, null)) {
            while (rows != null && rows.moveToNext()) {
                StringBuilder row = new StringBuilder(table.getAuthority() + ":");
                for (String column : columns) {
                    int index = rows.getColumnIndex(column);
                    if (index >= 0 && rows.getString(index) != null) {
                        row.append(' ').append(rows.getString(index));
                    }
                }
                held.add(row.toString().replace("vnd.android.cursor.item/", ""));
            }
        } catch (RuntimeException e) {
            held.add(table + ": " + e);
        }
    }

    private static void listFiles(File dir, List<String> held) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                listFiles(file, held);
            } else {
                held.add(file.getPath() + " (" + file.length() + " bytes)");
            }
        }
    }

    /** This app as a maker's image ships it (app.systemApp=true): a system app. */
    static void systemApp() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        app().getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
    }

    // The authorities of Chrome's bookmarks provider that the app reads and writes.
    private static final String CHROME_READ = "com.android.chrome.browser";
    private static final String CHROME_WRITE = "com.android.chrome.ChromeBrowserProvider";

    /**
     * Chrome 90 as a maker's image ships it (a system app), its bookmarks provider (stubs
     * StandInProvider) under both authorities; with bookmarks, two of them.
     */
    static void chrome(boolean bookmarks) {
        installApp("com.android.chrome", "Chrome", null);
        PackageInfo chrome = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.android.chrome");
        chrome.versionName = "90.0.4430.91";
        chrome.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        ShadowContentResolver.registerProviderInternal(CHROME_WRITE,
                Robolectric.buildContentProvider(StandInProvider.class).create(CHROME_READ).get());
        String[][] marks = {{"https://www.example.org/", "Example"}, {"https://news.example.com/", "News"}};
        for (int i = 0; bookmarks && i < marks.length; i++) {
            ContentValues mark = new ContentValues();
            mark.put("url", marks[i][0]);
            mark.put("title", marks[i][1]);
            mark.put("bookmark", 1);
            mark.putNull("favicon");
            app().getContentResolver().insert(Uri.parse("content://" + CHROME_READ + "/bookmarks"), mark);
        }
    }

    // ---- The WebView's part: Robolectric's WebView records loadUrl and loads nothing.

    // The page each WebView shows: the load (address and client) and what the host fetched there.
    private static final Map<WebView, String[]> pages = new WeakHashMap<>();

    /**
     * The page the WebView shows, fetched as the WebView would from the address it last loaded
     * (again when it loads another one, or loads with another client as LoginICloud does after a
     * transfer); null when it loaded nothing.
     */
    public static String webPage(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        String load = url + " " + System.identityHashCode(shadowOf(web).getWebViewClient());
        String[] page = pages.get(web);
        if (url != null && (page == null || !load.equals(page[0]))) {
            try {
                page = new String[]{load, fetch(web, url, null)};
            } catch (IOException e) {
                page = new String[]{load, "<p>" + url + " could not be loaded: " + e + "</p>"};
            }
            pages.put(web, page);
        }
        return page == null ? null : page[1];
    }

    /**
     * Posts the sign-in form of the page the WebView shows with the Apple ID and password and
     * makes the requests of the answer's script, as the page would; the answer is then the page
     * the WebView shows. False when the page has no form.
     */
    public static boolean signIn(WebView web, String appleId, String password) throws IOException {
        String page = webPage(web);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page == null ? "" : page);
        if (!action.find()) {
            return false;
        }
        String answer = fetch(web, action.group(1), "appleId=" + URLEncoder.encode(appleId, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"));
        pages.put(web, new String[]{pages.get(web)[0], answer});
        Matcher urls = Pattern.compile("\"(http[^\"]+)\"").matcher(answer);
        while (urls.find()) {
            fetch(web, urls.group(1), null);
        }
        return true;
    }

    /** One request of the page: the screen's WebViewClient sees it, then it goes to the server. */
    private static String fetch(WebView web, String url, String form) throws IOException {
        if (shadowOf(web).getWebViewClient() != null) {
            shadowOf(web).getWebViewClient().shouldInterceptRequest(web, webRequest(url, form == null ? "GET" : "POST"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream is = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (is != null) {
                is.transferTo(body);
            }
        }
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String setCookie : header.getValue()) {
                    CookieManager.getInstance().setCookie(url, setCookie);
                }
            }
        }
        return body.toString(StandardCharsets.UTF_8);
    }

    private static WebResourceRequest webRequest(String url, String method) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return !url.contains("icloud.com"); }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** The WebViews of the tree that are on screen. */
    static List<WebView> shownWebViews(View root) {
        List<WebView> webs = new ArrayList<>();
        for (View view : shownViews(root)) {
            if (view instanceof WebView) {
                webs.add((WebView) view);
            }
        }
        return webs;
    }

    /** The text of the button of the page's form, or null. */
    static String formButton(String page) {
        Matcher button = Pattern.compile("<button[^>]*>([^<]*)</button>").matcher(page == null ? "" : page);
        return button.find() ? button.group(1).trim() : null;
    }

    /** The texts of the pages on screen, in order, tags and scripts left out, buttons in brackets. */
    static List<String> shownPageTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (WebView web : shownWebViews(root)) {
            String page = webPage(web);
            page = page == null ? "" : page.replaceAll("(?is)<script.*?</script>", "")
                    .replaceAll("(?is)<button[^>]*>(.*?)</button>", "[$1]");
            for (String text : page.split("<[^>]*>")) {
                if (!text.trim().isEmpty()) {
                    texts.add(text.trim());
                }
            }
        }
        return texts;
    }

    /**
     * The phone of an iCloud run: its contacts and calendar providers are the StandInProvider
     * stand-ins, empty, and its shared storage has room (about 2 GB free).
     */
    static void iCloudPhone() {
        Robolectric.buildContentProvider(StandInProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(StandInProvider.class).create(CalendarContract.AUTHORITY);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
    }

    /** What the phone holds after an iCloud run: contacts, events, and the files the app downloaded. */
    static List<String> iCloudContent() {
        List<String> held = new ArrayList<>();
        listRows(ContactsContract.Data.CONTENT_URI, held, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2, ContactsContract.Data.DATA3);
        listRows(CalendarContract.Events.CONTENT_URI, held, CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART,
                CalendarContract.Events.RRULE);
        listFiles(new File(Environment.getExternalStorageDirectory(), iCloud.DOWNLOAD_FOLDER_NAME), held);
        return held;
    }

    /**
     * The system's package installer: a committed session waits for the installer's answer
     * ({@link #answerInstall}), which a test gives when it likes; with {@link #sInstalls} (a
     * phone of AppRunner) the installer installs the package at once and answers.
     */
    @Implements(PackageInstaller.Session.class)
    public static class ShadowPendingSession extends ShadowPackageInstaller.ShadowSession {
        public static volatile IntentSender sStatusReceiver;
        static volatile boolean sInstalls = false;

        @Implementation
        protected void commit(IntentSender statusReceiver) {
            sStatusReceiver = statusReceiver;
            if (sInstalls) {
                int sessionId = ReflectionHelpers.getField(this, "sessionId");
                String packageName = app().getPackageManager().getPackageInstaller()
                        .getSessionInfo(sessionId).getAppPackageName();
                installApp(packageName, packageName, null);
                try {
                    answerInstall(statusReceiver, sessionId, packageName);
                } catch (IntentSender.SendIntentException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The installer's answer to a committed session: the session id, the package, installed. */
    public static void answerInstall(IntentSender statusReceiver, int sessionId, String packageName)
            throws IntentSender.SendIntentException {
        Intent status = new Intent();
        status.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId);
        status.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
        status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        statusReceiver.sendIntent(app(), 0, status, null, null);
    }

    private static void installApp(String packageName, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.setLongVersionCode(3);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        if (apk != null) {
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
        }
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    static final String SETTINGS = "com.android.settings";
    static final String APP_DATA_SERVICE = "com.teltario.TransferData";
    /** The maker's app that the phone ships with, whose data the settings app backs up. */
    static final String MAKER_APP = "com.teltario.deskclock";

    /**
     * The phone's settings app: a tunnel plug-in (stubs TunnelPlugInStandIn) that keeps its data
     * in the folder returned, and that lends the app the SMS role while it restores messages
     * (Utils.ACTION_SET_AS_DEFAULT_MESSAGING_APP) and takes it back; and its app-data backup service
     * (stubs AppDataBackupStandIn, over appData()). The phone also ships the maker's app.
     */
    static File settingsApp() {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        installApp(SETTINGS, "Settings", shippedApk(SETTINGS));
        ComponentName receiver = new ComponentName(SETTINGS, SETTINGS + ".TunnelReceiver");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(TunnelPlugInStandIn.ACTION_REQUEST));
        File data = app().getDir("settings-app", Context.MODE_PRIVATE);
        app().registerReceiver(new TunnelPlugInStandIn(SETTINGS, "Settings", "Sounds, ringtones and display", data, false),
                new IntentFilter(TunnelPlugInStandIn.ACTION_REQUEST), Context.RECEIVER_EXPORTED);
        TwoPhones.lendSmsRole(app(), new ArrayList<>());
        Intent bind = new Intent(APP_DATA_SERVICE).setPackage(SETTINGS);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(SETTINGS, SETTINGS + ".TransferData"),
                ServiceController.of(new AppDataBackupStandIn(appData()), bind).create().get().onBind(bind));
        makersApp();
        return data;
    }

    /** The APK file of an app that the phone ships with (each installed app has one). */
    private static File shippedApk(String packageName) {
        File apk = apkFile(packageName);
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[512]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return apk;
    }

    /** Where an installed app's APK file lies: app_app/<package>/base.apk, its folder made. */
    private static File apkFile(String packageName) {
        File apk = new File(app().getDir("app", Context.MODE_PRIVATE), packageName + "/base.apk");
        apk.getParentFile().mkdirs();
        return apk;
    }

    /** The folder under which the settings app's app-data backup service keeps each app's data. */
    static File appData() {
        return app().getDir("settings-appdata", Context.MODE_PRIVATE);
    }

    /**
     * The maker's app that ships with the phone: its activity answers the action and category
     * com.teltario.datatransfer, and it has a label and a description.
     */
    private static void makersApp() {
        installApp(MAKER_APP, "Clock", shippedApk(MAKER_APP));
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.getInternalMutablePackageInfo(MAKER_APP).applicationInfo.descriptionRes = 1;
        pm.addStringResource(MAKER_APP, 1, "Alarms, timers and world clocks");
        ComponentName activity = new ComponentName(MAKER_APP, MAKER_APP + ".DataTransfer");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter("com.teltario.datatransfer");
        filter.addCategory("com.teltario.datatransfer");
        pm.addIntentFilterForActivity(activity, filter);
    }

    /**
     * More of what the user keeps on the old phone: three installed apps with their APK files
     * (Notes with its data), the maker's app's data, files of the storage categories (documents, an archive, an APK file, a song), the settings
     * app's data, two calendar events, an SMS and an MMS.
     */
    static void sampleContentToo(File settingsData) throws IOException {
        String[][] apps = {{"org.example.notes", "Notes"}, {"org.example.weather", "Weather"}, {"org.example.chess", "Chess"}};
        for (String[] sample : apps) {
            File apk = apkFile(sample[0]);
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(new byte[]{3, 0, 8, 0});
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(new byte[4096]);
                zip.closeEntry();
            }
            installApp(sample[0], sample[1], apk);
        }
        // Notes lets its data be backed up (allowBackup); its data and the maker's app's data,
        // which the settings app's backup service keeps
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(apps[0][0]).applicationInfo.flags |= ApplicationInfo.FLAG_ALLOW_BACKUP;
        String[][] data = {{apps[0][0], "shared_prefs/notes.xml", "<map><string name=\"note\">buy milk</string></map>"},
                {MAKER_APP, "shared_prefs/alarms.xml", "<map><string name=\"alarm\">07:30</string></map>"}};
        for (String[] sample : data) {
            File file = new File(appData(), sample[0] + "/" + sample[1]);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(sample[2].getBytes());
            }
        }
        String[][] files = {{"Documents/notes.pdf", "application/pdf", "0"}, {"Download/pack.zip", "application/zip", "0"},
                {"Download/tool.apk", "application/vnd.android.package-archive", "0"}, {"Music/song.mp3", "audio/mpeg", "2"}};
        for (String[] sample : files) {
            File file = new File(Environment.getExternalStorageDirectory(), sample[0]);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("the file " + sample[0]).getBytes());
            }
            app().getContentResolver().insert(Uri.parse("content://media/external/file"),
                    TwoPhones.mediaRow(file, sample[1], Integer.parseInt(sample[2])));
        }
        try (FileOutputStream out = new FileOutputStream(new File(settingsData, "sound.conf"))) {
            out.write("vibrate=on".getBytes());
        }
        String[] titles = {"Dentist", "Team lunch"};
        for (int i = 0; i < titles.length; i++) {
            ContentValues event = TwoPhones.event(titles[i], "Main St " + (i + 1), "", 1700000000000L + i * 86400000L, 0);
            app().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        }
        app().getContentResolver().insert(Uri.parse("content://sms"), TwoPhones.sms());
        TwoPhones.addMms(app().getContentResolver().acquireContentProviderClient("mms").getLocalContentProvider(),
                new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
    }

    /** The rest of what the phone holds: events, messages, installed apps, settings app data, app data. */
    private static void heldToo(List<String> held) {
        listRows(CalendarContract.Events.CONTENT_URI, held, "title", "dtstart");
        listRows(Uri.parse("content://sms"), held, "address", "body");
        listRows(Uri.parse("content://mms"), held, "sub", "date");
        for (ApplicationInfo info : app().getPackageManager().getInstalledApplications(0)) {
            if (!info.packageName.equals(app().getPackageName())) {
                held.add("app: " + info.packageName + " (" + info.loadLabel(app().getPackageManager()) + ")");
            }
        }
        File[] settings = app().getDir("settings-app", Context.MODE_PRIVATE).listFiles();
        for (File file : settings == null ? new File[0] : settings) {
            held.add("settings app: " + file.getName() + " (" + file.length() + " bytes)");
        }
        List<String> appData = new ArrayList<>();
        File appDataRoot = appData();
        listFiles(appDataRoot, appData);
        for (String file : appData) {
            held.add("app data: " + file.substring(appDataRoot.getPath().length() + 1));
        }
    }
}
