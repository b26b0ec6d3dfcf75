/*
 * Serializable xUtils table row for the order in progress, covering booking time and place,
 * coordinates for the pickup point and the driver, amount due, status and payment flags, and the
 * assigned driver's details. Most numeric fields are wrapper types, so they stay null when absent
 * instead of defaulting to zero.
 */
package com.quatetro.vehicleclient.model.database;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "CurrentOrder")
public class CurrentOrder  implements Serializable {
	private static final long serialVersionUID = 3855877055450169921L;
	@Id
	@SerializedName("_id")
	public long id;
	@SerializedName("id")
	public Long orderID;
	public String orderNo;
	public String bookTime;
	public String bookAddress;
	public Double latitude;
	public Double longitude;
	public Double shouldCash;
	public Double driverLatitude;
	public Double driverLongitude;
	public Integer status;
	public boolean hasPayed;
	public boolean hasCompleted;
	public String driverAccept;
	public String driverArrived;

	public Long driverId;
	public String driverName;
	public String driverPhone;
	public String driverYears;
	public Double driverStar;
	public String driverTimes;
	public String driverWorkNo;

	public String driverHead;
	public String tagName;
	public int tagType;
}
