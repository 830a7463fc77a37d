/*
 * Sends an agent away from a mob. onStart aims an arrive steering at a point maxWait units along
 * the direction from the mob to the agent, raised 5 units, and sets the agent's default action.
 * Each update reapplies that steering and subtracts the step from the same maxWait budget. Once
 * the budget runs out, the mob reference is cleared and every later update returns false.
 */
package zenratia.sim.ai;

import com.simsilica.mathd.Vec3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrimitiveFleeBehavior extends AbstractBehavior {

    static Logger log = LoggerFactory.getLogger(PrimitiveFleeBehavior.class);

    private String defaultAction;
    private Mob flee;
    private double maxWait;
    private double timeout;

    private double fleeDistance;
    private SteeringPrimitives.Arrive arrive;

    public PrimitiveFleeBehavior( Mob flee, String defaultAction, double maxWait ) {
        this.defaultAction = defaultAction;
        this.maxWait = maxWait;
        this.flee = flee;
        this.timeout = maxWait;
        
        // The flee distance is taken from the same value as the
        // wait time.
        this.fleeDistance = maxWait;
    }

    @Override
    protected void onStart( Brain brain ) {
        log.info("onStart()");
        
        Vec3d dir = brain.getAgent().getLocation().subtract(flee.getLocation()).normalizeLocal();
        // Example: agent at (0,0,0), mob at (3,0,4): dir is (-0.6,0,-0.8); with fleeDistance 10
        // the target is (-6,0,-8), then (-6,5,-8) after the raise.
        Vec3d target = brain.getAgent().getLocation().add(dir.mult(fleeDistance));
        
        // Raise the target point 5 meters above the computed spot
        target.y += 5;
        this.arrive = SteeringPrimitives.arrive(brain.getAgent(), target, 0.5);

        brain.getAgent().setDefaultAction(defaultAction);
        brain.getAgent().setSteering(arrive);        
    }

    @Override
    public boolean update( long frameTime, double step ) {

        if( flee == null ) {
            // Already gave up
            return false;
        }

        // Example: maxWait 2 with steps of 0.5 leaves timeout at 0 after four updates, which still
        // returns true; the fifth makes it negative and gives up.
        timeout -= step;
        if( timeout < 0 ) {
            // Give up
            log.info("Got tired of following.");
            flee = null;
            return false;
        }
        getBrain().getAgent().setSteering(arrive);
        return true;
    }

    @Override
    protected void onStop() {
        log.info("onStop()");
    }

}
