/*
 * Lets the user build or edit a route as an ordered list of waypoints on a map. A long press adds
 * a numbered pin and extends the route line, and pins can be dragged to new positions. Each pin's
 * info window offers delete, edit (degrees, minutes and seconds entry) and close, and both delete
 * and edit rebuild the whole route through redrawRoute. An existing route arrives as the "points"
 * extra and is parsed by RouteLoadTask after the map is ready. The lists waypoints, markers and
 * polylines are kept in step by index, pointNumber labels the next pin, and confirming copies the
 * waypoints into RouteSaveDialog.points before finishing.
 */
package com.mivavio.fishinmobile;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.fishinmobile.dialogs.RouteSaveDialog;
import com.mivavio.fishinmobile.utils.AppUsagePingingSystem;
import com.mivavio.fishinmobile.utils.CurrentLocation;
import com.mivavio.fishinmobile.utils.MapWrapperLayout;
import com.mivavio.fishinmobile.utils.NetworkConnection;
import com.mivavio.fishinmobile.utils.OnInfoWindowElemTouchListener;
import com.mivavio.fishinmobile.utils.map.CheckLatitudeDegree;
import com.mivavio.fishinmobile.utils.map.CheckLatitudeMinutes;
import com.mivavio.fishinmobile.utils.map.CheckLatitudeSeconds;
import com.mivavio.fishinmobile.utils.map.CheckLongitudeDegree;
import com.mivavio.fishinmobile.utils.map.CheckLongitudeMinutes;
import com.mivavio.fishinmobile.utils.map.CheckLongitudeSeconds;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the map's long-click and marker-drag listener; both are registered on the map inside
 * onMapReady, so neither callback can fire before map is set.
 */
