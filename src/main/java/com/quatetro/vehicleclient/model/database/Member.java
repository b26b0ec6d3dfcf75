/*
 * xUtils table row for a member's profile: name, company, balance and coupon text, car number,
 * usual address and coordinates, gender, level, signing permission and an emergency contact.
 */
package com.quatetro.vehicleclient.model.database;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "member")
public class Member{
	
	@SerializedName("id")
	public Long memberID;//会员编号/id

	/**
	 * Local database key, filled by Gson from "_id"; the server's "id" goes into memberID instead,
	 * so the two ids never share a field.
	 */
	@Id
	@SerializedName("_id")
	public long id;
	
	public String name;
	public Long companyId;
	public String balance;
	
	public String coupon;
	
	public String carNo;
	
	public String usualAddress;
	
	public int enterprise;
	
	public String headImage;

	public int gender;
	
	public int vlevel;
	
	public boolean canSign;

	public String emergencyPhone;

	public String emergencyName;

	public String usualAbode;

	public double usualLatitude;

	public double usualLongitude;

	
}
