/*
 * Row of the xUtils table "AppTelsInfo" holding a city, a company id, a main flag and a phone
 * number; the id comes from Entry.
 */
package com.quatetro.vehicleclient.model.database;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "AppTelsInfo")
public class AppTelsInfo extends Entry {

	public String city;
	
	/**
	 * Stores companyID under the column name companyId.
	 */
	@Column(column="companyId")
	public Long companyID;
	public boolean isMain;
	public String tel;
	
}
