package me.quadaza.custom.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's in-memory bitmap cache, keyed by an image path. It holds up to an eighth of the
 * heap, counted in kilobytes.
 */
public final class CachingBitmap extends LruCache<String, Bitmap> {

    private static CachingBitmap instance = null;

    private CachingBitmap(int maxKb) {
        super(maxKb);
    }

    public static synchronized CachingBitmap getInstance() {
        if (instance == null) {
            instance = new CachingBitmap((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return instance;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return Math.max(1, value.getByteCount() / 1024);
    }
}
