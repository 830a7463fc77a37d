// Stand-in for the world library's LeafId (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

import java.io.Serializable;

import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3i;

/**
 *  Id of a leaf, a 32x32x32 block of cells, packed from its cell in
 *  the leaf grid.
 */
public class LeafId implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Grid GRID = new Grid(32, 32, 32);

    private final long id;

    private LeafId( long id ) {
        this.id = id;
    }

    public static LeafId fromWorld( Vec3i world ) {
        return fromWorld(world.x, world.y, world.z);
    }

    public static LeafId fromWorld( int x, int y, int z ) {
        return new LeafId(GRID.worldToId(x, y, z));
    }

    public long getId() {
        return id;
    }

    /**
     *  Returns the leaf's minimum corner in world cells, in store or
     *  a new vector when store is null.
     */
    public Vec3i getWorld( Vec3i store ) {
        Vec3i cell = GRID.idToCell(id, new Vec3i());
        return GRID.cellToWorld(cell, store == null ? new Vec3i() : store);
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        return ((LeafId)o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "LeafId[" + id + ", world=" + getWorld(null) + "]";
    }
}
