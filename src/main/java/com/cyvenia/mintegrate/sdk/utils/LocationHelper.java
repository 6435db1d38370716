/*
 * Wraps Android's LocationManager to register this object for updates from the network and GPS
 * providers, forwarding each fix to a LocationCallback. Callers start with requestUpdates and end
 * with stopUpdates, which unregisters both providers in one call. The latest non-null fix is kept
 * in a static field, so getLastLocation returns it across instances and after updates stop.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper implements LocationListener {

    private final static String TAG = "LocationUtil";
    private Context context;
    private LocationManager locationManager = null;
    private boolean gpsEnabled = false;
    private boolean locationAvailable = false;



    /**
     * Passed as the minimum distance in metres, so updates are not filtered by movement;
     * UPDATE_INTERVAL is the minimum time between updates in milliseconds.
     */
    private static final long MIN_INTERVAL = 0;
    private static final long UPDATE_INTERVAL = 2000;
    /**
     * Static, so every instance shares it; only non-null fixes replace it.
     */
    private static Location lastLocation;

    private LocationCallback listener;



    public LocationHelper(Context applicationContext, LocationCallback listener) {
        this.context = applicationContext;
        this.listener = listener;

        // Uses the application context's service; gpsEnabled is only a snapshot here, which
        // isGpsEnabled refreshes.
        this.locationManager = (LocationManager)context
                .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void updateLastLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    public void stopUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public void requestUpdates(boolean requestUpdateIfGpsIsNotEnabled) {
        try {
            // With GPS off and the flag set, the callback is told to wait DEFAULT_DELAY, and
            // registration then continues anyway.
            if (!this.isGpsEnabled() && requestUpdateIfGpsIsNotEnabled) {
                listener.onWaitRequired(DEFAULT_DELAY);
            }

            // request updates from the network provider first, then from GPS
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    UPDATE_INTERVAL, MIN_INTERVAL, LocationHelper.this);
            if (locationManager != null) {
                // Reports any cached network fix at once, and the GPS block below does the same.
                // The callback can therefore get two immediate fixes, with the GPS one last.
                updateLastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                if (getLastLocation() != null && listener != null) {
                    listener.onLocationReceived(lastLocation);
                }
            }

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    UPDATE_INTERVAL, MIN_INTERVAL, LocationHelper.this);
            if (locationManager != null) {
                updateLastLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                if (getLastLocation() != null && listener != null) {
                    listener.onLocationReceived(lastLocation);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when location permission is missing, is
            // printed and swallowed. A failure at the GPS step leaves the network registration
            // active.
            e.printStackTrace();
        }
    }

    public boolean isGpsEnabled() {
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        return gpsEnabled;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes are stored only while a listener is set.
        if (listener != null) {
            updateLastLocation(location);
            this.listener.onLocationReceived(location);
        }
    }

    /**
     * Provider changes are ignored; isGpsEnabled queries the provider directly instead.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public interface LocationCallback {
        void onWaitRequired(int duration);
        void onLocationReceived(Location location);
    }

    /**
     * Wait duration passed to onWaitRequired when GPS is off.
     */
    public static final int DEFAULT_DELAY = 1000;
}
