// Stand-in for the world library's TreeLayer (written from this project's callers; not the maker's library).
package com.simsilica.mworld.tile.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.TileId;

/**
 *  The trees of one tile.
 */
public class TreeLayer {

    private final TileId tileId;
    private final List<Tree> trees = new CopyOnWriteArrayList<>();

    public TreeLayer( TileId tileId ) {
        this.tileId = tileId;
    }

    /**
     *  Returns the live list of all trees; removeTree removes from it.
     */
    public List<Tree> getTrees() {
        return trees;
    }

    /**
     *  Returns the trees that stand inside the column (a new list).
     */
    public List<Tree> getTrees( ColumnId columnId ) {
        Vec3i local = columnId.getTileLocal(null);
        List<Tree> result = new ArrayList<>();
        for( Tree tree : trees ) {
            if( tree.x >= local.x && tree.x < local.x + 32
                && tree.z >= local.z && tree.z < local.z + 32 ) {
                result.add(tree);
            }
        }
        return result;
    }

    public void addTree( Tree tree ) {
        trees.add(tree);
    }

    /**
     *  Removes the tree, returning true if it was in this layer.
     */
    public boolean removeTree( Tree tree ) {
        return trees.remove(tree);
    }

    @Override
    public String toString() {
        return "TreeLayer[" + tileId + ", trees=" + trees.size() + "]";
    }
}
