// Stands in for the weather-maps SDK map container (com.lannebex.aeris.maps.AerisMapContainerView):
// a layout view holding one AerisMapView.
package com.lannebex.aeris.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AerisMapContainerView extends FrameLayout {

    private final AerisMapView mapView;

    public AerisMapContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new AerisMapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AerisMapView getAerisMapView() {
        return mapView;
    }
}
