// Stand-in for the world library's CellEdit (written from this project's callers; not the maker's library).
package com.simsilica.mworld.transaction;

/**
 *  One changed cell of a leaf: leaf-local x, y, z (0..31) and the
 *  new value.
 */
public class CellEdit {

    private final int x;
    private final int y;
    private final int z;
    private final int value;

    public CellEdit( int x, int y, int z, int value ) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.value = value;
    }

    @Override
    public String toString() {
        return "CellEdit[" + x + ", " + y + ", " + z + " = " + value + "]";
    }
}
