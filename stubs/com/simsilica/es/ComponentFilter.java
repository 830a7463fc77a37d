// Stand-in for the entity system's ComponentFilter (written from this project's callers; not the maker's library).
package com.simsilica.es;

/**
 *  Tests the component of one type of an entity.
 */
public interface ComponentFilter<T extends EntityComponent> {

    /**
     *  The component type that evaluate() is given.
     */
    public Class<T> getComponentType();

    /**
     *  Returns true when the component matches.
     */
    public boolean evaluate( EntityComponent c );
}
