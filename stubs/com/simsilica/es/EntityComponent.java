// Stand-in for the entity system's EntityComponent (written from this project's callers; not the maker's library).
package com.simsilica.es;

/**
 *  Marker for the values that can be attached to an entity.
 */
public interface EntityComponent {
}
