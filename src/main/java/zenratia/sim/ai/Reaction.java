package zenratia.sim.ai;

import com.google.common.base.MoreObjects;

/**
 *  A brain's answer to a signal: the behavior to switch to (null = ignore
 *  the signal) and a name for the debug text.
 */
public class Reaction {

    private final String debugName;
    private final Behavior behavior;

    /**
     * debugName plays no part in choosing a behavior here; it is only returned and printed.
     */
    public Reaction( String debugName, Behavior behavior ) {
        this.debugName = debugName;
        this.behavior = behavior;
    }

    public Behavior getBehavior() {
        return behavior;
    }

    public String getDebugName() {
        return debugName;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("debugName", debugName)
                .add("behavior", behavior)
                .toString();
    }
}
