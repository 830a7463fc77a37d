// Stand-in for the block library's LightUtils (written from this project's callers; not the maker's library).
package com.simsilica.mblock;

/**
 *  Helpers for light values: sun light in bits 4-7 and local light in
 *  bits 0-3, each 0..15.
 */
public class LightUtils {

    /**
     *  Returns the sun light level (0..15) of a light value.
     */
    public static int sun( int light ) {
        return (light >> 4) & 0xF;
    }

    /**
     *  Packs a sun level and a local level (each 0..15) into a light value.
     */
    public static int toLight( int sun, int local ) {
        return ((sun & 0xF) << 4) | (local & 0xF);
    }
}
