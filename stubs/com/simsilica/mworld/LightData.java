// Stand-in for the world library's LightData (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

/**
 *  The packed light values (see mblock's LightUtils) of one 32x32x32
 *  leaf, addressed by leaf-local x, y, z (0..31).
 */
public class LightData extends LeafData {

    public LightData( LeafId leafId ) {
        super(leafId);
    }
}
