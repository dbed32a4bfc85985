package com.teltario.datatransfer.wireless.resumetransfer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.bean.DeviceInfo;
import com.teltario.datatransfer.wireless.database.DBHelper;
import com.teltario.datatransfer.wireless.database.DBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Whether the old phone offers to resume an interrupted transfer when it pairs again.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeTransferManagerTest {
    private static final String THIS_PHONE = "OLD-PHONE-1";
    private static final String NEW_PHONE = "NEW-PHONE-1";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, THIS_PHONE);
        // no vendor app-data backup service on this phone
        shadowOf(app).declareActionUnbindable("com.teltario.TransferData");
        // as on a phone, unbinding reports no disconnection (else AppDataImpl rebinds forever)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        AppContext.init(app);
        AppContext.setWorkingMode(Const.WorkingMode.SOURCE);
        DBHelper.init(app);
        AppContext.remoteDeviceInfo = new DeviceInfo();
        AppContext.remoteDeviceInfo.setSerialNo(NEW_PHONE);
        AppContext.remoteDeviceInfo.setSupportResumeTransfer(true);
    }

    @After
    public void tearDown() {
        DBHelper.close();
        AppContext.appDataManager = null;
        AppContext.remoteDeviceInfo = new DeviceInfo();
        AppContext.setWorkingMode(Const.WorkingMode.UNKNOWN);
    }

    private static void recordTransferStoppedSecondsAgo(long seconds) {
        DBUtil.addOrUpdateTransferRecordToDB(Const.WorkingMode.SOURCE, "DONE_STOP",
                System.currentTimeMillis() / 1000 - seconds);
    }

    @Test
    public void resumesWithTheSameNewPhoneWithinADayWhenEitherSideAsks() {
        recordTransferStoppedSecondsAgo(600);
        // neither side asked
        assertFalse(ResumeTransferManager.isNeedResumeTransferOnSource());

        // the new phone asks
        AppContext.remoteDeviceInfo.setNeedResumeTransfer(true);
        assertTrue(ResumeTransferManager.isNeedResumeTransferOnSource());

        // this phone's record asks
        AppContext.remoteDeviceInfo.setNeedResumeTransfer(false);
        DBUtil.updateTransferRecord_IsNeedResumeTransfer(THIS_PHONE, true);
        assertTrue(ResumeTransferManager.isNeedResumeTransferOnSource());
    }

    @Test
    public void noResumeWithAnotherPhoneAnOldTransferOrNoSupport() {
        AppContext.remoteDeviceInfo.setNeedResumeTransfer(true);

        recordTransferStoppedSecondsAgo(2 * 24 * 60 * 60);
        assertFalse(ResumeTransferManager.isNeedResumeTransferOnSource());

        recordTransferStoppedSecondsAgo(600);
        AppContext.remoteDeviceInfo.setSerialNo("NEW-PHONE-2");
        assertFalse(ResumeTransferManager.isNeedResumeTransferOnSource());

        AppContext.remoteDeviceInfo.setSerialNo(NEW_PHONE);
        AppContext.remoteDeviceInfo.setSupportResumeTransfer(false);
        assertFalse(ResumeTransferManager.isNeedResumeTransferOnSource());
    }
}
