// Stand-in for the world library's TileFunction (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile;

/**
 *  A generation step run on each tile.
 */
public interface TileFunction {

    public void accept( Tile tile );
}
