// Stand-in for android-maps-utils' geometry Point (maps-utils not available here): an x/y pair.
package com.google.maps.android.geometry;

/**
 * Immutable x/y pair.
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
