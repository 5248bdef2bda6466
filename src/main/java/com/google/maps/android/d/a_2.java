package com.google.maps.android.d;

import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A quad tree which tracks items with a point geometry.
 * <p/>
 * This class is not thread safe.
 */
public class a_2<T extends a_2.a_3> {
    // Bounds of this quad tree node.
    private final com.google.maps.android.geometry.Bounds a;
    /**
     * Depth of the quad tree node. The root node is at depth 0.
     */
    private final int b;

    // Child nodes are null until this node is split into 4 parts.
    private List<a_2<T>> d = null;
    // All items are stored at the deepest level.
    private List<T> c;

    /**
     * Creates a new quad tree with specified bounds.
     *
     * @param minX minimum x coordinate for quad tree
     * @param maxX maximum x coordinate for quad tree
     * @param minY minimum y coordinate for quad tree
     * @param maxY maximum y coordinate for quad tree
     */
    public a_2(double minX, double maxX, double minY, double maxY) {
        this(new com.google.maps.android.geometry.Bounds(minX, maxX, minY, maxY));
    }

    public a_2(com.google.maps.android.geometry.Bounds bounds) {
        this(bounds, 0);
    }

    private a_2(double minX, double maxX, double minY, double maxY, int depth) {
        this(new com.google.maps.android.geometry.Bounds(minX, maxX, minY, maxY), depth);
    }

    private a_2(com.google.maps.android.geometry.Bounds bounds, int depth) {
        this.a = bounds;
        this.b = depth;
    }

    /**
     * Insert an item.
     */
    public void a(T item) {
        // Items whose point fails the a.a test on this node's bounds are dropped without any
        // error.
        Point point = item.d();
        if (a.contains(point.x, point.y)) {
            a(point.x, point.y, item);
        }
    }

    private void a(double x, double y, T item) {
        // A split node keeps no items of its own, and each item goes to the child whose quarter
        // matches. A point exactly on a dividing value goes to the higher side: x equal to a.midX
        // lands in child 1 or 3, and y equal to a.midY lands in child 2 or 3.
        if (this.d != null) {
            if (y < a.midY) {
                if (x < a.midX) {
                    d.get(0).a(x, y, item);
                } else {
                    d.get(1).a(x, y, item);
                }
            } else {
                if (x < a.midX) {
                    d.get(2).a(x, y, item);
                } else {
                    d.get(3).a(x, y, item);
                }
            }
            return;
        }
        if (c == null) {
            c = new ArrayList<T>();
        }
        c.add(item);
        // Split when a node holds more than 50 items, but stop at depth 40 so that many
        // items at the exact same point do not cause infinite subdivision.
        if (c.size() > 50 && b < 40) {
            a();
        }
    }

    /**
     * Splits this node into 4 child nodes and moves its items into them.
     */
    private void a() {
        // Child order must match the routing above: 0 is low x and low y, 1 is high x and low y, 2
        // is low x and high y, 3 is high x and high y, divided at a.midX and a.midY.
        d = new ArrayList<a_2<T>>(4);
        d.add(new a_2<T>(a.minX, a.midX, a.minY, a.midY, b + 1));
        d.add(new a_2<T>(a.midX, a.maxX, a.minY, a.midY, b + 1));
        d.add(new a_2<T>(a.minX, a.midX, a.midY, a.maxY, b + 1));
        d.add(new a_2<T>(a.midX, a.maxX, a.midY, a.maxY, b + 1));

        // d is set before the items are reinserted, so each item is routed into a child rather
        // than back into this node. A child that receives more than 50 items may split again one
        // level deeper.
        List<T> items = this.c;
        this.c = null;
        for (T item : items) {
            a(item.d().x, item.d().y, item);
        }
    }

    /**
     * Find all items within a bounding box.
     *
     * @param searchBounds bounding box to search for items.
     * @return collection of matching items.
     */
    public Collection<T> a(com.google.maps.android.geometry.Bounds searchBounds) {
        // A new list is made for each call, so results never mix between searches.
        final List<T> results = new ArrayList<T>();
        a(searchBounds, results);
        return results;
    }

    /**
     * Find all items within a bounding box.
     *
     * @param searchBounds bounding box to search for items.
     * @param results      collection of matching items.
     */
    private void a(com.google.maps.android.geometry.Bounds searchBounds, Collection<T> results) {
        if (!a.intersects(searchBounds)) {
            // This quad tree node does not intersect the search bounds.
            return;
        }

        // Children are checked before c because a split node has c set to null.
        if (d != null) {
            // This quad tree node has children. Recurse into those child nodes.
            for (a_2<T> child : d) {
                child.a(searchBounds, results);
            }
        } else if (c != null) {
            // This quad tree node doesn't have children. Return items matching the search bounds.
            if (searchBounds.contains(a)) {
                // The quad tree node falls completely within the search bounds.
                // Add all items in the quad tree node without checking that they fall within the bounds.
                results.addAll(c);
            } else {
                // Only a leaf that is partly covered by the search bounds tests each item's point.
                for (T item : c) {
                    if (searchBounds.contains(item.d())) {
                        results.add(item);
                    }
                }
            }
        }
    }

    /**
     * Represents a point which can be inserted into the QuadTree.
     */
    public interface a_3 {
        /**
         * The point is read again when a node splits, so it must not change after insertion or the
         * item can end up in the wrong child.
         */
        Point d();
    }
}
