// Stand-in for the world library's World (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.tile.Resolution;
import com.simsilica.mworld.tile.tree.TreeLayer;

/**
 *  The block world: leaves of cells with their light and fluid, trees
 *  per tile, and listeners told about cell edits.
 */
public interface World {

    /**
     *  Returns the leaf that holds the world position.
     */
    public LeafData getWorldLeaf( Vec3d world );

    /**
     *  Returns the world's height in cells (exclusive).
     */
    public int getMaxY();

    public LightData getLight( LeafId leafId );

    public FluidData getFluid( LeafId leafId );

    public TreeLayer getTrees( TileId tileId, Resolution resolution );

    public void addCellChangeListener( CellChangeListener l );

    public void removeCellChangeListener( CellChangeListener l );
}
