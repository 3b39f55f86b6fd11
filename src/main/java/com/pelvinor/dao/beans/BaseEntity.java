/*
 * Base for reflection-persisted entities: it declares the integer primary key _id and converts an
 * instance to ContentValues. convert reads each public Column field by its ColumnType, stores
 * Version values plus one and forces DirtyMarker values to 1. For a OneToOne field it copies the
 * referenced object's primary key into the named column.
 */
package com.pelvinor.dao.beans;

import android.content.ContentValues;

import com.pelvinor.dao.annotations.AnnotationsHelper;
import com.pelvinor.dao.annotations.Column;
import com.pelvinor.dao.annotations.ColumnType;
import com.pelvinor.dao.annotations.OneToOne;
import com.pelvinor.dao.annotations.PrimaryKey;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseEntity implements Serializable {
	public static final String ID_COLUMN = "_id";
	
	@PrimaryKey(name = BaseEntity.ID_COLUMN, type = ColumnType.INTEGER)
	public Integer _id;

    public BaseEntity() {
    }


	/**
	 * Pojo-to-persistent-properties conversion
	 * 
	 * @return map of properties
	 */
	public ContentValues convert() throws IllegalArgumentException,
			IllegalAccessException, SecurityException, NoSuchFieldException {
		ContentValues map = new ContentValues();

		// getFields yields only public fields, inherited ones included, so non-public columns are
		// never written; _id carries PrimaryKey rather than Column, so it is never put in the map.
		Field[] fields = getClass().getFields();

		for (int i = 0; i < fields.length; i++) {
			if (AnnotationsHelper.isPersistedColumn(fields[i])) {
				Column column = fields[i].getAnnotation(Column.class);
				if (column.type() == ColumnType.INTEGER) {
					Integer fieldValue = (Integer) fields[i].get(this);
					String columnName = column.name();
					if (AnnotationsHelper.isVersionColumn(fields[i])) {
						// A Version column is written one above the held value, e.g. version 3 is
						// stored as 4, while the field itself stays 3.
						fieldValue = fieldValue.intValue() + 1;
					}
					map.put(columnName, fieldValue);
				} else if (column.type() == ColumnType.DOUBLE) {
					Double fieldValue = (Double) fields[i].get(this);
					map.put(column.name(), fieldValue);
				} else if (column.type() == ColumnType.LONG) {
					Long fieldValue = (Long) fields[i].get(this);
					map.put(column.name(), fieldValue);
				} else if (column.type() == ColumnType.STRING) {
					String fieldValue = (String) fields[i].get(this);
					map.put(column.name(), fieldValue);
				}
				if (AnnotationsHelper.isDirtyMarkerColumn(fields[i])) {
					// Runs after the typed put, so the value 1 replaces the field's own value.
					map.put(column.name(), 1);
				}
			}else if (AnnotationsHelper.isOneToOne(fields[i])){
				// store the primary key of the referenced entity under the foreign key column
				OneToOne oneToOne = fields[i].getAnnotation(OneToOne.class);
				Object oneToOneEntity = fields[i].get(this);
				Field[] flds = oneToOneEntity.getClass().getFields();
				for (int f = 0; f < flds.length; f++) {
					if (flds[f].isAnnotationPresent(PrimaryKey.class)){
						PrimaryKey pk = flds[f].getAnnotation(PrimaryKey.class);
						String primaryKeyName = flds[f].getName();
						Field fk = oneToOneEntity.getClass().getField(primaryKeyName);
						// The first PrimaryKey field found is used and its value goes under the
						// OneToOne name, e.g. a food with _id 12 yields foodId = 12; STRING and
						// DOUBLE keys put nothing.
						switch (pk.type()) {
						case INTEGER:
							map.put(oneToOne.name(), (Integer) fk.get(oneToOneEntity));
							break;
						case LONG:
							map.put(oneToOne.name(), (Long) fk.get(oneToOneEntity));
							break;
						case STRING:
							break;
						case DOUBLE:
							break;
						}
						break;
					}
				}
				
			}
		}

		return map;
	}
	
	public abstract List<String> validate();
}
