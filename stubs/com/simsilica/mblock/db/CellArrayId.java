// Stand-in for the block library's CellArrayId (written from this project's callers; not the maker's library).
package com.simsilica.mblock.db;

import java.io.Serializable;

/**
 *  The id of a stored CellArray.  Its text form is the decimal id.
 */
public class CellArrayId implements Serializable {

    private final long id;

    public CellArrayId( long id ) {
        this.id = id;
    }

    /**
     *  Reads the text form written by toString.
     */
    public static CellArrayId parse( String s ) {
        return new CellArrayId(Long.parseLong(s));
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( !(o instanceof CellArrayId) ) {
            return false;
        }
        return id == ((CellArrayId)o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
