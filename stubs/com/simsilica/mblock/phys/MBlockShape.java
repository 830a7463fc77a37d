// Stand-in for the block physics library's MBlockShape (written from this project's callers; not the maker's library).
package com.simsilica.mblock.phys;

import com.google.common.base.MoreObjects;
import com.simsilica.mphys.AbstractShape;

/**
 *  A collision shape made of one root part (often a Group).
 */
public class MBlockShape extends AbstractShape {

    private final Part part;

    public MBlockShape( Part part ) {
        this.part = part;
    }

    public Part getPart() {
        return part;
    }

    /**
     *  Computed from the parts as they are now.
     */
    public MassProperties getMass() {
        return new MassProperties(part.getMass(), part.getCog());
    }

    @Override
    public double getBoundingRadius() {
        return part.getLocalPosition().length() + part.getBoundingRadius();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("part", part)
                .toString();
    }
}
