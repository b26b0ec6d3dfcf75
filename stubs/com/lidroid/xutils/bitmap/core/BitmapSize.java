// Small working replacement for xUtils 2's BitmapSize: a width/height limit for decoded bitmaps.
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
    public final int width;
    public final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
