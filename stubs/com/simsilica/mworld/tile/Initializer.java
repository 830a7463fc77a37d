// Stand-in for the world library's Initializer (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile;

/**
 *  Something that must be initialized before it is used.
 */
public interface Initializer {

    public void initialize();
}
