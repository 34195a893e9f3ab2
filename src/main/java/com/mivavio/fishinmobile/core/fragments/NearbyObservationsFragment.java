/*
 * Shows nearby weather observations in a list. loadData asks the inherited weatherRequests for
 * nearby observations, with this fragment as the callback. onResult rebuilds the observation list
 * from each successful response, and failures go to showError. The endpoint type and request path
 * are given to the base class.
 */
package com.mivavio.fishinmobile.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisResponse;
import com.lannebex.aeris.response.ObservationResponse;
import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.core.adapters.ObservationListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NearbyObservationsFragment extends BaseWeatherFragment {

    @Override
    EndpointType getEndpointType() {
        return EndpointType.OBSERVATIONS;
    }

    @Override
    String getRequestPath() {
        return "nearby_observations";
    }

    /**
     * Given to the adapter on the first result; later results refill this list in place and then
     * notify the adapter.
     */
    private List<ObservationResponse> observations = new ArrayList<>();

    ObservationListAdapter adapter;

    @Override
    void loadData() {
        weatherRequests.requestNearbyObservations(this);
    }

    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extforecast, container, false);
        // The inflated layout root is the ListView itself, so this cast depends on that layout.
        listView = (ListView) view;
        return view;
    }

    @Override
    public void onResult(EndpointType endpointType, AerisResponse response) {
        // Results that arrive before onCreateView has set the list view are dropped.
        if (listView == null) {
            return;
        }
        if (endpointType == EndpointType.OBSERVATIONS) {
            if (response.isSuccessfulWithResponses()) {
                // Clearing first means each result replaces the list: if 3 observations are
                // followed by a result with 5, the list holds 5, not 8.
                observations.clear();
                for (AerisDataJSON r : response.getListOfResponse()) {
                    ObservationResponse observation = new ObservationResponse(r);
                    observations.add(observation);
                }

                // The adapter is created and bound to the list view on the first successful
                // result for this view.
                if (listView.getAdapter() == null) {
                    adapter = new ObservationListAdapter(observations, getActivity());
                    listView.setAdapter(adapter);
                }
                else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Unsuccessful responses are shown through the base class's showError, and the
                // list keeps its previous contents.
                showError(response.getError());
            }
        }
    }
}
