// Stands in for the weather-maps SDK logger (com.lannebex.aeris.logging.Logger): hands on to android.util.Log.
package com.lannebex.aeris.logging;

import android.util.Log;

public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
