package com.mivavio.fishinmobile.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A banner from the banners table. It stays hidden until DownloadImageTask puts the banner's
 * image in it; a tap opens the banner's site in the browser.
 */
public class AdView extends ImageView {
	public Ad ad;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad == null || ad.site_url == null || ad.site_url.trim().equals(""))
					return;
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.site_url.trim())));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
