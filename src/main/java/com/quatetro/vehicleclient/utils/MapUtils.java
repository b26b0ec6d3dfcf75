/*
 * Wraps one Baidu LocationClient for repeated positioning. The first startLocation(Context,
 * listener) builds the client with GPS, bd09ll coordinates, a 5-second scan span, addresses and
 * high-accuracy mode, and registers the shared callback. Each fix of type GPS, network, cache or
 * offline goes to the current listener with latitude, longitude and address. stopLocation pauses
 * the client, the no-argument startLocation resumes it with the same options, and distroyLocation
 * drops the client and listener so the next startLocation(Context, listener) builds a fresh one.
 */
package com.quatetro.vehicleclient.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位: 持续定位, 每次定位成功回调经纬度与地址
 */
public class MapUtils {
    /**
     * Interval between fixes in milliseconds; a non-zero span makes the client locate repeatedly
     * instead of once.
     */
    private static final int SCAN_SPAN = 5000;

    private LocationClient locationClient;
    /**
     * Replaced on every startLocation(Context, listener) call, so only the latest listener
     * receives fixes.
     */
    private LocAddListener locAddListener;

    public interface LocAddListener {
        void handLoc(BDLocation loc, double lat, double lng, String address);
    }

    private final BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix arriving after distroyLocation has cleared the listener is dropped here.
            if (location == null || locAddListener == null) {
                return;
            }
            int type = location.getLocType();
            // Only these four result types are forwarded; error codes and any other type are
            // ignored, so the listener may never be called while locating fails.
            if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                    || type == BDLocation.TypeCacheLocation || type == BDLocation.TypeOffLineLocation) {
                locAddListener.handLoc(location, location.getLatitude(), location.getLongitude(),
                        location.getAddrStr());
            }
        }
    };

    public void startLocation(Context context, LocAddListener listener) {
        locAddListener = listener;
        // The client and its options are built only once. Later calls reuse them, which keeps
        // locationListener registered a single time.
        if (locationClient == null) {
            locationClient = new LocationClient(context.getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setScanSpan(SCAN_SPAN);
            option.setIsNeedAddress(true);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(locationListener);
        }
        // A client that is already running is asked for an immediate fix instead of being started
        // again.
        if (locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            locationClient.start();
        }
    }

    /**
     * 按之前的设置重新开始定位
     */
    public void startLocation() {
        // Does nothing before the first startLocation(Context, listener) or after distroyLocation.
        if (locationClient != null) {
            locationClient.start();
        }
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    public void distroyLocation() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
            // With the client set to null, the next startLocation(Context, listener) builds and
            // registers a new one.
            locationClient = null;
        }
        locAddListener = null;
    }
}
