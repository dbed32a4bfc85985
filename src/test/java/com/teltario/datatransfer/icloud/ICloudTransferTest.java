package com.teltario.datatransfer.icloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.teltario.datatransfer.icloud.ui.LoginICloud;
import com.teltario.datatransfer.icloud.ui.SelectICloudContent;
import com.teltario.datatransfer.icloud.ui.common.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The iCloud transfer through its screens and service, against the stand-in iCloud server. */
@RunWith(RobolectricTestRunner.class)
public class ICloudTransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ICloudTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ICloudTestEnv(tmp.newFolder("icloud"));
    }

    @After
    public void tearDown() {
        env.close();
    }

    @Test
    public void signInRecordsTheSessionAndOpensTheContentChoice() throws Exception {
        LoginICloud login = Robolectric.buildActivity(LoginICloud.class).setup().get();

        Intent next = env.signIn(login, "correct horse");

        assertNotNull(next);
        assertEquals(SelectICloudContent.class.getName(), next.getComponent().getClassName());
        String origin = AppContext.iCloudUrl.substring(0, AppContext.iCloudUrl.length() - 1);
        for (int key = 0; key <= 3; key++) {
            assertEquals(origin, AppContext.mMapConnectInfo.get(key));
        }
        assertTrue(AppContext.mMapConnectInfo.get(4).contains("X-APPLE-WEBAUTH-PCS-Photos="));
        assertEquals(36, AppContext.mMapConnectInfo.get(5).length());
        assertEquals("10203040", AppContext.mMapConnectInfo.get(6));
    }
}
