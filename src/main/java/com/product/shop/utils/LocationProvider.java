/*
 * Resolves the device's place in one of three ways. If an enabled provider has a last known fix,
 * the first such fix answers at once. If no provider is enabled, failure is answered at once.
 * Otherwise every enabled provider is asked for updates, and the first fix to arrive is reported.
 * Reporting reverse-geocodes the coordinates and passes locality as city and admin area as
 * province. The listener may therefore be called before requestLocation returns or later from a
 * location callback, and stop cancels a pending wait.
 */
package com.product.shop.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.product.shop.common.Global;

import java.util.List;
import java.util.Locale;

/** The device's city and province: its last known location, or its next fix, named by the geocoder. */
public class LocationProvider {
    public interface LocationResultListener {
        void onLocationResult(boolean success, String city, String province, double latitude, double longitude);
    }

    private final Context context;
    /**
     * Held so stop can unregister it. It stays null until a wait for updates begins.
     */
    private LocationListener locationListener;

    public LocationProvider(Context context) {
        this.context = context;
    }

    public void requestLocation(final LocationResultListener listener) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are listed, so a disabled GPS is neither asked for a fix nor
            // waited on.
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    report(location, listener);
                    return;
                }
            }
            if (providers.isEmpty()) {
                listener.onLocationResult(false, "", "", 0, 0);
                return;
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // removeUpdates drops this listener from every provider it was registered
                    // with, so normally only the first fix is reported.
                    manager.removeUpdates(this);
                    report(location, listener);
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
            };
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 0, 0, locationListener);
            }
        } catch (SecurityException e) {
            Global.errorLog(e);
            listener.onLocationResult(false, "", "", 0, 0);
        }
    }

    /** Stops waiting for a fix. */
    public void stop() {
        // Calling stop before any wait has begun does nothing, since the listener is still null.
        if (locationListener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    private void report(Location location, LocationResultListener listener) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        try {
            // Asks for at most one result. The geocoder may return null, an empty list, or throw,
            // and each of these ends in the failure call below.
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
            Address address = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
            // City and province must both be present. An address with only one of them counts as a
            // failure.
            if (address != null && address.getLocality() != null && address.getAdminArea() != null) {
                listener.onLocationResult(true, address.getLocality(), address.getAdminArea(), latitude, longitude);
                return;
            }
        } catch (Exception e) {
            Global.errorLog(e);
        }
        // Unlike the earlier failures, this one still carries the real coordinates.
        listener.onLocationResult(false, "", "", latitude, longitude);
    }
}
