package zenratia.sim.ai;

import com.simsilica.crig.RigShape;
import com.simsilica.crig.sim.AnimPump;
import com.simsilica.mathd.Vec3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RigAnimator {
    
    static Logger log = LoggerFactory.getLogger(RigAnimator.class);

    private RigShape rigShape;
    private AnimPump animPump;
    private double averageWalkSpeed = 0;
    
    private String defaultAction = "Idle";
    
    public double walkMultiplier = 1.0;
    /**
     * A jogMultiplier of 0 disables the Jog tier for non-humans, so speeds above jogThreshold go
     * straight to Run.
     */
    public double jogMultiplier = 0.0;
    public double runMultiplier = 1.0;

    public boolean debug = false;
    public boolean human = false;
    
    private boolean flying;
    private double jogThreshold;
    private double runThreshold;
    
    public RigAnimator( RigShape rigShape, double jogThreshold, double runThreshold, boolean flying ) {
        this.rigShape = rigShape;
        this.jogThreshold = jogThreshold;
        this.runThreshold = runThreshold;
        this.flying = flying;
        // Starts in Idle at speed 1 and applies that pose immediately.
        animPump = new AnimPump(rigShape, null);
        animPump.setCurrentAction("Idle", 1);
        rigShape.update();
    }
    
    public void setFlying( boolean flying ) {
        this.flying = flying;
    }
    
    public void setDefaultAction( String action ) {
        this.defaultAction = action;
    }
    
    public String getDefaultAction() {
        return defaultAction;
    }    
    
    public void update( AgentMovementInput input, Vec3d actualVelocity, boolean onGround, double step ) {
        // A zero or negative step neither advances the animation nor changes the average.
        if( step <= 0 ) {
            return;
        }
        
        String action = defaultAction;
        double animSpeed = 1.0;
        double effectiveSpeed;
        // When airborne and not flying, the speed is 0. The average then decays, and below 0.01
        // the action stays Run at half speed.
        if( !onGround ) {
            // We'll basically be doing 0 movement since we're flying.... unless
            // we are actually flying.
            effectiveSpeed = 0;
            if( human ) {
                // That's as good as it gets.
                action = "Jog";
            } else {
                // Animals should use their "run" animation to flap
                action = "Run";
            }
            if( flying ) {
                // Then we don't want to slow down the animation just because
                // we're not walking on the ground.
                effectiveSpeed = actualVelocity.length();
            } else {
                // Always move the animation at least a tiny bit just as an
                // indicator that the animal is "thinking" or something even
                // though flapping isn't going anywhere.
                animSpeed = 0.5;
            }
        } else {
            // Compute the actual speed we are moving
            Vec3d walkVelocity = actualVelocity.clone();
            walkVelocity.y = 0;
            effectiveSpeed = walkVelocity.length();
        }
        // Calculate a rolling average of our speed
        if( effectiveSpeed != 0 && averageWalkSpeed == 0 ) {
            averageWalkSpeed = effectiveSpeed;
        } else {
            averageWalkSpeed = (averageWalkSpeed * 4 + effectiveSpeed) / 5;
        }
        if( log.isTraceEnabled() ) {
            log.trace(String.format("averageWalkSpeed: %.04f  effectiveSpeed: %.04f", 
                        averageWalkSpeed, effectiveSpeed));
        }
        
        // Figure out which action we should be running
        double moveThreshold = Math.abs(averageWalkSpeed);
        if( !human ) {
            // Below 0.01 the default action, or Run when airborne, keeps the anim speed already
            // chosen.
            if( moveThreshold < 0.01 ) {
                // We're not moving so default applies
                // Default might be cow-eating, for example
            } else if( moveThreshold <= jogThreshold ) {
                action = "Walk";
                // To walk at 0.7 m/s we would want to double the speed of the jog.
                animSpeed = walkMultiplier * 2.0 * (averageWalkSpeed / 0.7);
            } else if( jogMultiplier != 0 && moveThreshold <= runThreshold ) {
                action = "Jog";                
                animSpeed = jogMultiplier * averageWalkSpeed / 0.7;
            } else {
                action = "Run";
                // Example: runMultiplier 1 and avg 2.1 give 2.1 / 0.7 = 3.0.
                animSpeed = runMultiplier * averageWalkSpeed / 0.7;
            }
        } else {
            if( moveThreshold < 0.001 ) {
                // We're not moving so default applies
            } else if( moveThreshold < 1.8 ) {
                action = "Walk";
                // Example: avg 1.0 gives 9 * 0.5 = 4.5.
                animSpeed = 9 * (averageWalkSpeed / 2);
            } else {
                action = "Jog";
                animSpeed = averageWalkSpeed;
            }
        }
        
        if( flying ) {
        }
        
        if( log.isTraceEnabled() ) {
            log.trace("     action:" + action + "   animSpeed:" + animSpeed);
        }
        if( debug ) {
            log.info("action:" + action + " animSpeed:" + animSpeed + " avgSpeed:" + averageWalkSpeed + 
                     " flying:" + flying);
        }
        // The action is only null when the default action was set to null.
        if( action != null ) {
            // Update the animation
            try {
                animPump.setCurrentAction(action, animSpeed);
                animPump.update(step);
                rigShape.update();
            } catch( IllegalArgumentException e ) {
                log.error("Cannot set:" + action + " on:" + rigShape + "  human:" + human, e);
            } 
        }       
    }

}
