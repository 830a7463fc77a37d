// Stand-in for the world library's Tree (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile.tree;

/**
 *  A tree of a tile: x and z are tile-local, y is the world y.
 */
public class Tree {

    public int x;
    public int y;
    public int z;

    public Tree( int x, int y, int z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "Tree[" + x + ", " + y + ", " + z + "]";
    }
}
