// Stand-in for the entity system's string table implementation (written from this project's callers; not the maker's library).
package com.simsilica.es;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  In-memory, thread-safe StringIndex.  Ids are the positions in a list,
 *  starting at 0.
 */
public class DefaultStringIndex implements StringIndex {

    private final List<String> strings = new ArrayList<>();
    private final Map<String, Integer> ids = new HashMap<>();

    public DefaultStringIndex() {
    }

    @Override
    public synchronized int getStringId( String s, boolean create ) {
        Integer id = ids.get(s);
        if( id != null ) {
            return id;
        }
        if( !create ) {
            return -1;
        }
        strings.add(s);
        ids.put(s, strings.size() - 1);
        return strings.size() - 1;
    }

    @Override
    public synchronized String getString( int id ) {
        if( id < 0 || id >= strings.size() ) {
            return null;
        }
        return strings.get(id);
    }

    /**
     *  Returns a copy of the strings in id order, for saving.
     */
    public synchronized List<String> getStrings() {
        return new ArrayList<>(strings);
    }

    /**
     *  Replaces the contents with strings in id order, for loading.
     */
    public synchronized void setStrings( List<String> list ) {
        strings.clear();
        ids.clear();
        for( String s : list ) {
            getStringId(s, true);
        }
    }
}
