/*
 * Base class that gives subclasses such as AppTelsInfo a nullable Long id field.
 */
package com.quatetro.vehicleclient.model.database;

public class Entry {
	public Long id;
}
