// Stand-in for Umeng share's SinaShareContent.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
