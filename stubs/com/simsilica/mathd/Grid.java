// Stand-in for the math library's Grid (written from this project's callers; not the maker's library).
package com.simsilica.mathd;

import java.io.Serializable;

/**
 *  A regular grid of cells of a fixed size per axis.  Converts world
 *  positions to cell coordinates (floor division, so negative positions fall
 *  in negative cells) and cell coordinates to packed long ids: 21 signed bits
 *  per axis, x in bits 42-62, y in bits 21-41, z in bits 0-20.
 */
public class Grid implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int BITS = 21;
    private static final long MASK = (1L << BITS) - 1;

    private final Vec3i spacing;

    public Grid( int sx, int sy, int sz ) {
        this.spacing = new Vec3i(sx, sy, sz);
    }

    public Vec3i worldToCell( Vec3d world ) {
        return new Vec3i((int)Math.floor(world.x / spacing.x),
                         (int)Math.floor(world.y / spacing.y),
                         (int)Math.floor(world.z / spacing.z));
    }

    public Vec3i worldToCell( int x, int y, int z ) {
        return new Vec3i(Math.floorDiv(x, spacing.x),
                         Math.floorDiv(y, spacing.y),
                         Math.floorDiv(z, spacing.z));
    }

    /**
     *  Returns the world position of the cell's minimum corner, in store when
     *  it is not null.
     */
    public Vec3i cellToWorld( Vec3i cell, Vec3i store ) {
        if( store == null ) {
            store = new Vec3i();
        }
        return store.set(cell.x * spacing.x, cell.y * spacing.y, cell.z * spacing.z);
    }

    public long cellToId( int cx, int cy, int cz ) {
        return ((cx & MASK) << (BITS * 2)) | ((cy & MASK) << BITS) | (cz & MASK);
    }

    /**
     *  Unpacks an id made by cellToId into cell coordinates, in store when it
     *  is not null.
     */
    public Vec3i idToCell( long id, Vec3i store ) {
        if( store == null ) {
            store = new Vec3i();
        }
        return store.set(unpack(id >> (BITS * 2)), unpack(id >> BITS), unpack(id));
    }

    public long worldToId( Vec3d world ) {
        Vec3i cell = worldToCell(world);
        return cellToId(cell.x, cell.y, cell.z);
    }

    public long worldToId( int x, int y, int z ) {
        Vec3i cell = worldToCell(x, y, z);
        return cellToId(cell.x, cell.y, cell.z);
    }

    private static int unpack( long bits ) {
        // Sign-extend the low 21 bits.
        return (int)((bits & MASK) << (64 - BITS) >> (64 - BITS));
    }

    @Override
    public String toString() {
        return "Grid[" + spacing.x + ", " + spacing.y + ", " + spacing.z + "]";
    }
}
