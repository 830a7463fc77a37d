// Stand-in for the world library's LeafData (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

/**
 *  The block cells of one 32x32x32 leaf, addressed by leaf-local
 *  x, y, z (0..31).  Empty while every cell is 0.
 */
public class LeafData {

    static final int SIZE = 32;

    private final LeafId leafId;
    private final int[] cells = new int[SIZE * SIZE * SIZE];
    private int nonZero;

    public LeafData( LeafId leafId ) {
        this.leafId = leafId;
    }

    public LeafId getLeafId() {
        return leafId;
    }

    public synchronized boolean isEmpty() {
        return nonZero == 0;
    }

    public synchronized int getCell( int x, int y, int z ) {
        return cells[index(x, y, z)];
    }

    public synchronized void setCell( int x, int y, int z, int value ) {
        int i = index(x, y, z);
        if( cells[i] == 0 && value != 0 ) {
            nonZero++;
        } else if( cells[i] != 0 && value == 0 ) {
            nonZero--;
        }
        cells[i] = value;
    }

    private static int index( int x, int y, int z ) {
        return (y * SIZE + z) * SIZE + x;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + leafId + "]";
    }
}
