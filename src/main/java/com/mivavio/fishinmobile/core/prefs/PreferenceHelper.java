package com.mivavio.fishinmobile.core.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads switches from the app's default preferences; an unset switch is off.
 */
public class PreferenceHelper {

    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
