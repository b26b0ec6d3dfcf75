/*
 * Serializable public-field holder for a promotion with title, content, picture, publisher, start
 * and end strings and an int status; the fixed serialVersionUID keeps serialized copies readable
 * after the class changes.
 */
package com.quatetro.vehicleclient.model.database;

import java.io.Serializable;

public class ActiveFavourableInfo implements Serializable {

	private static final long serialVersionUID = -2589523125459529855L;

	public String content;
	public String end;
	public Long id;
	public String picture;
	public String publisher;
	public String start;
	public int status;
	public String title;
}
