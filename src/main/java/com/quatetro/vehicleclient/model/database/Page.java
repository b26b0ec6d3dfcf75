/*
 * Gson-parsed paging envelope: content keeps the raw JsonArray for the current page, and
 * getContent converts each element into the caller's class.
 */
package com.quatetro.vehicleclient.model.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;

import java.util.LinkedList;
import java.util.List;

public class Page {
	public JsonArray content;
	public boolean first;
	public boolean last;
	public long number;
	public long totalPages;
	public long totals;

	public <T> List<T> getContent(Class<T> pClass) {
		List<T> contents = new LinkedList<T>();

		// A missing or JSON-null content gives an empty list rather than null, so callers can
		// iterate without checking.
		if (content == null || content.isJsonNull())
			return contents;

		for (JsonElement je : content) {
			// Each element is turned back into a JSON string and mapped to pClass through
			// litesuits Json; elements keep their order, so three array items give a three-item
			// list.
			T result = Json.get().toObject(je.toString(), pClass);

			contents.add(result);
		}

		return contents;
	}
}
