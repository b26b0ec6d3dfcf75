// Stand-in for the Baidu location SDK's BDLocation: one position fix (see LocationClient for where it comes from).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    /**
     * These fields have no setters, so only code in this package, such as
     * LocationClient.getSetLocation, can fill them; the SDK's BDLocation offers public setters
     * such as setLatitude.
     */
    int locType;
    double latitude, longitude, altitude;
    float radius, direction;
    String addrStr, province, city, district, street, streetNumber;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
