// Stand-in for the entity system's ObservableEntityData (written from this project's callers; not the maker's library).
package com.simsilica.es;

/**
 *  An EntityData that tells listeners about component changes.
 */
public interface ObservableEntityData extends EntityData {

    public void addEntityComponentListener( EntityComponentListener l );

    public void removeEntityComponentListener( EntityComponentListener l );
}
