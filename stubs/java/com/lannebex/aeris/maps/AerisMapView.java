// Stands in for the weather-maps SDK map view (com.lannebex.aeris.maps.AerisMapView): a plain
// renderer around the Google map stand-in. It keeps the layers it is given; for point and polygon
// layers it asks the weather server (<endpoint>/closest around the camera) and hands the reply to
// the layer's handler, then shows the markers, tracks and polygons the handler gives back. Map
// tiles are not fetched or drawn.
package com.lannebex.aeris.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lannebex.aeris.communication.AerisCallback;
import com.lannebex.aeris.communication.AerisCommunicationTask;
import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.maps.handlers.DroughtMonitorHandler;
import com.lannebex.aeris.maps.handlers.FireOutlookHandler;
import com.lannebex.aeris.maps.handlers.RecordsPointHandler;
import com.lannebex.aeris.maps.handlers.StormCellPointHandler;
import com.lannebex.aeris.maps.handlers.TropicalCycloneErrorConeHandler;
import com.lannebex.aeris.maps.interfaces.OnAerisMapLongClickListener;
import com.lannebex.aeris.maps.interfaces.OnAerisMarkerInfoWindowClickListener;
import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.maps.markers.AerisPolygon;
import com.lannebex.aeris.model.AerisResponse;
import com.lannebex.aeris.response.RecordsResponse;
import com.lannebex.aeris.response.StormCellResponse;
import com.lannebex.aeris.tiles.AerisAmp;
import com.lannebex.aeris.tiles.AerisOverlay;
import com.lannebex.aeris.tiles.AerisPointData;
import com.lannebex.aeris.tiles.AerisPolygonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AerisMapView extends FrameLayout {

    private final MapView googleMapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean useMapOptions;
    private AerisAmp amp;
    private AerisPointData pointData = AerisPointData.NONE;
    private AerisPolygonData polygonData = AerisPolygonData.NONE;
    private final List<AerisPolygon> polygons = new ArrayList<AerisPolygon>();
    private final List<AerisPolygon> markerPolygons = new ArrayList<AerisPolygon>();
    private final Map<Marker, AerisMarker> markers = new HashMap<Marker, AerisMarker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private OnAerisMapLongClickListener longClickListener;
    private OnAerisMarkerInfoWindowClickListener windowClickListener;

    public AerisMapView(Context context) {
        this(context, null);
    }

    public AerisMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        googleMapView = new MapView(context);
        addView(googleMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    // The Google map stand-in has no lifecycle of its own, so these only pass through.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        googleMapView.getMapAsync(callback);
    }

    /** Takes the Google map this view draws on and routes its long presses and marker taps. */
    public void init(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                if (longClickListener != null) {
                    longClickListener.onMapLongClick(point.latitude, point.longitude);
                }
            }
        });
        // The stand-in map has no info-window taps, so a tap on a data marker counts as one.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                AerisMarker aerisMarker = markers.get(marker);
                if (aerisMarker != null && windowClickListener != null) {
                    if (aerisMarker.getPointDataType() == AerisPointData.STORM_CELLS) {
                        windowClickListener.stormCellsWindowPressed(new StormCellResponse(aerisMarker.getJson()), aerisMarker);
                    } else if (aerisMarker.getPointDataType() == AerisPointData.RECORDS) {
                        windowClickListener.recordsWindowPressed(new RecordsResponse(aerisMarker.getJson()), aerisMarker);
                    }
                }
                return false;
            }
        });
    }

    public GoogleMap getMap() {
        return map;
    }

    public void setUseMapOptions(boolean useMapOptions) {
        this.useMapOptions = useMapOptions;
    }

    /** Keeps the map layers to show (tiles are not drawn by this stand-in). */
    public void addLayer(AerisAmp amp) {
        this.amp = amp;
    }

    /** Replaces the point layer: clears its markers and fetches the new layer's data. */
    public void addLayer(AerisPointData data) {
        pointData = data;
        displayMarkers(new ArrayList<AerisMarker>(), new ArrayList<AerisPolygon>());
        if (data == AerisPointData.STORM_CELLS) {
            requestLayer(data, data.getEndpoint(), new StormCellPointHandler(this));
        } else if (data == AerisPointData.RECORDS) {
            requestLayer(data, data.getEndpoint(), new RecordsPointHandler(this));
        }
    }

    /** Replaces the polygon layer: clears its polygons and fetches the new layer's data. */
    public void addLayer(AerisPolygonData data) {
        polygonData = data;
        removePolygonLayer();
        if (data == AerisPolygonData.TROPICAL_CYCLONE_ERROR_CONES) {
            requestLayer(data, data.getEndpoint(), new TropicalCycloneErrorConeHandler(this));
        } else if (data == AerisPolygonData.FIRE_OUTLOOK) {
            requestLayer(data, data.getEndpoint(), new FireOutlookHandler(this));
        } else if (data == AerisPolygonData.DROUGHT_MONITOR) {
            requestLayer(data, data.getEndpoint(), new DroughtMonitorHandler(this));
        }
    }

    /**
     * Asks for the layer around the camera once the current call is done (so a camera move made
     * right after addLayer counts). A reply for a layer that was replaced meanwhile is dropped.
     */
    private void requestLayer(final AerisOverlay layer, final EndpointType endpoint, final AerisCallback layerHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LatLng centre = map != null ? map.getCameraPosition().target : new LatLng(0, 0);
                String query = "p=" + centre.latitude + "," + centre.longitude + "&radius=500mi&limit=50";
                new AerisCommunicationTask(new AerisCallback() {
                    @Override
                    public void onResult(EndpointType endpointType, AerisResponse response) {
                        if (layer == pointData || layer == polygonData) {
                            layerHandler.onResult(endpointType, response);
                        }
                    }
                }, endpoint, "closest", query).execute();
            }
        });
    }

    public void moveToLocation(LatLng location, float zoom) {
        if (map != null && location != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(location).zoom(zoom).build()));
            invalidate();
        }
    }

    public void moveToLocation(Location location, float zoom) {
        if (location != null) {
            moveToLocation(new LatLng(location.getLatitude(), location.getLongitude()), zoom);
        }
    }

    public void setOnAerisMapLongClickListener(OnAerisMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void addWindowInfoAdapter(GoogleMap.InfoWindowAdapter adapter) {
        if (map != null) {
            map.setInfoWindowAdapter(adapter);
        }
    }

    public void setOnAerisWindowClickListener(OnAerisMarkerInfoWindowClickListener listener) {
        windowClickListener = listener;
    }

    public void displayPolygon(List<AerisPolygon> list) {
        polygons.addAll(list);
        invalidate();
    }

    public void removePolygonLayer() {
        polygons.clear();
        invalidate();
    }

    /** Replaces the point layer's markers (with their track lines) and cones. */
    public void displayMarkers(ArrayList<AerisMarker> list, List<AerisPolygon> cones) {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        markerPolygons.clear();
        markerPolygons.addAll(cones);
        if (map != null) {
            AerisMapsEngine engine = AerisMapsEngine.getInstance(getContext());
            for (AerisMarker aerisMarker : list) {
                Marker marker = map.addMarker(new MarkerOptions().position(aerisMarker.getLocation())
                        .title(aerisMarker.getTitle()).snippet(aerisMarker.getSnippet())
                        .icon(BitmapDescriptorFactory.fromResource(engine.getDrawableForMarker(aerisMarker.getMarkerType()))));
                markers.put(marker, aerisMarker);
                if (aerisMarker.getPointsPolyline() != null) {
                    polylines.add(map.addPolyline(new PolylineOptions().addAll(aerisMarker.getPointsPolyline().getPoints())
                            .color(aerisMarker.getPointsPolyline().getColor()).width(4)));
                }
            }
        }
        invalidate();
    }

    /** Draws the kept polygons over the map. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (map == null) {
            return;
        }
        Projection projection = map.getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        List<AerisPolygon> all = new ArrayList<AerisPolygon>(polygons);
        all.addAll(markerPolygons);
        for (AerisPolygon polygon : all) {
            Path path = new Path();
            for (LatLng point : polygon.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
    }
}
