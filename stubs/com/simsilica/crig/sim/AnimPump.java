// Stand-in for the character rig library's AnimPump (written from this project's callers; not the maker's library).
package com.simsilica.crig.sim;

import com.simsilica.crig.RigShape;

/**
 *  Plays one action of a rig at a speed: update() advances the action's
 *  time and poses the rig there.
 */
public class AnimPump {

    private final RigShape rig;
    private String currentAction;
    private double speed = 1;
    private double time;

    /**
     *  The listener is not used by the stand-in and may be null.
     */
    public AnimPump( RigShape rig, Object listener ) {
        this.rig = rig;
    }

    /**
     *  Switches to the action (starting it at time 0 when it differs from
     *  the current one) and sets its speed.
     *
     *  @throws IllegalArgumentException if the rig has no such action
     */
    public void setCurrentAction( String action, double speed ) {
        if( !rig.hasAction(action) ) {
            throw new IllegalArgumentException("Rig has no action:" + action + " actions:" + rig.getActions());
        }
        this.speed = speed;
        if( action.equals(currentAction) ) {
            return;
        }
        this.currentAction = action;
        this.time = 0;
        rig.setPose(action, time);
    }

    public void update( double step ) {
        if( currentAction == null ) {
            return;
        }
        time += step * speed;
        rig.setPose(currentAction, time);
    }
}
