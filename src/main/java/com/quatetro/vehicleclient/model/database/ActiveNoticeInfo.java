/*
 * Serializable public-field holder for a notice: its content, created string, nullable id and
 * publisher.
 */
package com.quatetro.vehicleclient.model.database;

import java.io.Serializable;

public class ActiveNoticeInfo implements Serializable {

	private static final long serialVersionUID = 9046557173866348780L;

	public String content;
	public String created;
	public Long id;
	public String publisher;
}
