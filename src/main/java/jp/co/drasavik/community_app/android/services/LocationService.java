/*
 * A started service that, when started, registers itself as a LocationListener on each enabled
 * provider. For every fix it stores an entry through LocationInfoManager and writes the latest
 * latitude, longitude and time into Prefs. The static activeService lets other code stop it
 * without a binding, and onDestroy removes the listener.
 */
package jp.co.drasavik.community_app.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import jp.android.util.DateUtil;
import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.models.data.LocationInfo;
import jp.co.drasavik.community_app.android.models.data.LocationInfoManager;

/**
 * Takes location updates from GPS and the network while it runs. Each fix is stored for
 * BeaconService and added to the location lists in Prefs.
 */
public class LocationService extends Service implements LocationListener {

    private static final String TAG = "kakogawa_location_service";
    /**
     * With a minimum distance of 0, this interval alone paces updates, so with both providers on
     * about two fixes a minute can arrive.
     */
    private static final long MIN_TIME_MS = 60 * 1000;

    /**
     * Set on each start and cleared by stopServiceIfActive; it holds the running service so that a
     * static call can reach stopSelf.
     */
    public static Service activeService;

    private LocationManager locationManager;

    public static void stopServiceIfActive(Context context) {
        // If the service was never started or was already stopped, the call does nothing.
        if (activeService != null) {
            activeService.stopSelf();
            activeService = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With coarse location alone GPS is refused, and the network provider still serves.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // A disabled provider is skipped without retry. onProviderEnabled is empty, so
                // turning the provider on later does not register it until the next start.
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this);
                }
            } catch (SecurityException e) {
                Log.e(TAG, e.toString());
            }
        }
        activeService = this;
        // START_STICKY has the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        new LocationInfoManager(getApplicationContext()).storeLocation(
                new LocationInfo(location.getLatitude(), location.getLongitude(), location.getAccuracy()));
        Prefs prefs = new Prefs(getApplicationContext());
        // Coordinates and time are stored as strings. The time is Unix seconds from DateUtil, so a
        // reader can find the age of the fix by subtracting it from the current seconds.
        prefs.setCurrentLocationLat(String.valueOf(location.getLatitude()));
        prefs.setCurrentLocationLon(String.valueOf(location.getLongitude()));
        prefs.setAcquisitionTime(String.valueOf(DateUtil.getTimestamp()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            // locationManager is null when onDestroy runs before any onStartCommand, so the check
            // avoids a crash there.
            locationManager.removeUpdates(this);
        }
    }
}
