// Stand-in for the world library's ColumnData (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

import com.simsilica.mathd.Vec3i;

/**
 *  A view of one column of a DefaultWorld: the leaves stacked in it,
 *  found by world y.
 */
public class ColumnData {

    private final ColumnId columnId;
    private final DefaultWorld world;
    private final Vec3i origin;

    public ColumnData( ColumnId columnId, DefaultWorld world ) {
        this.columnId = columnId;
        this.world = world;
        this.origin = columnId.getWorld(null);
    }

    public ColumnId getColumnId() {
        return columnId;
    }

    /**
     *  Returns the leaf of this column that holds world y.
     */
    public LeafData getLeafData( int worldY ) {
        return world.getLeaf(LeafId.fromWorld(origin.x, worldY, origin.z));
    }

    /**
     *  Returns the fluid of the leaf of this column that holds world y.
     */
    public FluidData getFluidData( int worldY ) {
        return world.getFluid(LeafId.fromWorld(origin.x, worldY, origin.z));
    }

    @Override
    public String toString() {
        return "ColumnData[" + columnId + "]";
    }
}
