/*
 * Stand-in for the org.jdesktop.fuse library (resource injection), not served by Maven Central.
 * Written from what the project's code uses: fields marked with this annotation are filled by
 * ResourceInjector.inject from the loaded theme and image property files.
 */
package org.jdesktop.fuse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be filled from the resources. The value is looked up under key; without a
 * key, under SimpleClassName.fieldName of the class that declares the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectedResource {
	String key() default "";
}
