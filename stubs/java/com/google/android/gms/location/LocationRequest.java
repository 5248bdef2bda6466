// Stand-in for Google Play services' LocationRequest (not available here): the stand-in asks the
// providers for updates at its interval.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 3600000L;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Ignored here, as are expiration and priority; the real request honours them.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
