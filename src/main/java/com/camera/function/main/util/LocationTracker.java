package com.camera.function.main.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

// Location source of the location tags: the last position and its address for each saved photo
public final class LocationTracker implements LocationListener {
    private static LocationTracker instance;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    public Location location;

    private LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationTracker getInstance(Context context) {
        // a new application (a new process) gets a new instance bound to it
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationTracker(context.getApplicationContext());
        }
        return instance;
    }

    // follows every provider the device has; without the location permission nothing is followed
    public void start() {
        for (String provider : PROVIDERS) {
            try {
                this.locationManager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        this.locationManager.removeUpdates(this);
    }

    // takes the newest last known position when it is newer than the one we have
    public void refresh() {
        for (String provider : PROVIDERS) {
            try {
                Location last = this.locationManager.getLastKnownLocation(provider);
                if (last != null && (this.location == null || last.getTime() > this.location.getTime())) {
                    this.location = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    // the address lines of the current location, or its coordinates when the geocoder knows none
    public String getAddress() {
        try {
            List<Address> addresses = new Geocoder(this.context, Locale.getDefault())
                    .getFromLocation(this.location.getLatitude(), this.location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        text.append(", ");
                    }
                    text.append(address.getAddressLine(i));
                }
                return text.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.format(Locale.US, "%.6f, %.6f", this.location.getLatitude(), this.location.getLongitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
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
