// Stand-in for Google Maps' map (com.google.android.gms.maps.GoogleMap): no map service here. It
// keeps markers, lines, camera, map type and listeners in memory, draws them plainly on its MapView
// and delivers taps, long presses and marker drags from that view to the listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<Marker, MarkerOptions>();
    private final Map<Polyline, PolylineOptions> polylines = new LinkedHashMap<Polyline, PolylineOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private Bitmap defaultMarkerIcon;

    GoogleMap(MapView view) {
        this.view = view;
    }

    private Context getContext() {
        return view.getContext();
    }

    private void refresh() {
        view.invalidate();
    }

    // ---- content ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.put(marker, options);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.put(polyline, options);
        refresh();
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        infoWindowView = null;
        refresh();
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(camera);
        // The zoom is clamped to fixed bounds, whereas Google Maps' limits depend on the place and
        // the map type.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        refresh();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Moves at once; the callback's onFinish follows on the main looper. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // onCancel is never called, since a later camera change cannot interrupt a
                    // move that is already done, unlike an animation in Google Maps.
                    callback.onFinish();
                }
            });
        }
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                getContext().getResources().getDisplayMetrics().density);
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        refresh();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * No permission check here, unlike Google Maps, which throws SecurityException when location
     * permission is missing; the stub only catches it in getMyLocation.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        refresh();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** With the my-location layer on: the newest last known fix of the device (LocationManager). */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        try {
            return FusedLocationProviderApi.lastKnownLocation(getContext());
        } catch (SecurityException e) {
            return null;
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    // ---- called by Marker and Polyline ----

    public void onMarkerChanged(Marker marker) {
        if (markers.containsKey(marker)) {
            refresh();
        }
    }

    public void onMarkerRemoved(Marker marker) {
        if (markers.remove(marker) != null) {
            if (marker == infoWindowMarker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
            refresh();
        }
    }

    public void onPolylineRemoved(Polyline polyline) {
        if (polylines.remove(polyline) != null) {
            refresh();
        }
    }

    /**
     * Builds the window as the real map does: the adapter's getInfoWindow, else its
     * getInfoContents, else title and snippet (no window without a title).
     */
    public void onShowInfoWindow(Marker marker) {
        if (!markers.containsKey(marker)) {
            return;
        }
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() != null) {
            window = defaultInfoContents(marker);
        }
        if (window == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(view.getWidth(), 1), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        window.measure(widthSpec, heightSpec);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        infoWindowMarker = marker;
        infoWindowView = window;
        refresh();
    }

    public void onHideInfoWindow(Marker marker) {
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindowView = null;
            refresh();
        }
    }

    public boolean isInfoWindowShownFor(Marker marker) {
        return marker == infoWindowMarker;
    }

    private View defaultInfoContents(Marker marker) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setTextColor(Color.BLACK);
        title.setText(marker.getTitle());
        layout.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(getContext());
            snippet.setTextColor(Color.DKGRAY);
            snippet.setText(marker.getSnippet());
            layout.addView(snippet);
        }
        return layout;
    }

    // ---- drawing and gestures, for MapView ----

    private Bitmap iconOf(MarkerOptions options) {
        if (options.getIcon() != null) {
            return options.getIcon().toBitmap(getContext().getResources());
        }
        if (defaultMarkerIcon == null) {
            float density = getContext().getResources().getDisplayMetrics().density;
            int w = Math.round(20 * density);
            int h = Math.round(30 * density);
            defaultMarkerIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultMarkerIcon);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            Path pin = new Path();
            pin.moveTo(w / 2f, h);
            pin.lineTo(0, w / 2f);
            pin.lineTo(w, w / 2f);
            pin.close();
            canvas.drawPath(pin, paint);
            canvas.drawCircle(w / 2f, w / 2f, w / 2f, paint);
        }
        return defaultMarkerIcon;
    }

    private RectF iconBounds(Projection projection, Marker marker, MarkerOptions options) {
        Bitmap icon = iconOf(options);
        PointF p = projection.toScreen(marker.getPosition());
        float left = p.x - icon.getWidth() * options.getAnchorU();
        float top = p.y - icon.getHeight() * options.getAnchorV();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    /** Where the info window is drawn: centred above the marker's icon. */
    private RectF infoWindowBounds(Projection projection) {
        RectF icon = iconBounds(projection, infoWindowMarker, markers.get(infoWindowMarker));
        // Centred on the marker's position, not the icon's middle: with an anchorU other than 0.5
        // this differs from Google Maps, whose default window anchor is the icon's top centre.
        float centre = projection.toScreen(infoWindowMarker.getPosition()).x;
        float left = centre - infoWindowView.getWidth() / 2f;
        return new RectF(left, icon.top - infoWindowView.getHeight(), left + infoWindowView.getWidth(), icon.top);
    }

    void draw(Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();
        float density = getContext().getResources().getDisplayMetrics().density;
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        switch (mapType) {
            case MAP_TYPE_SATELLITE:
            case MAP_TYPE_HYBRID:
                canvas.drawColor(Color.rgb(0x2F, 0x4F, 0x3F));
                break;
            case MAP_TYPE_TERRAIN:
                canvas.drawColor(Color.rgb(0xDD, 0xE5, 0xC5));
                break;
            case MAP_TYPE_NONE:
                canvas.drawColor(Color.rgb(0xF2, 0xF2, 0xF2));
                break;
            default:
                canvas.drawColor(Color.rgb(0xE9, 0xE5, 0xDC));
                break;
        }

        // Graticule: lines of latitude and longitude about a quarter of the view apart.
        if (mapType != MAP_TYPE_NONE && width > 0 && height > 0) {
            LatLng topLeft = projection.fromScreen(0, 0);
            LatLng bottomRight = projection.fromScreen(width, height);
            double span = Math.max(Math.abs(bottomRight.longitude - topLeft.longitude), 1e-6);
            double step = Math.pow(10, Math.floor(Math.log10(span / 4)));
            paint.setColor(mapType == MAP_TYPE_SATELLITE ? Color.rgb(0x4F, 0x6F, 0x5F) : Color.rgb(0xC8, 0xC2, 0xB4));
            paint.setStrokeWidth(density);
            for (double lng = Math.floor(topLeft.longitude / step) * step; lng <= bottomRight.longitude; lng += step) {
                float x = projection.toScreen(new LatLng(0, lng)).x;
                canvas.drawLine(x, 0, x, height, paint);
            }
            for (double lat = Math.floor(bottomRight.latitude / step) * step; lat <= topLeft.latitude; lat += step) {
                float y = projection.toScreen(new LatLng(lat, 0)).y;
                canvas.drawLine(0, y, width, y, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (PolylineOptions options : polylines.values()) {
            List<LatLng> points = options.getPoints();
            if (points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = projection.toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(options.getColor());
            paint.setStrokeWidth(options.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);

        Location myLocation = getMyLocation();
        // Only a dot is drawn: unlike Google Maps, there is no accuracy circle or bearing arrow.
        if (myLocation != null) {
            PointF p = projection.toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9 * density, paint);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
        }

        for (Map.Entry<Marker, MarkerOptions> entry : markers.entrySet()) {
            RectF bounds = iconBounds(projection, entry.getKey(), entry.getValue());
            canvas.drawBitmap(iconOf(entry.getValue()), bounds.left, bounds.top, null);
        }

        if (infoWindowMarker != null && infoWindowView != null) {
            RectF bounds = infoWindowBounds(projection);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(bounds, 4 * density, 4 * density, paint);
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            // The view is drawn anew at each redraw, unlike Google Maps, which renders the window
            // once as an image when it is shown.
            infoWindowView.draw(canvas);
            canvas.restore();
        }
    }

    /** The topmost marker whose icon holds the point, or null. */
    Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        Marker found = null;
        for (Map.Entry<Marker, MarkerOptions> entry : markers.entrySet()) {
            if (iconBounds(projection, entry.getKey(), entry.getValue()).contains(x, y)) {
                found = entry.getKey();
            }
        }
        return found;
    }

    boolean isDraggable(Marker marker) {
        MarkerOptions options = markers.get(marker);
        return options != null && options.isDraggable();
    }

    /** A tap: on the info window it is taken; on a marker it goes to the marker listener, which
     *  unless it consumes it opens the marker's window; elsewhere it closes the window and goes to
     *  the map click listener. */
    void tap(float x, float y) {
        // Google Maps would report this tap to an info-window click listener, which this stub
        // lacks.
        if (infoWindowMarker != null && infoWindowView != null && infoWindowBounds(getProjection()).contains(x, y)) {
            return;
        }
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                // Only the window opens: unlike Google Maps, whose default also moves the camera
                // to the marker.
                onShowInfoWindow(marker);
            }
            return;
        }
        if (infoWindowMarker != null) {
            onHideInfoWindow(infoWindowMarker);
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreen(x, y));
        }
    }

    /** A long press on a draggable marker starts its drag (returned); elsewhere on the map it goes
     *  to the long-click listener. */
    Marker longPress(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null && isDraggable(marker)) {
            if (markerDragListener != null) {
                markerDragListener.onMarkerDragStart(marker);
            }
            return marker;
        }
        if (marker == null && mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreen(x, y));
        }
        return null;
    }

    void drag(Marker marker, float x, float y) {
        marker.setPosition(getProjection().fromScreen(x, y));
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
        }
    }

    void endDrag(Marker marker) {
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    /** Moves the camera so the map follows a finger moved by (dx, dy) pixels. */
    void pan(float dx, float dy) {
        Projection projection = getProjection();
        LatLng target = projection.fromScreen(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy);
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        refresh();
    }
}
