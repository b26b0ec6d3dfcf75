// Stand-in for Umeng share's SocializeConfig: no platform is ever opened, so no sign-in is waiting for a result.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public void setPlatforms(SHARE_MEDIA... platforms) {
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
