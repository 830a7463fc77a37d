// Stand-in for the block physics library's Group part (written from this project's callers; not the maker's library).
package com.simsilica.mblock.phys;

import com.google.common.base.MoreObjects;
import com.simsilica.mathd.Vec3d;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  A named part made of child parts, each placed by its local position and
 *  orientation.
 */
public class Group extends Part {

    private final String name;
    private final List<Part> children = new CopyOnWriteArrayList<>();

    public Group( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addChild( Part child ) {
        children.add(child);
    }

    public boolean removeChild( Part child ) {
        return children.remove(child);
    }

    public List<Part> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public double getMass() {
        double result = 0;
        for( Part child : children ) {
            result += child.getMass();
        }
        return result;
    }

    /**
     *  The mass-weighted mean of the children's centres in the group's space.
     */
    @Override
    public Vec3d getCog() {
        Vec3d sum = new Vec3d();
        double total = 0;
        for( Part child : children ) {
            double m = child.getMass();
            Vec3d c = child.getLocalOrientation().mult(child.getCog()).addLocal(child.getLocalPosition());
            sum.addLocal(c.multLocal(m));
            total += m;
        }
        if( total == 0 ) {
            return new Vec3d();
        }
        return sum.multLocal(1.0 / total);
    }

    @Override
    public double getBoundingRadius() {
        double result = 0;
        for( Part child : children ) {
            result = Math.max(result, child.getLocalPosition().length() + child.getBoundingRadius());
        }
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("name", name)
                .add("children", children)
                .add("localPosition", getLocalPosition())
                .add("localOrientation", getLocalOrientation())
                .toString();
    }
}
