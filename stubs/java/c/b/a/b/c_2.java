// Adapter under the obfuscated name the forum library uses, onto Universal Image Loader's
// com.nostra13.universalimageloader.core.DisplayImageOptions and its Builder (served).
package c.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class c_2 {

    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class b_2 extends DisplayImageOptions.Builder {

        public b_2() {
            super();
        }

        /** cacheInMemory */
        public b_2 v(boolean cacheInMemory) {
            cacheInMemory(cacheInMemory);
            return this;
        }

        /** cacheOnDisk */
        public b_2 w(boolean cacheOnDisk) {
            cacheOnDisk(cacheOnDisk);
            return this;
        }

        /** bitmapConfig */
        public b_2 t(Bitmap.Config config) {
            bitmapConfig(config);
            return this;
        }

        /** imageScaleType */
        public b_2 y(c.b.a.b.j.d_2 scaleType) {
            imageScaleType(scaleType.toImageScaleType());
            return this;
        }

        /** build */
        public c_2 u() {
            return new c_2(build());
        }
    }
}
