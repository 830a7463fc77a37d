/*
 * Supplies a TreeNeighborhood for the column that contains a cell. Positions map to a ColumnId,
 * and each load builds a new neighborhood of radius 1 around it, which gathers the trees of the
 * surrounding 3 by 3 columns.
 */
package zenratia.world.local;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.ColumnId;
import com.simsilica.mworld.World;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreeBasisData extends AbstractBasisData<ColumnId, TreeNeighborhood> { 
 
    static Logger log = LoggerFactory.getLogger(TreeBasisData.class);
    
    private World world;
 
    public TreeBasisData( World world ) {
        this.world = world;
    }

    @Override
    protected ColumnId positionToKey( Vec3i pos ) {
        return ColumnId.fromWorld(pos);
    }

    @Override     
    protected TreeNeighborhood loadData( ColumnId key ) {
        log.info("loadData(" + key + ")");
        return new TreeNeighborhood(world, key, 1);
    }

}
