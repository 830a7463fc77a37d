// Stand-in for the physics library's RigidBody (written from this project's callers; not the maker's library).
package com.simsilica.mphys;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.AaBBox;
import com.simsilica.mathd.Vec3d;

/**
 *  A dynamic body: velocity, an optional control driver and a sleepy flag.
 */
public class RigidBody<K, S> extends AbstractBody<K, S> {

    private final Vec3d linearVelocity = new Vec3d();
    private ControlDriver<K, S> driver;
    private volatile boolean sleepy;

    public RigidBody( K id, S shape ) {
        super(id, shape);
    }

    /**
     *  Returns the live linear velocity.
     */
    public Vec3d getLinearVelocity() {
        return linearVelocity;
    }

    public void setLinearVelocity( Vec3d velocity ) {
        linearVelocity.set(velocity);
    }

    /**
     *  Terminates the old driver and initializes the new one.  Setting the
     *  current driver again changes nothing.
     */
    public void setControlDriver( ControlDriver<K, S> driver ) {
        ControlDriver<K, S> old = this.driver;
        if( old == driver ) {
            return;
        }
        if( old != null ) {
            old.terminate(this);
        }
        this.driver = driver;
        if( driver != null ) {
            driver.initialize(this);
        }
    }

    public ControlDriver<K, S> getControlDriver() {
        return driver;
    }

    public void wakeUp() {
        sleepy = false;
    }

    public void makeSleepy() {
        sleepy = true;
    }

    public boolean isSleepy() {
        return sleepy;
    }

    /**
     *  Replaces the shape at once.
     */
    public void morph( S shape ) {
        this.shape = shape;
    }

    /**
     *  Returns a box around the position that holds the whole shape in any
     *  orientation.
     */
    public AaBBox getWorldBounds() {
        double r = 0;
        if( shape instanceof AbstractShape ) {
            r = ((AbstractShape)shape).getBoundingRadius();
        }
        Vec3d pos = getPosition();
        return new AaBBox(new Vec3d(pos.x - r, pos.y - r, pos.z - r),
                          new Vec3d(pos.x + r, pos.y + r, pos.z + r));
    }

    /**
     *  Moves the body by its velocity over the step.
     */
    protected void integrate( double step ) {
        getPosition().addLocal(linearVelocity.mult(step));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("id", id)
                .add("position", getPosition())
                .add("velocity", linearVelocity)
                .add("sleepy", sleepy)
                .add("shape", shape)
                .toString();
    }
}
