// Stand-in for Umeng share's UMImage: an image to share (nothing is shared, so it keeps nothing).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {
    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, String url) {
    }

    public void setTargetUrl(String url) {
    }
}
