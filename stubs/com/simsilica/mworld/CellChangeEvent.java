// Stand-in for the world library's CellChangeEvent (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

import java.util.Arrays;

import com.simsilica.mworld.transaction.CellEdit;

/**
 *  The edits made to one leaf: its light and fluid changes, each null
 *  when there are none.
 */
public class CellChangeEvent {

    private final LeafId leafId;
    private final CellEdit[] lightChanges;
    private final CellEdit[] fluidChanges;

    public CellChangeEvent( LeafId leafId, CellEdit[] lightChanges, CellEdit[] fluidChanges ) {
        this.leafId = leafId;
        this.lightChanges = lightChanges;
        this.fluidChanges = fluidChanges;
    }

    public LeafId getLeafId() {
        return leafId;
    }

    public CellEdit[] getLightChanges() {
        return lightChanges;
    }

    public CellEdit[] getFluidChanges() {
        return fluidChanges;
    }

    @Override
    public String toString() {
        return "CellChangeEvent[" + leafId + ", light=" + Arrays.toString(lightChanges)
                + ", fluid=" + Arrays.toString(fluidChanges) + "]";
    }
}