public class RoutesActivity extends BaseActivity implements
        GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener {

    /**
     * Pixel size of the number drawn on each pin, computed in onCreate from 14 dp so labels look
     * the same size on every screen density.
     */
    int labelTextSize;
    /**
     * Null until the map fragment's onMapReady callback runs; every listener that touches the map
     * is installed from inside that callback.
     */
    private GoogleMap map;
    /**
     * Filled from CurrentLocation in onCreate and combined into currentLatLng, the camera target
     * when there is no route or only one loaded point.
     */
    private Double currentLat, currentLon;
    private LatLng currentLatLng;
    /**
     * False until the my-location button is first tapped: the first tap zooms to level 14 and sets
     * this, every later tap zooms to 20.
     */
    private boolean zoomedIn = false;

    /**
     * Ordered route positions; entry i belongs to markers.get(i) and to pin label "Point i+1".
     * redrawRoute swaps this list for a new one.
     */
    private ArrayList<LatLng> waypoints = new ArrayList<LatLng>();
    /**
     * Markers in route order, matched by index against waypoints when dragging starts.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Each added point after the first adds a new line through all points so far, so with n
     * waypoints this normally holds n-1 overlapping lines.
     */
    private ArrayList<Polyline> polylines = new ArrayList<Polyline>();
    /**
     * Points parsed from pointsString on the background thread, drawn later on the UI thread in
     * RouteLoadTask.onPostExecute; cleared in onCreate.
     */
    private ArrayList<LatLng> loadedPoints = new ArrayList<LatLng>();

    /**
     * Number of parsed points, written at the end of the background parse.
     */
    private int loadedCount;
    /**
     * Remembers the map type chosen in the layers dialog so the next dialog opens with the
     * matching box ticked.
     */
    private boolean satelliteEnabled = false;

    // Buttons and Views
    private ImageButton layersButton, myLocationButton;
    private Button confirmButton, cancelButton;
    private EditText searchField;
    private CheckBox satelliteCheckBox;
    private TextView titleView;

    /**
     * Route passed in through the "points" extra: pairs "lat,lon" separated by '#', for example
     * "10.5,-3.2#11.0,-3.1"; null or empty means a new route.
     */
    private String pointsString;

    /**
     * Held as fields so the dialog's own button listeners can check isShowing and dismiss them.
     */
    private Dialog editDialog, deleteDialog;
    // Info window views
    private String selectedTitle;
    /**
     * A single inflated view reused for every marker's info window; showMarkerInfo refills it each
     * time a window opens.
     */
    private ViewGroup infoWindowView;
    private TextView titleText, coordinatesText;
    private ImageView deleteIcon, editIcon, closeButton;
    // Popup Listeners and Wrappers
    MapWrapperLayout mapWrapper;
    /**
     * One touch listener per info window icon; each is told which marker it acts on through
     * setMarker in showMarkerInfo.
     */
    private OnInfoWindowElemTouchListener deleteListener, editListener, closeListener;

    @Override
    public int getMenuId() {
        return 1;
    }

    /**
     * onCreate sets its own layout with setContentView(R.layout.map_2).
     */
    @Override
    public int getLayoutXML() {
        return -1;
    }

    /**
     * cancel and dismiss do nothing here.
     */
    public void cancel() {
    }

    public void dismiss() {
    }

    // Values for the recalculation of the labels for the markers
    private int pointNumber = 1;

    /**
     * Needs the map, so it runs only from onMapReady. The wrapper is bound first, then the info
     * window is inflated so deleteIcon, editIcon and closeButton exist before listeners are
     * created on them, and finally the adapter that fills the shared view is installed.
     */
    private void setupInfoWindowListeners() {
        // Connect map with the layout setup, add listeners
        mapWrapper = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        // The second argument is 59 dp turned into pixels by getPixelsFromDp, so the value scales
        // with screen density.
        mapWrapper.init(map, getPixelsFromDp(this, 59));
        this.inflateInfoWindow();
        // Setup the onTouchListeners for the custom infoWindow
        this.deleteListener = new OnInfoWindowElemTouchListener(deleteIcon) {
            @Override
            protected void onClickConfirmed(View v, final Marker waypoint) {

                // A fresh dialog is built on every tap; the field keeps only the latest one for
                // the button listeners below.
                deleteDialog = new Dialog(RoutesActivity.this,
                        R.style.CustomDialog);
                deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                deleteDialog.setCancelable(true);
                deleteDialog.setContentView(R.layout.map_attention);

                TextView message = (TextView) deleteDialog
                        .findViewById(R.id.TXV_TEXT_RETURN);
                // selectedTitle was set by showMarkerInfo when the window opened, for example
                // "Point 3".
                message.setText("This action will permanently delete the waypoint '"
                        + selectedTitle + "'. Are you sure you want to delete this waypoint?");

                Button saveButton = (Button) deleteDialog
                        .findViewById(R.id.BTN_SAVE);
                Button cancelButton = (Button) deleteDialog
                        .findViewById(R.id.BTN_CANCEL);

                deleteDialog.show();

                saveButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only acts if the marker is still part of this route. LatLng compares by
                        // value, so the first waypoint at the marker's position is removed;
                        // redrawRoute then renumbers the rest, for example deleting Point 2 of 4
                        // leaves Points 1 to 3.
                        if (markers.contains(waypoint)) {
                            waypoints.remove(waypoint.getPosition());
                            redrawRoute(waypoints);
                        }
                        if (deleteDialog != null && deleteDialog.isShowing()) {
                            deleteDialog.dismiss();
                        }
                        // Closes the info window, since the marker it belonged to may no longer
                        // exist after the redraw.
                        waypoint.hideInfoWindow();
                    }
                });

                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (deleteDialog != null && deleteDialog.isShowing()) {
                            deleteDialog.dismiss();
                        }
                    }
                });
            }
        };
        deleteIcon.setOnTouchListener(deleteListener);

        // Opens a form prefilled with the marker's position in degrees, minutes and seconds and,
        // on save, moves that waypoint and redraws the route.
        this.editListener = new OnInfoWindowElemTouchListener(editIcon) {
            @Override
            protected void onClickConfirmed(View v, final Marker waypoint) {

                editDialog = new Dialog(
                        RoutesActivity.this,
                        R.style.CustomDialog);
                editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                editDialog.setCancelable(true);
                editDialog.setContentView(R.layout.waypoint_edit);

                // The width has to be set after setContentView, otherwise the dialog's own wrap
                // width applies.
                editDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);

                LinearLayout locationInfo = (LinearLayout) editDialog.findViewById(R.id.LNL_LOCATION_INFO);
                locationInfo.setVisibility(View.GONE);

                TextView title = (TextView) editDialog.findViewById(R.id.TXV_TITLE);
                title.setText("Edit Route Waypoint");

                final EditText latDir = (EditText) editDialog.findViewById(R.id.EDT_LAT_DIR);
                final EditText latDeg = (EditText) editDialog.findViewById(R.id.EDT_LAT_DEGREE);
                final EditText latMin = (EditText) editDialog.findViewById(R.id.EDT_LAT_MIN);
                final EditText latSec = (EditText) editDialog.findViewById(R.id.EDT_LAT_SEC);

                final EditText longDir = (EditText) editDialog.findViewById(R.id.EDT_LONG_DIR);
                final EditText longDeg = (EditText) editDialog.findViewById(R.id.EDT_LONG_DEGREE);
                final EditText longMin = (EditText) editDialog.findViewById(R.id.EDT_LONG_MIN);
                final EditText longSec = (EditText) editDialog.findViewById(R.id.EDT_LONG_SEC);

                Button saveButton = (Button) editDialog.findViewById(R.id.BTN_SAVE);
                Button cancelButton = (Button) editDialog.findViewById(R.id.BTN_CANCEL);

                double latitude = waypoint.getPosition().latitude;
                double longitude = waypoint.getPosition().longitude;

                // Direction letters carry the sign so the numeric fields hold only absolute
                // values, for example latitude -33.5 becomes "S" and 33.5.
                if (latitude >= 0) {
                    latDir.setText("N");
                } else {
                    latDir.setText("S");
                    latitude = -latitude;
                }

                if (longitude >= 0) {
                    longDir.setText("E");
                } else {
                    longDir.setText("W");
                    longitude = -longitude;
                }

                // FORMAT_SECONDS gives "degrees:minutes:seconds" with a fractional seconds part,
                // for example 33.5 gives "33:30:0".
                String lat = Location.convert(latitude, Location.FORMAT_SECONDS);
                String lon = Location.convert(longitude, Location.FORMAT_SECONDS);

                // Pieces 0, 1 and 2 of the split go into the degree, minute and second fields in
                // that order.
                String[] latSplit = lat.split(":");
                for (int i = 0; i < latSplit.length; i++) {
                    if (i == 0) {
                        latDeg.setText(latSplit[i]);
                    } else if (i == 1) {
                        latMin.setText(latSplit[i]);
                    } else {
                        latSec.setText(latSplit[i]);
                    }
                }

                String[] lonSplit = lon.split(":");
                for (int i = 0; i < lonSplit.length; i++) {
                    if (i == 0) {
                        longDeg.setText(lonSplit[i]);
                    } else if (i == 1) {
                        longMin.setText(lonSplit[i]);
                    } else {
                        longSec.setText(lonSplit[i]);
                    }
                }

                // The validators are attached after the fields are prefilled, so the prefilled
                // text never passes through them.
                latDeg.addTextChangedListener(new CheckLatitudeDegree(latDeg));
                latMin.addTextChangedListener(new CheckLatitudeMinutes(latMin));
                latSec.addTextChangedListener(new CheckLatitudeSeconds(latSec));

                longDeg.addTextChangedListener(new CheckLongitudeDegree(longDeg));
                longMin.addTextChangedListener(new CheckLongitudeMinutes(longMin));
                longSec.addTextChangedListener(new CheckLongitudeSeconds(longSec));

                editDialog.show();

                saveButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Each part defaults to 0.0 and stays so when its field is empty or does
                        // not parse, so a blank seconds field counts as zero seconds.
                        double latDouble = 0.0;
                        double latMinDouble = 0.0;
                        double latSecDouble = 0.0;

                        double lonDouble = 0.0;
                        double lonMinDouble = 0.0;
                        double lonSecDouble = 0.0;

                        String latD = latDeg.getText().toString();
                        String latM = latMin.getText().toString();
                        String latS = latSec.getText().toString();
                        String lonD = longDeg.getText().toString();
                        String lonM = longMin.getText().toString();
                        String lonS = longSec.getText().toString();

                        if (latD.length() > 0) {
                            try {
                                latDouble = Double.parseDouble(latD);
                            } catch (NumberFormatException nfe) {

                            }
                        }
                        if (latM.length() > 0) {
                            try {
                                latMinDouble = Double.parseDouble(latM);
                            } catch (NumberFormatException nfe) {

                            }
                        }
                        if (latS.length() > 0) {
                            try {
                                latSecDouble = Double.parseDouble(latS);
                            } catch (NumberFormatException nfe) {

                            }
                        }
                        if (lonD.length() > 0) {
                            try {
                                lonDouble = Double.parseDouble(lonD);
                            } catch (NumberFormatException nfe) {

                            }
                        }
                        if (lonM.length() > 0) {
                            try {
                                lonMinDouble = Double.parseDouble(lonM);
                            } catch (NumberFormatException nfe) {

                            }
                        }
                        if (lonS.length() > 0) {
                            try {
                                lonSecDouble = Double.parseDouble(lonS);
                            } catch (NumberFormatException nfe) {

                            }
                        }

                        // Degrees, minutes and seconds to decimal degrees, for example 33, 30 and
                        // 36 give 33 + 0.5 + 0.01 = 33.51.
                        double finalLatDouble = latDouble + latMinDouble / 60 + latSecDouble / 3600;
                        double finalLonDouble = lonDouble + lonMinDouble / 60 + lonSecDouble / 3600;

                        String finalLatDir = latDir.getText().toString();
                        String finalLongDir = longDir.getText().toString();

                        // Direction letters compare ignoring case; any text other than S (or W
                        // below) leaves the value positive.
                        if (finalLatDir.equalsIgnoreCase("S")) {
                            finalLatDouble = -finalLatDouble;
                        }

                        if (finalLongDir.equalsIgnoreCase("W")) {
                            finalLonDouble = -finalLonDouble;
                        }

                        // LatLng clamps latitude to the range -90 to 90 and wraps longitude into
                        // -180 to 180, so an out-of-range entry still yields a valid point.
                        LatLng newLatLng = new LatLng(finalLatDouble, finalLonDouble);

                        // The marker whose info window is being edited
                        Marker marker = waypoint;

                        // Find the index of the marker
                        boolean found = false;

                        // Reuses the drag index field as the search result; it stays -1 when no
                        // waypoint equals the marker's position.
                        draggedIndex = -1;

                        for (int i = 0; i < waypoints.size(); i++) {
                            if (waypoints.get(i).equals(marker.getPosition())) {
                                found = true;
                                draggedIndex = i;
                                break;
                            }
                        }

                        // Replacing in place keeps the point's place in the route; redrawRoute
                        // then moves the pin and rebuilds the lines.
                        if (found && draggedIndex != -1) {
                            waypoints.remove(draggedIndex);
                            waypoints.add(draggedIndex, newLatLng);
                            redrawRoute(waypoints);
                        }

                        if (editDialog != null && editDialog.isShowing()) {
                            editDialog.dismiss();
                        }
                        waypoint.hideInfoWindow();
                    }
                });

                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (editDialog != null && editDialog.isShowing()) {
                            editDialog.dismiss();
                        }
                    }
                });
            }
        };

        editIcon.setOnTouchListener(editListener);

        // Only hides the window; the route is unchanged.
        this.closeListener = new OnInfoWindowElemTouchListener(closeButton) {

            @Override
            protected void onClickConfirmed(View view, final Marker marker) {
                marker.hideInfoWindow();
            }
        };
        closeButton.setOnTouchListener(closeListener);

        // We want to reuse the info window for all the markers,
        // so let's create only one class member instance
        this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(final Marker marker) {
                showMarkerInfo(marker);
                return infoWindowView;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });

    }

    /**
     * Fills the shared info view for one marker and points all three icon listeners and the
     * wrapper at it; it runs every time the map asks for that marker's window contents.
     */
    private void showMarkerInfo(final Marker marker) {
        selectedTitle = marker.getTitle();
        titleText.setText(marker.getTitle());

        double latdouble = marker.getPosition().latitude;
        double lngdouble = marker.getPosition().longitude;

        String latDir = "N";
        String longDir = "E";

        // Same sign handling as the edit dialog: the letter is chosen here and the number made
        // positive before conversion.
        if (latdouble < 0) {
            latdouble = -latdouble;
            latDir = "S";
        }

        if (lngdouble < 0) {
            lngdouble = -lngdouble;
            longDir = "W";
        }

        String lat = Location.convert(latdouble, Location.FORMAT_SECONDS);
        String lon = Location.convert(lngdouble, Location.FORMAT_SECONDS);

        ArrayList<String> latList = new ArrayList<String>();
        ArrayList<String> lonList = new ArrayList<String>();

        // Each list holds degrees, minutes and seconds as text, in that order.
        latList = splitLatOrLon(lat);
        lonList = splitLatOrLon(lon);

        String latCoords = null;
        String longCoords = null;

        // Builds text like "33° 30’ 36.5” ". Seconds are cut, not rounded, to two decimals:
        // "12.34567" has its dot at index 2, so substring(0, 5) gives "12.34"; "7.5" keeps all 3
        // characters through Math.min.
        for (int i = 0; i < latList.size(); i++) {
            if (i == 0) {
                latCoords = latList.get(i) + "\u00b0 ";
            } else if (i == 1) {
                latCoords = latCoords + latList.get(i) + "\u2019 ";
            } else {
                String perfectSecs = latList.get(i);

                int lastIndex = perfectSecs.lastIndexOf(".");
                if (lastIndex != -1) {
                    perfectSecs = perfectSecs.substring(0, Math.min(lastIndex + 3, perfectSecs.length()));
                    latCoords = latCoords + perfectSecs + "\u201d ";
                } else {
                    latCoords = latCoords + latList.get(i) + "\u201d ";
                }
            }
        }

        for (int i = 0; i < lonList.size(); i++) {
            if (i == 0) {
                longCoords = lonList.get(i) + "\u00b0 ";
            } else if (i == 1) {
                longCoords = longCoords + lonList.get(i) + "\u2019 ";
            } else {
                String perfectSecs = lonList.get(i);

                int lastIndex = perfectSecs.lastIndexOf(".");
                if (lastIndex != -1) {
                    perfectSecs = perfectSecs.substring(0, Math.min(lastIndex + 3, perfectSecs.length()));
                    longCoords = longCoords + perfectSecs + "\u201d ";
                } else {
                    longCoords = longCoords + lonList.get(i) + "\u201d ";
                }
            }
        }

        // Joins direction and value for both axes, for example "S 33° 30’ 36” E 18° 25’ 12” ".
        String finalText = latDir + " " + latCoords + " " + longDir + " " + longCoords;
        coordinatesText.setText(finalText);

        // Touches on the info window go through MapWrapperLayout rather than to the marker, so
        // each listener needs the current marker set here.
        deleteListener.setMarker(marker);
        editListener.setMarker(marker);
        closeListener.setMarker(marker);

        // We must call this to set the current marker and infoWindow
        // references to the MapWrapperLayout
        mapWrapper.setMarkerWithInfoWindow(marker, infoWindowView);
    }

    /**
     * Index of the marker being dragged, found by onMarkerDragStart and read by onMarkerDrag and
     * onMarkerDragEnd; the edit dialog's save also writes it while searching.
     */
    private int draggedIndex = -1;

    /**
     * Rebuilds the whole route from routePoints. pointNumber goes back to 1 so labels start again
     * at "Point 1", old markers and lines are removed and the lists emptied, then each point is
     * drawn with a numbered pin and a line through all points so far. Afterwards waypoints refers
     * to the newly built list.
     */
    private void redrawRoute(ArrayList<LatLng> routePoints) {

        // Set the GOOGLE MAPS routes
        pointNumber = 1;
        // Also clear the previous lines and markers

        clearMarkers();
        clearPolylines();

        markers.clear();
        polylines.clear();
        // Clears everything else on the map as well, including any open info window.
        map.clear();

        // Collects the points as they are redrawn; it becomes the new waypoints list at the end.
        ArrayList<LatLng> drawnPoints = new ArrayList<LatLng>();

        // Start by drawing the new markers at the other locations

        Bitmap origBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.drop_pin_ic);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(labelTextSize);
        paint.setTypeface(Typeface.create("", Typeface.BOLD));
        paint.setTextAlign(Align.CENTER);

        // One bitmap and canvas serve every pin; each pass paints the pin image over the previous
        // number before drawing the new number.
        final Bitmap bitmap = Bitmap.createBitmap(origBitmap.getWidth(),
                origBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        // Start drawing and adding the points back on the map

        Polyline line;
        LatLng newPosition;

        for (int i = 0; i < routePoints.size(); i++) {
            // prepare to draw on top of the present bitmap
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.drop_pin_ic), 0, 0, paint);
            // Draw the point number on the pin
            canvas.drawText("" + pointNumber, origBitmap.getWidth() / 2,
                    origBitmap.getHeight() / 2, paint);

            Marker marker = map.addMarker(new MarkerOptions()
                    .position(routePoints.get(i))
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .title("Point " + pointNumber).draggable(true));

            // The position is read back from the created marker and written into routePoints, so
            // the list passed in is updated in place.
            newPosition = marker.getPosition();

            routePoints.set(i, newPosition);
            markers.add(marker);

            drawnPoints.add(routePoints.get(i));

            // With two or more points a new line through all drawn points is added, for example
            // the third point adds a line through points 1, 2 and 3.
            if (drawnPoints.size() > 1) {
                line = map
                        .addPolyline(new PolylineOptions().addAll(drawnPoints)
                                .color(Color.parseColor("#FFC400")).width(4)
                                .geodesic(true));
                polylines.add(line);
            }
            pointNumber++;
        }

        // Replace the waypoints with the redrawn positions
        waypoints.clear();
        // waypoints now refers to drawnPoints; the old list, which was cleared just above, is
        // usually the routePoints argument itself.
        waypoints = drawnPoints;

        // The camera moves to the first point only when there are at least two, so a one-point
        // route keeps the current view.
        if (drawnPoints.size() > 1) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(waypoints.get(0)).zoom(15).bearing(90).tilt(0)
                    .build();
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }
    }

    /**
     * Geocodes the search text off the UI thread. doInBackground fills found, mlat and mlong, and
     * onPostExecute reads them on the UI thread to move the camera or report failure.
     */
    private class LocationSearchTask extends AsyncTask<String, Object, String> {

        boolean found = false;

        double mlat;
        double mlong;

        @Override
        protected String doInBackground(String... params) {

            String stringToGeocode = params[0];
            Geocoder coder = new Geocoder(RoutesActivity.this);
            List<Address> address;

            try {
                // Asks for at most one match; only the first address is used.
                address = coder.getFromLocationName(stringToGeocode, 1);
                // No match: a toast is posted to the UI thread, and found stays false, so
                // onPostExecute adds its own "not found" toast too.
                if (address == null || address.size() <= 0) {
                    RoutesActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(RoutesActivity.this,
                                    "Could not find location.",
                                    Toast.LENGTH_SHORT).show();

                        }
                    });

                } else {
                    Address location = address.get(0);
                    mlat = location.getLatitude();
                    mlong = location.getLongitude();
                    found = true;
                }
            } catch (IOException e) {
                RoutesActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(RoutesActivity.this,
                                "Internet connection error! Please try again.",
                                Toast.LENGTH_LONG).show();

                    }
                });
                e.printStackTrace();
            }
            // The result string is not used; the outcome travels in the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // On success the camera centres on the match at zoom 15 with the same bearing and tilt
            // as every other camera move in this class.
            if (found) {
                LatLng coords = new LatLng(mlat, mlong);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(coords).zoom(15).bearing(90).tilt(0).build();
                map.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
            } else {
                Toast.makeText(RoutesActivity.this, "Error, Location not Found",
                        Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Object... values) {

        }

    }

    /**
     * Turns pointsString into loadedPoints on a background thread, then, on the UI thread, draws
     * numbered pins and route lines and moves the camera. onPreExecute shows a spinner and empties
     * the marker and line lists first.
     */
    private class RouteLoadTask extends AsyncTask<String, Object, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {

            // A null or empty string leaves loadedPoints empty, so onPostExecute draws nothing and
            // centres on the current location.
            if (pointsString != null && !pointsString.equals("")
                    ) {

                // Each '#'-separated piece is one "lat,lon" pair, for example " 10.5 , -3.2 "
                // trims to 10.5 and -3.2.
                String[] pointsArray = pointsString.split("#");

                for (int i = 0; i < pointsArray.length; i++) {

                    String latLng = pointsArray[i].trim();

                    String[] finalLatLng = latLng.split(",");

                    // A part that fails to parse is reported and left at 0.0, so that point lands
                    // on the zero latitude or longitude line.
                    double lat = 0.0;
                    double lon = 0.0;
                    try {
                        lat = Double.parseDouble(finalLatLng[0].trim());
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    try {
                        lon = Double.parseDouble(finalLatLng[1].trim());
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }

                    LatLng finalPoint = new LatLng(lat, lon);
                    loadedPoints.add(finalPoint);
                }

                loadedCount = loadedPoints.size();

            }
            return null;
        }

        /**
         * Runs on the UI thread, so it can add map objects; pin numbering continues from
         * pointNumber, which is 1 on a fresh screen.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismiss the progress spinner
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Set the GOOGLE MAPS routes
            Bitmap origBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.drop_pin_ic);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setTextSize(labelTextSize);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Align.CENTER);

            final Bitmap bitmap = Bitmap.createBitmap(origBitmap.getWidth(),
                    origBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            // Same pin drawing as onMapLongClick, done for every loaded point in order.
            for (int i = 0; i < loadedPoints.size(); i++) {

                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.drop_pin_ic), 0, 0, paint);
                // Draw the point number on the pin
                canvas.drawText("" + pointNumber, origBitmap.getWidth() / 2,
                        origBitmap.getHeight() / 2, paint);

                Marker marker = map.addMarker(new MarkerOptions()
                        .position(loadedPoints.get(i))
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .title("Point " + pointNumber).draggable(true));

                markers.add(marker);

                // Appends to waypoints, so lines and later edits use the loaded points in the
                // order they appeared in the string.
                waypoints.add(loadedPoints.get(i));

                if (waypoints.size() > 1) {
                    Polyline line = map.addPolyline(new PolylineOptions()
                            .addAll(waypoints).color(Color.parseColor("#FFC400")).width(4)
                            .geodesic(true));

                    polylines.add(line);
                }
                pointNumber++;
            }

            CameraPosition cameraPosition;

            // With two or more points the view centres on the first; otherwise on the device
            // location read in onCreate.
            if (waypoints.size() > 1) {
                cameraPosition = new CameraPosition.Builder()
                        .target(waypoints.get(0)).zoom(15).bearing(90).tilt(0)
                        .build();
            } else {
                cameraPosition = new CameraPosition.Builder()
                        .target(currentLatLng).zoom(15).bearing(90).tilt(0)
                        .build();
            }

            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the background parse starts, and dismissed at the
            // start of onPostExecute.
            progressDialog = ProgressDialog.show(RoutesActivity.this, "",
                    "Loading...");
            // Only the lists are emptied here; no map objects are removed.
            polylines.clear();
            markers.clear();

        }

        @Override
        protected void onProgressUpdate(Object... values) {

        }

    }

    /**
     * Converts dp to pixels with the screen density, adding 0.5 before truncating to round to
     * nearest: 59 dp at density 1.5 gives 88.5 + 0.5 = 89.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Removes each marker from the map but leaves the list itself; redrawRoute clears the list
     * right after.
     */
    private void clearMarkers() {
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
    }

    /**
     * Same as clearMarkers, for route lines.
     */
    private void clearPolylines() {
        for (int i = 0; i < polylines.size(); i++) {
            polylines.get(i).remove();
        }
    }

    /**
     * Inflated once with no parent because the map, not a view tree, displays it; must run before
     * the icon listeners are built.
     */
    private void inflateInfoWindow() {
        // Setting up the infoWindow with current's marker info
        this.infoWindowView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.waypoint_popup, null);
        this.titleText = ((TextView) infoWindowView
                .findViewById(R.id.waypointNameText));
        this.coordinatesText = ((TextView) infoWindowView
                .findViewById(R.id.waypointText));
        this.deleteIcon = ((ImageView) infoWindowView
                .findViewById(R.id.deleteWayPoint));
        this.editIcon = ((ImageView) infoWindowView
                .findViewById(R.id.EditWayPoint));
        this.closeButton = ((ImageView) infoWindowView
                .findViewById(R.id.BTN_CLOSE));
    }

    /**
     * Title removal has to come before content is set, hence before setContentView. The route
     * extra and label size are read up front, and all map setup waits for getMapAsync's callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_2);

        // Starts from empty route lists on every creation of the screen.
        waypoints.clear();
        loadedPoints.clear();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pointsString = extras.getString("points");
        }

        // 14 dp in pixels, for example 42 at density 3.0.
        labelTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14, getResources()
                        .getDisplayMetrics());
        titleView = (TextView) findViewById(R.id.pointsTitle);

        // Get a handle to the Map Fragment
        SupportMapFragment smf = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.MAP_VIEW);
        // Everything that needs the map (listeners, info window, loading or centring) is set up
        // inside this callback.
        smf.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setTiltGesturesEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setOnMarkerDragListener(RoutesActivity.this);
                setupInfoWindowListeners();

                // A supplied route switches the screen to edit mode and loads it; otherwise the
                // camera centres on the current location.
                if (pointsString != null && !pointsString.equals("")
                        ) {

                    titleView.setText("Edit Route - Set Points");
                    new RouteLoadTask().execute();

                } else {
                    titleView.setText("New Route - Set Points");
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(currentLatLng).zoom(15).bearing(90).tilt(0)
                            .build();

                    map.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                }

                confirmButton = (Button) findViewById(R.id.BTN_YES_ALERT);
                confirmButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Replaces the contents of the shared static list RouteSaveDialog.points
                        // with the current waypoints, then closes this screen.
                        RouteSaveDialog.points.clear();
                        RouteSaveDialog.points.addAll(waypoints);
                        finish();
                    }
                });

                cancelButton = (Button) findViewById(R.id.BTN_NO_ALERT);
                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Leaves RouteSaveDialog.points untouched.
                        finish();
                    }
                });

                layersButton = (ImageButton) findViewById(R.id.IMB_LAYERS);
                layersButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A new layers dialog is built each tap; the chosen type is applied only
                        // when its save button is pressed.
                        Builder builder = new AlertDialog.Builder(
                                RoutesActivity.this);
                        LayoutInflater inflater = getLayoutInflater();

                        builder.setView(inflater.inflate(R.layout.map_layers,
                                null));
                        final AlertDialog layersDialog = builder.create();
                        layersDialog.show();

                        Button saveLayerButton = (Button) layersDialog
                                .findViewById(R.id.BTN_SAVE_LOC_LAYER);
                        Button cancelLayerButton = (Button) layersDialog
                                .findViewById(R.id.BTN_CANCEL_LOC_LAYER);
                        satelliteCheckBox = (CheckBox) layersDialog
                                .findViewById(R.id.CHB_SATELLITE);
                        final CheckBox mapViewCheckBox = (CheckBox) layersDialog
                                .findViewById(R.id.CHB_MapView);

                        // Preselects the box matching the current map type.
                        if (satelliteEnabled) {
                            satelliteCheckBox.setChecked(true);
                        } else {
                            mapViewCheckBox.setChecked(true);
                        }

                        // The two boxes act as a pair: changing one forces the other to the
                        // opposite state. The nested setChecked calls set values already in place,
                        // so the callbacks stop after one round.
                        satelliteCheckBox
                                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView, boolean isOn) {
                                        if (!isOn) {
                                            mapViewCheckBox.setChecked(true);
                                            satelliteCheckBox.setChecked(false);
                                        } else {
                                            mapViewCheckBox.setChecked(false);
                                            satelliteCheckBox.setChecked(true);
                                        }
                                    }
                                });

                        // Mirror of the satellite box's listener.
                        mapViewCheckBox
                                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView, boolean isOn) {
                                        if (!isOn) {
                                            mapViewCheckBox.setChecked(false);
                                            satelliteCheckBox.setChecked(true);
                                        } else {
                                            satelliteCheckBox.setChecked(false);
                                            mapViewCheckBox.setChecked(true);
                                        }
                                    }
                                });

                        saveLayerButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Satellite wins if ticked; the map type and flag change only when
                                // the map exists.
                                if (satelliteCheckBox.isChecked()) {
                                    if (map != null) {
                                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                        satelliteEnabled = true;
                                    }
                                } else if (mapViewCheckBox.isChecked()) {
                                    if (map != null) {
                                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                        satelliteEnabled = false;
                                    }
                                }
                                if (layersDialog != null
                                        && layersDialog.isShowing()) {
                                    layersDialog.dismiss();
                                }
                            }
                        });

                        cancelLayerButton
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (layersDialog != null
                                                && layersDialog.isShowing()) {
                                            layersDialog.dismiss();
                                        }
                                    }
                                });
                    }
                });

                myLocationButton = (ImageButton) findViewById(R.id.IMB_MYLOCATION);
                myLocationButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // zoomTo changes only the zoom level, not the centre of the map.
                        if (zoomedIn) {
                            CameraUpdate zoom = CameraUpdateFactory.zoomTo(20);
                            map.animateCamera(zoom);
                        } else {
                            CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
                            map.animateCamera(zoom);
                            zoomedIn = true;
                        }
                    }
                });

                searchField = (EditText) findViewById(R.id.EDT_SEARCH);
                searchField.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        // Only the Enter key triggers a search; the network check runs first and
                        // an offline search shows a centred toast instead.
                        if (keyCode == KeyEvent.KEYCODE_ENTER
                                && searchField != null) {
                            // check if online!
                            boolean connected = NetworkConnection
                                    .checkInternetConnection(RoutesActivity.this);
                            if (connected) {
                                new LocationSearchTask().execute(searchField
                                        .getText().toString().trim());
                            } else {

                                Toast toast = Toast.makeText(
                                        RoutesActivity.this,
                                        getString(R.string.INTERNET_CONNECTION),
                                        Toast.LENGTH_LONG);

                                toast.setGravity(Gravity.CENTER, 5, 5);
                                toast.show();
                            }
                        }
                        // Returning false lets the text field handle the key as well.
                        return false;
                    }
                });

                // Registered last, after the other setup in this callback.
                map.setOnMapLongClickListener(RoutesActivity.this);
            }
        });

        currentLat = CurrentLocation.getCurrentLat();
        currentLon = CurrentLocation.getCurrentLon();

        // Built from the two Double values read just above, unboxed into LatLng's primitive
        // arguments.
        currentLatLng = new LatLng(currentLat, currentLon);

        // Execute the class AsyncTask for app statistic recording
        new AppUsagePingingSystem(this).execute("");

    }

    /**
     * Appends the pressed point to the route: draws a pin labelled with pointNumber, adds a line
     * through all points when there are at least two, then advances the counter.
     */
    @Override
    public void onMapLongClick(LatLng point) {

        Bitmap origBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.drop_pin_ic);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextSize(labelTextSize);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Align.CENTER);
        paint.setTextAlign(Align.CENTER);

        final Bitmap bitmap = Bitmap.createBitmap(origBitmap.getWidth(),
                origBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.drop_pin_ic), 0, 0, paint);
        // Draw the point number on the pin
        canvas.drawText("" + pointNumber, origBitmap.getWidth() / 2,
                origBitmap.getHeight() / 2, paint);

        Marker marker = map.addMarker(new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .title("Point " + pointNumber).draggable(true));

        markers.add(marker);

        waypoints.add(point);

        Polyline line;

        if (waypoints.size() > 1) {
            line = map.addPolyline(new PolylineOptions().addAll(waypoints)
                    .color(Color.parseColor("#FFC400")).width(4).geodesic(true));

            polylines.add(line);
        }
        pointNumber++;

    }

    /**
     * Called repeatedly while a pin moves. The waypoint at draggedIndex takes the live position,
     * every line is taken off the map, one list entry is dropped and one new line through all
     * points goes into that slot. With 3 points and index 2, the list keeps 2 entries while the
     * map shows one line.
     */
    @Override
    public void onMarkerDrag(Marker marker) {

        // Does nothing when onMarkerDragStart did not find the marker.
        if (draggedIndex != -1) {
            try {
                // Replace the previous position
                waypoints.remove(draggedIndex);

                waypoints.add(draggedIndex, marker.getPosition());

                for (int i = 0; i < polylines.size(); i++) {
                    polylines.get(i).remove();
                }

                if (draggedIndex != 0) {
                    polylines.remove(draggedIndex - 1);
                } else {
                    polylines.remove(0);
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            Polyline line;

            if (waypoints.size() > 1) {
                line = map.addPolyline(new PolylineOptions()
                        .addAll(waypoints).color(Color.parseColor("#FFC400")).width(4)
                        .geodesic(true));
                if (draggedIndex != 0) {
                    polylines.add(draggedIndex - 1, line);
                } else {
                    polylines.add(0, line);
                }
            }
        }

    }

    /**
     * Puts the dragged marker back at its index; waypoints was already kept current by
     * onMarkerDrag.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        markers.remove(draggedIndex);
        markers.add(draggedIndex, marker);
    }

    /**
     * Finds the dragged marker's place in the route by matching against markers, stores it in
     * draggedIndex and syncs that waypoint to the marker's starting position.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        // Find the index of the marker
        boolean found = false;
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).equals(marker)) {
                draggedIndex = i;
                found = true;
                break;
            }
        }
        if (found && draggedIndex != -1) {
            waypoints.remove(draggedIndex);
            waypoints.add(draggedIndex, marker.getPosition());

        }

    }

    /**
     * Splits a "degrees:minutes:seconds" string on ':' into a list; every branch adds the piece
     * unchanged, so "33:30:36.5" gives "33", "30", "36.5".
     */
    public ArrayList<String> splitLatOrLon(String data) {
        ArrayList<String> strings = new ArrayList<String>();
        String[] s = data.split(":");
        for (int i = 0; i < s.length; i++) {
            if (i == 0) {
                strings.add(s[i]);
            } else if (i == 1) {
                strings.add(s[i]);
            } else {
                strings.add(s[i]);
            }
        }
        return strings;
    }

}
