/*
 * Public-field holder for a card entry with id, title, code, codeKey and an int status.
 */
package com.quatetro.vehicleclient.model.database;

public class MyCardPackage {

	public Long id;
	public String title;
	public String code;
	public String codeKey;
	public int status;
}
