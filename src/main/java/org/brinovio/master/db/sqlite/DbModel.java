/*
 * Holds one row of an ad hoc query as a map from column name to value, read back as text.
 */
package org.brinovio.master.db.sqlite;

import java.util.HashMap;

/**
 * One row of a free query, column name to value.
 */
public class DbModel {
	private final HashMap<String, Object> dataMap = new HashMap<String, Object>();

	public void set(String columnName, Object value) {
		dataMap.put(columnName, value);
	}

	public String getString(String column) {
		Object value = dataMap.get(column);
		// A missing column and a NULL value both give null.
		return value == null ? null : String.valueOf(value);
	}
}
