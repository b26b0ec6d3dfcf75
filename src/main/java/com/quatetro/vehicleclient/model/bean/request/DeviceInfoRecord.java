/*
 * Setter-only holder for the device details reported at login: GPS and Wi-Fi state, network type,
 * phone and system versions, root state, user id and type, device number, IP and operator name.
 * Its fields are private with no getters, so they can only be read out through reflection, as a
 * field-based JSON serializer does.
 */
package com.quatetro.vehicleclient.model.bean.request;

/**
 * 登录时上报的设备信息
 */
public class DeviceInfoRecord {
    private boolean gps;
    private String mobileVersion;
    private int networkType;
    private String systemVersion;
    /**
     * Fields whose setters are never called keep Java defaults: 0 for userId and networkType,
     * false for the booleans, and null for the strings.
     */
    private long userId;
    private boolean root;
    private String userType;
    private boolean wifi;
    private String deviceNo;
    private String ip;
    private String operatorName;

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }
}
