// Stand-in for the world library's FluidData (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

/**
 *  The packed fluid values (see mblock's FluidUtils) of one 32x32x32
 *  leaf, addressed by leaf-local x, y, z (0..31).
 */
public class FluidData extends LeafData {

    public FluidData( LeafId leafId ) {
        super(leafId);
    }
}
