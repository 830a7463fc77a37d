// Stand-in for the game system base class AbstractGameSystem (written from this project's callers; not the maker's library).
package com.simsilica.sim;

/**
 *  Base class of game systems: keeps the manager and gives no-op lifecycle
 *  methods to override.
 */
public abstract class AbstractGameSystem implements GameSystem {

    private GameSystemManager manager;

    protected AbstractGameSystem() {
    }

    @Override
    public final void initialize( GameSystemManager manager ) {
        this.manager = manager;
        initialize();
    }

    @Override
    public final void terminate( GameSystemManager manager ) {
        terminate();
        this.manager = null;
    }

    /**
     *  Called once before start(), on the update thread.
     */
    protected void initialize() {
    }

    /**
     *  Called once after stop().
     */
    protected void terminate() {
    }

    @Override
    public void start() {
    }

    @Override
    public void update( SimTime time ) {
    }

    @Override
    public void stop() {
    }

    protected GameSystemManager getManager() {
        return manager;
    }

    /**
     *  Returns the system registered under the type, or null.
     */
    protected <T> T getSystem( Class<T> type ) {
        return manager.get(type);
    }

    /**
     *  Returns the system registered under the type; throws when it is
     *  missing and failOnMiss is true.
     */
    protected <T> T getSystem( Class<T> type, boolean failOnMiss ) {
        return manager.get(type, failOnMiss);
    }
}
