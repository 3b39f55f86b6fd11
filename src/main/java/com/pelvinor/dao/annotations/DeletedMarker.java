/*
 * Runtime field marker with no attributes, detected by AnnotationsHelper.isDeletedMarkerColumn.
 */
package com.pelvinor.dao.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeletedMarker {
	
}
