/*
 * Covers location tracking. Granting permission on the home screen starts LocationService. Each
 * GPS fix it gets is kept as the latest location in LocationInfoManager and appended to the
 * latitude, longitude and time lists in preferences, which keep the ten newest. fix() builds fixes
 * spaced just over a minute apart in elapsed time.
 */
package jp.co.drasavik.community_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import jp.co.drasavik.community_app.android.activities.HomeActivity;
import jp.co.drasavik.community_app.android.models.data.LocationInfoManager;
import jp.co.drasavik.community_app.android.services.LocationService;

public class LocationTest extends AppTestBase {

    /**
     * Static, so elapsed time only moves forward, even across tests in one JVM.
     */
    private static long elapsed;

    /** One fix a minute apart from the last, as the service asks for. */
    private static Location fix(double lat, double lon) {
        // 61,000,000,000 ns is 61 s, just past a minute since the previous fix.
        elapsed += 61_000_000_000L;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(12f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(elapsed);
        return location;
    }

    /**
     * Drains the started-service queue until LocationService appears; intents read here are
     * consumed and no later check sees them.
     */
    private boolean locationServiceStarted() {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void grantedPermissionStartsServiceThatStoresFixes() {
        HomeActivity activity = startHome().get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 100 with a granted result, as the system delivers it after the permission
        // dialog.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(locationServiceStarted());
        waitFor(() -> !loading());

        // Robolectric only records a started service's intent, so the service is built and started
        // here to receive fixes.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(34.815, 134.685));
        shadowOf(locationManager).simulateLocation(fix(34.756, 134.841));
        idle(0);

        LocationInfoManager locationInfoManager = new LocationInfoManager(app);
        assertTrue(locationInfoManager.isValid());
        // The latest fix in millionths of a degree: 34.756 * 1,000,000 = 34,756,000.
        assertEquals(34756000, locationInfoManager.loadLocation().getLatE6());
        assertEquals(134841000, locationInfoManager.loadLocation().getLonE6());
        assertEquals("[34.815, 34.756]", prefs.getCurrentLocationLat().toString());
        assertEquals("[134.685, 134.841]", prefs.getCurrentLocationLon().toString());
        assertEquals(2, prefs.getAcquisitionTime().size());

        LocationService.stopServiceIfActive(app);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void locationListsKeepTheLastTenFixes() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 12; i++) {
            shadowOf(locationManager).simulateLocation(fix(34.0 + i, 134.0));
        }
        idle(0);
        assertEquals(10, prefs.getCurrentLocationLat().size());
        assertEquals("36.0", prefs.getCurrentLocationLat().get(0));
        assertEquals(10, prefs.getAcquisitionTime().size());
    }
}
