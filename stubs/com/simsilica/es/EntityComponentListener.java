// Stand-in for the entity system's EntityComponentListener (written from this project's callers; not the maker's library).
package com.simsilica.es;

/**
 *  Told about every component set or removed in an ObservableEntityData.
 *  May be called from any thread.
 */
public interface EntityComponentListener {
    public void componentChange( EntityChange change );
}
