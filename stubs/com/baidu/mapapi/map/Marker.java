// Stand-in for the Baidu map SDK's Marker: a marker overlay on a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
    }

    public LatLng getPosition() {
        return ((MarkerOptions) options).position;
    }

    public BitmapDescriptor getIcon() {
        return ((MarkerOptions) options).icon;
    }
}
