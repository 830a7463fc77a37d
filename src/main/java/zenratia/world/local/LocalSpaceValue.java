package zenratia.world.local;

import com.simsilica.lemur.core.VersionedObject;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

/**
 *  A reference to a value that is likely to
 *  be local data to a point in space but for which there
 *  is no cell value specific to the exact point.  Often
 *  these values take a small sample of nearby cells into
 *  account when calculating their value.
 *
 */
public interface LocalSpaceValue<T> extends VersionedObject<T> { 
 
    /**
     * Called on every position update, even when the cell has not changed, so each value decides
     * which of pos, cell and look matter.
     */
    public void updatePosition( Vec3d pos, Vec3i newCell, Vec3d look );

}
