/*
 * Shrinks bitmaps before they are used as media icons. The private constructor keeps the class
 * from being instantiated.
 */
package app.common.util.misc;

import android.graphics.Bitmap;

public final class Utils {
    /** Largest side of an icon handed to the media session and its browser clients. */
    private static final int ICON_SIZE = 256;

    private Utils() {
    }

    /**
     * Icon for the media session metadata and media items, which travel to other processes: a
     * larger bitmap is scaled down, keeping its aspect ratio, so its largest side is ICON_SIZE; a
     * smaller one is returned as it is.
     */
    public static Bitmap prepareIcon(Bitmap bitmap) {
        int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (size <= ICON_SIZE)
            return bitmap;
        // Integer math keeps the aspect ratio: 1024x512 gives size 1024, then 256x128. Math.max
        // stops a very thin side from reaching 0, as 4000x10 would give 256x0 without it.
        int width = Math.max(1, bitmap.getWidth() * ICON_SIZE / size);
        int height = Math.max(1, bitmap.getHeight() * ICON_SIZE / size);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
