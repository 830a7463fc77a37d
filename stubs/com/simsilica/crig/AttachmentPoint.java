// Stand-in for the character rig library's AttachmentPoint (written from this project's callers; not the maker's library).
package com.simsilica.crig;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

/**
 *  A named place on a rig where things attach, with its translation and
 *  rotation relative to the body.
 */
public class AttachmentPoint {

    private final String name;
    private final Vec3d translation;
    private final Quatd rotation;

    public AttachmentPoint( String name, Vec3d translation, Quatd rotation ) {
        this.name = name;
        this.translation = new Vec3d(translation);
        this.rotation = new Quatd(rotation);
    }

    public String getName() {
        return name;
    }

    /**
     *  Refreshes the point from the rig's current pose.  The stand-in rigs
     *  have no bones, so the point keeps the translation and rotation it
     *  was made with.
     */
    public void update() {
    }

    public Vec3d getTranslation() {
        return translation;
    }

    public Quatd getRotation() {
        return rotation;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("translation", translation)
                .add("rotation", rotation)
                .toString();
    }
}
