// Stand-in for the world library's CellGenType (written from this project's callers; not the maker's library).
package com.simsilica.mworld;

/**
 *  How a cell was generated, kept as a flag value in bits 24-27 of the
 *  cell, outside the block type bits that MaskUtils.getType reads.
 */
public enum CellGenType {
    Terrain(1),
    Flora(2);

    private static final int SHIFT = 24;
    private static final int MASK = 0xF << SHIFT;

    private final int bits;

    private CellGenType( int value ) {
        this.bits = value << SHIFT;
    }

    /**
     *  Returns the cell with this type's flag bits set.
     */
    public int apply( int cell ) {
        return cell | bits;
    }

    /**
     *  Returns the type whose flag bits the cell carries, or null when
     *  it carries none.
     */
    public static CellGenType getType( int cell ) {
        int flags = cell & MASK;
        for( CellGenType type : values() ) {
            if( type.bits == flags ) {
                return type;
            }
        }
        return null;
    }
}
