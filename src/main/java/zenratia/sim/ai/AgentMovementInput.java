package zenratia.sim.ai;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Vec3d;

/**
 *  One frame's movement command for an agent, produced from its steering:
 *  the velocity to move at and the direction to face (null = keep facing).
 */
public class AgentMovementInput {

    private final Vec3d velocity;
    private final Vec3d facing;

    public AgentMovementInput( Vec3d velocity, Vec3d facing ) {
        // Both vectors are stored as given, not copied; AgentDriver may pass the same object as
        // velocity and facing.
        this.velocity = velocity;
        this.facing = facing;
    }

    public Vec3d getVelocity() {
        return velocity;
    }

    public Vec3d getFacing() {
        return facing;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("velocity", velocity)
                .add("facing", facing)
                .toString();
    }
}
