package com.mivavio.fishinmobile.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Replays touches on a shown marker info window onto infoWindowView so its child views can react.
 * Unhandled touches go on to the map as usual.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;

    private Marker infoWindowMarker;
    private View infoWindowView;
    private int infoWindowOffset;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // Make sure that the infoWindow is shown and we have all the needed references
        if (infoWindowMarker != null && infoWindowMarker.isInfoWindowShown()
                && map != null && infoWindowView != null) {
            // Get the marker position on the screen
            Point point = map.getProjection().toScreenLocation(infoWindowMarker.getPosition());

            // Make a copy of the MotionEvent and adjust it's location
            // so it is relative to the infoWindow left top corner
            MotionEvent copyEv = MotionEvent.obtain(ev);
            // The window is centered above the marker, with its bottom infoWindowOffset px above
            // it. Example: marker at (500, 800), view 200x100, offset 40: screen (400, 660)
            // becomes the view's (0, 0).
            copyEv.offsetLocation(
                    -point.x + (infoWindowView.getWidth() / 2),
                    -point.y + infoWindowView.getHeight() + infoWindowOffset);

            // Dispatch the adjusted MotionEvent to the info window view
            ret = infoWindowView.dispatchTouchEvent(copyEv);
            // Only the copy is recycled. The original event is still passed to super unchanged.
            copyEv.recycle();
        }
        // If the info window view didn't handle the touch, perform the normal dispatch
        if (!ret) {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    /**
     * Touches are redirected only after init and setMarkerWithInfoWindow have both supplied
     * non-null references.
     */
    public void init(GoogleMap map, int infoWindowOffset) {
        this.map = map;
        this.infoWindowOffset = infoWindowOffset;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        infoWindowMarker = marker;
        infoWindowView = infoWindow;
    }
}
