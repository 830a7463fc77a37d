package zenratia.sim.ai;

/**
 *  Something an agent's brain does over time, for example standing still
 *  or fleeing.
 */
public interface Behavior {

    /**
     * AbstractBehavior keeps the brain here and calls onStart.
     */
    public void start( Brain brain );

    public void stop();

    /**
     * Returns false when the behavior has finished.
     */
    public boolean update( long frameTime, double step );

    /**
     * Lets a running behavior answer a signal first. Returns null when it
     * does not handle the signal.
     */
    public Reaction generateReaction( Brain brain, Signal<?> signal );
}
