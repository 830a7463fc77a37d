// Stand-in for the entity system's EntityChange (written from this project's callers; not the maker's library).
package com.simsilica.es;

import com.google.common.base.MoreObjects;

/**
 *  One component set on or removed from an entity.
 */
public class EntityChange {

    private final EntityId entityId;
    private final Class<?> type;
    private final EntityComponent component;

    /**
     *  A component set on the entity.
     */
    public EntityChange( EntityId entityId, EntityComponent component ) {
        this(entityId, component.getClass(), component);
    }

    /**
     *  A change of the given type; a null component means it was removed.
     */
    public EntityChange( EntityId entityId, Class<?> type, EntityComponent component ) {
        this.entityId = entityId;
        this.type = type;
        this.component = component;
    }

    public EntityId getEntityId() {
        return entityId;
    }

    /**
     *  The new value, or null when the component was removed.
     */
    public EntityComponent getComponent() {
        return component;
    }

    public Class<?> getComponentType() {
        return type;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("entityId", entityId)
                .add("type", type.getSimpleName())
                .add("component", component)
                .toString();
    }
}
