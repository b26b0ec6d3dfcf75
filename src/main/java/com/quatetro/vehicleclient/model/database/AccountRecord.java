/*
 * Serializable public-field record of one account entry: balance and created as text, a double
 * money amount, order and follow numbers, a pay type and an int record type.
 */
package com.quatetro.vehicleclient.model.database;

import java.io.Serializable;

public class AccountRecord implements Serializable {

	private static final long serialVersionUID = 3443253535366L;

	public String balance;
	public String created;
	public String followNo;
	public Long id;
	public String memo;
	public double money;
	public String orderNo;
	public String payType;
	public int recordType;
}
