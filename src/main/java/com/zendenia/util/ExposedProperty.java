package com.zendenia.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter shown as a property of the entity, at the given order. shownField and shownValue,
 * when not empty, replace the property's name and value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExposedProperty {
	int order();

	String shownField() default "";

	String shownValue() default "";
}
