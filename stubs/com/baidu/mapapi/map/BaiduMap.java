// Stand-in for the Baidu map SDK's BaiduMap (a renderer, not rebuilt): it keeps the overlays, map status,
// my-location data and settings the app gives it, and passes marker clicks to the registered listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Overlay> overlays = new ArrayList<Overlay>();
    // an unmoved map shows Beijing at level 12
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;
    private MyLocationConfiguration locationConfiguration;
    private MyLocationData locationData;
    private OnMarkerClickListener markerClickListener;

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options instanceof MarkerOptions ? new Marker(this, (MarkerOptions) options) : new Overlay(this, options);
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // a tap on a marker shown on this map: returns whether the listener handled it
    public boolean clickMarker(Marker marker) {
        return overlays.contains(marker) && markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus s = update.applyTo(status);
        status = new MapStatus(s.target, Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), s.zoom)));
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public float getMaxZoomLevel() {
        return 19;
    }

    public float getMinZoomLevel() {
        return 3;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return locationConfiguration;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }
}
