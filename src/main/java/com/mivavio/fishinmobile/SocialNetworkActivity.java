package com.mivavio.fishinmobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a catch from the log detail: the species, weight, length, place and date as text, the
 * log's web page when it has one, and the photo (a local file goes as the attachment, a server
 * photo or video as its link). The device's share chooser does the posting; this screen then
 * closes.
 */
public class SocialNetworkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}

		StringBuilder text = new StringBuilder("I caught");
		String species = extras.getString("species", "");
		text.append(species.equals("") ? " a fish" : " a " + species);
		appendPart(text, " weighing ", extras.getString("weight", ""));
		appendPart(text, ", length ", extras.getString("length", ""));
		appendPart(text, " at ", extras.getString("location", ""));
		appendPart(text, " on ", extras.getString("caughtDate", ""));
		text.append('.');

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		String imagePath = extras.getString("Imgpath", "");
		String videoPath = extras.getString("videoPath", "");
		if (isLink(imagePath)) {
			text.append("\n").append(imagePath);
		} else if (isFile(imagePath)) {
			File image = new File(imagePath);
			Uri uri = Build.VERSION.SDK_INT >= 24
					? FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", image)
					: Uri.fromFile(image);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		if (isLink(videoPath))
			text.append("\n").append(videoPath);
		String webLogUrl = extras.getString("webLogURL", "");
		if (!webLogUrl.equals(""))
			text.append("\n").append(webLogUrl);

		share.putExtra(Intent.EXTRA_SUBJECT, "FishingMobile");
		share.putExtra(Intent.EXTRA_TEXT, text.toString());
		startActivity(Intent.createChooser(share, "FishingMobile"));
		finish();
	}

	private static void appendPart(StringBuilder text, String label, String value) {
		if (value != null && !value.trim().equals(""))
			text.append(label).append(value.trim());
	}

	private static boolean isLink(String path) {
		return path != null && path.startsWith("http");
	}

	private static boolean isFile(String path) {
		return path != null && !path.equals("") && !path.equals("null") && new File(path).exists();
	}
}
