/*
 * A runtime-kept field annotation that carries a view id and an optional click-handler method
 * name, both read by reflection.
 */
package org.brinovio.master.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity field that BrinovioActivity fills with the view of the given id; a non-empty
 * click names the activity's public method taking a View that handles the view's clicks.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
