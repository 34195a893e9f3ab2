// Adapter under the obfuscated name the forum library uses, onto Universal Image Loader's
// com.nostra13.universalimageloader.core.assist.ImageScaleType (served).
package c.b.a.b.j;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum d_2 {
    IN_SAMPLE_INT;

    /** The Universal Image Loader scale type of the same name. */
    public ImageScaleType toImageScaleType() {
        return ImageScaleType.valueOf(name());
    }
}
