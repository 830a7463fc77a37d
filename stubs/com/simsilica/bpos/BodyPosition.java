// Stand-in for the body position library's BodyPosition (written from this project's callers; not the maker's library).
package com.simsilica.bpos;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

/**
 *  A mutable component keeping the last N frames of a body's position:
 *  time, parent, location, orientation and visibility.  Frames are added
 *  in place, so holders of the component see them.
 */
public class BodyPosition implements EntityComponent {

    private final Frame[] frames;
    private int count;
    private int last = -1;

    public BodyPosition( int history ) {
        this.frames = new Frame[history];
    }

    /**
     *  Records a frame; the location and orientation are copied.
     */
    public synchronized void addFrame( long time, EntityId parent, Vec3d location, Quatd orientation, boolean visible ) {
        last = (last + 1) % frames.length;
        frames[last] = new Frame(time, parent, new Vec3d(location), new Quatd(orientation), visible);
        count = Math.min(count + 1, frames.length);
    }

    /**
     *  Null before the first frame.
     */
    public synchronized Vec3d getLastLocation() {
        return count == 0 ? null : frames[last].location;
    }

    /**
     *  Null before the first frame.
     */
    public synchronized Quatd getLastOrientation() {
        return count == 0 ? null : frames[last].orientation;
    }

    /**
     *  Null before the first frame or when the last frame had no parent.
     */
    public synchronized EntityId getLastParentId() {
        return count == 0 ? null : frames[last].parent;
    }

    /**
     *  -1 before the first frame.
     */
    public synchronized long getLastTime() {
        return count == 0 ? -1 : frames[last].time;
    }

    /**
     *  False before the first frame.
     */
    public synchronized boolean isLastVisible() {
        return count == 0 ? false : frames[last].visible;
    }

    @Override
    public synchronized String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("frames", count)
                .add("lastTime", getLastTime())
                .add("lastParent", getLastParentId())
                .add("lastLocation", getLastLocation())
                .add("lastOrientation", getLastOrientation())
                .add("lastVisible", isLastVisible())
                .toString();
    }

    private static class Frame {
        final long time;
        final EntityId parent;
        final Vec3d location;
        final Quatd orientation;
        final boolean visible;

        Frame( long time, EntityId parent, Vec3d location, Quatd orientation, boolean visible ) {
            this.time = time;
            this.parent = parent;
            this.location = location;
            this.orientation = orientation;
            this.visible = visible;
        }
    }
}
