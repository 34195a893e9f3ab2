package com.mivavio.fishinmobile.core.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lannebex.aeris.communication.AerisCallback;
import com.lannebex.aeris.communication.EndpointType;
import com.lannebex.aeris.model.AerisError;

/**
 * A weather list screen: once its view exists it loads its data, which comes back through
 * onResult.
 */
public abstract class BaseWeatherFragment extends Fragment implements AerisCallback {

    protected WeatherRequests weatherRequests;

    abstract EndpointType getEndpointType();

    /** Names what the screen loads, e.g. "nearby_observations". */
    abstract String getRequestPath();

    abstract void loadData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        weatherRequests = new WeatherRequests(getActivity());
        loadData();
    }

    void showError(AerisError error) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Could not load " + getRequestPath().replace('_', ' ')
                    + (error != null ? ": " + error : ""), Toast.LENGTH_LONG).show();
        }
    }
}
