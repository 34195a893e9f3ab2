/*
 * List adapter for observation responses, showing one simple two-line row per station. Line one is
 * the place with the weather icon on its left, and line two is the weather text and temperature in
 * the unit chosen in preferences. The list given to the constructor is kept as is and read on
 * every call.
 */
package com.mivavio.fishinmobile.core.adapters;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannebex.aeris.model.Observation;
import com.lannebex.aeris.model.Place;
import com.lannebex.aeris.response.ObservationResponse;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.aeris.view.ObservationMarker;

import java.util.List;

/**
 * One row per station: place and weather icon, then weather and temperature in the chosen unit.
 */
public class ObservationListAdapter extends BaseAdapter {

    /**
     * Stored as given, so changes to it show once the list calls getView again, for example after
     * notifyDataSetChanged.
     */
    private final List<ObservationResponse> observations;
    private final Activity activity;

    public ObservationListAdapter(List<ObservationResponse> observations, Activity activity) {
        this.observations = observations;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return observations.size();
    }

    @Override
    public Object getItem(int position) {
        return observations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is always one of this adapter's simple_list_item_2 rows, so text1 and
        // text2 are present.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        ObservationResponse response = observations.get(position);
        Observation ob = response.getObservation();
        Place place = response.getPlace();

        TextView title = (TextView) row.findViewById(android.R.id.text1);
        // For example, name Miami and state fl give "Miami, FL", and an empty or null state gives
        // just "Miami". Without a place the response id is shown instead.
        title.setText(place != null ? place.name + (place.state != null && place.state.length() > 0 ? ", " + place.state.toUpperCase() : "")
                : response.getId());
        // Icon drawn left of the title, falling back to the sunny drawable when no drawable
        // matches.
        title.setCompoundDrawablesWithIntrinsicBounds(ObservationMarker.iconResource(activity, ob.icon), 0, 0, 0);

        // Same unit rule as the weather screen: "301" is Fahrenheit.
        boolean fahrenheit = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.temperature_unit_key), "301").equals("301");
        // The preference is read again for each row, so a unit change shows on the next redraw.
        String temp = fahrenheit ? ob.tempF + "°F" : ob.tempC + "°C";
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                (ob.weather != null ? ob.weather + ", " : "") + temp);
        return row;
    }
}
