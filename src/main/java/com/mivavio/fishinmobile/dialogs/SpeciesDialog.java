/*
 * Full-screen dialog that hosts two activities as tabs, favourites and categories, through a
 * LocalActivityManager tied to the calling Activity. It publishes itself and the save listener in
 * static fields, so those hosted activities can report a chosen species and close the dialog.
 * Stopping the dialog pauses and destroys the hosted activities and clears the static reference.
 */
package com.mivavio.fishinmobile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;

public class SpeciesDialog extends Dialog {

	/**
	 * Set on construction and cleared in onStop. Hosted activities call dismiss through it, so it
	 * is usable only while this dialog is alive.
	 */
	public static SpeciesDialog species;
	/**
	 * Static so that the tab activities, which get no reference to the dialog, can read it.
	 */
	public static OnSaveListener onSaveListener;

	private Button cancelButton;
	public TextView tvTitle;
	private final LocalActivityManager activityManager;
	
	public SpeciesDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.log_tab_species);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		species = this;

		tvTitle = (TextView) findViewById(R.id.TXV_TITLE);

		// add action to cancel dialog
		cancelButton = (Button)findViewById(R.id.BTN_CANCEL_TAB_SPECIES);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		
		// open tab to choose type of species
		TabHost tabhost = (TabHost)findViewById(R.id.tabhost_species);
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabWidget.setStripEnabled(false);

		// The context must be an Activity, since the manager is created for it. dispatchCreate has
		// to run before setup so the tab host can start the content activities.
		activityManager = new LocalActivityManager((Activity) context, true);
		activityManager.dispatchCreate(new Bundle());
		tabhost.setup(activityManager);
		
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {
				// Resumes the hosted activities after each tab change, so the activity of the
				// newly shown tab becomes active.
				activityManager.dispatchResume(); 
			}
		});
		
		LinearLayout tabFavIndicator = new TabIndicatorLayout(getContext(), R.drawable.fav_tab_sel, R.drawable.fav_tab, "");
		tabFavIndicator.setFocusable(true);
		tabhost.addTab(tabhost.newTabSpec("Fav").setIndicator(tabFavIndicator)
				.setContent(new Intent(context, SpeciesFavouriteActivity.class)));

		LinearLayout tabCatIndicator = new TabIndicatorLayout(getContext(), R.drawable.cat_tab_sel, R.drawable.cat_tab, "");
		tabCatIndicator.setFocusable(true);
		tabhost.addTab(tabhost.newTabSpec("Cat").setIndicator(tabCatIndicator)
				.setContent(new Intent(context, SpeciesCategoriesActivity.class)));
		
		// The dialog opens on the categories tab (index 1), not on favourites.
		tabhost.setCurrentTab(1);
		tabhost.getTabWidget().getChildAt(0).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		tabhost.getTabWidget().getChildAt(1).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pauses and then destroys the hosted activities. The static reference is cleared only if
		// it still points to this instance, so a newer dialog's reference stays in place.
		activityManager.dispatchPause(false);
		activityManager.dispatchDestroy(true);
		if (species == this) {
			species = null;
		}
	}

	public void setOnSaveListener(OnSaveListener listener) {
		onSaveListener = listener;
	}

	/**
	 * Tab indicator made of a single icon that switches image with the tab's selected state.
	 */
	private class TabIndicatorLayout extends LinearLayout {
		ImageView iconView;

		public TabIndicatorLayout(Context context, int iconSelect, int iconUnselect, String title) {
			super(context);

			iconView = new ImageView(context);

			StateListDrawable stateImage = new StateListDrawable();
			// StateListDrawable uses the first state that matches, so the selected image is added
			// before the plain enabled one. Otherwise a tab that is both enabled and selected
			// would show the unselected image.
			stateImage.addState(SELECTED_STATE_SET, getResources().getDrawable(iconSelect));
			stateImage.addState(ENABLED_STATE_SET, getResources().getDrawable(iconUnselect));
			iconView.setImageDrawable(stateImage);
			iconView.setBackgroundColor(Color.TRANSPARENT);
			// -1 is MATCH_PARENT for both width and height, with a weight of 1.
			iconView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0f));
			iconView.setPadding(0, 0, 0, 0);
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);

			setGravity(Gravity.CENTER);
			addView(iconView);
		}
	}
}
