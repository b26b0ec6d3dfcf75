// Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap, keeping the options it was added with.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    final BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public int getZIndex() {
        return options.zIndex;
    }

    public Bundle getExtraInfo() {
        return options.extraInfo;
    }

    public void remove() {
        map.overlays.remove(this);
    }
}
