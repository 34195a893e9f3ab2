package com.mivavio.fishinmobile.aeris.view;

import android.content.Context;

import com.mivavio.fishinmobile.R;

/**
 * What the observation marker's window shows: the weather icon file name and the temperature in F.
 */
public class ObservationMarker {

    private final String icon;
    private final String tempF;

    public ObservationMarker(String icon, String tempF) {
        this.icon = icon;
        this.tempF = tempF;
    }

    public String getIcon() {
        return icon;
    }

    public String getTempF() {
        return tempF;
    }

    /** The drawable named like the icon file ("sunny.png" gives "sunny"), else sunny, as on the weather screen. */
    public static int iconResource(Context context, String icon) {
        int id = icon != null && icon.indexOf('.') > 0 ? context.getResources().getIdentifier(
                icon.substring(0, icon.indexOf('.')), "drawable", context.getPackageName()) : 0;
        return id != 0 ? id : R.drawable.sunny;
    }
}
