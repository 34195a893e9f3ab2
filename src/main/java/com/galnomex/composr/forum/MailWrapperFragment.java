/*
 * Shows the inbox as an activity. It styles itself from the current forum session's server
 * settings (theme colour, top-bar colour and icon), then puts a new MailFragment into its layout.
 */
package com.galnomex.composr.forum;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MailWrapperFragment extends FragmentActivity {

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		DiscussionForumManager mgr =  DiscussionForumManager.getInstance();
		String colorText = mgr.getSession().getServer().color;

		// Theme setup runs before super.onCreate and colour setup after it, so keep this order
		// when moving lines.
		ThemeSetter.applyTheme(this,colorText);

		super.onCreate(savedInstanceState);

		ThemeSetter.applyColors(this,colorText);

		this.setTitle("Inbox");

		setContentView(R.layout.m);
		String iconUrl = mgr.getSession().getServer().iconUrl;
		String statusBgColor = mgr.getSession().getServer().statusBarColor;

		FrameLayout topBarSet = (FrameLayout) findViewById(R.id.S1);

		ImageView icon = (ImageView) findViewById(R.id.T1);

		// Color.parseColor throws on a null or unparseable colour string, so a bad server value
		// fails the whole onCreate.
		topBarSet.setBackgroundColor(Color.parseColor(statusBgColor));

		// Only values containing a scheme separator are loaded; null, empty or scheme-less values
		// hide the icon.
		if(iconUrl!=null && iconUrl.contains(("://"))){
			ImageLoader loader = ImageLoader.getInstance();
			loader.displayImage(iconUrl,icon);
		} else {
			icon.setVisibility(View.GONE);
		}

		// Every onCreate, including recreation, replaces whatever occupies container U1 with a
		// fresh MailFragment.
		Fragment fragment = new MailFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.U1, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

}
