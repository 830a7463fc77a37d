// Stand-in for the physics extension's ShapeInfo component (written from this project's callers; not the maker's library).
package com.simsilica.ext.mphys;

import com.google.common.base.MoreObjects;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.PersistentComponent;

import java.util.Objects;

/**
 *  The shape of an entity's body: an interned shape name and a scale.
 */
public class ShapeInfo implements EntityComponent, PersistentComponent {

    private int shapeId;
    private double scale;

    public ShapeInfo() {
    }

    public ShapeInfo( int shapeId, double scale ) {
        this.shapeId = shapeId;
        this.scale = scale;
    }

    /**
     *  Reuses an existing string id and only interns the name when it is not
     *  yet known.
     */
    public static ShapeInfo create( String shapeName, double scale, EntityData ed ) {
        int id = ed.getStrings().getStringId(shapeName, false);
        if( id < 0 ) {
            id = ed.getStrings().getStringId(shapeName, true);
        }
        return new ShapeInfo(id, scale);
    }

    public int getShapeId() {
        return shapeId;
    }

    /**
     *  An id of -1 yields null.
     */
    public String getShapeName( EntityData ed ) {
        if( shapeId == -1 ) {
            return null;
        }
        return ed.getStrings().getString(shapeId);
    }

    public double getScale() {
        return scale;
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        ShapeInfo other = (ShapeInfo)o;
        return other.shapeId == shapeId && Double.compare(other.scale, scale) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(shapeId, scale);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("shapeId", shapeId)
                .add("scale", scale)
                .toString();
    }
}
