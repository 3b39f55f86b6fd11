package com.pelvinor.dao.annotations;

import java.lang.reflect.Field;

/**
 * Reflection checks used when mapping entities. Each one only tells whether the annotation is
 * present on the field. None of them reads the annotation's attributes.
 */
public final class AnnotationsHelper {

	/**
	 * Does pojo field refer to persisted column ?
	 * 
	 * @param field
	 * @return true if pojo field refers to persisted column.
	 */
	public static boolean isPersistedColumn(final Field field) {
		return field.isAnnotationPresent(Column.class);
	}

	/**
	 * Does pojo field refer to version column ?
	 * 
	 * @param field
	 * @return true if pojo field refers to version column.
	 */
	public static boolean isVersionColumn(final Field field) {
		return field.isAnnotationPresent(Version.class);
	}

	/**
	 * Does pojo field refer to dirty marker persisted column ?
	 * 
	 * @param field
	 * @return true if pojo field refers to dirty marker persisted column.
	 */
	public static boolean isDirtyMarkerColumn(final Field field) {
		return field.isAnnotationPresent(DirtyMarker.class);
	}

	/**
	 * True for the deleted-flag column. BaseEntity.convert() checks the dirty marker but does not
	 * check this one.
	 */
	public static boolean isDeletedMarkerColumn(final Field field) {
		return field.isAnnotationPresent(DeletedMarker.class);
	}

	/**
	 * Does pojo field refer to the primary key ?
	 * 
	 * @param field
	 * @return true if pojo field refers to the primary key.
	 */
	public static boolean isPrimaryKey(final Field field) {
		return field.isAnnotationPresent(PrimaryKey.class);
	}

	/**
	 * Does pojo field refer to other table
	 * 
	 * @param field
	 * @return true if pojo field refers to other table
	 */
	public static boolean isOneToOne(final Field field) {
		return field.isAnnotationPresent(OneToOne.class);
	}

}
