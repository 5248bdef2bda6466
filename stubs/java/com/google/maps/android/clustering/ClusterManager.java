// Stand-in for android-maps-utils' ClusterManager (maps-utils not available here): groups the items
// whose screen points lie within 48dp of each other at the current zoom (using the app's quad tree)
// and hands the groups to the renderer; as the map's camera and marker-click listener it reclusters
// on zoom changes and passes cluster marker clicks to the OnClusterClickListener.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    private final GoogleMap map;
    private final float density;
    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private float clusteredZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        density = context.getResources().getDisplayMetrics().density;
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    /**
     * Runs synchronously on the calling thread; the real ClusterManager clusters in a background
     * task and renders afterwards.
     */
    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        List<Node> nodes = new ArrayList<Node>();
        double minX = 0, maxX = 0, minY = 0, maxY = 0;
        Projection projection = map.getProjection();
        for (T item : items) {
            android.graphics.Point p = projection.toScreenLocation(item.getPosition());
            Node n = new Node(item, new Point(p.x, p.y));
            minX = nodes.isEmpty() ? p.x : Math.min(minX, p.x);
            maxX = nodes.isEmpty() ? p.x : Math.max(maxX, p.x);
            minY = nodes.isEmpty() ? p.y : Math.min(minY, p.y);
            maxY = nodes.isEmpty() ? p.y : Math.max(maxY, p.y);
            nodes.add(n);
        }
        PointQuadTree<Node> tree = new PointQuadTree<Node>(minX, maxX + 1, minY, maxY + 1);
        for (Node n : nodes) {
            tree.add(n);
        }
        // The real default distance is 100dp rather than 48dp.
        double r = 48 * density;
        Set<Node> done = new HashSet<Node>();
        Set<Group> groups = new LinkedHashSet<Group>();
        for (Node n : nodes) {
            if (done.contains(n)) {
                continue;
            }
            Group g = new Group(n.item.getPosition());
            for (Node near : tree.search(new Bounds(n.p.x - r, n.p.x + r, n.p.y - r, n.p.y + r))) {
                // An item already taken stays in the first group that took it; the real algorithm
                // moves it to whichever cluster center is nearer.
                if (done.add(near)) {
                    g.members.add(near.item);
                }
            }
            groups.add(g);
        }
        renderer.onClustersChanged(groups);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }

    private class Node implements PointQuadTree.Item {
        final T item;
        final Point p;

        Node(T item, Point p) {
            this.item = item;
            this.p = p;
        }

        @Override
        public Point getPoint() {
            return p;
        }
    }

    private class Group implements Cluster<T> {
        final LatLng position;
        final List<T> members = new ArrayList<T>();

        Group(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return members;
        }

        @Override
        public int getSize() {
            return members.size();
        }
    }
}
