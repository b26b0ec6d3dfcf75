// Stand-in for Umeng share's UMServiceFactory (a share service, not served): the service opens no platform, and
// openShare reports to the registered listeners, on the main thread, that nothing was shared (eCode 40000, cancelled).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService() {
            private final SocializeConfig config = new SocializeConfig();
            private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();

            // The text given here, and the media given to setShareMedia, are dropped in this stub;
            // Umeng's SDK keeps both as the content of the next share.
            @Override
            public void setShareContent(String content) {
            }

            @Override
            public void setShareMedia(UMediaObject media) {
            }

            @Override
            public SocializeConfig getConfig() {
                return config;
            }

            @Override
            public void openShare(Activity activity, boolean forceLogin) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (SocializeListeners.SnsPostListener l : new ArrayList<SocializeListeners.SnsPostListener>(listeners)) {
                            l.onComplete(null, 40000, null);
                        }
                    }
                });
            }

            @Override
            public void registerListener(SocializeListeners.SnsPostListener listener) {
                listeners.add(listener);
            }
        };
    }
}
