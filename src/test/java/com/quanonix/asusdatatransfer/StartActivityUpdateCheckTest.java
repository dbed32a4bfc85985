package com.quanonix.asusdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.quanonix.adtres.ServerUrl;
import com.quanonix.adtres.view.CapsuleButton;
import com.quanonix.stubs.server.StandInFileServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * StartActivity's update check, once the licence is agreed, against the stand-in file server on a
 * loopback port (the app is pointed at it by the datatransfer.server setting). The installed
 * version is the manifest's 4.0.0.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityUpdateCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String serverUrl;

    @Before
    public void setUp() throws IOException {
        server = StandInFileServer.start(folder.getRoot(), 0);
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(ServerUrl.PROPERTY, serverUrl);
        // the check's task runs as it is started; its result is posted to the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        new PrefManager(context).agreeLicenseAgreement(true);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop(0);
    }

    @Test
    public void newerVersionOnTheStorePageTurnsAgreeIntoUpdateThroughTheStore() throws IOException {
        serve("store/apps/details", "<div>Latest version:</div><span>4.1.0</span>");

        StartActivity activity = start();

        CapsuleButton update = activity.findViewById(R.id.btn_agree);
        assertEquals(activity.getString(R.string.update), update.getText().toString());
        assertEquals(activity.getString(R.string.cancel),
                ((CapsuleButton) activity.findViewById(R.id.btn_disagree)).getText().toString());
        update.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                store.getDataString());
    }

    @Test
    public void sameVersionOnTheStorePageLeavesTheHomePage() throws IOException {
        serve("store/apps/details", "Latest version: 4.0.0");

        StartActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_agree).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_not_agree).getVisibility());
        assertEquals(activity.getString(R.string.agree),
                ((CapsuleButton) activity.findViewById(R.id.btn_agree)).getText().toString());
    }

    @Test
    public void cnSkuReadsTheVersionFileAndUpdatesThroughTheDownloadPage() throws IOException {
        ShadowSystemProperties.override("ro.vendor.build.asus.sku", "CN");
        serve("datatransfer/apks/DataTransfer.ver",
                "{\"package\":\"com.quanonix.asusdatatransfer\",\"versioncode\":40100000,\"versionname\":\"4.1.0\"}");

        StartActivity activity = start();

        CapsuleButton update = activity.findViewById(R.id.btn_agree);
        assertEquals(activity.getString(R.string.update), update.getText().toString());
        update.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(serverUrl + "/datatransfer/DataTransfer_APK_download_page.html", page.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("launcher", "icon")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        return activity;
    }

    private void serve(String path, String content) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
