// Stand-in for the physics library's ControlDriver (written from this project's callers; not the maker's library).
package com.simsilica.mphys;

/**
 *  Steers one body; update() is called every physics step before the body
 *  is integrated.
 */
public interface ControlDriver<K, S> {

    public void initialize( RigidBody<K, S> body );

    public void update( long frameTime, double step );

    public void terminate( RigidBody<K, S> body );
}
