/*
 * Decodes bitmaps at reduced size: a bounds-only pass reads the image dimensions,
 * calculateInSampleSize turns them into a power-of-two sample size, and a second decode uses it.
 * The file-path variant also rotates the result to match the EXIF orientation tag. The URL variant
 * does not rotate and fetches the URL twice, once per pass.
 */
package com.mivavio.fishinmobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SamplingImages {

	/**
	 * Compares only the larger image side with the larger requested side. For 4000x3000 asked at
	 * 800x600: 800/4000 = 0.2, log(0.2)/log(0.5) ≈ 2.32, ceil gives 3, so the size is 8 and the
	 * decode is about 500x375. Returns 1 when both sides already fit.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Smallest power of 2 that brings the larger side down to the larger requested side.
			int valCompare = Math.max(reqHeight, reqWidth);
			int biggerVal = Math.max(height, width);

			double val = (double) valCompare / biggerVal;

			// When the larger side is not above the larger requested side, val is 1 or more and
			// raiseCount is 0 or negative, so the result is 1, or 0 after the int cast once val
			// reaches 2; BitmapFactory treats sample sizes of 1 or less as 1.
			int raiseCount = (int) Math.ceil((Math.log(val) / Math.log(0.5)));

			inSampleSize = (int) Math.pow(2, raiseCount);
		}

		return inSampleSize;
	}

	public Bitmap decodeBitmapFromPath(String path, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, only the out fields of options are filled and no pixels are
		// decoded; the second decode replaces bmp.
		Bitmap bmp = BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		Matrix mat = null;

		/* EXIF INIT ------------------------------------------------ */
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal, and an IOException leaves orientation 0, which
			// matches no rotation case, so the image comes back unrotated.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Log.i("FishingMobile", "orientation: " + orientation);
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			mat = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				mat.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				// Rotating by -90 degrees equals 270 degrees clockwise.
				mat.postRotate(-90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				mat.postRotate(180);
			}
		}
		/* EXIF INIT ------------------------------------------------ */

		bmp = BitmapFactory.decodeFile(path, options);
		if (mat != null) {
			// createBitmap returns a rotated, filtered copy; for 90 and 270 degrees its width and
			// height are swapped.
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
		}

		return bmp;
	}

	public Bitmap decodeBitmapFromServer(String src, int reqWidth, int reqHeight) throws IOException {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// Try-with-resources closes each stream. The bounds pass uses up the first stream, so a
		// second request is opened for the pixel decode.
		try (InputStream boundsStream = (InputStream) new URL(src).getContent()) {
			BitmapFactory.decodeStream(boundsStream, null, options);
		}

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		try (InputStream imageStream = (InputStream) new URL(src).getContent()) {
			return BitmapFactory.decodeStream(imageStream, null, options);
		}
	}
}
