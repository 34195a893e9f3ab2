// Adapter under the obfuscated name the forum library uses, onto Universal Image Loader's
// com.nostra13.universalimageloader.core.ImageLoaderConfiguration and its Builder (served).
package c.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class e_2 {

    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class b_2 extends ImageLoaderConfiguration.Builder {

        public b_2(Context context) {
            super(context);
        }

        /** defaultDisplayImageOptions */
        public b_2 u(c_2 options) {
            defaultDisplayImageOptions(options.options);
            return this;
        }

        /** build */
        public e_2 t() {
            return new e_2(build());
        }
    }
}
