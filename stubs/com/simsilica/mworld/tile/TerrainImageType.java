// Stand-in for the world library's TerrainImageType (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile;

/**
 *  The kinds of terrain image a tile holds: the ground and the fluid
 *  surface.
 */
public enum TerrainImageType {
    Terrain,
    Fluid
}
