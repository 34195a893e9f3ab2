/*
 * Wipes app state by removing every key from the private "prefs" SharedPreferences, written
 * synchronously with commit, and then clearing the shared ImageLoader's memory and disk caches.
 */
package com.galnomex.composr.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CacheNuker {

    public static void clearPreferences(Context context) {
        SharedPreferences keyValues = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = keyValues.edit();
        editor.clear();

        editor.commit();

        ImageLoader cs = ImageLoader.getInstance();
        cs.clearMemoryCache();
        cs.clearDiskCache();
    }

}
