package com.pelvinor.dao.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation tells how pojo property persists in DB.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/**
	 * Read at runtime by BaseEntity.convert(). The type decides which cast is applied to the
	 * field.
	 */
	String name();
	ColumnType type();
}
