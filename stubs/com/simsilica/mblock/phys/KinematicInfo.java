// Stand-in for the block physics library's KinematicInfo (written from this project's callers; not the maker's library).
package com.simsilica.mblock.phys;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

/**
 *  Links a kinematic part to its entity and keeps the local placement last
 *  given by Part.updateKinematicInfo().
 */
public class KinematicInfo {

    private final EntityId entityId;
    private final Vec3d position = new Vec3d();
    private final Quatd orientation = new Quatd();

    public KinematicInfo( EntityId entityId ) {
        this.entityId = entityId;
    }

    public EntityId getEntityId() {
        return entityId;
    }

    /**
     *  The part's local position at the last update.
     */
    public Vec3d getPosition() {
        return position;
    }

    /**
     *  The part's local orientation at the last update.
     */
    public Quatd getOrientation() {
        return orientation;
    }

    void update( Vec3d position, Quatd orientation ) {
        this.position.set(position);
        this.orientation.set(orientation);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("entityId", entityId)
                .add("position", position)
                .add("orientation", orientation)
                .toString();
    }
}
