/*
 * Shows a full-screen dialog with two tabs, each backed by an embedded activity that a
 * LocalActivityManager runs: a favourites list and a searchable list of all structures. The dialog
 * stores itself and the save listener in static fields. When a row is tapped, those activities
 * call onSaveListener.onValueSave with the structure's name and id and then dismiss the dialog
 * through the static reference. When the dialog stops, it destroys the embedded activities. It
 * clears the statics only if they still point at this instance.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;
import com.mivavio.fishinmobile.utils.OnSaveListener;

public class StructureDialog extends Dialog {
   public static OnSaveListener onSaveListener;
   /**
    * The most recently constructed dialog. The list activities read it to close the dialog after a
    * pick, and onStop resets it to null.
    */
   public static StructureDialog structure;
   public TextView tvTitle;
   private Button cancelButton;
   private LocalActivityManager localManager;

   public StructureDialog(Activity activity) {
      super(activity, R.style.CustomDialog);

      setContentView(R.layout.log_tab_structure);
      getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

      // Set before the tabs are built so the embedded activities can reach this dialog.
      structure = this;

      tvTitle = (TextView) findViewById(R.id.TXV_TITLE);
      cancelButton = (Button) findViewById(R.id.BTN_CANCEL_TAB);
      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dismiss();
         }
      });

      final TabHost tabHost = (TabHost) findViewById(R.id.tabhost_structures);
      // With singleMode set to true, the manager keeps at most one embedded activity resumed.
      // dispatchCreate must run before TabHost.setup so that intent-backed tab content can be
      // started through this manager.
      LocalActivityManager manager = new LocalActivityManager(activity, true);
      manager.dispatchCreate(new Bundle());
      tabHost.setup(manager);
      localManager = manager;

      final LocalActivityManager activityManager = manager;
      // The manager is not driven by an activity lifecycle here, so each tab switch resumes the
      // newly current embedded activity by hand. Both list activities reload their data in
      // onResume.
      tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
         @Override
         public void onTabChanged(String tabId) {
            activityManager.dispatchResume();
         }
      });

      // The text argument is accepted but never displayed; only the two icons are used.
      ToggleIconView favTabIndicator = new ToggleIconView(getContext(), R.drawable.fav_tab_sel, R.drawable.fav_tab, "");
      favTabIndicator.setFocusable(true);
      TabHost.TabSpec favTabSpec = tabHost.newTabSpec("Fav");
      favTabSpec.setIndicator(favTabIndicator);
      Intent favIntent = new Intent(activity, StructureFavoriteActivity.class);
      favTabSpec.setContent(favIntent);
      tabHost.addTab(favTabSpec);

      ToggleIconView catTabIndicator = new ToggleIconView(getContext(), R.drawable.viewlist_tab_sel, R.drawable.viewlist_tab, "");
      catTabIndicator.setFocusable(true);
      TabHost.TabSpec catTabSpec = tabHost.newTabSpec("Cat");
      catTabSpec.setIndicator(catTabIndicator);
      Intent catIntent = new Intent(activity, StructureViewListActivity.class);
      catTabSpec.setContent(catIntent);
      tabHost.addTab(catTabSpec);

      // Index 1 is the second tab added ("Cat"), so the dialog opens on the full structure list.
      tabHost.setCurrentTab(1);
      tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
      tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
   }

   public void setOnSaveListener(OnSaveListener onSaveListener) {
      // Held in a static field, so it is shared by every instance and kept until the next call
      // replaces it or this dialog is dismissed.
      StructureDialog.onSaveListener = onSaveListener;
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Passing true destroys the embedded activities as finishing, not just stopping them.
      localManager.dispatchDestroy(true);
      // A newer dialog may already have replaced the statics, so a stale dialog must not clear
      // them.
      if (structure == this) {
         structure = null;
         onSaveListener = null;
      }
   }

   /**
    * A tab indicator whose icon switches between the two drawables depending on whether the tab is
    * selected.
    */
   private class ToggleIconView extends LinearLayout {
      ImageView iconView;

      public ToggleIconView(Context context, int activeIcon, int normalIcon, String text) {
         super(context);
         iconView = new ImageView(context);

         StateListDrawable imgState = new StateListDrawable();
         // StateListDrawable uses the first state that matches. A selected tab is also enabled, so
         // SELECTED must be added before ENABLED or the active icon would never show.
         imgState.addState(LinearLayout.SELECTED_STATE_SET, getResources().getDrawable(activeIcon));
         imgState.addState(LinearLayout.ENABLED_STATE_SET, getResources().getDrawable(normalIcon));

         iconView.setImageDrawable(imgState);
         iconView.setBackgroundColor(Color.TRANSPARENT);
         iconView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
         iconView.setScaleType(ImageView.ScaleType.FIT_XY);
         iconView.setPadding(0, 0, 0, 0);

         setGravity(Gravity.CENTER);
         addView(iconView);
      }

   }
}
