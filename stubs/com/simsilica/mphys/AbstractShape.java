// Stand-in for the physics library's AbstractShape (written from this project's callers; not the maker's library).
package com.simsilica.mphys;

/**
 *  Base class of the collision shapes that bodies carry.
 */
public abstract class AbstractShape {

    /**
     *  Returns the distance from the shape's origin to its farthest point,
     *  used for the body's world bounds.
     */
    public abstract double getBoundingRadius();
}
