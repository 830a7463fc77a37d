// Stand-in for the math library's Quatd (written from this project's callers; not the maker's library).
package com.simsilica.mathd;

import java.io.Serializable;

/**
 *  A mutable rotation quaternion of doubles (x, y, z vector part, w scalar part).
 */
public class Quatd implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    public double x;
    public double y;
    public double z;
    public double w;

    /**
     *  Creates the identity rotation.
     */
    public Quatd() {
        this(0, 0, 0, 1);
    }

    public Quatd( double x, double y, double z, double w ) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public Quatd( Quatd q ) {
        this(q.x, q.y, q.z, q.w);
    }

    public Quatd set( Quatd q ) {
        this.x = q.x;
        this.y = q.y;
        this.z = q.z;
        this.w = q.w;
        return this;
    }

    /**
     *  Sets this rotation from angles in radians about the x (pitch), y (yaw)
     *  and z (roll) axes: the result is yaw * roll * pitch, so pitch is applied
     *  first and yaw last.
     */
    public Quatd fromAngles( double xAngle, double yAngle, double zAngle ) {
        double sx = Math.sin(xAngle * 0.5);
        double cx = Math.cos(xAngle * 0.5);
        double sy = Math.sin(yAngle * 0.5);
        double cy = Math.cos(yAngle * 0.5);
        double sz = Math.sin(zAngle * 0.5);
        double cz = Math.cos(zAngle * 0.5);

        double cycz = cy * cz;
        double sysz = sy * sz;
        double cysz = cy * sz;
        double sycz = sy * cz;

        this.w = cycz * cx - sysz * sx;
        this.x = cycz * sx + sysz * cx;
        this.y = sycz * cx + cysz * sx;
        this.z = cysz * cx - sycz * sx;
        return this;
    }

    /**
     *  Returns a new quaternion this * q (q's rotation is applied first).
     */
    public Quatd mult( Quatd q ) {
        return new Quatd(this).multLocal(q);
    }

    /**
     *  Sets this = this * q and returns this.
     */
    public Quatd multLocal( Quatd q ) {
        double nx = w * q.x + x * q.w + y * q.z - z * q.y;
        double ny = w * q.y + y * q.w + z * q.x - x * q.z;
        double nz = w * q.z + z * q.w + x * q.y - y * q.x;
        double nw = w * q.w - x * q.x - y * q.y - z * q.z;
        this.x = nx;
        this.y = ny;
        this.z = nz;
        this.w = nw;
        return this;
    }

    /**
     *  Returns a new vector: v rotated by this (unit) quaternion.
     */
    public Vec3d mult( Vec3d v ) {
        // t = 2 * (q.xyz cross v); v' = v + w * t + (q.xyz cross t)
        double tx = 2 * (y * v.z - z * v.y);
        double ty = 2 * (z * v.x - x * v.z);
        double tz = 2 * (x * v.y - y * v.x);
        return new Vec3d(v.x + w * tx + (y * tz - z * ty),
                         v.y + w * ty + (z * tx - x * tz),
                         v.z + w * tz + (x * ty - y * tx));
    }

    @Override
    public Quatd clone() {
        return new Quatd(this);
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        if( !(o instanceof Quatd) ) {
            return false;
        }
        Quatd other = (Quatd)o;
        return Double.compare(x, other.x) == 0
            && Double.compare(y, other.y) == 0
            && Double.compare(z, other.z) == 0
            && Double.compare(w, other.w) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(x);
        h = 31 * h + Double.hashCode(y);
        h = 31 * h + Double.hashCode(z);
        h = 31 * h + Double.hashCode(w);
        return h;
    }

    @Override
    public String toString() {
        return "Quatd[" + x + ", " + y + ", " + z + ", " + w + "]";
    }
}
