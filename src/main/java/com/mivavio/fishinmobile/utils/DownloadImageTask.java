package com.mivavio.fishinmobile.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a banner image, scales it to width x height (dp) and shows it in the AdView. The
 * banner is hidden when the image cannot be had.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private final Activity activity;
	private final AdView adView;
	private final int width;
	private final int height;

	public DownloadImageTask(Activity activity, AdView adView, int width, int height) {
		this.activity = activity;
		this.adView = adView;
		this.width = width;
		this.height = height;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		if (urls.length == 0 || urls[0] == null || urls[0].trim().equals(""))
			return null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0].trim()).openConnection();
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			InputStream in = connection.getInputStream();
			Bitmap image = BitmapFactory.decodeStream(in);
			in.close();
			if (image == null)
				return null;
			int w = dpToPx(width), h = dpToPx(height);
			Bitmap scaled = Bitmap.createScaledBitmap(image, w, h, true);
			if (scaled != image)
				image.recycle();
			return scaled;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (activity.isFinishing())
			return;
		if (bitmap == null) {
			adView.setVisibility(View.GONE);
		} else {
			adView.setImageBitmap(bitmap);
			adView.setVisibility(View.VISIBLE);
		}
	}

	private int dpToPx(int dp) {
		return Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				activity.getResources().getDisplayMetrics())));
	}
}
