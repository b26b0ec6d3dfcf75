/*
 * In-memory LRU cache of decoded bitmaps for Volley's image loader, bounded by total bytes rather
 * than entry count.
 */
package com.quatetro.vehicleclient.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片内存缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private static final int MAX_SIZE = 10 * 1024 * 1024;
    private final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        cache = new LruCache<String, Bitmap>(MAX_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Byte size of each bitmap: a 1000x800 ARGB_8888 image is 4000 bytes per row times
                // 800, or 3.2 MB, so about three fit in the 10 MB budget.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
