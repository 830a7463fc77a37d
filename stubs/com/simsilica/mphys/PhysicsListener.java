// Stand-in for the physics library's PhysicsListener (written from this project's callers; not the maker's library).
package com.simsilica.mphys;

/**
 *  Hears each physics step.  Only afterIntegrate() must be implemented.
 */
public interface PhysicsListener<K, S> {

    public default void startFrame( long frameTime, double step ) {
    }

    /**
     *  Called once per step after every body has been moved.
     */
    public void afterIntegrate( long frameTime, double step );

    public default void endFrame() {
    }
}
