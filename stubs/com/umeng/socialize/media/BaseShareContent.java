// Stand-in for Umeng share's per-platform share content (nothing is shared, so it keeps nothing).
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    public void setShareContent(String content) {
    }

    public void setTitle(String title) {
    }

    public void setShareImage(UMImage image) {
    }

    public void setTargetUrl(String url) {
    }

    public void setAppWebSite(String url) {
    }
}
