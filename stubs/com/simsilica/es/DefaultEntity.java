// Stand-in for the entity system's Entity implementation (written from this project's callers; not the maker's library).
package com.simsilica.es;

import java.util.Arrays;

/**
 *  An Entity holding a copy of some component values.  EntityContainer
 *  refreshes the values of the entities it holds.
 */
public class DefaultEntity implements Entity {

    private final EntityData ed;
    private final EntityId id;
    private final Class[] types;
    private final EntityComponent[] components;

    public DefaultEntity( EntityData ed, EntityId id, Class[] types, EntityComponent[] components ) {
        this.ed = ed;
        this.id = id;
        this.types = types;
        this.components = components;
    }

    @Override
    public EntityId getId() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends EntityComponent> T get( Class<T> type ) {
        for( int i = 0; i < types.length; i++ ) {
            if( types[i] == type ) {
                return (T)components[i];
            }
        }
        return null;
    }

    @Override
    public void set( EntityComponent c ) {
        ed.setComponent(id, c);
        for( int i = 0; i < types.length; i++ ) {
            if( types[i] == c.getClass() ) {
                components[i] = c;
            }
        }
    }

    @Override
    public EntityComponent[] getComponents() {
        return components;
    }

    /**
     *  Copies new values in, in the order of the types.
     */
    void setComponents( EntityComponent[] values ) {
        System.arraycopy(values, 0, components, 0, components.length);
    }

    @Override
    public String toString() {
        return "Entity[" + id + ", values=" + Arrays.asList(components) + "]";
    }
}
