// Stand-in for Google Maps' camera change value (com.google.android.gms.maps.CameraUpdate), applied
// by the GoogleMap stand-in.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    static final int POSITION = 0;
    static final int ZOOM_TO = 1;
    static final int ZOOM_BY = 2;

    private final int kind;
    private final CameraPosition position;
    private final float zoom;

    CameraUpdate(int kind, CameraPosition position, float zoom) {
        this.kind = kind;
        this.position = position;
        this.zoom = zoom;
    }

    /** The camera after this update, from the given one. */
    CameraPosition applyTo(CameraPosition current) {
        switch (kind) {
            case POSITION:
                return position;
            case ZOOM_TO:
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            default:
                return new CameraPosition(current.target, current.zoom + zoom, current.tilt, current.bearing);
        }
    }
}
