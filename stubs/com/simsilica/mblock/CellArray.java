// Stand-in for the block library's CellArray (written from this project's callers; not the maker's library).
package com.simsilica.mblock;

import com.simsilica.mathd.Vec3i;

import java.io.Serializable;

/**
 *  A fixed-size 3-D array of cell values.
 */
public class CellArray implements Serializable {

    /**
     * A fixed-size grid of int cells in one flat array, x varying fastest, then z, then y;
     * coordinates are not range-checked here.
     */
    private static final long serialVersionUID = 1L;

    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final int[] cells;

    public CellArray( int sizeX, int sizeY, int sizeZ ) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.cells = new int[sizeX * sizeY * sizeZ];
    }

    public int getSizeX() {
        return sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }

    public int getSizeZ() {
        return sizeZ;
    }

    public Vec3i getSize() {
        return new Vec3i(sizeX, sizeY, sizeZ);
    }

    public int getCell( int x, int y, int z ) {
        return cells[index(x, y, z)];
    }

    public void setCell( int x, int y, int z, int value ) {
        cells[index(x, y, z)] = value;
    }

    private int index( int x, int y, int z ) {
        return (y * sizeZ + z) * sizeX + x;
    }

    @Override
    public String toString() {
        return "CellArray[" + sizeX + ", " + sizeY + ", " + sizeZ + "]";
    }
}
