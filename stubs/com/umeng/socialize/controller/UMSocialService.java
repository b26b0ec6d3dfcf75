// Stand-in for Umeng share's UMSocialService (the members the app calls).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {
    void setShareContent(String content);

    void setShareMedia(UMediaObject media);

    SocializeConfig getConfig();

    void openShare(Activity activity, boolean forceLogin);

    void registerListener(SocializeListeners.SnsPostListener listener);
}
