/*
 * Gathers the tree lists for a square of columns centred on one column, once, at construction. For
 * a radius r it visits (2r+1)² columns, which is 9 for radius 1. Each column's tile tree layer is
 * fetched from the World at most once per tile through a map, and the column's trees are stored
 * with the world origin of their tile. visitTrees then passes each tree with that origin, so
 * callers add the two together to get world coordinates.
 */
package zenratia.world.local;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.World;
import com.simsilica.mworld.tile.tree.Tree;
import com.simsilica.mworld.tile.tree.TreeLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A simple data structure representing the trees around a
 *  column ID.
 *
 */
public class TreeNeighborhood { 
 
    static Logger log = LoggerFactory.getLogger(TreeNeighborhood.class);
    
    private World world;
    private ColumnId centerColumnId;
    private int radius;
    
    /**
     * A cache of fetched layers per TileId, kept for the life of this neighborhood.
     */
    private Map<TileId, TreeLayer> treeIndex = new HashMap<>();
    private List<ColumnTrees> columnTrees = new ArrayList<>();
 
    public TreeNeighborhood( World world, ColumnId centerColumnId, int radius ) {
        this.world = world;
        this.centerColumnId = centerColumnId;
        this.radius = radius;
        reload();
    }
    
    public ColumnId getColumnId() {
        return centerColumnId;
    }
    
    public void visitTrees( BiConsumer<Vec3i, Tree> visitor ) {
        for( ColumnTrees col : columnTrees ) {
            Vec3i treeOrigin = col.treeOrigin;
            for( Tree tree : col.trees ) {
                visitor.accept(treeOrigin, tree);
            }        
        }
    }
    
    protected void reload() {
        Vec3i center = centerColumnId.getWorld(null);
        for( int x = -radius; x <= radius; x++ ) {
            for( int z = -radius; z <= radius; z++ ) {
                // Steps in 32-unit columns, and ColumnId.fromWorld resolves the neighbour.
                // Example: the centre plus (-32, 0, 32) picks the column one step in -x and one
                // step in +z.
                Vec3i pos = center.add(x * 32, 0, z * 32);
                ColumnId id = ColumnId.fromWorld(pos);
                TileId tileId = id.getTileId();
                TreeLayer treeLayer = getTreeLayer(tileId);
                // The origin stored is the tile's, not the column's, which suggests the trees of a
                // layer are positioned relative to their tile.
                columnTrees.add(new ColumnTrees(id, tileId.getWorld(null), treeLayer.getTrees(id))); 
            }
        }
    }
    
    protected TreeLayer getTreeLayer( TileId tileId ) {
        // Columns that share a tile reuse the first layer fetched for it, so World.getTrees is
        // called at most once per tile here.
        TreeLayer result = treeIndex.get(tileId);
        if( result == null ) {
            result = world.getTrees(tileId, null);
            treeIndex.put(tileId, result);
        }
        return result;
    }

    public class ColumnTrees { 
    
        private ColumnId id;
        private Vec3i treeOrigin;
        private List<Tree> trees;
     
        protected ColumnTrees( ColumnId id, Vec3i treeOrigin, List<Tree>  trees ) {
            this.id = id;
            this.treeOrigin = treeOrigin;
            this.trees = trees;
        }
        
        public String toString() {
            return getClass().getSimpleName() + "[" + id + "]";
        }
    }
}
