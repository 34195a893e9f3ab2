/*
 * Google Maps info-window adapter. addGoogleMarker places a marker and records its
 * ObservationMarker in a map. getInfoContents then builds an icon-and-temperature view only for
 * markers found in that map, and the map draws its default window for any other marker.
 */
package com.mivavio.fishinmobile.aeris.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds observation markers and builds their info windows: weather icon and temperature. Other
 * markers keep the map's own window.
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Activity activity;
    /**
     * Keyed by the Marker that map.addMarker returned, so only markers added through
     * addGoogleMarker have an entry.
     */
    private final Map<Marker, ObservationMarker> observations = new HashMap<Marker, ObservationMarker>();

    public MarkerInfoWindowAdapter(Activity activity) {
        this.activity = activity;
    }

    public Marker addGoogleMarker(GoogleMap map, double latitude, double longitude, BitmapDescriptor icon,
                                  ObservationMarker observation) {
        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(icon));
        observations.put(marker, observation);
        return marker;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null here makes the map keep its default window frame and ask getInfoContents
        // for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        ObservationMarker observation = observations.get(marker);
        if (observation == null) {
            // Returning null here makes the map show its default contents for markers this adapter
            // did not add.
            return null;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(ObservationMarker.iconResource(activity, observation.getIcon()));
        // 32 dp in pixels, for example 64 px at density 2.0.
        int size = (int) (32 * activity.getResources().getDisplayMetrics().density);
        layout.addView(icon, size, size);
        TextView temp = new TextView(activity);
        temp.setTextColor(Color.BLACK);
        // Always Fahrenheit from the stored tempF. The unit preference is not read here.
        temp.setText(observation.getTempF() + "\u00B0F");
        layout.addView(temp);
        return layout;
    }
}
