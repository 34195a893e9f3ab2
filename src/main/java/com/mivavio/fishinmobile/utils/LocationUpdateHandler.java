/*
 * Finds the device position and publishes it to the shared CurrentLocation values.
 * requestForLocation asks the hosting BaseActivity for coarse and fine location permission. It
 * then picks GPS or else the network provider, reports the last known fix on a background thread
 * and registers a listener for live fixes. Each accepted fix goes through getLocationInfo on its
 * own thread. That method starts the optional weather task, stores latitude, longitude and
 * altitude, reverse-geocodes city, state and country, then calls the LocationUpdate callback. A
 * GPS fix ends the live updates, and removeUpdates ends them earlier.
 */
package com.mivavio.fishinmobile.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mivavio.fishinmobile.BaseActivity;
import com.mivavio.fishinmobile.MainActivity;
import com.mivavio.fishinmobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationUpdateHandler {

    /**
     * Optional; when set, it is executed with the latitude and longitude of each fix that
     * getLocationInfo handles.
     */
    private MainActivity.GetWeatherInfoTask weatherInfoTask;
    private LocationUpdate locationUpdate;
    private Context context;
    private LocationManager locationManager;
    private String provider;

    /**
     * Error codes passed to onLocationFindError, alongside the localized no-location text.
     */
    public static String ERROR_PROVIDER_NOT_FOUND = "error_provider_not_found";
    public static String ERROR_PERMISSION_DENIED = "error_permission_denied";

    public LocationUpdateHandler(Context context,LocationUpdate update) {
        this.context = context;
        locationUpdate = update;
    }

    /**
     * Last fix accepted by the listener; once it is set, later network fixes are ignored and only
     * GPS fixes replace it.
     */
    Location lastLocation=null;

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {

            // Example: a first fix from the network is kept, a second network fix is dropped here,
            // and a GPS fix still passes.
            if(lastLocation!=null && location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
                return;
            lastLocation = location;

            // Reverse geocoding waits on network I/O, so it runs off the thread that delivers
            // location callbacks.
            Thread geocodeThread = new Thread(new Runnable() {
                public void run() {
                    Log.d("New Thread","starting");
                    getLocationInfo(location);
                }
            });
            geocodeThread.start();
            // After a GPS fix no more updates are wanted; removing this listener also stops the
            // network updates registered with the same listener.
            if(location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                locationManager.removeUpdates(this);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Does nothing until a permission grant in requestForLocation has set locationManager.
     */
    public void removeUpdates(){
        if(locationManager!=null){
            locationManager.removeUpdates(locationListener);
        }
    }

    public void setWeatherInfoTask(MainActivity.GetWeatherInfoTask weatherInfoTask){
        this.weatherInfoTask = weatherInfoTask;
    }

    /**
     * With a null location, falls back to the last known fix of the chosen provider; an exception
     * there, or a null locationManager, leaves it null and leads to the no-location error.
     */
    public void getLocationInfo(Location location){
        if(location==null && locationManager!=null) {
            try {
                location = locationManager.getLastKnownLocation(provider);
            }catch (Exception e){

            }
        }

        if(location!=null) {
            if (weatherInfoTask != null)
                weatherInfoTask.execute(location.getLatitude(), location.getLongitude());
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // The coordinates are written before geocoding, so they update even when every
            // geocoding attempt fails; altitude keeps its earlier value when the fix has none.
            CurrentLocation.setCurrentLat(location.getLatitude());
            CurrentLocation.setCurrentLon(location.getLongitude());
            if (location.hasAltitude()) CurrentLocation.setCurrentAltitude(location.getAltitude());

            List<Address> addresses = new ArrayList<Address>();
            int attempt = 0;

            // up to three geocoding attempts; a failed attempt is retried
            while (attempt<3) {
                try {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // An empty result still ends the loop as a finished attempt; a null locality,
                    // admin area or country leaves the earlier stored name in place.
                    if(addresses.size()>0) {
                        if(addresses.get(0).getLocality()!=null)
                            CurrentLocation.setCurrentCityName(addresses.get(0).getLocality());
                        if(addresses.get(0).getAdminArea()!=null)
                            CurrentLocation.setCurrentStateName(addresses.get(0).getAdminArea());
                        if(addresses.get(0).getCountryName()!=null)
                            CurrentLocation.setCurrentCountryName(addresses.get(0).getCountryName());
                    }
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (IllegalArgumentException e ){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached only after an exception; after three failures the loop ends and success
                // is still reported, with only the coordinates updated.
                attempt++;
            }

            if (locationUpdate != null)
                locationUpdate.onLocationFindSuccess();
        }else{
            if (locationUpdate != null)
                locationUpdate.onLocationFindError(context.getString(R.string.GLOBAL_NO_LOCATION));
        }
    }


    @SuppressLint("MissingPermission")
    public void requestForLocation(){
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // When the context is not a BaseActivity, no permission request is made and no callback
        // ever fires.
        if(this.context instanceof BaseActivity) {
            ((BaseActivity)this.context).requestPermission(permissions, new BaseActivity.PermissionRequestCallback() {
                @Override
                public void permissionRequestCompleted(boolean result) {
                    if(result){
                        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        // GPS is preferred over the network provider; if the check throws,
                        // provider stays null and the provider-not-found error is reported.
                        provider = null;
                        try {
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                provider = LocationManager.GPS_PROVIDER;
                            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                provider = LocationManager.NETWORK_PROVIDER;
                            }
                        } catch (Exception e) {

                        }
                        if (provider == null) {
                            if (locationUpdate != null)
                                locationUpdate.onLocationFindError(ERROR_PROVIDER_NOT_FOUND);
                        } else {
                            try {
                                // The last known location is reported at once on a new
                                // background thread, geocoding included, while live updates
                                // start.
                                new Thread(new Runnable() {
                                    public void run() {
                                        getLocationInfo(null);
                                    }
                                }).start();
                                // Live fixes arrive at most every 10000 ms and after 50 m of
                                // movement.
                                locationManager.requestLocationUpdates(provider, 10000, 50, locationListener);

                                // With GPS chosen, network fixes are also requested so a first fix
                                // can come from either source; the listener then keeps only later
                                // GPS fixes.
                                if(provider.equals(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 50, locationListener);
                                }

                            } catch (Exception e) {
                                // Any failure while registering is reported as provider not found,
                                // although the last-known-location thread has already started and
                                // can still report on its own.
                                if (locationUpdate != null)
                                    locationUpdate.onLocationFindError(ERROR_PROVIDER_NOT_FOUND);
                                return;
                            }

                        }
                    }else{
                        // The toast is shown even without a callback; the permission-denied code
                        // goes only to an existing callback.
                        Toast.makeText(context,"FishingMobile doesn’t have permission to access your location.",Toast.LENGTH_LONG).show();
                        if (locationUpdate == null)
                            return;
                        locationUpdate.onLocationFindError(ERROR_PERMISSION_DENIED);
                    }
                }
            });
        }
    }




    /**
     * The error is ERROR_PROVIDER_NOT_FOUND, ERROR_PERMISSION_DENIED or the localized
     * GLOBAL_NO_LOCATION text. Success and that last error arrive on a background thread.
     */
    public interface LocationUpdate{
        void onLocationFindError(String error);
        void onLocationFindSuccess();
    }
}
