// Small working replacement for xUtils 2's BitmapDisplayConfig: per-display size limit and failure image.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
    public BitmapSize bitmapMaxSize;
    public Drawable loadFailedDrawable;

    public void setBitmapMaxSize(BitmapSize size) {
        bitmapMaxSize = size;
    }

    public void setLoadFailedDrawable(Drawable drawable) {
        loadFailedDrawable = drawable;
    }
}
