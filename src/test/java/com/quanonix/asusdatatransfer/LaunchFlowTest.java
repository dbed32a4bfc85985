package com.quanonix.asusdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** LauncherActivity: how the app starts from the icon, the setup wizard and a notification. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    @Before
    public void setUp() {
        PhoneSystem.freshPhone();
    }

    private static Intent launch(String launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(PhoneSystem.app(), LauncherActivity.class.getName());
        return launcher == null ? intent : intent.putExtra("launcher", launcher).putExtra("appRole", "target");
    }

    @Test
    public void launcherIconGoesStraightToTheHomePage() {
        LauncherActivity launcher = PhoneSystem.open(LauncherActivity.class, launch(null));

        ShadowActivity.IntentForResult next = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(StartActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(4, next.requestCode);
        assertEquals("UNKNOWN", next.intent.getStringExtra("launcher"));
        assertNull("no welcome page", launcher.findViewById(R.id.btn_get_started));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void setupWizardShowsTheWelcomePageAndGetStartedOpensTheHomePage() {
        LauncherActivity launcher = PhoneSystem.open(LauncherActivity.class, launch("oobe"));

        TextView brief = launcher.findViewById(R.id.tv_app_brief);
        assertTrue(brief.getText().toString().contains(launcher.getString(R.string.app_name_npc)));
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());

        assertTrue(PhoneSystem.tap(launcher, launcher.getString(R.string.oobe_get_start)));
        ShadowActivity.IntentForResult next = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(StartActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("oobe", next.intent.getStringExtra("launcher"));
        assertEquals("target", next.intent.getStringExtra("appRole"));
        assertFalse("stays to hand the home page's result to the setup wizard", launcher.isFinishing());
    }

    @Test
    public void skipOnTheWelcomePageEndsTheApp() {
        LauncherActivity launcher = PhoneSystem.open(LauncherActivity.class, launch("cnoobe"));

        assertTrue(PhoneSystem.tap(launcher, launcher.getString(R.string.oobe_skip)));
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        assertTrue("a CN setup start is remembered", new PrefManager(launcher).IsCNOobeStart());
    }

    @Test
    public void notificationTapSkipsTheWelcomePageAndClearsTheNotification() {
        NotificationManager nm = PhoneSystem.app().getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(7, new Notification.Builder(PhoneSystem.app(), "c").setSmallIcon(R.mipmap.ic_launcher_round).build());

        LauncherActivity launcher = PhoneSystem.open(LauncherActivity.class, launch("oobe").putExtra("notificaiton_id", 7));

        assertEquals(0, shadowOf(nm).size());
        ShadowActivity.IntentForResult next = shadowOf(launcher).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(StartActivity.class.getName(), next.intent.getComponent().getClassName());
    }
}
