/*
 * Read-only view of an image: drawable, URI, width, height and scale.
 */
package ads.internal;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface ImageResource {
    Drawable getDrawable();

    int getHeight();

    double getScale();

    Uri getUri();

    int getWidth();
}
