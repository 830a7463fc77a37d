// Stand-in for the world library's SedectileId (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

import java.io.Serializable;

import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3i;

/**
 *  Id of a sedectile: 16x16 tiles (16384 cells) in x and z and the
 *  full world height, packed from its cell in the sedectile grid.
 */
public class SedectileId implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Grid GRID = new Grid(16384, 1 << 20, 16384);

    private final long id;

    public SedectileId( long id ) {
        this.id = id;
    }

    public static SedectileId fromWorld( Vec3i world ) {
        return new SedectileId(GRID.worldToId(world.x, world.y, world.z));
    }

    public long getId() {
        return id;
    }

    /**
     *  Returns the sedectile's cell coordinates in the sedectile grid,
     *  in store or a new vector when store is null.
     */
    public Vec3i getCell( Vec3i store ) {
        return GRID.idToCell(id, store == null ? new Vec3i() : store);
    }

    /**
     *  Returns the sedectile's minimum corner in world cells, in store
     *  or a new vector when store is null.
     */
    public Vec3i getWorld( Vec3i store ) {
        return GRID.cellToWorld(getCell(null), store == null ? new Vec3i() : store);
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        return ((SedectileId)o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "SedectileId[" + id + ", cell=" + getCell(null) + "]";
    }
}
