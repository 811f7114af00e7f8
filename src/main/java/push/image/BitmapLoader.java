/*
 * Contract for fetching a bitmap from a URL string.
 */
package push.image;

import android.graphics.Bitmap;

public interface BitmapLoader {
    Bitmap load(String url);
}
