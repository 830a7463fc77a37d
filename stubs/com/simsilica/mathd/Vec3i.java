// Stand-in for the math library's Vec3i (written from this project's callers; not the maker's library).
package com.simsilica.mathd;

import java.io.Serializable;

/**
 *  A mutable 3-D vector of ints, usually a cell position.  Methods without
 *  "Local" return a new vector; "Local" methods change this one and return it.
 */
public class Vec3i implements Serializable {

    /**
     * A mutable int triple: add and subtract build new vectors, while set, subtractLocal, minLocal
     * and maxLocal overwrite these fields and return this; equals and hashCode compare all three
     * fields.
     */
    private static final long serialVersionUID = 1L;

    public int x;
    public int y;
    public int z;

    public Vec3i() {
    }

    public Vec3i( int x, int y, int z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3i( Vec3i v ) {
        this(v.x, v.y, v.z);
    }

    public Vec3i set( Vec3i v ) {
        return set(v.x, v.y, v.z);
    }

    public Vec3i set( int x, int y, int z ) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vec3i add( int x, int y, int z ) {
        return new Vec3i(this.x + x, this.y + y, this.z + z);
    }

    public Vec3i add( Vec3i v ) {
        return add(v.x, v.y, v.z);
    }

    public Vec3i subtract( Vec3i v ) {
        return new Vec3i(x - v.x, y - v.y, z - v.z);
    }

    public Vec3i subtractLocal( Vec3i v ) {
        return set(x - v.x, y - v.y, z - v.z);
    }

    public Vec3i minLocal( Vec3i v ) {
        return set(Math.min(x, v.x), Math.min(y, v.y), Math.min(z, v.z));
    }

    public Vec3i maxLocal( Vec3i v ) {
        return set(Math.max(x, v.x), Math.max(y, v.y), Math.max(z, v.z));
    }

    public double distanceSq( Vec3i v ) {
        double dx = (double)x - v.x;
        double dy = (double)y - v.y;
        double dz = (double)z - v.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance( Vec3i v ) {
        return Math.sqrt(distanceSq(v));
    }

    public Vec3d toVec3d() {
        return new Vec3d(x, y, z);
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( !(o instanceof Vec3i) ) {
            return false;
        }
        Vec3i other = (Vec3i)o;
        return x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "Vec3i[" + x + ", " + y + ", " + z + "]";
    }
}
