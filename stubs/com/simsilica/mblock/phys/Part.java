// Stand-in for the block physics library's Part (written from this project's callers; not the maker's library).
package com.simsilica.mblock.phys;

import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

/**
 *  A piece of a shape, placed in its parent by a local position and
 *  orientation.
 */
public abstract class Part {

    private final Vec3d localPosition = new Vec3d();
    private final Quatd localOrientation = new Quatd();
    private KinematicInfo kinematicInfo;

    public Vec3d getLocalPosition() {
        return localPosition;
    }

    public void setLocalPosition( Vec3d position ) {
        localPosition.set(position);
    }

    public Quatd getLocalOrientation() {
        return localOrientation;
    }

    public void setLocalOrientation( Quatd orientation ) {
        localOrientation.set(orientation);
    }

    public KinematicInfo getKinematicInfo() {
        return kinematicInfo;
    }

    public void setKinematicInfo( KinematicInfo kinematicInfo ) {
        this.kinematicInfo = kinematicInfo;
    }

    /**
     *  Copies the current local placement into the kinematic info, if any.
     */
    public void updateKinematicInfo() {
        if( kinematicInfo != null ) {
            kinematicInfo.update(localPosition, localOrientation);
        }
    }

    public abstract double getMass();

    /**
     *  Returns the centre of mass in the part's own space.
     */
    public abstract Vec3d getCog();

    /**
     *  Returns the distance from the part's origin to its farthest point.
     */
    public abstract double getBoundingRadius();
}
