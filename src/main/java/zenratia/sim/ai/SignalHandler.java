package zenratia.sim.ai;

/**
 *  Turns a signal into a reaction for a brain.
 */
@FunctionalInterface
public interface SignalHandler<T> {

    /**
     * Returns null when the signal is not handled.
     */
    public Reaction generateReaction( Brain brain, Signal<T> signal );
}
