package zenratia.sim.ai;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Vec3d;

/**
 *  Factory methods for the basic steering kinds.
 */
public class SteeringPrimitives {

    /**
     * Meters per second that arrive moves at until it gets close.
     */
    private static final double ARRIVE_SPEED = 4.0;

    /**
     * A fixed velocity; (0, 0, 0) stands still.
     */
    public static Steering constant( double x, double y, double z ) {
        // A new vector on each call, so callers may change the returned velocity.
        return () -> new Vec3d(x, y, z);
    }

    /**
     * Heads for the target and slows to a stop within the radius.
     */
    public static Arrive arrive( AgentDriver agent, Vec3d target, double radius ) {
        // With the 4 m/s cap, slowing starts 4 meters from the target.
        return new Arrive(agent, target, radius, ARRIVE_SPEED);
    }

    /**
     * Stands still, facing the target's location (while it has one).
     */
    public static Steering face( AgentDriver agent, Mob target ) {
        return new Steering() {
            @Override
            public Vec3d getVelocity() {
                return new Vec3d();
            }

            @Override
            public Vec3d getFacing() {
                Vec3d self = agent.getLocation();
                Vec3d other = target.getLocation();
                if( self == null || other == null ) {
                    return null;
                }
                // Not normalized: its length is the distance to the target.
                return other.subtract(self);
            }
        };
    }

    /**
     *  Moves toward a target at a maximum speed, slowing down over the last
     *  meters so that it comes to rest within the radius.
     */
    public static class Arrive implements Steering {

        private final AgentDriver agent;
        private final Vec3d target;
        private final double radius;
        private final double maxSpeed;

        public Arrive( AgentDriver agent, Vec3d target, double radius, double maxSpeed ) {
            this.agent = agent;
            // Kept by reference, so changing the vector passed in moves the target.
            this.target = target;
            this.radius = radius;
            this.maxSpeed = maxSpeed;
        }

        @Override
        public Vec3d getVelocity() {
            Vec3d location = agent.getLocation();
            if( location == null ) {
                return new Vec3d();
            }
            Vec3d delta = target.subtract(location);
            double distance = delta.length();
            if( distance <= radius ) {
                return new Vec3d();
            }
            // Full speed when far; within maxSpeed meters the speed is the
            // distance per second, so the agent eases in instead of overshooting.
            double speed = Math.min(maxSpeed, distance);
            // Example with maxSpeed 4: at 10 meters the speed is 4 (delta times 0.4); at 2 meters
            // the speed is 2 and the delta itself is returned.
            return delta.mult(speed / distance);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("target", target)
                    .add("radius", radius)
                    .add("maxSpeed", maxSpeed)
                    .toString();
        }
    }
}
