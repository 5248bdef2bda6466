// Stand-in for Google Maps' Projection (Play services not available here): Web Mercator between
// LatLng and the map view's pixels for the camera at the time it was taken (256dp world at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double centerX, centerY, worldPx;
    private final int width, height;

    /**
     * Tilt and bearing play no part here, unlike the real projection, because the stub camera has
     * only a target and a zoom.
     */
    Projection(LatLng target, float zoom, int width, int height, float density) {
        centerX = x(target.longitude);
        centerY = y(target.latitude);
        worldPx = 256 * density * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI))), x * 360 - 180);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((x(location.longitude) - centerX) * worldPx + width / 2.0),
                (int) Math.round((y(location.latitude) - centerY) * worldPx + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng(centerX + (point.x - width / 2.0) / worldPx, centerY + (point.y - height / 2.0) / worldPx);
    }
}
