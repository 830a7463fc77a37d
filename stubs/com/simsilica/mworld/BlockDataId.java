// Stand-in for the world library's BlockDataId (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

import java.io.Serializable;

/**
 *  Id of a piece of block data (for example one orientation of a
 *  building template).
 */
public class BlockDataId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;

    public BlockDataId( long id ) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        return ((BlockDataId)o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "BlockDataId[" + id + "]";
    }
}
