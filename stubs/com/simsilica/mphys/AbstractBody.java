// Stand-in for the physics library's AbstractBody (written from this project's callers; not the maker's library).
package com.simsilica.mphys;

import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

/**
 *  A body with an id, a shape, a position and an orientation.
 */
public abstract class AbstractBody<K, S> {

    public final K id;
    public S shape;

    private final Vec3d position = new Vec3d();
    private final Quatd orientation = new Quatd();

    protected AbstractBody( K id, S shape ) {
        this.id = id;
        this.shape = shape;
    }

    /**
     *  Returns the live position of the body.
     */
    public Vec3d getPosition() {
        return position;
    }

    public void setPosition( Vec3d position ) {
        this.position.set(position);
    }

    /**
     *  Returns the live orientation of the body.
     */
    public Quatd getOrientation() {
        return orientation;
    }

    public void setOrientation( Quatd orientation ) {
        this.orientation.set(orientation);
    }
}
