// Stand-in for the world library's TileId (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

import java.io.Serializable;

import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

/**
 *  Id of a tile: 1024 cells wide in x and z and the full world height,
 *  packed from its cell in the tile grid.
 */
public class TileId implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Grid GRID = new Grid(1024, 1 << 20, 1024);

    private final long id;

    public TileId( long id ) {
        this.id = id;
    }

    public static TileId fromWorld( Vec3d world ) {
        return new TileId(GRID.worldToId(world));
    }

    public static TileId fromWorld( Vec3i world ) {
        return fromWorld(world.x, world.y, world.z);
    }

    public static TileId fromWorld( double x, double y, double z ) {
        return fromWorld(new Vec3d(x, y, z));
    }

    public static TileId fromWorld( int x, int y, int z ) {
        return new TileId(GRID.worldToId(x, y, z));
    }

    public long getId() {
        return id;
    }

    /**
     *  Returns the tile's minimum corner in world cells, in store or
     *  a new vector when store is null.
     */
    public Vec3i getWorld( Vec3i store ) {
        Vec3i cell = GRID.idToCell(id, new Vec3i());
        return GRID.cellToWorld(cell, store == null ? new Vec3i() : store);
    }

    /**
     *  Returns the id of the sedectile (16x16 tiles) that holds this tile.
     */
    public SedectileId getSedectileId() {
        return SedectileId.fromWorld(getWorld(null));
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        return ((TileId)o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "TileId[" + id + ", world=" + getWorld(null) + "]";
    }
}
