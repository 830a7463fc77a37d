// Stand-in for the physics library's UprightDriver (written from this project's callers; not the maker's library).
package com.simsilica.mphys;

import com.simsilica.mathd.Quatd;

/**
 *  Keeps its body still and upright: zero velocity, and of its orientation only
 *  the turn about +Y (its yaw).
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
        // The twist about +Y: the orientation's y and w parts, normalized
        Quatd q = body.getOrientation();
        double length = Math.sqrt(q.y * q.y + q.w * q.w);
        body.setOrientation(length > 0 ? new Quatd(0, q.y / length, 0, q.w / length) : new Quatd());
    }

    @Override
    public void terminate( RigidBody<K, S> body ) {
        this.body = null;
    }
}
