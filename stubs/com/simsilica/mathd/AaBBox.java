// Stand-in for the math library's AaBBox (written from this project's callers; not the maker's library).
package com.simsilica.mathd;

/**
 *  An axis-aligned bounding box given by its minimum and maximum corners.
 */
public class AaBBox {

    private final Vec3d min;
    private final Vec3d max;

    public AaBBox( Vec3d min, Vec3d max ) {
        this.min = min;
        this.max = max;
    }

    public Vec3d getMin() {
        return min;
    }

    public Vec3d getMax() {
        return max;
    }

    @Override
    public String toString() {
        return "AaBBox[min=" + min + ", max=" + max + "]";
    }
}
