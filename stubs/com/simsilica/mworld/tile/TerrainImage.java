// Stand-in for the world library's TerrainImage (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile;

/**
 *  Per-column values of a tile, addressed by tile-local x and z
 *  (0..size-1): elevation, packed terrain type and light (a negative
 *  light is a shade depth).
 */
public class TerrainImage {

    private final int size;
    private final int[] elevation;
    private final int[] type;
    private final byte[] light;

    public TerrainImage( int size ) {
        this.size = size;
        this.elevation = new int[size * size];
        this.type = new int[size * size];
        this.light = new byte[size * size];
    }

    public int getElevation( int x, int z ) {
        return elevation[z * size + x];
    }

    public void setElevation( int x, int z, int value ) {
        elevation[z * size + x] = value;
    }

    public int getType( int x, int z ) {
        return type[z * size + x];
    }

    public void setType( int x, int z, int value ) {
        type[z * size + x] = value;
    }

    public byte getLight( int x, int z ) {
        return light[z * size + x];
    }

    public void setLight( int x, int z, byte value ) {
        light[z * size + x] = value;
    }
}
