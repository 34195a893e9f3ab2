/*
 * Sets up a screen that hosts an ActiveList fragment. It reads the theme name from the forum
 * session's config and applies it around super.onCreate, then inflates layout m and swaps the
 * fragment into U1 with a fade and a tag. Finally it sets the title and picks one of two action
 * bar icons depending on whether the theme counts as light.
 */
package com.galnomex.composr.forum;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ActiveUsersFragment extends FragmentActivity {

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String theme = DiscussionForumManager.getInstance().getSession().getConfig().theme;
        // The theme is applied before super.onCreate so that the window and the views created
        // afterwards are built with it.
        ThemeSetter.applyTheme(this, theme);
        super.onCreate(savedInstanceState);
        ThemeSetter.applyColors(this, theme);
        setContentView(R.layout.m);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        ActiveList fragment1 = new ActiveList();
        fragmentTransaction.replace(R.id.U1, fragment1,
                "Active Users");
        fragmentTransaction.setTransition(
                FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        fragmentTransaction.commit();
        setTitle("Active Users");

        if (ForegroundColorSetter.isLightColor(theme)) {
            getActionBar().setIcon(R.drawable.A0);
        }
        else {
            getActionBar().setIcon(R.drawable.B0);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
