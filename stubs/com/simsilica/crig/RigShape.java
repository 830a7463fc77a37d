// Stand-in for the character rig library's RigShape (written from this project's callers; not the maker's library).
package com.simsilica.crig;

import com.google.common.base.MoreObjects;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mblock.phys.Part;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 *  A shape with named animation actions.  setPose() asks for a pose and
 *  update() applies it.
 */
public class RigShape extends MBlockShape {

    private final Set<String> actions;

    private String requestedAction;
    private double requestedTime;
    private String poseAction;
    private double poseTime;

    public RigShape( Part part, String... actions ) {
        super(part);
        this.actions = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(actions)));
    }

    public Set<String> getActions() {
        return actions;
    }

    public boolean hasAction( String action ) {
        return actions.contains(action);
    }

    /**
     *  Asks for the pose of the action at the time (seconds into it); the
     *  next update() applies it.
     */
    public void setPose( String action, double time ) {
        this.requestedAction = action;
        this.requestedTime = time;
    }

    /**
     *  Applies the last requested pose.
     */
    public void update() {
        this.poseAction = requestedAction;
        this.poseTime = requestedTime;
    }

    /**
     *  The action of the applied pose, null before the first.
     */
    public String getPoseAction() {
        return poseAction;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("actions", actions)
                .add("poseAction", poseAction)
                .add("poseTime", poseTime)
                .add("part", getPart())
                .toString();
    }
}
