/*
 * Marks a type as a data object handed around by the engine (events, results), for documentation
 * and for tools reading the retained annotation.
 */
package kd.wtc.wtes.business.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TieObject {
}
