// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom, applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    LatLng target;
    float zoom = Float.NaN;
    float zoomBy;
    LatLngBounds bounds;

    MapStatus applyTo(MapStatus current) {
        LatLng t = target != null ? target : current.target;
        float z = !Float.isNaN(zoom) ? zoom : current.zoom + zoomBy;
        if (bounds != null) {
            t = bounds.getCenter();
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            if (span > 0) {
                // the level at which the span fills about one 256-px tile (the world is 360° wide at level 0)
                z = (float) Math.floor(Math.log(360 / span) / Math.log(2));
            }
        }
        return new MapStatus(t, z);
    }
}
