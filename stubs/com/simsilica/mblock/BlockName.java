// Stand-in for the block library's BlockName (written from this project's callers; not the maker's library).
package com.simsilica.mblock;

import java.util.Objects;

/**
 *  The name of a block type: a material name and a shape name, written
 *  "name:shape".
 */
public class BlockName {

    private final String name;
    private final String shape;

    public BlockName( String name, String shape ) {
        this.name = name;
        this.shape = shape;
    }

    public String getName() {
        return name;
    }

    public String getShape() {
        return shape;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( !(o instanceof BlockName) ) {
            return false;
        }
        BlockName other = (BlockName)o;
        return Objects.equals(name, other.name) && Objects.equals(shape, other.shape);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, shape);
    }

    @Override
    public String toString() {
        return name + ":" + shape;
    }
}
