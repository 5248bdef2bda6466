/*
 * Stores point items in a tree of rectangular nodes, so that a box query visits only the nodes
 * whose area meets the box. add checks the root bounds and hands the item to insert, which routes
 * it down through split nodes to a leaf, appends it there and may call split. split creates four
 * children and feeds the leaf's items back through insert. search walks the same children, pruning
 * by intersection. A node has children or items but never both, and search depends on that.
 */
package com.google.maps.android.quadtree;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A quad tree which tracks items with a point geometry.
 * <p/>
 * This class is not thread safe.
 */
public class PointQuadTree<T extends PointQuadTree.Item> {
    // Bounds of this quad tree node.
    private final Bounds bounds;
    /**
     * Depth of the quad tree node. The root node is at depth 0.
     */
    private final int depth;

    // Child nodes are null until this node is split into 4 parts.
    private List<PointQuadTree<T>> children = null;
    // All items are stored at the deepest level.
    private List<T> items;

    /**
     * Creates a new quad tree with specified bounds.
     *
     * @param minX minimum x coordinate for quad tree
     * @param maxX maximum x coordinate for quad tree
     * @param minY minimum y coordinate for quad tree
     * @param maxY maximum y coordinate for quad tree
     */
    public PointQuadTree(double minX, double maxX, double minY, double maxY) {
        this(new Bounds(minX, maxX, minY, maxY));
    }

    public PointQuadTree(Bounds bounds) {
        this(bounds, 0);
    }

    /**
     * Used only by split, to build children one level deeper than their parent.
     */
    private PointQuadTree(double minX, double maxX, double minY, double maxY, int depth) {
        this(new Bounds(minX, maxX, minY, maxY), depth);
    }

    /**
     * Every node starts as an empty leaf, with children and items both null.
     */
    private PointQuadTree(Bounds bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    /**
     * Insert an item.
     */
    public void add(T item) {
        // Items whose point lies outside this node's bounds are dropped without any error.
        Point point = item.getPoint();
        if (bounds.contains(point.x, point.y)) {
            insert(point.x, point.y, item);
        }
    }

    private void insert(double x, double y, T item) {
        // A split node keeps no items of its own, and each item goes to the child whose quarter
        // matches. A point exactly on a dividing value goes to the higher side: x equal to
        // bounds.midX lands in child 1 or 3, and y equal to bounds.midY lands in child 2 or 3.
        if (this.children != null) {
            if (y < bounds.midY) {
                if (x < bounds.midX) {
                    children.get(0).insert(x, y, item);
                } else {
                    children.get(1).insert(x, y, item);
                }
            } else {
                if (x < bounds.midX) {
                    children.get(2).insert(x, y, item);
                } else {
                    children.get(3).insert(x, y, item);
                }
            }
            // Returning here keeps items null on a node that has children.
            return;
        }
        // A leaf allocates its list only on its first item, so nodes that never receive an item
        // hold no list and search passes over them.
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.add(item);
        // Split when a node holds more than 50 items, but stop at depth 40 so that many
        // items at the exact same point do not cause infinite subdivision.
        if (items.size() > 50 && depth < 40) {
            // Example: 51 items at one point make the size 51, so split runs. All 51 go to the
            // same child, which again holds 51 and splits, and so on until a leaf at depth 40
            // keeps them all. Split calls therefore nest about 40 deep.
            split();
        }
    }

    /**
     * Splits this node into 4 child nodes and moves its items into them.
     */
    private void split() {
        // Child order must match the routing above: 0 is low x and low y, 1 is high x and low y, 2
        // is low x and high y, 3 is high x and high y, divided at bounds.midX and bounds.midY.
        children = new ArrayList<PointQuadTree<T>>(4);
        // Each child gets depth + 1, and that is what caps the nesting of splits at 40 levels.
        children.add(new PointQuadTree<T>(bounds.minX, bounds.midX, bounds.minY, bounds.midY, depth + 1));
        children.add(new PointQuadTree<T>(bounds.midX, bounds.maxX, bounds.minY, bounds.midY, depth + 1));
        children.add(new PointQuadTree<T>(bounds.minX, bounds.midX, bounds.midY, bounds.maxY, depth + 1));
        children.add(new PointQuadTree<T>(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY, depth + 1));

        // children is set before the items are reinserted, so each item is routed into a child rather
        // than back into this node. A child that receives more than 50 items may split again one
        // level deeper.
        List<T> items = this.items;
        // Clearing the field keeps items null once the node has children; the local copy is what
        // the loop reinserts.
        this.items = null;
        for (T item : items) {
            // This calls insert, not add, so items skip the bounds check and go straight to
            // routing into the new children.
            insert(item.getPoint().x, item.getPoint().y, item);
        }
    }

    /**
     * Find all items within a bounding box.
     *
     * @param searchBounds bounding box to search for items.
     * @return collection of matching items.
     */
    public Collection<T> search(Bounds searchBounds) {
        // A new list is made for each call, so results never mix between searches.
        final List<T> results = new ArrayList<T>();
        // The recursion fills the one list passed down, so every level appends to it instead of
        // making its own.
        search(searchBounds, results);
        return results;
    }

    /**
     * Find all items within a bounding box.
     *
     * @param searchBounds bounding box to search for items.
     * @param results      collection of matching items.
     */
    private void search(Bounds searchBounds, Collection<T> results) {
        // Every descendant lies inside this node's rectangle, so returning here prunes the whole
        // subtree.
        if (!bounds.intersects(searchBounds)) {
            // This quad tree node does not intersect the search bounds.
            return;
        }

        // Children are checked before items because a split node has items set to null.
        if (children != null) {
            // This quad tree node has children. Recurse into those child nodes.
            for (PointQuadTree<T> child : children) {
                child.search(searchBounds, results);
            }
        } else if (items != null) {
            // This quad tree node doesn't have children. Return items matching the search bounds.
            if (searchBounds.contains(bounds)) {
                // The quad tree node falls completely within the search bounds.
                // Add all items in the quad tree node without checking that they fall within the bounds.
                results.addAll(items);
            } else {
                // Only a leaf that is partly covered by the search bounds tests each item's point.
                for (T item : items) {
                    // Example: a leaf spans 0 to 50 on both axes and the box spans 0 to 40. The
                    // leaf is only partly covered, so an item at (45, 10) is tested here and left
                    // out.
                    if (searchBounds.contains(item.getPoint())) {
                        results.add(item);
                    }
                }
            }
        }
    }

    /**
     * Represents a point which can be inserted into the QuadTree.
     */
    public interface Item {
        /**
         * The point is read again when a node splits, so it must not change after insertion or the
         * item can end up in the wrong child.
         */
        Point getPoint();
    }
}
