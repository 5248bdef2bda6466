// Stand-in for android-maps-utils' geometry Bounds (maps-utils not available here): an axis-aligned box.
package com.google.maps.android.geometry;

/**
 * Axis-aligned box whose tests count the edges as inside; the constructor takes both x bounds
 * before the y bounds.
 */
public class Bounds {
    public final double minX, minY, maxX, maxY, midX, midY;

    public Bounds(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        midX = (minX + maxX) / 2;
        midY = (minY + maxY) / 2;
    }

    public boolean contains(double x, double y) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    public boolean contains(Point point) {
        return contains(point.x, point.y);
    }

    public boolean contains(Bounds b) {
        return b.minX >= minX && b.maxX <= maxX && b.minY >= minY && b.maxY <= maxY;
    }

    public boolean intersects(Bounds b) {
        return minX <= b.maxX && b.minX <= maxX && minY <= b.maxY && b.minY <= maxY;
    }
}
