/*
 * Shows a full-screen dialog with two tabs, each running a whole activity: a favourites list and a
 * full method list. The full list opens first. The constructor stores the new dialog in the static
 * method field, and setOnSaveListener stores the listener in another static field. When a row is
 * tapped, the hosted activities read both fields: they pass the chosen name and id to the listener
 * and then dismiss the dialog. Because both fields are static, a later dialog or listener replaces
 * the earlier one for every tab.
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
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;

public class MethodDialog extends Dialog {

    public TextView tvTitle;
    private Button cancelButton;
    public static OnSaveListener onSaveListener;
    public static MethodDialog method;

    public MethodDialog(Activity activity) {

        super(activity, R.style.CustomDialog);
        setContentView(R.layout.log_tab_method);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Assigned before the tabs are built, since the tab activities reach this dialog only
        // through this field when a row is picked.
        method = this;

        tvTitle = findViewById(R.id.TXV_TITLE);
        cancelButton = findViewById(R.id.BTN_CANCEL_TAB);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                MethodDialog.this.dismiss();
            }
        });

        final TabHost host = findViewById(R.id.tabhost_methods);


        // Hosts the tab activities inside this dialog. dispatchCreate must run before
        // host.setup(manager), and TabHost needs that setup before any tab whose content is an
        // Intent can be added.
        final LocalActivityManager manager = new LocalActivityManager(activity,
                true);
        manager.dispatchCreate(new Bundle());
        host.setup(manager);
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                // Resumes the hosted activities on every tab change, so the newly shown list runs
                // its onResume and reloads from the database.
                manager.dispatchResume();
            }
        });

        // Tab for Favorite.
        LinearLayout v = new TabIndicatorLayout(getContext(),
                R.drawable.fav_tab_sel, R.drawable.fav_tab, "");
        v.setFocusable(true);
        host.addTab(host
                .newTabSpec("Fav")
                .setIndicator(v)
                .setContent(new Intent(activity, MethodFavoriteActivity.class)));


        LinearLayout v2 = new TabIndicatorLayout(getContext(),
                R.drawable.viewlist_tab_sel, R.drawable.viewlist_tab, "");
        v2.setFocusable(true);
        host.addTab(host
                .newTabSpec("Cat")
                .setIndicator(v2)
                .setContent(new Intent(activity, MethodViewListActivity.class)));

        // Index 1 is the "Cat" tab, so the full method list is the one shown first.
        host.setCurrentTab(1);

        // Lets each indicator take the height of its icon rather than the default tab height.
        host.getTabWidget().getChildAt(0).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        host.getTabWidget().getChildAt(1).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {

        // Kept in a static field, so the listener is shared with both tab activities and replaced
        // by any later call.
        MethodDialog.onSaveListener = onSaveListener;
    }

    // Tab indicator showing one icon for the selected and one for the unselected state.
    private class TabIndicatorLayout extends LinearLayout {

        ImageView icon;

        public TabIndicatorLayout(Context context, int selectedResource,
                                  int unselectedResource, String title) {

            super(context);
            icon = new ImageView(context);
            StateListDrawable states = new StateListDrawable();
            // A StateListDrawable uses the first state that matches. Selected is listed before
            // enabled because a selected tab is also enabled; in the other order the selected icon
            // would never show.
            states.addState(SELECTED_STATE_SET,
                    getResources().getDrawable(selectedResource));
            states.addState(ENABLED_STATE_SET,
                    getResources().getDrawable(unselectedResource));
            icon.setImageDrawable(states);
            icon.setBackgroundColor(Color.TRANSPARENT);
            icon.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            icon.setPadding(0, 0, 0, 0);
            setGravity(Gravity.CENTER);
            addView(icon);
        }

    }

}
