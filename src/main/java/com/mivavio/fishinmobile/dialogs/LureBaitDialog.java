/*
 * Shows a full-screen dialog with two icon tabs, each running its own activity inside the dialog
 * through a LocalActivityManager. The constructor creates the manager, attaches it to the TabHost,
 * adds a favourites and a categories tab, and opens the second one; onStop destroys the hosted
 * activities. The save listener and the current dialog are kept in static fields shared by all
 * instances.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;

public class LureBaitDialog extends Dialog {
    /**
     * Static, so setOnSaveListener on any instance replaces the listener for every instance.
     */
    public static OnSaveListener onSaveListener;
    /**
     * Refers to the most recently constructed dialog. onStop clears it only if it still points at
     * the stopping dialog, so a newer dialog's reference survives.
     */
    public static LureBaitDialog lureBait;

    private final LocalActivityManager localManager;

    public LureBaitDialog(final Activity context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.log_tab_lure_bait);
        lureBait = this;

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.BTN_CANCEL_DIALOG).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );

        TabHost tabs = (TabHost) findViewById(R.id.tabhost_lure_baits);
        // Single mode keeps only the current tab's activity resumed.
        localManager = new LocalActivityManager(context, true);

        // dispatchCreate has to run before setup(localManager), which the TabHost needs in order
        // to start intent-based tabs.
        localManager.dispatchCreate(new Bundle());
        tabs.setup(localManager);
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Resumes the activity of the newly selected tab.
                localManager.dispatchResume();
            }
        });

        LinearLayout favouritesIndicator = new TabIndicatorView(getContext(), R.drawable.fav_tab_sel, R.drawable.fav_tab, "");
        favouritesIndicator.setFocusable(true);
        TabHost.TabSpec favouriteTabSpec = tabs.newTabSpec("Fav").setIndicator(favouritesIndicator).setContent(
                new Intent(context, LureBaitFavouritesActivity.class));
        tabs.addTab(favouriteTabSpec);

        LinearLayout categoriesIndicator = new TabIndicatorView(getContext(), R.drawable.cat_tab_sel, R.drawable.cat_tab, "");
        categoriesIndicator.setFocusable(true);
        TabHost.TabSpec categoriesTabSpec = tabs.newTabSpec("Cat").setIndicator(categoriesIndicator).setContent(
                new Intent(context, LureBaitCategoriesActivity.class));
        tabs.addTab(categoriesTabSpec);

        // Index 1 is the categories tab, the second one added, so it is the one that opens first.
        tabs.setCurrentTab(1);
        // The tab widget children exist only after addTab, so their heights are fitted to the
        // icons last.
        tabs.getTabWidget().getChildAt(0).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tabs.getTabWidget().getChildAt(1).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    public void setOnSaveListener(OnSaveListener t) {
        onSaveListener = t;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Destroys and finishes the hosted tab activities together with the dialog.
        localManager.dispatchDestroy(true);
        if (lureBait == this)
            lureBait = null;
    }


    private class TabIndicatorView extends LinearLayout {
        ImageView iconView;

        public TabIndicatorView(Context context, int selectedDrawableId, int drawableId, String text) {
            super(context);
            iconView = new ImageView(context);
            // A StateListDrawable uses the first state set that matches, and a selected tab is
            // also enabled. The selected image must therefore be added first, or it would never
            // show.
            StateListDrawable tabStates = new StateListDrawable();
            tabStates.addState(LinearLayout.SELECTED_STATE_SET, getResources().getDrawable(selectedDrawableId));
            tabStates.addState(LinearLayout.ENABLED_STATE_SET, getResources().getDrawable(drawableId));
            iconView.setImageDrawable(tabStates);
            iconView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            iconView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f));
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            iconView.setPadding(0, 0, 0, 0);
            this.setGravity(Gravity.CENTER);
            this.addView(iconView);
        }
    }
}
