// Stand-in for Google Play services' availability check (com.google.android.gms.common.GooglePlayServicesUtil):
// the maps and location stand-ins in this folder are always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
