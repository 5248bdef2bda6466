/*
 * Runs MainActivity under Robolectric with the device placed in Prague and fills the webcam grid,
 * either with Around me or with a search. It then opens the map from the menu and checks its
 * markers, the location pin, clusters and info windows. grid() sets activity, and openMap() sets
 * view and map, so every helper that projects, taps or draws needs openMap to have run first.
 * Markers are read from the map view's content description, one line per marker, and drawn icons
 * are recorded by the Icons shadow when the view is drawn onto a bare Canvas. The last test checks
 * PointQuadTree search directly.
 */
package cz.drasatia.webkamery.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.quadtree.PointQuadTree;
import com.google.maps.android.geometry.Bounds;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.activity.NavigationTest;
import cz.drasatia.webkamery.adapter.WebcamAdapter;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.data.WebcamSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBitmapDrawable;
import org.robolectric.shadows.ShadowToast;

/** The grid's Map item: fragment.MapFragment on the maps and clustering stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MapFragmentTest.Icons.class)
public class MapFragmentTest {
    private MainActivity activity;
    private View view;
    /**
     * Set from the getMapAsync callback in openMap and null until that callback has run.
     */
    private GoogleMap map;

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class, before any activity asks for webcams.
        TestDevice.startBackend();
    }

    /** MainActivity with the device in Prague: Around me, or the search for query; waits for the grid. */
    private List<Webcam> grid(String query) {
        TestDevice.grantLocationPermission();
        TestDevice.giveLocation(50.0755, 14.4378);
        // A null query gives a null intent, which NavigationTest.start takes as a plain launch, so
        // the grid shows Around me. Otherwise an ACTION_SEARCH intent aimed at MainActivity
        // carries the query under SearchManager.QUERY.
        Intent i = query == null ? null : new Intent(Intent.ACTION_SEARCH).setClass(TestDevice.app(), MainActivity.class)
                .putExtra(SearchManager.QUERY, query);
        activity = NavigationTest.start(i).get();
        // The grid counts as loaded once the progress bar is GONE, and this waits up to 8000 ms
        // for that.
        assertTrue(TestDevice.settle(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE, 8000));
        // Returns the list the grid's WebcamAdapter holds, so tests compare the map against
        // exactly what the grid shows.
        return ((WebcamAdapter) ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter()).getWebcams();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void openMap() {
        // Cleared so the settle below waits for this fragment's map and not for one left over from
        // an earlier openMap.
        map = null;
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_map));
        // Waits until the map fragment is in content_frame and its view has a non-empty content
        // description, which means its markers are listed.
        assertTrue(TestDevice.settle(() -> shown() instanceof MapFragment
                && shown().getView().getContentDescription().length() > 0, 3000));
        view = shown().getView();
        ((MapFragment) shown()).getMapAsync(m -> map = m);
        // The result is not asserted; if no map arrives, the first at() fails on a null map.
        TestDevice.settle(() -> map != null, 1000);
    }

    private Point at(LatLng p) {
        // Projects to view pixels with the map's current camera, so the result changes after any
        // zoom.
        return map.getProjection().toScreenLocation(p);
    }

    private void tap(int x, int y) {
        // A down and an up at the same point, both with time 0, form a click on the map view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Waits 300 ms so the map can handle the click before the next step.
        TestDevice.settle(null, 300);
    }

    /** Taps the webcam's marker (a 20dp dot above its point), then the info window above it. */
    private void openInfoWindow(Webcam w) {
        Point p = at(w.getLatLng());
        // At xhdpi, 20dp is 40 px, so 20 px above the point is the middle of the dot that sits on
        // top of it.
        tap(p.x, p.y - 20);
        // The second tap lands 96 px above the point, on the info window that opened above the
        // marker.
        tap(p.x, p.y - 96);
        assertTrue(TestDevice.settle(() -> shown() instanceof PhotoCarouselFragment, 2000));
        // The info window opens the photo carousel, titled with the webcam's name.
        assertEquals(w.name, activity.getSupportActionBar().getSubtitle());
    }

    /** Robolectric's BitmapDrawable (legacy graphics draw it at 0,0), noting its bounds: gray pin, cluster markers. */
    @Implements(BitmapDrawable.class)
    public static class Icons extends ShadowBitmapDrawable {
        /**
         * Static because Robolectric makes one shadow per drawable, and all of them must write to
         * the same lists, which icons() clears.
         */
        static final List<Rect> pins = new ArrayList<>(), clusters = new ArrayList<>();
        @RealObject
        private BitmapDrawable real;

        /**
         * Sorts each draw by resource id: icn_gray goes to pins, and every other bitmap goes to
         * clusters. The bounds are copied so that later changes to the drawable do not alter the
         * record.
         */
        @Implementation
        @Override
        protected void draw(Canvas canvas) {
            (getCreatedFromResId() == R.drawable.icn_gray ? pins : clusters).add(real.copyBounds());
            super.draw(canvas);
        }
    }

    private List<Rect> icons(boolean pins) {
        // Clearing the lists and then drawing the whole view once leaves only the icons of the
        // current frame.
        Icons.pins.clear();
        Icons.clusters.clear();
        view.draw(new Canvas());
        return pins ? Icons.pins : Icons.clusters;
    }

    private boolean pinAt(Point p) {
        // A pin counts only when the centre of its bounds equals p exactly, in whole pixels.
        return icons(true).stream().anyMatch(r -> r.centerX() == p.x && r.centerY() == p.y);
    }

    private List<String> markers() {
        // Each line is "name (category)", the same form marker() builds.
        return Arrays.asList(view.getContentDescription().toString().split("\n"));
    }

    private static String marker(Webcam w) {
        return w.name + " (" + w.category.name + ")";
    }

    @Test
    public void mapFromAroundMeGrid() {
        List<Webcam> cams = grid(null);
        // The backend returns 13 webcams around the Prague location.
        assertEquals(13, cams.size());
        openMap();
        List<String> lines = markers();
        assertTrue(lines.contains("Lysá hora (Hory)"));
        // Every marker line must belong to a grid webcam, so the map adds nothing of its own.
        // There can be fewer lines than webcams, since clustered webcams have no line.
        for (String line : lines) assertTrue(line, cams.stream().anyMatch(w -> line.equals(marker(w))));
        // The gray pin marks the device location given in grid().
        assertTrue(pinAt(at(new LatLng(50.0755, 14.4378))));
        // The starting values lie outside any view coordinate, so the first webcam sets both.
        int minX = 9999, maxX = -1;
        for (Webcam w : cams) {
            Point p = at(w.getLatLng());
            // Every webcam projects inside the view, so the first camera shows them all.
            assertTrue(w.name, p.x > 0 && p.x < view.getWidth() && p.y > 0 && p.y < view.getHeight());
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
        }
        // Their spread covers more than half the view's width, so the camera is zoomed to fit them
        // rather than left far out.
        assertTrue(maxX - minX > view.getWidth() / 2);
        // A cluster tap zooms one level in on the cluster; the closer webcams get their own markers.
        float zoom = map.getCameraPosition().zoom;
        // Needs at least one cluster at the starting zoom, and taps the first one drawn.
        Rect cluster = icons(false).get(0);
        tap(cluster.centerX(), cluster.centerY());
        // For example, a starting zoom of 11 must read as 12, within 0.001.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0.001);
        // The new camera target is exactly one webcam's position.
        assertTrue(cams.stream().anyMatch(w -> w.getLatLng().equals(map.getCameraPosition().target)));
        // More marker lines than before, because the cluster has split into single markers.
        assertTrue(markers().size() > lines.size());
        // Picks a webcam that has its own marker, lies inside the view horizontally, and sits more
        // than 200 px down, so the tap 96 px above it stays on screen.
        openInfoWindow(cams.stream().filter(w -> markers().contains(marker(w)) && at(w.getLatLng()).y > 200
                && at(w.getLatLng()).x > 0 && at(w.getLatLng()).x < view.getWidth()).findFirst().get());
    }

    @Test
    public void mapTapReloadsSameKindAroundTappedPoint() {
        List<Webcam> cams = grid("orloj");
        openMap();
        List<String> before = markers();
        // The search "orloj" gives two webcams, each with its own marker.
        assertEquals(2, before.size());
        Webcam brno = cams.stream().filter(w -> w.name.startsWith("Brno")).findFirst().get();
        Point t = at(brno.getLatLng());
        // Moves 40 px below Brno's point, which is off its marker and on bare map, where no pin is
        // yet.
        t.offset(0, 40);
        assertFalse(pinAt(t));
        tap(t.x, t.y);
        // The same search around the tapped point, drawn again: the same markers, the pin at the tap.
        assertTrue(TestDevice.settle(() -> pinAt(t), 3000));
        // The list must be equal, order included.
        assertEquals(before, markers());
        openInfoWindow(brno);
        // The carousel's arguments carry the selection under "carousel-data".
        WebcamSelection s = shown().getArguments().getParcelable("carousel-data");
        // Distances are now measured from the tapped point near Brno, so the selected webcam's
        // distance is small.
        assertTrue(s.getWebcams().get(s.getPosition()).distance < 30);
    }

    @Test
    public void mapModeIsKeptAndEmptyGridHasNoMap() {
        assertTrue(grid("zzzz").isEmpty());
        // With an empty grid the map item is refused: clickMenuItem returns false and a no_data
        // toast is shown.
        assertFalse(shadowOf(activity).clickMenuItem(R.id.action_map));
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        TestDevice.settle(null, 300);
        assertFalse(shown() instanceof MapFragment);

        grid(null);
        openMap();
        // The first toggle switches from the default to satellite, and the second switches back to
        // normal. Each value is saved as "map-mode" in the activity's private preferences, and
        // after back and a fresh openMap the map comes back in that type.
        for (int mode : new int[]{GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_NORMAL}) {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.action_map_mode_toggle));
            assertEquals(mode, map.getMapType());
            assertEquals(mode, activity.getPreferences(Context.MODE_PRIVATE).getInt("map-mode", 0));
            activity.onBackPressed();
            TestDevice.settle(null, 300);
            openMap();
            assertEquals(mode, map.getMapType());
        }
        // A map handed over after the fragment has left its activity.
        MapFragment gone = (MapFragment) shown();
        activity.onBackPressed();
        TestDevice.settle(null, 300);
        // Back has removed the fragment, so it has no activity.
        assertNull(gone.getActivity());
        // Passes as long as onMapReady on a detached fragment does not throw.
        gone.onMapReady(map);
    }

    @Test
    public void quadTreeFindsItemsAfterSplitting() {
        // The bounds are minX, maxX, minY, maxY, which is 0 to 100 on both axes.
        PointQuadTree<PointQuadTree.Item> tree = new PointQuadTree<>(0, 100, 0, 100);
        List<PointQuadTree.Item> all = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            // 400 points on a 20 by 20 grid spaced 5 apart, from 0 to 95 on each axis. That is
            // enough points to make the tree split.
            com.google.maps.android.geometry.Point p = new com.google.maps.android.geometry.Point(i % 20 * 5, i / 20 * 5);
            // Each lambda captures its own p; the tree receives the same object that is kept in
            // all.
            all.add(() -> p);
            tree.add(all.get(i));
        }
        // Each search result is compared with a brute-force filter. The last bounds, -1 to 101,
        // must return all 400 points.
        for (Bounds b : new Bounds[]{new Bounds(12, 48, 3, 77), new Bounds(50, 100, 0, 50), new Bounds(-1, 101, -1, 101)})
            assertEquals(all.stream().filter(n -> b.contains(n.getPoint())).count(), tree.search(b).size());
    }
}
