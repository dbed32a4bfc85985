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

        int before = analytics.getLoggedEvents().size();

        // No screen in front yet: the event waits in the cache.
        AdtApplication.trackViewScreen(null, "S_Start");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, analytics.getLoggedEvents().size());

        // A screen comes to the front: the cached events are replayed through the service, this
        // one last.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Robolectric.buildActivity(Activity.class).setup();
        Pair<String, Bundle> last = waitForLastEvent(analytics, "Screen_View");
        assertEquals("S_Start", last.second.getString("Screen_View"));

        // In front, an action event is logged at once.
        AdtApplication.trackActionEvent("Transfer", "result", "done");
        last = waitForLastEvent(analytics, "Transfer");
        assertEquals("done", last.second.getString("result"));
    }

    private static Pair<String, Bundle> waitForLastEvent(FirebaseAnalytics analytics, String name)
            throws InterruptedException {
        List<Pair<String, Bundle>> events = analytics.getLoggedEvents();
        for (int i = 0; i < 100 && (events.isEmpty() || !name.equals(events.get(events.size() - 1).first)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            events = analytics.getLoggedEvents();
        }
        assertTrue(!events.isEmpty());
        assertEquals(name, events.get(events.size() - 1).first);
        return events.get(events.size() - 1);
    }
}
