package com.quanonix.asusdatatransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quanonix.stubs.radio.LoopbackRadio;
import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.teltario.datatransfer.wireless.server.ServerSocketManager;
import com.teltario.datatransfer.wireless.ui.ConnectToOldDeviceActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as a phone's launcher would and walks it; the host here is Robolectric. Not a
 * test (surefire's default names leave it out); run it alone:
 *
 * <pre>
 * mvn -q test -Dtest=AppRunner -Dapp.taps="Agree;Agree;New phone;Android"
 * </pre>
 *
 * Properties: app.launcher and app.appRole (the extras LauncherActivity gets, none by default),
 * app.taps (texts of the controls to tap in turn, separated by ';'; "BACK" presses back; "text?" taps
 * only when the text shows; "WAIT text" follows the app until the text (or one of "a|b") shows, at
 * most app.wait seconds, 300 by default),
 * app.maker (e.g. ASUS: the maker's phone, which offers the role choice), app.sku (e.g. WW, CN).
 * For each screen it prints the class and the texts on screen and saves a picture under
 * target/app-run/ (or app.pictures). With radio.dir the phone's Wi-Fi is on the host's radio
 * (stubs LoopbackRadio), its providers are the StandInProvider stand-ins (app.content=sample fills
 * them), and at the end it lists what the phone holds. It plays the system's part as a user
 * granting what the app asks for: the permission prompt and the settings pages the app opens.
 * It plays the WebView's part (PhoneSystem): it prints the text of the page a WebView loaded, and
 * a tap that names the button of the page's form posts it with app.appleId and app.password. With
 * icloud.url (the ICloudStandIn's address) the contacts and calendar providers are the
 * StandInProvider stand-ins, and at the end it lists the contacts, events and downloaded files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi", shadows = {PhoneSystem.ShadowRadioWifiManager.class,
        PhoneSystem.ShadowRadioConnectivityManager.class, PhoneSystem.ShadowRadioWifiController.class,
        ConnectToOldDeviceActivityTest.ShadowPhoneDropBox.class, PhoneSystem.ShadowPendingSession.class},
        instrumentedPackages = "com.teltario.datatransfer.wireless.wifi")
public class AppRunner {

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private static final int MAX_THREADS = 400;

    private final Deque<Screen> stack = new ArrayDeque<>();
    // The app's services, created and bound as the system would when a screen of their module opens.
    private final Map<String, Service> services = new HashMap<>();
    private int startId = 0;
    private final File pictures = new File(System.getProperty("app.pictures", "target/app-run"));
    private int shot = 0;
    private String lastShown = "";

    @Test
    public void run() throws Exception {
        PhoneSystem.freshPhone();
        PhoneSystem.androidId();
        if ("ASUS".equalsIgnoreCase(System.getProperty("app.maker", ""))) {
            PhoneSystem.asusPhone();
        }
        PhoneSystem.sku(System.getProperty("app.sku", "WW"));
        if (Boolean.getBoolean("app.systemApp")) {
            PhoneSystem.systemApp();
        }
        // the system's installer installs what the app commits, and answers
        PhoneSystem.ShadowPendingSession.sInstalls = true;
        if (LoopbackRadio.isOn()) {
            // the two phones meet on the host's radio, at the new phone's server on loopback
            ServerSocketManager.sBindAddress = PhoneSystem.LOOPBACK;
            PhoneSystem.phoneProviders();
            File settingsData = PhoneSystem.settingsApp();
            // the phone's shared storage has room (about 2 GB free)
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
            if ("sample".equals(System.getProperty("app.content"))) {
                PhoneSystem.sampleContent();
                PhoneSystem.sampleContentToo(settingsData);
            }
            if (Boolean.getBoolean("app.systemApp")) {
                // Chrome comes with the system; the sample has two bookmarks
                PhoneSystem.chrome("sample".equals(System.getProperty("app.content")));
            }
            if ("large".equals(System.getProperty("app.content"))) {
                PhoneSystem.sampleContent();
                PhoneSystem.largePhotos();
            }
        }
        if (System.getProperty(AppContext.ICLOUD_URL_PROPERTY) != null) {
            PhoneSystem.iCloudPhone();
        }
        List<String> taps = new ArrayList<>();
        for (String tap : System.getProperty("app.taps", "").split(";")) {
            if (!tap.trim().isEmpty()) {
                taps.add(tap.trim());
            }
        }
        pictures.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(PhoneSystem.app(), LauncherActivity.class.getName());
        if (System.getProperty("app.launcher") != null) {
            launch.putExtra("launcher", System.getProperty("app.launcher"));
        }
        if (System.getProperty("app.appRole") != null) {
            launch.putExtra("appRole", System.getProperty("app.appRole"));
        }
        say("start LauncherActivity " + (launch.getExtras() == null ? "(no extras)" : launch.getExtras()));
        stack.push(new Screen(Robolectric.buildActivity(LauncherActivity.class, launch).setup(), -1));

        guardThreads();
        try {
            walk(taps);
        } catch (Throwable e) {
            say("the app stopped: " + e);
            e.printStackTrace(System.out);
        }
        if (LoopbackRadio.isOn()) {
            say("the phone holds:");
            PhoneSystem.content().forEach(held -> say("   " + held));
        }
        if (System.getProperty(AppContext.ICLOUD_URL_PROPERTY) != null) {
            say("the phone holds:");
            PhoneSystem.iCloudContent().forEach(held -> say("   " + held));
        }
        say("pictures in " + pictures.getAbsolutePath());
    }

    /**
     * Ends the run at once when the app's code starts threads without bound, so that a runaway
     * screen cannot use up the machine's threads.
     */
    private void guardThreads() {
        Thread guard = new Thread(() -> {
            ThreadMXBean threads = ManagementFactory.getThreadMXBean();
            while (true) {
                if (threads.getThreadCount() > MAX_THREADS) {
                    // Surefire's capture of System.out is lost on halt: the report goes to a file.
                    try (PrintStream out = new PrintStream(new FileOutputStream(new File(pictures, "stopped.txt")))) {
                        out.println("the app started more than " + MAX_THREADS + " threads; run stopped. Where they start:");
                        Map<String, Integer> starts = new HashMap<>();
                        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                            StackTraceElement[] stack = thread.getValue();
                            String where = thread.getKey().getName().replaceAll("\\d+", "#") + " "
                                    + Arrays.toString(Arrays.copyOfRange(stack, Math.max(0, stack.length - 4), stack.length));
                            starts.merge(where, 1, Integer::sum);
                        }
                        starts.forEach((where, count) -> out.println(count + " x " + where));
                    } catch (Exception e) {
                        // halting anyway
                    }
                    Runtime.getRuntime().halt(3);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "AppRunner-thread-guard");
        guard.setDaemon(true);
        guard.start();
    }

    private void walk(List<String> taps) {
        for (int i = 0; ; i++) {
            if (!advance()) {
                say("the app has no screen left");
                break;
            }
            show();
            if (i >= taps.size()) {
                break;
            }
            String tap = taps.get(i);
            if (tap.regionMatches(true, 0, "WAIT ", 0, 5)) {
                if (!await(tap.substring(5).trim())) {
                    say("\"" + tap.substring(5).trim() + "\" did not show; stopping");
                    break;
                }
                continue;
            }
            Activity top = stack.peek().activity();
            boolean optional = tap.endsWith("?");
            tap = optional ? tap.substring(0, tap.length() - 1) : tap;
            if (optional && !PhoneSystem.shows(top, tap)) {
                continue; // "text?" taps the text only when it shows
            }
            // Far enough apart that each tap counts as a new click (AdtClickListener drops doubles).
            SystemClock.sleep(1000);
            say("tap \"" + tap + "\"");
            if ("BACK".equalsIgnoreCase(tap)) {
                top.onBackPressed();
                PhoneSystem.settle();
            } else if (!tap(top, tap) && !signIn(top, tap)) {
                say("no control shows \"" + tap + "\"; stopping");
                break;
            }
        }
    }

    /**
     * Posts the sign-in form of the page on screen, with app.appleId and app.password, when the
     * tap names the form's button.
     */
    private boolean signIn(Activity top, String tap) {
        for (WebView web : PhoneSystem.shownWebViews(top.getWindow().getDecorView())) {
            if (tap.equalsIgnoreCase(String.valueOf(PhoneSystem.formButton(PhoneSystem.webPage(web))))) {
                try {
                    PhoneSystem.signIn(web, System.getProperty("app.appleId", ""), System.getProperty("app.password", ""));
                } catch (Exception e) {
                    say("page: sign-in failed: " + e);
                }
                PhoneSystem.settle();
                return true;
            }
        }
        return false;
    }

    /**
     * Taps the control that shows the text as a user would: one below the fold of the screen's
     * list is scrolled into view first. "OPEN text" taps the arrow of the list row that shows the
     * text (the row's sub-page), where a tap on the text itself toggles the row's tick.
     */
    private boolean tap(Activity activity, String tap) {
        boolean open = tap.regionMatches(true, 0, "OPEN ", 0, 5);
        String text = open ? tap.substring(5).trim() : tap;
        if (PhoneSystem.shownDialog(activity) != null) {
            return !open && PhoneSystem.tap(activity, text);
        }
        View root = activity.getWindow().getDecorView();
        View shown = find(root, text);
        if (shown == null && !open && PhoneSystem.tap(activity, text)) {
            return true; // a link in a text
        }
        boolean scrolled = false;
        for (int i = 0; i < 40 && (shown == null || !onScreen(shown)); i++) {
            scrolled = true;
            if (shown != null) {
                shown.requestRectangleOnScreen(new Rect(0, 0, shown.getWidth(), shown.getHeight()), true);
            } else if (!scrollDown(root)) {
                break;
            }
            PhoneSystem.settle();
            shown = find(root, text);
        }
        if (shown != null && !onScreen(shown)) {
            return false;
        }
        if (scrolled) {
            show();
        }
        if (!open) {
            return PhoneSystem.tap(activity, text);
        }
        View row = shown;
        while (row != null && !(row.getParent() instanceof AdapterView || row.getParent() instanceof RecyclerView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        View arrow = null;
        for (View view : row == null ? new ArrayList<View>() : PhoneSystem.shownViews(row)) {
            if (view != row && !(view instanceof TextView) && view.hasOnClickListeners() && PhoneSystem.shownTexts(view).isEmpty()) {
                arrow = view;
            }
        }
        if (arrow == null || !arrow.performClick()) {
            return false;
        }
        PhoneSystem.settle();
        return true;
    }

    private static View find(View root, String text) {
        for (View view : PhoneSystem.shownViews(root)) {
            if (view instanceof TextView && PhoneSystem.matches(((TextView) view).getText(), text)) {
                return view;
            }
        }
        return null;
    }

    private static boolean onScreen(View view) {
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && shown.height() >= view.getHeight();
    }

    /** Scrolls the first list of the screen that can go further down by half its height. */
    private static boolean scrollDown(View root) {
        for (View view : PhoneSystem.shownViews(root)) {
            if (view instanceof ViewGroup && view.canScrollVertically(1)) {
                if (view instanceof AbsListView) {
                    ((AbsListView) view).scrollListBy(view.getHeight() / 2);
                } else {
                    view.scrollBy(0, view.getHeight() / 2);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the app, as time passes, until its screen shows the text: false when the app has no
     * screen left or app.wait seconds pass first.
     */
    private boolean await(String text) {
        say("wait for \"" + text + "\"");
        long end = System.currentTimeMillis() + Long.getLong("app.wait", 300) * 1000;
        while (System.currentTimeMillis() < end) {
            if (!advance()) {
                return false;
            }
            show();
            if (Arrays.stream(text.split("\\|")).anyMatch(shown -> PhoneSystem.shows(stack.peek().activity(), shown))) {
                return true;
            }
            // the app's timers run on the main looper's clock, which keeps up with the real one
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return false;
    }

    /**
     * Follows what the app did until it waits for the user: screens it started, the system's
     * prompts and pages, screens that closed with their results. False when no screen is left.
     */
    private boolean advance() {
        boolean changed = true;
        while (changed) {
            changed = false;
            PhoneSystem.settle();
            if (stack.isEmpty()) {
                return false;
            }
            Screen top = stack.peek();
            ShadowActivity.IntentForResult started = shadowOf(top.activity()).getNextStartedActivityForResult();
            if (started != null) {
                changed = true;
                follow(top, started);
                continue;
            }
            Intent serviceStart = shadowOf(PhoneSystem.app()).getNextStartedService();
            if (serviceStart != null) {
                Service service = services.get(serviceStart.getComponent() == null ? "" : serviceStart.getComponent().getClassName());
                if (service != null) {
                    changed = true;
                    service.onStartCommand(serviceStart, 0, ++startId);
                }
                continue;
            }
            ShadowActivity.PermissionsRequest request = PhoneSystem.answerPermissionRequest(top.activity(), true);
            if (request != null) {
                changed = true;
                say("system: permission prompt " + Arrays.toString(request.requestedPermissions) + ": allowed");
                continue;
            }
            if (top.activity().isFinishing()) {
                changed = true;
                close();
            }
        }
        return !stack.isEmpty();
    }

    private void follow(Screen from, ShadowActivity.IntentForResult started) {
        Intent intent = started.intent;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the permission prompt, answered in advance()
        }
        String page = PhoneSystem.playSettingsPage(intent);
        if (intent.getComponent() == null || page != null) {
            say("system: " + (page != null ? page : "opens " + intent));
            if (started.requestCode >= 0) {
                PhoneSystem.returnResult(from.activity(), started.requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        String name = intent.getComponent().getClassName();
        say("-> " + name + (started.requestCode >= 0 ? " (request " + started.requestCode + ")" : "")
                + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        try {
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            serveServices(name);
            if (!from.activity().isFinishing()) {
                from.controller.pause();
            }
            stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), started.requestCode));
        } catch (Throwable e) {
            say("could not start " + name + ": " + e);
            e.printStackTrace(System.out);
        }
    }

    /**
     * Creates the services of the screen's module (the iCloud screens use the idevicecloud
     * service) and answers bindService with them, as the system would.
     */
    private void serveServices(String screen) {
        String module = screen.substring(0, screen.indexOf(".ui.") < 0 ? screen.lastIndexOf('.') : screen.indexOf(".ui."));
        String alsoModule = module.endsWith(".icloud") ? "com.quanonix.idevicecloud" : module;
        try {
            PackageInfo info = PhoneSystem.app().getPackageManager()
                    .getPackageInfo(PhoneSystem.app().getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo serviceInfo : info.services) {
                String name = serviceInfo.name;
                if (services.containsKey(name) || !(name.startsWith(module + ".") || name.startsWith(alsoModule + "."))) {
                    continue;
                }
                try {
                    Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
                    Service service = Robolectric.setupService(cls);
                    services.put(name, service);
                    Intent bind = new Intent(PhoneSystem.app(), cls);
                    shadowOf(PhoneSystem.app()).setComponentNameAndServiceForBindServiceForIntent(
                            bind, new ComponentName(PhoneSystem.app(), cls), service.onBind(bind));
                } catch (Throwable e) {
                    say("system: service " + name + " not available: " + e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void close() {
        Screen done = stack.pop();
        Activity activity = done.activity();
        int resultCode = shadowOf(activity).getResultCode();
        say("<- " + activity.getClass().getSimpleName() + " closed (result " + resultCode + ")");
        // Screens below that finished already (LauncherActivity after it started the home page)
        // get no result.
        while (!stack.isEmpty() && stack.peek().activity().isFinishing()) {
            destroy(stack.pop());
        }
        if (!stack.isEmpty() && done.requestCode >= 0) {
            Screen parent = stack.peek();
            PhoneSystem.returnResult(parent.activity(), done.requestCode, resultCode, shadowOf(activity).getResultIntent());
            if (!parent.activity().isFinishing()) {
                parent.controller.resume();
            }
        }
        destroy(done);
    }

    /**
     * The system destroys a finished screen, as on a phone: a screen left alive would go on
     * handling the service's messages (and start screens) along with the one on top.
     */
    private static void destroy(Screen screen) {
        if (screen.activity().isResumed()) {
            screen.controller.pause();
        }
        screen.controller.stop().destroy();
    }

    private void show() {
        Activity activity = stack.peek().activity();
        Dialog dialog = PhoneSystem.shownDialog(activity);
        View root = activity.getWindow().getDecorView();
        List<String> texts = PhoneSystem.shownTexts(root);
        List<String> dialogTexts = dialog != null ? PhoneSystem.shownTexts(dialog.getWindow().getDecorView()) : null;
        List<String> pageTexts = PhoneSystem.shownPageTexts(root);
        String key = System.identityHashCode(activity) + texts.toString() + dialogTexts + pageTexts;
        for (View view : PhoneSystem.shownViews(root)) {
            key += view instanceof Checkable ? (((Checkable) view).isChecked() ? "x" : "o") : ""; // a tick alone is a change
        }
        if (key.equals(lastShown)) {
            return;
        }
        lastShown = key;
        shot++;
        String name = String.format("%02d-%s%s", shot, activity.getClass().getSimpleName(), dialog != null ? "-dialog" : "");
        StringBuilder out = new StringBuilder("== " + name.substring(3));
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            out.append("  title: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        for (String text : texts) {
            out.append("\n   ").append(text.replace("\n", "\n   "));
        }
        if (!pageTexts.isEmpty()) {
            out.append("\n   -- page:");
            for (String text : pageTexts) {
                out.append("\n   ").append(text);
            }
        }
        if (dialogTexts != null) {
            out.append("\n   -- dialog:");
            for (String text : dialogTexts) {
                out.append("\n   ").append(text.replace("\n", "\n   "));
            }
        }
        File png = new File(pictures, name + ".png");
        out.append("\n   picture: ").append(png.getPath());
        say(out.toString());
        try {
            save(root, dialog, png);
        } catch (Exception e) {
            say("picture failed: " + e);
        }
    }

    private static void save(View root, Dialog dialog, File png) throws Exception {
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // what the screen holds: the drawables' state animations (a box's tick) ended
        root.jumpDrawablesToCurrentState();
        root.draw(canvas);
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            View panel = dialog.getWindow().getDecorView();
            if (panel.getWidth() == 0) {
                panel.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
            }
            canvas.save();
            canvas.translate((width - panel.getWidth()) / 2f, (height - panel.getHeight()) / 2f);
            panel.jumpDrawablesToCurrentState();
            panel.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
