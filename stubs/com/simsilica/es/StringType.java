// Stand-in for the entity system's StringType annotation (written from this project's callers; not the maker's library).
package com.simsilica.es;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  Size hint for a String field of a component.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StringType {
    int maxLength();
}
