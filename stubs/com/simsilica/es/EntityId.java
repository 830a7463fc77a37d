// Stand-in for the entity system's EntityId (written from this project's callers; not the maker's library).
package com.simsilica.es;

import java.io.Serializable;

/**
 *  Identifies one entity by a long value.  Equal ids mean the same entity.
 */
public class EntityId implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    /**
     *  For serializers.
     */
    public EntityId() {
    }

    public EntityId( long id ) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        return ((EntityId)o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "EntityId[" + id + "]";
    }
}
