// Stand-in for the world library's tile Resolution (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile;

/**
 *  The level of detail a tile is generated at.
 */
public enum Resolution {
    Low,
    Medium,
    High
}
