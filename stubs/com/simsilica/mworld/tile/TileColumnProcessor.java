// Stand-in for the world library's TileColumnProcessor (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile;

import com.simsilica.mworld.ColumnData;

/**
 *  A generation step run on each column of a tile.  Returns true when
 *  it processed the column.
 */
public interface TileColumnProcessor {

    public boolean apply( ColumnData column, Tile tile );
}
