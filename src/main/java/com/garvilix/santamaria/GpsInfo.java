/*
 * Tracks the device's position. The constructor calls getLocation at once, which registers this
 * object for updates from each enabled provider and keeps the first last-known fix it finds. After
 * that, onLocationChanged overwrites the shared location field with every fix delivered. The
 * getters read that field and give 0 while there is no fix. stopUsingGPS ends the registration
 * that getLocation made.
 */
package com.garvilix.santamaria;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.garvilix.santamaria.util.CustomLog;

/**
 * The device's position from LocationManager: the last known fix of the GPS or network provider,
 * kept up to date while in use.
 */
public class GpsInfo implements LocationListener {
    /**
     * Passed to requestLocationUpdates as the minimum interval, 60 * 1000 = 60000 ms, and the
     * minimum distance, 10 meters, between updates.
     */
    private static final long MIN_TIME_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_UPDATES = 10;

    private final Context context;
    private LocationManager locationManager;
    private Location location;
    private boolean isGetLocation = false;

    public GpsInfo(Context context) {
        this.context = context;
        getLocation();
    }

    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // GPS is tried first, so when both providers have a last-known fix, the GPS one is
            // kept.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
                Location last = locationManager.getLastKnownLocation(provider);
                // Fills only an empty field, so a fix already held, from an earlier provider or
                // from an update, is not replaced by a last-known one.
                if (last != null && location == null) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // Thrown without location permission; whatever fix was found before the throw,
            // possibly none, is kept.
            CustomLog.e("GpsInfo " + e.getMessage());
        }
        isGetLocation = location != null;
        return location;
    }

    public boolean isGetLocation() {
        return isGetLocation;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        isGetLocation = true;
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
}
