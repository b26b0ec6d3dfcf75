// Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay draws from.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class OverlayOptions {
    int zIndex;
    Bundle extraInfo;
}
