// Stand-in for Umeng share's TencentWbShareContent.
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
