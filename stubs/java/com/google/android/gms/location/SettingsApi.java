// Stand-in for Google Play services' SettingsApi (not available here): SUCCESS when the device
// has a location provider enabled, SETTINGS_CHANGE_UNAVAILABLE when it has none.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        // The request is ignored; the real check weighs its requests against the device settings.
        boolean usable = !FusedLocationProviderApi.providers(client).isEmpty();
        Status status = new Status(usable ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
        return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates()));
    }
}
