// Stand-in for Google Maps' GoogleMap (Play services not available here): keeps markers, listeners,
// camera and map type, and draws them on a plain view (no tiles). A tap on a marker goes
// to the marker-click listener (unless it consumes the click, the marker's info window opens above
// it), a tap on the open info window to the info-window listener, any other tap to the map-click
// listener with the tapped LatLng. Titled markers are listed in the view's content description.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final Map<Marker, MarkerOptions> shapes = new HashMap<Marker, MarkerOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private int markerCount;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private Surface surface;

    View createView(Context context) {
        surface = new Surface(context);
        redraw();
        return surface;
    }

    public Marker addMarker(MarkerOptions options) {
        // No position check here; the real addMarker throws IllegalArgumentException when the
        // options carry no position.
        Marker marker = new Marker("m" + markerCount++, options, markers, this::redraw);
        markers.add(marker);
        shapes.put(marker, options);
        redraw();
        return marker;
    }

    public void clear() {
        markers.clear();
        shapes.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            double x1 = Projection.x(update.bounds.southwest.longitude), x2 = Projection.x(update.bounds.northeast.longitude);
            double y1 = Projection.y(update.bounds.northeast.latitude), y2 = Projection.y(update.bounds.southwest.latitude);
            double world = 256 * density();
            target = Projection.latLng((x1 + x2) / 2, (y1 + y2) / 2);
            zoom = (float) (Math.log(Math.min(Math.max(1, update.width - 2 * update.padding) / ((x2 - x1) * world),
                    Math.max(1, update.height - 2 * update.padding) / ((y2 - y1) * world))) / Math.log(2));
        } else {
            target = update.target;
            zoom = update.zoom;
        }
        zoom = Math.max(2, Math.min(21, zoom));
        redraw();
        // Only moveCamera moves the camera and reaches this listener, since the stub has no pan or
        // zoom gestures, unlike the real map.
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(getCameraPosition());
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, surface == null ? 0 : surface.getWidth(),
                surface == null ? 0 : surface.getHeight(), density());
    }

    /**
     * Any int is stored, but only satellite changes the look here, while the real map also draws
     * terrain, hybrid and no-tiles types.
     */
    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Empty here; the real map draws a traffic layer.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    /**
     * Empty here; the real map draws 3D buildings.
     */
    public void setBuildingsEnabled(boolean enabled) {
    }

    /**
     * Empty here; the real map shows the device's location and needs location permission for it.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    private float density() {
        return surface == null ? 1 : surface.getResources().getDisplayMetrics().density;
    }

    private void redraw() {
        if (surface == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Marker m : markers) {
            if (m.getTitle() != null) {
                text.append(text.length() > 0 ? "\n" : "").append(m.getTitle())
                        .append(m.getSnippet() != null ? " (" + m.getSnippet() + ")" : "");
            }
        }
        surface.setContentDescription(text);
        surface.invalidate();
    }

    // Where a marker is drawn: its icon (a 20dp dot without one) placed by the anchor.
    private RectF bounds(Marker m, Projection projection) {
        MarkerOptions o = shapes.get(m);
        Point p = projection.toScreenLocation(m.getPosition());
        Drawable icon = o.getIcon() == null ? null : o.getIcon().toDrawable(surface.getResources());
        float w = icon == null || icon.getIntrinsicWidth() <= 0 ? 20 * density() : icon.getIntrinsicWidth();
        float h = icon == null || icon.getIntrinsicHeight() <= 0 ? 20 * density() : icon.getIntrinsicHeight();
        float left = p.x - o.getAnchorU() * w, top = p.y - o.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    // The info window: 200dp x 48dp, 4dp above the marker.
    private RectF infoWindow(RectF marker) {
        float d = density();
        return new RectF(marker.centerX() - 100 * d, marker.top - 52 * d, marker.centerX() + 100 * d, marker.top - 4 * d);
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        for (Marker m : new ArrayList<Marker>(markers)) {
            if (m.isInfoWindowShown() && infoWindow(bounds(m, projection)).contains(x, y)) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(m);
                }
                return;
            }
        }
        float slop = 8 * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            RectF r = bounds(m, projection);
            r.inset(-slop, -slop);
            if (r.contains(x, y)) {
                // An unconsumed click only opens the info window here; the real map also moves the
                // camera to the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    m.showInfoWindow();
                }
                return;
            }
        }
        for (Marker m : markers) {
            if (m.isInfoWindowShown()) {
                m.hideInfoWindow();
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    private final class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Surface(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF33502F : 0xFFEDE9DF);
            Projection projection = getProjection();
            float d = density();
            for (Marker m : markers) {
                MarkerOptions o = shapes.get(m);
                RectF r = bounds(m, projection);
                if (o.getIcon() != null) {
                    Drawable icon = o.getIcon().toDrawable(getResources());
                    icon.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                    icon.setAlpha((int) (255 * o.getAlpha()));
                    icon.draw(canvas);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
                }
                if (m.isInfoWindowShown()) {
                    RectF w = infoWindow(r);
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(w, paint);
                    paint.setTextSize(14 * d);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(m.getTitle(), w.left + 8 * d, w.top + 20 * d, paint);
                    if (m.getSnippet() != null) {
                        paint.setColor(Color.GRAY);
                        canvas.drawText(m.getSnippet(), w.left + 8 * d, w.top + 40 * d, paint);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
                tap(event.getX(), event.getY());
            }
            return true;
        }
    }
}
