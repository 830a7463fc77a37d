package zenratia.sim.ai;

/**
 *  Base behavior: start keeps the brain and calls onStart, stop calls
 *  onStop, and no signal is handled.
 */
public abstract class AbstractBehavior implements Behavior {

    private Brain brain;

    @Override
    public void start( Brain brain ) {
        // The brain is kept before onStart, so subclasses can use getBrain() there.
        this.brain = brain;
        onStart(brain);
    }

    @Override
    public void stop() {
        onStop();
    }

    public Brain getBrain() {
        return brain;
    }

    @Override
    public Reaction generateReaction( Brain brain, Signal<?> signal ) {
        // Null: this behavior handles no signal.
        return null;
    }

    protected abstract void onStart( Brain brain );

    protected void onStop() {
    }
}
