/*
 * Serializable public-field record of one order, holding booking times and addresses, driver
 * position and profile, finish time, cost text, a tag, and whether it has been rated. Unlike
 * CurrentOrder it has no database annotations.
 */
package com.quatetro.vehicleclient.model.database;

import java.io.Serializable;

public class Order implements Serializable {

    /**
     * 代驾订单
     */
    private static final long serialVersionUID = 3931598145368598143L;

    public Long id;
    public String orderNo;

    public String bookTime;
    public String bookAddress;
    public String targetAddress;

    public Double driverLatitude;
    public Double driverLongitude;
    public int status;
    /**
     * shouldCash and totalCost are strings here, unlike CurrentOrder's Double shouldCash, so any
     * arithmetic on them needs parsing first.
     */
    public String shouldCash;
    public String driverAccept;
    public String driverArrived;

    public Long driverId;
    public String driverName;
    public String driverPhone;
    public String driverYears;
    public Double driverStar;
    public String driverTimes;
    public String driverHead;
    public String finishTime;

    public String totalCost;
    public String tagName;
    public int tagType;

    public boolean rate;//true:已点评

}
