// Stand-in for the math library's Vec3d (written from this project's callers; not the maker's library).
package com.simsilica.mathd;

import java.io.Serializable;

/**
 *  A mutable 3-D vector of doubles.  Methods without "Local" return
 *  a new vector; "Local" methods change this one and return it.
 */
public class Vec3d implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    public double x;
    public double y;
    public double z;

    public Vec3d() {
    }

    public Vec3d( double x, double y, double z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3d( Vec3d v ) {
        this(v.x, v.y, v.z);
    }

    public Vec3d set( Vec3d v ) {
        return set(v.x, v.y, v.z);
    }

    public Vec3d set( double x, double y, double z ) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vec3d add( Vec3d v ) {
        return new Vec3d(x + v.x, y + v.y, z + v.z);
    }

    public Vec3d addLocal( Vec3d v ) {
        return addLocal(v.x, v.y, v.z);
    }

    public Vec3d addLocal( Vec3i v ) {
        return addLocal(v.x, v.y, v.z);
    }

    public Vec3d addLocal( double x, double y, double z ) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Vec3d subtract( Vec3d v ) {
        return new Vec3d(x - v.x, y - v.y, z - v.z);
    }

    public Vec3d subtract( Vec3i v ) {
        return new Vec3d(x - v.x, y - v.y, z - v.z);
    }

    public Vec3d subtractLocal( Vec3d v ) {
        return addLocal(-v.x, -v.y, -v.z);
    }

    public Vec3d mult( double s ) {
        return new Vec3d(x * s, y * s, z * s);
    }

    public Vec3d multLocal( double s ) {
        return set(x * s, y * s, z * s);
    }

    public Vec3d divideLocal( double s ) {
        return set(x / s, y / s, z / s);
    }

    public double dot( Vec3d v ) {
        return x * v.x + y * v.y + z * v.z;
    }

    public double lengthSq() {
        return x * x + y * y + z * z;
    }

    public double length() {
        return Math.sqrt(lengthSq());
    }

    public double distanceSq( Vec3d v ) {
        double dx = x - v.x;
        double dy = y - v.y;
        double dz = z - v.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance( Vec3d v ) {
        return Math.sqrt(distanceSq(v));
    }

    /**
     *  Returns a new unit vector, or a zero vector when this one has no length.
     */
    public Vec3d normalize() {
        return clone().normalizeLocal();
    }

    /**
     *  Scales this vector to unit length; a zero vector stays zero.
     */
    public Vec3d normalizeLocal() {
        double len = length();
        if( len == 0 ) {
            return this;
        }
        return divideLocal(len);
    }

    /**
     *  Returns the cell holding this position: the floor of each component.
     */
    public Vec3i floor() {
        return new Vec3i((int)Math.floor(x), (int)Math.floor(y), (int)Math.floor(z));
    }

    @Override
    public Vec3d clone() {
        return new Vec3d(x, y, z);
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( !(o instanceof Vec3d) ) {
            return false;
        }
        Vec3d other = (Vec3d)o;
        return Double.compare(x, other.x) == 0
            && Double.compare(y, other.y) == 0
            && Double.compare(z, other.z) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(x);
        h = 31 * h + Double.hashCode(y);
        h = 31 * h + Double.hashCode(z);
        return h;
    }

    @Override
    public String toString() {
        return "Vec3d[" + x + ", " + y + ", " + z + "]";
    }
}
