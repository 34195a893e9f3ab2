/*
 * Supplies a current location on request and keeps a geocoded copy in the "main" shared
 * preferences. getLocation picks GPS, else the network provider, registers this object for updates
 * on the main looper while it holds no fix, and returns the last known fix; without a provider or
 * a fix it rebuilds a location from the coordinates saved earlier. Fixes it returns from a
 * provider or accepts in onLocationChanged are reverse-geocoded on a new thread, and the first GPS
 * fix stops all updates.
 */
package com.mivavio.fishinmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationOnDemand implements LocationListener {
	final Context context;
	LocationManager mLocationManager;
	Location lastLocation = null;

	public LocationOnDemand(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Stores the coordinates and the first address's city, state, country and a combined label; a
	 * null location or an empty address list saves nothing.
	 */
	private void saveGeocodedLocation(Location location) {
		if (location == null)
			return;
		Geocoder geo = new Geocoder(context, Locale.getDefault());

		boolean geocoded = false;
		// a failed attempt counts twice, so at most two lookups are made on errors
		for (int loopCount = 0; loopCount < 3 && !geocoded; loopCount++) {
			try {
				List<Address> addressList = geo.getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (addressList.size() > 0) {
					SharedPreferences sharedPreferences = context
							.getSharedPreferences("main", 0);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("savedLocationLat",
							String.valueOf(location.getLatitude()));
					editor.putString("savedLocationLon",
							String.valueOf(location.getLongitude()));
					String locality = addressList.get(0).getLocality();
					if (locality != null)
						editor.putString("current_city", locality);
					String tmp;
					tmp = addressList.get(0).getAdminArea();
					if (tmp != null)
						editor.putString("current_state", tmp);
					tmp = addressList.get(0).getCountryName();
					if (tmp != null) {
						// current_location becomes "city,country" when both are known, the city
						// alone when there is no country, and null when there is no city;
						// putString with null removes the key.
						if (locality != null)
							locality = locality + "," + tmp;
						editor.putString(
								"current_country",
								addressList.get(0).getCountryName());
					}
					editor.putString("current_location", locality);
					editor.putBoolean("isLocationFind", true);
					editor.commit();
				}
				// Set even when no address came back, so an empty result ends the loop without
				// another lookup.
				geocoded = true;
			} catch (IOException e) {
				loopCount++;
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				loopCount++;
				e.printStackTrace();
			}
		}
	}

	/** Geocoder lookups block on the network, so they run on a background thread. */
	private void saveGeocodedLocationInBackground(final Location location) {
		new Thread(new Runnable() {
			public void run() {
				saveGeocodedLocation(location);
			}
		}).start();
	}

	public Location getLocation() {
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		String providerName = null;
		try {
			if (mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				providerName = LocationManager.GPS_PROVIDER;
			} else if (mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				providerName = LocationManager.NETWORK_PROVIDER;
			}
		} catch (Exception ex) {
		}

		// With neither provider enabled, the location is rebuilt from the saved coordinates, left
		// at latitude 0 and longitude 0 when none were saved, and its provider name is "restored".
		if (providerName == null) {
			double locLatitude = 0;
			double locLongitude = 0;
			try {
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("main", 0);
				String savedLocationLatitude = sharedPreferences.getString(
						"savedLocationLat", "");
				String savedLocationLongitude = sharedPreferences.getString(
						"savedLocationLon", "");
				if (savedLocationLatitude != ""
						&& savedLocationLongitude != "") {
					locLatitude = Double.parseDouble(savedLocationLatitude);
					locLongitude = Double.parseDouble(savedLocationLongitude);
				}
				Location loc = new Location("restored");
				loc.setLatitude(locLatitude);
				loc.setLongitude(locLongitude);

				return loc;
			} catch (Exception ex) {
			}

			return null;
		}

		try {
			// Registration runs only while no fix is held; 10000 ms and 50 m are the minimum time
			// and distance between updates, and when GPS is chosen the network provider is also
			// registered if enabled.
			if (lastLocation == null && mLocationManager != null) {
				try {
					mLocationManager.requestLocationUpdates(providerName,
							10000, 50, this, context.getMainLooper());
					if (providerName.equals(LocationManager.GPS_PROVIDER)) {
						if (mLocationManager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
							mLocationManager.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER, 10000,
									50, this, context.getMainLooper());
					}
					// May return null when the provider has no cached fix, which sends control to
					// the saved-coordinate fallback below.
					lastLocation = mLocationManager
							.getLastKnownLocation(providerName);
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}

		try {
			if (lastLocation != null) {
				saveGeocodedLocationInBackground(lastLocation);
				return lastLocation;
			} else {
				double locLatitude = 0;
				double locLongitude = 0;
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("main", 0);
				String savedLocationLatitude = sharedPreferences.getString(
						"savedLocationLat", "");
				String savedLocationLongitude = sharedPreferences.getString(
						"savedLocationLon", "");
				if (savedLocationLatitude != ""
						&& savedLocationLongitude != "") {
					locLatitude = Double.parseDouble(savedLocationLatitude);
					locLongitude = Double.parseDouble(savedLocationLongitude);
				}
				Location loc = new Location("restored");
				loc.setLatitude(locLatitude);
				loc.setLongitude(locLongitude);
				return loc;
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Stops the updates that getLocation requested, which otherwise go on until a GPS fix
	 * arrives. Does nothing before getLocation.
	 */
	public void removeUpdates() {
		if (mLocationManager != null)
			mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Once any fix is held, later network fixes are ignored, so only GPS fixes replace a held
		// location; the very first fix is accepted from either provider.
		if (lastLocation != null && location.getProvider().equals("network"))
			return;
		lastLocation = location;
		saveGeocodedLocationInBackground(lastLocation);
		// removeUpdates(this) drops this listener for both providers, so the first GPS fix ends
		// all updates.
		if (location.getProvider().equals("gps"))
			mLocationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}
}
