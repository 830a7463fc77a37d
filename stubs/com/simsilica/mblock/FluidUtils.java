// Stand-in for the block library's FluidUtils (written from this project's callers; not the maker's library).
package com.simsilica.mblock;

/**
 *  Helpers for fluid values: fluid type in bits 4-7 (0 = no fluid) and
 *  level in bits 0-3 (1..7 partly filled, 8 full).
 */
public class FluidUtils {

    /**
     *  Returns the fluid type of a fluid value, 0 when there is none.
     */
    public static int getType( int fluid ) {
        return (fluid >> 4) & 0xF;
    }

    /**
     *  Returns the fluid level of a fluid value: 1..7 partly filled, 8 full.
     */
    public static int getLevel( int fluid ) {
        return fluid & 0xF;
    }

    /**
     *  Packs a fluid type (0..15) and level (0..15) into a fluid value.
     */
    public static int toFluid( int type, int level ) {
        return ((type & 0xF) << 4) | (level & 0xF);
    }
}
