/*
 * Reads a position once, in the constructor, and never asks for updates, so a fresh fix needs a
 * new object. A position is read only when location permission is granted and the GPS or network
 * provider is on; otherwise latitude and longitude stay 0.0.
 */
package com.lorbelia.riva.Util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/** The device's last known position, from GPS or the network, when location is allowed and on. */
public class GPSTracker {
    private final Context context;
    private boolean canGetLocation = false;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        // Either fine or coarse permission alone is enough.
        boolean allowed = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = allowed && (gps || network);
        if (!canGetLocation) return;
        // GPS is tried first; the network provider is used when GPS is off or has no stored fix.
        Location location = gps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (location == null && network) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // With no stored fix on either provider, canGetLocation is still true while both
        // coordinates stay 0.0. A caller that checks only canGetLocation may therefore read 0.0,
        // 0.0.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
