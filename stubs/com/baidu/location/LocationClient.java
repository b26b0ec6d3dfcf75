// Stand-in for the Baidu location SDK's LocationClient (device positioning, not rebuilt). It reports a set position
// as a network fix (locType 161) to the registered listeners on the main thread: once after start() or
// requestLocation(), then every scan span (if it is 1000 ms or more) until stop(). The position is the setting made
// of the Java system properties vehicleclient.lat and vehicleclient.lng (bd09ll degrees), vehicleclient.city and
// vehicleclient.address (defaults: 31.2363, 121.4802, 上海市, 上海市黄浦区人民大道200号); district, street and number
// are read from the address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This stub reports a position fixed by system properties and ignores the context, while Baidu's
 * LocationClient locates the device.
 */
public class LocationClient {
    private static final Pattern ADDRESS = Pattern.compile("(.+?省)?(.+?市)?(.+?[区县])?(.+?(?:路|街|道|巷|弄))?(.*)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = getSetLocation();
            if (!option.isNeedAddress) {
                location.addrStr = location.province = location.city = null;
                location.district = location.street = location.streetNumber = null;
            }
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    // the set position (see the top comment), with its address parts
    public static BDLocation getSetLocation() {
        BDLocation l = new BDLocation();
        l.locType = BDLocation.TypeNetWorkLocation;
        l.latitude = Double.parseDouble(System.getProperty("vehicleclient.lat", "31.2363"));
        l.longitude = Double.parseDouble(System.getProperty("vehicleclient.lng", "121.4802"));
        l.radius = 40;
        l.city = System.getProperty("vehicleclient.city", "上海市");
        l.addrStr = System.getProperty("vehicleclient.address", "上海市黄浦区人民大道200号");
        Matcher m = ADDRESS.matcher(l.addrStr);
        m.matches();
        l.province = m.group(1) != null ? m.group(1) : l.city;
        l.district = m.group(3);
        l.street = m.group(4);
        l.streetNumber = m.group(5);
        return l;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(fix);
        handler.post(fix);
        return 0;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }
}
