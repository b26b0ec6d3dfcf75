// Stand-in for the Baidu search SDK's GeoCoder (an online service, not served): reverse geocoding answers, on the
// main thread, with the address parts of the location setting (see com.baidu.location.LocationClient) for a point
// within 100 m of the set position, and otherwise with that setting's city and district and the point's coordinates
// as the street.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                if (point == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    BDLocation set = LocationClient.getSetLocation();
                    ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
                    c.province = set.getProvince();
                    c.city = set.getCity();
                    c.district = set.getDistrict();
                    if (DistanceUtil.getDistance(point, new LatLng(set.getLatitude(), set.getLongitude())) <= 100) {
                        c.street = set.getStreet();
                        c.streetNumber = set.getStreetNumber();
                    } else {
                        c.street = String.format(Locale.US, "(%.5f,%.5f)", point.latitude, point.longitude);
                        c.streetNumber = "";
                    }
                    result.addressDetail = c;
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    // releases the search: no answer reaches the listener afterwards
    public void destroy() {
        listener = null;
    }
}
