package fenrelia.library.compat;

import android.graphics.BitmapFactory;

public class GraphicResourcesCompat {

    /**
     * The largest power of two that, as inSampleSize, keeps the decoded image at least
     * reqWidth by reqHeight; options holds the bounds of a first decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Halving first keeps both sides at least the request. A 1000 by 2000 image asked for 200
        // by 200 gives 4, decoding to 250 by 500. Images smaller than the request give 1. Requests
        // must be positive.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
