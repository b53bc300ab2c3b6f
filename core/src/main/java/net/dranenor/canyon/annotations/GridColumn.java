package net.dranenor.canyon.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter of a grid's model class as a column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GridColumn {
	/** Position of the column, also used as its model index. */
	int order();

	/**
	 * The header text; empty unless given.
	 */
	String title() default "";

	/**
	 * Off unless set, so a column sorts only when it asks to.
	 */
	boolean sortable() default false;

	/** Width in pixels; 0 leaves it unset. */
	int width() default 0;

	/** A MessageFormat pattern for the value; empty for none. */
	String format() default "";
}
