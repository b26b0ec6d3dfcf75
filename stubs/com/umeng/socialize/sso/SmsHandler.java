// Stand-in for Umeng share's SmsHandler.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
