/*
 * Shows a full-screen dialog with two tabs, favourites and the full rigging list, each hosted as
 * an embedded activity through a LocalActivityManager. The constructor publishes the dialog, and
 * setOnSaveListener the listener, in static fields. The tab activities read these fields to report
 * a chosen rigging and to dismiss this dialog. The manager must be created and dispatched before
 * the TabHost is set up, and it is destroyed when the dialog stops.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;

/**
 * 
 *
 *	This dialog shows tabs with the favourite riggings and the rigging list.
 */
public class RiggingDialog extends Dialog {
	
	/**
	 * Static so the embedded tab activities, which hold no reference to this dialog, can reach
	 * them; each new dialog or setOnSaveListener call replaces the previous value.
	 */
	public static OnSaveListener onSaveListener ;
	public static RiggingDialog rigging;
	
	public TextView titleView;
	
	private final LocalActivityManager localActivityManager;
	
	public RiggingDialog(final Activity activity) {
        super(activity, R.style.CustomDialog);
        setContentView(R.layout.log_tab_rigging);
        rigging = this;
        titleView = (TextView) this.findViewById(R.id.TXV_TITLE);
        this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		findViewById(R.id.BTN_CANCEL_DIALOG).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// Setup tab host
		TabHost tabs = (TabHost) this.findViewById(R.id.tabhost_rigging);	
		// The second argument makes it a single-activity manager; dispatchCreate must run before
		// tabs.setup accepts it.
		localActivityManager = new LocalActivityManager(activity, true);
		localActivityManager.dispatchCreate(new Bundle());
		tabs.setup(localActivityManager);
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Each tab switch dispatches a resume so the activity of the newly shown tab gets
				// onResume.
				localActivityManager.dispatchResume();
			}
		});
		TabIndicatorView tabFav = new TabIndicatorView(this.getContext(), R.drawable.fav_tab_sel, R.drawable.fav_tab, "");
		tabFav.setFocusable(true);
		tabs.addTab(tabs.newTabSpec("Fav").setIndicator(tabFav)
				.setContent(new Intent(activity,
						RiggingFavouriteActivity.class)));

		TabIndicatorView tabList = new TabIndicatorView(this.getContext(), R.drawable.viewlist_tab_sel, R.drawable.viewlist_tab, "");
		tabList.setFocusable(true);
		tabs.addTab(tabs.newTabSpec("ViewList").setIndicator(tabList)
				.setContent(new Intent(activity, RiggingViewListActivity.class)));
		// Index 1 is the "ViewList" tab, so the full list opens first rather than the favourites.
		tabs.setCurrentTab(1);
		// Lets each tab's height follow its icon instead of the widget's default.
		tabs.getTabWidget().getChildAt(0).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		tabs.getTabWidget().getChildAt(1).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

	}
	
		@Override
		protected void onStop() {
			super.onStop();
			// Destroys the hosted tab activities together with the dialog.
			localActivityManager.dispatchDestroy(true);
		}
	
		public void setOnSaveListener(OnSaveListener onSaveListener) {
		RiggingDialog.onSaveListener = onSaveListener;
	}
		
		private class TabIndicatorView extends LinearLayout {
			ImageView icon;

			/**
			 * Custom tab indicator, using a standard imageview
			 * icon to indicate the tab.
			 * 
			 * @param active
			 *            The resource number of the activated icon image.
			 * @param normal
			 *            The resource number of the normal icon image.
			 * @param type
			 *            Not used.
			 */
			public TabIndicatorView(Context context, int active, int normal,
					String type) {

				super(context);
				icon = new ImageView(context);
				StateListDrawable selectors = new StateListDrawable();
				// A StateListDrawable uses the first state set that matches, so the selected icon
				// is added before the enabled one and wins while the tab is selected.
				selectors.addState(SELECTED_STATE_SET, getResources()
						.getDrawable(active));
				selectors.addState(ENABLED_STATE_SET, getResources()
						.getDrawable(normal));
				icon.setImageDrawable(selectors);
				icon.setBackgroundColor(Color.TRANSPARENT);
				// Weight 1 makes the icon fill the indicator, and FIT_XY below stretches the image
				// to it.
				icon.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
						1.0f));
				icon.setPadding(0, 0, 0, 0);
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				setGravity(Gravity.CENTER);
				addView(icon);
			}
		}
		public void setTitleValue(String string) {
			titleView.setText(string);
		}
}
