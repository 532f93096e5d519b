/*
 * Loads an image file as a smaller Bitmap in two decodes: one for the size, one for the pixels.
 */
package it.htg.ribalta.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Thumbnails of the photos shown in the photo lists.
 */
public class PictureUtils {

    /**
     * Decodes the file scaled down to about destWidth x destHeight. A missing or unreadable file
     * gives null.
     */
    public static Bitmap getScaledBitmap(String path, int destWidth, int destHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        if (options.outWidth > destWidth || options.outHeight > destHeight) {
            // Example: a 4000x3000 photo for 400x400 gives round(max(10, 7.5)) = 10; because the
            // ratio is rounded, the decoded image can be somewhat larger than requested.
            inSampleSize = Math.round(Math.max((float) options.outWidth / destWidth,
                    (float) options.outHeight / destHeight));
        }
        // New options are needed so the second decode returns pixels instead of only the bounds.
        options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, inSampleSize);
        return BitmapFactory.decodeFile(path, options);
    }
}
