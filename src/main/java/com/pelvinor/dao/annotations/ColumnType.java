package com.pelvinor.dao.annotations;

/**
 * Supported DB column types.
 *
 */
public enum ColumnType {
	/**
	 * convert() handles exactly these four, as String, Integer, Long and Double fields.
	 */
	STRING, 
	INTEGER, 
	LONG, 
	DOUBLE 
}
