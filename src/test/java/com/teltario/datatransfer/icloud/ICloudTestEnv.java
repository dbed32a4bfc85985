package com.teltario.datatransfer.icloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.quanonix.asusdatatransfer.PhoneSystem;
import com.quanonix.idevicecloud.iCloudService;
import com.quanonix.stubs.icloud.ICloudStandIn;
import com.quanonix.stubs.provider.StandInProvider;
import com.teltario.datatransfer.icloud.ui.LoginICloud;
import com.teltario.datatransfer.icloud.ui.common.AppContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The host around the iCloud screens in a test: the stand-in iCloud server on a copy of
 * src/test/resources/icloud-data, iCloudService bound and started as the system would, the
 * stand-in contacts and calendar providers; PhoneSystem plays the sign-in page's part for the
 * WebView.
 */
final class ICloudTestEnv {
    final Application app = RuntimeEnvironment.getApplication();
    final File data;
    final ICloudStandIn server;
    final iCloudService service;

    ICloudTestEnv(File folder) throws Exception {
        data = folder;
        Path source = Paths.get(ICloudTestEnv.class.getResource("/icloud-data").toURI());
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = data.toPath().resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
        server = new ICloudStandIn(data);
        System.setProperty(AppContext.ICLOUD_URL_PROPERTY, server.start(0));
        AppContext.clear();

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.buildContentProvider(StandInProvider.class).create("com.android.contacts");
        Robolectric.buildContentProvider(StandInProvider.class).create("com.android.calendar");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);

        service = Robolectric.setupService(iCloudService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, iCloudService.class),
                service.onBind(new Intent(app, iCloudService.class)));
    }

    void close() {
        server.stop();
        System.clearProperty(AppContext.ICLOUD_URL_PROPERTY);
    }

    /** Hands the service the intents it sent itself and runs the main looper until done. */
    void pump(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (iCloudService.class.getName().equals(intent.getComponent().getClassName())) {
                    service.onStartCommand(intent, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs in on the stand-in's page as the WebView would, returning the next screen's intent. */
    Intent signIn(LoginICloud login, String password) throws Exception {
        JSONObject account = new JSONObject(new String(Files.readAllBytes(new File(data, "account.json").toPath()),
                StandardCharsets.UTF_8));
        assertTrue(PhoneSystem.signIn(login.findViewById(R.id.web_icloud), account.getString("appleId"), password));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(login).getNextStartedActivity();
    }
}
