// Stand-in for the world library's CellChangeListener (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

/**
 *  Hears about cells edited through a World.
 */
public interface CellChangeListener {

    public void cellChanged( CellChangeEvent event );
}
