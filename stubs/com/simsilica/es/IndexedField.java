// Stand-in for the entity system's IndexedField annotation (written from this project's callers; not the maker's library).
package com.simsilica.es;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  Marks a component field that is looked up with Filters.fieldEquals.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IndexedField {
}
