/*
 * Supplies fluid data for the leaf that contains a cell. Positions map to a LeafId, and a load
 * asks the World for that leaf's fluid and logs each load at info level.
 */
package zenratia.world.local;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.FluidData;
import com.simsilica.mworld.LeafId;
import com.simsilica.mworld.World;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FluidBasisData extends AbstractBasisData<LeafId, FluidData> { 
 
    static Logger log = LoggerFactory.getLogger(FluidBasisData.class);
    
    private World world;
 
    public FluidBasisData( World world ) {
        this.world = world;
    }

    @Override
    protected LeafId positionToKey( Vec3i pos ) {
        return LeafId.fromWorld(pos);
    }

    @Override     
    protected FluidData loadData( LeafId key ) {
        log.info("loadData(" + key + ")");
        return world.getFluid(key);
    }

}
