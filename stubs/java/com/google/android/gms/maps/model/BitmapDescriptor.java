// Stand-in for Google Maps' marker image handle (com.google.android.gms.maps.model.BitmapDescriptor):
// a drawable resource id or a bitmap, turned into a bitmap when the map draws the marker.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The image; a drawable without its own size is drawn at 32 x 32 dp. */
    public Bitmap toBitmap(Resources resources) {
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = resources.getDrawable(resourceId, null);
        int fallback = Math.round(32 * resources.getDisplayMetrics().density);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(result));
        return result;
    }
}
