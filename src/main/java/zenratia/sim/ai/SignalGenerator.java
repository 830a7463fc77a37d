package zenratia.sim.ai;

/**
 *  Runs each brain frame and turns what the agent perceives into signals.
 */
@FunctionalInterface
public interface SignalGenerator {

    /**
     * Returns nothing; any signals it produces must reach the brain through its argument.
     */
    public void generateSignals( Brain brain, long frameTime, double step );
}
