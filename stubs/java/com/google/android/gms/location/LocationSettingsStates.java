// Stand-in for Google Play services' LocationSettingsStates (not available here): the app reads no state.
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
