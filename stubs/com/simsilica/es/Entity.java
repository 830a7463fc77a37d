// Stand-in for the entity system's Entity (written from this project's callers; not the maker's library).
package com.simsilica.es;

/**
 *  A view of some component types of one entity.
 */
public interface Entity {

    public EntityId getId();

    /**
     *  Returns this view's value of the component type, or null.
     */
    public <T extends EntityComponent> T get( Class<T> type );

    /**
     *  Sets the component on the entity in the EntityData and in this view.
     */
    public void set( EntityComponent c );

    /**
     *  The values of this view's component types, in the order of the types.
     */
    public EntityComponent[] getComponents();
}
