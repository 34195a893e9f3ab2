/*
 * Hosts an Aeris weather map inside a Google Map, lets the user long-press a point to see the
 * nearest observation as a marker, and reapplies saved map options. Map setup waits on two
 * asynchronous events: the Google map becoming ready in onMapReady, and the AMP layer task
 * finishing in LayersLoadedListener. Each event sets its own flag and checks the other, so
 * whichever arrives second calls setupMap. Location and storage permissions are checked first and,
 * if missing, requested with code 0 before getMapAsync is called. Lifecycle calls are forwarded to
 * the map view, and onResume re-adds layers from preferences that the options activity may have
 * changed.
 */
package com.mivavio.fishinmobile.core.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lannebex.aeris.communication.AerisCallback;
import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.communication.fields.Fields;
import com.lannebex.aeris.communication.fields.ObservationFields;
import com.lannebex.aeris.communication.loaders.ObservationsTask;
import com.lannebex.aeris.communication.loaders.ObservationsTaskCallback;
import com.lannebex.aeris.communication.parameter.ParameterBuilder;
import com.lannebex.aeris.communication.parameter.PlaceParameter;
import com.lannebex.aeris.location.LocationHelper;
import com.lannebex.aeris.maps.AerisMapContainerView;
import com.lannebex.aeris.maps.AerisMapOptions;
import com.lannebex.aeris.maps.AerisMapView;
import com.lannebex.aeris.maps.interfaces.OnAerisMapLongClickListener;
import com.lannebex.aeris.maps.interfaces.OnAerisMarkerInfoWindowClickListener;
import com.lannebex.aeris.maps.markers.AerisMarker;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.model.AerisPermissions;
import com.lannebex.aeris.model.AerisResponse;
import com.lannebex.aeris.model.Observation;
import com.lannebex.aeris.model.RelativeTo;
import com.lannebex.aeris.response.EarthquakesResponse;
import com.lannebex.aeris.response.FiresResponse;
import com.lannebex.aeris.response.ObservationResponse;
import com.lannebex.aeris.response.RecordsResponse;
import com.lannebex.aeris.response.StormCellResponse;
import com.lannebex.aeris.response.StormReportsResponse;
import com.lannebex.aeris.tiles.AerisAmp;
import com.lannebex.aeris.tiles.AerisAmpGetLayersTask;
import com.lannebex.aeris.tiles.AerisAmpLayer;
import com.lannebex.aeris.tiles.AerisAmpOnGetLayersTaskCompleted;
import com.lannebex.aeris.tiles.AerisPointData;
import com.lannebex.aeris.tiles.AerisPolygonData;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.core.data.SavedLocation;
import com.mivavio.fishinmobile.core.data.SavedLocationDatabase;
import com.mivavio.fishinmobile.aeris.fromdemo.MapOptionsLocalActivity;
import com.mivavio.fishinmobile.aeris.view.MarkerInfoWindowAdapter;
import com.mivavio.fishinmobile.aeris.view.ObservationMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class InteractiveMapsFragment extends Fragment implements OnAerisMapLongClickListener,
        AerisCallback,
        ObservationsTaskCallback,
        OnAerisMarkerInfoWindowClickListener,
        CurrentLocationListener,
        OnMapReadyCallback
{

    /**
     * Obtained from the container view in onCreateView; every lifecycle override below forwards to
     * it.
     */
    protected AerisMapView mapView;

    /**
     * Stays null until setupMap runs, and onResume uses that null check to skip reapplying
     * preferences before the map is set up.
     */
    private AerisMapOptions mapOptions = null;


    /**
     * Set by onMapReady; LayersLoadedListener reads it to decide whether it may call setupMap
     * itself.
     */
    private boolean mapReady = false;
    /**
     * Set by LayersLoadedListener once the AMP layer list has loaded; onMapReady reads it to
     * decide whether to call setupMap.
     */
    private boolean layersReady = false;


    /**
     * Created in onCreateView and handed to the layer task; setupMap later gives it to mapOptions.
     */
    private AerisAmp amp;
    /**
     * Optional starting position given through setLocation; when it is null, setupMap falls back
     * to the saved location and then to the device location.
     */
    private Location location;

    private LocationHelper locationHelper;

    /**
     * Holds the single observation marker, which is removed before a new one is added, so at most
     * one is on the map.
     */
    private Marker locationMarker;

    /**
     * Created in setupMap, so the observation callbacks that add markers through it depend on
     * setup having run.
     */
    private MarkerInfoWindowAdapter infoAdapter;


    /**
     * Loads or creates map preferences, adds the AMP, point and cyclone-cone layers, centres the
     * map at zoom 9, and registers the long-click and info-window listeners; it is called only
     * once both the map and the AMP layers are ready.
     */
    private void setupMap(Location location) {

        mapView.setUseMapOptions(true);
        setHasOptionsMenu(true);


        mapOptions = new AerisMapOptions();

        amp.getPermissibleLayers(false);

        mapOptions.setAerisAMP(amp);

        // When getMapPreferences returns false, defaults are chosen (no point or polygon data) and
        // saved, so later loads read them back.
        if (!mapOptions.getMapPreferences(getActivity())) {
            mapOptions.setDefaultAmpLayers();
            mapOptions.setPointData(AerisPointData.NONE);
            mapOptions.setPolygonData(AerisPolygonData.NONE);
            mapOptions.saveMapPreferences(getActivity());

        }

        GoogleMap map = mapView.getMap();
        map.setMapType(mapOptions.getMapType());
        // The AMP is read back from the options after preferences load; if it has no active
        // layers, the defaults are restored before it is added to the map.
        AerisAmp amp = mapOptions.getAerisAMP();
        if (amp.getActiveMapLayers().size() < 1) {
            amp.setDefaultLayers();
        }
        mapView.addLayer(amp);

        mapView.addLayer(mapOptions.getPointData());

        // This cone layer is always added here, whatever polygon data is stored in the
        // preferences; onResume adds mapOptions.getPolygonData() instead.
        mapView.addLayer(AerisPolygonData.TROPICAL_CYCLONE_ERROR_CONES);

        MarkerOptions markerOptions = new MarkerOptions();


        SavedLocationDatabase mDatabase = new SavedLocationDatabase(getActivity());
        SavedLocation mSavedLocation = mDatabase.getSavedLocation();

        // Position priority is the location argument, then the saved location, then the device
        // location from LocationHelper.
        if (location == null) {
            if (mSavedLocation != null) {
                mapView.moveToLocation(new LatLng(mSavedLocation.latitude, mSavedLocation.longitude), 9f);
                markerOptions.position(new LatLng(mSavedLocation.latitude, mSavedLocation.longitude));
            }
            else {
                locationHelper = new LocationHelper(getActivity());
                location = locationHelper.getCurrentLocation();
                // The device location may be null, so the marker position is set only when a
                // location was found.
                mapView.moveToLocation(location, 9f);
                if (location != null) {
                    markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        } else {
            mapView.moveToLocation(new LatLng(location.getLatitude(), location.getLongitude()), 9f);
            markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        // A marker is added only when both the map and a location are set; on the saved-location
        // path the location stays null, so that path centres the map without adding a marker.
        if (googleMap != null && location != null) {
            googleMap.addMarker(markerOptions);
        }

        mapView.setOnAerisMapLongClickListener(this);

        // For clicking info windows
        infoAdapter = new MarkerInfoWindowAdapter(this.getActivity());
        mapView.addWindowInfoAdapter(infoAdapter);
        mapView.setOnAerisWindowClickListener(this);

        // Closes the database opened at the start of this method, once the saved location has been
        // read.
        mDatabase.close();
    }

    /**
     * Builds the list of permissions that are not yet granted. For example, if fine location is
     * granted but storage is not, the array holds one entry. If the list is empty, it loads the
     * map right away.
     */
    private void requestPermissionsOrLoadMap(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int permissionCheckFine = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheckStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissionsNeeded = new ArrayList<String>();
        if (permissionCheckFine != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        }

        if (!permissionsNeeded.isEmpty()) {
            String[] permissions = new String[permissionsNeeded.size()];
            permissions = permissionsNeeded.toArray(permissions);
            // The request is asynchronous; map loading continues in onRequestPermissionsResult,
            // which handles request code 0.
            requestPermissions(permissions, 0);
        }
        else {
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void moveToCurrentLocation() {
        SavedLocationDatabase mDatabase = new SavedLocationDatabase(getActivity());
        SavedLocation mSavedLocation = mDatabase.getSavedLocation();

        if (mSavedLocation != null) {
            mapView.moveToLocation(new LatLng(mSavedLocation.latitude, mSavedLocation.longitude), 9f);
        }
        else {
            locationHelper = new LocationHelper(getActivity());
            Location location = locationHelper.getCurrentLocation();
            // sets map view to location and snaps to zoom level of 9.

            mapView.moveToLocation(location, 9f);

        }
        mDatabase.close();
    }

    /**
     * Takes effect only if called before setupMap runs; later calls do not move the map.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Preferences saved in the options activity are applied when this fragment resumes.
     */
    public void openMapOptions() {
        Intent i = new Intent(getActivity(), MapOptionsLocalActivity.class);
        getActivity().startActivity(i);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the map straight away when both permissions are granted; otherwise the helper
        // requests the missing ones.
        final boolean accessFine = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        final boolean accessStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (accessFine && accessStorage) {
            mapView.getMapAsync(this);
        }
        else {
            requestPermissionsOrLoadMap(layoutInflater, container, savedInstanceState);
        }
    }

    /**
     * Stored in onCreateView so that onActivityCreated can pass them on to
     * requestPermissionsOrLoadMap.
     */
    LayoutInflater layoutInflater;
    ViewGroup container;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_maps_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.container = container;

        final View rootView = inflater.inflate(R.layout.fragment_interactive_maps, container, false);

        AerisMapContainerView mapContainerView = (AerisMapContainerView) rootView.findViewById(R.id.mapView);
        // access the AerisMapView

        mapView = mapContainerView.getAerisMapView();

        mapView.onCreate(savedInstanceState);

        // Creates the AMP client from the Aeris client id and secret.
        amp = new AerisAmp("YOUR_AERIS_CLIENT_ID", "YOUR_AERIS_CLIENT_SECRET");

        try { // Get the AerisAMP available layers

            // The layer task runs in the background. LayersLoadedListener
            // sets layersReady when the task completes.
            AerisAmpGetLayersTask ampLayers = new AerisAmpGetLayersTask(new LayersLoadedListener(), amp);
            Void[] var = {};
            // Runs the task with an empty argument array; it reports completion to
            // LayersLoadedListener.
            ampLayers.execute(var);

        } catch (Exception e) {
            e.getMessage();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapLongClick(double latitude, double longitude) {
        ParameterBuilder builder = new ParameterBuilder()
                .withFields(ObservationFields.ICON, ObservationFields.TEMP_C, ObservationFields.TEMP_F, Fields.RELATIVE_TO);

        new ObservationsTask(getActivity(), this).requestClosest(
                new PlaceParameter(latitude, longitude), builder.build());
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // track the status of the map (if it's attached)

        mapReady = true;
        googleMap = map;
        mapView.init(googleMap);

        if (layersReady) {
            setupMap(this.location);
        }
    }

    @Override
    public void onObservationsFailed(AerisError error) {
        Toast.makeText(getActivity(), "Failed to load observation at that point", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onObservationsLoaded(List<ObservationResponse> observations) {
        ObservationResponse observationResponse = observations.get(0);
        Observation observation = observationResponse.getObservation();
        RelativeTo relativeTo = observationResponse.getRelativeTo();

        // Updates hybrid observations marker
        if (locationMarker != null) {
            locationMarker.remove();
        }

        ObservationMarker observationMarker = new ObservationMarker(
                observation.icon, String.valueOf(observation.tempF));

        // Adds a blank-icon marker at the relative-to coordinates; the info window content comes
        // from the ObservationMarker, built from the icon and Fahrenheit temperature.
        locationMarker = infoAdapter.addGoogleMarker(
                mapView.getMap(), relativeTo.lat, relativeTo.lon,
                BitmapDescriptorFactory.fromResource(R.drawable.map_indicator_blank),
                observationMarker);

        // Opens the info window at once, so the user does not have to tap the marker.
        locationMarker.showInfoWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_weather_layers) {
            Intent i = new Intent(getActivity(), MapOptionsLocalActivity.class);
            getActivity().startActivity(i);
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    mapView.getMapAsync(this);

                } else {

                    // permission denied
                    Toast.makeText(getActivity(), R.string.permissions_verbiage, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onResult(EndpointType endpointType, AerisResponse response) {
        if (endpointType == EndpointType.OBSERVATIONS) {
            if (response.isSuccessfulWithResponses()) {
                AerisDataJSON aerisDataJSON = response.getFirstResponse();
                ObservationResponse observationResponse = new ObservationResponse(aerisDataJSON);
                Observation observation = observationResponse.getObservation();
                RelativeTo relativeTo = observationResponse.getRelativeTo();

                // Updates hybrid observations marker
                if (locationMarker != null) {
                    locationMarker.remove();
                }

                ObservationMarker observationMarker = new ObservationMarker(
                        observation.icon, String.valueOf(observation.tempF)
                );
                locationMarker = infoAdapter.addGoogleMarker(mapView.getMap(),
                        relativeTo.lat, relativeTo.lon,
                        BitmapDescriptorFactory.fromResource(R.drawable.map_indicator_blank),
                        observationMarker);

                locationMarker.showInfoWindow();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {

            if (mapOptions != null) {
                mapOptions.getMapPreferences(getActivity());
                mapView.getMap().setMapType(mapOptions.getMapType());
                mapView.addLayer(mapOptions.getAerisAMP());
                mapView.addLayer(mapOptions.getPointData());
                mapView.addLayer(mapOptions.getPolygonData());
            }


            mapView.onResume();
        }
    }

    @Override
    public void earthquakeWindowPressed(EarthquakesResponse earthquakeResponse, final AerisMarker marker) {
        Toast.makeText(getActivity(), "Earthquake pressed!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void recordsWindowPressed(RecordsResponse recordsResponse, AerisMarker marker) {
        Toast.makeText(getActivity(), "Daily Record pressed!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void stormCellsWindowPressed(StormCellResponse stormCellResponse, AerisMarker marker) {
        Toast.makeText(getActivity(), "Storm Cell pressed!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void stormReportsWindowPressed(StormReportsResponse stormReportsResponse, AerisMarker marker) {
        Toast.makeText(getActivity(), "Storm Report pressed!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void wildfireWindowPressed(FiresResponse firesResponse, AerisMarker marker) {
        Toast.makeText(getActivity(), "Wildfire pressed!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Assigned in onMapReady; setupMap checks it for null before adding the location marker.
     */
    GoogleMap googleMap;

    // Once the AMP layers are loaded, sets up the map if it is already ready
    public class LayersLoadedListener implements AerisAmpOnGetLayersTaskCompleted {

        public LayersLoadedListener() {
        }

        @Override
        public void onAerisAmpGetLayersTaskCompleted(ArrayList<AerisAmpLayer> aerisAmpLayer, AerisPermissions aerisPermissions) {
            // Marks the layers as loaded and runs setupMap with the current location field if the
            // map is already ready; otherwise onMapReady runs it.
            layersReady = true;
            if (mapReady) {
                setupMap(location);
            }
        }
    }
}
