// Stand-in for the zone network library's ZoneManager (written from this project's callers; not the maker's library).
package com.simsilica.ethereal.zone;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.AaBBox;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  Keeps the last network state of each object, relative to its parent.
 */
public class ZoneManager {

    private final Map<Long, EntityState> states = new ConcurrentHashMap<>();

    /**
     *  Records the state of child; the position and rotation are copied.
     */
    public void updateEntity( Long parent, Long child, boolean active, Vec3d pos, Quatd rot, AaBBox bounds ) {
        // Only the last state of each child is kept here, and nothing is sent anywhere.
        // SimEthereal's ZoneManager instead files each update into the zones its bounds cover, for
        // delivery to clients.
        states.put(child, new EntityState(parent, child, active, new Vec3d(pos), new Quatd(rot), bounds));
    }

    public void remove( Long id ) {
        states.remove(id);
    }

    /**
     *  Returns the last state of the object or null.
     */
    public EntityState getState( Long id ) {
        return states.get(id);
    }

    /**
     *  One object's last recorded state.
     */
    public static class EntityState {
        private final Long parent;
        private final Long id;
        private final boolean active;
        private final Vec3d position;
        private final Quatd rotation;
        private final AaBBox bounds;

        public EntityState( Long parent, Long id, boolean active, Vec3d position, Quatd rotation, AaBBox bounds ) {
            this.parent = parent;
            this.id = id;
            this.active = active;
            this.position = position;
            this.rotation = rotation;
            this.bounds = bounds;
        }

        public Long getParent() {
            return parent;
        }

        public Long getId() {
            return id;
        }

        public boolean isActive() {
            return active;
        }

        public Vec3d getPosition() {
            return position;
        }

        public Quatd getRotation() {
            return rotation;
        }

        public AaBBox getBounds() {
            return bounds;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(getClass().getSimpleName())
                    .add("parent", parent)
                    .add("id", id)
                    .add("active", active)
                    .add("position", position)
                    .add("rotation", rotation)
                    .add("bounds", bounds)
                    .toString();
        }
    }
}
