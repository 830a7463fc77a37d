// Stand-in for the entity system's string table (written from this project's callers; not the maker's library).
package com.simsilica.es;

/**
 *  Interns strings to int ids so that components can hold ints.
 */
public interface StringIndex {

    /**
     *  Returns the id of the string.  When it is unknown: interns it if create
     *  is true, else returns a negative value.
     */
    public int getStringId( String s, boolean create );

    /**
     *  Returns the string of the id, or null when the id is unknown.
     */
    public String getString( int id );
}
