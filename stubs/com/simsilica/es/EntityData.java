// Stand-in for the entity system's EntityData (written from this project's callers; not the maker's library).
package com.simsilica.es;

import java.util.Set;

/**
 *  Holds the components of all entities.
 */
public interface EntityData {

    /**
     *  The shared string table.
     */
    public StringIndex getStrings();

    /**
     *  Returns a new unique entity id.
     */
    public EntityId createEntity();

    /**
     *  Removes all components of the entity.
     */
    public void removeEntity( EntityId entityId );

    /**
     *  Adds or replaces the component of its class.
     */
    public void setComponent( EntityId entityId, EntityComponent component );

    public void setComponents( EntityId entityId, EntityComponent... components );

    /**
     *  Returns the component, or null when the entity has none of that type.
     */
    public <T extends EntityComponent> T getComponent( EntityId entityId, Class<T> type );

    /**
     *  Returns true when there was a component to remove.
     */
    public boolean removeComponent( EntityId entityId, Class<? extends EntityComponent> type );

    /**
     *  Returns a new set of the entities that have every one of the types and
     *  whose component of the filter's type matches it.  A null filter matches all.
     */
    public Set<EntityId> findEntities( ComponentFilter filter, Class... types );

    /**
     *  Returns one entity as findEntities() would, or null when none matches.
     */
    public EntityId findEntity( ComponentFilter filter, Class... types );

    /**
     *  Returns a view of the current values of the types for the entity.
     */
    public Entity getEntity( EntityId entityId, Class... types );

    public void close();
}
