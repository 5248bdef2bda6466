// Stand-in for Google Play services' FusedLocationProviderApi (not available here): the last fix
// and the updates of the device's enabled providers, through android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Enabled providers that produce fixes themselves (not the passive one). */
    static List<String> providers(GoogleApiClient client) {
        List<String> providers = new ArrayList<>(manager(client).getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        // Takes the newest last fix among enabled providers, passive included, or null if none has
        // one; the real API returns the fused provider's fix.
        for (String provider : manager(client).getProviders(true)) {
            Location location = manager(client).getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, platformListener);
        for (String provider : providers(client)) {
            manager(client).requestLocationUpdates(provider, request.interval, 0f, platformListener, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) manager(client).removeUpdates(platformListener);
    }
}
