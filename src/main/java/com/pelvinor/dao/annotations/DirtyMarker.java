/*
 * Runtime field marker; when a Column field also carries it, BaseEntity.convert stores 1 for that
 * column.
 */
package com.pelvinor.dao.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DirtyMarker {

}
