// Stand-in for the entity system's PersistentComponent (written from this project's callers; not the maker's library).
package com.simsilica.es;

/**
 *  Marker for components that DefaultEntityData keeps across a restart when it
 *  has a data folder.
 */
public interface PersistentComponent {
}
