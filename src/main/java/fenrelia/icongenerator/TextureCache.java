package fenrelia.icongenerator;

import android.graphics.Bitmap;

import fenrelia.icongenerator.config.TextureData;

/**
 * The TextureCache interface is used to obtain a Bitmap from a texture index
 */

public interface TextureCache {
    /**
     * @param index the index of the bitmap you requested
     * @param canChange tells the textureCache if the data related to the bitmap can change in every moment.
     *                  in case of "true", the caller is allowed to change the content of the bitmap directly into the cache.
     *                  When false, no change of any kind can be performed
     * @return the bitmap related to the index, null if not found
     */
    Bitmap getBitmap(int index, boolean canChange);

    /**
     * @param index the index of the bitmapData you requested
     * @return the bitmapResource related to the index, null if not found
     */
    TextureData getData(int index);
}
