// Stand-in for Google Play services' LocationSettingsRequest (not available here): the stand-in
// settings check only looks at the device's providers.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    public static final class Builder {
        /**
         * Ignored here; the real builder keeps the requests for the check.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
