// Stand-in for Umeng share's EmailHandler.
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
