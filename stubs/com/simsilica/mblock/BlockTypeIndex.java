// Stand-in for the block library's BlockTypeIndex (written from this project's callers; not the maker's library).
package com.simsilica.mblock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  The global table of block types.  A type's index is its id in cell
 *  values; index 0 is the empty cell and has no type (a null slot).
 *  Types are registered by whoever defines the game's blocks.
 */
public class BlockTypeIndex {

    private static final List<BlockType> types = new ArrayList<>();
    private static final Map<BlockName, Integer> index = new HashMap<>();

    static {
        types.add(null);
    }

    /**
     *  Adds a type and returns its index (the first one registered gets 1).
     */
    public static synchronized int register( BlockType type ) {
        int id = types.size();
        types.add(type);
        index.put(type.getName(), id);
        return id;
    }

    /**
     *  Returns a copy of the table: array index = type id, with null slots.
     */
    public static synchronized BlockType[] getTypes() {
        return types.toArray(new BlockType[0]);
    }

    /**
     *  Returns the table size, including the empty slot 0.
     */
    public static synchronized int getTypeCount() {
        return types.size();
    }

    /**
     *  Returns the id of the type with that name, or defaultType when no
     *  such type is registered.
     */
    public static synchronized int findType( BlockName name, int defaultType ) {
        Integer id = index.get(name);
        return id == null ? defaultType : id;
    }

    public static synchronized BlockType getType( int id ) {
        return types.get(id);
    }
}
