// Stand-in for Umeng update's UmengUpdateListener; updateCode 1 means there is no newer version.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateCode, UpdateResponse updateInfo);
}
