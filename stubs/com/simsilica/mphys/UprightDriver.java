// Stand-in for the physics library's UprightDriver (written from this project's callers; not the maker's library).
package com.simsilica.mphys;

import com.simsilica.mathd.Quatd;

/**
 *  Keeps its body still and upright: zero velocity, identity orientation.
 */
public class UprightDriver<K, S> implements ControlDriver<K, S> {

    private RigidBody<K, S> body;

    public UprightDriver() {
    }

    @Override
    public void initialize( RigidBody<K, S> body ) {
        this.body = body;
    }

    @Override
    public void update( long frameTime, double step ) {
        if( body == null ) {
            return;
        }
        body.getLinearVelocity().set(0, 0, 0);
        body.setOrientation(new Quatd());
    }

    @Override
    public void terminate( RigidBody<K, S> body ) {
        this.body = null;
    }
}
