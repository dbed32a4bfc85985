package com.teltario.datatransfer.wireless.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.quanonix.adtres.ServerUrl;
import com.quanonix.stubs.server.StandInFileServer;
import com.sun.net.httpserver.HttpServer;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.content.manager.AppManager;
import com.teltario.datatransfer.wireless.net.RetrofitClient;
import com.teltario.datatransfer.wireless.service.DataMoverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app blacklist as the old phone's app list uses it: fetched by the service (DataComModule,
 * RetrofitClient) from the stand-in file server on a loopback port (the datatransfer.server
 * setting), decrypted and read by BlackListConfig, or read from the BlackList.txt asset.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListConfigTest {
    private static final String RULED_APP = "com.example.games.puzzle";
    private static final String WHITE_LISTED_APP = "com.example.games.chess";
    // matches the asset's rule "com.teltario.*"
    private static final String ASSET_RULED_APP = "com.teltario.gallery";
    private static final String DOWNLOADED_LIST =
            "[black_app_rule]\ncom.example.games.*\n[app_white_list]\n" + WHITE_LISTED_APP + "\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private ServiceController<DataMoverService> controller;
    private Application app;

    @Before
    public void setUp() throws IOException {
        server = StandInFileServer.start(folder.getRoot(), 0);
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        app = RuntimeEnvironment.getApplication();
        // the phone's shared storage, which the all-files access check looks at
        ShadowEnvironment.addExternalDir("shared");
        for (String pkg : new String[]{RULED_APP, WHITE_LISTED_APP, ASSET_RULED_APP}) {
            install(pkg);
        }
        // a phone without the vendor app-data backup service (see the README)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).declareActionUnbindable("com.teltario.TransferData");
        controller = Robolectric.buildService(DataMoverService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop(0);
    }

    @Test
    public void downloadedListHidesTheAppsOfARuleButNotAWhiteListedOne() throws Exception {
        byte[] encrypted = encrypt(DOWNLOADED_LIST.getBytes(StandardCharsets.UTF_8));
        serve(encrypted);

        controller.get().downloadBlackAppList();
        awaitDownload(encrypted.length);
        List<AppInfo> apps = new AppManager(app).get3thPartyAppList();

        assertTrue(isHidden(apps, RULED_APP));
        assertEquals(2, find(apps, RULED_APP).getHideCause());
        assertFalse(isHidden(apps, WHITE_LISTED_APP));
        // the download replaces the asset
        assertFalse(isHidden(apps, ASSET_RULED_APP));
    }

    @Test
    public void withoutADownloadTheAssetRulesApply() {
        List<AppInfo> apps = new AppManager(app).get3thPartyAppList();

        assertTrue(isHidden(apps, ASSET_RULED_APP));
        assertFalse(isHidden(apps, RULED_APP));
    }

    @Test
    public void downloadThatDoesNotDecryptIsDeletedAndTheAssetApplies() throws Exception {
        byte[] plain = DOWNLOADED_LIST.getBytes(StandardCharsets.UTF_8);
        serve(plain);

        controller.get().downloadBlackAppList();
        File download = awaitDownload(plain.length);
        List<AppInfo> apps = new AppManager(app).get3thPartyAppList();

        assertFalse(download.exists());
        assertTrue(isHidden(apps, ASSET_RULED_APP));
        assertFalse(isHidden(apps, RULED_APP));
    }

    private void install(String pkg) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = folder.newFile(pkg + ".apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void serve(byte[] content) throws IOException {
        File file = new File(folder.getRoot(),
                "Rel/App/DataTransfer/" + RetrofitClient.SERVER_API_SEC_BLACK_APP_LIST);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** Waits until the whole download is saved where BlackListConfig looks for it. */
    private File awaitDownload(long length) throws InterruptedException {
        File download = new File(Environment.getExternalStorageDirectory(),
                app.getPackageName() + "/Download/ADTBlack.lst.tmp");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (download.length() == length) {
                return download;
            }
            Thread.sleep(50);
        }
        fail("the blacklist was not downloaded");
        return null;
    }

    /** The Encrypter stand-in's format: "Salted__", salt, AES-256-CBC with a PBKDF2 key and IV. */
    private static byte[] encrypt(byte[] plain) throws Exception {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        byte[] keyAndIv = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
                new PBEKeySpec("datatransfer-standin".toCharArray(), salt, 10000, 48 * 8)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"),
                new IvParameterSpec(keyAndIv, 32, 16));
        byte[] body = cipher.doFinal(plain);
        byte[] out = Arrays.copyOf("Salted__".getBytes(StandardCharsets.US_ASCII), 16 + body.length);
        System.arraycopy(salt, 0, out, 8, 8);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    private static AppInfo find(List<AppInfo> apps, String pkg) {
        for (AppInfo appInfo : apps) {
            if (pkg.equals(appInfo.getPackageName())) {
                return appInfo;
            }
        }
        throw new AssertionError(pkg + " is not in the list");
    }

    private static boolean isHidden(List<AppInfo> apps, String pkg) {
        return find(apps, pkg).isHide();
    }
}
