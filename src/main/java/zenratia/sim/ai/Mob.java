package zenratia.sim.ai;

import com.simsilica.mathd.Vec3d;

/**
 *  Another creature or player as an agent sees it.
 */
public interface Mob {

    /**
     * The current location, or null when it is not known.
     */
    public Vec3d getLocation();
}
