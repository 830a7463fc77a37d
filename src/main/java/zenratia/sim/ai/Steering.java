package zenratia.sim.ai;

import com.simsilica.mathd.Vec3d;

/**
 *  Tells an agent how to move each frame.
 */
public interface Steering {

    /**
     * Returns a new vector with the velocity the agent should move at.
     */
    public Vec3d getVelocity();

    /**
     * Returns the direction the agent should face, or null to face the way
     * it moves.
     */
    public default Vec3d getFacing() {
        // Only getVelocity is abstract, so a lambda can implement this, as
        // SteeringPrimitives.constant does.
        return null;
    }
}
