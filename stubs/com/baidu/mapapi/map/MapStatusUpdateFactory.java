// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (the factories the app calls).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng target) {
        MapStatusUpdate u = new MapStatusUpdate();
        u.target = target;
        return u;
    }

    public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
        MapStatusUpdate u = newLatLng(target);
        u.zoom = zoom;
        return u;
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return newLatLngZoom(status.target, status.zoom);
    }

    /**
     * This stub later works out the zoom from the span of the bounds alone, as if it filled one
     * 256-px tile, not from the map view's size as the SDK does.
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        MapStatusUpdate u = new MapStatusUpdate();
        u.bounds = bounds;
        return u;
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return newLatLngZoom(null, zoom);
    }

    public static MapStatusUpdate zoomIn() {
        MapStatusUpdate u = new MapStatusUpdate();
        u.zoomBy = 1;
        return u;
    }

    public static MapStatusUpdate zoomOut() {
        MapStatusUpdate u = new MapStatusUpdate();
        u.zoomBy = -1;
        return u;
    }
}
