/*
 * Supplies light data for the leaf that contains a cell. Positions map to a LeafId, and a load
 * asks the World for that leaf's light and logs each load at info level.
 */
package zenratia.world.local;

import com.simsilica.mathd.Vec3i;
import com.simsilica.mworld.LeafId;
import com.simsilica.mworld.LightData;
import com.simsilica.mworld.World;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightBasisData extends AbstractBasisData<LeafId, LightData> { 
 
    static Logger log = LoggerFactory.getLogger(LightBasisData.class);
    
    private World world;
 
    public LightBasisData( World world ) {
        this.world = world;
    }

    @Override
    protected LeafId positionToKey( Vec3i pos ) {
        return LeafId.fromWorld(pos);
    }

    @Override     
    protected LightData loadData( LeafId key ) {
        log.info("loadData(" + key + ")");
        return world.getLight(key);
    }

}
