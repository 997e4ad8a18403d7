package eu.dalbetix.sdk.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public final class ITPImageUtils {
    private ITPImageUtils() {
    }

    /**
     * Decodes a drawable resource, scaled down by a power of two so that it stays at least as
     * large as the requested size, to save memory.
     *
     * @param context   the context whose resources hold the image
     * @param resId     the resource id; 0 gives null
     * @param reqWidth  the wanted width in px; 0 or less means no limit
     * @param reqHeight the wanted height in px; 0 or less means no limit
     * @return the decoded bitmap, or null when there is no such resource or it is not an image
     */
    public static Bitmap decodeSampledBitmapFromResource(Context context, int resId, int reqWidth, int reqHeight) {
        if (resId == 0) {
            return null;
        }

        // First read only the image's size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // Halve while both halves still cover the requested size, e.g. 2000x1000 for 400x300
        // gives 2 (1000x500); a 0 size never limits, so then the image is decoded whole.
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
