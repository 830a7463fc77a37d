// Stand-in for the game system GameSystemManager (written from this project's callers; not the maker's library).
package com.simsilica.sim;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.common.collect.Lists;

/**
 *  Holds objects by the class they are registered under and runs the
 *  lifecycle of the GameSystems among them, in registration order
 *  (stop and terminate in reverse).
 */
public class GameSystemManager {

    private final Map<Class<?>, Object> index = new ConcurrentHashMap<>();
    private final List<GameSystem> systems = new CopyOnWriteArrayList<>();
    private final SimTime stepTime = new SimTime();
    private volatile boolean initialized;
    private volatile boolean started;

    public GameSystemManager() {
    }

    /**
     *  Registers the object under the type.  A GameSystem also joins the
     *  lifecycle; registered late, it is initialized (and started) at once.
     */
    public <T> T register( Class<T> type, T object ) {
        index.put(type, object);
        if( object instanceof GameSystem && !systems.contains(object) ) {
            GameSystem system = (GameSystem)object;
            systems.add(system);
            if( initialized ) {
                system.initialize(this);
            }
            if( started ) {
                system.start();
            }
        }
        return object;
    }

    /**
     *  Returns the object registered under the type, or null.
     */
    public <T> T get( Class<T> type ) {
        return type.cast(index.get(type));
    }

    /**
     *  Returns the object registered under the type; throws
     *  IllegalArgumentException when it is missing and failOnMiss is true.
     */
    public <T> T get( Class<T> type, boolean failOnMiss ) {
        T result = get(type);
        if( result == null && failOnMiss ) {
            throw new IllegalArgumentException("No system registered for:" + type);
        }
        return result;
    }

    public void initialize() {
        initialized = true;
        for( GameSystem system : systems ) {
            system.initialize(this);
        }
    }

    /**
     *  isStarted() turns true only once every system has started.
     */
    public void start() {
        for( GameSystem system : systems ) {
            system.start();
        }
        started = true;
    }

    /**
     *  Steps the clock by the real time passed and updates every system.
     */
    public void update() {
        stepTime.update(System.nanoTime());
        for( GameSystem system : systems ) {
            system.update(stepTime);
        }
    }

    public void stop() {
        started = false;
        for( GameSystem system : Lists.reverse(systems) ) {
            system.stop();
        }
    }

    public void terminate() {
        initialized = false;
        for( GameSystem system : Lists.reverse(systems) ) {
            system.terminate(this);
        }
    }

    public SimTime getStepTime() {
        return stepTime;
    }

    public boolean isStarted() {
        return started;
    }
}
