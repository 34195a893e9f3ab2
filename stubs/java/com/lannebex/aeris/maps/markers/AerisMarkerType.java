// Stands in for the weather-maps SDK marker kinds (com.lannebex.aeris.maps.markers.AerisMarkerType),
// each with its marker drawable.
package com.lannebex.aeris.maps.markers;

import com.lannebex.aeris.maps.R;

public enum AerisMarkerType {
    RECORDS_HIGHMIN("highmin", R.drawable.aeris_marker_records_highmin),
    RECORDS_HIGHTEMP("hightemp", R.drawable.aeris_marker_records_hightemp),
    RECORDS_LOWMAX("lowmax", R.drawable.aeris_marker_records_lowmax),
    RECORDS_LOWTEMP("lowtemp", R.drawable.aeris_marker_records_lowtemp),
    RECORDS_RAIN("rain", R.drawable.aeris_marker_records_rain),
    RECORDS_SNOW("snow", R.drawable.aeris_marker_records_snow),
    STORMCELL_GENERAL("general", R.drawable.aeris_marker_stormcell_general),
    STORMCELL_HAIL("hail", R.drawable.aeris_marker_stormcell_hail),
    STORMCELL_ROTATING("rotating", R.drawable.aeris_marker_stormcell_rotating),
    STORMCELL_TORNADO("tornado", R.drawable.aeris_marker_stormcell_tornado);

    private final String code;
    private final int icon;

    AerisMarkerType(String code, int icon) {
        this.code = code;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    /** The record kind for a report type ("highmin", "hightemp", "lowmax", "lowtemp", "rain", "snow"), else null. */
    public static AerisMarkerType recordFromType(String type) {
        for (AerisMarkerType markerType : values()) {
            if (markerType.name().startsWith("RECORDS_") && markerType.code.equalsIgnoreCase(type)) {
                return markerType;
            }
        }
        return null;
    }

    /** Storm cell kind: tornadic (tvs 1 or mda >= 10), rotating (mda > 2), hail (prob >= 70), else general. */
    public static AerisMarkerType cellFromValues(int tvs, int mda, int hailProb) {
        if (tvs == 1 || mda >= 10) {
            return STORMCELL_TORNADO;
        } else if (mda > 2) {
            return STORMCELL_ROTATING;
        } else if (hailProb >= 70) {
            return STORMCELL_HAIL;
        }
        return STORMCELL_GENERAL;
    }
}
