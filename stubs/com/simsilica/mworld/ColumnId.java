// Stand-in for the world library's ColumnId (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

import java.io.Serializable;
import java.util.function.Consumer;

import com.simsilica.mathd.Grid;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

/**
 *  Id of a column: 32 cells wide in x and z and the full world height,
 *  packed from its cell in GRID.
 */
public class ColumnId implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Grid GRID = new Grid(32, 1 << 20, 32);

    private final long id;

    private ColumnId( long id ) {
        this.id = id;
    }

    public static ColumnId fromWorld( Vec3i world ) {
        return new ColumnId(GRID.worldToId(world.x, world.y, world.z));
    }

    public static ColumnId fromWorld( double x, double y, double z ) {
        return new ColumnId(GRID.worldToId(new Vec3d(x, y, z)));
    }

    public long getId() {
        return id;
    }

    /**
     *  Returns the column's minimum corner in world cells, in store or
     *  a new vector when store is null.
     */
    public Vec3i getWorld( Vec3i store ) {
        Vec3i cell = GRID.idToCell(id, new Vec3i());
        return GRID.cellToWorld(cell, store == null ? new Vec3i() : store);
    }

    /**
     *  Returns the column's minimum corner relative to the origin of
     *  the tile that holds it (x and z 0..992).
     */
    public Vec3i getTileLocal( Vec3i store ) {
        Vec3i result = getWorld(store);
        return result.subtractLocal(getTileId().getWorld(null));
    }

    public TileId getTileId() {
        return TileId.fromWorld(getWorld(null));
    }

    /**
     *  Calls the visitor for each column within radius of this one in
     *  x and z, this one included: (2 * radius + 1)^2 columns.
     */
    public void visitNeighbors( int radius, Consumer<ColumnId> visitor ) {
        Vec3i cell = GRID.idToCell(id, new Vec3i());
        for( int x = -radius; x <= radius; x++ ) {
            for( int z = -radius; z <= radius; z++ ) {
                visitor.accept(new ColumnId(GRID.cellToId(cell.x + x, cell.y, cell.z + z)));
            }
        }
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this )
            return true;
        if( o == null || o.getClass() != getClass() )
            return false;
        return ((ColumnId)o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "ColumnId[" + id + ", world=" + getWorld(null) + "]";
    }
}
