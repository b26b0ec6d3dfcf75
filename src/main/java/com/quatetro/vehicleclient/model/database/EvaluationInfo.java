/*
 * Public-field holder for one evaluation: content, created, id, phone and a nullable Double star.
 */
package com.quatetro.vehicleclient.model.database;

public class EvaluationInfo {


	public String content;
	public String created;
	public Long id;
	public String phone;
	public Double star;
}
