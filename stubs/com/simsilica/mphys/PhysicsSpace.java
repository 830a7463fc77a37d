// Stand-in for the physics library's PhysicsSpace (written from this project's callers; not the maker's library).
package com.simsilica.mphys;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Holds the bodies (through its bin index) and the physics listeners, and
 *  steps the bodies: no collisions, no gravity.
 */
public class PhysicsSpace<K, S> {

    private final BinIndex<K, S> binIndex = new BinIndex<>();
    private final List<PhysicsListener<K, S>> listeners = new CopyOnWriteArrayList<>();

    public BinIndex<K, S> getBinIndex() {
        return binIndex;
    }

    public void addPhysicsListener( PhysicsListener<K, S> listener ) {
        listeners.add(listener);
    }

    public void removePhysicsListener( PhysicsListener<K, S> listener ) {
        listeners.remove(listener);
    }

    /**
     *  One step: each body's driver then position += velocity x step, then
     *  the listeners' afterIntegrate().
     */
    public void update( long frameTime, double step ) {
        for( PhysicsListener<K, S> l : listeners ) {
            l.startFrame(frameTime, step);
        }
        for( RigidBody<K, S> body : binIndex.getRigidBodies() ) {
            ControlDriver<K, S> driver = body.getControlDriver();
            if( driver != null ) {
                driver.update(frameTime, step);
            }
            body.integrate(step);
        }
        for( PhysicsListener<K, S> l : listeners ) {
            l.afterIntegrate(frameTime, step);
        }
        for( PhysicsListener<K, S> l : listeners ) {
            l.endFrame();
        }
    }
}
