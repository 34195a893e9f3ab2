package com.mivavio.fishinmobile.core.fragments;

import android.content.Context;
import android.location.Location;

import com.lannebex.aeris.communication.AerisCallback;
import com.lannebex.aeris.communication.AerisCommunicationTask;
import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.communication.parameter.ParameterBuilder;
import com.lannebex.aeris.communication.parameter.PlaceParameter;
import com.lannebex.aeris.location.LocationHelper;
import com.lannebex.aeris.model.AerisError;
import com.lannebex.aeris.model.AerisResponse;
import com.mivavio.fishinmobile.core.data.SavedLocation;
import com.mivavio.fishinmobile.core.data.SavedLocationDatabase;

/**
 * Weather requests for the place the user chose, or the device's place when none is chosen.
 */
public class WeatherRequests {

    /** How many stations the nearby list shows. */
    private static final int NEARBY_LIMIT = 10;

    private final Context context;

    public WeatherRequests(Context context) {
        this.context = context;
    }

    /** The closest stations around the place; the reply goes to the callback as OBSERVATIONS. */
    public void requestNearbyObservations(AerisCallback callback) {
        PlaceParameter place = chosenPlace(context);
        if (place == null) {
            callback.onResult(EndpointType.OBSERVATIONS,
                    AerisResponse.failure(new AerisError("no_location", "Your location is not known yet")));
            return;
        }
        String query = place.toQuery() + "&" + new ParameterBuilder().withLimit(NEARBY_LIMIT).build().toQuery();
        new AerisCommunicationTask(callback, EndpointType.OBSERVATIONS, "closest", query).execute();
    }

    /** The place the user chose, else the device's place; null when neither is known. */
    public static PlaceParameter chosenPlace(Context context) {
        SavedLocationDatabase database = new SavedLocationDatabase(context);
        SavedLocation saved = database.getSavedLocation();
        database.close();
        if (saved != null) {
            return new PlaceParameter(saved.latitude, saved.longitude);
        }
        Location location = new LocationHelper(context).getCurrentLocation();
        return location == null ? null : new PlaceParameter(location.getLatitude(), location.getLongitude());
    }
}
