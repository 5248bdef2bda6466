// Stand-in for Google Maps' Marker (Play services not available here): a marker on the stand-in
// GoogleMap, which made it and keeps it in its list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final Runnable redraw;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options, List<Marker> owner, Runnable redraw) {
        this.id = id;
        this.options = options;
        this.owner = owner;
        this.redraw = redraw;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }

    /** Shows this marker's info window (one at a time) if it has a title. */
    public void showInfoWindow() {
        for (Marker m : owner) {
            m.infoWindowShown = m == this && options.getTitle() != null;
        }
        redraw.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
