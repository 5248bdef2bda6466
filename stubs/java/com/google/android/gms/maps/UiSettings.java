// Stand-in for Google Maps' UiSettings (Play services not available here): keeps the flags; the
// stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, compass, myLocationButton, mapToolbar;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
