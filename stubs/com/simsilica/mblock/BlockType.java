// Stand-in for the block library's BlockType (written from this project's callers; not the maker's library).
package com.simsilica.mblock;

/**
 *  A kind of block, known by its BlockName.
 */
public class BlockType {

    private final BlockName name;

    public BlockType( BlockName name ) {
        this.name = name;
    }

    public BlockName getName() {
        return name;
    }

    @Override
    public String toString() {
        return "BlockType[" + name + "]";
    }
}
