package com.galnomex.composr.forum;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Stands in for the forum library's theming (not in the repo). The theme colour is "#RRGGBB";
 * anything else leaves the platform's colours.
 */
public class ThemeSetter {

    /** Before super.onCreate: a theme with an action bar, light for a light colour, else dark. */
    public static void applyTheme(Activity activity, String theme) {
        activity.setTheme(ForegroundColorSetter.isLightColor(theme)
                ? android.R.style.Theme_Material_Light : android.R.style.Theme_Material);
    }

    /** After super.onCreate: action bar and status bar in the theme colour. */
    public static void applyColors(Activity activity, String theme) {
        if (theme == null || !theme.matches("#[0-9a-fA-F]{6}")) {
            return;
        }
        int color = Color.parseColor(theme);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        activity.getWindow().setStatusBarColor(color);
    }
}
