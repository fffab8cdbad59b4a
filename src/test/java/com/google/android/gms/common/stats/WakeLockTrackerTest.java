/*
 * Robolectric tests of WakeLockTracker: an accepted event starts LoggingConstants.STATS_SERVICE
 * with that event as an extra, and an empty key or an unlisted event type starts nothing.
 */
package com.google.android.gms.common.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WakeLockTrackerTest {

    @BeforeClass
    public static void trackingOn() {
        // Set once before any test, because the tracker caches its level on the first
        // registerEvent and ignores later changes.
        System.setProperty("gms:common:stats:wakeLocks:level", "1");
    }

    @Test
    public void anAcquireEventStartsTheLoggingServiceWithTheEvent() {
        Application app = RuntimeEnvironment.getApplication();
        // The full overload, so the 5000 ms timeout can be checked in the event.
        WakeLockTracker.getInstance().registerEvent(app, "lock-key", 7, "lock", null, 1, Collections.singletonList("pkg"), 5000L);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LoggingConstants.STATS_SERVICE, started.getComponent());
        WakeLockEvent event = started.getParcelableExtra("com.google.android.gms.common.stats.EXTRA_LOG_EVENT");
        assertEquals("lock-key", event.key);
        assertEquals(7, event.eventType);
        assertEquals(5000L, event.timeout);
    }

    @Test
    public void anEmptyKeyOrAnotherEventTypeSendsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // The empty key returns before the type check; type 9 is not among 7, 8, 10 and 11, and
        // both calls use the overload with timeout 0.
        WakeLockTracker.getInstance().registerEvent(app, "", 8, "lock", null, 1, null);
        WakeLockTracker.getInstance().registerEvent(app, "lock-key", 9, "lock", null, 1, null);

        assertNull(shadowOf(app).getNextStartedService());
    }
}
