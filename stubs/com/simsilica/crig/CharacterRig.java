// Stand-in for the character rig library's CharacterRig (written from this project's callers; not the maker's library).
package com.simsilica.crig;

import com.google.common.base.MoreObjects;
import com.simsilica.mblock.phys.Part;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  A rig shape with named attachment points.
 */
public class CharacterRig extends RigShape {

    private final Map<String, AttachmentPoint> points = new LinkedHashMap<>();

    public CharacterRig( Part part, String[] actions, AttachmentPoint... points ) {
        super(part, actions);
        for( AttachmentPoint p : points ) {
            this.points.put(p.getName(), p);
        }
    }

    /**
     *  Returns the named point or null.
     */
    public AttachmentPoint getAttachmentPoint( String name ) {
        return points.get(name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("actions", getActions())
                .add("points", points.keySet())
                .add("poseAction", getPoseAction())
                .add("part", getPart())
                .toString();
    }
}
