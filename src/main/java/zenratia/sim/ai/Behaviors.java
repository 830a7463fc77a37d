package zenratia.sim.ai;

/**
 *  Factory methods for common behaviors.
 */
public class Behaviors {

    /**
     * A behavior that never finishes: on start it sets the agent's default
     * action and steering.
     */
    public static Behavior constant( String actionName, Steering steering ) {
        return new AbstractBehavior() {
            @Override
            protected void onStart( Brain brain ) {
                // Applied only at start; the agent keeps this action and steering until another
                // behavior sets its own.
                brain.getAgent().setDefaultAction(actionName);
                brain.getAgent().setSteering(steering);
            }

            @Override
            public boolean update( long frameTime, double step ) {
                return true;
            }
        };
    }
}
