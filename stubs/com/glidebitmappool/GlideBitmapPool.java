/*
 * Stand-in for GlideBitmapPool (com.glidebitmappool), which no registry serves: a small pool of
 * bitmaps, with the two calls the icon engine makes.
 */
package com.glidebitmappool;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class GlideBitmapPool {
    /**
     * Counts bitmaps, not bytes, unlike the library's size-limited pool.
     */
    private static final int MAX_POOLED = 16;
    private static final List<Bitmap> pool = new ArrayList<>();

    /** A cleared, mutable bitmap of that size and config: a pooled one when there is one. */
    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        synchronized (pool) {
            for (int i = 0; i < pool.size(); i++) {
                Bitmap bitmap = pool.get(i);
                if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                    pool.remove(i);
                    bitmap.eraseColor(0);
                    return bitmap;
                }
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    /** Takes a bitmap back for reuse; the caller must not use it afterwards. */
    public static void putBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        synchronized (pool) {
            if (pool.size() < MAX_POOLED && !pool.contains(bitmap)) {
                pool.add(bitmap);
            }
        }
    }
}
