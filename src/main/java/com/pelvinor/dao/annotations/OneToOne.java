/*
 * Runtime field annotation naming the column where BaseEntity.convert stores the referenced
 * entity's primary key, with a DAO class.
 */
package com.pelvinor.dao.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OneToOne {
	String name();
	Class<?> dao();
}
