// Adapter under the obfuscated name the forum library uses, onto Universal Image Loader's
// com.nostra13.universalimageloader.core.ImageLoader singleton (served).
package c.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {

    private static d_2 instance;

    private final ImageLoader loader;

    private d_2(ImageLoader loader) {
        this.loader = loader;
    }

    /** getInstance */
    public static synchronized d_2 g() {
        if (instance == null) {
            instance = new d_2(ImageLoader.getInstance());
        }
        return instance;
    }

    /** init; a second call keeps the first configuration, as the loader does. */
    public void h(e_2 configuration) {
        loader.init(configuration.configuration);
    }

    /** clearMemoryCache; nothing to clear before init. */
    public void b() {
        if (loader.isInited()) {
            loader.clearMemoryCache();
        }
    }

    /** clearDiskCache; nothing to clear before init. */
    public void c() {
        if (loader.isInited()) {
            loader.clearDiskCache();
        }
    }

    /** displayImage */
    public void e(String uri, ImageView imageView) {
        loader.displayImage(uri, imageView);
    }
}
