package com.quanonix.adtres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import androidx.startup.InitializationProvider;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanonix.adtres.service.DataCollectorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdtApplicationTest {

    @Test
    public void eventsAreCachedInBackgroundAndLoggedOnceTheAppIsInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataCollectorService service = Robolectric.buildService(DataCollectorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DataCollectorService.class), service.onBind(new Intent()));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);

        // No screen in front yet: the event waits in the cache.
        AdtApplication.trackViewScreen(null, "S_Start");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(analytics.getLoggedEvents().isEmpty());

        // A screen comes to the front: the cached event is replayed through the service.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Robolectric.buildActivity(Activity.class).setup();
        List<Pair<String, Bundle>> events = waitForEvents(analytics, 1);
        assertEquals("Screen_View", events.get(0).first);
        assertEquals("S_Start", events.get(0).second.getString("Screen_View"));

        // In front, an action event is logged at once.
        AdtApplication.trackActionEvent("Transfer", "result", "done");
        events = waitForEvents(analytics, 2);
        assertEquals("Transfer", events.get(1).first);
        assertEquals("done", events.get(1).second.getString("result"));
    }

    private static List<Pair<String, Bundle>> waitForEvents(FirebaseAnalytics analytics, int count)
            throws InterruptedException {
        for (int i = 0; i < 100 && analytics.getLoggedEvents().size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Pair<String, Bundle>> events = analytics.getLoggedEvents();
        assertEquals(count, events.size());
        return events;
    }
}
