/*
 * Serializable public-field record of one points entry: balance, created time, memo, a nullable
 * Double amount, a record type and a pay type.
 */
package com.quatetro.vehicleclient.model.database;

import java.io.Serializable;

public class Point implements Serializable{
	private static final long serialVersionUID = -5020614881737393521L;
public String balance;
public String created;
public Long id;
public String memo;
public Double amount;
public Integer recordType;	
public String payType;

}
