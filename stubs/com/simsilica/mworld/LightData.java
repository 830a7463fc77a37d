// Stand-in for the world library's LightData (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

/**
 *  The packed light values (see mblock's LightUtils) of one 32x32x32
 *  leaf, addressed by leaf-local x, y, z (0..31).
 */
public class LightData {

    private static final int SIZE = LeafData.SIZE;

    private final LeafId leafId;
    private final int[] cells = new int[SIZE * SIZE * SIZE];

    public LightData( LeafId leafId ) {
        this.leafId = leafId;
    }

    public LeafId getLeafId() {
        return leafId;
    }

    public synchronized int getCell( int x, int y, int z ) {
        return cells[(y * SIZE + z) * SIZE + x];
    }

    public synchronized void setCell( int x, int y, int z, int value ) {
        cells[(y * SIZE + z) * SIZE + x] = value;
    }

    @Override
    public String toString() {
        return "LightData[" + leafId + "]";
    }
}
