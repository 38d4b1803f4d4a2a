package host;

import android.compat.Compatibility;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Robolectric's location manager, keeping GpsStatus listeners as the platform does for an app that
 * targets Android 11 or lower (this one targets 28; Robolectric refuses them from SDK 31), and
 * telling them the satellites the GPS sees (the runner's `gps`).
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> gpsListeners = new CopyOnWriteArraySet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }

    /** The GPS sees that many satellites, all used in its fix. */
    public void simulateSatellites(int count) {
        // GpsStatus stays readable for this app's target SDK, as on the platform
        if (Compatibility.isChangeEnabled(LocationManager.BLOCK_GPS_STATUS_USAGE)) {
            Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(),
                    Collections.singleton(LocationManager.BLOCK_GPS_STATUS_USAGE)));
        }
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int i = 1; i <= count; i++) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40, 45, i * 360f / count, true, true, true, false, 0, false, 0);
        }
        // where the platform keeps the last status for getGpsStatus
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.location.LocationManager$GpsStatusTransport"), "sGnssStatus", status.build());
        for (GpsStatus.Listener listener : gpsListeners) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
