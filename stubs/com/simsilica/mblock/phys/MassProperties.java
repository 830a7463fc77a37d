// Stand-in for the block physics library's mass properties (written from this project's callers; not the maker's library).
package com.simsilica.mblock.phys;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Vec3d;

/**
 *  Total mass and centre of mass of a shape.
 */
public class MassProperties {

    private final double mass;
    private final Vec3d cog;

    public MassProperties( double mass, Vec3d cog ) {
        this.mass = mass;
        this.cog = cog;
    }

    public double getMass() {
        return mass;
    }

    public Vec3d getCog() {
        return cog;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("mass", mass)
                .add("cog", cog)
                .toString();
    }
}
