// Stand-in for the world library's BlockData (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mblock.CellArray;

/**
 *  A block of cells that can be inserted into the world.
 */
public class BlockData {

    private final CellArray cells;

    public BlockData( CellArray cells ) {
        this.cells = cells;
    }

    public CellArray getCells() {
        return cells;
    }

    public Vec3i getSize() {
        return cells.getSize();
    }

    @Override
    public String toString() {
        return "BlockData[" + getSize() + "]";
    }
}
