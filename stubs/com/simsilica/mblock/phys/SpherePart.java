// Stand-in for the block physics library's sphere part (written from this project's callers; not the maker's library).
package com.simsilica.mblock.phys;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Vec3d;

/**
 *  A solid sphere of density 1 centred on the part's origin.
 */
public class SpherePart extends Part {

    private final double radius;

    public SpherePart( double radius ) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    @Override
    public double getMass() {
        return 4.0 / 3.0 * Math.PI * radius * radius * radius;
    }

    @Override
    public Vec3d getCog() {
        return new Vec3d();
    }

    @Override
    public double getBoundingRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("radius", radius)
                .add("localPosition", getLocalPosition())
                .add("localOrientation", getLocalOrientation())
                .toString();
    }
}
