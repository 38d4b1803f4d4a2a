package com.norbelix.mobile.lbs.manager;

import com.norbelix.mobile.lbs.location.QHLocationManager;

import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The location stack as a freshly started phone has it. The process-wide QHLocationManager outlives
 * a test (it is counted by makeInstance/destroy, and screens of other tests may leave it made), and
 * it keeps the Wi-Fi and phone services of the test that made it; it is let go here, so the next
 * makeInstance builds one on this test's application.
 */
final class FreshLocation {
    private FreshLocation() {
    }

    static void prepare() {
        QHLocationManager left = QHLocationManager.makeInstance(null);
        if (left != null) {
            int count = ReflectionHelpers.getField(left, "refCount");
            for (int i = 0; i < count; i++) {
                left.destroy();
            }
            // its receivers were on that test's application, and unregistering them there throws
            // before destroy lets the singleton go
            ReflectionHelpers.setStaticField(QHLocationManager.class, "instance", null);
        }
        // a phone that has been up a while: the emulated clock starts at 0, where the location
        // task would take GPS for active (no fix for gpsTimeOut since boot) and hold network fixes
        // back
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
    }
}
