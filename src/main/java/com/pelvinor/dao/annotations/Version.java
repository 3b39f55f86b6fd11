/*
 * Runtime field marker; BaseEntity.convert stores such an INTEGER Column's value plus one.
 */
package com.pelvinor.dao.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Version {
	
}
